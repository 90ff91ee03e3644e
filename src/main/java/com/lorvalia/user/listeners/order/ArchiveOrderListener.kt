package com.lorvalia.user.listeners.order

import com.lorvalia.network.callbacks.GenericCallback
import com.lorvalia.network.model.error.Error
import com.lorvalia.user.OrderHistoryActivity
import com.lorvalia.user.helpers.utils.ErrorUtil
import retrofit2.Call
import retrofit2.Response

/**
 * orderId is handed back to updateOrderHistory on success. On failure the history is left
 * untouched.
 */
class ArchiveOrderListener(private val activity: OrderHistoryActivity, private val orderId: Int) :
    GenericCallback<Void> {
    override fun onSuccess(response: Response<Void>?) {
        activity.updateOrderHistory(orderId)
    }

    override fun onError(
        error: Error?,
        call: Call<Void>?,
        t: Throwable?
    ) {
        ErrorUtil.handleError(activity, error, t)
    }
}
