/*
 * Hands a fetched restaurant list to HomeFragment as its favorites, and sends failures to
 * ErrorUtil through the fragment's host activity.
 */
package com.lorvalia.user.listeners.favorites

import com.lorvalia.network.callbacks.restaurant.RestaurantsCallback
import com.lorvalia.network.model.error.Error
import com.lorvalia.network.model.restaurant.Restaurant
import com.lorvalia.user.HomeActivity
import com.lorvalia.user.fragments.HomeFragment
import com.lorvalia.user.helpers.utils.ErrorUtil
import retrofit2.Call
import retrofit2.Response

class FavoritesListener(private val homeFragment: HomeFragment) : RestaurantsCallback {
    override fun onSuccess(response: Response<List<Restaurant>>?) {
        if (response != null) {
            val favorites = response.body()
            // A null response or null body is ignored without a word: the current list stays as it
            // was and no error is reported.
            if (favorites != null) {
                homeFragment.updateFavoritesList(favorites)
            }
        }
    }

    override fun onError(error: Error?, call: Call<List<Restaurant>>?, t: Throwable?) {
        // When the fragment is detached, activity is null and the error is dropped. Otherwise the
        // host is cast to HomeActivity before it goes to ErrorUtil.
        homeFragment.activity?.let { ErrorUtil.handleError(it as HomeActivity, error, t) }
    }
}
