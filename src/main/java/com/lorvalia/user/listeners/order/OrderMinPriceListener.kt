/*
 * Sets the cart's minimum order price on RestaurantActivity from the server, and falls back to 0
 * when no value arrives or the call fails.
 */
package com.lorvalia.user.listeners.order

import com.lorvalia.network.callbacks.order.MinPriceCallback
import com.lorvalia.network.model.error.Error
import com.lorvalia.network.model.order.MinimumOrderPrice
import com.lorvalia.user.RestaurantActivity
import com.lorvalia.user.helpers.utils.ErrorUtil
import retrofit2.Call
import retrofit2.Response

class OrderMinPriceListener(private val activity: RestaurantActivity) : MinPriceCallback {
    override fun onSuccess(response: Response<MinimumOrderPrice>?) {
        if (response != null) {
            val minimumOrderPrice = response.body()
            if (minimumOrderPrice != null) {
                // getMinimumPrice is converted with toFloat. The early return stops the fallback
                // below from overwriting it.
                activity.updateCartMinimumPrice(minimumOrderPrice.getMinimumPrice().toFloat())
                return
            }
        }
        // This line is reached only for a null response or null body. The cart gets 0f, the same
        // value onError uses.
        activity.updateCartMinimumPrice(0f)
    }

    override fun onError(
        error: Error?,
        call: Call<MinimumOrderPrice>?,
        t: Throwable?
    ) {
        // Errors are only logged, not shown, and the minimum is still set to 0f so the cart always
        // receives a value.
        activity.updateCartMinimumPrice(0f)
        ErrorUtil.logErrors(error, t)
    }
}
