/*
 * Shows the option groups of one order item, each as a group name followed by a nested list of the
 * extras chosen in it. For every row, getView first collapses the group's extras to one per id. It
 * then builds an OrderDetailsExtrasAdapter that displays the collapsed list and also receives the
 * full list.
 */
package com.lorvalia.user.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.lorvalia.network.model.dish.Extra;
import com.lorvalia.network.model.dish.OptionGroup;
import com.lorvalia.user.R;
import com.lorvalia.user.helpers.utils.LayoutUtil;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;

public class OrderDetailsOptionsAdapter extends ArrayAdapter<OptionGroup> {

    private Context context;

    OrderDetailsOptionsAdapter(@NonNull Context context, ArrayList<OptionGroup> optionGroups) {
        super(context, 0, optionGroups);
        this.context = context;
    }

    @NonNull
    @Override
    public View getView(int position, @Nullable View convertView, @NonNull ViewGroup parent) {
        OptionGroup optionGroup = getItem(position);
        List<Extra> foodExtras = optionGroup.getFoodExtras();
        // Called before the row view is prepared; a null extras list makes set.addAll throw.
        List<Extra> uniqueExtras = removeDuplicates(foodExtras);

        if (convertView == null) {
            convertView = LayoutInflater.from(getContext())
                    .inflate(R.layout.order_details_option_item, parent, false);
        }

        TextView orderItemOptionGroupName = convertView.findViewById(R.id.order_item_option_group_name);
        ListView orderItemOptionList = convertView.findViewById(R.id.order_item_option_list);

        // With no extras the group name is hidden; otherwise the name gets ": " appended, so
        // "Sauce" is shown as "Sauce: ".
        if (uniqueExtras.size() > 0) {
            OrderDetailsExtrasAdapter orderDetailsExtrasAdapter =
                    new OrderDetailsExtrasAdapter(context, new ArrayList<>(uniqueExtras), foodExtras);
            orderItemOptionList.setVisibility(View.VISIBLE);
            orderItemOptionList.setAdapter(orderDetailsExtrasAdapter);
            LayoutUtil.justifyListViewHeightBasedOnChildren(orderItemOptionList);
            orderItemOptionGroupName.setText(optionGroup.getName().concat(": "));
        } else {
            orderItemOptionGroupName.setVisibility(View.GONE);
        }

        return convertView;
    }

    // Collapses extras that share the same id
    private List<Extra> removeDuplicates(List<Extra> list) {
        // The TreeSet treats extras with equal ids as one element and keeps the first one added,
        // so ids [5, 2, 5] become [2, 5], sorted by id, with the first 5 kept.
        Set<Extra> set = new TreeSet<>(new Comparator<Extra>() {
            @Override
            public int compare(Extra o1, Extra o2) {
                return Integer.compare(o1.getId(), o2.getId());
            }
        });
        set.addAll(list);
        return new ArrayList<>(set);
    }

}
