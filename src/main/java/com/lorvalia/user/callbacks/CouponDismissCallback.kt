/*
 * One-method listener interface that reports a coupon dismissal by its Int coupon id.
 */
package com.lorvalia.user.callbacks

interface CouponDismissCallback {

    fun onCouponDismiss(couponId: Int)
}
