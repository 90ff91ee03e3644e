/*
 * Shows cancel reasons as a single-choice list in which the last entry also shows a free-text
 * field. The adapter stores the chosen reason and the typed text, and these drive each row's
 * highlight, its radio icon, and whether the submit button looks and acts enabled.
 * setCancelListener wires the submit button and resets the selection, so it is meant to run each
 * time the list is shown. Submitting hides the button, shows the progress bar and passes the
 * reason plus the typed text to the listener.
 */
package com.lorvalia.user.adapters

import android.app.Activity
import android.graphics.Color
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.EditText
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import com.lorvalia.user.R
import com.lorvalia.user.helpers.afterTextChanged
import com.lorvalia.user.helpers.utils.GeneralUtil

class UserCancelReasonAdapter(
        private val activity: Activity,
        private val cancelReasons: ArrayList<String>,
        private val progressView: ProgressBar,
        private val submitBtn: TextView
) : ArrayAdapter<String>(activity, 0, cancelReasons) {

    /**
     * Reasons are matched by string equality, so duplicate reason strings would all show as
     * selected together.
     */
    private var selectedCancelReason: String? = null
    /**
     * setCancelListener does not clear this value, so text typed earlier is kept.
     */
    private var otherReason: String? = null

    init {
        // The button starts disabled until a reason is chosen.
        updateConfirmBtn(false)
    }

    override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
        val reason = cancelReasons[position]
        val view = convertView
                ?: LayoutInflater.from(context).inflate(R.layout.item_user_cancel_reason, parent, false)

        val layoutCancel: RelativeLayout = view.findViewById(R.id.item_cancel_reason)
        val radioCancel: ImageView = view.findViewById(R.id.radio_cancel_reason)
        val textCancelReason: TextView = view.findViewById(R.id.cancel_reason)
        val otherReasonText: EditText = view.findViewById(R.id.other_cancel_reason)

        textCancelReason.text = reason
        val selected = selectedCancelReason == reason

        layoutCancel.setBackgroundColor(if (selected) ContextCompat.getColor(context, R.color.color_disabled_light) else Color.TRANSPARENT)

        radioCancel.setImageResource(if (selected) R.drawable.ic_radiobutton_selected else R.drawable.ic_radiobutton_unselected)

        // The text field appears only when the selected row is the last one.
        otherReasonText.visibility = if (selected && position == cancelReasons.lastIndex) View.VISIBLE else View.GONE

        // Confirm is enabled only while the typed text is not blank; typing only spaces keeps it
        // disabled.
        otherReasonText.afterTextChanged {
            otherReason = it
            updateConfirmBtn(it.isNotBlank())
        }

        layoutCancel.setOnClickListener {
            selectedCancelReason = reason
            // Any reason except the last enables confirm at once. The last reason enables it only
            // if non-blank text is already stored.
            updateConfirmBtn(position != cancelReasons.lastIndex || (position == cancelReasons.lastIndex && otherReason != null && otherReason!!.isNotBlank()))
            if (position != cancelReasons.lastIndex) GeneralUtil.hideKeyboard(activity)
            // Redraws all rows so the previously chosen row loses its highlight and radio mark.
            notifyDataSetChanged()
        }

        return view
    }

    fun setCancelListener(listener: (reason: String, otherReason: String?) -> Unit) {
        submitBtn.setOnClickListener {
            // Swaps the button for the progress bar before calling the listener.
            submitBtn.visibility = View.INVISIBLE
            progressView.visibility = View.VISIBLE

            // The listener is called only when a reason has been chosen.
            selectedCancelReason?.let { reason ->
                listener(reason, otherReason)
            }
        }
        // Called each time the sheet opens: no reason picked, confirm shown but disabled (after
        // setOnClickListener, which makes it clickable).
        selectedCancelReason = null
        submitBtn.visibility = View.VISIBLE
        progressView.visibility = View.GONE
        updateConfirmBtn(false)
        notifyDataSetChanged()
    }

    private fun updateConfirmBtn(isEnabled: Boolean) {
        submitBtn.isClickable = isEnabled
        // Background and text colour follow the same flag as clickability, so the button's look
        // matches whether it responds to taps.
        submitBtn.background = ContextCompat.getDrawable(context, if (isEnabled) R.drawable.rounded_orange_button else R.drawable.rounded_disabled_button_light)
        submitBtn.setTextColor(ContextCompat.getColor(context, if (isEnabled) R.color.white else R.color.color_text_disabled_light))
    }
}
