/*
 * One-method listener interface that delivers the selected Coupon object to its implementer.
 */
package com.lorvalia.user.callbacks

import com.lorvalia.network.model.coupons.Coupon

interface CouponSelectionCallback {

    fun onCouponSelection(coupon: Coupon)
}
