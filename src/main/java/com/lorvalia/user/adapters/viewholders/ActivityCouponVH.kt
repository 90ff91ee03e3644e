/*
 * Binds one coupon-related activity update into a notification row, and is called again each time
 * the row is rebound. Each call replaces the click and delete listeners so they refer to the
 * current update. It shows the delete button only in edit mode and the unread dot only for updates
 * not yet viewed. It picks the title and description from the coupon status, then fills the ticket
 * with the campaign colour, a restaurant-specific or generic message and the discount.
 */
package com.lorvalia.user.adapters.viewholders

import android.content.Context
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.lorvalia.network.model.activity.ActivityUpdate
import com.lorvalia.network.model.coupons.CouponCampaign
import com.lorvalia.user.R
import com.lorvalia.user.callbacks.NotificationClickCallback
import com.lorvalia.user.callbacks.NotificationDeleteCallback
import com.lorvalia.user.helpers.utils.GeneralUtil
import com.vipulasri.ticketview.TicketView

class ActivityCouponVH(
        itemView: View,
        private val clickCallback: NotificationClickCallback,
        private val deleteCallback: NotificationDeleteCallback
) :
        RecyclerView.ViewHolder(itemView) {

    /**
     * Kept from the item view and used for every string lookup and for formatting the elapsed
     * time.
     */
    private val context: Context = itemView.context
    private val btnNotification: LinearLayout = itemView.findViewById(R.id.btn_notification_item)
    private val btnDelete: ImageView = itemView.findViewById(R.id.btn_delete)
    private val dot: ImageView = itemView.findViewById(R.id.notification_dot)
    private val title: TextView = itemView.findViewById(R.id.notification_title)
    private val time: TextView = itemView.findViewById(R.id.notification_time)
    private val description: TextView = itemView.findViewById(R.id.notification_description)
    private val couponView: TicketView = itemView.findViewById(R.id.notification_coupon)
    private val couponDiscount: TextView = itemView.findViewById(R.id.notification_coupon_discount)
    private val couponMessage: TextView = itemView.findViewById(R.id.notification_coupon_message)

    fun showNotification(notification: ActivityUpdate, isEditing: Boolean) {
        // Click listeners
        btnNotification.setOnClickListener {
            clickCallback.onNotificationClick(notification)
        }
        btnDelete.setOnClickListener {
            // adapterPosition is read when the tap happens, not at bind time, so the callback gets
            // the row's position at the moment of the click.
            deleteCallback.onNotificationDeleteClick(notification, adapterPosition)
        }
        // Edit mode
        if (isEditing) {
            // GONE takes the delete button out of the layout, while the unread dot below uses
            // INVISIBLE and so keeps its space.
            btnDelete.visibility = View.VISIBLE
        } else {
            btnDelete.visibility = View.GONE
        }
        // Read/Unread status
        if (notification.viewed) {
            dot.visibility = View.INVISIBLE
        } else {
            dot.visibility = View.VISIBLE
        }
        // Coupon status text & description
        when (notification.couponStatusType) {
            ActivityUpdate.CouponUpdateType.EXPIRING -> {
                title.text = context.getString(R.string.notifications_screen_coupon_expiring_title)
                description.text = context.getString(R.string.notifications_screen_coupon_expiring_description)
            }
            ActivityUpdate.CouponUpdateType.EXPIRED -> {
                title.text = context.getString(R.string.notifications_screen_coupon_expired_title)
                description.text = context.getString(R.string.notifications_screen_coupon_expired_description)
            }
            ActivityUpdate.CouponUpdateType.REFERRAL -> {
                title.text = context.getString(R.string.notifications_screen_coupon_referral_title)
                description.text = context.getString(R.string.notifications_screen_coupon_referral_description)
            }
            // A null status sets neither text, so title and description keep whatever this holder
            // last displayed.
            null -> {}
        }
        // Item time
        time.text = GeneralUtil.getElapsedTime(context, notification.updatedTime)
        // Setup coupon text
        val coupon = notification.coupon!!
        // The campaign colour goes straight to setBackgroundColor, so it has to be a colour int
        // (ARGB), not a resource id.
        couponView.setBackgroundColor(coupon.couponCampaign.color)
        val notificationCouponDescription = when {
            // Only Restaurant campaigns with a known restaurant name get the named message. A
            // Restaurant campaign without a restaurant, and every other type, fall back to the
            // generic "any" message.
            coupon.couponCampaign.type == CouponCampaign.CouponType.Restaurant -> {
                val restaurantName = coupon.couponCampaign.restaurant?.name
                when {
                    restaurantName != null -> context.getString(R.string.notifications_screen_coupon_discount_restaurant, restaurantName)
                    else -> context.getString(R.string.notifications_screen_coupon_discount_any)
                }
            }
            else -> context.getString(R.string.notifications_screen_coupon_discount_any)
        }
        couponMessage.text = notificationCouponDescription

        // Setup coupon discount
        val couponValue = coupon.couponCampaign.valueOff
        val couponPercent = coupon.couponCampaign.percentageOff
        // valueOff takes precedence when both are set. With no valueOff and percentageOff 15, the
        // text is "15%". The price is formatted by the network module's GeneralUtil, which is why
        // that name is fully qualified next to the imported one.
        val discountValue: String? = when {
            couponValue != null -> com.lorvalia.network.util.GeneralUtil.formatPrice(couponValue)
            couponPercent != null -> couponPercent.toString() + "%"
            else -> null
        }
        // The discount view is written only when a value or a percentage exists.
        discountValue?.let { couponDiscount.text = it }
    }
}
