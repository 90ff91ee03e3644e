/*
 * Renders a ticket-shaped coupon card in one of four states: coupon content, error text, empty, or
 * loading with a spinner. Each state starts by toggling coupon_layout, coupon_error_message and
 * coupon_progress. showCoupon and showCouponCampaign first pick an overlay (expired, invalid or
 * valid), then fill discount, message, dates, value range and image from the campaign through
 * private formatters. Text that can be absent is hidden rather than left blank, except the
 * discount.
 */
package com.lorvalia.user.views

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView
import androidx.annotation.ColorRes
import androidx.annotation.StringRes
import androidx.core.content.ContextCompat
import com.bumptech.glide.Glide
import com.lorvalia.network.model.coupons.Coupon
import com.lorvalia.network.model.coupons.CouponCampaign
import com.lorvalia.network.model.image.Image
import com.lorvalia.network.util.GeneralUtil
import com.lorvalia.user.R
import com.vipulasri.ticketview.TicketView
import java.util.Calendar
import java.util.Date

class CouponView(context: Context, attrs: AttributeSet?) : FrameLayout(context, attrs) {

    init {
        val inflater = context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
        inflater.inflate(R.layout.view_coupon, this)

        // The view starts empty, with a grey border, until a show method is called.
        showEmpty()
    }

    /**
     * @isWhite uses white backgrounds for the ticket edges
     */
    fun showCouponCampaign(coupon: CouponCampaign, isWhite: Boolean = false) {
        findViewById<FrameLayout>(R.id.coupon_layout).visibility = View.VISIBLE
        findViewById<TextView>(R.id.coupon_error_message).visibility = View.GONE
        findViewById<ProgressBar>(R.id.coupon_progress).visibility = View.GONE

        // A campaign passes isRedeeming = true, so an expired campaign shows the overlays without
        // a dismiss button.
        if (coupon.isExpired()) {
            setCouponExpired(true)
        } else {
            setCouponValid()
        }

        setBackgrounColor(coupon.color)
        setMessage(coupon)
        setDiscount(coupon)
        // A campaign has no fixed expiry of its own, so one is derived from its day offset and
        // maximum date.
        setDate(coupon.startUsingDate, getExpirationDate(coupon))
        setValue(coupon.minValue, coupon.maxValue)
        setImage(coupon.image, coupon.type)
        // The ticket border is only used for the empty and error states.
        showBorder(false)

        if (isWhite) {
            setWhiteHack()
        }
    }

    /**
     * Show coupon result, if [restaurantId] and [orderTotal] are provided, validation checking will be done
     * @isWhite uses white backgrounds for the ticket edges
     */
    fun showCoupon(coupon: Coupon, restaurantId: Int = -1, orderTotal: Float = -1f, isWhite: Boolean = false) {
        val couponCampaign = coupon.couponCampaign

        findViewById<FrameLayout>(R.id.coupon_layout).visibility = View.VISIBLE
        findViewById<TextView>(R.id.coupon_error_message).visibility = View.GONE
        findViewById<ProgressBar>(R.id.coupon_progress).visibility = View.GONE

        // Expiry is checked first, then validity, then valid. The isValid check only runs when
        // both restaurantId and orderTotal differ from their -1 defaults. For example,
        // showCoupon(c, 5) skips it and shows the coupon as valid.
        if (coupon.isExpired()) {
            // false here shows the dismiss button on an expired coupon.
            setCouponExpired(false)
        } else if (restaurantId != -1 && orderTotal != -1f && !coupon.isValid(restaurantId, orderTotal)) {
            setCouponInvalid()
        } else {
            setCouponValid()
        }

        setBackgrounColor(couponCampaign.color)
        setMessage(couponCampaign)
        setDiscount(couponCampaign)
        // An issued coupon uses its own expiredAt instead of the campaign's derived date.
        setDate(couponCampaign.startUsingDate, getExpirationDate(coupon))
        setValue(couponCampaign.minValue, couponCampaign.maxValue)
        setImage(couponCampaign.image, couponCampaign.type)
        showBorder(false)

        if (isWhite) {
            setWhiteHack()
        }
    }

    fun showError(@StringRes errorMessage: Int) {
        findViewById<FrameLayout>(R.id.coupon_layout).visibility = View.GONE
        findViewById<TextView>(R.id.coupon_error_message).visibility = View.VISIBLE
        findViewById<ProgressBar>(R.id.coupon_progress).visibility = View.GONE

        // Error state: dark background and red border, with coupon_layout hidden so only the
        // message shows.
        setBackgrounColor(getColor(R.color.oopsieBlackDark))
        setErrorMessage(errorMessage)
        showBorder(true)
        setBorderColor(R.color.red)
    }

    fun showEmpty() {
        findViewById<FrameLayout>(R.id.coupon_layout).visibility = View.GONE
        findViewById<TextView>(R.id.coupon_error_message).visibility = View.GONE
        findViewById<ProgressBar>(R.id.coupon_progress).visibility = View.GONE

        // Empty and loading share this dark background and grey border.
        setBackgrounColor(getColor(R.color.oopsieBlackDark))
        showBorder(true)
        setBorderColor(R.color.grey_opaque)
    }

    fun showLoading() {
        // Loading is the empty state plus the spinner, so the border and background match.
        showEmpty()
        findViewById<ProgressBar>(R.id.coupon_progress).visibility = View.VISIBLE
    }

    /**
     * Takes an already resolved color int, whereas setBorderColor takes a resource id and resolves
     * it.
     */
    fun setBackgrounColor(color: Int) {
        findViewById<TicketView>(R.id.coupon_background).setBackgroundColor(color)
    }

    fun setBorderColor(@ColorRes color: Int) {
        findViewById<TicketView>(R.id.coupon_background).setBorderColor(getColor(color))
    }

    fun showBorder(showBorder: Boolean) {
        findViewById<TicketView>(R.id.coupon_background).setShowBorder(showBorder)
    }

    fun setDiscount(discount: String) {
        findViewById<TextView>(R.id.coupon_discount).text = discount
    }

    fun setMessage(message: String) {
        findViewById<TextView>(R.id.coupon_message).text = message
    }

    fun setValue(value: String) {
        findViewById<TextView>(R.id.coupon_value).text = value
    }

    fun setErrorMessage(@StringRes errorMessage: Int) {
        findViewById<TextView>(R.id.coupon_error_message).text = context.getString(errorMessage)
    }

    fun setDate(date: String) {
        findViewById<TextView>(R.id.coupon_date).text = date
    }

    fun setDismissBtnClickListener(clickListener: OnClickListener) {
        findViewById<ImageView>(R.id.btn_dismiss).setOnClickListener(clickListener)
    }

    /**
     * Only the invalid overlay is shown; the expired label stays hidden.
     */
    fun setCouponInvalid() {
        findViewById<TextView>(R.id.coupon_overlay_expired).visibility = View.GONE
        findViewById<TicketView>(R.id.coupon_overlay_invalid).visibility = View.VISIBLE
        hideDismissBtn()
    }

    /**
     * Expired shows both overlays, the expired label on top of the invalid tint. isRedeeming
     * decides whether the dismiss button appears.
     */
    fun setCouponExpired(isRedeeming: Boolean) {
        findViewById<TextView>(R.id.coupon_overlay_expired).visibility = View.VISIBLE
        findViewById<TicketView>(R.id.coupon_overlay_invalid).visibility = View.VISIBLE

        if (!isRedeeming) {
            showDismissBtn()
        } else {
            hideDismissBtn()
        }
    }

    fun setCouponValid() {
        findViewById<TextView>(R.id.coupon_overlay_expired).visibility = View.GONE
        findViewById<TicketView>(R.id.coupon_overlay_invalid).visibility = View.GONE
        hideDismissBtn()
    }

    fun showDismissBtn() {
        findViewById<ImageView>(R.id.btn_dismiss).visibility = View.VISIBLE
    }

    fun hideDismissBtn() {
        findViewById<ImageView>(R.id.btn_dismiss).visibility = View.GONE
    }

    /**
     * Swaps the left and right edge drawables for white versions. No method here sets them back,
     * so a reused view keeps the white edges.
     */
    private fun setWhiteHack() {
        findViewById<ImageView>(R.id.hack_left).setBackgroundResource(R.drawable.bg_coupon_start_white)
        findViewById<ImageView>(R.id.hack_right).setBackgroundResource(R.drawable.bg_coupon_end_white)
    }

    /**
     * A remote image wins. Without one, a bundled icon is chosen per type, and Promotion reuses
     * the restaurant icon.
     */
    private fun setImage(image: Image?, type: CouponCampaign.CouponType) {
        if (image != null) {
            Glide.with(context).load(image.original).into(findViewById<ImageView>(R.id.coupon_image))
        } else {
            // The when is used as a value, so it must cover every CouponType; a new type needs a
            // branch here.
            val resId = when(type) {
                CouponCampaign.CouponType.Restaurant -> R.mipmap.ic_coupons_restaurant
                CouponCampaign.CouponType.NewUser -> R.mipmap.ic_coupons_welcome
                CouponCampaign.CouponType.Referral -> R.mipmap.ic_coupons_referral
                CouponCampaign.CouponType.Promotion -> R.mipmap.ic_coupons_restaurant
            }
            findViewById<ImageView>(R.id.coupon_image).setImageResource(resId)
        }
    }

    private fun getColor(@ColorRes colorResId: Int): Int {
        return ContextCompat.getColor(context, colorResId)
    }

    private fun setDiscount(coupon: CouponCampaign) {
        // valueOff takes priority over percentageOff. For example, valueOff null and percentageOff
        // 15 gives "15%". If both are null, setDiscount is never called and the previous text
        // remains.
        val discount = coupon.valueOff?.run { GeneralUtil.formatPrice(this) }
            ?: coupon.percentageOff?.run { "$this%" }

        discount
            ?.run { context.getString(R.string.coupons_screen_card_amount_off, discount) }
            ?.let { setDiscount(it) }
    }

    private fun setMessage(coupon: CouponCampaign) {
        when(coupon.type) {
            // A Restaurant coupon must carry a restaurant; the !! throws if it is null.
            CouponCampaign.CouponType.Restaurant -> coupon.restaurant!!.name
            CouponCampaign.CouponType.NewUser -> context.getString(R.string.coupons_screen_card_welcome_text)
            CouponCampaign.CouponType.Referral -> context.getString(R.string.coupons_screen_card_invite_friends_text)
            // Promotion yields null, which falls through to the run block and hides the message.
            CouponCampaign.CouponType.Promotion -> null
        }?.let {
            findViewById<TextView>(R.id.coupon_message).text = it
            findViewById<TextView>(R.id.coupon_message).visibility = View.VISIBLE
        } ?: run {
            findViewById<TextView>(R.id.coupon_message).visibility = View.GONE
        }
    }

    private fun getExpirationDate(coupon: Coupon): Date {
        return coupon.expiredAt
    }

    private fun getExpirationDate(coupon: CouponCampaign): Date {
        // Today plus expiredAddDays, or null when there is no offset.
        val now = coupon.expiredAddDays?.run { Calendar.getInstance().also { it.add(Calendar.DAY_OF_MONTH, this) }.time }
        val end = coupon.maxExpiredDate

        // Returns the earlier of the two dates, or maxExpiredDate when there is no offset. For
        // example, 7 added days with a maximum three days away returns the maximum.
        return if (now == null || end.before(now)) end else now
    }

    private fun setValue(minValue: Float?, maxValue: Float?) {
        // Picks a min-only, max-only or min–max string from whichever bounds are present. Both
        // null gives null, which hides the value line.
        when {
            minValue != null && maxValue == null -> {
                val min = GeneralUtil.formatPrice(minValue)
                context.getString(R.string.coupons_screen_card_value_min, min)
            }
            minValue == null && maxValue != null -> {
                val max = GeneralUtil.formatPrice(maxValue)
                context.getString(R.string.coupons_screen_card_value_max, max)
            }
            minValue != null && maxValue != null -> {
                val min = GeneralUtil.formatPrice(minValue)
                val max = GeneralUtil.formatPrice(maxValue)
                context.getString(R.string.coupons_screen_card_value_min_max, min, max)
            }
            else -> null
        }?.let {
            setValue(it)
            findViewById<TextView>(R.id.coupon_value).visibility = View.VISIBLE
        } ?: run {
            findViewById<TextView>(R.id.coupon_value).visibility = View.GONE
        }
    }

    private fun setDate(startDate: Date?, expirationDate: Date) {
        // Fully qualified because the imported GeneralUtil is a different class, used here only
        // for prices.
        val start = startDate?.run { com.lorvalia.user.helpers.utils.GeneralUtil.formatDate(context, this) }
        val end = com.lorvalia.user.helpers.utils.GeneralUtil.formatDate(context, expirationDate)

        // With a start date the text shows a range; without one it uses the single-date string
        // built from the expiry.
        val text = start?.run { context.getString(R.string.coupons_screen_card_valid_between, start, end) }
            ?: context.getString(R.string.coupons_screen_card_valid, end)

        setDate(text)
    }
}
