/*
 * One-method listener interface that reports the Int id of an order picked from history.
 */
package com.lorvalia.user.callbacks

interface OrderHistorySelectionCallback {

    fun onOrderHistorySelectionCallback(orderId: Int)
}
