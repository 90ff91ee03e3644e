/*
 * Runs the phone-number check step: Firebase phone auth is asked to send an SMS code, the user
 * types it into six separate digit fields, and either that code or a credential Firebase produces
 * on its own is turned into a token handed to ConfirmInfoActivity. Typed codes flow isCodeFilled →
 * validateCode → verifyNumber → AuthClient, while automatic verification flows
 * onVerificationCompleted → firebaseLogin → getFirebaseUserIdToken, and both paths end in
 * redirectUser. onCreate must build the text watcher and the Firebase callbacks before
 * setListeners and sendValidationCode read those lateinit fields. verificationId and resendToken
 * are filled only when Firebase reports the code was sent, and a 30-second timer gates the resend
 * button.
 */
package com.lorvalia.user

import android.content.Intent
import android.os.Bundle
import android.os.CountDownTimer
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat

import com.crashlytics.android.Crashlytics
import com.google.android.gms.tasks.Task
import com.google.firebase.FirebaseException
import com.google.firebase.FirebaseTooManyRequestsException
import com.google.firebase.auth.AuthResult
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.auth.FirebaseAuthInvalidCredentialsException
import com.google.firebase.auth.GetTokenResult
import com.google.firebase.auth.PhoneAuthCredential
import com.google.firebase.auth.PhoneAuthProvider
import com.lorvalia.network.callbacks.auth.VerificationTokenCallback
import com.lorvalia.network.clients.AuthClient
import com.lorvalia.network.model.session.VerificationToken
import com.lorvalia.user.helpers.analytics.Analytics
import com.lorvalia.user.helpers.analytics.Event
import com.lorvalia.user.helpers.analytics.actions.Screen
import com.lorvalia.user.helpers.utils.GeneralUtil

import java.util.concurrent.TimeUnit

import retrofit2.Call
import retrofit2.Response

class VerifyNumberActivity : AppCompatActivity()
{
    /**
     * Read from the "PhoneNumber" extra; it is shown on screen, sent to Firebase on every send or
     * resend, and forwarded to the next screen.
     */
    private lateinit var phoneNumber:String
    /**
     * Stays null until onCodeSent runs; while null, validateCode will not contact the server even
     * for a full six-digit code and wipes the fields instead.
     */
    private var verificationId:String? = null
    /**
     * Assigned only in onCodeSent, so resendValidationCode checks isInitialized and falls back to
     * a plain send when no code has been sent yet.
     */
    private lateinit var resendToken:PhoneAuthProvider.ForceResendingToken
    /**
     * Built by setupVerificationCodeCallbacks; reading it before that call would throw, which is
     * why onCreate orders the setup calls as it does.
     */
    private lateinit var verificationCodeCallbacks:PhoneAuthProvider.OnVerificationStateChangedCallbacks
    /**
     * A single watcher instance is attached to all six digit fields, so it cannot tell which field
     * changed and instead scans every field in order.
     */
    private lateinit var codeDigitWatcher:TextWatcher

    override fun onCreate(savedInstanceState: Bundle?)
    {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_verify_number)

        // The !! makes onCreate throw if the launching intent carries no "PhoneNumber" extra.
        phoneNumber = intent.getStringExtra("PhoneNumber")!!
        findViewById<TextView>(R.id.verification_number).text = phoneNumber

        // The watcher and callbacks must exist before setListeners attaches the watcher and
        // sendValidationCode passes the callbacks to Firebase.
        setupInputWatcher()
        setupVerificationCodeCallbacks()
        setListeners()
        sendValidationCode()
        startTimer()

        Analytics.logEvent(this, Event.View(Screen.WELCOME_PHONE_VERIFY))
    }

    /**
     * Reached from isCodeFilled once no field is empty. It submits only when Firebase has supplied
     * a verificationId and getSmsCode returns exactly six characters; for example, if all six
     * digits are typed before onCodeSent arrives, the fields are cleared and the user must type
     * again.
     */
    private fun validateCode()
    {
        val smsCode = getSmsCode()
        if(verificationId != null && smsCode != null)
        {
            GeneralUtil.hideKeyboard(this)
            updateLoadingState(true)
            verifyNumber(verificationId!!, smsCode)
        }
        else
        {
            clearInput()
        }
    }

    /**
     * Sends the verification id and typed code to the server through AuthClient; a successful call
     * whose body is missing is routed into onError, so it shows the same message as a network or
     * server failure.
     */
    private fun verifyNumber(verificationId:String, smsCode:String)
    {
        AuthClient.verifyPhoneNumber(verificationId, smsCode, object : VerificationTokenCallback
        {
            override fun onSuccess(response:Response<VerificationToken>?)
            {
                val verificationToken = response?.body()
                if(verificationToken != null)
                {
                    redirectUser(verificationToken.verificationToken)
                }
                else
                {
                    onError(null,null,null)
                }
            }

            override fun onError(error: com.lorvalia.network.model.error.Error?, call: Call<VerificationToken>?, t: Throwable?)
            {
                // Re-enables the digit fields and the resend button before showing the error, so
                // the user can retype.
                updateLoadingState(false)
                showError(getString(R.string.error_20_message))
            }
        })
    }

    /**
     * Only reached when Firebase verifies the number by itself through onVerificationCompleted;
     * after signing in, the Firebase ID token is fetched and used in place of the server-issued
     * verification token.
     */
    private fun firebaseLogin(credential:PhoneAuthCredential)
    {
        FirebaseAuth.getInstance().signInWithCredential(credential).addOnCompleteListener { task:Task<AuthResult> ->
            if(task.isSuccessful)
            {
                getFirebaseUserIdToken()
            }
            else
            {
                handleFirebaseException(task.exception)
            }
        }
    }

    private fun getFirebaseUserIdToken()
    {
        // getIdToken(false) lets Firebase return its cached token instead of forcing a refresh. If
        // no user is signed in, currentUser is null, the whole chain yields null, and the run
        // block shows the generic error.
        FirebaseAuth.getInstance().currentUser?.getIdToken(false)?.addOnCompleteListener { task:Task<GetTokenResult> ->
            if(task.isSuccessful)
            {
                val token = task.result?.token
                if(token != null)
                {
                    redirectUser(token)
                }
                else
                {
                    handleFirebaseException()
                }
            }
            else
            {
                handleFirebaseException(task.exception)
            }
        } ?: run {
            handleFirebaseException()
        }
    }

    /**
     * Both verification paths finish here: it clears the loading state, passes the token, the
     * phone number and OnlySocial=false to ConfirmInfoActivity, then finishes so Back does not
     * return to this screen.
     */
    private fun redirectUser(verificationToken:String)
    {
        updateLoadingState(false)
        val intent = Intent(applicationContext, ConfirmInfoActivity::class.java)
        intent.putExtra("VerificationToken", verificationToken)
        intent.putExtra("OnlySocial", false)
        intent.putExtra("PhoneNumber", phoneNumber)
        startActivity(intent)
        finish()
    }

    /**
     * While loading, the digit fields lose focusability and the resend button is replaced by the
     * spinner. Re-enabling sets isFocusableInTouchMode, which on Android also makes the view
     * focusable again.
     */
    private fun updateLoadingState(isLoading:Boolean)
    {
        if(isLoading)
        {
            disableInput()
            findViewById<TextView>(R.id.btn_resend_code).visibility = View.INVISIBLE
            findViewById<ProgressBar>(R.id.loading_verify_sms).visibility = View.VISIBLE
        }
        else
        {
            enableInput()
            findViewById<TextView>(R.id.btn_resend_code).visibility = View.VISIBLE
            findViewById<ProgressBar>(R.id.loading_verify_sms).visibility = View.GONE
        }
    }

    /**
     * Disables and greys the resend button, then counts down 30 seconds in one-second ticks;
     * onFinish turns it orange, makes it clickable and reveals the edit-number button. Each call
     * starts a fresh timer object.
     */
    private fun startTimer()
    {
        findViewById<TextView>(R.id.btn_resend_code).isClickable = false
        findViewById<TextView>(R.id.btn_resend_code).setTextColor(ContextCompat.getColor(this, R.color.grey_blue))
        object: CountDownTimer(30000, 1000)
        {
            override fun onTick(millisUntilFinished: Long)
            {
                // Whole seconds left, formatted as mm:ss with a fixed "00" minute; for example,
                // 9400 ms gives 9, shown as "00:09", and the first tick at about 30000 ms shows
                // "00:30".
                val time = ((millisUntilFinished / 1000) % 60)
                val timeDigits = if(time < 10)
                {
                    "00:0$time"
                }
                else
                {
                    "00:$time"
                }
                findViewById<TextView>(R.id.btn_resend_code).text = getString(R.string.verify_number_resend_button_timer, timeDigits)
            }

            override fun onFinish()
            {
                findViewById<TextView>(R.id.btn_edit_number).visibility = View.VISIBLE
                findViewById<TextView>(R.id.btn_resend_code).text = getString(R.string.verify_number_resend_button)
                findViewById<TextView>(R.id.btn_resend_code).setTextColor(ContextCompat.getColor(this@VerifyNumberActivity, R.color.oopsieOrange))
                findViewById<TextView>(R.id.btn_resend_code).isClickable = true
            }
        }.start()
    }

    private fun sendValidationCode()
    {
        // Requests an SMS with a 60-second timeout; the activity argument ties the callbacks to
        // this activity, and results arrive through verificationCodeCallbacks.
        PhoneAuthProvider.getInstance().verifyPhoneNumber(phoneNumber, 60, TimeUnit.SECONDS, this, verificationCodeCallbacks)
    }

    /**
     * Passing resendToken asks Firebase to send a new SMS for the same number; without a token it
     * simply starts a normal send. The timer restarts either way, locking the button again.
     */
    private fun resendValidationCode()
    {
        if(::resendToken.isInitialized)
        {
            PhoneAuthProvider.getInstance().verifyPhoneNumber(phoneNumber, 60, TimeUnit.SECONDS, this, verificationCodeCallbacks, resendToken)
        }
        else
        {
            sendValidationCode()
        }
        startTimer()
    }

    /**
     * exception defaults to null for cases with no exception to report, which fall into the
     * generic message. Invalid-credential and too-many-requests failures get their own texts, and
     * the edit-number button is shown so the user can go back and fix the number.
     */
    private fun handleFirebaseException(exception:Exception? = null)
    {
        Crashlytics.logException(exception)

        val errorMessage = when(exception)
        {
            is FirebaseAuthInvalidCredentialsException ->
            {
                getString(R.string.verify_number_error_invalid_number)
            }

            is FirebaseTooManyRequestsException ->
            {
                getString(R.string.verify_number_error_too_many_request)
            }

            else ->
            {
                getString(R.string.verify_number_error_generic)
            }
        }

        findViewById<TextView>(R.id.btn_edit_number).visibility = View.VISIBLE
        showError(errorMessage)
    }

    /**
     * Wipes the typed digits, turns all six underline dividers red and shows the message;
     * dismissError undoes the colours and hides the message.
     */
    private fun showError(errorMessage:String = getString(R.string.verify_number_error_message))
    {
        clearInput()

        val errorColor = ContextCompat.getColor(this, R.color.red)
        findViewById<View>(R.id.code_divider_1).setBackgroundColor(errorColor)
        findViewById<View>(R.id.code_divider_2).setBackgroundColor(errorColor)
        findViewById<View>(R.id.code_divider_3).setBackgroundColor(errorColor)
        findViewById<View>(R.id.code_divider_4).setBackgroundColor(errorColor)
        findViewById<View>(R.id.code_divider_5).setBackgroundColor(errorColor)
        findViewById<View>(R.id.code_divider_6).setBackgroundColor(errorColor)
        findViewById<TextView>(R.id.error_message).text = errorMessage
        findViewById<TextView>(R.id.error_message).visibility = View.VISIBLE
    }

    /**
     * Called at the start of every isCodeFilled, so the red error state disappears as soon as the
     * user types a new digit.
     */
    private fun dismissError()
    {
        val greyColor = ContextCompat.getColor(this, R.color.grey_blue)
        findViewById<View>(R.id.code_divider_1).setBackgroundColor(greyColor)
        findViewById<View>(R.id.code_divider_2).setBackgroundColor(greyColor)
        findViewById<View>(R.id.code_divider_3).setBackgroundColor(greyColor)
        findViewById<View>(R.id.code_divider_4).setBackgroundColor(greyColor)
        findViewById<View>(R.id.code_divider_5).setBackgroundColor(greyColor)
        findViewById<View>(R.id.code_divider_6).setBackgroundColor(greyColor)
        findViewById<TextView>(R.id.error_message).visibility = View.GONE
    }

    /**
     * Joins the six fields in order and accepts the result only if its total length is six; for
     * example, fields 1,2,empty,4,5,6 join to "12456", length 5, so null is returned.
     */
    private fun getSmsCode():String?
    {
        val digit1 = findViewById<EditText>(R.id.code_digit_1).text.toString()
        val digit2 = findViewById<EditText>(R.id.code_digit_2).text.toString()
        val digit3 = findViewById<EditText>(R.id.code_digit_3).text.toString()
        val digit4 = findViewById<EditText>(R.id.code_digit_4).text.toString()
        val digit5 = findViewById<EditText>(R.id.code_digit_5).text.toString()
        val digit6 = findViewById<EditText>(R.id.code_digit_6).text.toString()

        val input = "$digit1$digit2$digit3$digit4$digit5$digit6"

        return if(input.length == 6)
        {
            input
        }
        else
        {
            null
        }
    }

    /**
     * Clearing each field fires the shared watcher with empty text, which calls deleteDigit and
     * moves focus; focus is then set to the first field last so that it wins.
     */
    private fun clearInput()
    {
        findViewById<EditText>(R.id.code_digit_1).text.clear()
        findViewById<EditText>(R.id.code_digit_2).text.clear()
        findViewById<EditText>(R.id.code_digit_3).text.clear()
        findViewById<EditText>(R.id.code_digit_4).text.clear()
        findViewById<EditText>(R.id.code_digit_5).text.clear()
        findViewById<EditText>(R.id.code_digit_6).text.clear()
        findViewById<EditText>(R.id.code_digit_1).requestFocus()
    }

    private fun enableInput()
    {
        findViewById<EditText>(R.id.code_digit_1).isFocusableInTouchMode = true
        findViewById<EditText>(R.id.code_digit_2).isFocusableInTouchMode = true
        findViewById<EditText>(R.id.code_digit_3).isFocusableInTouchMode = true
        findViewById<EditText>(R.id.code_digit_4).isFocusableInTouchMode = true
        findViewById<EditText>(R.id.code_digit_5).isFocusableInTouchMode = true
        findViewById<EditText>(R.id.code_digit_6).isFocusableInTouchMode = true
    }

    private fun disableInput()
    {
        findViewById<EditText>(R.id.code_digit_1).isFocusable = false
        findViewById<EditText>(R.id.code_digit_2).isFocusable = false
        findViewById<EditText>(R.id.code_digit_3).isFocusable = false
        findViewById<EditText>(R.id.code_digit_4).isFocusable = false
        findViewById<EditText>(R.id.code_digit_5).isFocusable = false
        findViewById<EditText>(R.id.code_digit_6).isFocusable = false
    }

    /**
     * Returns nothing; moves focus to the first empty field, scanning 1 to 6, and submits only
     * when none are empty. For example, with fields 1 to 3 filled, typing into field 3 sends focus
     * to field 4.
     */
    private fun isCodeFilled()
    {
        dismissError()
        if(findViewById<EditText>(R.id.code_digit_1).text.isEmpty())
        {
            findViewById<EditText>(R.id.code_digit_1).requestFocus()
        }
        else if(findViewById<EditText>(R.id.code_digit_2).text.isEmpty())
        {
            findViewById<EditText>(R.id.code_digit_2).requestFocus()
        }
        else if(findViewById<EditText>(R.id.code_digit_3).text.isEmpty())
        {
            findViewById<EditText>(R.id.code_digit_3).requestFocus()
        }
        else if(findViewById<EditText>(R.id.code_digit_4).text.isEmpty())
        {
            findViewById<EditText>(R.id.code_digit_4).requestFocus()
        }
        else if(findViewById<EditText>(R.id.code_digit_5).text.isEmpty())
        {
            findViewById<EditText>(R.id.code_digit_5).requestFocus()
        }
        else if(findViewById<EditText>(R.id.code_digit_6).text.isEmpty())
        {
            findViewById<EditText>(R.id.code_digit_6).requestFocus()
        }
        else
        {
            validateCode()
        }
    }

    /**
     * After a field is emptied, focus goes to the field just before the first empty one; for
     * example, with fields 1 to 4 filled and field 5 just cleared, focus moves to field 4. If the
     * first field is empty, focus stays on it, and if all six hold text, no branch matches and
     * focus is left unchanged.
     */
    private fun deleteDigit()
    {
        if(findViewById<EditText>(R.id.code_digit_1).text.isEmpty())
        {
            findViewById<EditText>(R.id.code_digit_1).requestFocus()
        }
        else if(findViewById<EditText>(R.id.code_digit_2).text.isEmpty())
        {
            findViewById<EditText>(R.id.code_digit_1).requestFocus()
        }
        else if(findViewById<EditText>(R.id.code_digit_3).text.isEmpty())
        {
            findViewById<EditText>(R.id.code_digit_2).requestFocus()
        }
        else if(findViewById<EditText>(R.id.code_digit_4).text.isEmpty())
        {
            findViewById<EditText>(R.id.code_digit_3).requestFocus()
        }
        else if(findViewById<EditText>(R.id.code_digit_5).text.isEmpty())
        {
            findViewById<EditText>(R.id.code_digit_4).requestFocus()
        }
        else if(findViewById<EditText>(R.id.code_digit_6).text.isEmpty())
        {
            findViewById<EditText>(R.id.code_digit_5).requestFocus()
        }
    }

    private fun setupInputWatcher()
    {
        codeDigitWatcher = object:TextWatcher
        {
            // Non-empty text means a digit was entered, so focus advances or the code is
            // submitted; empty text means a deletion, so focus steps back.
            override fun afterTextChanged(s: Editable)
            {
                if(s.isNotEmpty())
                {
                    isCodeFilled()
                }
                else
                {
                    deleteDigit()
                }
            }

            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int){}

            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int){}
        }
    }

    private fun setupVerificationCodeCallbacks()
    {
        verificationCodeCallbacks = object : PhoneAuthProvider.OnVerificationStateChangedCallbacks()
        {
            // Firebase reports a completed verification without the typed code, so the Firebase
            // sign-in path is taken instead of the server call.
            override fun onVerificationCompleted(credential: PhoneAuthCredential)
            {
                firebaseLogin(credential)
            }

            // Send failures, such as a rejected number or rate limiting, surface through the same
            // error display used for sign-in failures.
            override fun onVerificationFailed(exception: FirebaseException)
            {
                handleFirebaseException(exception)
            }

            override fun onCodeSent(verificationId: String, token: PhoneAuthProvider.ForceResendingToken)
            {
                // Each send or resend replaces the stored id, so the code that is submitted is
                // always checked against the id from the most recent onCodeSent.
                this@VerifyNumberActivity.verificationId = verificationId
                resendToken = token
            }
        }
    }

    private fun setListeners()
    {
        // Both the back arrow and the edit-number button just finish this activity, returning to
        // whatever screen launched it.
        findViewById<ImageView>(R.id.btn_back).setOnClickListener {
            finish()
        }

        findViewById<TextView>(R.id.btn_edit_number).setOnClickListener {
            finish()
        }

        findViewById<TextView>(R.id.btn_resend_code).setOnClickListener {
            resendValidationCode()
        }

        // The same watcher instance goes on all six fields, matching the field-by-field scans in
        // isCodeFilled and deleteDigit.
        findViewById<EditText>(R.id.code_digit_1).addTextChangedListener(codeDigitWatcher)
        findViewById<EditText>(R.id.code_digit_2).addTextChangedListener(codeDigitWatcher)
        findViewById<EditText>(R.id.code_digit_3).addTextChangedListener(codeDigitWatcher)
        findViewById<EditText>(R.id.code_digit_4).addTextChangedListener(codeDigitWatcher)
        findViewById<EditText>(R.id.code_digit_5).addTextChangedListener(codeDigitWatcher)
        findViewById<EditText>(R.id.code_digit_6).addTextChangedListener(codeDigitWatcher)
    }
}
