/*
 * Registration confirmation screen that finishes sign-up either with a name, email and password
 * form or through Google or Facebook sign-in, using the verification token and phone number passed
 * in by the intent. onCreate reads the extras, clears any provider session and wires listeners,
 * and the layout is sized once on first window focus. Sign-in results come back through
 * onActivityResult, which sends Google results to handleGoogleSignIn and everything else to the
 * Facebook callback manager. Every path ends in an AuthClient call given a LoginListener built
 * with this activity, which also implements ErrorCallback so failures land in onError. The
 * isConnectingWithEmail flag is shared by the header button and the scroll listener, and
 * showError/dismissError share the spinner, banner and confirm-button visibility.
 */
package com.lorvalia.user

import android.content.Intent
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.util.Patterns
import android.view.View
import android.view.animation.AnimationUtils
import android.widget.TextView

import androidx.core.content.ContextCompat
import androidx.core.widget.NestedScrollView

import com.crashlytics.android.Crashlytics
import com.facebook.CallbackManager
import com.facebook.FacebookCallback
import com.facebook.FacebookException
import com.facebook.GraphRequest
import com.facebook.login.LoginManager
import com.facebook.login.LoginResult
import com.google.android.gms.auth.api.signin.GoogleSignIn
import com.google.android.gms.auth.api.signin.GoogleSignInAccount
import com.google.android.gms.auth.api.signin.GoogleSignInClient
import com.google.android.gms.common.api.ApiException
import com.google.android.gms.tasks.Task
import com.lorvalia.network.callbacks.ErrorCallback
import com.lorvalia.network.clients.AuthClient
import com.lorvalia.network.model.session.Login
import com.lorvalia.user.helpers.analytics.Analytics
import com.lorvalia.user.helpers.analytics.Event
import com.lorvalia.user.helpers.analytics.actions.Action
import com.lorvalia.user.helpers.analytics.actions.Screen
import com.lorvalia.user.helpers.utils.ErrorUtil
import com.lorvalia.user.helpers.utils.GeneralUtil
import com.lorvalia.user.helpers.utils.GoogleApiUtil
import com.lorvalia.user.helpers.utils.LayoutUtil
import com.lorvalia.user.listeners.auth.LoginListener

import java.util.regex.Pattern

import kotlinx.android.synthetic.main.activity_confirm_info.*

import retrofit2.Call

class ConfirmInfoActivity : BaseActivity(), ErrorCallback<Login> {

    /**
     * Defaults to true when the "OnlySocial" extra is absent, which hides the email form entirely.
     */
    private var onlySocial = true
    /**
     * Flipped by the email header button and read by the scroll listener to decide whether to pin
     * the view to the social section or keep it below it.
     */
    private var isConnectingWithEmail = false
    /**
     * The email path dereferences this with !!, so it must be present in the intent for that path;
     * the social logins pass it on as nullable.
     */
    private var verificationToken: String? = null
    private var phoneNumber: String? = null
    /**
     * Keeps updateLayout to a single run, since window focus can be gained many times.
     */
    private var isLayoutUpdated = false
    /**
     * Request code that lets onActivityResult tell the Google sign-in result apart from
     * Facebook's.
     */
    private val GOOGLE_SIGN_IN = 9001

    private lateinit var googleSignInClient: GoogleSignInClient
    private lateinit var callbackManager: CallbackManager

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_confirm_info)

        // Log out of any social provider session
        GeneralUtil.socialLogout(this)
        onlySocial = intent.getBooleanExtra("OnlySocial", true)
        verificationToken = intent.getStringExtra("VerificationToken")
        phoneNumber = intent.getStringExtra("PhoneNumber")
        googleSignInClient = GoogleApiUtil.getGoogleSignInClient(this)
        callbackManager = CallbackManager.Factory.create()
        setListeners()

        Analytics.logEvent(this, Event.View(Screen.WELCOME_CONFIRM_INFO))
    }

    /**
     * Android delivers onActivityResult before onResume, so a returning Google result is read from
     * its intent before this logout runs.
     */
    override fun onResume() {
        super.onResume()
        GeneralUtil.socialLogout(this)
    }

    /**
     * View heights are still zero in onCreate; by the first focus gain the toolbar and sections
     * have been measured, which updateLayout relies on.
     */
    override fun onWindowFocusChanged(hasFocus: Boolean) {
        super.onWindowFocusChanged(hasFocus)
        if (hasFocus && !isLayoutUpdated) {
            updateLayout(onlySocial)
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        if (requestCode == GOOGLE_SIGN_IN) {
            val task = GoogleSignIn.getSignedInAccountFromIntent(data)
            handleGoogleSignIn(task)
        } else {
            callbackManager.onActivityResult(requestCode, resultCode, data)
        }
    }

    private fun confirmInfo() {
        updateLoadingState(true)
        authenticate()
    }

    private fun authenticate() {
        val name = name_input.text.toString()
        val email = email_input.text.toString()
        val password = password_input.text.toString()
        // Sends the current form values; verificationToken must be non-null here or the call
        // throws before reaching AuthClient.
        AuthClient.authenticate(name, email, password, verificationToken!!, LoginListener(this, this))
    }

    /**
     * Both spinners are reset because this callback serves the form and both social logins; a null
     * error goes to the else branch together with the throwable.
     */
    override fun onError(error: com.lorvalia.network.model.error.Error?, call: Call<Login>?, t: Throwable?) {
        updateLoadingState(false)
        updateSocialLoadingState(false)
        when (error?.id) {
            11 -> showError(getString(R.string.error_11))
            21 -> showError(getString(R.string.error_21_message))
            else -> ErrorUtil.handleError(this, error, t)
        }
    }

    private fun updateLayout(onlySocial: Boolean) {
        isLayoutUpdated = true
        // Visible height below the toolbar, less a 24dp margin; e.g. 1920px screen, 168px toolbar
        // and 24dp at density 3 (72px) gives 1680px.
        val viewHeight = LayoutUtil.getScreenHeight() -
                toolbar.height - LayoutUtil.convertDpToPixel(24f, this)
        if (onlySocial) {
            // Set height to social layout so that it takes the whole height of the screen
            LayoutUtil.setHeight(social_layout, viewHeight)
            // Remove email layout
            email_layout.visibility = View.GONE
            // Don't allow scrolling
            screen_scroll.setOnTouchListener { _, _ -> true }
        } else {
            // Set height to social layout so that the button to continue with email is always seen
            val btnEmailHeight = btn_connect_email.height
            // Leaves room for the email header at the bottom; with viewHeight 1680 and a 150px
            // button the social section becomes 1530px.
            val socialHeight = viewHeight - btnEmailHeight
            LayoutUtil.setHeight(social_layout, socialHeight)
            // Ensure that email layout takes the whole height of the screen
            // but make scroll available if needed
            if (email_layout.height < viewHeight) {
                // Only grows the email section, so a form taller than the screen keeps its height
                // and stays scrollable.
                LayoutUtil.setHeight(email_layout, viewHeight)
            }
            // Tweak the header of the email layout
            setupBottomHeaderAnimation()
            // On click of email header
            btn_connect_email.setOnClickListener {
                if (!isConnectingWithEmail) {
                    animateToEmail(socialHeight)
                } else {
                    animateToSocial()
                }
                // Flipped after the animation call, so the branch above reads the state before
                // this click.
                isConnectingWithEmail = !isConnectingWithEmail
            }

            // On scroll
            val listener = NestedScrollView.OnScrollChangeListener { _, _, scrollY, _, oldScrollY ->
                // Keep the social layout pinned while not connecting with email
                if (oldScrollY == 0 && !isConnectingWithEmail) {
                    // A scroll that starts at the top while not in email mode is snapped back, so
                    // only the header button can move the user into the form.
                    screen_scroll.scrollTo(0, 0)
                } else if (scrollY < oldScrollY) {
                    // While connecting with email, don't let the user scroll back up into the social layout
                    if (scrollY <= socialHeight && isConnectingWithEmail) {
                        // While in email mode an upward scroll is clamped at socialHeight, keeping
                        // the social section out of view until the header is tapped again.
                        screen_scroll.scrollTo(0, socialHeight)
                    }
                }
            }
            screen_scroll.setOnScrollChangeListener(listener)
        }
    }

    /**
     * Scrolling by socialHeight puts the email header at the top of the screen; the title and
     * arrow switch to offer the way back.
     */
    private fun animateToEmail(socialHeight: Int) {
        screen_scroll.smoothScrollTo(0, socialHeight)
        connect_email_title.setText(getString(R.string.welcome_screen_social))
        connect_email_arrow.setImageResource(R.drawable.ic_arrow_down_grey)
    }

    /**
     * The keyboard is hidden because the focused form inputs scroll out of view.
     */
    private fun animateToSocial() {
        GeneralUtil.hideKeyboard(this)
        screen_scroll.smoothScrollTo(0, 0)
        connect_email_title.setText(getString(R.string.confirm_info_screen_state_email))
        connect_email_arrow.setImageResource(R.drawable.ic_arrow_up_grey)
    }

    /**
     * The same two 300 ms fade Animation objects are assigned to both header views, so title and
     * arrow fade together.
     */
    private fun setupBottomHeaderAnimation() {
        val inAnimation = AnimationUtils.loadAnimation(this, android.R.anim.fade_in)
        inAnimation.duration = 300L
        val outAnimation = AnimationUtils.loadAnimation(this, android.R.anim.fade_out)
        outAnimation.duration = 300L
        connect_email_title.inAnimation = inAnimation
        connect_email_title.outAnimation = outAnimation
        connect_email_arrow.inAnimation = inAnimation
        connect_email_arrow.outAnimation = outAnimation
    }

    /**
     * INVISIBLE keeps the button's space so the spinner replaces it without the layout shifting.
     */
    private fun updateLoadingState(isLoading: Boolean) {
        if (isLoading) {
            btn_confirm_info.visibility = View.INVISIBLE
            loading_confirm_info.visibility = View.VISIBLE
        } else {
            btn_confirm_info.visibility = View.VISIBLE
            loading_confirm_info.visibility = View.GONE
        }
    }

    private fun updateSocialLoadingState(isLoading: Boolean) {
        loading_social.visibility = if (isLoading) View.VISIBLE else View.GONE
    }

    private fun googleAuth() {
        updateSocialLoadingState(true)
        // The result returns through onActivityResult under GOOGLE_SIGN_IN.
        startActivityForResult(googleSignInClient.signInIntent, GOOGLE_SIGN_IN)
    }

    private fun facebookAuth() {
        // The result reaches the FacebookCallback registered in setListeners via
        // callbackManager.onActivityResult.
        updateSocialLoadingState(true)
        LoginManager.getInstance().logInWithReadPermissions(this, listOf(
            "email",
            "public_profile"))
    }

    private fun handleGoogleSignIn(task: Task<GoogleSignInAccount>) {
        try {
            // getResult throws ApiException when sign-in failed, including when it was cancelled,
            // which lands in the catch below.
            val account = task.getResult(ApiException::class.java)
            val idToken = account?.idToken
            // Repeats getResult on the same completed task, yielding the same account as above.
            val name = task.getResult(ApiException::class.java)?.givenName
            val email = task.getResult(ApiException::class.java)?.email
            // A missing given name or email is reported as missing permission; only after both are
            // present is the ID token checked.
            if (!name.isNullOrBlank() && !email.isNullOrBlank()) {
                if (idToken != null) {
                    AuthClient.googleLogin(idToken, verificationToken, phoneNumber, LoginListener(this, this))
                } else {
                    showError(getString(R.string.generic_error_msg))
                }
            } else {
                showError(getString(R.string.social_error_no_permission))
            }
        } catch (e: ApiException) {
            Crashlytics.logException(e)
            showError(getString(R.string.generic_error_msg))
        }
    }

    private fun handleFacebookResult(loginResult: LoginResult?) {
        val token = loginResult?.accessToken
        val permissions = token?.permissions
        // Login only proceeds when the user granted the "email" permission; declining it shows a
        // dedicated message.
        val hasEmail = loginResult != null && token != null &&
                permissions != null && permissions.contains("email")

        if (!hasEmail) {
            showError(getString(R.string.error_facebook_email_required))
        } else {
            // We have to get the email from Facebook
            val accessToken = loginResult?.accessToken?.token
            if (accessToken != null) {
                // Get facebook data from login
                val request = GraphRequest.newMeRequest(loginResult.accessToken!!) { `object`, _ ->
                    try {
                        // Check that name and email are present in the JSON response
                        `object`.getString("name")
                        // getString throws if a key is absent, so these calls act as presence
                        // checks and their values are discarded.
                        `object`.getString("email")
                    } catch (e: Exception) {
                        Crashlytics.logException(e)
                        showError(getString(R.string.social_error_no_permission))
                        return@newMeRequest
                    }
                    AuthClient.facebookLogin(accessToken, verificationToken, phoneNumber, LoginListener(this, this))
                }
                val parameters = Bundle()
                // Limits the Graph response to the two fields checked in the callback.
                parameters.putString("fields", "name,email")
                request.parameters = parameters
                request.executeAsync()
            } else {
                showError(getString(R.string.generic_error_msg))
            }
        }
    }

    private fun isFormValid(): Boolean {
        // Short-circuits, so only the first invalid field is highlighted; e.g. an empty name
        // leaves email and password unchecked.
        val isValid = isNameValid() && isEmailValid() && isPasswordValid()
        if (isValid) {
            dismissError()
        }
        return isValid
    }

    private fun isNameValid(): Boolean {
        val name = name_input.text.toString()
        if (name.isEmpty()) {
            showError(getString(R.string.error_validation_empty), name_divider)
            return false
        }
        return true
    }

    private fun isEmailValid(): Boolean {
        val email = email_input.text.toString()
        if (email.isEmpty()) {
            showError(getString(R.string.error_validation_empty), email_divider)
            return false
        } else if (!Patterns.EMAIL_ADDRESS.matcher(email).matches()) {
            showError(getString(R.string.error_validation_email), email_divider)
            return false
        }
        return true
    }

    private fun isPasswordValid(): Boolean {
        // A hidden password field counts as valid, so the form can pass on name and email alone.
        if (layout_password.visibility == View.GONE) {
            return true
        }
        val password = password_input.text.toString()
        // Needs at least one digit, one lowercase and one uppercase letter and eight or more
        // non-whitespace characters; "Abcdefg1" matches, "abcdefg1" and "Abc defg1" do not.
        val pattern = Pattern.compile("(?=.*\\d)(?=.*[a-z])(?=.*[A-Z])[\\S]{8,}")

        if (password.isEmpty()) {
            showError(getString(R.string.error_validation_empty), password_divider)
            return false
        } else if (!pattern.matcher(password).matches()) {
            // No banner text here; the rule hint under the field and its divider turn red instead.
            showError(divider = password_divider, messageView = password_error)
            return false
        }

        // Clears every field's highlight and the banner, not only the password's.
        dismissError()
        return true
    }

    /**
     * Always stops both spinners; a message additionally shows the banner and hides the confirm
     * button, while divider and messageView only recolor.
     */
    private fun showError(
        errorMessage: String? = null,
        divider: View? = null,
        messageView: TextView? = null
    ) {
        updateLoadingState(false)
        updateSocialLoadingState(false)
        if (divider != null)
            divider.setBackgroundColor(ContextCompat.getColor(this, R.color.red))
        if (messageView != null)
            messageView.setTextColor(ContextCompat.getColor(this, R.color.red))
        if (errorMessage != null) {
            error_message.text = errorMessage
            view_error.visibility = View.VISIBLE
            btn_confirm_info.visibility = View.INVISIBLE
        }
    }

    /**
     * Resets every field to grey and shows the confirm button again, undoing any showError call.
     */
    private fun dismissError() {
        view_error.visibility = View.GONE
        btn_confirm_info.visibility = View.VISIBLE
        val grey = ContextCompat.getColor(this, R.color.grey_blue_opacity20)
        name_divider.setBackgroundColor(grey)
        email_divider.setBackgroundColor(grey)
        password_divider.setBackgroundColor(grey)
        password_error.setTextColor(ContextCompat.getColor(this, R.color.grey_blue))
    }

    private fun setListeners() {
        toolbar.setBtnExitClickListener {
            finish()
        }
        btn_google.setOnClickListener {
            Analytics.logEvent(this, Event.Interaction(Screen.WELCOME_SOCIAL, Action.SOCIAL_GOOGLE))
            dismissError()
            googleAuth()
        }
        btn_facebook.setOnClickListener {
            Analytics.logEvent(this, Event.Interaction(Screen.WELCOME_SOCIAL, Action.SOCIAL_FACEBOOK))
            dismissError()
            facebookAuth()
        }
        // Validates live only from eight characters on, so shorter input is not flagged while
        // typing.
        password_input.addTextChangedListener(object: TextWatcher {
            override fun afterTextChanged(input: Editable?) {
                if (input != null && input.length >= 8) {
                    isPasswordValid()
                }
            }
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
        })
        btn_confirm_info.setOnClickListener {
            // Analytics and the network call happen only after all visible fields pass.
            if (isFormValid()) {
                Analytics.logEvent(this, Event.Interaction(Screen.WELCOME_CONFIRM_INFO, Action.START_USING_OOPSIE))
                confirmInfo()
            }
        }
        dismiss_error.setOnClickListener {
            dismissError()
        }
        // Registered once from onCreate; Facebook results reach it only because onActivityResult
        // forwards non-Google codes to callbackManager.
        LoginManager.getInstance().registerCallback(callbackManager, object : FacebookCallback<LoginResult> {
            override fun onSuccess(loginResult: LoginResult?) {
                handleFacebookResult(loginResult)
            }
            override fun onCancel() {
                // A cancelled Facebook login is shown as an error, which also clears the social
                // spinner.
                showError(getString(R.string.error_fb_login_canceled))
            }
            override fun onError(error: FacebookException?) {
                Crashlytics.logException(error)
                showError(getString(R.string.generic_error_msg))
            }
        })
    }
}
