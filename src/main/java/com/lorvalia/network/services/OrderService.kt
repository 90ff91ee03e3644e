/*
 * Creates, lists, fetches, updates and archives orders, and reads the minimum order price setting.
 */
package com.lorvalia.network.services

import com.google.gson.JsonObject
import com.lorvalia.network.model.order.MinimumOrderPrice
import com.lorvalia.network.model.order.Order
import com.lorvalia.network.model.order.OrderCreate
import retrofit2.Call
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.PUT
import retrofit2.http.Path

interface OrderService {
    /**
     * create serializes a typed OrderCreate through the converter, while update takes a JsonObject
     * and sends only the properties the caller puts into it.
     */
    @POST("order")
    fun create(@Body order: OrderCreate): Call<Order>

    @GET("order")
    fun get(): Call<List<Order>>

    @GET("order/incomplete")
    fun getIncomplete(): Call<List<Order>>

    @GET("order/{orderId}")
    fun getById(@Path("orderId") orderId: Int): Call<Order>

    @PUT("order/{orderId}")
    fun update(@Path("orderId") orderId: Int, @Body order: JsonObject): Call<Order>

    @POST("order/{orderId}/archive")
    fun archive(@Path("orderId") orderId: Int): Call<Void>

    /**
     * Reads from an admin settings path rather than from the order paths.
     */
    @GET("admin/settings/minimum_order_price")
    fun getMinPrice(): Call<MinimumOrderPrice>
}
