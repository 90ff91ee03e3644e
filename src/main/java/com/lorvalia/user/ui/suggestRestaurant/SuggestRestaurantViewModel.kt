/*
 * Runs the restaurant-suggestion request for a screen. recommend() posts a loading state, sends
 * the recommendation through RestaurantClient, then posts success or error. All three states go
 * into one LiveData, which observers read through the read-only recommendation property.
 */
package com.lorvalia.user.ui.suggestRestaurant

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.lorvalia.network.callbacks.restaurant.RestaurantRecommendationCallback
import com.lorvalia.network.clients.RestaurantClient
import com.lorvalia.network.helpers.Resource
import com.lorvalia.network.model.error.Error
import com.lorvalia.network.model.restaurant.RestaurantRecommendation
import retrofit2.Call
import retrofit2.Response

class SuggestRestaurantViewModel : ViewModel() {
    private val restaurantRecommendation = MutableLiveData<Resource<RestaurantRecommendation>>()

    val recommendation: LiveData<Resource<RestaurantRecommendation>>
        get() = restaurantRecommendation

    fun recommend(recommendation: RestaurantRecommendation) {
        // Loading goes out before the call starts. LiveData.value may only be set on the main
        // thread, so both callbacks below must be delivered there.
        restaurantRecommendation.value = Resource.loading()
        RestaurantClient.recommend(recommendation, object: RestaurantRecommendationCallback{
            override fun onSuccess(response: Response<RestaurantRecommendation>?) {
                // Success reports the recommendation that was submitted, not the response body.
                restaurantRecommendation.value = Resource.success(recommendation)
            }

            override fun onError(error: Error?, call: Call<RestaurantRecommendation>?, t: Throwable?) {
                // Fallbacks: the id is -1 when there is no server error; the message comes from
                // the server error, else the throwable, else a fixed text.
                val error = Error(error?.id ?: -1, error?.message ?: t?.localizedMessage ?: "Some Error")
                restaurantRecommendation.value = Resource.error(error, recommendation)
            }
        })
    }
}
