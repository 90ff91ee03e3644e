/*
 * Looks up the views of one option group row. The row has a header with name, selection and
 * required labels, above a nested RecyclerView for the group's options, and the holder fills none
 * of them itself.
 */
package com.lorvalia.user.adapters.viewholders;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.lorvalia.user.R;

public class DishOptionGroupVH extends RecyclerView.ViewHolder {

    public LinearLayout optionGroupLayout;
    public TextView optionGroupName, optionGroupSelection, optionGroupRequired;
    public RecyclerView optionGroupsItemRecycler;

    public DishOptionGroupVH(View itemView) {
        super(itemView);

        optionGroupLayout = itemView.findViewById(R.id.option_group_layout);
        optionGroupSelection = itemView.findViewById(R.id.option_group_selection);
        optionGroupName = itemView.findViewById(R.id.option_group_name);
        optionGroupsItemRecycler = itemView.findViewById(R.id.option_group_item_list);
        optionGroupRequired = itemView.findViewById(R.id.option_group_required);
    }
}
