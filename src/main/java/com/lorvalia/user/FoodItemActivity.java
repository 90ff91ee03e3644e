/*
 * Shows one dish, lets the user pick option extras and a quantity, and returns the configured dish
 * to the calling screen. Two lists drive it: optionGroupList holds the dish's groups with all
 * their extras, and optionSelectionList holds the same groups (matched by id) with only the chosen
 * extras. The adapter reports taps through the two callback methods, which edit
 * optionSelectionList, recompute the price and re-validate. Validation also recolors the confirm
 * button. Confirming either returns the dish as the "Item" result or highlights and scrolls to the
 * first invalid group.
 */
package com.lorvalia.user;

import android.content.Intent;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.text.style.StrikethroughSpan;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.core.content.ContextCompat;
import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import com.bumptech.glide.Glide;
import com.lorvalia.network.model.dish.Dish;
import com.lorvalia.network.model.dish.Extra;
import com.lorvalia.network.model.dish.OptionGroup;
import com.lorvalia.network.util.GeneralUtil;
import com.lorvalia.user.adapters.DishOptionGroupsAdapter;
import com.lorvalia.user.callbacks.OptionQuantityCallback;
import com.lorvalia.user.callbacks.OptionSelectionCallback;
import com.lorvalia.user.helpers.analytics.Analytics;
import com.lorvalia.user.helpers.analytics.Event;
import com.lorvalia.user.helpers.analytics.actions.Action;
import com.lorvalia.user.helpers.analytics.actions.Screen;
import com.lorvalia.user.listeners.others.ImageLoadingListener;
import com.lorvalia.user.views.ToolbarView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

public class FoodItemActivity extends BaseActivity implements OptionSelectionCallback, OptionQuantityCallback {

    private ToolbarView toolbarView;
    private Dish dish;
    /**
     * Full option groups of the dish; handed to the adapter by reference, so it is filled in place
     * with addAll rather than replaced.
     */
    private List<OptionGroup> optionGroupList = new ArrayList<>();
    /**
     * One entry per group holding only chosen extras. It is either restored from the intent or
     * built by setDefaultSelectedOptions. Both the price and validation read it.
     */
    private List<OptionGroup> optionSelectionList = new ArrayList<>();
    /**
     * Multiplies the unit price in updateTotalPrice; the remove button keeps it at 1 or more.
     */
    private int quantity = 1;
    private DishOptionGroupsAdapter optionGroupsAdapter;
    private CardView dishImageLayout;
    private TextView dishName, dishDescription, dishQuantity, dishTotalPrice;
    private ImageView dishImage, dishQuantityRemove, dishQuantityAdd;
    private LinearLayout confirmDishBtn;
    private FrameLayout confirmDishBackground;
    private EditText specialRequest;
    private RecyclerView dishOptionGroups;
    private ProgressBar dishImageLoading;
    /**
     * Stays false until the first failed confirm tap. Before that, an invalid selection only greys
     * the button and the adapter is not told which group failed.
     */
    private boolean canShowError = false;
    private NestedScrollView scrollView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_food_item);
        // A prior selection passed as "OptionSelection" is restored here. updateUI fills in
        // defaults only when this list is empty, so this must run before updateUI.
        if (getIntent().getSerializableExtra("OptionSelection") != null)
            optionSelectionList.addAll((List<OptionGroup>) getIntent().getSerializableExtra("OptionSelection"));
        // Views must be found before listeners and the adapter use them, and the adapter must
        // exist before updateUI calls notifyDataSetChanged on it.
        findViews();
        setListeners();
        initializeAdapters();
        updateUI();
        Analytics.logEvent(FoodItemActivity.this, new Event.View(Screen.DISH), null);
    }

    @Override
    public void onOptionSelectionCallback(Extra foodExtra, boolean isRadio) {
        // A radio tap replaces the group's single choice, while a checkbox tap toggles the extra
        // on or off.
        if (isRadio) updateRadio(foodExtra);
        else updateCheckbox(foodExtra);
        updateTotalPrice();
        // Re-validated after every change: a valid result clears the adapter's highlight, and
        // getInvalidSelection itself turns the button orange.
        OptionGroup invalidOptionGroup = getInvalidSelection();
        if (invalidOptionGroup != null) handleInvalidSelection(invalidOptionGroup);
        else optionGroupsAdapter.setInvalidGroup(null);
        optionGroupsAdapter.notifyDataSetChanged();
    }

    @Override
    public void onOptionQuantityCallback(Extra foodExtra, boolean isAddition) {
        // An addition appends another copy of the same Extra to its selected group, so an extra's
        // quantity is the number of its copies. Example: an extra priced 1.50 added three times
        // adds 4.50 to the unit price.
        if (isAddition) {
            // Finds the group that owns the extra in the full list, then that group's counterpart
            // in the selection by id.
            for (OptionGroup optionGroup : optionGroupList) {
                for (Extra extra : optionGroup.getFoodExtras()) {
                    if (extra.getId() == foodExtra.getId()) {
                        for (OptionGroup selectedOptionGroup : optionSelectionList) {
                            if (selectedOptionGroup.getId() == optionGroup.getId()) {
                                selectedOptionGroup.getFoodExtras().add(foodExtra);
                                break;
                            }
                        }
                    }
                }
            }
        } else {
            // Removes only the first matching copy in each selected group. The break leaves the
            // loop right after remove(i), so the shifted indices are never read.
            for (OptionGroup selectedOptionGroup : optionSelectionList) {
                for (int i = 0; i < selectedOptionGroup.getFoodExtras().size(); i++) {
                    Extra selectedExtra = selectedOptionGroup.getFoodExtras().get(i);
                    if (selectedExtra.getId() == foodExtra.getId()) {
                        selectedOptionGroup.getFoodExtras().remove(i);
                        break;
                    }
                }
            }
        }
        updateTotalPrice();
        OptionGroup invalidOptionGroup = getInvalidSelection();
        if (invalidOptionGroup != null) handleInvalidSelection(invalidOptionGroup);
        else optionGroupsAdapter.setInvalidGroup(null);
        optionGroupsAdapter.notifyDataSetChanged();
    }

    /**
     * Toggles a checkbox extra. If some selected group contains it, every copy is removed from
     * that group and the method returns. Otherwise the extra is appended to the selected group
     * matching the group that owns it.
     */
    private void updateCheckbox(Extra foodExtra) {
        for (OptionGroup selectedOptionGroup : optionSelectionList) {
            boolean foundExtra = false;
            // Removal happens on a copy, which is written back only when a match was found.
            List<Extra> selectedExtras = new ArrayList<>(selectedOptionGroup.getFoodExtras());
            for (Iterator<Extra> iterator = selectedExtras.iterator(); iterator.hasNext(); ) {
                Extra selectedExtra = iterator.next();
                if (selectedExtra.getId() == foodExtra.getId()) {
                    iterator.remove();
                    foundExtra = true;
                }
            }
            if (foundExtra) {
                selectedOptionGroup.setFoodExtras(selectedExtras);
                return;
            }
        }

        for (OptionGroup optionGroup : optionGroupList) {
            for (Extra extra : optionGroup.getFoodExtras()) {
                if (extra.getId() == foodExtra.getId()) {
                    for (OptionGroup selectedOptionGroup : optionSelectionList) {
                        if (selectedOptionGroup.getId() == optionGroup.getId()) {
                            selectedOptionGroup.getFoodExtras().add(foodExtra);
                            return;
                        }
                    }
                }
            }
        }
    }

    /**
     * Does nothing if the extra is already selected in any group. Otherwise the owning group's
     * selection becomes a one-element ArrayList, which stays mutable so later add calls on it
     * still work.
     */
    private void updateRadio(Extra foodExtra) {
        for (OptionGroup selectedOptionGroup : optionSelectionList)
            for (Extra extra : selectedOptionGroup.getFoodExtras())
                if (extra.getId() == foodExtra.getId()) return; // Not allow radio deselect!

        for (OptionGroup optionGroup : optionGroupList) {
            for (Extra extra : optionGroup.getFoodExtras()) {
                if (extra.getId() == foodExtra.getId()) {
                    for (OptionGroup selectedOptionGroup : optionSelectionList) {
                        if (optionGroup.getId() == selectedOptionGroup.getId()) {
                            selectedOptionGroup.setFoodExtras(new ArrayList<>(Collections.singletonList(foodExtra)));
                            return;
                        }
                    }
                }
            }
        }
    }

    /**
     * Fills the screen from the "Dish" extra. If that extra is absent, nothing is filled and dish
     * stays null. The description view is shown only when a description exists, and the image card
     * is hidden when there is no image.
     */
    private void updateUI() {
        dish = (Dish) getIntent().getSerializableExtra("Dish");

        if (dish != null) {
            dishName.setText(dish.getName());
            setToolbarTitle(dish.getPrice(), dish.getPriceDiscount());

            if (dish.getDescription() != null) {
                dishDescription.setVisibility(View.VISIBLE);
                dishDescription.setText(dish.getDescription());
            }
            if (dish.getImage() != null) {
                dishImageLoading.setVisibility(View.VISIBLE);
                Glide.with(this).load(dish.getImage().getOriginal())
                        .listener(new ImageLoadingListener<>(dishImageLoading))
                        .into(dishImage);
            } else dishImageLayout.setVisibility(View.GONE);
            // With option groups, defaults are chosen only when no prior selection was restored,
            // and the price includes options. Without groups, the label shows the dish's final
            // price alone, which matches quantity 1 at start.
            if (dish.getOptionGroups() != null && dish.getOptionGroups().size() > 0) {
                dishOptionGroups.setVisibility(View.VISIBLE);
                optionGroupList.addAll(dish.getOptionGroups());
                if (optionSelectionList.isEmpty()) setDefaultSelectedOptions();
                optionGroupsAdapter.notifyDataSetChanged();
                updateTotalPrice();
            } else dishTotalPrice.setText(GeneralUtil.formatPrice(dish.getFinalPrice()));
        }
    }

    /**
     * Without a discount the title shows the plain price. With one, both prices are inserted into
     * the same string resource and styled with spans.
     */
    private void setToolbarTitle(Float price, Float priceDiscount) {
        String formattedPrice = GeneralUtil.formatPrice(price);
        String title = getString(R.string.item_details_screen_title, formattedPrice);

        if (priceDiscount == null) toolbarView.setTitle(title);
        else {
            String formattedPriceDiscount = GeneralUtil.formatPrice(priceDiscount);
            String priceConcat = formattedPrice + " " + formattedPriceDiscount;
            title = getString(R.string.item_details_screen_title, priceConcat);

            // Assumes the title format puts its argument at the very end. For "10.00" and "8.00",
            // priceConcat is "10.00 8.00" (10 chars): strikethrough covers [L-10, L-5), the old
            // price, and green covers [L-4, L), the discount.
            int priceLineStart = title.length() - priceConcat.length();
            int priceLineEnd = title.length() - (formattedPriceDiscount.length() + 1);
            int priceDiscountStart = title.length() - formattedPriceDiscount.length();
            int priceDiscountEnd = title.length();

            SpannableString spannableString = new SpannableString(title);
            spannableString.setSpan(new StrikethroughSpan(), priceLineStart, priceLineEnd, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            spannableString.setSpan(new ForegroundColorSpan(ContextCompat.getColor(this, R.color.green)), priceDiscountStart, priceDiscountEnd, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            toolbarView.setTitle(spannableString);
        }
    }

    /**
     * Called on every scroll with true once the view cannot scroll further down. That gives a
     * solid dark background at the bottom and a transparent one elsewhere.
     */
    private void updateConfirmDishBackground(boolean edit) {
        if (edit)
            confirmDishBackground.setBackgroundColor(ContextCompat.getColor(this, R.color.oopsieBlackDark));
        else
            confirmDishBackground.setBackgroundColor(ContextCompat.getColor(this, R.color.black_transparent));
    }

    /**
     * Builds one empty selection group per dish group, copying id, name, required flag and choice
     * limits in the same order. It then preselects the first in-stock extra for groups that are
     * required with min and max both 1; every other group starts empty. Example: extras [A out of
     * stock, B, C] in such a group start as [B].
     */
    private void setDefaultSelectedOptions() {
        for (OptionGroup dishOptionGroup : optionGroupList)
            optionSelectionList.add(new OptionGroup(
                    dishOptionGroup.getId(),
                    dishOptionGroup.getName(),
                    new ArrayList<Extra>(),
                    dishOptionGroup.getRequired(),
                    dishOptionGroup.getMinChoices(),
                    dishOptionGroup.getMaxChoices(),
                    dishOptionGroup.getRestaurantId()
            ));
        for (OptionGroup optionGroup : optionGroupList) {
            List<Extra> selectedDefaultExtras = new ArrayList<>();
            if (Integer.valueOf(1).equals(optionGroup.getMinChoices()) && Integer.valueOf(1).equals(optionGroup.getMaxChoices()) && optionGroup.getRequired()) {
                for (Extra extra : optionGroup.getFoodExtras()) {
                    if (extra.getStock()) {
                        selectedDefaultExtras.add(extra);
                        break;
                    }
                }
            }
            // indexOf works because the selection list was just built in the same order as the
            // dish list.
            optionSelectionList.get(optionGroupList.indexOf(optionGroup)).setFoodExtras(selectedDefaultExtras);
        }
        // A required single-choice group with no in-stock extra stays invalid, so the button
        // starts grey. In the valid case getInvalidSelection has already set it orange.
        if (getInvalidSelection() != null)
            confirmDishBtn.setBackground(ContextCompat.getDrawable(FoodItemActivity.this, (R.drawable.rounded_dark_grey_button)));
    }

    /**
     * Sums every selected extra's price, counting repeated copies; null or empty groups add
     * nothing.
     */
    private float getSelectedOptionsTotalPrice() {
        float totalPrice = 0f;
        for (OptionGroup serviceOptionsGroup : optionSelectionList) {
            if (serviceOptionsGroup.getFoodExtras() != null && serviceOptionsGroup.getFoodExtras().size() > 0) {
                for (Extra extra : serviceOptionsGroup.getFoodExtras()) {
                    totalPrice += extra.getPrice();
                }
            }
        }
        return totalPrice;
    }

    private void updateTotalPrice() {
        // Unit price is the dish's final price plus selected options, times quantity. Example:
        // 8.00 with extras 1.50 and 0.50 at quantity 2 shows 20.00.
        float totalPrice = dish.getFinalPrice() + getSelectedOptionsTotalPrice();
        int quantity = this.quantity;
        dishQuantity.setText(String.valueOf(quantity));
        dishTotalPrice.setText(GeneralUtil.formatPrice(totalPrice * quantity));
    }

    private void initializeAdapters() {
        dishOptionGroups.setHasFixedSize(true);
        optionGroupsAdapter = new DishOptionGroupsAdapter(this, this, this, optionGroupList, optionSelectionList);
        // A single-span staggered grid lays the groups out as one vertical column.
        StaggeredGridLayoutManager layoutManagerMenu = new StaggeredGridLayoutManager(1, StaggeredGridLayoutManager.VERTICAL);
        dishOptionGroups.setAdapter(optionGroupsAdapter);
        dishOptionGroups.setLayoutManager(layoutManagerMenu);
    }

    /**
     * Runs two passes. First, a selected group with at least one choice fails if it has fewer than
     * minChoices or more than maxChoices; empty groups are skipped so optional ones may stay
     * empty. Second, each required dish group needs a selected counterpart with a non-empty list.
     * Example: min 2, max 3 with one choice fails the first pass, while zero choices fails only if
     * the group is required. The first failing group is returned.
     */
    private OptionGroup getInvalidSelection() {
        for (int i = 0; i < optionSelectionList.size(); i++) {
            OptionGroup optionGroup = optionSelectionList.get(i);
            int selectionCount = optionGroup.getFoodExtras().size();
            Integer minChoices = optionGroup.getMinChoices();
            Integer maxChoices = optionGroup.getMaxChoices();

            if (selectionCount > 0) {
                if (minChoices != null && selectionCount < minChoices)
                    return optionGroup;
                if (maxChoices != null && selectionCount > maxChoices)
                    return optionGroup;
            }
        }
        for (OptionGroup optionGroup : optionGroupList) {
            if (optionGroup.getRequired()) {
                boolean foundGroup = false;
                for (OptionGroup selectedOptionGroup : optionSelectionList) {
                    if (selectedOptionGroup.getId() == optionGroup.getId()) {
                        if (selectedOptionGroup.getFoodExtras() != null && selectedOptionGroup.getFoodExtras().size() != 0) {
                            foundGroup = true;
                        } else return optionGroup;
                    }
                }
                if (!foundGroup) return optionGroup;
            }
        }
        // Side effect on success: the button turns orange here, so callers only need to grey it on
        // failure.
        confirmDishBtn.setBackground(ContextCompat.getDrawable(this, R.drawable.rounded_orange_button));
        return null;
    }

    /**
     * Always greys the button. The group is highlighted in the adapter only after canShowError is
     * set and only when its id exists in the dish list.
     */
    private void handleInvalidSelection(OptionGroup invalidOptionGroup) {
        if (canShowError) {
            for (int i = 0; i < optionGroupList.size(); i++) {
                if (optionGroupList.get(i).getId() == invalidOptionGroup.getId()) {
                    optionGroupsAdapter.setInvalidGroup(invalidOptionGroup);
                    optionGroupsAdapter.notifyDataSetChanged();
                    break;
                }
            }
        }
        confirmDishBtn.setBackground(ContextCompat.getDrawable(FoodItemActivity.this, R.drawable.rounded_dark_grey_button));
    }

    /**
     * Reads the group the adapter marked invalid, finds its position in the dish list, and scrolls
     * the outer scroll view toward that row. The confirm listener calls handleInvalidSelection
     * with canShowError already true, so the mark is set first.
     */
    private void scrollToInvalidGroup() {
        OptionGroup invalidOptionGroup = optionGroupsAdapter.getInvalidGroup();
        for (int i = 0; i < optionGroupList.size(); i++) {
            if (optionGroupList.get(i).getId() == invalidOptionGroup.getId()) {
                // Adds the RecyclerView's top within its own parent to the row's top within the
                // RecyclerView.
                int y = ((View) dishOptionGroups.getChildAt(i).getParent()).getTop() + dishOptionGroups.getChildAt(i).getTop();
                scrollView.smoothScrollTo(0, 0);
                scrollView.smoothScrollTo(0, y);
                break;
            }
        }
    }

    /**
     * Hands the configured dish back with RESULT_OK under "Item" and closes the screen.
     */
    private void addToCart() {
        Intent dataIntent = new Intent();
        dataIntent.putExtra("Item", getConfiguredDish());
        setResult(RESULT_OK, dataIntent);
        finish();
    }

    private void setListeners() {
        toolbarView.setBtnExitClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        scrollView.getViewTreeObserver().addOnScrollChangedListener(new ViewTreeObserver.OnScrollChangedListener() {
            @Override
            public void onScrollChanged() {
                // Passes true when the scroll view cannot move further down, meaning it sits at
                // the bottom.
                updateConfirmDishBackground(!scrollView.canScrollVertically(1));
            }
        });

        dishQuantityAdd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // No upper limit is applied to the quantity.
                quantity++;
                updateTotalPrice();
            }
        });

        dishQuantityRemove.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (quantity > 1) {
                    quantity--;
                    updateTotalPrice();
                }
            }
        });

        confirmDishBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clears any earlier highlight before re-validating, so a group that is now valid
                // is no longer marked.
                optionGroupsAdapter.setInvalidGroup(null);
                OptionGroup invalidOptionGroup = getInvalidSelection();
                if (invalidOptionGroup == null) {
                    Analytics.logEvent(getApplicationContext(), new Event.Interaction(Screen.DISH, Action.ADD_TO_CART), null);
                    addToCart();
                } else {
                    // From now on, invalid changes made through the callbacks are highlighted too.
                    canShowError = true;
                    handleInvalidSelection(invalidOptionGroup);
                    scrollToInvalidGroup();
                }
            }
        });
    }

    /**
     * Changes and returns the same Dish read from the intent: the quantity, the pruned selection
     * and the special request text are set on it.
     */
    private Dish getConfiguredDish() {
        if (optionSelectionList != null && !optionSelectionList.isEmpty()) clearEmptyOptionGroups();
        dish.setQuantity(quantity);
        dish.setOptionGroups(optionSelectionList);
        dish.setSpecialNotes(specialRequest.getText().toString());
        return dish;
    }

    private void clearEmptyOptionGroups() {
        for (Iterator<OptionGroup> iterator = optionSelectionList.iterator(); iterator.hasNext(); ) {
            OptionGroup optionGroup = iterator.next();
            if (optionGroup.getFoodExtras() == null || optionGroup.getFoodExtras().size() == 0)
                iterator.remove();
        }
        // When every group was empty, the dish receives null instead of an empty list.
        if (optionSelectionList.size() == 0)
            optionSelectionList = null;
    }

    /**
     * Ids come from two resource classes, the app module's R and this package's R; this must run
     * before any other setup.
     */
    private void findViews() {
        toolbarView = findViewById(com.lorvalia.user.app.R.id.toolbar);
        scrollView = findViewById(R.id.food_item_scroll);
        dishImageLayout = findViewById(R.id.dish_image_layout);
        dishImage = findViewById(R.id.dish_image);
        dishImageLoading = findViewById(R.id.dish_image_loading);
        dishQuantityRemove = findViewById(R.id.dish_quantity_remove);
        dishQuantityAdd = findViewById(R.id.dish_quantity_Add);
        dishName = findViewById(R.id.dish_name);
        dishDescription = findViewById(R.id.dish_description);
        dishQuantity = findViewById(R.id.dish_quantity);
        dishTotalPrice = findViewById(R.id.dish_total_price);
        dishOptionGroups = findViewById(R.id.dish_option_groups_list);
        specialRequest = findViewById(com.lorvalia.user.app.R.id.special_request_input);
        confirmDishBtn = findViewById(R.id.confirm_dish_btn);
        confirmDishBackground = findViewById(R.id.confirm_dish_background);
    }
}
