/*
 * One-method listener interface that receives a notification's ActivityUpdate and its Int position
 * for deletion.
 */
package com.lorvalia.user.callbacks

import com.lorvalia.network.model.activity.ActivityUpdate

interface NotificationDeleteCallback {

    fun onNotificationDeleteClick(notification: ActivityUpdate, position: Int)
}
