/*
 * Passes the current-order list to CurrentOrdersFragment and treats a missing response or body the
 * same as a failed call.
 */
package com.lorvalia.user.listeners.order

import com.lorvalia.network.callbacks.order.OrdersCallback
import com.lorvalia.network.model.error.Error
import com.lorvalia.network.model.order.Order
import com.lorvalia.user.BaseActivity
import com.lorvalia.user.fragments.CurrentOrdersFragment
import com.lorvalia.user.helpers.utils.ErrorUtil
import retrofit2.Call
import retrofit2.Response

class CurrentOrdersListener(private val fragment: CurrentOrdersFragment) : OrdersCallback {
    override fun onSuccess(response: Response<List<Order>>?) {
        if (response != null) {
            val orders = response.body()
            if (orders != null) {
                fragment.updateCurrentOrders(orders)
            } else {
                // A null body is routed through onError with all arguments null, so ErrorUtil gets
                // no error or throwable to describe.
                onError(null, null, null)
            }
        } else {
            onError(null, null, null)
        }
    }

    override fun onError(error: Error?, call: Call<List<Order>>?, t: Throwable?) {
        // When the fragment has an activity, the error is reported through it as a BaseActivity.
        // When the fragment is detached, the error is only logged.
        fragment.activity?.let { ErrorUtil.handleError(it as BaseActivity, error, t) }
            ?: kotlin.run { ErrorUtil.logErrors(error, t) }
    }
}
