/*
 * Lets a user ask for a password reset by email. Tapping the reset button first validates the
 * entry: an empty field or a malformed address shows an inline error and hides the button, and a
 * valid one sends the request through AuthClient. While the request runs, a spinner takes the
 * button's place. Success shows a blocking dialog whose OK closes the screen, and failure restores
 * the button and shows the email error. A scroll listener shows the toolbar title only once the
 * screen's own title scrolls out of view.
 */
package com.lorvalia.user

import android.content.DialogInterface
import android.graphics.Rect
import android.os.Bundle
import android.util.Patterns
import android.view.View
import android.view.ViewTreeObserver
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat
import com.lorvalia.network.callbacks.GenericCallback
import com.lorvalia.network.clients.AuthClient
import com.lorvalia.network.model.error.Error
import kotlinx.android.synthetic.main.activity_forgot_password.*
import retrofit2.Call
import retrofit2.Response

class ForgotPasswordActivity : AppCompatActivity() {

    private lateinit var scrollBounds: Rect

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_forgot_password)

        scrollBounds = Rect()
        screen_scroll.getHitRect(scrollBounds)
        setListeners()
    }

    //region PASSWORD RESET
    private fun resetPassword() { updateLoadingState(true)
        // Sends the text exactly as typed, and it is only reached after isEmailValid passes.
        AuthClient.resetRequest(email_input.text.toString(), object: GenericCallback<Void> {
            override fun onSuccess(response: Response<Void>?) {
                // The spinner is left showing, because the non-cancelable dialog's OK finishes the
                // screen.
                showPasswordResetAlert()
            }
            override fun onError(error: Error?, call: Call<Void>?, t: Throwable?) {
                updateLoadingState(false); showError()
            }
        })
    }

    private fun showPasswordResetAlert() {
        val builder = AlertDialog.Builder(this)
        builder.setCancelable(false)
        builder.setMessage(getString(R.string.account_reset_alert))
        builder.setPositiveButton(getString(R.string.ok),
            object : DialogInterface.OnClickListener {
                override fun onClick(dialog: DialogInterface, which: Int) {
                    finish()
                }
            })
        builder.create().show()
    }
    //endregion PASSWORD RESET

    //region VALIDATE EMAIL
    private fun isEmailValid(): Boolean {
        val emailEntry = email_input.text.toString()

        // error if email entry is empty
        if (emailEntry.isEmpty()) {
            // An empty field gets its own message instead of the default format error.
            showError(getString(R.string.error_validation_empty)); return false
        }

        // validate email format
        return if (!Patterns.EMAIL_ADDRESS.matcher(emailEntry).matches()) {
            showError(); false
        } else { dismissError(); true }
    }
    //endregion VALIDATE EMAIL

    //region STATE
    private fun updateLoadingState(isLoading: Boolean) {
        if (isLoading) {
            // INVISIBLE keeps the button's space in the layout so the spinner can take its place.
            btn_reset_password.visibility = View.INVISIBLE
            loading_reset_password.visibility = View.VISIBLE
        } else {
            btn_reset_password.visibility = View.VISIBLE
            loading_reset_password.visibility = View.GONE
        }
    }
    //endregion

    //region ERROR
    private fun showError(errorMessage: String = getString(R.string.error_validation_email)) {
        error_message.text = errorMessage
        view_error.visibility = View.VISIBLE
        // The reset button stays hidden until dismissError, either from a valid entry or the
        // dismiss tap, brings it back.
        btn_reset_password.visibility = View.INVISIBLE
        email_divider.setBackgroundColor(ContextCompat.getColor(this, R.color.red))
    }

    private fun dismissError() {
        view_error.visibility = View.GONE
        btn_reset_password.visibility = View.VISIBLE
        email_divider.setBackgroundColor(ContextCompat.getColor(this, R.color.grey_blue_opacity20))
    }
    //endregion ERROR

    //region SETUP
    private fun setListeners() {
        toolbar.setBtnExitClickListener { finish() }

        screen_scroll.viewTreeObserver
            .addOnScrollChangedListener(ViewTreeObserver.OnScrollChangedListener {
                // getLocalVisibleRect is true while any part of the screen title is on screen, so
                // the toolbar repeats the title only after it has scrolled fully away.
                if (screen_title.getLocalVisibleRect(scrollBounds)) toolbar.hideTitle()
                else toolbar.showTitle()
            })

        dismiss_error.setOnClickListener { dismissError() }

        btn_reset_password.setOnClickListener {
            if (isEmailValid()) { resetPassword() }
        }
    }
    //endregion SETUP
}
