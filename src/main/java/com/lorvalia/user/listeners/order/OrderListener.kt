/*
 * Loads one order into OrderDetailsActivity and closes its loading dialog however the request
 * ends.
 */
package com.lorvalia.user.listeners.order

import com.lorvalia.network.callbacks.order.OrderCallback
import com.lorvalia.network.model.error.Error
import com.lorvalia.network.model.order.Order
import com.lorvalia.user.OrderDetailsActivity
import com.lorvalia.user.helpers.utils.ErrorUtil
import retrofit2.Call
import retrofit2.Response

class OrderListener(private val activity: OrderDetailsActivity) : OrderCallback {
    override fun onSuccess(response: Response<Order>?) {
        if(response != null) {
            val order = response.body()
            if (order != null) {
                // updateUI takes no arguments, so the order is stored on the activity before it is
                // called.
                activity.order = order
                activity.updateUI()
                // On success the dialog is dismissed here. A null body or null response goes to
                // onError, which dismisses it as well, so every path closes it.
                activity.loadingDialog.dismiss()
            } else {
                onError(null, null, null)
            }
        } else {
            onError(null, null, null)
        }
    }

    override fun onError(
        error: Error?,
        call: Call<Order>?,
        t: Throwable?
    ) {
        // The dialog is closed first, so it is gone before ErrorUtil reports the error.
        activity.loadingDialog.dismiss()
        ErrorUtil.handleError(activity, error, t)
    }
}
