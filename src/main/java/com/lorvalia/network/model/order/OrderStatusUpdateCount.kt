/*
 * Serializable wrapper holding one integer count, with data-class equality and copying.
 */
package com.lorvalia.network.model.order

import java.io.Serializable

data class OrderStatusUpdateCount(val count: Int) : Serializable
