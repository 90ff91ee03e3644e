/*
 * Registers and lists a user's notification devices through a NotificationDeviceService built from
 * the RequestManager instance's Retrofit. Each call is enqueued with a ResponseHandler around the
 * caller's callback.
 */
package com.lorvalia.network.clients

import com.lorvalia.network.RequestManager
import com.lorvalia.network.ResponseHandler
import com.lorvalia.network.callbacks.auth.NotificationDeviceCallback
import com.lorvalia.network.callbacks.auth.NotificationDevicesCallback
import com.lorvalia.network.model.notification.NotificationDevice
import com.lorvalia.network.services.NotificationDeviceService
import com.lorvalia.network.util.GeneralUtil

import kotlin.jvm.JvmStatic

object NotificationDeviceClient {

    private val notificationDeviceService: NotificationDeviceService = RequestManager.getInstance()
            .retrofit.create(NotificationDeviceService::class.java)

    @JvmStatic
    fun get(userId: Int, callback: NotificationDevicesCallback) {
        notificationDeviceService.get(userId).enqueue(ResponseHandler(callback))
    }

    @JvmStatic
    fun add(notificationDevice: NotificationDevice, callback: NotificationDeviceCallback) {
        // The device is turned into the request body by GeneralUtil.generateParams with the
        // "notification_device" name. The card and order clients use the same helper with their
        // own names.
        notificationDeviceService.add(GeneralUtil.generateParams("notification_device",
                notificationDevice)).enqueue(ResponseHandler(callback))
    }
}
