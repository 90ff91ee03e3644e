/*
 * Shows one saved credit card taken from the launching intent, lets the user change its name and
 * MM/YY expiry, and deletes it after a confirmation dialog. onCreate reads the card, builds the
 * delete alert and prepares a scroll rect, then updateUI fills the views from selectedCard and
 * setListeners wires the controls. The toolbar action button moves through two states kept in
 * isEditing: the first tap unlocks the fields through toggleEditMode, and the next runs
 * saveChanges, which validates, writes the input into selectedCard and sends it with
 * CreditCardClient.edit. On success the card is replaced by the server copy and the screen is
 * redrawn. Field checks report through displayErrorMsg and dismissErrorMsg, which recolor the
 * divider under a field and show or hide one shared error banner.
 */
package com.lorvalia.user

import android.app.AlertDialog
import android.content.Context
import android.graphics.Rect
import android.os.Bundle
import android.text.SpannableStringBuilder
import android.view.View
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.ScrollView
import android.widget.TextView

import androidx.core.content.ContextCompat

import com.lorvalia.network.callbacks.GenericCallback
import com.lorvalia.network.callbacks.creditCard.CreditCardCallback
import com.lorvalia.network.clients.CreditCardClient
import com.lorvalia.network.model.error.Error
import com.lorvalia.network.model.order.CreditCard
import com.lorvalia.user.helpers.utils.ErrorUtil
import com.lorvalia.user.helpers.utils.GeneralUtil
import com.lorvalia.user.helpers.utils.LayoutUtil
import com.lorvalia.user.helpers.utils.ValidationUtil
import com.lorvalia.user.helpers.validators.FormValidationActivityInterface
import com.lorvalia.user.helpers.validators.GenericTextWatcher
import com.lorvalia.user.helpers.validators.card.CardDateValidation
import com.lorvalia.user.helpers.validators.required.RequiredInput
import com.lorvalia.user.views.ToolbarView

import retrofit2.Call
import retrofit2.Response

class PaymentDetailsActivity : BaseActivity(),
    FormValidationActivityInterface {

    // Card object
    private lateinit var selectedCard: CreditCard

    // Keyboard utils
    private lateinit var imm: InputMethodManager

    // Alert
    private lateinit var deleteAlert: AlertDialog

    // Scroll bounds and state
    private lateinit var scrollBounds: Rect
    /**
     * Starts false, so the first action tap opens edit mode; toggleEditMode is the only place that
     * changes it.
     */
    private var isEditing: Boolean = false

    // Getting the selected credit card by the user
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_payment_details)
        // The cast throws if the extra is missing or is not a CreditCard, and it must run before
        // updateUI because selectedCard is lateinit.
        selectedCard = intent.getSerializableExtra("SelectedCard") as CreditCard

        // Delete alert initialization
        val title = getString(R.string.payment_detail_delete_alert_title)
        val desc = getString(R.string.payment_detail_delete_alert_description)
        val btnConfirm = getString(R.string.payment_detail_delete_alert_confirm)
        val btnConfirmClick = { deleteCard() }
        val btnCancel = getString(R.string.payment_detail_delete_alert_cancel)
        // The lambda refers to deleteAlert before it is assigned below; that works because it only
        // runs on a click, after the dialog exists.
        val btnCancelClick = { deleteAlert.dismiss() }
        deleteAlert =
            LayoutUtil.buildNativeAlert(
                this, title, desc, btnConfirm, btnConfirmClick,
                btnCancel, btnCancelClick
            )

        // Init scrolling status bounds
        scrollBounds = Rect()
        // getLocalVisibleRect overwrites this rect on every scroll callback, so after onCreate it
        // serves only as a reused buffer.
        findViewById<ScrollView>(R.id.payment_details_scroll)
            .getHitRect(scrollBounds)

        imm = this.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        // Fields are filled before setListeners attaches the text watchers, so the first fill
        // triggers no validation; the updateUI call after a save runs with the watchers already
        // attached.
        updateUI()
        setListeners()
    }

    // Updating the view
    private fun updateUI() {
        // Toolbar
        findViewById<ToolbarView>(R.id.payment_details_toolbar).setTitle(
            selectedCard.name
        )

        // Title
        findViewById<TextView>(R.id.payment_details_title).text =
            selectedCard.name

        // Card Name Input
        findViewById<EditText>(R.id.card_name_input).text =
            SpannableStringBuilder(selectedCard.name)

        // Card icon and number
        findViewById<ImageView>(R.id.card_icon).setImageDrawable(
            GeneralUtil.getCardIcon(this, selectedCard)
        )
        // The number is only displayed; neither the number nor the icon can be edited on this
        // screen.
        findViewById<TextView>(R.id.card_number).text =
            selectedCard.formattedCardNumber

        // Card Date input
        val cardMonth = selectedCard.expireMonth.toString().padStart(2, '0')
        // Keeps the last two digits of a four-digit year, so expireMonth 5 and expireYear 2027
        // show as "05/27", the MM/YY form saveChanges reads back; a year with fewer than four
        // digits throws here.
        val cardYear = selectedCard.expireYear.toString().substring(2..3)
        findViewById<EditText>(R.id.card_date_input).text =
            SpannableStringBuilder("$cardMonth/$cardYear")
    }

    /**
     * Bound to the toolbar action button, whose label toggleEditMode switches between edit and
     * save.
     */
    private fun changeMode() {
        if (isEditing) {
            saveChanges()
        } else {
            toggleEditMode(true)
        }
    }

    private fun saveChanges() {
        // Getting field info
        val cardNameValid = !(findViewById<EditText>(R.id.card_name_input).text.toString().isEmpty())
        // A null result means the date text passed; any other value is the message shown for the
        // date field.
        val cardDateError = ValidationUtil.isCardDateValid(
            this, findViewById<EditText>(R.id.card_date_input).text.toString())
        // The name is checked first, so when both fields are wrong only the name error is shown.
        when {
            !cardNameValid -> displayErrorMsg(
                findViewById<EditText>(R.id.card_name_input).id,
                getString(R.string.error_validation_empty)
            )
            cardDateError != null -> displayErrorMsg(
                findViewById<EditText>(R.id.card_date_input).id, cardDateError)
            else -> { // Credit card to edit

                // Card expire month and year
                val cardExpireMonth = findViewById<EditText>(R.id.card_date_input).text
                    .toString().substring(0..1).toInt()
                val cardExpireYear = findViewById<EditText>(R.id.card_date_input).text
                    .toString().substring(3..4).toInt() + 2000

                // Mobile service call
                findViewById<ToolbarView>(R.id.payment_details_toolbar).showLoading()
                // The edited values are written into selectedCard itself, and that same object is
                // sent to CreditCardClient.edit.
                selectedCard.name = findViewById<EditText>(R.id.card_name_input).text.toString()
                selectedCard.expireMonth = cardExpireMonth
                selectedCard.expireYear = cardExpireYear
                CreditCardClient.edit(selectedCard,
                object: CreditCardCallback {
                    override fun onSuccess(response: Response<CreditCard>?) {
                        findViewById<ToolbarView>(R.id.payment_details_toolbar).hideLoading()
                        // When the response has no body, selectedCard keeps the values written
                        // just before the request.
                        response?.body()?.let { selectedCard = it } // Update selected card
                        // Edit mode is closed before updateUI, so the fields are refilled while
                        // they are no longer focusable.
                        toggleEditMode(false) // Disable editing
                        updateUI() // Update info
                    }

                    override fun onError(error: Error?, call: Call<CreditCard>?, t: Throwable?) {
                        findViewById<ToolbarView>(R.id.payment_details_toolbar).hideLoading()
                        ErrorUtil.handleError(this@PaymentDetailsActivity, error, t)
                    }
                })
            }
        }
    }

    /**
     * When active is false the EditTexts can't take focus, which makes them read-only between
     * edits.
     */
    private fun toggleEditMode(active: Boolean) {
        // Toggling input fields
        isEditing = active
        findViewById<EditText>(R.id.card_name_input).apply {
            this.isFocusable = active
            this.isFocusableInTouchMode = active
            if (active) {
                this.requestFocus()
                this.setSelection(this.text.length)
            } else {
                this.clearFocus()
            }
        }
        // Both fields call requestFocus in turn, so this second call wins and the date field gets
        // focus with the cursor placed at the end.
        findViewById<EditText>(R.id.card_date_input).apply {
            this.isFocusable = active
            this.isFocusableInTouchMode = active
            if (active) {
                this.requestFocus()
                this.setSelection(this.text.length)
            } else {
                this.clearFocus()
            }
        }

        // Toggle visibility based on editing state
        val value = if (active) View.VISIBLE else View.GONE
        // The delete button only appears while editing.
        findViewById<TextView>(R.id.payment_details_delete_btn).visibility = value

        // Toolbar text
        findViewById<ToolbarView>(R.id.payment_details_toolbar).setActionButtonText(
            if (active) getString(R.string.payment_detail_save_button)
            else getString(R.string.payment_detail_edit_button)
        )

        // Keyboard visibility
        if (active) {
            GeneralUtil.showKeyboard(this)
        } else {
            GeneralUtil.hideKeyboard(this)
        }
    }

    /**
     * Runs from the alert's confirm button; the `!!` throws if the card has no id.
     */
    private fun deleteCard() {
        deleteAlert.dismiss()
        updateDeleteProgress(true)
        CreditCardClient.delete(selectedCard.id!!,
        object: GenericCallback<Void> {
            override fun onSuccess(response: Response<Void>?) {
                // A deleted card can't be shown, so the screen closes and returns to the previous
                // one.
                finish()
            }

            // Restores the delete button so the user can try again after the error is reported.
            override fun onError(error: Error?, call: Call<Void>?, t: Throwable?) {
                updateDeleteProgress(false)
                ErrorUtil.handleError(this@PaymentDetailsActivity, error, t)
            }
        })
    }

    private fun updateDeleteProgress(isDeleting: Boolean) {
        // INVISIBLE rather than GONE keeps the layout space, so the spinner and the button swap in
        // place without shifting the other views.
        findViewById<ProgressBar>(R.id.progress_delete).visibility =
            if (isDeleting) View.VISIBLE else View.INVISIBLE
        findViewById<TextView>(R.id.payment_details_delete_btn).visibility =
            if (isDeleting) View.INVISIBLE else View.VISIBLE
    }

    /**
     * Also hides the toolbar loader, so an error shown during a save leaves no spinner running.
     */
    override fun displayErrorMsg(fieldId: Int?, errorMsg: String?) {
        // Hide loading
        findViewById<ToolbarView>(R.id.payment_details_toolbar).hideLoading()

        // Change the divider (under the input field that has an error) color to red
        val color = ContextCompat.getColor(this, R.color.red)
        // A null fieldId leaves both dividers unchanged and only shows the message.
        if (fieldId != null) {
            when (fieldId) {
                com.lorvalia.user.app.R.id.card_name_input ->
                    findViewById<View>(R.id.card_name_divider).setBackgroundColor(color)
                com.lorvalia.user.app.R.id.card_date_input ->
                    findViewById<View>(R.id.card_date_divider).setBackgroundColor(color)
            }
        }

        // Show error message
        val errorMsgText = if (errorMsg.isNullOrEmpty()) {
            getString(R.string.payment_add_card_invalid_card_info)
        } else {
            errorMsg
        }
        findViewById<View>(R.id.error_item).visibility = View.VISIBLE
        findViewById<TextView>(R.id.error_message).text = errorMsgText
    }

    /**
     * Reverses displayErrorMsg: the field's divider goes back to the normal faint color and the
     * banner is hidden.
     */
    override fun dismissErrorMsg(fieldId: Int?) {
        // Change the divider (under the input field that has an error) color to white 10
        val color = ContextCompat.getColor(this, R.color.white_opacity10)
        if (fieldId != null) {
            when (fieldId) {
                com.lorvalia.user.app.R.id.card_name_input ->
                    findViewById<View>(R.id.card_name_divider).setBackgroundColor(color)
                com.lorvalia.user.app.R.id.card_date_input ->
                    findViewById<View>(R.id.card_date_divider).setBackgroundColor(color)
            }
        }

        // Hide error message
        findViewById<View>(R.id.error_item).visibility = View.GONE
    }

    // Listeners
    private fun setListeners() {
        // Header
        findViewById<ToolbarView>(R.id.payment_details_toolbar).setBtnExitClickListener {
            // Exiting finishes straight away, so edits that were never saved are dropped.
            this.finish()
        }
        findViewById<ToolbarView>(R.id.payment_details_toolbar).setBtnActionClickListener {
            changeMode()
        }

        // Scroll changed
        findViewById<ScrollView>(R.id.payment_details_scroll).viewTreeObserver
            .addOnScrollChangedListener {
            // getLocalVisibleRect is true while any part of the page title is on screen; the
            // toolbar title is hidden then and shown once the page title scrolls out, so the name
            // is never shown twice.
            if (findViewById<TextView>(R.id.payment_details_title)
                    .getLocalVisibleRect(scrollBounds)
            ) {
                findViewById<ToolbarView>(R.id.payment_details_toolbar).hideTitle()
            } else {
                findViewById<ToolbarView>(R.id.payment_details_toolbar).showTitle()
            }
        }

        // Input fields
        findViewById<EditText>(R.id.card_name_input).addTextChangedListener(
            GenericTextWatcher(this,
                findViewById<EditText>(R.id.card_name_input).id,
                listOf(RequiredInput(this)))
        )
        findViewById<EditText>(R.id.card_date_input).addTextChangedListener(
            CardDateValidation(this, findViewById(R.id.card_date_input)))

        // Error message dismiss
        findViewById<ImageView>(R.id.dismiss_error).setOnClickListener {
            // The close icon on the banner hides the shared error message through dismissErrorMsg.
            this.dismissErrorMsg()
        }

        // Delete
        findViewById<TextView>(R.id.payment_details_delete_btn).setOnClickListener {
            // The same dialog built in onCreate is reused for every delete attempt.
            deleteAlert.show()
        }
    }
}
