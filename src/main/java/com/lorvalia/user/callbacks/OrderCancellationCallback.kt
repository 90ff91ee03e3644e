/*
 * One-method listener interface that delivers the Order object chosen for cancellation.
 */
package com.lorvalia.user.callbacks

import com.lorvalia.network.model.order.Order

interface OrderCancellationCallback {

    fun onOrderCancellation(order: Order)
}
