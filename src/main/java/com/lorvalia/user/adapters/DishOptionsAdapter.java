/*
 * Lists the extras of a single option group. For each extra, it works out from the group's
 * selection list whether the extra is selected and how many times it was chosen. These values are
 * passed, together with the single-choice flag, to the holder's setupItem. Each holder is built
 * with both the selection callback and the quantity callback. Selection is matched by id, and the
 * selection list is stored by reference rather than copied.
 */
package com.lorvalia.user.adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.lorvalia.network.model.dish.Extra;
import com.lorvalia.user.R;
import com.lorvalia.user.adapters.viewholders.DishOptionVH;
import com.lorvalia.user.callbacks.OptionQuantityCallback;
import com.lorvalia.user.callbacks.OptionSelectionCallback;

import java.util.List;

public class DishOptionsAdapter extends RecyclerView.Adapter<DishOptionVH> {

    private OptionSelectionCallback selectionCallback;
    private OptionQuantityCallback quantityCallback;
    private List<Extra> optionList;
    private List<Extra> optionSelectionList;
    private boolean isOption; //defines if option is option or extra

    DishOptionsAdapter (OptionSelectionCallback selectionCallback, OptionQuantityCallback quantityCallback,
                        List<Extra> items, List<Extra> optionSelectionList, boolean isOption) {

        this.selectionCallback = selectionCallback;
        this.quantityCallback = quantityCallback;
        this.isOption = isOption;
        this.optionList = items;
        this.optionSelectionList = optionSelectionList;
    }

    @NonNull
    @Override
    public DishOptionVH onCreateViewHolder (@NonNull ViewGroup viewGroup, int viewType) {
        View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.dish_option_item, null);
        return new DishOptionVH(view, selectionCallback, quantityCallback);
    }

    @Override
    public void onBindViewHolder (@NonNull final DishOptionVH vh, final int position) {
        // The holder receives the extra, the mode and the state derived from the selection list in
        // a single call. A row's look therefore depends on both the extra and the current
        // selections.
        Extra option = optionList.get(position);
        boolean isSelected = isSelected(option);
        int quantity = getQuantity(option);
        vh.setupItem(option, isOption, isSelected, quantity);
    }

    @Override
    public int getItemCount() {
        return optionList.size();
    }

    private boolean isSelected (Extra option) {

        //RadioButton(isOption=true) selected if it matches the first selection, or if nothing is selected yet
        if (isOption) {
            // With no selection yet, every row of a single-choice group reports itself as
            // selected.
            if (optionSelectionList.isEmpty()) {
                return true;
            }
            // For a single choice, only the first entry of the selection list is consulted, and
            // any later entries are ignored.
            return (option.getId() == optionSelectionList.get(0).getId());
        }

        //Checkbox(isOption=false) isSelected if option exists in selected extras list
        if (!optionSelectionList.isEmpty()) {
            // Any entry with the same id counts as selected, however many times that id appears in
            // the list.
            for (Extra selectedOption : optionSelectionList) {
                if (selectedOption.getId() == option.getId()) {
                    return true;
                }
            }
        }
        return false;
    }

    private int getQuantity(Extra option) {

        // This check only skips the loop, because an empty list would also produce a count of 0.
        if (optionSelectionList.isEmpty()) return 0;

        int quantity = 0;
        //Count how many times the option appears in the selection list
        for (Extra selectedOption : optionSelectionList) {
            if (selectedOption.getId() == option.getId()) {
                quantity += 1;
            }
        }
        return quantity;
    }
}
