/*
 * One-method listener interface that receives the ActivityUpdate whose pin action was clicked.
 */
package com.lorvalia.user.callbacks

import com.lorvalia.network.model.activity.ActivityUpdate

interface NotificationPinCallback {

    fun onNotificationPinClick(notification: ActivityUpdate)
}
