/*
 * Collects a card holder name, card number, expiry date and CVV, checks them, and sends them to
 * CreditCardClient.add as a CreditCard. The watchers attached in setListeners check fields while
 * the user types, and the submit button runs isFormValid before addCard. A failed check goes
 * through displayErrorMsg, which marks the field's divider red and puts an error row in place of
 * the submit button; dismissErrorMsg reverses that. updateLoading shows a spinner in place of the
 * button during the request, and the callback either closes the screen on success or shows the
 * alert built in onCreate.
 */
package com.lorvalia.user

import android.app.AlertDialog
import android.graphics.Rect
import android.os.Bundle
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.ScrollView
import android.widget.TextView

import androidx.core.content.ContextCompat

import com.lorvalia.network.callbacks.creditCard.CreditCardCallback
import com.lorvalia.network.clients.CreditCardClient
import com.lorvalia.network.model.error.Error
import com.lorvalia.network.model.order.CreditCard
import com.lorvalia.user.helpers.analytics.Analytics
import com.lorvalia.user.helpers.analytics.Event
import com.lorvalia.user.helpers.analytics.actions.Action
import com.lorvalia.user.helpers.analytics.actions.Screen
import com.lorvalia.user.helpers.utils.LayoutUtil
import com.lorvalia.user.helpers.utils.ValidationUtil
import com.lorvalia.user.helpers.validators.FormValidationActivityInterface
import com.lorvalia.user.helpers.validators.GenericTextWatcher
import com.lorvalia.user.helpers.validators.card.CardCvvValidation
import com.lorvalia.user.helpers.validators.card.CardDateValidation
import com.lorvalia.user.helpers.validators.card.CardNumberValidation
import com.lorvalia.user.helpers.validators.required.RequiredInput
import com.lorvalia.user.views.ToolbarView

import retrofit2.Call
import retrofit2.Response

class AddPaymentActivity : BaseActivity(), FormValidationActivityInterface {

    /**
     * Starts as the scroll view's hit rectangle, and the scroll listener then reuses it when it
     * asks for the title's visible area.
     */
    private lateinit var scrollBounds: Rect
    /**
     * Built once in onCreate and shown by the add-card error callback. Its own button action reads
     * it, so it must be assigned before that button can be tapped.
     */
    private lateinit var errorAlert: AlertDialog

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_add_payment)

        scrollBounds = Rect()
        findViewById<ScrollView>(R.id.add_payment_scroll).getHitRect(scrollBounds)

        val errorAlertTitle = getString(R.string.payment_add_error_alert_title)
        val errorAlertDesc = getString(R.string.payment_add_error_alert_description)
        val errorAlertBtn = getString(R.string.payment_add_error_alert_confirm)
        // The confirm action also resets the loading state, so the submit button is shown again
        // after a failed request.
        this.errorAlert = LayoutUtil.buildNativeAlert(this, errorAlertTitle, errorAlertDesc, errorAlertBtn, {
            updateLoading(false)
            errorAlert.dismiss()
        })

        setListeners()

        Analytics.logEvent(this, Event.View(Screen.SETTINGS_PAYMENT_METHODS_ADD_CARD))
    }

    override fun onPause() {
        super.onPause()

        // isFinishing tells leaving the screen apart from going to the background, so the exit
        // event is logged when the screen closes and not on every pause.
        if (isFinishing) {
            Analytics.logEvent(this, Event.Interaction(Screen.SETTINGS_PAYMENT_METHODS_ADD_CARD, Action.EXIT))
        }
    }

    /**
     * Checks fields in screen order and reports only the first failure, so one error message shows
     * at a time. Name and number only need to be non-empty here. The ValidationUtil checks return
     * null when the value passes and an error text otherwise.
     */
    private fun isFormValid(): Boolean {
        val nameValid = findViewById<EditText>(R.id.card_name_input).text.toString().count() > 0
        val cardNumberValid = findViewById<EditText>(R.id.card_number_input).text.toString().count() > 0
        val cardDateValid = ValidationUtil.isCardDateValid(this, findViewById<EditText>(R.id.card_date_input).text.toString())
        val cardCvvValid = ValidationUtil.isCardCvvValid(this, findViewById<EditText>(R.id.card_cvv_input).text.toString())

        return when {
            !nameValid -> {
                val input = findViewById<EditText>(R.id.card_name_input)
                displayErrorMsg(input.id, getString(R.string.error_validation_empty))
                false
            }
            !cardNumberValid -> {
                val input = findViewById<EditText>(R.id.card_number_input)
                displayErrorMsg(input.id, getString(R.string.error_validation_empty))
                false
            }
            cardDateValid != null -> {
                val input = findViewById<EditText>(R.id.card_date_input)
                displayErrorMsg(input.id, cardDateValid)
                false
            }
            cardCvvValid != null -> {
                val input = findViewById<EditText>(R.id.card_cvv_input)
                displayErrorMsg(input.id, cardCvvValid)
                false
            }
            else -> {
                true
            }
        }
    }

    /**
     * The button uses INVISIBLE so it keeps its place in the layout while the spinner shows. The
     * spinner uses GONE when idle.
     */
    private fun updateLoading(isLoading: Boolean) {
        if (isLoading) {
            findViewById<ProgressBar>(R.id.add_payment_loading).visibility = View.VISIBLE
            findViewById<TextView>(R.id.add_payment_btn).visibility = View.INVISIBLE
        } else {
            findViewById<ProgressBar>(R.id.add_payment_loading).visibility = View.GONE
            findViewById<TextView>(R.id.add_payment_btn).visibility = View.VISIBLE
        }
    }

    private fun addCard() {
        // Reads the expiry text as MM/YY. For "07/28", characters 0..1 give month 7 and characters
        // 3..4 give 28, stored as year 2028. These substrings and the toInt calls below rely on
        // isFormValid having passed first.
        val expMonth = findViewById<EditText>(R.id.card_date_input).text.toString().substring(0..1).toInt()
        val expYear = findViewById<EditText>(R.id.card_date_input).text.toString().substring(3..4).toInt() + 2000
        val name = findViewById<EditText>(R.id.card_name_input).text.toString()
        // Spaces in the typed number are removed, so "4111 1111 1111 1111" is sent as sixteen
        // digits.
        val number = findViewById<EditText>(R.id.card_number_input).text.toString().replace(" ","")
        val cvc = findViewById<EditText>(R.id.card_cvv_input).text.toString().toInt()
        val callback = object: CreditCardCallback {
            // Logs the added-card event, clears the spinner and closes the screen.
            override fun onSuccess(response: Response<CreditCard>?) {
                Analytics.logEvent(this@AddPaymentActivity, Event.Interaction(Screen.SETTINGS_PAYMENT_METHODS_ADD_CARD, Action.ADDED_CC))
                updateLoading(false)
                finish()
            }

            // Every failure shows the same alert, whatever error or throwable is passed. The
            // loading state is reset here and again by the alert button.
            override fun onError(error: Error?, call: Call<CreditCard>?, t: Throwable?) {
                updateLoading(false)
                errorAlert.show()
            }
        }

        val card = CreditCard(name = name, pan = number, expireYear = expYear, expireMonth = expMonth, cvc = cvc)
        CreditCardClient.add(card, callback)
    }

    /**
     * Called by isFormValid and by the field watchers. A field id outside the four inputs, or
     * null, leaves every divider unchanged but still shows the message. A null or empty message
     * falls back to the generic invalid-card text. The submit button stays hidden behind the error
     * row until dismissErrorMsg shows it again.
     */
    override fun displayErrorMsg(fieldId: Int?, errorMsg: String?) {
        updateLoading(false)

        val red = ContextCompat.getColor(this, R.color.red)
        when (fieldId) {
            com.lorvalia.user.app.R.id.card_name_input -> {
                findViewById<View>(R.id.card_name_divider).setBackgroundColor(red)
            }
            com.lorvalia.user.app.R.id.card_number_input -> {
                findViewById<View>(R.id.card_number_divider).setBackgroundColor(red)
            }
            com.lorvalia.user.app.R.id.card_date_input -> {
                findViewById<View>(R.id.card_date_divider).setBackgroundColor(red)
            }
            com.lorvalia.user.app.R.id.card_cvv_input -> {
                findViewById<View>(R.id.card_cvv_divider).setBackgroundColor(red)
            }
        }

        val errorMessage = if (errorMsg.isNullOrEmpty()) getString(R.string.payment_add_card_invalid_card_info) else errorMsg
        findViewById<TextView>(R.id.add_payment_btn).visibility = View.INVISIBLE
        findViewById<LinearLayout>(R.id.error_item).visibility = View.VISIBLE
        findViewById<TextView>(R.id.error_message).text = errorMessage
    }

    /**
     * Restores one field's divider to the neutral color. It always brings back the submit button
     * and hides the error row, even if other fields are still invalid.
     */
    override fun dismissErrorMsg(fieldId: Int?) {
        val color = ContextCompat.getColor(this, R.color.white_opacity10)
        when (fieldId) {
            com.lorvalia.user.app.R.id.card_name_input -> {
                findViewById<View>(R.id.card_name_divider).setBackgroundColor(color)
            }
            com.lorvalia.user.app.R.id.card_number_input -> {
                findViewById<View>(R.id.card_number_divider).setBackgroundColor(color)
            }
            com.lorvalia.user.app.R.id.card_date_input -> {
                findViewById<View>(R.id.card_date_divider).setBackgroundColor(color)
            }
            com.lorvalia.user.app.R.id.card_cvv_input -> {
                findViewById<View>(R.id.card_cvv_divider).setBackgroundColor(color)
            }
        }

        findViewById<TextView>(R.id.add_payment_btn).visibility = View.VISIBLE
        findViewById<LinearLayout>(R.id.error_item).visibility = View.GONE
    }

    private fun setListeners() {
        findViewById<ToolbarView>(R.id.add_payment_toolbar).setBtnExitClickListener(View.OnClickListener {
            finish()
        })

        // getLocalVisibleRect returns true while any part of the large title is on screen, so the
        // toolbar title appears only after that title has scrolled out of view.
        findViewById<ScrollView>(R.id.add_payment_scroll).viewTreeObserver.addOnScrollChangedListener {
            if (findViewById<TextView>(R.id.add_payment_title).getLocalVisibleRect(scrollBounds)) {
                findViewById<ToolbarView>(R.id.add_payment_toolbar).hideTitle()
            } else {
                findViewById<ToolbarView>(R.id.add_payment_toolbar).showTitle()
            }
        }

        // Form Validation
        findViewById<EditText>(R.id.card_name_input).addTextChangedListener(GenericTextWatcher(this, findViewById<EditText>(R.id.card_name_input).id, listOf(RequiredInput(this))))
        // Each field gets its own watcher. The number watcher also receives the card icon view,
        // and the date watcher receives the EditText itself rather than its id.
        findViewById<EditText>(R.id.card_number_input).addTextChangedListener(CardNumberValidation(this, findViewById<EditText>(R.id.card_number_input).id, findViewById<ImageView>(R.id.card_icon)))
        findViewById<EditText>(R.id.card_date_input).addTextChangedListener(CardDateValidation(this, findViewById<EditText>(R.id.card_date_input)))
        findViewById<EditText>(R.id.card_cvv_input).addTextChangedListener(CardCvvValidation(this, findViewById<EditText>(R.id.card_cvv_input).id))

        // Closing the error row brings back the submit button.
        findViewById<ImageView>(R.id.dismiss_error).setOnClickListener(View.OnClickListener {
            dismissErrorMsg()
        })

        // Loading is shown before the request starts. When a check fails, displayErrorMsg has
        // already set the error state and nothing is sent.
        findViewById<TextView>(R.id.add_payment_btn).setOnClickListener(View.OnClickListener {
            if (isFormValid()) {
                updateLoading(true)
                addCard()
            }
        })
    }
}
