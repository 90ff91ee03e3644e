/*
 * Searches, lists and fetches restaurants, reads schedules and recently ordered restaurants, runs
 * location-based queries and requests recommendations. The location calls POST a LocationSearch
 * body instead of passing query parameters.
 */
package com.lorvalia.network.services

import com.google.gson.JsonObject
import com.lorvalia.network.model.location.LocationSearch
import com.lorvalia.network.model.restaurant.Restaurant
import com.lorvalia.network.model.restaurant.RestaurantRecommendation
import com.lorvalia.network.model.restaurant.schedule.Schedule
import retrofit2.Call
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Path
import retrofit2.http.Query

interface RestaurantService {
    /**
     * search sends the term as the search query on restaurant, while get calls restaurant/ with no
     * parameters.
     */
    @GET("restaurant")
    fun search(@Query("search") searchTerm: String): Call<List<Restaurant>>

    @GET("restaurant/{restaurantId}")
    fun getById(@Path("restaurantId") restaurantId: Int): Call<Restaurant>

    @GET("restaurant/")
    fun get(): Call<List<Restaurant>>

    @GET("restaurant/{restaurantId}/schedule")
    fun getSchedule(@Path("restaurantId") restaurantId: Int): Call<List<Schedule>>

    @GET("restaurant/ordered")
    fun getRecent(): Call<List<Restaurant>>

    /**
     * getAround is the only paged call here: page and page_size go in the query string, while the
     * LocationSearch travels as the POST body.
     */
    @POST("restaurant/around")
    fun getAround(
        @Query("page") page: Int,
        @Query("page_size") size: Int,
        @Body locationSearch: LocationSearch
    ): Call<List<Restaurant>>

    @POST("restaurant/location")
    fun getNearby(@Body locationSearch: LocationSearch): Call<List<Restaurant>>

    @POST("restaurant/newcomers")
    fun getNearbyNewcomers(@Body locationSearch: LocationSearch): Call<List<Restaurant>>

    @POST("restaurant/recommendation")
    fun recommend(@Body recommendation: JsonObject): Call<RestaurantRecommendation>
}
