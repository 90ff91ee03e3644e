/*
 * Adds, checks and removes one restaurant in a user's favourites, and lists all of them; each path
 * takes both ids from the arguments.
 */
package com.lorvalia.network.services

import com.lorvalia.network.model.restaurant.Restaurant
import retrofit2.Call
import retrofit2.http.DELETE
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Path

interface FavoriteService {
    @POST("user/{userId}/restaurant/{restaurantId}/favourite")
    fun add(@Path("userId") userId: Int, @Path("restaurantId") restaurantId: Int): Call<Restaurant>

    /**
     * check is a GET on the same path that add and delete use, and it returns a Restaurant rather
     * than a flag.
     */
    @GET("user/{userId}/restaurant/{restaurantId}/favourite")
    fun check(@Path("userId") userId: Int, @Path("restaurantId") restaurantId: Int): Call<Restaurant>

    @DELETE("user/{userId}/restaurant/{restaurantId}/favourite")
    fun delete(@Path("userId") userId: Int, @Path("restaurantId") restaurantId: Int): Call<Restaurant>

    @GET("user/{userId}/favourite")
    fun get(@Path("userId") userId: Int): Call<List<Restaurant>>
}
