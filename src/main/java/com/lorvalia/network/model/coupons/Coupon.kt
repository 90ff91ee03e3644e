/*
 * Models a user's coupon from a campaign and decides whether it can be applied to an order at a
 * given restaurant and total.
 */
package com.lorvalia.network.model.coupons

import java.io.Serializable
import java.util.Calendar
import java.util.Date

import kotlin.jvm.JvmOverloads

data class Coupon @JvmOverloads constructor(
    val insertedAt: Date,
    val updatedAt: Date,
    val id: Int,
    val couponCampaign: CouponCampaign,
    val userId: Int,
    val orderId: Int? = null,
    val expiredAt: Date,
    val couponCampaignId: Int
) : Serializable {
    fun isExpired(): Boolean {
        // A coupon still counts as unexpired at the exact expiredAt instant, because after is
        // strict.
        val now = Calendar.getInstance().time
        return (now.after(expiredAt))
    }

    fun isValid(restaurantId: Int, orderTotal: Float): Boolean {
        val minOrderValue = couponCampaign.minValue
        val maxOrderValue = couponCampaign.maxValue
        val couponRestaurantId = couponCampaign.restaurantId

        // A coupon already tied to an order fails. Null campaign limits add no restriction, and
        // both bounds are inclusive, so with minValue 10 an order total of 10 passes.
        return orderId == null &&
                !isExpired() &&
                couponCampaign.canRedeem() &&
                (couponRestaurantId == null || couponRestaurantId == restaurantId) &&
                (minOrderValue == null || minOrderValue <= orderTotal) &&
                (maxOrderValue == null || maxOrderValue >= orderTotal)
    }
}
