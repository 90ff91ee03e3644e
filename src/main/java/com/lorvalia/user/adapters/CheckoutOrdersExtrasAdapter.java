/*
 * Shows one row per distinct extra of an option group. Each row has the extra's name and a price
 * for the counted quantity. When the extra occurs more than once in the full selection list, the
 * row also shows an "x N" label.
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

public class CheckoutOrdersExtrasAdapter extends ArrayAdapter<Extra> {

    private List<Extra> extras; //All selected extras, duplicates included, used to count quantities

    /**
     * The items are the distinct extras displayed one per row. The extras list is the full
     * selection, duplicates included, and the counts come from it.
     */
    CheckoutOrdersExtrasAdapter(Context context, ArrayList<Extra> items, List<Extra> extras) {
        super(context, 0, items);
        this.extras = extras;
    }

    @NonNull
    @Override
    public View getView(int position, @Nullable View convertView, @NonNull ViewGroup parent) {
        Extra extra = getItem(position);
        int quantity = getQuantity(extra);

        // A view is inflated only when no recycled view is offered. A recycled view is reused, and
        // all three of its fields are overwritten below.
        if (convertView == null) {
            convertView = LayoutInflater.from(getContext()).inflate(R.layout.checkout_order_extra_item, parent, false);
        }

        TextView extraItemName = convertView.findViewById(R.id.order_item_extra_name);
        TextView extraItemQuantity = convertView.findViewById(R.id.order_item_extra_quantity);
        TextView extraItemPrice = convertView.findViewById(R.id.order_item_extra_price);

        extraItemName.setText(extra.getName());
        extraItemPrice.setText(extra.getFormattedTotalPrice(getQuantity(extra)));

        // A count of 1, or 0 if the extra is absent, hides the label. With selections [cheese,
        // cheese, bacon], cheese shows "x 2" and bacon shows no label.
        if (quantity > 1) {
            extraItemQuantity.setVisibility(View.VISIBLE);
            extraItemQuantity.setText("x ".concat(String.valueOf(quantity)));
        } else {
            extraItemQuantity.setVisibility(View.GONE);
        }
        return convertView;
    }

    /**
     * Matches by id rather than by object identity, so separate copies of the same extra all
     * count. It scans the whole selection on every call.
     */
    private int getQuantity(Extra extra) {
        int quantity = 0;
        for (Extra ex : extras) {
            if (extra.getId() == ex.getId()) {
                quantity += 1;
            }
        }
        return quantity;
    }

}
