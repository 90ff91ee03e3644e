/*
 * Binds an order-ahead reminder into a notification row. The title is the order-title string plus
 * "#" and the order id. The description depends on the reminder type: LAST shows fixed text, while
 * any other type embeds the order's formatted delivery date. The rest of the call sets the elapsed
 * time, the unread dot and the delete button's visibility, and replaces the open and delete
 * listeners on every bind.
 */
package com.lorvalia.user.adapters.viewholders

import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.lorvalia.network.model.activity.ActivityUpdate
import com.lorvalia.user.R
import com.lorvalia.user.callbacks.NotificationClickCallback
import com.lorvalia.user.callbacks.NotificationDeleteCallback
import com.lorvalia.user.helpers.utils.GeneralUtil

class ActivityOrderReminderVH(
        itemView: View,
        private val clickCallback: NotificationClickCallback,
        private val deleteCallback: NotificationDeleteCallback
) :
        RecyclerView.ViewHolder(itemView) {

    private val context = itemView.context
    private val btnNotification: LinearLayout = itemView.findViewById(R.id.btn_notification_item)
    private val btnDelete: ImageView = itemView.findViewById(R.id.btn_delete)
    private val notificationDot: ImageView = itemView.findViewById(R.id.notification_dot)
    private val notificationTitle: TextView = itemView.findViewById(R.id.notification_title)
    private val notificationTime: TextView = itemView.findViewById(R.id.notification_time)
    private val notificationDescription: TextView = itemView.findViewById(R.id.notification_description)

    fun showNotification(notification: ActivityUpdate, isEditing: Boolean) {
        // The order and reminderType are both forced non-null, so a reminder missing either
        // throws while binding.
        val order = notification.order!!
        // Text for Order ID
        val title = context.getString(R.string.current_orders_order_title) + "#" + order.id
        // Order Description Text
        val description = when (notification.reminderType!!) {
            // Last reminder
            ActivityUpdate.ReminderType.LAST -> context.getString(R.string.notifications_screen_order_ahead_last_reminder)
            // Regular reminder
            else -> {
                // The delivery date is forced non-null only on this branch, so a LAST reminder is
                // bound even when the order has no delivery date.
                val deliveryDate = order.deliveryDate!!
                val deliveryDateString = GeneralUtil.formatDate(context, deliveryDate)
                // The formatted date fills the placeholder in the reminder string.
                context.getString(R.string.notifications_screen_order_ahead_reminder, deliveryDateString)
            }
        }
        // With order id 42, the title ends in "#42".
        notificationTitle.text = title
        notificationTime.text = GeneralUtil.getElapsedTime(context, notification.updatedTime)
        // `description` holds the reminder text built above, not the elapsed time shown in
        // notificationTime.
        notificationDescription.text = description
        if (notification.viewed) {
            // INVISIBLE keeps the dot's space, so read and unread rows line up the same way.
            notificationDot.visibility = View.INVISIBLE
        } else {
            notificationDot.visibility = View.VISIBLE
        }
        // Display remove button in edit mode
        if (isEditing) {
            btnDelete.visibility = View.VISIBLE
        } else {
            // Outside edit mode the delete button is GONE and takes no space in the row.
            btnDelete.visibility = View.GONE
        }

        // Click to open notification
        btnNotification.setOnClickListener {
            clickCallback.onNotificationClick(notification)
        }
        // Click to delete notification
        btnDelete.setOnClickListener {
            // adapterPosition is read when the tap happens, so the delete callback receives the
            // row's position at that moment.
            deleteCallback.onNotificationDeleteClick(notification, adapterPosition)
        }
    }
}
