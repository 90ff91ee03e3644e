/*
 * One-method listener interface that receives the ActivityUpdate behind a clicked notification.
 */
package com.lorvalia.user.callbacks

import com.lorvalia.network.model.activity.ActivityUpdate

interface NotificationClickCallback {

    fun onNotificationClick(notification: ActivityUpdate)
}
