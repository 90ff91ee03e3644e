/*
 * Binds a dismissible alert row asking the user to enable push notifications. setup must be called
 * to attach both click handlers.
 */
package com.lorvalia.user.adapters.viewholders

import android.view.View
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.lorvalia.network.SessionHandler
import com.lorvalia.user.R
import com.lorvalia.user.helpers.utils.GeneralUtil

class EnablePushAlertVH(itemView: View,
                        private val hideAlertCallback: () -> Unit) : RecyclerView.ViewHolder(itemView) {

    fun setup() {
        // Closing records through SessionHandler not to ask again, then calls hideAlertCallback so
        // the owner can remove the row. The button only opens the system notification settings.
        itemView.findViewById<ImageView>(R.id.alert_push_notifications_close).setOnClickListener {
            SessionHandler.getInstance(itemView.context).dontAskNotificationChange()
            hideAlertCallback.invoke()
        }
        itemView.findViewById<TextView>(R.id.alert_push_notifications_button).setOnClickListener {
            GeneralUtil.openNotificationsSettings(itemView.context)
        }
    }

}
