/*
 * Fills OrderHistoryActivity with the returned order list, turns its loading state off on every
 * outcome, and sends failures to ErrorUtil.
 */
package com.lorvalia.user.listeners.order

import com.lorvalia.network.callbacks.order.OrdersCallback
import com.lorvalia.network.model.error.Error
import com.lorvalia.network.model.order.Order
import com.lorvalia.user.OrderHistoryActivity
import com.lorvalia.user.helpers.utils.ErrorUtil
import retrofit2.Call
import retrofit2.Response

class OrdersListener(private val activity: OrderHistoryActivity) : OrdersCallback {
    override fun onSuccess(response: Response<List<Order>>?) {
        if (response != null) {
            val orders = response.body()
            if (orders != null) {
                // Loading is switched off before the list is shown. A null body or null response
                // reaches onError, which switches it off too.
                activity.updateLoadingState(false)
                activity.showOrderHistory(orders)
            } else {
                onError(null, null, null)
            }
        } else {
            onError(null, null, null)
        }
    }

    override fun onError(
        error: Error?,
        call: Call<List<Order>>?,
        t: Throwable?
    ) {
        // This runs both for real failures and with all-null arguments from onSuccess, so
        // ErrorUtil receives a null error and a null throwable in the latter case.
        activity.updateLoadingState(false)
        ErrorUtil.handleError(activity, error, t)
    }
}
