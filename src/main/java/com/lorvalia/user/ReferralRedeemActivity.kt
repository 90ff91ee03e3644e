/*
 * Lets a new user see a referral code, check it with the backend, and then either redeem it or
 * skip to home. onCreate fills in the code stored in the session, and that starts a validation.
 * Typing a code longer than 6 characters also starts one, and a valid result shows the coupon and
 * the redeem button. Redeeming and skipping both call ReferralClient, save any returned coupon
 * into SessionHandler, and then leave through redirectUser, which clears the stored referral code.
 * Answers are matched against the current input text, so only the latest code updates the screen.
 */
package com.lorvalia.user

import android.content.Intent
import android.graphics.Rect
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.view.ViewTreeObserver
import android.widget.EditText
import android.widget.ProgressBar
import android.widget.ScrollView
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity

import com.lorvalia.network.SessionHandler
import com.lorvalia.network.callbacks.coupons.CouponCallback
import com.lorvalia.network.callbacks.coupons.CouponCampaignCallback
import com.lorvalia.network.clients.ReferralClient
import com.lorvalia.network.model.coupons.Coupon
import com.lorvalia.network.model.coupons.CouponCampaign
import com.lorvalia.network.model.error.Error
import com.lorvalia.user.helpers.analytics.Analytics
import com.lorvalia.user.helpers.analytics.Event
import com.lorvalia.user.helpers.analytics.actions.Screen
import com.lorvalia.user.helpers.utils.GeneralUtil
import com.lorvalia.user.views.CouponView
import com.lorvalia.user.views.ToolbarView

import retrofit2.Call
import retrofit2.Response

/**
 * Activity for autofill referral code in the coupon screen
 */
class ReferralRedeemActivity : AppCompatActivity() {

    /**
     * Hit rectangle of the scroll view. It is filled once in onCreate and reused by the scroll
     * listener to test whether the screen title is still in view.
     */
    private lateinit var scrollBounds: Rect

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_referral_redeem)

        val context = this
        // Init request manager
        GeneralUtil.initRequestManager(context)

        // Initialize sessions and handlers
        SessionHandler.getInstance(this)

        scrollBounds = Rect()
        findViewById<ScrollView>(R.id.scroll_coupon_validation).getHitRect(scrollBounds)

        // This runs before setListeners, so its setText does not reach the text watcher. The code
        // is validated only once, by the direct call inside showReferralCode.
        showReferralCode()

        setListeners()

        Analytics.logEvent(context, Event.View(Screen.WELCOME_COUPON))
    }

    /**
     * Set the referral code into the input if it exists
     */
    private fun showReferralCode() {
        // With no stored code it returns early, leaving the input empty and starting no
        // validation.
        val referralCode = SessionHandler.getInstance().getReferralCode() ?: return

        val codeInput = findViewById<EditText>(R.id.input_coupon_code)
        codeInput.setText(referralCode)
        validateCoupon(referralCode)
    }

    /**
     * Redeem a coupon and direct new user to home
     */
    private fun redeemCoupon() {
        // Show progress bar
        findViewById<ProgressBar>(R.id.progress_redeem).visibility = View.VISIBLE
        // The redeem button stays hidden while the request runs, so it cannot be pressed twice;
        // showError keeps it hidden on failure.
        findViewById<TextView>(R.id.btn_redeem_coupon).visibility = View.GONE

        val codeInput = findViewById<EditText>(R.id.input_coupon_code)
        ReferralClient.redeem(codeInput.text.toString(), object : CouponCallback {
            override fun onSuccess(response: Response<Coupon>?) {
                // A response with no body is handled as an error with no id, so showError falls
                // back to the generic invalid message.
                val coupon = response?.body() ?: return onError(null, null, null)

                // Save user coupon
                val sh = SessionHandler.getInstance(this@ReferralRedeemActivity)
                sh.saveNewUserCoupon(coupon)

                // The user leaves only after the coupon has been saved.
                redirectUser()
            }

            override fun onError(error: Error?, call: Call<Coupon>?, t: Throwable?) {
                // Hide progress
                findViewById<ProgressBar>(R.id.progress_redeem).visibility = View.GONE
                // Show specific error
                showError(error?.id)
            }
        })
    }

    /**
     * Ignore current coupon and go directly to home
     */
    private fun ignoreCoupon() {
        findViewById<CouponView>(R.id.view_coupon).showLoading()
        // Asks the backend for the new-user coupon without sending any code.
        ReferralClient.redeemNewUser(object : CouponCallback {
            override fun onSuccess(response: Response<Coupon>?) {
                val coupon = response?.body() ?: return onError(null, null, null)

                // Save user coupon
                val sh = SessionHandler.getInstance(this@ReferralRedeemActivity)
                sh.saveNewUserCoupon(coupon)

                redirectUser()
            }

            // Any failure still sends the user home, so skipping never leaves them on this screen;
            // no coupon is saved in that case.
            override fun onError(error: Error?, call: Call<Coupon>?, t: Throwable?) {
                redirectUser()
            }
        })
    }

    /**
     * Validating a coupon
     *
     * Display progress and request to backend
     */
    private fun validateCoupon(code: String) {
        findViewById<CouponView>(R.id.view_coupon).showLoading()

        // Several requests can be in flight while the user types, and each callback keeps its own
        // code to compare with the input.
        ReferralClient.validate(code, object : CouponCampaignCallback {
            override fun onSuccess(response: Response<CouponCampaign>?) {
                // An answer for a code that has since been edited is dropped.
                if (code != findViewById<EditText>(R.id.input_coupon_code).text.toString()) return
                // For example, a request for "ABCDEFG" that answers after the text became
                // "ABCDEFGH" is dropped by the check above, so only the code now shown can display
                // a coupon or error.
                val coupon = response?.body() ?: return onError(null, null, null)

                showCoupon(coupon)
                // Once a coupon is valid the skip action is hidden; onError and short input bring
                // it back.
                findViewById<ToolbarView>(R.id.toolbar).hideActionButton()

                GeneralUtil.hideKeyboard(this@ReferralRedeemActivity)
            }

            override fun onError(error: Error?, call: Call<CouponCampaign>?, t: Throwable?) {
                if (code != findViewById<EditText>(R.id.input_coupon_code).text.toString()) return
                findViewById<ToolbarView>(R.id.toolbar).showActionButton()
                showError(error?.id)
            }
        })
    }

    /**
     * Show coupon view and set coupon info
     */
    private fun showCoupon(coupon: CouponCampaign) {
        findViewById<TextView>(R.id.btn_redeem_coupon).visibility = View.VISIBLE
        findViewById<CouponView>(R.id.view_coupon).showCouponCampaign(
            coupon
        )
    }

    /**
     * Show proper error message for coupon
     */
    private fun showError(errorCode: Int?) {
        findViewById<TextView>(R.id.btn_redeem_coupon).visibility = View.GONE
        // Each known error id picks its own message. A null id, as after a missing body or a
        // network failure, or any other id shows the generic invalid message.
        when (errorCode) {
            81 -> findViewById<CouponView>(R.id.view_coupon).showError(R.string.coupons_add_screen_invalid_already_redeem)
            80 -> findViewById<CouponView>(R.id.view_coupon).showError(R.string.coupons_add_screen_used)
            91 -> findViewById<CouponView>(R.id.view_coupon).showError(R.string.error_91_message)
            else -> findViewById<CouponView>(R.id.view_coupon).showError(R.string.coupons_add_screen_invalid)
        }
    }

    /**
     * Redirect to Home screen
     */
    private fun redirectUser() {
        // Delete referral
        SessionHandler.getInstance().deleteReferralCode()

        // The stored referral code was removed just before, so it is not filled in again. The
        // flags ask for a new task with the old one cleared, and finish closes this screen either
        // way.
        GeneralUtil.redirectUserNoLocationPerm(
            this,
            Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK
        )
        finish()
    }

    // All listeners
    private fun setListeners() {
        // The toolbar action button means skip: it requests the new-user coupon and goes home
        // whatever the answer.
        findViewById<ToolbarView>(R.id.toolbar).setBtnActionClickListener(object: View.OnClickListener {
            override fun onClick(v: View?) {
                ignoreCoupon()
            }
        })

        findViewById<ScrollView>(R.id.scroll_coupon_validation).viewTreeObserver.addOnScrollChangedListener(
            object : ViewTreeObserver.OnScrollChangedListener {
                override fun onScrollChanged() {
                    // getLocalVisibleRect tells whether any part of the page title is visible. The
                    // toolbar title shows only once the page title has scrolled out of view, so
                    // the two never show together.
                    if (findViewById<TextView>(R.id.coupon_validation_title).getLocalVisibleRect(scrollBounds)) {
                        // Title visible
                        findViewById<ToolbarView>(R.id.toolbar).hideTitle()
                    } else {
                        // Title NOT visible
                        findViewById<ToolbarView>(R.id.toolbar).showTitle()
                    }
                }
            })

        findViewById<EditText>(R.id.input_coupon_code).addTextChangedListener(object : TextWatcher {
            // Every edit hides the redeem button before the text changes, so a button shown for an
            // earlier code cannot redeem a new one.
            override fun beforeTextChanged(
                s: CharSequence?,
                start: Int,
                count: Int,
                after: Int
            ) {
                // Hide redeem button
                findViewById<TextView>(R.id.btn_redeem_coupon).visibility = View.GONE
            }

            override fun onTextChanged(
                s: CharSequence?,
                start: Int,
                before: Int,
                count: Int
            ) {
                // Nothing to do here
            }

            override fun afterTextChanged(input: Editable?) {
                // Only codes longer than 6 characters are checked: 7 characters start a
                // validation, while 6 or fewer clear the coupon view and bring back the skip
                // button. Each further edit past that length starts another request.
                if (input != null && input.length > 6) {
                    validateCoupon(input.toString())
                } else {
                    findViewById<ToolbarView>(R.id.toolbar).showActionButton()
                    findViewById<CouponView>(R.id.view_coupon).showEmpty()
                }
            }
        })

        // The input is read at click time, and it holds the code last validated, because any edit
        // hides this button.
        findViewById<TextView>(R.id.btn_redeem_coupon).setOnClickListener { redeemCoupon() }
    }
}
