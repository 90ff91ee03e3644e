/*
 * Fills a list menu with dish category names and, next to each name, the number of dishes in that
 * category. The counts come from a second list that is read by the same position as the names.
 * Tapping a row passes that row's category name to the selection callback. Recycled views are
 * reused, and their fields are rewritten on every call.
 */
package com.lorvalia.user.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.lorvalia.user.R;
import com.lorvalia.user.callbacks.DishCategorySelectionCallback;

import java.util.ArrayList;
import java.util.List;

public class DishCategorySelectionMenuAdapter extends ArrayAdapter<String> {

    private DishCategorySelectionCallback callback;
    private List<Integer> categoryDishCountList;

    public DishCategorySelectionMenuAdapter (Context context, DishCategorySelectionCallback callback,
                                             ArrayList<String> categoryList, List<Integer> categoryCountList) {
        super(context, 0, categoryList);
        this.callback = callback;
        this.categoryDishCountList = categoryCountList;
    }

    @NonNull
    @Override
    public View getView (int position, @Nullable View convertView, @NonNull ViewGroup parent) {
        final String categoryName = getItem(position);
        // The count list is indexed in parallel with the names, so it must be at least as long as
        // the name list. A null count prints as "null" because String.valueOf(Object) is used.
        Integer categoryCount = categoryDishCountList.get(position);

        if (convertView == null) {
            convertView = LayoutInflater.from(getContext()).inflate(R.layout.dish_category_selection_menu_item, parent, false);
        }

        LinearLayout filterOptionLayout = convertView.findViewById(R.id.dish_category_menu_item);
        TextView filterOptionName = convertView.findViewById(R.id.dish_category_title);
        TextView filterOptionCount = convertView.findViewById(R.id.dish_category_count);

        filterOptionName.setText(categoryName);
        filterOptionCount.setText(String.valueOf(categoryCount));

        // A new listener is set on every bind, replacing any listener left on a recycled view. It
        // captures this row's name, so a tap always reports the category the row currently shows.
        filterOptionLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick (View v) {
                callback.onDishCategorySelectionCallback(categoryName);
            }
        });
        return convertView;
    }

}
