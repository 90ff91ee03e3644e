/*
 * Models a serializable coupon with discount, date and display fields, plus values derived on each
 * read. The type comes from couponType first, else from any restaurant link; the color is parsed
 * from the stored string, and expiry and redemption compare the current time with the stored
 * dates.
 */
package com.lorvalia.network.model.coupons

import android.graphics.Color
import com.lorvalia.network.model.image.Image
import com.lorvalia.network.model.restaurant.Restaurant
import java.io.Serializable
import java.util.Calendar
import java.util.Date

// Coupons
data class CouponCampaign @JvmOverloads constructor(
    val insertedAt: Date,
    val updatedAt: Date,
    val id: Int,
    val valueOff: Float? = null,
    val restaurantId: Int? = null,
    val restaurant: Restaurant? = null,
    val promotionCode: String,
    val percentageOff: Int? = null,
    val name: String,
    val minValue: Float? = null,
    val maxValue: Float? = null,
    val maxExpiredDate: Date,
    val startUsingDate: Date? = null,
    val image: Image? = null,
    val expiredAddDays: Int? = null,
    val enabled: Boolean,
    val backgroundColor: String,
    val couponType: String? = null
) : Serializable {

    val type:CouponType
        get() {
            // Any non-null value other than "new_user", even an unknown one, gives Referral.
            return if(couponType != null)
                if(couponType=="new_user") CouponType.NewUser else CouponType.Referral
            else
                if(restaurantId == null && restaurant == null) CouponType.Promotion else CouponType.Restaurant
        }

    enum class CouponType {
        NewUser,  Referral, Restaurant, Promotion
    }

    val color : Int
        get() {
            // Throws IllegalArgumentException when the string is not a color that Color.parseColor
            // accepts.
            return Color.parseColor(backgroundColor)
        }

    fun isExpired(): Boolean {
        val rightNow = Calendar.getInstance()
        // The comparison is strict, so at exactly maxExpiredDate the coupon is not yet expired.
        return rightNow.time.after(maxExpiredDate)
    }

    fun canRedeem(): Boolean {
        // No start date means the coupon is redeemable at once; otherwise only strictly after that
        // date.
        if(startUsingDate == null)
            return true
        else {
            val rightNow = Calendar.getInstance()
            return rightNow.time.after(startUsingDate)
        }
    }
}
