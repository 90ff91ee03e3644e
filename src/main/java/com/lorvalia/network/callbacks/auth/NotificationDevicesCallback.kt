/*
 * Fixes GenericCallback to a list of NotificationDevice, for results holding several devices.
 */
package com.lorvalia.network.callbacks.auth

import com.lorvalia.network.callbacks.GenericCallback
import com.lorvalia.network.model.notification.NotificationDevice

interface NotificationDevicesCallback : GenericCallback<List<NotificationDevice>>
