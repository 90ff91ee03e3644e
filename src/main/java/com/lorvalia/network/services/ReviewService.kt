/*
 * Adds, reads and reports the review of one order, and lists all reviews for a restaurant.
 */
package com.lorvalia.network.services

import com.google.gson.JsonObject
import com.lorvalia.network.model.review.OrderReview
import retrofit2.Call
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Path

interface ReviewService {
    @POST("order/{orderId}/review")
    fun add(@Path("orderId") orderId: Int, @Body review: JsonObject): Call<OrderReview>

    @GET("order/{orderId}/review")
    fun getByOrder(@Path("orderId") orderId: Int): Call<OrderReview>

    /**
     * report sends a POST with no body; both ids come from the path, and the Void result means
     * only the response status matters.
     */
    @POST("order/{orderId}/review/{reviewId}/report")
    fun report(@Path("orderId") orderId: Int, @Path("reviewId") reviewId: Int): Call<Void>

    @GET("restaurant/{restaurantId}/review")
    fun getByRestaurant(@Path("restaurantId") restaurantId: Int): Call<List<OrderReview>>
}
