/*
 * Runs the welcome screen, where the user picks a country, types a phone number and asks the
 * server whether that number is known. PhoneValidationHelper owns the selected country, the input
 * formatter and the text watcher, and reports each check back through onPhoneValidationSuccess or
 * onPhoneValidationError, which enable or disable the submit button. Pressing the button calls
 * UserClient.checkPhoneNumber with the parsed number, and redirectUser opens one of three next
 * screens based on the verified and social flags. updateLoadingState swaps the button for a
 * spinner while the request is running.
 */
package com.lorvalia.user

import android.content.Intent
import android.graphics.Rect
import android.os.Bundle
import android.view.View
import android.view.ViewTreeObserver
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.ScrollView
import android.widget.TextView

import androidx.core.content.ContextCompat

import com.lorvalia.network.callbacks.user.CheckNumberCallback
import com.lorvalia.network.clients.UserClient
import com.lorvalia.network.model.session.CheckNumber
import com.lorvalia.user.helpers.analytics.Analytics
import com.lorvalia.user.helpers.analytics.Event
import com.lorvalia.user.helpers.analytics.actions.Action
import com.lorvalia.user.helpers.analytics.actions.Screen
import com.lorvalia.user.helpers.utils.ErrorUtil
import com.lorvalia.user.helpers.utils.PhoneUtil
import com.lorvalia.user.helpers.validators.phone.PhoneValidationCallback
import com.lorvalia.user.helpers.validators.phone.PhoneValidationHelper

import retrofit2.Call
import retrofit2.Response

class WelcomeActivity : BaseActivity(), PhoneValidationCallback {

    /**
     * Filled once with the scroll view's hit rect, then reused as the output buffer of
     * getLocalVisibleRect on every scroll event.
     */
    private lateinit var scrollBounds: Rect
    /**
     * Request code for the country picker; onActivityResult ignores results that carry any other
     * code.
     */
    private val RC_SELECT_COUNTRY_CODE = 91
    /**
     * Created in onCreate before updateSelectedCountry runs, because that method calls it straight
     * away.
     */
    private lateinit var phoneValidationHelper: PhoneValidationHelper

    /**
     * Activity implementation
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_welcome)

        scrollBounds = Rect()
        findViewById<ScrollView>(R.id.screen_scroll).getHitRect(this.scrollBounds)
        phoneValidationHelper = PhoneValidationHelper(this, this)
        // With no argument this selects the default ISO code "HK", so the dial code, flag and hint
        // are filled in before any user choice.
        updateSelectedCountry()
        this.setListeners()

        Analytics.logEvent(this, Event.View(Screen.WELCOME))
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == RC_SELECT_COUNTRY_CODE) {
            // If the picker returns no data or no extra under this key, the current country stays
            // selected.
            val isoCodeSelected: String? = data?.getStringExtra("SelectedCountryISO")
            isoCodeSelected?.let { updateSelectedCountry(it) }
        }
    }

    /**
     * PhoneValidationCallback implementation
     */
    override fun onPhoneValidationSuccess() {
        // The divider turns white and the button is enabled, so validateNumber can only be started
        // from the button after the helper has accepted the input.
        findViewById<View>(R.id.input_number_divider).setBackgroundColor(ContextCompat.getColor(this, R.color.white))
        findViewById<TextView>(R.id.btn_validate_number).isEnabled = true
        findViewById<TextView>(R.id.btn_validate_number).background = ContextCompat.getDrawable(this, R.drawable.rounded_orange_button)
    }

    override fun onPhoneValidationError(errorMessage: String) {
        // The error message is not shown here; the red divider and the disabled button are the
        // only feedback.
        findViewById<View>(R.id.input_number_divider).setBackgroundColor(ContextCompat.getColor(this, R.color.red))
        findViewById<TextView>(R.id.btn_validate_number).isEnabled = false
        findViewById<TextView>(R.id.btn_validate_number).background = ContextCompat.getDrawable(this, R.drawable.rounded_light_black_button)
    }

    /**
     * Private methods
     */
    private fun setListeners() {

        // NOTE: Fade toolbar title in/out based on if header text scroll position
        findViewById<ScrollView>(R.id.screen_scroll).viewTreeObserver.addOnScrollChangedListener(object : ViewTreeObserver.OnScrollChangedListener {
            override fun onScrollChanged() {
                // getLocalVisibleRect returns true while any part of the large title is visible.
                // The toolbar title then fades out, and it fades in once the title has scrolled
                // away. clearAnimation comes before each 300 ms fade so the two fades do not
                // stack.
                if (findViewById<TextView>(R.id.screen_title).getLocalVisibleRect(scrollBounds)) {
                    findViewById<TextView>(R.id.toolbar_title).clearAnimation()
                    findViewById<TextView>(R.id.toolbar_title).animate().alpha(0.0f).duration = 300
                } else {
                    findViewById<TextView>(R.id.toolbar_title).clearAnimation()
                    findViewById<TextView>(R.id.toolbar_title).animate().alpha(1.0f).duration = 300
                }
            }
        })

        // NOTE: Click listener to display information layout
        findViewById<ImageView>(R.id.btn_info).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                Analytics.logEvent(this@WelcomeActivity, Event.View(Screen.WELCOME_INFO))
                // The welcome layout is made INVISIBLE, which keeps its space, while closing the
                // panel sets the info layout to GONE.
                findViewById<LinearLayout>(R.id.layout_welcome).visibility = View.INVISIBLE
                findViewById<LinearLayout>(R.id.layout_info).visibility = View.VISIBLE
            }
        })

        findViewById<ImageView>(R.id.btn_close_info).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                findViewById<LinearLayout>(R.id.layout_info).visibility = View.GONE
                findViewById<LinearLayout>(R.id.layout_welcome).visibility = View.VISIBLE
            }
        })

        // NOTE: Click listener to trigger country dialog selection
       findViewById<LinearLayout>(R.id.btn_country_select).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                // The answer comes back in onActivityResult under RC_SELECT_COUNTRY_CODE.
                val intent = Intent(this@WelcomeActivity, SelectCountryActivity::class.java)
                startActivityForResult(intent, RC_SELECT_COUNTRY_CODE)
            }
        })

        /// NOTE: Get Started with Oopsie button
        findViewById<TextView>(R.id.btn_validate_number).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                Analytics.logEvent(this@WelcomeActivity, Event.Interaction(Screen.WELCOME, Action.START_USING_OOPSIE))

                validateNumber()
            }
        })
    }

    private fun updateSelectedCountry(countryISO: String = "HK") {
        phoneValidationHelper.updateSelectedCountry(countryISO)

        val chosenCountry = phoneValidationHelper.getSelectedCountry()

        findViewById<TextView>(R.id.country_code).text = PhoneUtil.getDialCode(chosenCountry)
        findViewById<ImageView>(R.id.country_flag).setImageDrawable(PhoneUtil.getFlag(this, chosenCountry))
        findViewById<EditText>(R.id.input_number).hint = PhoneUtil.getPhoneHint(chosenCountry)

        // Clears any number typed for the previous country, since its format may not fit the new
        // one.
        findViewById<EditText>(R.id.input_number).setText("")

        phoneValidationHelper.updatePhoneInputFormatter()
        // The watcher is removed before it is added so that repeated country changes leave one
        // copy attached rather than one per change.
        findViewById<EditText>(R.id.input_number).removeTextChangedListener(phoneValidationHelper.getPhoneInputWatcher())
        findViewById<EditText>(R.id.input_number).addTextChangedListener(phoneValidationHelper.getPhoneInputWatcher())
    }

    private fun validateNumber() {
        // The spinner replaces the button here, which blocks a second submit while the request is
        // pending.
        updateLoadingState(true)

        val phoneNumber = phoneValidationHelper.getParsedInsertedNumber()!!
        UserClient.checkPhoneNumber(phoneNumber, object : CheckNumberCallback {
            override fun onSuccess(response: Response<CheckNumber>?) {
                val checkNumber = response?.body()
                if (checkNumber != null) {
                    redirectUser(checkNumber, phoneNumber)
                } else {
                    // Here this is the anonymous callback, so an empty body takes the same path as
                    // a network error, with every argument null.
                    this.onError(null, null, null)
                }
            }
            override fun onError(error: com.lorvalia.network.model.error.Error?, call: Call<CheckNumber>?, t: Throwable?) {
                // Restores the button so the user can try again after the error is handled.
                updateLoadingState(false)
                ErrorUtil.handleError(this@WelcomeActivity, error, t)
            }
        })
    }

    /**
     * Resets the loading state first, so the button is visible again if the user comes back to
     * this screen. Otherwise this screen stays on the back stack. The three cases run in order.
     * With verified=true and social=false, the user goes to PasswordInputActivity. With
     * verified=false, the user goes to VerifyNumberActivity whatever the value of social.
     */
    private fun redirectUser(checkNumber: CheckNumber, phoneNumber: String) {
        /// Redirect user to the correct action:
        ///     1) If user is not verified: Verification by SMS OTP
        ///     2) If user is verified and has social: Confirm info
        ///     3) If user is verified but has no social: Navigate to password input
        updateLoadingState(false)

        val nextActivity =
            if (checkNumber.verified && checkNumber.social) ConfirmInfoActivity::class.java
            else if (checkNumber.verified && !checkNumber.social) PasswordInputActivity::class.java
            else VerifyNumberActivity::class.java

        val nextIntent = Intent(applicationContext, nextActivity)
        // The next screen receives the parsed number under the key "PhoneNumber".
        nextIntent.putExtra("PhoneNumber", phoneNumber)
        startActivity(nextIntent)
    }

    private fun updateLoadingState(isLoading: Boolean) {
        // Each state shows exactly one of the button and the spinner. The spinner is hidden with
        // GONE, while the button keeps its space as INVISIBLE.
        if (isLoading) {
            findViewById<TextView>(R.id.btn_validate_number).visibility = View.INVISIBLE
            findViewById<ProgressBar>(R.id.loading_validate_number).visibility = View.VISIBLE
        } else {
            findViewById<TextView>(R.id.btn_validate_number).visibility = View.VISIBLE
            findViewById<ProgressBar>(R.id.loading_validate_number).visibility = View.GONE
        }
    }

}
