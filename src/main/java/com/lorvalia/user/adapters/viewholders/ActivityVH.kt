/*
 * Binds an order status update into a notification row. It builds the title from the order id and
 * looks up the description by status code. Canceled orders with cancel reason id 1 or 2 are the
 * exception and show the rejected text. A pin button appears only for ready orders and a review
 * button only for completed ones. The delete button is disabled on its first tap until the next
 * bind, and each bind replaces all four listeners so they act on the current update.
 */
package com.lorvalia.user.adapters.viewholders

import android.content.Context
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.lorvalia.network.model.activity.ActivityUpdate
import com.lorvalia.network.model.order.Order
import com.lorvalia.user.R
import com.lorvalia.user.callbacks.NotificationClickCallback
import com.lorvalia.user.callbacks.NotificationDeleteCallback
import com.lorvalia.user.callbacks.NotificationPinCallback
import com.lorvalia.user.callbacks.NotificationReviewCallback
import com.lorvalia.user.helpers.utils.GeneralUtil

class ActivityVH(
        itemView: View,
        private val clickCallback: NotificationClickCallback,
        private val pinCallback: NotificationPinCallback,
        private val reviewCallback: NotificationReviewCallback,
        private val deleteCallback: NotificationDeleteCallback
) :
        RecyclerView.ViewHolder(itemView) {

    private val context: Context = itemView.context
    private val btnNotification: LinearLayout = itemView.findViewById(R.id.btn_notification_item)
    private val btnDelete: ImageView = itemView.findViewById(R.id.btn_delete)
    private val btnPin: TextView = itemView.findViewById(R.id.btn_notification_pin)
    private val btnReview: TextView = itemView.findViewById(R.id.btn_notification_review)
    private val notificationDot: ImageView = itemView.findViewById(R.id.notification_dot)
    private val notificationTitle: TextView = itemView.findViewById(R.id.notification_title)
    private val notificationTime: TextView = itemView.findViewById(R.id.notification_time)
    private val notificationDescription: TextView = itemView.findViewById(R.id.notification_description)

    fun showNotification(notification: ActivityUpdate, isEditing: Boolean) {
        // A status update without an order throws here.
        val order = notification.order!!
        // Text for Order ID
        val title = context.getString(R.string.current_orders_order_title) + "#" + order.id
        // Status Description Text
        val cancelReasonId = order.cancelReason?.id
        // This is true only when the reason id is exactly 1 or 2. A missing cancelReason gives a
        // null id and so false.
        val hideDeclineReason = cancelReasonId == 1 || cancelReasonId == 2
        val description = when {
            // A canceled order with reason 2 shows the rejected string. A canceled order with
            // reason 3 falls through to the status array lookup.
            notification.orderStatus != null && notification.orderStatus == Order.STATUS_CANCELED && hideDeclineReason -> context.getString(R.string.order_status_rejected)
            else -> {
                val statuses = context.resources.getStringArray(R.array.status_codes)
                // The status code is used directly as an array index, so it must be non-null and
                // within the bounds of status_codes, or the lookup throws.
                statuses[notification.orderStatus!!]
            }
        }
        notificationTitle.text = title
        notificationTime.text = GeneralUtil.getElapsedTime(context, notification.updatedTime)
        notificationDescription.text = description

        if (notification.viewed) {
            notificationDot.visibility = View.INVISIBLE
        } else {
            notificationDot.visibility = View.VISIBLE
        }
        // Display remove button in edit mode
        if (isEditing) {
            btnDelete.visibility = View.VISIBLE
        } else {
            btnDelete.visibility = View.GONE
        }
        // Display Pin, review button depending on order status
        if (notification.orderStatus == Order.STATUS_READY) {
            val pinDescription: String = context.getString(R.string.pin_screen_pin_title)
            // The label is followed by a colon, two spaces and the order's formatted pin.
            btnPin.text = "$pinDescription:  ${order.formattedPin}"
            btnPin.visibility = View.VISIBLE
        } else {
            btnPin.visibility = View.GONE
        }
        // The review button is shown only for completed orders, so it is hidden for every other
        // status.
        if (notification.orderStatus == Order.STATUS_COMPLETED) {
            btnReview.visibility = View.VISIBLE
        } else {
            btnReview.visibility = View.GONE
        }
        // Click to open notification
        btnNotification.setOnClickListener {
            clickCallback.onNotificationClick(notification)
        }
        // Click to delete notification. Enabled again on each bind, as this holder may have deleted
        // an earlier row.
        btnDelete.isEnabled = true
        btnDelete.setOnClickListener {
            // Disabling the button on the first tap stops a second tap on this row from sending
            // another delete for the same update.
            btnDelete.isEnabled = false
            // adapterPosition is read when the tap happens, not when the row was bound.
            deleteCallback.onNotificationDeleteClick(notification, adapterPosition)
        }
        // Click to show pin
        btnPin.setOnClickListener {
            // The pin and review callbacks receive only the update, with no position, unlike
            // delete.
            pinCallback.onNotificationPinClick(notification)
        }
        // Click to review order
        btnReview.setOnClickListener {
            reviewCallback.onNotificationReviewClick(notification)
        }
    }
}
