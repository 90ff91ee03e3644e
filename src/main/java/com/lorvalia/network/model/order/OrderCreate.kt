/*
 * Wraps an order and an optional coupon id into one serializable payload.
 */
package com.lorvalia.network.model.order

import java.io.Serializable

data class OrderCreate(
	val order: Order,
	val couponId: Int? = null
) : Serializable
