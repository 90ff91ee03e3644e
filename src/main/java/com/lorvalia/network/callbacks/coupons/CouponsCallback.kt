/*
 * Fixes GenericCallback to a list of Coupon, for results holding several coupons.
 */
package com.lorvalia.network.callbacks.coupons

import com.lorvalia.network.callbacks.GenericCallback
import com.lorvalia.network.model.coupons.Coupon

interface CouponsCallback: GenericCallback<List<Coupon>>
