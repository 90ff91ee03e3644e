/*
 * Passes the dishes returned by an order-again request to OrderDetailsActivity.showOrderAgain.
 */
package com.lorvalia.user.listeners.order

import com.lorvalia.network.callbacks.dish.DishesCallback
import com.lorvalia.network.model.dish.Dish
import com.lorvalia.network.model.error.Error
import com.lorvalia.user.OrderDetailsActivity
import com.lorvalia.user.helpers.utils.ErrorUtil
import retrofit2.Call
import retrofit2.Response

class OrderAgainListener(private val activity: OrderDetailsActivity) : DishesCallback {
    override fun onSuccess(response: Response<List<Dish>>?) {
        if (response != null) {
            val dishes = response.body()
            if (dishes != null) {
                activity.showOrderAgain(dishes)
            } else {
                // A null response or body falls through to onError, so showOrderAgain is only
                // called with a real list.
                onError(null, null, null)
            }
        } else {
            onError(null, null, null)
        }
    }

    override fun onError(
        error: Error?,
        call: Call<List<Dish>>?,
        t: Throwable?
    ) {
        // Failures are only logged and never shown. The user sees no message, and showOrderAgain
        // is simply not called.
        ErrorUtil.logErrors(error, t)
    }
}
