/*
 * Lists the items of one order with name, quantity, total price, an optional kitchen note and,
 * when present, a nested list of chosen options. The order's items are copied into the adapter's
 * own list at construction, so later changes to the order's list do not change the rows. Each bind
 * that has option groups builds a fresh OrderDetailsOptionsAdapter, which in turn builds an
 * OrderDetailsExtrasAdapter for each group.
 */
package com.lorvalia.user.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.lorvalia.network.model.order.Order;
import com.lorvalia.network.model.order.OrderItem;
import com.lorvalia.network.util.GeneralUtil;
import com.lorvalia.user.R;
import com.lorvalia.user.adapters.viewholders.OrderDetailsItemVH;
import com.lorvalia.user.helpers.utils.LayoutUtil;

import java.util.ArrayList;
import java.util.List;

public class OrderDetailsAdapter extends RecyclerView.Adapter<OrderDetailsItemVH> {

    private Context context;
    private List<OrderItem> orderItems = new ArrayList<>();

    public OrderDetailsAdapter(Context context, Order order) {
        this.context = context;
        orderItems.addAll(order.getOrderItems());
    }

    @NonNull
    @Override
    public OrderDetailsItemVH onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.order_details_item, null);
        return new OrderDetailsItemVH(view);
    }

    @Override
    public void onBindViewHolder(@NonNull OrderDetailsItemVH holder, int position) {
        OrderItem orderItem = orderItems.get(position);

        // A null or empty option-group list hides the nested list; otherwise a new adapter over a
        // copy of the groups is set on every bind.
        if (orderItem.getOptionGroups() != null && orderItem.getOptionGroups().size() > 0) {
            OrderDetailsOptionsAdapter orderDetailsOptionsAdapter =
                    new OrderDetailsOptionsAdapter(context, new ArrayList<>(orderItem.getOptionGroups()));
            holder.orderItemOptionList.setVisibility(View.VISIBLE);
            holder.orderItemOptionList.setAdapter(orderDetailsOptionsAdapter);
            // Runs after setAdapter, so the list already holds the new adapter when its height is
            // adjusted.
            LayoutUtil.justifyListViewHeightBasedOnChildren(holder.orderItemOptionList);
        } else {
            holder.orderItemOptionList.setVisibility(View.GONE);
        }

        holder.orderItem = orderItem;
        holder.orderItemName.setText(orderItem.getFoodItem().getName());
        // A quantity of 3 is shown as "x 3".
        holder.orderItemQuantity.setText("x ".concat(String.valueOf(orderItem.getQuantity())));
        holder.orderItemPrice.setText(GeneralUtil.formatPrice(orderItem.getTotalPrice()));

        // The note is shown only for a non-null, non-empty message, which fills the argument of
        // the checkout_item_special_note string.
        if (orderItem.getMessageKitchen() != null && !orderItem.getMessageKitchen().isEmpty()) {
            String specialNote = orderItem.getMessageKitchen();
            holder.orderItemNotes.setText(context.getString(R.string.checkout_item_special_note, specialNote));
            holder.orderItemNotes.setVisibility(View.VISIBLE);
        } else {
            holder.orderItemNotes.setVisibility(View.GONE);
        }

    }

    @Override
    public int getItemCount() {
        return orderItems.size();
    }

}
