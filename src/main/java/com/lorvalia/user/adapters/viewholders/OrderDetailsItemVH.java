/*
 * Caches the views of one item row on the order details screen for whoever binds it. The class has
 * no listeners or logic of its own.
 */
package com.lorvalia.user.adapters.viewholders;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.lorvalia.network.model.order.OrderItem;
import com.lorvalia.user.R;

public class OrderDetailsItemVH extends RecyclerView.ViewHolder {

    /**
     * Never assigned in this class, so whatever binds the row must set it before reading it.
     */
    public OrderItem orderItem;
    public TextView orderItemName, orderItemQuantity, orderItemPrice, setOrderItemName,orderItemNotes;
    public ListView orderItemOptionList;
    public RecyclerView setOrderItemOptionList;
    public View orderItemDivider;
    public LinearLayout itemLayout;

    public OrderDetailsItemVH(View itemView) {
        super(itemView);

        orderItemName = itemView.findViewById(R.id.order_item_name);
        orderItemQuantity = itemView.findViewById(R.id.order_item_quantity);
        orderItemPrice = itemView.findViewById(R.id.order_item_price);
        orderItemOptionList = itemView.findViewById(R.id.order_item_option_list);
        // Options have both a ListView and a nested RecyclerView slot, and this holder fills
        // neither.
        setOrderItemOptionList = itemView.findViewById(R.id.set_order_item_option_list);
        orderItemDivider = itemView.findViewById(R.id.order_item_divider);
        setOrderItemName = itemView.findViewById(R.id.set_order_item_name);
        itemLayout = itemView.findViewById(R.id.item_layout);
        orderItemNotes = itemView.findViewById(R.id.order_item_notes);
    }
}
