/*
 * Serializable record tying an order to two status codes, a viewed flag and update time.
 */
package com.lorvalia.network.model.order

import java.io.Serializable
import java.util.Date

data class OrderStatusUpdate(val id: Int, val order: Order, val status: Int, val orderStatus: Int, val viewed: Boolean, val updatedTime: Date) :
	Serializable
