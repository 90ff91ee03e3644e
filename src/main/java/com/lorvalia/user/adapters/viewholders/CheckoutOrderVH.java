/*
 * Looks up the views of one checkout order row once, so the adapter can fill them on each bind
 * without calling findViewById again. The class has no listeners or logic of its own.
 */
package com.lorvalia.user.adapters.viewholders;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.lorvalia.user.R;

public class CheckoutOrderVH extends RecyclerView.ViewHolder {

    /**
     * Typed as Object, so any code that needs item-specific methods must cast it to the type that
     * was stored.
     */
    public Object orderItem;

    public LinearLayout orderItemLayout;
    public TextView orderItemName, orderItemQuantity, orderItemPrice, setOrderItemName, orderItemNotes;
    public ListView orderItemOptionList;
    public RecyclerView setOrderItemOptionList;
    public View orderItemDivider;

    public CheckoutOrderVH(View itemView) {
        super(itemView);

        orderItemName = itemView.findViewById(R.id.order_item_name);
        orderItemQuantity = itemView.findViewById(R.id.order_item_quantity);
        orderItemPrice = itemView.findViewById(R.id.order_item_price);
        orderItemOptionList = itemView.findViewById(R.id.order_item_option_list);
        // Option lists are looked up as both a ListView and a RecyclerView. This holder fills
        // neither and leaves that to whoever binds the row.
        setOrderItemOptionList = itemView.findViewById(R.id.set_order_item_option_list);
        orderItemDivider = itemView.findViewById(R.id.order_item_divider);
        setOrderItemName = itemView.findViewById(R.id.set_order_item_name);
        orderItemLayout = itemView.findViewById(R.id.order_item_layout);
        orderItemNotes = itemView.findViewById(R.id.order_item_notes);
    }
}
