/*
 * Binds each dish in the cart list to a cart row showing its name, its formatted total price and
 * its quantity. When a dish has option groups, the price line also reports how many extras were
 * chosen across all of those groups. Each holder is built with the shared quantity-change callback
 * and is given the dish it displays. The list is stored by reference, so changes the caller makes
 * to it appear once the adapter is notified.
 */
package com.lorvalia.user.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.lorvalia.network.model.dish.Dish;
import com.lorvalia.network.model.dish.OptionGroup;
import com.lorvalia.network.util.GeneralUtil;
import com.lorvalia.user.R;
import com.lorvalia.user.adapters.viewholders.CartItemVH;
import com.lorvalia.user.callbacks.ItemQuantityChangeCallback;

import java.util.List;

public class CartAdapter extends RecyclerView.Adapter<CartItemVH> {
    
    private Context context;
    private List<Dish> cartItems;
    private ItemQuantityChangeCallback changeCallback;
    
    public CartAdapter (Context ct, ItemQuantityChangeCallback changeCallback, List<Dish> items) {
        this.context = ct;
        this.changeCallback = changeCallback;
        this.cartItems = items;
    }
    
    @Override
    @NonNull
    public  CartItemVH onCreateViewHolder (@NonNull ViewGroup viewGroup, int viewType) {
        View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.cart_item, viewGroup, false);
        return new CartItemVH(view, changeCallback);
    }
    
    @Override
    public void onBindViewHolder (@NonNull final CartItemVH vh, final int position) {
        
        Dish orderItem = cartItems.get(position);
        String itemPriceFormatted = GeneralUtil.formatPrice(orderItem.getTotalPrice());
        
        // The holder keeps the dish it is bound to, so any work it does through the quantity
        // callback refers to the dish shown in this row.
        vh.orderItem = orderItem;
        vh.cartItemName.setText(getCartItemName(orderItem));
        
    
        if (null != orderItem.getOptionGroups() && !orderItem.getOptionGroups().isEmpty()) {
    
    
            // Counts every chosen extra in every group, duplicates included. For two groups
            // holding 2 and 1 extras, the price line becomes the price followed by " - 3 " and the
            // count label.
            int optionsCount = 0;
            for (OptionGroup group: orderItem.getOptionGroups()) {
                optionsCount += group.getFoodExtras().size();
            }
            
            // Stays null when the groups together hold no extras. In that case the plain formatted
            // price is kept unchanged.
            String itemOptionsText = null;
            if (optionsCount > 0) {
                itemOptionsText = itemPriceFormatted.concat(
                        " - " + optionsCount + " " + context.getString(R.string.current_orders_order_options_count));
            }
            itemPriceFormatted = itemOptionsText != null ? itemOptionsText : itemPriceFormatted;
        }
    
        vh.cartItemPrice.setText(itemPriceFormatted);
        vh.cartItemQuantity.setText(String.valueOf(orderItem.getQuantity()));
    }
    
    @Override
    public int getItemCount() {
        return cartItems.size();
    }

    /**
     * Returns the name for a Dish and an empty string for anything else, including null, because
     * instanceof is false for null.
     */
    private String getCartItemName(Object cartItem) {
        if (cartItem instanceof Dish) {
            return ((Dish) cartItem).getName();
        }

        return "";
    }

}
