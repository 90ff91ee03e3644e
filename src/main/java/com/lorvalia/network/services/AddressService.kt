/*
 * Lists, adds and deletes a user's addresses, with every path scoped by the user id substituted
 * into {userId}.
 */
package com.lorvalia.network.services

import com.google.gson.JsonObject
import com.lorvalia.network.model.addresses.Address
import retrofit2.Call
import retrofit2.http.Body
import retrofit2.http.DELETE
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Path

interface AddressService {
    @GET("user/{userId}/address")
    fun get(@Path("userId") userId: Int): Call<List<Address>>

    /**
     * The JsonObject body is sent exactly as the caller built it, and the created Address is
     * returned.
     */
    @POST("user/{userId}/address")
    fun add(@Path("userId") userId: Int, @Body address: JsonObject): Call<Address>

    @DELETE("user/{userId}/address/{addressId}")
    fun delete(@Path("userId") userId: Int, @Path("addressId") addressId: Int): Call<Address>
}
