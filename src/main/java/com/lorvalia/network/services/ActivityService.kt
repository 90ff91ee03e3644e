/*
 * Declares the Retrofit endpoints for activity updates: a count, the full list, marking one update
 * viewed with a PUT and deleting one. Each method only builds a Call, which sends nothing until it
 * is executed or enqueued.
 */
package com.lorvalia.network.services

import com.lorvalia.network.model.activity.ActivityUpdate
import com.lorvalia.network.model.activity.ActivityUpdateCount
import retrofit2.Call
import retrofit2.http.DELETE
import retrofit2.http.GET
import retrofit2.http.PUT
import retrofit2.http.Path

interface ActivityService {
    @GET("activity/count")
    fun getUpdateCount(): Call<ActivityUpdateCount>

    @GET("activity/update")
    fun getUpdates(): Call<List<ActivityUpdate>>

    @PUT("activity/update/{activityUpdateId}")
    fun markUpdateViewed(@Path("activityUpdateId") activityUpdateId: Int): Call<ActivityUpdate>

    @DELETE("activity/update/{activityUpdateId}")
    fun deleteUpdate(@Path("activityUpdateId") activityUpdateId: Int): Call<Void>
}
