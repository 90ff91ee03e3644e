/*
 * One-method listener interface that reports an order archive by order id and Int position.
 */
package com.lorvalia.user.callbacks

interface OrderArchiveCallback {

    fun onOrderArchiveCallback(orderId: Int, position: Int)
}
