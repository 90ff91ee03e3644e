/*
 * Serializable record of a device token with optional owner, ids and timestamps.
 */
package com.lorvalia.network.model.notification

import java.io.Serializable
import java.util.Date

data class NotificationDevice @JvmOverloads constructor(
    var deviceToken: String,
    var previousDeviceToken: String? = null,
    val deviceType: Int = 2,
    val id: Int? = null,
    var userId: Int? = null,
    val updatedAt: Date? = null,
    val insertedAt: Date? = null
) : Serializable {
    /**
     * Calling this twice drops the oldest token, since only one previous value is kept.
     */
    fun updateToken(refreshedToken: String) {
        this.previousDeviceToken = deviceToken
        this.deviceToken = refreshedToken
    }
}
