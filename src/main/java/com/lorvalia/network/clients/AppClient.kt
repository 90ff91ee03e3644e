/*
 * Asks the server through AppService whether an app update exists, enqueuing the call
 * asynchronously and passing the result to an AppUpdateCallback via a ResponseHandler; the service
 * proxy comes from the shared RequestManager's Retrofit instance.
 */
package com.lorvalia.network.clients

import com.lorvalia.network.RequestManager
import com.lorvalia.network.ResponseHandler
import com.lorvalia.network.callbacks.app.AppUpdateCallback
import com.lorvalia.network.services.AppService

object AppClient {

    private val appService = RequestManager.getInstance()
        .retrofit
        .create(AppService::class.java)

    @JvmStatic
    fun checkUpdates(callback: AppUpdateCallback) {
        appService.checkUpdates().enqueue(ResponseHandler(callback))
    }
}
