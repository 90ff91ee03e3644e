/*
 * Lets the user type a coupon code, checks it against the server while they type, and then redeems
 * it. Every edit hides the redeem button. Once the text is longer than six characters,
 * validateCoupon asks CouponClient for the campaign, and a success for the still-current code
 * shows it in the CouponView and brings the button back. Tapping the button runs redeemCoupon,
 * which closes the screen on a reply with a body. Failures go through showError, which always
 * hides the button again.
 */
package com.lorvalia.user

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
import com.lorvalia.network.callbacks.coupons.CouponCallback
import com.lorvalia.network.callbacks.coupons.CouponCampaignCallback
import com.lorvalia.network.clients.CouponClient
import com.lorvalia.network.model.coupons.Coupon
import com.lorvalia.network.model.coupons.CouponCampaign
import com.lorvalia.network.model.error.Error
import com.lorvalia.user.views.CouponView
import com.lorvalia.user.views.ToolbarView
import retrofit2.Call
import retrofit2.Response

class CouponRedeemActivity : BaseActivity() {

    /**
     * Assigned in onCreate before setListeners runs; the scroll listener passes it to
     * getLocalVisibleRect, which writes the visible area into it on every call.
     */
    private lateinit var scrollBounds: Rect

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_coupon_redeem)

        scrollBounds = Rect()
        val couponValidationScroll = findViewById<ScrollView>(R.id.scroll_coupon_validation)
        couponValidationScroll.getHitRect(scrollBounds)

        setListeners()
    }

    /**
     * Swaps the redeem button for a spinner and sends whatever the input holds at tap time; the
     * button is only visible after a successful validation of the unchanged text.
     */
    private fun redeemCoupon() {
        val progress = findViewById<ProgressBar>(R.id.progress_redeem)
        progress.visibility = View.VISIBLE

        val redeemButton = findViewById<TextView>(R.id.btn_redeem_coupon)
        redeemButton.visibility = View.GONE

        val couponInput = findViewById<EditText>(R.id.input_coupon_code)
        CouponClient.redeem(couponInput.text.toString(), object : CouponCallback {
            override fun onSuccess(response: Response<Coupon>?) {
                // A response without a body counts as a failure and goes through onError with
                // all-null arguments, which ends in the generic invalid message.
                if (response != null && response.body() != null) {
                    this@CouponRedeemActivity.finish()
                } else {
                    onError(null, null, null)
                }
            }

            override fun onError(error: Error?, call: Call<Coupon>?, t: Throwable?) {
                val progress = findViewById<ProgressBar>(R.id.progress_redeem)
                // Only the spinner is hidden here; showError keeps the redeem button gone, so to
                // retry after a failed redeem the user must edit the code and pass validation
                // again.
                progress.visibility = View.GONE
                showError(error?.id)
            }
        })
    }

    private fun validateCoupon(code: String) {
        findViewById<CouponView>(R.id.view_coupon).showLoading()
        // Runs on every edit once the input passes the length check, so each further keystroke
        // issues a new request. An answer for a code that is no longer the input is dropped.
        CouponClient.validate(code, object : CouponCampaignCallback {
            override fun onSuccess(response: Response<CouponCampaign>?) {
                // Example: the user types ABC1234 and then ABC12345; if the answer for ABC1234
                // arrives after the second edit, it no longer matches the input and cannot
                // overwrite the newer result.
                if (code != findViewById<EditText>(R.id.input_coupon_code).text.toString()) {
                    return
                }
                if (response != null && response.body() != null) {
                    showCoupon(response.body()!!)
                } else {
                    onError(null, null, null)
                }
            }

            override fun onError(error: Error?, call: Call<CouponCampaign>?, t: Throwable?) {
                if (code == findViewById<EditText>(R.id.input_coupon_code).text.toString()) {
                    showError(error?.id)
                }
            }
        })
    }

    private fun showCoupon(coupon: CouponCampaign) {
        val btnRedeem = findViewById<TextView>(R.id.btn_redeem_coupon)
        btnRedeem.visibility = View.VISIBLE

        findViewById<CouponView>(R.id.view_coupon).showCouponCampaign(coupon)
    }

    private fun showError(errorCode: Int?) {
        val btnRedeem = findViewById<TextView>(R.id.btn_redeem_coupon)
        btnRedeem.visibility = View.GONE

        // The server error id picks the message: 80 shows coupons_add_screen_used, 81 shows
        // coupons_add_screen_invalid_already_redeem, and anything else, including a null id from a
        // network failure or an empty body, shows coupons_add_screen_invalid.
        if (errorCode != null && errorCode == 80) {
            val errorText = R.string.coupons_add_screen_used
            findViewById<CouponView>(R.id.view_coupon).showError(errorText)
        } else if (errorCode != null && errorCode == 81){
            val errorText = R.string.coupons_add_screen_invalid_already_redeem
            findViewById<CouponView>(R.id.view_coupon).showError(errorText)
        } else {
            val errorText = R.string.coupons_add_screen_invalid
            findViewById<CouponView>(R.id.view_coupon).showError(errorText)
        }
    }

    private fun setListeners() {
        findViewById<ToolbarView>(R.id.toolbar).setBtnExitClickListener(object : View.OnClickListener {
            override fun onClick(view: View) {
                this@CouponRedeemActivity.finish()
            }
        })

        val validationScroll = findViewById<ScrollView>(R.id.scroll_coupon_validation)
        validationScroll.viewTreeObserver.addOnScrollChangedListener(object : ViewTreeObserver.OnScrollChangedListener {
            override fun onScrollChanged() {
                if (this@CouponRedeemActivity.findViewById<TextView>(R.id.coupon_validation_title).getLocalVisibleRect(scrollBounds)) {
                    this@CouponRedeemActivity.findViewById<ToolbarView>(R.id.toolbar).hideTitle()
                } else {
                    this@CouponRedeemActivity.findViewById<ToolbarView>(R.id.toolbar).showTitle()
                }
            }
        })

        findViewById<EditText>(R.id.input_coupon_code).addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
                // Runs before every change, so any edit, even one that keeps the code valid, hides
                // the button until a new validation succeeds for the new text.
                val btnRedeem = findViewById<TextView>(R.id.btn_redeem_coupon)
                btnRedeem.visibility = View.GONE
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            }

            override fun afterTextChanged(input: Editable?) {
                // Validation needs more than six characters: ABC1234 (7) sends a request, while
                // ABC123 (6) resets the CouponView to its empty state without one; a null Editable
                // is treated as too short.
                if (input != null && input.length > 6) {
                    this@CouponRedeemActivity.validateCoupon(input.toString())
                } else {
                    this@CouponRedeemActivity.findViewById<CouponView>(R.id.view_coupon).showEmpty()
                }
            }
        })

        findViewById<TextView>(R.id.btn_redeem_coupon).setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View) {
                this@CouponRedeemActivity.redeemCoupon()
            }
        })
    }
}
