/*
 * Shows one past order as a row: the restaurant's image (with a shimmer passed to the loading
 * listener), the restaurant's name, the date of the latest status update and a coloured status
 * badge. setupOrderHistoryItem fills every view and reassigns both click listeners on each bind,
 * so a recycled row acts on its current order. A tap on the row sends the order id to the
 * selection callback. The delete button, visible only in edit mode, sends the id and the row's
 * position to the archive callback.
 */
package com.lorvalia.user.adapters.viewholders

import android.content.Context
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.lorvalia.network.model.order.Order
import com.lorvalia.user.R
import com.lorvalia.user.callbacks.OrderArchiveCallback
import com.lorvalia.user.callbacks.OrderHistorySelectionCallback
import com.lorvalia.user.helpers.utils.GeneralUtil
import com.lorvalia.user.listeners.others.ImageLoadingListener
import io.supercharge.shimmerlayout.ShimmerLayout

class OrderHistoryItemVH(
    itemView: View,
    private val selectionCallback: OrderHistorySelectionCallback,
    private val archiveCallback: OrderArchiveCallback
) : RecyclerView.ViewHolder(itemView) {

    // System
    private val context: Context = itemView.context

    // Views
    private val item: LinearLayout = itemView.findViewById(R.id.item_order_history)

    // Image View
    private val shimmer: ShimmerLayout = itemView.findViewById(R.id.restaurant_shimmer)
    private val image: ImageView = itemView.findViewById(com.lorvalia.user.app.R.id.restaurant_image)
    private val restaurantName: TextView = itemView.findViewById(com.lorvalia.user.app.R.id.restaurant_name)

    // Order Details
    private val date: TextView = itemView.findViewById(R.id.order_date)
    private val status: TextView = itemView.findViewById(R.id.order_status)

    // Edit Mode Elements
    private val btnDelete: ImageView = itemView.findViewById(R.id.btn_delete)

    /**
     * Binds an order history item
     */
    fun setupOrderHistoryItem(order: Order, isEditMode: Boolean) {
        // Fill Data
        order.restaurant?.imageSmall?.let {
            // Clearing when there is no small image stops a recycled row from showing the previous
            // order's picture.
            Glide.with(itemView)
                .load(it)
                .listener(ImageLoadingListener(shimmer))
                .into(image)
        } ?: Glide.with(itemView).clear(image)
        // If the order has no restaurant, the name becomes null and the view shows no text.
        restaurantName.text = order.restaurant?.name
        date.text = GeneralUtil.formatDate(context, order.latestStatusUpdateDate)

        // Order Status
        when (order.status) {
            Order.STATUS_CANCELED -> {

                // Cancel Reason
                var drawable = -1
                var label = -1
                val cancelReason = order.cancelReason?.id
                if ((cancelReason == 1)
                    || (cancelReason == 2)
                ) {
                    drawable = R.drawable.bg_rounded_orange
                    label = R.string.order_history_rejected
                }
                if (drawable == -1)
                    drawable = R.drawable.bg_rounded_red

                if (label == -1)
                    label = R.string.order_history_canceled

                status.background =
                    ContextCompat.getDrawable(context, drawable)
                status.text = context.getString(label)

            }
            Order.STATUS_REFUNDED -> {
                status.background =
                    ContextCompat.getDrawable(context, R.drawable.bg_rounded_yellow)
                status.text = context.getString(R.string.order_history_refunded)

            }
            else -> {
                status.background =
                    ContextCompat.getDrawable(context, R.drawable.bg_rounded_green)
                status.text = context.getString(R.string.order_history_completed)

            }
        }

        // Set Edit Mode
        if (isEditMode) btnDelete.visibility = View.VISIBLE
        else btnDelete.visibility = View.GONE

        item.setOnClickListener {
            // order.id!! throws a NullPointerException when the row is tapped if the id is null.
            selectionCallback.onOrderHistorySelectionCallback(order.id!!)
        }

        btnDelete.setOnClickListener {
            // adapterPosition is read when the button is clicked, not at bind time. It is
            // RecyclerView.NO_POSITION (-1) if the holder is no longer bound to an adapter
            // position.
            archiveCallback.onOrderArchiveCallback(order.id!!, adapterPosition)
        }
    }

}
