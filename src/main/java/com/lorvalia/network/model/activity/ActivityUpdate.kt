/*
 * Holds one activity update tied to an order or coupon and derives its category from the raw
 * fields. A notificationType of 1 or 2 marks an order-ahead reminder; otherwise a non-null
 * couponStatus marks a coupon update; otherwise it is an order update.
 */
package com.lorvalia.network.model.activity

import com.lorvalia.network.model.coupons.Coupon
import com.lorvalia.network.model.order.Order
import java.io.Serializable
import java.util.Date

data class ActivityUpdate(
    val id: Int,
    val order: Order?,
    val coupon: Coupon?,
    val orderStatus: Int?,
    val couponStatus: String?,
    val notificationType: Int?,
    val viewed: Boolean,
    val updatedTime: Date
) : Serializable {
    enum class UpdateType {
        ORDER, COUPON, ORDER_AHEAD
    }

    enum class CouponUpdateType {
        EXPIRED, EXPIRING, REFERRAL
    }

    enum class ReminderType {
        FIRST, LAST
    }

    /**
     * Order of checks matters: an entry with notificationType 2 and a couponStatus is ORDER_AHEAD,
     * because reminderType is tested first.
     */
    val updateType: UpdateType
        get() = when {
            reminderType != null -> UpdateType.ORDER_AHEAD
            couponStatus != null -> UpdateType.COUPON
            else -> UpdateType.ORDER
        }

    val reminderType: ReminderType?
        get() = when (notificationType) {
            1 -> ReminderType.FIRST
            2 -> ReminderType.LAST
            else -> null
        }

    /**
     * Any other couponStatus text gives null here, yet updateType still reports COUPON for any
     * non-null status.
     */
    val couponStatusType: CouponUpdateType?
        get() = when (couponStatus) {
            "expired" -> CouponUpdateType.EXPIRED
            "expires_24h" -> CouponUpdateType.EXPIRING
            "referrer" -> CouponUpdateType.REFERRAL
            else -> null
        }
}
