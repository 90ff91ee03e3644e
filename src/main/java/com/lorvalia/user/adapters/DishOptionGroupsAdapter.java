/*
 * Renders each option group of a dish as a card showing its name, a required badge, and a text
 * describing the allowed number of choices. Each card holds a nested single-column RecyclerView
 * driven by a new DishOptionsAdapter. That adapter receives the group's extras, the extras already
 * chosen for this group, and whether the group acts as a single choice. The selection list is
 * searched by group id to find the prior choices. A group passed to setInvalidGroup is drawn in
 * red at its next bind.
 */
package com.lorvalia.user.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import com.lorvalia.network.model.dish.Extra;
import com.lorvalia.network.model.dish.OptionGroup;
import com.lorvalia.user.R;
import com.lorvalia.user.adapters.viewholders.DishOptionGroupVH;
import com.lorvalia.user.callbacks.OptionQuantityCallback;
import com.lorvalia.user.callbacks.OptionSelectionCallback;

import java.util.ArrayList;
import java.util.List;

public class DishOptionGroupsAdapter extends RecyclerView.Adapter<DishOptionGroupVH> {

    private OptionSelectionCallback selectionCallback;
    private OptionQuantityCallback quantityCallback;
    private Context context;
    private List<OptionGroup> optionGroupList;
    private List<OptionGroup> optionSelectionList;
    /**
     * Null means that no group is flagged. It is compared by id, so a different object with the
     * same id still matches.
     */
    private OptionGroup invalidGroup = null;

    public DishOptionGroupsAdapter (Context ct, OptionSelectionCallback selectionCallback,
                                    OptionQuantityCallback quantityCallback, List<OptionGroup> items,
                                    List<OptionGroup> optionSelectionList) {

        this.context = ct;
        this.selectionCallback = selectionCallback;
        this.quantityCallback = quantityCallback;
        this.optionGroupList = items;
        this.optionSelectionList = optionSelectionList;
    }

    @NonNull
    @Override
    public DishOptionGroupVH onCreateViewHolder (@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.dish_option_group_item, null);
        return new DishOptionGroupVH(view);
    }

    @Override
    public void onBindViewHolder (@NonNull DishOptionGroupVH holder, int position) {
        OptionGroup optionGroup = optionGroupList.get(position);

        // Min and max choices may be null, as the dish screen's validator allows: no bound.
        if (optionGroup.getRequired()) {
            // The badge's visibility is only ever set to visible. Because each position has its
            // own view type, a holder is never rebound to a different group.
            holder.optionGroupRequired.setVisibility(View.VISIBLE);
        }

        String minMaxSelection = getMinMaxChoicesString(optionGroup.getMinChoices(), optionGroup.getMaxChoices());

        // The flagged group gets a red outline, red selection text and, if it is required, a red
        // badge. Every other group gets the normal background, grey-blue text and, if required, an
        // orange badge.
        if (invalidGroup != null && optionGroup.getId() == invalidGroup.getId()) {
            holder.optionGroupLayout.setBackground(ContextCompat.getDrawable(context, R.drawable.bg_rounded_oopsie_black_stoke_red));
            holder.optionGroupSelection.setTextColor(ContextCompat.getColor(context, R.color.red));

            if (optionGroup.getRequired()) {
                holder.optionGroupRequired.setBackground(ContextCompat.getDrawable(context, R.drawable.bg_rounded_red));
            }
        } else {
            holder.optionGroupLayout.setBackground(ContextCompat.getDrawable(context, R.drawable.bg_rounded_oopsie_black));
            holder.optionGroupSelection.setTextColor(ContextCompat.getColor(context, R.color.grey_blue));

            if (optionGroup.getRequired()) {
                holder.optionGroupRequired.setBackground(ContextCompat.getDrawable(context, R.drawable.bg_rounded_orange));
            }
        }
        holder.optionGroupSelection.setText(minMaxSelection);
        holder.optionGroupName.setText(optionGroup.getName());

        //Setup nested recycler view with option choices
        holder.optionGroupsItemRecycler.setHasFixedSize(true);

        // Every bind creates a fresh child adapter from the group's extras, its prior selections
        // and the single-choice flag. Any state held by the previous child adapter is not carried
        // over.
        DishOptionsAdapter optionsAdapter = new DishOptionsAdapter(
                selectionCallback, quantityCallback, optionGroup.getFoodExtras(),
                getSelectedOptionsByGroup(optionGroup.getId()), isOption(optionGroup));
        // One span in the vertical direction lays the options out as a single column.
        StaggeredGridLayoutManager staggeredGridLayoutManager = new StaggeredGridLayoutManager(1, StaggeredGridLayoutManager.VERTICAL);

        holder.optionGroupsItemRecycler.setAdapter(optionsAdapter);
        holder.optionGroupsItemRecycler.setLayoutManager(staggeredGridLayoutManager);
    }

    @Override
    public int getItemViewType(int position) {
        // Returning the position gives every group its own view type, so no holder is shared
        // between groups.
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getItemCount() {
        return optionGroupList.size();
    }

    /**
     * Copies the extras of the first selection group whose id matches into a new list. If no group
     * matches, the result is an empty list, which the child adapter treats as nothing selected.
     */
    private List<Extra> getSelectedOptionsByGroup(int groupId) {
        List<Extra> optionList = new ArrayList<>();
        for (OptionGroup group : optionSelectionList) {
            if (group.getId() == groupId) {
                optionList.addAll(group.getFoodExtras());
                break;
            }
        }
        return optionList;
    }

    private boolean isOption (OptionGroup optionGroup) {

        //true if min = 1 and max = 1 and Required
        Integer minChoices = optionGroup.getMinChoices();
        Integer maxChoices = optionGroup.getMaxChoices();

        // Integer.equals is used so that a null bound yields false instead of an unboxing
        // exception. Only a required group with a minimum of 1 and a maximum of 1 counts as single
        // choice; every other group is multi-select.
        return (Integer.valueOf(1).equals(minChoices) && Integer.valueOf(1).equals(maxChoices) && optionGroup.getRequired());
    }

    /**
     * This only stores the group. The highlight appears the next time the affected rows are bound.
     */
    public void setInvalidGroup (OptionGroup group) {
        this.invalidGroup = group;
    }

    public OptionGroup getInvalidGroup() {
        return invalidGroup;
    }

    private String getMinMaxChoicesString (Integer min, Integer max) {
        // A null bound is no bound, written 0 as above.
        if (min == null) min = 0;
        if (max == null) max = 0;

        // Worked cases: min 2 and max 2 give "select 2"; min 0 and max 3 give "at most 3"; min 2
        // with no max gives "select 2"; min 1 and max 3 give "between 1 and 3"; both null give
        // "select 0" through this first branch.
        if (min.equals(max)) {
            return context.getString(R.string.option_group_select, String.valueOf(min));
        } else if (min==0 && max>0) {
            return context.getString(R.string.option_group_select_at_most, String.valueOf(max));
        } else if (max==0 && min>0) {
            return context.getString(R.string.option_group_select, String.valueOf(min));
        } else {
            return context.getString(R.string.option_group_select_between, String.valueOf(min), String.valueOf(max));
        }
    }

}
