/*
 * Handles the reply to an order-cancel request made from HomeActivity: success refreshes its
 * pages, and failure logs an analytics event and then reports the error.
 */
package com.lorvalia.user.listeners.order

import com.lorvalia.network.callbacks.order.OrderCallback
import com.lorvalia.network.model.error.Error
import com.lorvalia.network.model.order.Order
import com.lorvalia.user.HomeActivity
import com.lorvalia.user.helpers.analytics.Analytics
import com.lorvalia.user.helpers.analytics.Event
import com.lorvalia.user.helpers.analytics.actions.Action
import com.lorvalia.user.helpers.analytics.actions.Screen
import com.lorvalia.user.helpers.utils.ErrorUtil
import retrofit2.Call
import retrofit2.Response

class CancelOrderListener(private val activity: HomeActivity) :
    OrderCallback {
    override fun onSuccess(response: Response<Order>?) {
        // The returned Order is not inspected, so any success triggers a full refresh.
        activity.refreshPages()
    }

    override fun onError(error: Error?, call: Call<Order>?, t: Throwable?) {
        // The failure event is logged before ErrorUtil runs. It is therefore recorded for every
        // error, including calls where both error and throwable are null.
        Analytics.logEvent(
            activity,
            Event.Interaction(Screen.ORDERS, Action.ORDER_CANCEL_FAILED)
        )
        ErrorUtil.handleError(activity, error, t)
    }
}
