/*
 * Renders one entry per option group of a checkout item, showing the group name followed by a
 * nested list of its chosen extras. The group's extras are reduced to one per id for display. The
 * unreduced list is passed along so the nested CheckoutOrdersExtrasAdapter can count how many
 * times each extra was chosen. A group with no extras has its name hidden.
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

public class CheckoutOrdersOptionsAdapter extends ArrayAdapter<OptionGroup> {
    
    private Context context;
    
    CheckoutOrdersOptionsAdapter (Context context, ArrayList<OptionGroup> items) {
        super(context, 0, items);
        this.context = context;
    }
    
    @NonNull
    @Override
    public View getView (int position, @Nullable View convertView, @NonNull ViewGroup parent) {
        OptionGroup optionGroup = getItem(position);
        // This list keeps duplicates because the counts are taken from it. The filtered list
        // beside it gives one row per id.
        List<Extra> selectedExtras = optionGroup.getFoodExtras();
        List<Extra> filteredExtras = removeDuplicates(selectedExtras);
        
        if (convertView == null) {
            convertView = LayoutInflater.from(getContext()).inflate(R.layout.checkout_order_option_item, parent, false);
        }
        
        TextView optionGroupName = convertView.findViewById(R.id.order_item_option_group_name);
        ListView optionList = convertView.findViewById(R.id.order_item_option_list);
        
        
        // The nested adapter, its list and the group name with a trailing ": " are set up only
        // when at least one extra exists.
        if (filteredExtras.size() > 0) {
            CheckoutOrdersExtrasAdapter optionItemsAdapter = new CheckoutOrdersExtrasAdapter(
                    context, new ArrayList<>(filteredExtras), selectedExtras);
            optionList.setVisibility(View.VISIBLE);
            optionList.setAdapter(optionItemsAdapter);
            // This is called once the adapter is set, so it acts on a list that already has its
            // rows.
            LayoutUtil.justifyListViewHeightBasedOnChildren(optionList);
            optionGroupName.setText(optionGroup.getName().concat(": "));
        }
        else {
            optionGroupName.setVisibility(View.GONE);
        }
        return convertView;
    }
    
    /**
     * The id comparator treats extras with equal ids as one entry. TreeSet keeps the first such
     * extra added and ignores later ones, and it iterates in ascending id order. For example, ids
     * [7, 3, 7] come back as [3, 7].
     */
    private List<Extra> removeDuplicates (List<Extra> list) {
        
        Set<Extra> set = new TreeSet<>(new Comparator<Extra>() {
            @Override
            public int compare (Extra o1, Extra o2) {
                return Long.compare(o1.getId(), o2.getId());
            }
        });
        set.addAll(list);
        
        return new ArrayList<Extra>(set);
    }
    
}
