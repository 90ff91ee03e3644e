/*
 * Feeds restaurant search results to SearchFragment, and treats a missing body as a failure.
 */
package com.lorvalia.user.listeners.restaurant

import com.lorvalia.network.callbacks.restaurant.RestaurantsCallback
import com.lorvalia.network.model.error.Error
import com.lorvalia.network.model.restaurant.Restaurant
import com.lorvalia.user.fragments.SearchFragment
import com.lorvalia.user.helpers.utils.ErrorUtil
import retrofit2.Call
import retrofit2.Response

class RestaurantSearchListener(private val fragment: SearchFragment): RestaurantsCallback {

    override fun onSuccess(response: Response<List<Restaurant>>?) {
        val restaurants = response?.body()

        if(restaurants != null) {
            fragment.updateSearchResults(restaurants)
        }
        else {
            onError(null, null, null)
        }
    }

    override fun onError(error: Error?, call: Call<List<Restaurant>>?, t: Throwable?) {
        // On failure the fragment gets an empty list, so earlier results are not left on screen.
        // The error then goes to logErrors, not to handleError.
        fragment.updateSearchResults(emptyList())
        ErrorUtil.logErrors(error, t)
    }
}
