/*
 * Fills the list of extras inside one option group of an order item, one row per extra with its
 * name, formatted total price and, when above one, its quantity. The rows come from the
 * de-duplicated list given to the ArrayAdapter, and the full extras list is stored next to it.
 */
package com.lorvalia.user.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.lorvalia.network.model.dish.Extra;
import com.lorvalia.user.R;

import java.util.ArrayList;
import java.util.List;

public class OrderDetailsExtrasAdapter extends ArrayAdapter<Extra> {

    private List<Extra> extras;

    OrderDetailsExtrasAdapter(@NonNull Context context,
                              ArrayList<Extra> uniqueExtras, List<Extra> extras) {
        // The layout resource is 0 because getView inflates its own row layout.
        super(context, 0, uniqueExtras);
        this.extras = extras;
    }

    @NonNull
    @Override
    public View getView(int position, @Nullable View convertView, @NonNull ViewGroup parent) {

        Extra extra = getItem(position);

        // A recycled row is reused as is; every field and the quantity visibility are set again
        // below, so nothing from the old row shows through.
        if (convertView == null) {
            convertView = LayoutInflater.from(getContext())
                    .inflate(R.layout.order_details_extra_item, parent, false);
        }

        TextView orderItemExtraName = convertView.findViewById(R.id.order_item_extra_name);
        TextView orderItemExtraQuantity = convertView.findViewById(R.id.order_item_extra_quantity);
        TextView orderItemExtraPrice = convertView.findViewById(R.id.order_item_extra_price);

        orderItemExtraName.setText(extra.getName());
        orderItemExtraPrice.setText(extra.getFormattedTotalPrice());

        // A quantity of 2 shows "x 2"; a quantity of 1 or less hides the label.
        if (extra.getQuantity() > 1) {
            orderItemExtraQuantity.setVisibility(View.VISIBLE);
            orderItemExtraQuantity.setText("x ".concat(String.valueOf(extra.getQuantity())));
        } else {
            orderItemExtraQuantity.setVisibility(View.GONE);
        }

        return convertView;
    }


}
