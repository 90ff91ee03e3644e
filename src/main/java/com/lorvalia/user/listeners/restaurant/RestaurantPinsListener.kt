/*
 * Passes restaurants found for a searched location, together with that location, to
 * HomeMapFragment so it can redraw its map pins. A missing body or a failure goes to error
 * handling.
 */
package com.lorvalia.user.listeners.restaurant

import com.google.android.gms.maps.model.LatLng
import com.lorvalia.network.callbacks.restaurant.RestaurantsCallback
import com.lorvalia.network.model.error.Error
import com.lorvalia.network.model.restaurant.Restaurant
import com.lorvalia.user.fragments.HomeMapFragment
import com.lorvalia.user.helpers.utils.ErrorUtil
import retrofit2.Call
import retrofit2.Response

class RestaurantPinsListener(private val fragment: HomeMapFragment, private val searchedLocation: LatLng):
    RestaurantsCallback {

    override fun onSuccess(response: Response<List<Restaurant>>?) {
        val restaurants = response?.body()

        if(restaurants != null) {
            fragment.updateMapPins(restaurants, searchedLocation)
        }
        else {
            onError(null, null, null)
        }
    }

    override fun onError(error: Error?, call: Call<List<Restaurant>>?, t: Throwable?) {
        // The fragment may no longer have an activity when the reply arrives, so in that case
        // errors are only logged.
        fragment.activity?.let {
            ErrorUtil.handleError(it, error, t)
        } ?: run {
            ErrorUtil.logErrors(error, t)
        }
    }
}
