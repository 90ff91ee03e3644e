/*
 * One-method listener interface that receives the ActivityUpdate whose review action was clicked.
 */
package com.lorvalia.user.callbacks

import com.lorvalia.network.model.activity.ActivityUpdate

interface NotificationReviewCallback {

    fun onNotificationReviewClick(notification: ActivityUpdate)
}
