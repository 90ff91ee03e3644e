package com.lorvalia.user

import android.app.ProgressDialog
import android.content.Intent
import android.graphics.Rect
import android.net.Uri
import android.os.Bundle
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ScrollView
import android.widget.TextView

import androidx.core.content.ContextCompat

import com.crashlytics.android.Crashlytics
import com.lorvalia.network.SessionHandler
import com.lorvalia.network.callbacks.GenericCallback
import com.lorvalia.network.clients.AuthClient
import com.lorvalia.network.model.error.Error
import com.lorvalia.user.helpers.utils.ErrorUtil
import com.lorvalia.user.helpers.utils.GeneralUtil
import com.lorvalia.user.helpers.utils.ValidationUtil
import com.lorvalia.user.helpers.validators.FormValidationActivityInterface
import com.lorvalia.user.helpers.validators.GenericTextWatcher
import com.lorvalia.user.helpers.validators.password.PasswordValidation
import com.lorvalia.user.helpers.validators.required.RequiredInput
import com.lorvalia.user.views.ToolbarView

import retrofit2.Call
import retrofit2.Response

/*
* This activity will be displayed when the user opens the account reset link.
* The activity will request validation and if everything is valid
* perform a network request to reset their account, and navigate the user to the welcome screen.
*/
class AccountResetActivity : BaseActivity(), FormValidationActivityInterface {

    private lateinit var resetDialog: ProgressDialog
    /**
     * Assigned only in checkAccountReset once both query parameters are present. accountReset
     * reads id and code, so it must not run before that point.
     */
    private lateinit var id: String
    private lateinit var code: String

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_account_reset)

        // Initialize the request manager for all API requests
        GeneralUtil.initRequestManager(this)
        // Get the session handler singleton instance.
        SessionHandler.getInstance(this)
        // Account reset dialog
        resetDialog = ProgressDialog(this)
        resetDialog.setMessage(getString(R.string.resetting_dialog))
        // The dialog can't be dismissed by the user while a reset request is pending.
        resetDialog.setCancelable(false)

        // Get the account id and the verification code from the url.
        if (intent != null) {
            // Unlike account activation, a failed check shows the error but keeps this screen
            // open.
            checkAccountReset(intent.data)
        } else {
            finish()
        }

        // Listeners are attached after the reset check starts, so the form is usable once the
        // dialog is dismissed.
        setListeners()
    }

    // Check with the server that the reset id and code are valid.
    private fun checkAccountReset(data: Uri?){
        if (data != null) {
            resetDialog.show()
            try {
                id = data.getQueryParameter("id")!!
                code = data.getQueryParameter("code")!!
                AuthClient.resetCheck(id, code, object : GenericCallback<Void> {
                    override fun onSuccess(response: Response<Void>?) {
                        // On success only the dialog is dismissed. The user then fills the form,
                        // and submission goes through accountReset.
                        resetDialog.dismiss()
                    }

                    override fun onError(error: Error?, call: Call<Void>?, t: Throwable?) {
                        resetDialog.dismiss()
                        ErrorUtil.handleError(this@AccountResetActivity, error, t)
                    }
                })
            } catch (e: Exception) {
                Crashlytics.logException(e)
                finish()
            }
        } else {
            finish()
        }
    }

    // Send the new user password to the server to perform the reset.
    private fun accountReset(newPassword: String){
        resetDialog.show()
        AuthClient.reset(id, code, newPassword, object : GenericCallback<Void> {
            override fun onSuccess(response: Response<Void>?) {
                resetDialog.dismiss()
                // This activity is not finished here, so it stays on the back stack under
                // WelcomeActivity.
                startActivity(Intent(this@AccountResetActivity, WelcomeActivity::class.java))
            }

            override fun onError(error: Error?, call: Call<Void>?, t: Throwable?) {
                resetDialog.dismiss()
                ErrorUtil.handleError(this@AccountResetActivity, error, t)
            }
        })
    }

    // Perform local form validation of the new password fields
    private fun isFormValid(): Boolean {
        val desiredPassword = findViewById<EditText>(R.id.new_password_input).text.toString()
        val confirmPassword = findViewById<EditText>(R.id.confirm_password_input).text.toString()
        // Computed up front, but only shown after both emptiness checks pass. Checks run in order
        // and stop at the first failure, so only one error shows at a time. A mismatch is reported
        // against the confirm field.
        val passwordError = ValidationUtil.areNewPasswordsMatching(this, desiredPassword, confirmPassword)
        return if (desiredPassword.isEmpty()) {
            displayErrorMsg(findViewById<EditText>(R.id.new_password_input).id, getString(R.string.error_validation_empty))
            false
        } else if (confirmPassword.isEmpty()){
            displayErrorMsg(findViewById<EditText>(R.id.confirm_password_input).id, getString(R.string.error_validation_empty))
            false
        } else if (passwordError != null){
            displayErrorMsg(findViewById<EditText>(R.id.confirm_password_input).id, passwordError)
            false
        } else true
    }

    // This function will be called when the custom form validation items need to display errors
    override fun displayErrorMsg(fieldId: Int?, errorMsg: String?){
        // Ids are matched against com.lorvalia.user.app.R while views are looked up through R,
        // so both must resolve to the same values. A null or unknown id only shows the banner.
        when(fieldId){
            com.lorvalia.user.app.R.id.new_password_input -> {
                findViewById<View>(R.id.new_password_divider).setBackgroundColor(ContextCompat.getColor(applicationContext, R.color.oopsieRed))
                findViewById<ImageView>(R.id.new_password_valid).visibility = View.GONE
            }
            com.lorvalia.user.app.R.id.confirm_password_input -> {
                findViewById<EditText>(R.id.confirm_password_input).setBackgroundColor(ContextCompat.getColor(applicationContext, R.color.oopsieRed))
                findViewById<ImageView>(R.id.confirm_password_valid).visibility = View.GONE
            }
        }
        // A null or empty message falls back to the generic error text.
        val error: String = if (errorMsg == null || errorMsg.isEmpty()) getString(R.string.generic_error_msg)
        else errorMsg
        findViewById<LinearLayout>(R.id.error_item).visibility = View.VISIBLE
        findViewById<TextView>(R.id.error_message).text = error
    }

    // This function will be called when the custom form validation items need to dismiss errors.
    override fun dismissErrorMsg(fieldId: Int?){
        when(fieldId){
            com.lorvalia.user.app.R.id.new_password_input -> {
                findViewById<View>(R.id.new_password_divider).setBackgroundColor(ContextCompat.getColor(applicationContext, R.color.white_opacity25))
                findViewById<ImageView>(R.id.new_password_valid).visibility = View.VISIBLE
            }
            com.lorvalia.user.app.R.id.confirm_password_input -> {
                findViewById<EditText>(R.id.confirm_password_input).setBackgroundColor(ContextCompat.getColor(applicationContext, R.color.white_opacity25))
                findViewById<ImageView>(R.id.confirm_password_valid).visibility = View.VISIBLE
            }
        }
        // There is a single shared error banner, so dismissing any field hides it for all fields.
        findViewById<LinearLayout>(R.id.error_item).visibility = View.GONE
    }

    private fun setListeners(){
        val scrollBounds = Rect()
        // Bounds are captured once. getLocalVisibleRect then overwrites the same Rect on each
        // scroll, and while any part of the screen title is visible the toolbar title stays
        // hidden.
        findViewById<ScrollView>(R.id.account_reset_scroll).getHitRect(scrollBounds)
        findViewById<ScrollView>(R.id.account_reset_scroll).viewTreeObserver.addOnScrollChangedListener {
            if (findViewById<TextView>(R.id.account_reset_screen_title).getLocalVisibleRect(scrollBounds)) {
                findViewById<ToolbarView>(R.id.toolbar).hideTitle()
            } else {
                findViewById<ToolbarView>(R.id.toolbar).showTitle()
            }
        }

        // Exiting closes the screen without sending a reset.
        findViewById<ToolbarView>(R.id.toolbar).setBtnExitClickListener { this.finish() }

        /*
        * The below listeners are used for form validation.
        */
        findViewById<EditText>(R.id.new_password_input).addTextChangedListener(GenericTextWatcher(this, findViewById<EditText>(R.id.new_password_input).id, listOf(RequiredInput(this), PasswordValidation(this))))
        // Only the required rule runs while typing here; matching against the new password is
        // checked on submit in isFormValid.
        findViewById<EditText>(R.id.confirm_password_input).addTextChangedListener(GenericTextWatcher(this, findViewById<EditText>(R.id.confirm_password_input).id, listOf(RequiredInput(this))))

        /*
        * OnClickListener that will handle the dismissing of a form error
        */
        findViewById<ImageView>(R.id.dismiss_error).setOnClickListener { dismissErrorMsg(null) }

        /*
        * OnClickListener that will handle the click of the form submission
        */
        findViewById<TextView>(R.id.confirm_new_password_btn).setOnClickListener {
            // The password is read from the field again at submit time, so later edits are
            // included.
            if (isFormValid()){
                accountReset(findViewById<EditText>(R.id.new_password_input).text.toString())
            }
        }
    }
}
