/*
 * Creates, lists, fetches, replaces and deletes stored payment cards under the payment path, with
 * each card identified by the id in {creditCardId}.
 */
package com.lorvalia.network.services

import com.google.gson.JsonObject
import com.lorvalia.network.model.order.CreditCard
import retrofit2.Call
import retrofit2.http.Body
import retrofit2.http.DELETE
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.PUT
import retrofit2.http.Path

interface CreditCardService {
    @POST("payment")
    fun add(@Body payment: JsonObject): Call<CreditCard>

    @GET("payment")
    fun get(): Call<List<CreditCard>>

    @GET("payment/{creditCardId}")
    fun getById(@Path("creditCardId") creditCardId: Int): Call<CreditCard>

    @DELETE("payment/{creditCardId}")
    fun delete(@Path("creditCardId") creditCardId: Int): Call<Void>

    /**
     * edit PUTs a caller-built JsonObject to the card's own path and returns the updated
     * CreditCard; add sends the same kind of body to the collection path.
     */
    @PUT("payment/{creditCardId}")
    fun edit(@Path("creditCardId") creditCardId: Int, @Body payment: JsonObject): Call<CreditCard>
}
