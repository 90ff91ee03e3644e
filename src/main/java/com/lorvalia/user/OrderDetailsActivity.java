/*
 * Shows one order's details: the restaurant, a status badge, the items, the total and discount,
 * the pickup PIN, kitchen notes, status history, the cancel reason and the rating. onCreate binds
 * the views, wires the listeners and registers a local broadcast receiver. It then either fetches
 * the order through OrderClient from the "IdOrderSelected" extra, or reads a serialized "Order"
 * extra and renders it at once with updateUI. The order field is shared by updateUI, the click
 * handlers, the rating result and the receiver, so each of them needs it set before running. A
 * rating submitted on OrderRatingActivity comes back through onActivityResult and is returned to
 * the caller when the back button finishes the screen.
 */
package com.lorvalia.user;

import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.core.content.ContextCompat;
import androidx.core.widget.NestedScrollView;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import com.bumptech.glide.Glide;
import com.crashlytics.android.Crashlytics;
import com.lorvalia.network.clients.DishClient;
import com.lorvalia.network.clients.OrderClient;
import com.lorvalia.network.model.dish.Dish;
import com.lorvalia.network.model.order.CancelReason;
import com.lorvalia.network.model.order.Order;
import com.lorvalia.network.model.restaurant.Restaurant;
import com.lorvalia.network.util.GeneralUtil;
import com.lorvalia.user.adapters.OrderDetailsAdapter;
import com.lorvalia.user.helpers.analytics.Analytics;
import com.lorvalia.user.helpers.analytics.Event;
import com.lorvalia.user.helpers.analytics.actions.Screen;
import com.lorvalia.user.helpers.utils.LayoutUtil;
import com.lorvalia.user.helpers.utils.OrderUtil;
import com.lorvalia.user.listeners.order.OrderAgainListener;
import com.lorvalia.user.listeners.order.OrderListener;
import com.lorvalia.user.listeners.others.ImageLoadingListener;
import com.lorvalia.user.views.OrderUpdatesView;
import com.lorvalia.user.views.RatingItemLayout;

import java.io.Serializable;
import java.util.List;

public class OrderDetailsActivity extends BaseActivity {

    /**
     * Request code for OrderRatingActivity; onActivityResult only takes results that carry this
     * code.
     */
    private static final int  REVIEW_RC = 95;

    //region VIEWS
    public ProgressDialog loadingDialog;
    private ImageView btnBack;
    private NestedScrollView scrollOrderDetails;
    private ImageView restaurantImage;
    private TextView restaurantName;
    private ProgressBar restaurantImageLoading;
    private TextView orderStatus;
    private CardView orderHistory;
    private OrderUpdatesView orderUpdatesView;
    private TextView orderId;
    private TextView orderDate;
    private RecyclerView listOrderItems;
    private TextView orderTotal;
    private TextView orderDiscount;
    private TextView orderReviewLabel;
    private TextView orderCancelReason;
    private TextView btnOrderReview;
    private TextView btnOrderPin;
    private TextView btnOrderAgain;
    private LinearLayout orderReview;
    private LinearLayout discountLayout;
    private RatingItemLayout orderRating;
    private CardView viewSpecialNotes;
    private TextView orderSpecialNotes;
    private CardView viewOrderCancelReason;
    private TextView orderCancelReasonTitle;
    //endregion

    //region DATA
    public Order order;
    /**
     * -1 means no rating was submitted from this screen; only onActivityResult changes it, and the
     * back button returns a result only when it differs from -1.
     */
    private int rating = -1;

    /**
     * Created in setupBroadcastReceiver and unregistered through the same manager in onDestroy.
     */
    private BroadcastReceiver updateReceiver;
    private LocalBroadcastManager broadcastManager;
    //endregion

    // region LIFECYCLE

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_order_details);

        // Must run first, because setListeners and handleIntent dereference the views and the
        // loadingDialog that it assigns.
        findViews();
        setListeners();
        // The receiver is registered before the order is loaded, so an update can arrive while
        // order is still null; onReceive catches that case.
        setupBroadcastReceiver();
        handleIntent();

        Analytics.logEvent(this, new Event.View(Screen.ORDER_DETAIL), null);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with the registration in setupBroadcastReceiver so the receiver does not outlive
        // the activity.
        broadcastManager.unregisterReceiver(updateReceiver);
    }

    private void handleIntent() {
        if (getIntent() != null) {
            // 0 is both the default and the "no id" marker, so an order id of 0 is never fetched
            // and falls through to the serialized extra.
            int orderSelected = getIntent().getIntExtra("IdOrderSelected", 0);
            if (orderSelected != 0) {
                // Nothing in this class dismisses the dialog or calls updateUI on this path; the
                // fetched order is handed to the OrderListener built with this activity.
                loadingDialog.show();
                OrderClient.getById(orderSelected, new OrderListener(this));
            } else {
                // With no id, the order has to come from the "Order" extra, because updateUI
                // dereferences it straight away.
                order = (Order) getIntent().getSerializableExtra("Order");
                updateUI();
            }
        }
    }

    /**
     * Each optional section is only ever switched to VISIBLE here, when its data is present, and
     * never hidden, so otherwise the layout's own visibility stays in place.
     */
    public void updateUI() {
        orderId.setText("#".concat(String.valueOf(order.getId())));
        orderTotal.setText(GeneralUtil.formatPrice(order.getPrice()));

        orderDate.setText(com.lorvalia.user.helpers.utils.GeneralUtil.formatDate(this,
                order.getLatestStatusUpdateDate()));

        // The raw Float is concatenated, so a discount of 2.5 shows as "- $2.5"; null or zero
        // leaves the discount row as the layout has it.
        Float discount = order.getDiscountPriceApplied();
        if (discount != null && discount > 0) {
            discountLayout.setVisibility(View.VISIBLE);
            orderDiscount.setText("- $" + discount);
        }

        showOrderStatus();

        // Get dishes menu to try ordering again
        if (order.isFinalStatus()) {
            // The response goes to an OrderAgainListener holding this activity; showOrderAgain is
            // the method here that takes a dish list.
            DishClient.getByRestaurant(order.getRestaurantId(), new OrderAgainListener(this));
        }

        // Order PIN handling
        if (order.getStatus() == Order.STATUS_READY && order.getPinNumber() != null) {
            // The button needs both the ready status and a non-null PIN; it shows the formatted
            // PIN, and tapping it opens OrderPickupPinActivity.
            btnOrderPin.setVisibility(View.VISIBLE);
            btnOrderPin.setText(order.getFormattedPin());
        }

        // Order special notes handling
        if (order.getMessageKitchen() != null) {
            viewSpecialNotes.setVisibility(View.VISIBLE);
            orderSpecialNotes.setText(order.getMessageKitchen());
        }

        // Order history handling
        if (order.getOrderStatusUpdates() != null && order.getOrderStatusUpdates().size() > 0) {
            orderHistory.setVisibility(View.VISIBLE);
            orderUpdatesView.setup(order,null);
        }

        // Order canceled/rejected reason handling
        if (order.getStatus() == Order.STATUS_CANCELED) {
            // Id 99 is checked before the text, so it wins even when text is present; otherwise a
            // null or empty text is resolved by id, and any other text goes through
            // getStringResById.
            CancelReason cancelReason = order.getCancelReason();
            if (cancelReason != null) {
                viewOrderCancelReason.setVisibility(View.VISIBLE);

                // Payment denied (special case for rejected orders)
                if (cancelReason.getId() == 99) {
                    String cancelReasonText = getString(R.string.refused_order_screen_msg_payment_denied);
                    orderCancelReason.setText(cancelReasonText);
                } else if (cancelReason.getText() == null || cancelReason.getText().isEmpty()) {
                    // Out of stock
                    if ((cancelReason.getId() == 1) ||
                            (cancelReason.getId() == 2))
                    {
                        // For items ["Soup", "Salad"] the loop builds the out-of-stock prefix, a
                        // space, then "Soup, Salad.", with a comma after each name and a period
                        // after the last.
                        List<String> itemsOutOfStock = order.getOutOfStockItemNames();
                        if (itemsOutOfStock.size() > 0) {
                            StringBuilder stringBuilder = new StringBuilder();
                            stringBuilder.append(getString(R.string.order_details_cancel_out_of_stock));
                            stringBuilder.append(" ");
                            for (int i = 0; i < itemsOutOfStock.size(); i++) {
                                stringBuilder.append(itemsOutOfStock.get(i));
                                if (i == itemsOutOfStock.size() - 1) {
                                    stringBuilder.append(".");
                                } else {
                                    stringBuilder.append(", ");
                                }
                            }
                            orderCancelReason.setText(stringBuilder.toString());
                        } else {
                            // Ids 1 and 2 with no item names fall back to a generic out-of-stock
                            // message.
                            orderCancelReason.setText(getString(R.string.order_details_cancel_msg_out_of_stock));
                        }
                    }
                    // Reason different than out of stock
                    else {
                        String cancelReasonText = OrderUtil.getCancelReasonText(this, cancelReason.getId());
                        // The red card and the reason title are set only here and for custom
                        // reason id 24; the other branches keep the layout's colour and title.
                        viewOrderCancelReason.setCardBackgroundColor(ContextCompat.getColor(this,R.color.red));
                        orderCancelReasonTitle.setText(getString(R.string.order_details_cancelation_reason));
                        orderCancelReason.setText(cancelReasonText);
                    }

                } else { // Custom reason
                    String cancelReasonText = com.lorvalia.user.helpers.utils.GeneralUtil.getStringResById(this, cancelReason.getText());
                    orderCancelReason.setText(cancelReasonText);

                    if (cancelReason.getId() == 24) {
                        viewOrderCancelReason.setCardBackgroundColor(ContextCompat.getColor(this,R.color.red));
                        orderCancelReasonTitle.setText(getString(R.string.order_details_cancelation_reason));
                    }
                }
            }
        }

        // The restaurant is dereferenced without a check, so an order without one fails here.
        Restaurant restaurant = order.getRestaurant();
        restaurantName.setText(restaurant.getName());

        if (restaurant.getImage() != null) {
            // Loaded only when an image exists; the ImageLoadingListener is given the progress bar
            // shown while the image loads.
            Glide.with(this)
                    .load(restaurant.getImage())
                    .listener(new ImageLoadingListener<>(restaurantImageLoading))
                    .into(restaurantImage);
        }

        showOrderItems(order);

        // A review on the order wins over the "Rating" extra; with no review and an extra of 4,
        // rating 4 is shown. This value is not stored in the rating field, so the back button does
        // not return it.
        int intentRating = getIntent().getIntExtra("Rating", -1);
        // If there was a rating for this order
        if (order.getReview() != null) {
            showOrderRating(order.getReview().getRating());
        } else if (intentRating != -1) {
            showOrderRating(intentRating);
        }

        // The review section is only shown for completed or abandoned orders; showOrderRating may
        // already have replaced its button with the stars.
        if (order.getStatus() == Order.STATUS_COMPLETED || order.getStatus() == Order.STATUS_ABANDONED) {
            orderReview.setVisibility(View.VISIBLE);
        }
    }

    public void showOrderAgain(List<Dish> dishes) {
        // Matches the order's items against the restaurant's current dishes; a null or empty
        // result means nothing can be reordered, and the button stays as the layout has it.
        List cartItems = com.lorvalia.network.util.OrderUtil.getCartItemsFromOrder(order, dishes);
        // If there's at least one item available, show the order again button
        if (cartItems != null && cartItems.size() > 0) {
            ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) scrollOrderDetails.getLayoutParams();
            // Gives the scroll view a 108dp bottom margin before the order-again button is made
            // visible.
            layoutParams.setMargins(0,0,0, LayoutUtil.convertDpToPixel(108f,this));
            scrollOrderDetails.setLayoutParams(layoutParams);

            btnOrderAgain.setVisibility(View.VISIBLE);
            btnOrderAgain.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Context context = getApplicationContext();
                    Intent intent = new Intent(context, RestaurantActivity.class);
                    intent.putExtra("Restaurant", order.getRestaurant());
                    // The cast picks the Serializable overload of putExtra; if the runtime list
                    // does not implement Serializable, it throws ClassCastException when tapped.
                    intent.putExtra("CartItems", (Serializable) cartItems);
                    startActivity(intent);
                }
            });
        }
    }

    @Override
    protected void onActivityResult(final int requestCode, int resultCode, final Intent data) {
        // If user submitted a rating
        if (resultCode == RESULT_OK && requestCode == REVIEW_RC) {
            // The order returned by the rating screen replaces the current one, but updateUI is
            // not run again; only the rating section changes, and other request or result codes
            // are ignored.
            order = (Order) data.getSerializableExtra("Order");
            rating = data.getIntExtra("Rating", -1);
            if (rating != -1) showOrderRating(rating);
        }
    }

    //endregion

    //region VIEWS

    /**
     * Sets listeners on views
     */
    private void setListeners() {

        // Back button listener
        btnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // A result is set only after a rating was submitted here, carrying the rating, the
                // order id and the updated order; otherwise the screen just finishes.
                if (rating != -1) {
                    Intent result = new Intent();
                    result.putExtra("Rating", rating);
                    result.putExtra("OrderId", order.getId());
                    result.putExtra("Order", order);
                    setResult(RESULT_OK, result);
                }

                finish();
            }
        });

        // Order pick up pin button listener
        btnOrderPin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Context context = getApplicationContext();
                Intent intent = new Intent(context, OrderPickupPinActivity.class);
                // OrderPickupPinActivity reads this "Order" extra first and falls back to other
                // extras only when it is missing.
                intent.putExtra("Order", order);
                startActivity(intent);
            }
        });

        // Order review
        btnOrderReview.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getApplicationContext(), OrderRatingActivity.class);
                intent.putExtra("Order", order);
                // Started for a result so onActivityResult can match REVIEW_RC.
                startActivityForResult(intent, REVIEW_RC);
            }
        });
    }

    private void findViews() {
        scrollOrderDetails = findViewById(R.id.scroll_order_details);
        orderHistory = findViewById(R.id.order_history);
        orderUpdatesView = findViewById(R.id.order_updates);
        restaurantImage = findViewById(com.lorvalia.user.app.R.id.restaurant_image);
        restaurantName = findViewById(com.lorvalia.user.app.R.id.restaurant_name);
        listOrderItems = findViewById(R.id.list_order_items);
        orderTotal = findViewById(com.lorvalia.user.app.R.id.order_total);
        orderId = findViewById(R.id.order_id);
        btnOrderReview = findViewById(R.id.btn_order_review);
        btnBack = findViewById(com.lorvalia.user.app.R.id.btn_back);
        btnOrderPin = findViewById(R.id.btn_order_pin);
        viewSpecialNotes = findViewById(R.id.order_notes_layout);
        orderRating = findViewById(R.id.order_rating);
        orderReview = findViewById(R.id.order_review);
        orderDate = findViewById(R.id.order_date);
        orderSpecialNotes = findViewById(R.id.order_notes);
        orderStatus = findViewById(R.id.order_status);
        orderReviewLabel = findViewById(R.id.order_review_label);
        viewOrderCancelReason = findViewById(R.id.view_order_cancel_reason);
        orderCancelReasonTitle = findViewById(R.id.order_cancel_reason_title);
        orderCancelReason = findViewById(R.id.order_cancel_reason);
        restaurantImageLoading = findViewById(com.lorvalia.user.app.R.id.restaurant_image_loading);
        discountLayout = findViewById(R.id.discount_layout);
        orderDiscount = findViewById(R.id.order_discount);
        btnOrderAgain = findViewById(R.id.btn_order_again);

        // Not cancelable, so a back press cannot dismiss it while the order is being fetched.
        loadingDialog = new ProgressDialog(this);
        loadingDialog.setMessage(getString(R.string.loading_dialog));
        loadingDialog.setCancelable(false);
    }

    private void showOrderItems(Order order) {
        RecyclerView.LayoutManager layoutManager;
        RecyclerView.Adapter orderItemsAdapter;

        listOrderItems.setHasFixedSize(true);
        orderItemsAdapter = new OrderDetailsAdapter(this, order);
        // One span in a vertical staggered grid gives a single-column list.
        layoutManager = new StaggeredGridLayoutManager(1, StaggeredGridLayoutManager.VERTICAL);

        listOrderItems.setAdapter(orderItemsAdapter);
        listOrderItems.setLayoutManager(layoutManager);
    }

    /**
     * Case 0 splits on cancel reason ids 1 and 2 (rejected, orange) versus all others (canceled,
     * red); 5 and 6 share the completed badge, and 7 shows refunded. Any other status leaves the
     * label unchanged, which also applies when the receiver reports a new status.
     */
    private void showOrderStatus() {
        switch (order.getStatus()){
            case 0:
                orderStatus.setVisibility(View.VISIBLE);

                boolean outOfStock = false;
                CancelReason cancelReason = order.getCancelReason();
                if (cancelReason != null
                        && (cancelReason.getId() == 1 || cancelReason.getId() == 2))
                {
                    outOfStock = true;
                }

                if (outOfStock) {
                    orderStatus.setText(getString(R.string.order_history_rejected));
                    orderStatus.setBackground(ContextCompat.getDrawable(this, R.drawable.bg_rounded_orange));
                } else {
                    orderStatus.setText(getString(R.string.order_history_canceled));
                    orderStatus.setBackground(ContextCompat.getDrawable(this ,R.drawable.bg_rounded_red));
                }
                break;
            case 5:
                orderStatus.setVisibility(View.VISIBLE);
                orderStatus.setText(getString(R.string.order_history_completed));
                orderStatus.setBackground(ContextCompat.getDrawable(this, R.drawable.bg_rounded_green_light));
                break;
            case 6:
                orderStatus.setVisibility(View.VISIBLE);
                orderStatus.setText(getString(R.string.order_history_completed));
                orderStatus.setBackground(ContextCompat.getDrawable(this, R.drawable.bg_rounded_green_light));
                break;
            case 7:
                orderStatus.setVisibility(View.VISIBLE);
                orderStatus.setText(getString(R.string.order_history_refunded));
                orderStatus.setBackground(ContextCompat.getDrawable(this, R.drawable.bg_rounded_yellow));
                break;
        }
    }

    /**
     * Called from updateUI or after a rating result; it hides the review button so a shown rating
     * cannot be submitted again from here.
     */
    private void showOrderRating(int rating) {
        orderRating.setVisibility(View.VISIBLE);
        orderRating.setup(rating);
        btnOrderReview.setVisibility(View.GONE);
        orderReviewLabel.setText(getString(R.string.order_details_rating));
    }

    // endregion

    // region BROADCAST RECEIVERS

    private void setupBroadcastReceiver() {
        updateReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                try {
                    // The action is checked again even though the filter only matches
                    // "ORDER_UPDATE"; a null action throws and is caught below.
                    if (intent.getAction().equals("ORDER_UPDATE")) {

                        // -1 is the default for both extras, so an update without either of them
                        // is ignored.
                        int orderId = intent.getIntExtra("ORDER_ID", -1);
                        int orderStatus = intent.getIntExtra("ORDER_STATUS", -1);

                        if (orderId != -1 && orderStatus != -1) {
                            if (orderId == order.getId()) {
                                // Only the status badge is refreshed; PIN, cancel reason and the
                                // other sections keep what updateUI drew.
                                OrderDetailsActivity.this.order.setStatus(orderStatus);
                                showOrderStatus();
                            }
                        }
                    }
                } catch (NullPointerException e) {
                    // Catches, for example, an update arriving while order is still null during
                    // the fetch, logging it instead of crashing.
                    Crashlytics.logException(e);
                }
            }
        };

        broadcastManager = LocalBroadcastManager.getInstance(this);
        broadcastManager.registerReceiver(updateReceiver, new IntentFilter("ORDER_UPDATE"));
    }

    // endregion
}
