/*
 * Shows one order history row per order, and every row it creates shares the same selection and
 * archive callbacks. Rows are drawn in normal or edit mode from a single flag, which changeMode
 * sets before rebinding the whole list.
 */
package com.lorvalia.user.adapters

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.lorvalia.network.model.order.Order
import com.lorvalia.user.R
import com.lorvalia.user.adapters.viewholders.OrderHistoryItemVH
import com.lorvalia.user.callbacks.OrderArchiveCallback
import com.lorvalia.user.callbacks.OrderHistorySelectionCallback

// This adapter displays one item for each order in order list
class OrderHistoryAdapter (private val selectionCallback: OrderHistorySelectionCallback,
                           private val archiveCallback: OrderArchiveCallback,
                           private val orderList: List<Order>) :
        RecyclerView.Adapter<OrderHistoryItemVH>() {

    private var isEditMode: Boolean = false

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): OrderHistoryItemVH {
        val v = LayoutInflater.from(parent.context).inflate(R.layout.order_history_item, parent, false)
        return OrderHistoryItemVH(v, selectionCallback, archiveCallback)
    }

    override fun onBindViewHolder(holder: OrderHistoryItemVH, position: Int) {
        holder.setupOrderHistoryItem(orderList[position], isEditMode)
    }

    /**
     * Each position is its own view type, so a recycled holder is reused only at the same
     * position.
     */
    override fun getItemViewType(position: Int): Int {
        return position
    }

    override fun getItemId(position: Int): Long {
        return position.toLong()
    }

    override fun getItemCount(): Int {
        return orderList.size
    }

    /**
     * Every row reads the flag when it is bound, so a full data set change is needed to redraw all
     * visible rows in the new mode.
     */
    fun changeMode(isEditMode: Boolean) {
        this.isEditMode = isEditMode
        notifyDataSetChanged()
    }


}
