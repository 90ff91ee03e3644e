/*
 * Fetches directions between two coordinates from the Google Maps Directions API. It uses a
 * Retrofit instance of its own, separate from RequestManager's, configured with the shared Gson
 * setup from GeneralUtil.
 */
package com.lorvalia.network.clients

import com.lorvalia.network.ResponseHandler
import com.lorvalia.network.callbacks.directions.DirectionsCallback
import com.lorvalia.network.services.DirectionsService
import com.lorvalia.network.util.GeneralUtil

import kotlin.jvm.JvmStatic

import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

object DirectionsClient {

    private val directionsService: DirectionsService = Retrofit.Builder()
            .baseUrl("https://maps.googleapis.com/maps/api/directions/")
            .addConverterFactory(GsonConverterFactory.create(GeneralUtil.createGson()))
            .build().create(DirectionsService::class.java)

    @JvmStatic
    fun get(oLat: Double, oLng: Double, dLat: Double, dLng: Double, apiKey: String, callback: DirectionsCallback) {
        // Coordinates become "lat,lng" text via Double's locale-independent toString, so 52.37 and
        // 4.89 give "52.37,4.89". The language is fixed to "en", and the API key comes from the
        // caller on every request.
        val origin = "$oLat,$oLng"
        val destination = "$dLat,$dLng"
        directionsService.get(origin, destination, "en", apiKey).enqueue(ResponseHandler(callback))
    }
}
