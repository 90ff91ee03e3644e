/*
 * Fixes GenericCallback to a single Coupon, so the listener receives one coupon.
 */
package com.lorvalia.network.callbacks.coupons

import com.lorvalia.network.callbacks.GenericCallback
import com.lorvalia.network.model.coupons.Coupon

interface CouponCallback: GenericCallback<Coupon>
