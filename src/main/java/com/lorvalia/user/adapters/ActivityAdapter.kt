/*
 * Shows a list of activity updates in a RecyclerView and picks one of three row holders from each
 * update's type. getItemViewType maps the type to an int, and onCreateViewHolder builds the
 * matching holder with its callbacks. onBindViewHolder maps the position again, casts the holder
 * and passes it the update along with the shared edit flag. changeMode flips that flag and rebinds
 * every row.
 */
package com.lorvalia.user.adapters

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.lorvalia.network.model.activity.ActivityUpdate
import com.lorvalia.user.R
import com.lorvalia.user.adapters.viewholders.ActivityCouponVH
import com.lorvalia.user.adapters.viewholders.ActivityOrderReminderVH
import com.lorvalia.user.adapters.viewholders.ActivityVH
import com.lorvalia.user.callbacks.NotificationClickCallback
import com.lorvalia.user.callbacks.NotificationDeleteCallback
import com.lorvalia.user.callbacks.NotificationPinCallback
import com.lorvalia.user.callbacks.NotificationReviewCallback

/**
 * The list is kept by reference and read on every count, type and bind call, so it must not change
 * without a matching notify call.
 */
class ActivityAdapter(private val notifications: List<ActivityUpdate>,
                      private val clickCallback: NotificationClickCallback,
                      private val pinCallback: NotificationPinCallback,
                      private val reviewCallback: NotificationReviewCallback,
                      private val deleteCallback: NotificationDeleteCallback) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * One flag for all rows; each bind passes it to its holder, so a new value reaches rows on
     * screen only through changeMode's full refresh.
     */
    private var isEditing = false
    
    /**
     * View type ids used only inside this adapter; any update type other than ORDER or COUPON maps
     * to ORDER_AHEAD.
     */
    private val ORDER = 1
    private val COUPON = 2
    private val ORDER_AHEAD = 3

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return if(viewType == ORDER){
            val view = LayoutInflater.from(parent.context).inflate(R.layout.item_notification, parent, false)
            ActivityVH(view, clickCallback, pinCallback, reviewCallback, deleteCallback)
        } else if(viewType == COUPON){
            val view = LayoutInflater.from(parent.context).inflate(R.layout.item_notification_coupon, parent, false)
            ActivityCouponVH(view, clickCallback, deleteCallback)
        } else{
            // The fallback holder reuses the ORDER layout but gets only the click and delete
            // callbacks, with no pin or review callback.
            val view = LayoutInflater.from(parent.context).inflate(R.layout.item_notification, parent, false)
            ActivityOrderReminderVH(view, clickCallback, deleteCallback)
        }
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val model = notifications[position]
        // The type is worked out again from the same update, so the cast below matches the holder
        // class that onCreateViewHolder built for it.
        val viewType = getItemViewType(position)
        if(viewType == ORDER){
            val vh: ActivityVH = holder as ActivityVH
            vh.showNotification(model, isEditing)
        } else if(viewType == COUPON){
            val vh: ActivityCouponVH = holder as ActivityCouponVH
            vh.showNotification(model, isEditing)
        } else{
            val vh: ActivityOrderReminderVH = holder as ActivityOrderReminderVH
            vh.showNotification(model, isEditing)
        }
    }

    fun changeMode(isEditing: Boolean) {
        this.isEditing = isEditing
        // A full refresh, because the flag affects every row rather than a single position.
        notifyDataSetChanged()
    }

    override fun getItemCount(): Int {
        return notifications.size
    }

    override fun getItemViewType(position: Int): Int {
        return when(notifications[position].updateType){
            ActivityUpdate.UpdateType.ORDER -> ORDER
            ActivityUpdate.UpdateType.COUPON -> COUPON
            else -> ORDER_AHEAD
        }
    }
}
