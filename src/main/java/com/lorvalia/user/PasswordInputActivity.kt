package com.lorvalia.user

import android.graphics.Rect
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.text.method.PasswordTransformationMethod
import android.view.View
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat
import com.lorvalia.network.callbacks.ErrorCallback
import com.lorvalia.network.clients.AuthClient
import com.lorvalia.network.model.error.Error
import com.lorvalia.network.model.session.Login
import com.lorvalia.user.helpers.analytics.Analytics
import com.lorvalia.user.helpers.analytics.Event
import com.lorvalia.user.helpers.analytics.actions.Screen
import com.lorvalia.user.helpers.utils.ErrorUtil
import com.lorvalia.user.listeners.auth.LoginListener
import com.lorvalia.user.views.ToolbarView
import android.content.Intent
import kotlinx.android.synthetic.main.activity_password_input.*
import retrofit2.Call

/**
 * Screen that asks for the password belonging to the phone number handed over by the previous
 * screen and sends both to AuthClient.login; login results are handled by LoginListener, while
 * errors come back through the callback built in validatePassword.
 */
class PasswordInputActivity : AppCompatActivity() {
    
    private lateinit var phoneNumber: String
    private lateinit var scrollBounds: Rect
    
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_password_input)
        
        // The !! makes onCreate throw a NullPointerException if the launching Intent has no
        // "PhoneNumber" extra, so callers must always supply it.
        phoneNumber = intent.getStringExtra("PhoneNumber")!!
        scrollBounds = Rect()
        
        // getHitRect fills scrollBounds here, but the scroll listener later passes the same Rect
        // to getLocalVisibleRect, which overwrites it with the title's visible area.
        screen_scroll.getHitRect(scrollBounds)
        setListeners()
        
        Analytics.logEvent(this@PasswordInputActivity, Event.View(Screen.WELCOME_PASSWORD))
    }
    
    /**
     * The spinner is shown before the request starts; this method only clears it on the error
     * path, so any success handling is left to LoginListener.
     */
    private fun validatePassword() {
        updateLoadingState(true)

        val password = input_password.text.toString()
        
        AuthClient.login(phoneNumber, password, LoginListener(this@PasswordInputActivity,
                object : ErrorCallback<Login> {
            
            override fun onError(error: Error?, call: Call<Login>?, t: Throwable?) {
                updateLoadingState(false)
                // error can be null, for example when the call failed with only a Throwable;
                // error?.id is then null and falls through to the else branch.
                when (error?.id) {
                    // Error id 11 is shown in this screen's own error panel with a localized
                    // message; every other id, or a missing error, goes to ErrorUtil with both the
                    // error and the throwable.
                    11 -> {
                        val errorMessage = getString(R.string.error_11)
                        showError(errorMessage)
                    }
                    else -> ErrorUtil.handleError(this@PasswordInputActivity, error, t)
                }
            }
        }))
    }
    
    /**
     * The panel stays visible until dismiss_error is tapped.
     */
    private fun showError(errorMessage: String) {
        error_message.text = errorMessage
        
        view_error.visibility = View.VISIBLE
    }
    
    /**
     * INVISIBLE keeps the button's layout space while the spinner shows, so the layout does not
     * jump; GONE removes the spinner's space entirely.
     */
    private fun updateLoadingState(isLoading: Boolean) {
        if (isLoading) {
            btn_validate_password.visibility = View.INVISIBLE
            loading_validate_password.visibility = View.VISIBLE
        } else {
            btn_validate_password.visibility = View.VISIBLE
            loading_validate_password.visibility = View.GONE
        }
    }
    
    /**
     * A null transformation method means the text is shown in clear. Each tap flips the state and
     * relabels the button with what the next tap will do, then moves the cursor to the end of the
     * text.
     */
    private fun changePasswordInputType() {
        if (input_password.transformationMethod == null) {
            input_password.transformationMethod = PasswordTransformationMethod()
            input_password.setSelection(input_password.length())
            btn_show_password.text = getString(R.string.password_input_screen_show_button)

        } else {
            input_password.transformationMethod = null
            input_password.setSelection(input_password.length())
            btn_show_password.text = getString(R.string.password_input_screen_hide_button)
        }
    }
    
    private fun setListeners() {
        toolbar.setBtnExitClickListener(View.OnClickListener {
            finish()
        })
        
        // getLocalVisibleRect returns true while any part of screen_title is on screen, so the
        // toolbar shows its own title only once the big title has scrolled fully out of view.
        screen_scroll.viewTreeObserver.addOnScrollChangedListener {
            if (screen_title.getLocalVisibleRect(scrollBounds)) {
                toolbar.hideTitle()
            } else {
                toolbar.showTitle()
            }
        }
        
        input_password.addTextChangedListener(object : TextWatcher {
            
            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {
                // do nothing
            }
            
            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
                // do nothing
            }
            
            // An empty field disables the submit button and gives it the dark background; one or
            // more characters enable it with the orange one.
            override fun afterTextChanged(s: Editable) {
                if (s.length == 0) {
                    btn_validate_password.setEnabled(false)
                    btn_validate_password.background = ContextCompat.getDrawable(this@PasswordInputActivity, R.drawable.rounded_light_black_button)
                } else {
                    btn_validate_password.setEnabled(true)
                    btn_validate_password.background = ContextCompat.getDrawable(this@PasswordInputActivity, R.drawable.rounded_orange_button)
                }
            }
        })
        
        btn_show_password.setOnClickListener {
            changePasswordInputType()
        }
        
        // ForgotPasswordActivity opens on top of this screen without finishing it, so Back returns
        // here.
        btn_forgot.setOnClickListener {
            startActivity(Intent(this@PasswordInputActivity, ForgotPasswordActivity::class.java))
        }
        
        btn_validate_password.setOnClickListener {
            validatePassword()
        }
        
        dismiss_error.setOnClickListener {
            view_error.visibility = View.GONE
        }
    }
}
