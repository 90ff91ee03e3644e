/*
 * Builds a modal Android dialog from the alert_modal_view layout, filling in a title, an optional
 * message and image, and up to two buttons from resource ids. The init block inflates the layout,
 * finds the child views, and applies the constructor arguments through the same public setters
 * callers can use later. Only after that does it wrap the view in an AlertDialog. Each optional
 * part is set to GONE when its id is null. Clicking a visible button runs its listener, if one was
 * given, and then dismisses the dialog, which fires the dismiss listener.
 */
package com.lorvalia.user.views

import android.app.AlertDialog
import android.content.Context
import android.content.DialogInterface
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.annotation.DrawableRes
import androidx.annotation.StringRes
import com.lorvalia.user.R

class ModelAlertView(
    private val context: Context,
    onDismissListener: DialogInterface.OnDismissListener,
    isCancelable: Boolean = false,
    @StringRes title: Int,
    @StringRes message: Int? = null,
    @DrawableRes image: Int? = null,
    @StringRes positiveMessage: Int? = null,
    positiveListener: (() -> Unit)? = null,
    @StringRes negativeMessage: Int? = null,
    negativeListener: (() -> Unit)? = null
) {

    private val titleView: TextView
    private val messageView: TextView
    private val imageView: ImageView
    private val positiveBtnView: TextView
    private val negativeBtnView: TextView
    private val buttonMargin: View
    private val modalView: AlertDialog


    init {
        // Inflated with a null parent, so the dialog receives the view through setView below.
        val view: View =
            LayoutInflater.from(this.context).inflate(R.layout.alert_modal_view, null)

        titleView = view.findViewById<View>(R.id.modal_title) as TextView
        messageView = view.findViewById<View>(R.id.modal_message) as TextView
        imageView = view.findViewById<View>(R.id.modal_image) as ImageView
        positiveBtnView = view.findViewById<View>(R.id.modal_positive_btn) as TextView
        negativeBtnView = view.findViewById<View>(R.id.modal_negative_btn) as TextView
        buttonMargin = view.findViewById<View>(R.id.modal_button_margin)

        // These setters run before modalView is assigned. They only touch child views, and the
        // click lambdas call dismiss() later, once the dialog exists.
        setTitle(title)
        setMessage(message)
        setImage(image)
        setPositiveButton(positiveMessage, positiveListener)
        setNegativeButton(negativeMessage, negativeListener)

        // modalView
        val builder = AlertDialog.Builder(this.context)
        builder.setView(view)
        // With the default false, the back button and outside taps do not close the dialog; only
        // the buttons or dismiss() do.
        builder.setCancelable(isCancelable)
        builder.setOnDismissListener(onDismissListener)

        // create() builds the dialog without displaying it; show() must be called to display it.
        modalView = builder.create()
    }


    fun show() {
        modalView.show()
    }

    fun dismiss() {
        modalView.dismiss()
    }

    fun setTitle(@StringRes title: Int) {
        titleView.text = context.getString(title)
    }

    /**
     * Overrides the cancelable value passed to the builder.
     */
    fun setCancelable(isCancelable: Boolean) {
        modalView.setCancelable(isCancelable)
    }

    fun setMessage(@StringRes message: Int?) {
        if (message != null) {
            messageView.visibility = View.VISIBLE
            messageView.text = context.getString(message)
        } else {
            messageView.visibility = View.GONE
        }
    }

    fun setImage(@DrawableRes image: Int?) {
        if (image != null) {
            imageView.visibility = View.VISIBLE
            imageView.setImageResource(image)
        } else {
            imageView.visibility = View.GONE
        }
    }

    fun setPositiveButton(
        @StringRes positiveMessage: Int?,
        positiveListener: (() -> Unit)?
    ) {
        // A message id with no listener takes the second branch, where the button only closes the
        // dialog. A listener with no message id falls to the else branch, which hides the button
        // and ignores the listener.
        if (positiveMessage != null && positiveListener != null) {
            positiveBtnView.visibility = View.VISIBLE
            positiveBtnView.text = context.getString(positiveMessage)
            positiveBtnView.setOnClickListener {
                // The listener runs before dismiss(), so the dismiss listener fires after it.
                positiveListener()
                dismiss()
            }
        } else if (positiveMessage != null) {
            positiveBtnView.visibility = View.VISIBLE
            positiveBtnView.text = context.getString(positiveMessage)
            positiveBtnView.setOnClickListener {
                dismiss()
            }
        } else {
            positiveBtnView.visibility = View.GONE
        }
        // Called after each change to either button, so the spacer matches both buttons' current
        // state.
        setButtonMargin()
    }

    fun setNegativeButton(
        @StringRes negativeMessage: Int?,
        negativeListener: (() -> Unit)?
    ) {
        if (negativeMessage != null && negativeListener != null) {
            negativeBtnView.visibility = View.VISIBLE
            negativeBtnView.text = context.getString(negativeMessage)
            negativeBtnView.setOnClickListener {
                negativeListener()
                dismiss()
            }
        } else if (negativeMessage != null) {
            negativeBtnView.visibility = View.VISIBLE
            negativeBtnView.text = context.getString(negativeMessage)
            negativeBtnView.setOnClickListener {
                dismiss()
            }
        } else {
            negativeBtnView.visibility = View.GONE
        }
        setButtonMargin()
    }

    private fun setButtonMargin() {
        // For example, if the positive button is shown and the negative message is null, the
        // spacer is set to GONE.
        if (positiveBtnView.visibility == View.VISIBLE && negativeBtnView.visibility == View.VISIBLE)
            buttonMargin.visibility = View.VISIBLE
        else
            buttonMargin.visibility = View.GONE
    }
}
