/*
 * Renders one extra of a dish, either as a radio-button choice or as a checkbox with an optional
 * quantity stepper, and greys it out when it is out of stock. setupItem must run on every bind. It
 * stores the Extra and the mode that the click listeners report, takes the radio or checkbox path,
 * and clears any sold-out styling left from an earlier bind before applying it again. Taps change
 * nothing here: they go to the two callbacks, and the row only shows new values after setupItem is
 * called again.
 */
package com.lorvalia.user.adapters.viewholders;

import android.content.res.ColorStateList;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.lorvalia.network.model.dish.Extra;
import com.lorvalia.user.R;
import com.lorvalia.user.callbacks.OptionQuantityCallback;
import com.lorvalia.user.callbacks.OptionSelectionCallback;

public class DishOptionVH extends RecyclerView.ViewHolder {

    private TextView optionName, optionPrice, optionSoldOut, quantityText;
    private ImageView quantityAdd, quantityRemove;
    private LinearLayout quantityLayout;

    /**
     * True for a radio-style choice, false for a checkbox extra. It is passed back with each
     * selection tap.
     */
    private boolean isOption = false;
    private Extra option;
    /**
     * The name's original colours, captured before any grey is applied, so a recycled row can be
     * restored.
     */
    private ColorStateList optionNameColors;

    public DishOptionVH(View itemView, final OptionSelectionCallback selectionCallback, final OptionQuantityCallback quantityCallback) {
        super(itemView);

        quantityLayout = itemView.findViewById(R.id.item_quantity_layout);
        quantityAdd = itemView.findViewById(R.id.item_quantity_add);
        quantityRemove = itemView.findViewById(R.id.item_quantity_remove);
        quantityText = itemView.findViewById(R.id.item_quantity);
        optionName = itemView.findViewById(R.id.option_item);
        optionPrice = itemView.findViewById(R.id.option_price);
        optionSoldOut = itemView.findViewById(R.id.option_sold_out);
        optionNameColors = optionName.getTextColors();

        optionName.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectionCallback.onOptionSelectionCallback(option, isOption);
            }
        });

        quantityAdd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // True means add and false means remove. The holder never changes a quantity
                // itself.
                quantityCallback.onOptionQuantityCallback(option, true);
            }
        });

        quantityRemove.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                quantityCallback.onOptionQuantityCallback(option, false);
            }
        });
    }

    public void setupItem(Extra option, boolean isOption, boolean isChecked, int quantity) {
        this.option = option;
        this.isOption = isOption;
        optionName.setText(option.getName());
        optionPrice.setText(option.getFormattedUnitPrice());

        // A radio option always shows its price and hides the stepper. For a checkbox extra,
        // handleQuantity decides both.
        if(isOption) {
            optionPrice.setVisibility(View.VISIBLE);
            showRadioButton(isChecked);
        }
        else {
            handleQuantity(quantity);
            showCheckBox(isChecked);
        }

        // A recycled holder may have shown a sold-out option.
        optionSoldOut.setVisibility(View.GONE);
        optionName.setTextColor(optionNameColors);
        optionName.setClickable(true);
        // Sold-out handling runs last, so it overrides the price, stepper and check mark chosen
        // above.
        if(!option.getStock())
            handleSoldOut();
    }

    private void showRadioButton(boolean isChecked) {
        quantityLayout.setVisibility(View.GONE);
        if(isChecked) {
            optionName.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_radiobutton_selected, 0, 0, 0);
        }
        else {
            optionName.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_radiobutton_unselected, 0, 0, 0);
        }
    }

    private void showCheckBox(boolean isChecked) {
        if(isChecked) {
            optionName.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_checkbox_selected, 0, 0, 0);
        }
        else {
            optionName.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_checkbox_unselected, 0, 0, 0);
        }
    }

    private void handleQuantity(int quantity) {
        // Everything is reset to the zero-quantity state first, so views from a recycled row do
        // not linger.
        quantityLayout.setVisibility(View.GONE);
        quantityAdd.setVisibility(View.GONE);
        quantityText.setVisibility(View.GONE);
        quantityRemove.setVisibility(View.GONE);
        optionPrice.setVisibility(View.VISIBLE);

        // Quantity 0 shows only the price. Quantity 1 adds the plus button beside the price.
        // Quantity 2 or more shows minus, count and plus and hides the price; for example, 3
        // displays "3". A negative value matches no branch and looks the same as 0.
        if(quantity == 0)
            return;

        else if(quantity == 1) {
            quantityLayout.setVisibility(View.VISIBLE);
            quantityAdd.setVisibility(View.VISIBLE);
        }
        else if(quantity > 1) {
            quantityLayout.setVisibility(View.VISIBLE);
            quantityAdd.setVisibility(View.VISIBLE);
            quantityText.setVisibility(View.VISIBLE);
            quantityRemove.setVisibility(View.VISIBLE);
            optionPrice.setVisibility(View.GONE);
            quantityText.setText(String.valueOf(quantity));
        }
    }

    private void handleSoldOut() {
        optionSoldOut.setVisibility(View.VISIBLE);
        optionPrice.setVisibility(View.GONE);
        quantityLayout.setVisibility(View.GONE);

        optionName.setTextColor(ContextCompat.getColor(itemView.getContext(), R.color.grey_opacity50));
        // Name taps stop here. The add and remove buttons keep their listeners, but they sit
        // inside the hidden stepper.
        optionName.setClickable(false);

        if(isOption)
            showRadioButton(false);
        else showCheckBox(false);
    }
}
