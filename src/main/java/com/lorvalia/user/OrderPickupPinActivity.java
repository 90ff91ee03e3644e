/*
 * Shows an order's number and its pickup PIN, after onCreate has bound the views and the back
 * button. The values come from a serialized "Order" extra, or, when that is absent, from the
 * "IdOrderSelected" and "PinNumber" extras.
 */
package com.lorvalia.user;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.lorvalia.network.model.order.Order;
import com.lorvalia.user.helpers.analytics.Analytics;
import com.lorvalia.user.helpers.analytics.Event;
import com.lorvalia.user.helpers.analytics.actions.Screen;

public class OrderPickupPinActivity extends BaseActivity {

    private ImageView backBtn;
    private TextView orderNumberTitle;
    private TextView orderNumber;
    private TextView orderPickupPin;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_order_pickup_pin);

        findViews();
        setListeners();

        Order order = (Order) getIntent().getSerializableExtra("Order");
        updateUI(order);

        Analytics.logEvent(this, new Event.View(Screen.ORDER_PIN), null);
    }

    private void updateUI(Order order) {
        if (order != null) {
            orderNumber.setText(String.valueOf(order.getId()));
            orderPickupPin.setText(order.getFormattedPin());
        } else {
            // Without either extra the number shows "-1", and a null PIN is shown by TextView as
            // empty text.
            int orderId = getIntent().getIntExtra("IdOrderSelected", -1);
            String orderPin = getIntent().getStringExtra("PinNumber");
            orderNumber.setText(String.valueOf(orderId));
            orderPickupPin.setText(orderPin);
        }

        // The title is the same for both sources, so it is set after the branch.
        orderNumberTitle.setText(getString(R.string.pin_screen_order_title));
    }

    private void setListeners() {
        backBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Finishes without setting a result.
                finish();
            }
        });
    }

    private void findViews() {
        backBtn = findViewById(R.id.back_btn);
        orderNumberTitle = findViewById(R.id.order_number_title);
        orderNumber = findViewById(R.id.order_number);
        orderPickupPin = findViewById(R.id.order_pickup_pin);
    }
}
