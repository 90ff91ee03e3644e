/*
 * Builds the checkout summary rows, where each dish shows its final price, its name and an "x N"
 * quantity. Below these come an inner list of the dish's option groups and an optional
 * special-note line. The option groups go to a CheckoutOrdersOptionsAdapter, which in turn nests a
 * CheckoutOrdersExtrasAdapter for each group. A single row therefore holds two levels of plain
 * list adapters inside the recycler row.
 */
package com.lorvalia.user.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.lorvalia.network.model.dish.Dish;
import com.lorvalia.network.util.GeneralUtil;
import com.lorvalia.user.R;
import com.lorvalia.user.adapters.viewholders.CheckoutOrderVH;
import com.lorvalia.user.helpers.utils.LayoutUtil;

import java.util.ArrayList;
import java.util.List;

public class CheckoutOrdersAdapter extends RecyclerView.Adapter<CheckoutOrderVH> {
    private Context context;
    private List<Dish> cartItems;

    public CheckoutOrdersAdapter (Context ct, List<Dish> items) {
        this.context = ct;
        this.cartItems = items;
    }

    @NonNull
    @Override
    public CheckoutOrderVH onCreateViewHolder (@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.checkout_order_item, null);
        return new CheckoutOrderVH(view);
    }

    @Override
    public void onBindViewHolder (@NonNull CheckoutOrderVH holder, int position) {

        Dish orderItem = cartItems.get(position);
        holder.orderItem = orderItem;

        // Uses the final price, while the cart screen shows the total price.
        holder.orderItemPrice.setText(GeneralUtil.formatPrice(orderItem.getFinalPrice()));
        holder.orderItemName.setText(orderItem.getName());
        // A quantity of 3 is shown as "x 3".
        holder.orderItemQuantity.setText("x ".concat(String.valueOf(orderItem.getQuantity())));

        //Option Groups
        if (null != orderItem.getOptionGroups() && orderItem.getOptionGroups().size() > 0) {

            // The groups are copied into a new ArrayList because the inner adapter's constructor
            // takes an ArrayList rather than a List.
            CheckoutOrdersOptionsAdapter cartItemOptionsAdapter = new CheckoutOrdersOptionsAdapter(
                    context, new ArrayList<>(orderItem.getOptionGroups()));
            holder.orderItemOptionList.setVisibility(View.VISIBLE);
            holder.orderItemOptionList.setAdapter(cartItemOptionsAdapter);
            // This is called after the adapter is attached, so it acts on the list with its rows
            // already in place.
            LayoutUtil.justifyListViewHeightBasedOnChildren(holder.orderItemOptionList);
        } else {
            // Both branches set the visibility because a recycled holder may still show the option
            // list of the dish it displayed before.
            holder.orderItemOptionList.setVisibility(View.GONE);
        }

        //Special Notes
        if (null != orderItem.getSpecialNotes() && !orderItem.getSpecialNotes().isEmpty()) {
            String notes = orderItem.getSpecialNotes();
            // The note is passed as the format argument of the string resource, so the resource
            // decides where the note text appears.
            String noteText = context.getString(R.string.checkout_item_special_note, notes);
            holder.orderItemNotes.setText(noteText);
            holder.orderItemNotes.setVisibility(View.VISIBLE);
        } else {
            // This is hidden explicitly so that a note from a previously bound dish does not
            // remain visible on a recycled holder.
            holder.orderItemNotes.setVisibility(View.GONE);
        }

    }

    @Override
    public int getItemCount() {
        return cartItems.size();
    }
}
