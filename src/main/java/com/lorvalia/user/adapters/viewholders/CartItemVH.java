/*
 * Holds the views of one cart row and lets the user step a dish's quantity up or down from it.
 * Both buttons change the bound Dish in place and then pass that same object to the shared
 * ItemQuantityChangeCallback, which reads the new quantity from it. The adapter must assign
 * orderItem before either button can be tapped.
 */
package com.lorvalia.user.adapters.viewholders;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.lorvalia.network.model.dish.Dish;
import com.lorvalia.user.R;
import com.lorvalia.user.callbacks.ItemQuantityChangeCallback;

public class CartItemVH extends RecyclerView.ViewHolder {

    private ItemQuantityChangeCallback changeCallback;

    /**
     * Read at click time, so a recycled holder acts on whichever dish was assigned to it last.
     */
    public Dish orderItem;
    public TextView cartItemName, cartItemPrice, cartItemQuantity;

    public CartItemVH(View itemView, ItemQuantityChangeCallback changeCallback) {
        super(itemView);
        this.changeCallback = changeCallback;

        cartItemName = itemView.findViewById(R.id.cart_item_name);
        cartItemPrice = itemView.findViewById(R.id.cart_item_price);
        cartItemQuantity = itemView.findViewById(R.id.cart_item_quantity);

        ImageView minus = itemView.findViewById(R.id.cart_item_quantity_remove);
        ImageView plus = itemView.findViewById(R.id.cart_item_quantity_add);

        plus.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                increaseOrderItemQuantity();
                changeCallback.onItemQuantityChangeCallback(orderItem);
            }
        });

        minus.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                decreaseOrderItemQuantity();
                changeCallback.onItemQuantityChangeCallback(orderItem);
            }
        });
    }

    private void increaseOrderItemQuantity() {
        // A null quantity counts as 0, so the first tap on plus sets it to 1.
        int itemQuantity = orderItem.getQuantity() != null ? orderItem.getQuantity() : 0;
        itemQuantity++;
        orderItem.setQuantity(itemQuantity);
    }

    private void decreaseOrderItemQuantity() {
        int itemQuantity = orderItem.getQuantity() != null ? orderItem.getQuantity() : 0;
        // The quantity never drops below 0. At 0 the dish is left unchanged, but the minus
        // listener still reports it to the callback.
        if (itemQuantity > 0) {
            itemQuantity--;
            orderItem.setQuantity(itemQuantity);
        }
    }
}
