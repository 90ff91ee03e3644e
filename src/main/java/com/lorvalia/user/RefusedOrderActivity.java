/*
 * Explains why an order was refused. onCreate reads the order id and status from the intent, then
 * updateUI sets the titles and reads the CancelReason extra. A reason id of 99 takes the
 * payment-denied path with no network call. Otherwise getOrder loads the order through
 * OrderClient, and checkCancelReason picks between the restaurant's message and the out-of-stock
 * item list. Both labels depend on the order's second-to-last status update. A scroll listener
 * shows the toolbar title only while the page title is out of view, and the details button
 * replaces this screen with OrderDetailsActivity.
 */
package com.lorvalia.user;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Bundle;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.lorvalia.network.callbacks.order.OrderCallback;
import com.lorvalia.network.clients.OrderClient;
import com.lorvalia.network.model.error.Error;
import com.lorvalia.network.model.order.CancelReason;
import com.lorvalia.network.model.order.Order;
import com.lorvalia.network.model.order.OrderStatusUpdate;
import com.lorvalia.user.helpers.utils.ErrorUtil;
import com.lorvalia.user.helpers.utils.GeneralUtil;
import com.lorvalia.user.helpers.utils.LayoutUtil;
import com.lorvalia.user.views.ToolbarView;

import java.util.List;

import retrofit2.Call;
import retrofit2.Response;

public class RefusedOrderActivity extends BaseActivity {

  /**
   * idSelectedOrder defaults to 0 and updatedStatus to -1 when the extras are missing;
   * updatedStatus is only forwarded to the details screen.
   */
  private int idSelectedOrder, updatedStatus;

  private TextView orderRefusedTitle, orderRefusedDetailsBtn, cancelReasonText, restaurantMsg;
  private ListView outStockItemList;
  private ToolbarView toolbarView;
  private Order order;
  private ScrollView orderRefusedScroll;
  /**
   * Filled with the scroll view's hit rect in onCreate and reused as the output rect of
   * getLocalVisibleRect.
   */
  private Rect scrollBounds;
  /**
   * Read in updateUI before getOrder runs, so checkCancelReason can use it when the order arrives.
   */
  private CancelReason cancelReason;

  public ProgressDialog loadingDialog;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_refused_order);

    findViews();
    setListeners();
    scrollBounds = new Rect();
    orderRefusedScroll.getHitRect(scrollBounds);

    idSelectedOrder = getIntent().getIntExtra("IdOrderSelected", 0);
    updatedStatus = getIntent().getIntExtra("UpdatedStatus", -1);

    updateUI();
  }

  private void handlePaymentDenied() {
    // Replaces the title set by updateUI. For order 42 this gives "<title1> #42 <title3>".
    orderRefusedTitle.setText(getString(R.string.refused_order_screen_title1) +
                                      ' ' +
                                      '#' +
                                      idSelectedOrder +
                                      ' ' +
                                      getString(R.string.refused_order_screen_title3)
    );

    cancelReasonText.setText(getString(R.string.refused_order_screen_msg_payment_denied));
  }

  // Call to API
  private void getOrder() {
    loadingDialog.show();

    OrderClient.getById(idSelectedOrder, new OrderCallback() {
      @Override
      public void onSuccess(Response<Order> response) {
        // A response without a body goes through onError with all nulls, so the dialog is still
        // dismissed and ErrorUtil receives null arguments.
        if(response.body() != null) {
          loadingDialog.dismiss();
          checkCancelReason(response.body());
        } else {
          onError(null, null, null);
        }
      }

      @Override
      public void onError(Error error, Call<Order> call, Throwable t) {
        loadingDialog.dismiss();
        ErrorUtil.handleError(RefusedOrderActivity.this, error, t);
      }
    });
  }

  private void checkCancelReason(Order order) {
    OrderStatusUpdate lastUpdate;
    List<OrderStatusUpdate> updates = order.getOrderStatusUpdates();

    if(updates != null && updates.size() >= 2) {
      // This uses the entry just before the last one, so the label reflects the stage the order
      // had reached before its last update. With fewer than two there is none.
      lastUpdate = updates.get(updates.size() - 2);
    } else {
      lastUpdate = null;
    }

    // The out-of-stock list is shown when there is no reason or the reason has no text; only a
    // reason with text shows the restaurant's message.
    if(cancelReason != null) {
      if(cancelReason.getText() == null) {
        showOutOfStockItems(order, lastUpdate);
      } else {
        showRestaurantMessage(cancelReason, lastUpdate);
      }
    } else {
      showOutOfStockItems(order, lastUpdate);
    }
  }

  private void showRestaurantMessage(CancelReason cancelReason, OrderStatusUpdate lastUpdate) {
    String label;

    // The waiting and cooking states each get their own wording; any other state or no update
    // falls back to the generic message.
    if(lastUpdate != null && lastUpdate.getStatus() == Order.STATUS_WAITING) {
      label = getString(R.string.refused_order_screen_msg_waiting);
    } else if (lastUpdate != null && lastUpdate.getStatus() == Order.STATUS_COOKING) {
      label = getString(R.string.refused_order_screen_msg_cooking);
    } else
      label = getString(R.string.refused_order_screen_msg);

    cancelReasonText.setText(label);
    restaurantMsg.setVisibility(View.VISIBLE);

    // The reason text is passed to GeneralUtil.getStringResById, and its result is what the user
    // sees.
    String restaurantCancelMsg = GeneralUtil.getStringResById(this, cancelReason.getText());
    restaurantMsg.setText(restaurantCancelMsg);
  }

  public void showOutOfStockItems(Order order, OrderStatusUpdate lastUpdate) {
    String label;

    if(lastUpdate != null && lastUpdate.getStatus() == Order.STATUS_WAITING) {
      label = getString(R.string.refused_order_screen_msg_out_of_stock_waiting);
    } else if (lastUpdate != null && lastUpdate.getStatus() == Order.STATUS_COOKING) {
      label =  getString(R.string.refused_order_screen_msg_out_of_stock_cooking);
    } else
      label = getString(R.string.refused_order_screen_msg);

    cancelReasonText.setText(label);

    // getOutOfStockItemNames must return a list, not null. An empty list leaves the item list
    // unset, at its layout visibility.
    List<String> outStockItemNames = order.getOutOfStockItemNames();

    if(outStockItemNames.size() > 0) {
      ArrayAdapter<String> adapter = new ArrayAdapter<>(this,
                                                        R.layout.refused_out_of_stock_item,
                                                        R.id.out_of_stock_item_name,
                                                        outStockItemNames);

      outStockItemList.setAdapter(adapter);
      outStockItemList.setVisibility(View.VISIBLE);
      // Called after the adapter is set, since the list sits inside a ScrollView and its height is
      // computed from its rows.
      LayoutUtil.justifyListViewHeightBasedOnChildren(outStockItemList);
    }
  }

  private void updateUI() {
    toolbarView.setTitle(getString(R.string.current_orders_order_title) + " #" + idSelectedOrder);
    orderRefusedTitle.setText(getString(R.string.refused_order_screen_title1) +
                                      ' ' +
                                      '#' +
                                      idSelectedOrder +
                                      ' ' +
                                      getString(R.string.refused_order_screen_title2)
    );

    cancelReason = (CancelReason) getIntent().getSerializableExtra("CancelReason");

    if(cancelReason != null) {
      // This reason id is handled as a payment denial without fetching the order; any other id, or
      // no reason at all, loads the order.
      if(cancelReason.getId() == 99) {
        handlePaymentDenied();
      } else {
        getOrder();
      }
    } else {
      getOrder();
    }
  }

  private void setListeners() {
    toolbarView.setBtnExitClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        finish();
      }
    });

    orderRefusedDetailsBtn.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        Intent intent = new Intent(getApplicationContext(), OrderDetailsActivity.class);
        intent.putExtra("IdOrderSelected", idSelectedOrder);
        intent.putExtra("UpdatedStatus", updatedStatus);
        startActivity(intent);
        // This screen finishes after opening the details, so going back does not return to it.
        finish();
      }
    });

    orderRefusedScroll.getViewTreeObserver().addOnScrollChangedListener(new ViewTreeObserver.OnScrollChangedListener() {
      @Override
      public void onScrollChanged() {
        // The toolbar title is hidden while the page title is on screen and shown once it scrolls
        // out of view.
        if(orderRefusedTitle.getLocalVisibleRect(scrollBounds)) {
          toolbarView.hideTitle();
        } else {
          toolbarView.showTitle();
        }
      }
    });
  }

  private void findViews() {
    toolbarView = findViewById(com.lorvalia.user.app.R.id.toolbar);
    orderRefusedTitle = findViewById(R.id.order_refused_title);
    orderRefusedDetailsBtn = findViewById(R.id.order_refused_details_btn);
    cancelReasonText = findViewById(R.id.cancel_reason);
    restaurantMsg = findViewById(R.id.restaurant_msg);
    outStockItemList = findViewById(R.id.out_stock_item_list);
    orderRefusedScroll = findViewById(R.id.order_refused_scroll);

    // Not cancelable; it is dismissed in both the success and the error path of getOrder.
    loadingDialog = new ProgressDialog(this);
    loadingDialog.setMessage(getString(R.string.loading_dialog));
    loadingDialog.setCancelable(false);
  }
}
