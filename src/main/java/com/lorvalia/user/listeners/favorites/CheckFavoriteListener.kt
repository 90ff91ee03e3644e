/*
 * Turns the reply to a single-restaurant request into the favorite toggle on RestaurantActivity:
 * any success marks it as a favorite, and an error with id 2 marks it as not a favorite.
 */
package com.lorvalia.user.listeners.favorites

import com.lorvalia.network.callbacks.restaurant.RestaurantCallback
import com.lorvalia.network.model.error.Error
import com.lorvalia.network.model.restaurant.Restaurant
import com.lorvalia.user.RestaurantActivity
import com.lorvalia.user.helpers.utils.ErrorUtil
import retrofit2.Call
import retrofit2.Response

class CheckFavoriteListener(private val activity: RestaurantActivity) :
    RestaurantCallback {
    override fun onSuccess(response: Response<Restaurant>?) {
        activity.updateFavoriteUI(true)
    }

    override fun onError(
        error: Error?,
        call: Call<Restaurant>?,
        t: Throwable?
    ) {
        // Error id 2 is treated as a normal "not favorite" answer, so no error is shown. A null
        // error or any other id goes to ErrorUtil.
        if (error != null && error.id == 2)
            activity.updateFavoriteUI(false)
        else
            ErrorUtil.handleError(activity, error, t)
    }
}
