/*
 * Requests directions between an origin and a destination as a GET to the relative path json,
 * passing the language and API key as query parameters.
 */
package com.lorvalia.network.services

import com.lorvalia.network.model.directions.Directions
import retrofit2.Call
import retrofit2.http.GET
import retrofit2.http.Query

interface DirectionsService {
    @GET("json")
    fun get(
        @Query("origin") origin: String,
        @Query("destination") destination: String,
        @Query("language") lang: String,
        @Query("key") apiKey: String
    ): Call<Directions>
}
