/*
 * Exposes the activity-update endpoints of ActivityService as static calls that fetch, count, mark
 * viewed and delete updates. Each method builds a Retrofit call and enqueues it asynchronously, so
 * it returns at once and the outcome reaches the caller's callback later through a
 * ResponseHandler. The service proxy is created once, when the object is first accessed, from the
 * shared RequestManager's Retrofit instance, and every method reuses it.
 */
package com.lorvalia.network.clients

import com.lorvalia.network.RequestManager
import com.lorvalia.network.ResponseHandler
import com.lorvalia.network.callbacks.GenericCallback
import com.lorvalia.network.callbacks.activity.UpdateCallback
import com.lorvalia.network.callbacks.activity.UpdateCountCallback
import com.lorvalia.network.callbacks.activity.UpdatesCallback
import com.lorvalia.network.services.ActivityService

object ActivityClient {

    private val activityService = RequestManager.getInstance()
        .retrofit
        .create(ActivityService::class.java)

    @JvmStatic
    fun getUpdates(callback: UpdatesCallback) {
        activityService.getUpdates().enqueue(ResponseHandler(callback))
    }

    @JvmStatic
    fun markUpdateViewed(activityUpdateId: Int, callback: UpdateCallback) {
        activityService.markUpdateViewed(activityUpdateId).enqueue(ResponseHandler(callback))
    }

    @JvmStatic
    fun getUpdateCount(callback: UpdateCountCallback) {
        activityService.getUpdateCount().enqueue(ResponseHandler(callback))
    }

    /**
     * The delete call carries no response body, so the callback is typed to Void and only tells
     * success from failure.
     */
    @JvmStatic
    fun deleteUpdate(activityUpdateId: Int, callback: GenericCallback<Void>) {
        activityService.deleteUpdate(activityUpdateId).enqueue(ResponseHandler(callback))
    }
}
