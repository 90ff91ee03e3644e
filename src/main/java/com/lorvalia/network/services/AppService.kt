/*
 * Asks the server for the app update status, returned as an AppUpdate.
 */
package com.lorvalia.network.services

import com.lorvalia.network.model.app.AppUpdate
import retrofit2.Call
import retrofit2.http.GET

interface AppService {

    @GET("appupdates/status")
    fun checkUpdates(): Call<AppUpdate>
}
