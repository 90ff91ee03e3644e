/*
 * Applies the favorite state the caller asked for once the server accepts the change, and sends
 * failures to ErrorUtil.
 */
package com.lorvalia.user.listeners.favorites

import com.lorvalia.network.callbacks.restaurant.RestaurantCallback
import com.lorvalia.network.model.error.Error
import com.lorvalia.network.model.restaurant.Restaurant
import com.lorvalia.user.RestaurantActivity
import com.lorvalia.user.helpers.utils.ErrorUtil
import retrofit2.Call
import retrofit2.Response

class UpdateFavoriteListener(
    private val activity: RestaurantActivity,
    private val isFavorite: Boolean
) : RestaurantCallback {
    override fun onSuccess(response: Response<Restaurant>?) {
        // The response body is not read. The UI takes the isFavorite value fixed when the listener
        // was built, and on error it keeps its previous state.
        activity.updateFavoriteUI(isFavorite)
    }

    override fun onError(
        error: Error?,
        call: Call<Restaurant>?,
        t: Throwable?
    ) {
        ErrorUtil.handleError(activity, error, t)
    }
}
