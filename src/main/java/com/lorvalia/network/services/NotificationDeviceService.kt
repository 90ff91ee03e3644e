/*
 * Lists a user's notification devices and registers a new one. Unlike get, add posts to a path
 * with no user id, so the JsonObject body carries all of the device data.
 */
package com.lorvalia.network.services

import com.google.gson.JsonObject
import com.lorvalia.network.model.notification.NotificationDevice
import retrofit2.Call
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Path

interface NotificationDeviceService {
    @GET("user/{userId}/notification")
    fun get(@Path("userId") userId: Int): Call<List<NotificationDevice>>

    @POST("notification")
    fun add(@Body notificationDevice: JsonObject): Call<NotificationDevice>
}
