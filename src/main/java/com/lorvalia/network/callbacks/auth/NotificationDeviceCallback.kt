/*
 * Fixes GenericCallback to a single NotificationDevice, so the listener receives one device.
 */
package com.lorvalia.network.callbacks.auth

import com.lorvalia.network.callbacks.GenericCallback
import com.lorvalia.network.model.notification.NotificationDevice

interface NotificationDeviceCallback : GenericCallback<NotificationDevice> {

}
