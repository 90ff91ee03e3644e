/*
 * Covers current orders, cancelling, the pickup PIN, refused orders, history, details and rating.
 * Each test places real orders on the local backend through the app's order client and opens
 * screens that read them back. placeOrder logs in on first use, waits for the created order and
 * sets the wanted status on the server. orderRow builds one home activity per test and keeps its
 * controller in homeScreen for the After method to destroy. The row helper forces a layout pass on
 * each poll, because RecyclerView children exist only after layout.
 */
package com.lorvalia.user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.RecyclerView;
import com.google.firebase.messaging.RemoteMessage;
import com.lorvalia.JobTestCase;
import com.lorvalia.network.callbacks.order.OrderCallback;
import com.lorvalia.network.clients.OrderClient;
import com.lorvalia.network.model.dish.Dish;
import com.lorvalia.network.model.dish.Extra;
import com.lorvalia.network.model.dish.OptionGroup;
import com.lorvalia.network.model.error.Error;
import com.lorvalia.network.model.order.Order;
import com.lorvalia.network.model.order.OrderItem;
import com.lorvalia.user.adapters.HomeCurrentOrdersAdapter;
import com.lorvalia.user.adapters.viewholders.CurrentOrderItemVH;
import com.lorvalia.user.services.MyFirebaseMessagingService;
import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;
import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;
import retrofit2.Call;
import retrofit2.Response;

/** Jobs 20-25: current orders, cancelling, pickup PIN, refused orders, history and details, rating. */
public class OrdersJobTest extends JobTestCase {

    /** Two spring rolls at restaurant 1, paid with the seeded card through the app's client; then the restaurant's status. */
    private Order placeOrder(int status) {
        // One item of dish 103 priced 28 with quantity 2; 28 × 2 = 56, the total placeOrder sends.
        return placeOrder(status, new OrderItem(103, new Dish(103, "Spring Rolls (3 pcs)", 28f), 2));
    }

    private Order placeOrder(int status, OrderItem... items) {
        // Logs in only on the first placement, so later orders in a test share one user.
        if (!session().isUserLoggedIn()) logIn();
        Order order = new Order(1, 1, 56f, Arrays.asList(items));
        order.setPaymentToken("tok_visa_4242");
        AtomicReference<Order> placed = new AtomicReference<>();
        OrderClient.create(order, new OrderCallback() {
            public void onSuccess(Response<Order> response) { placed.set(response.body()); }

            // String.valueOf turns a null throwable into the text null, so the message is never an
            // exception itself.
            public void onError(Error error, Call<Order> call, Throwable t) { throw new AssertionError(String.valueOf(t)); }
        });
        await(() -> placed.get() != null);
        // Only statuses other than waiting are set on the server after creation. The returned
        // object still holds the create reply, so its status is not updated.
        if (status != Order.STATUS_WAITING) backend.setOrderStatus(placed.get().getId(), status);
        return placed.get();
    }

    private ActivityController<HomeActivity> homeScreen;

    /** Its ORDER_UPDATE receiver would outlive the test in the process-wide LocalBroadcastManager. */
    @After
    public void closeHome() {
        // Null when the test never opened the orders tab.
        if (homeScreen != null) homeScreen.destroy();
    }

    /** The orders tab as checkout opens it; its first order row. */
    private View orderRow(AtomicReference<HomeActivity> home) {
        // Builds home only on the first call for a reference, so later calls rescan the same
        // activity's list after updates.
        if (home.get() == null) {
            homeScreen = Robolectric.buildActivity(HomeActivity.class, new Intent().putExtra("OrderPlaced", true)).setup();
            home.set(homeScreen.get());
        }
        // Finds the first child that holds the order_updates view, which skips rows of other kinds
        // in the same list.
        return row(home.get().findViewById(R.id.list_current_orders), R.id.order_updates, null);
    }

    /** Lays the list out; its first row holding a view with this id (showing this text, if given). */
    private static View row(RecyclerView list, int id, String shown) {
        AtomicReference<View> row = new AtomicReference<>();
        await(() -> {
            // Without an item animator, changed rows are not kept as disappearing children, so
            // getChildAt sees only current rows.
            list.setItemAnimator(null);
            // measure(0, 0) passes unspecified specs, and the fixed 1080 by 8000 box lays many
            // rows out at once with no window attached.
            list.measure(0, 0);
            list.layout(0, 0, 1080, 8000);
            // Scans from the last child to the first, so the last match written is the lowest
            // index; for example, if children 0 and 2 both match, child 0 is returned.
            for (int i = list.getChildCount() - 1; i >= 0; i--) {
                View v = list.getChildAt(i).findViewById(id);
                // When shown is given, the view found must be a TextView, because text casts it.
                if (v != null && (shown == null || text(v).equals(shown))) row.set(list.getChildAt(i));
            }
            return row.get() != null;
        });
        return row.get();
    }

    private static String text(View v) {
        return ((TextView) v).getText().toString();
    }

    private static View dialogView(int id) {
        // Waits for a dialog and also for the id inside it, so an earlier dialog or one still
        // being built is not taken.
        await(() -> ShadowAlertDialog.getLatestAlertDialog() != null && ShadowAlertDialog.getLatestAlertDialog().findViewById(id) != null);
        return ShadowAlertDialog.getLatestAlertDialog().findViewById(id);
    }

    @Test
    public void job20_currentOrderTimelineRefreshesOnOrderUpdate() {
        Order order = placeOrder(Order.STATUS_COOKING);
        AtomicReference<HomeActivity> home = new AtomicReference<>();
        View row = orderRow(home);
        // The row shows the order id after a leading #.
        assertEquals("#" + order.getId(), text(row.findViewById(R.id.order_id)));
        // For a cooking order, the third state and the directions button are shown and the PIN
        // button is hidden.
        assertEquals(View.VISIBLE, row.findViewById(R.id.order_state3).getVisibility());
        assertEquals(View.VISIBLE, row.findViewById(R.id.btn_directions).getVisibility());
        assertEquals(View.GONE, row.findViewById(R.id.btn_pin).getVisibility());

        // The status changes on the server, then ORDER_UPDATE is broadcast locally. The row is
        // looked up again on each poll, since the list may rebind or replace it.
        backend.setOrderStatus(order.getId(), Order.STATUS_READY);
        LocalBroadcastManager.getInstance(home.get()).sendBroadcast(new Intent("ORDER_UPDATE"));
        await(() -> orderRow(home).findViewById(R.id.btn_pin).getVisibility() == View.VISIBLE);
    }

    @Test
    public void job21_cancelWaitingOrderWithReasonEmptiesTheList() {
        placeOrder(Order.STATUS_WAITING);
        AtomicReference<HomeActivity> home = new AtomicReference<>();
        orderRow(home).findViewById(R.id.btn_cancel).performClick();
        ListView reasons = home.get().findViewById(R.id.list_cancel_reason);
        View confirm = home.get().findViewById(R.id.btn_confirm_cancel);
        // getView builds the reason row at position 4 outside the list and clicks it; per the note
        // below, that reason needs text, so confirm stays unclickable.
        reasons.getAdapter().getView(4, null, reasons).findViewById(R.id.item_cancel_reason).performClick();
        assertFalse(confirm.isClickable()); // "other" needs a text
        // Reason 0 needs no text, so after picking it the confirm click goes through.
        reasons.getAdapter().getView(0, null, reasons).findViewById(R.id.item_cancel_reason).performClick();
        confirm.performClick();
        await(() -> home.get().findViewById(R.id.current_orders_empty_state).getVisibility() == View.VISIBLE);
    }

    /** Each time the sheet opens, confirm stays disabled until a reason is picked, then cancels. */
    @Test
    public void job21_cancelSheetWaitsForAReasonEachTimeItOpens() {
        placeOrder(Order.STATUS_WAITING);
        placeOrder(Order.STATUS_WAITING);
        AtomicReference<HomeActivity> home = new AtomicReference<>();
        // The first row's id is kept to tell when the first cancel has taken that order off the
        // list.
        String first = text(orderRow(home).findViewById(R.id.order_id));
        cancelFirstOrder(home);
        await(() -> !text(orderRow(home).findViewById(R.id.order_id)).equals(first));
        cancelFirstOrder(home); // the second order, on the same screen
        await(() -> home.get().findViewById(R.id.current_orders_empty_state).getVisibility() == View.VISIBLE);
    }

    private void cancelFirstOrder(AtomicReference<HomeActivity> home) {
        orderRow(home).findViewById(R.id.btn_cancel).performClick();
        View confirm = home.get().findViewById(R.id.btn_confirm_cancel);
        assertFalse(confirm.isClickable()); // no reason picked yet
        ListView reasons = home.get().findViewById(R.id.list_cancel_reason);
        // Picks reason 0, which needs no text.
        reasons.getAdapter().getView(0, null, reasons).findViewById(R.id.item_cancel_reason).performClick();
        tap(confirm);
    }

    @Test
    public void job20_waitingOrderLabelLeavesTheDayToTheTime() {
        placeOrder(Order.STATUS_WAITING);
        AtomicReference<HomeActivity> home = new AtomicReference<>();
        View row = orderRow(home);
        // A waiting order's label is the plain pick-up time text.
        assertEquals(home.get().getString(R.string.checkout_pick_up_time), text(row.findViewById(R.id.order_delivery_time_label)));
    }

    /** Below the push prompt the cross-selling row is row 2; closing the prompt removes row 0. */
    @Test
    public void job20_promptAndCrossSellingRowsAreReportedWhereTheyAre() {
        // Notifications are disabled on the shadow manager so the push prompt row is shown in the
        // list.
        shadowOf((NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE))
                .setNotificationsEnabled(false);
        placeOrder(Order.STATUS_WAITING);
        AtomicReference<HomeActivity> home = new AtomicReference<>();
        // The list is reached as the parent of the row that orderRow found.
        RecyclerView list = (RecyclerView) orderRow(home).getParent();
        List<String> reported = reported(list.getAdapter());
        dropReferralCode();
        ((HomeCurrentOrdersAdapter) list.getAdapter()).updateUser();
        // Clicks the close button inside the row at adapter position 0, the prompt.
        list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.alert_push_notifications_close).performClick();
        // Exactly two changes are expected, one from updateUser and then one from closing the
        // prompt.
        assertEquals(List.of("-2", "-0"), reported);
    }

    /** A row rebound from a cooking order to a later one no longer counts down the first. */
    @Test
    public void job20_reboundRowStopsTheEarlierCountdown() {
        Order cooking = placeOrder(Order.STATUS_WAITING);
        Order later = placeOrder(Order.STATUS_WAITING);
        // Pickup times are written in this pattern with a numeric zone offset.
        SimpleDateFormat pickup = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ");
        // Both orders are changed only on the client: the cooking one is due 40 minutes ahead, the
        // later one 3 × 3,600,000 ms, or three hours, ahead.
        cooking.setStatus(Order.STATUS_COOKING);
        cooking.setDeliveryTime(pickup.format(new Date(System.currentTimeMillis() + 40 * 60_000)));
        later.setDeliveryTime(pickup.format(new Date(System.currentTimeMillis() + 3 * 3_600_000)));
        AtomicReference<HomeActivity> home = new AtomicReference<>();
        View row = orderRow(home);
        RecyclerView list = (RecyclerView) row.getParent();
        // A fresh holder of the real row's view type is bound by hand, so the list's own rows stay
        // untouched.
        CurrentOrderItemVH holder = (CurrentOrderItemVH) list.getAdapter().createViewHolder(list, list.getChildViewHolder(row).getItemViewType());
        // Binding cooking and then later into one holder is what a recycled row goes through.
        holder.setupCurrentOrder(cooking);
        holder.setupCurrentOrder(later);
        assertEquals(View.GONE, holder.itemView.findViewById(R.id.btn_directions).getVisibility());
        // Advancing the looper 30 minutes runs any timer the first binding posted. The directions
        // button must still be hidden, so no countdown left from the cooking order may change the
        // row.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(30));
        assertEquals(View.GONE, holder.itemView.findViewById(R.id.btn_directions).getVisibility());
    }

    @Test
    public void job22_pickupPinFromTheTimeline() {
        Order order = placeOrder(Order.STATUS_READY);
        AtomicReference<HomeActivity> home = new AtomicReference<>();
        orderRow(home).findViewById(R.id.btn_pin).performClick();
        // The PIN screen shows the order's formatted PIN.
        assertEquals(order.getFormattedPin(), text(next(home.get(), OrderPickupPinActivity.class).findViewById(R.id.order_pickup_pin)));
    }

    @Test
    public void job23_cancelPushWithoutReasonOpensRefusedOrderThenDetails() {
        Order order = placeOrder(Order.STATUS_CANCELED);
        // A screen is open first, and next then reads the activity that follows it after the push.
        Activity open = Robolectric.buildActivity(OrderPickupPinActivity.class).setup().get();
        Bundle push = new Bundle();
        push.putString("order_id", String.valueOf(order.getId()));
        push.putString("status", "0");
        // The service is created through Robolectric and its message handler is called directly
        // with a message built from the bundle.
        Robolectric.buildService(MyFirebaseMessagingService.class).create().get().onMessageReceived(new RemoteMessage(push));
        RefusedOrderActivity refused = next(open, RefusedOrderActivity.class);
        // The reason text is set after the screen starts, so it is awaited rather than read at
        // once.
        await(() -> text(refused.findViewById(R.id.cancel_reason)).equals(refused.getString(R.string.refused_order_screen_msg_out_of_stock_waiting)));
        refused.findViewById(R.id.order_refused_details_btn).performClick();
        OrderDetailsActivity details = next(refused, OrderDetailsActivity.class);
        await(() -> text(details.findViewById(R.id.order_status)).equals(details.getString(R.string.order_history_rejected)));

    }

    /** A refused order whose only status update is its first: the screen shows the general message. */
    @Test
    public void job23_refusedOrderWithOneStatusUpdateShowsTheGeneralMessage() {
        Order order = placeOrder(Order.STATUS_WAITING);
        // The order id is passed under IdOrderSelected, the key every details and refused screen
        // here reads.
        RefusedOrderActivity refused = Robolectric.buildActivity(RefusedOrderActivity.class,
                new Intent().putExtra("IdOrderSelected", order.getId())).setup().get();
        await(() -> text(refused.findViewById(R.id.cancel_reason)).equals(refused.getString(R.string.refused_order_screen_msg)));
    }

    @Test
    public void job24_historyArchiveDetailsAndOrderAgain() {
        // One completed and one cancelled order give the two rows awaited below.
        Order done = placeOrder(Order.STATUS_COMPLETED);
        placeOrder(Order.STATUS_CANCELED);
        OrderHistoryActivity history = Robolectric.buildActivity(OrderHistoryActivity.class).setup().get();
        RecyclerView list = history.findViewById(R.id.list_order_history);
        await(() -> list.getAdapter().getItemCount() == 2);
        // The action button is clicked before any delete button is used.
        history.findViewById(R.id.btn_action).performClick();
        // The rejected row is chosen by its status text, not by its position.
        row(list, R.id.order_status, history.getString(R.string.order_history_rejected)).findViewById(R.id.btn_delete).performClick();
        await(() -> list.getAdapter().getItemCount() == 1);

        row(list, R.id.order_status, history.getString(R.string.order_history_completed)).findViewById(R.id.item_order_history).performClick();
        OrderDetailsActivity details = next(history, OrderDetailsActivity.class);
        assertEquals("#" + done.getId(), text(details.findViewById(R.id.order_id)));
        await(() -> details.findViewById(R.id.btn_order_again).getVisibility() == View.VISIBLE);
        details.findViewById(R.id.btn_order_again).performClick();
        Intent again = shadowOf(details).getNextStartedActivity();
        assertEquals(RestaurantActivity.class.getName(), again.getComponent().getClassName());
        // The cart extra is a serialized list whose first dish keeps the ordered quantity of 2.
        assertEquals(Integer.valueOf(2), ((Dish) ((List<?>) again.getSerializableExtra("CartItems")).get(0)).getQuantity());
    }

    /** Two rows archived before the first reply: each reply takes its own order off the list. */
    @Test
    public void job24_twoRowsArchivedBeforeTheFirstReplyBothLeave() throws InterruptedException {
        placeOrder(Order.STATUS_COMPLETED);
        placeOrder(Order.STATUS_CANCELED);
        OrderHistoryActivity history = Robolectric.buildActivity(OrderHistoryActivity.class).setup().get();
        RecyclerView list = history.findViewById(R.id.list_order_history);
        await(() -> list.getAdapter().getItemCount() == 2);
        history.findViewById(R.id.btn_action).performClick();
        // first is the lowest-index matching child, and second is child 1, both read after the
        // layout pass in row.
        View first = row(list, R.id.order_status, null);
        View second = list.getChildAt(1);
        first.findViewById(R.id.btn_delete).performClick();
        Thread.sleep(1000); // by now its reply waits on the main thread
        // The second delete is clicked while the first reply still waits, so the list reaching 0
        // shows that each reply removed its own order.
        second.findViewById(R.id.btn_delete).performClick();
        await(() -> list.getAdapter().getItemCount() == 0);
    }

    @Test
    public void job24_historyListsFinishedOrdersOnly() {
        placeOrder(Order.STATUS_COOKING);
        placeOrder(Order.STATUS_COMPLETED);
        RecyclerView list = Robolectric.buildActivity(OrderHistoryActivity.class).setup().get().findViewById(R.id.list_order_history);
        // Waits for any row, then requires exactly one, so the cooking order must be left out.
        await(() -> list.getAdapter().getItemCount() > 0);
        assertEquals(1, list.getAdapter().getItemCount());
    }

    /** Two iced lemon teas: (20 + 3) x 2. */
    @Test
    public void job24_detailsLineShowsItsTotalWithExtrasAndQuantity() {
        Extra iced = new Extra(new Date(), new Date(), 5008, true, 1, 3f, "Iced", 1);
        Order order = placeOrder(Order.STATUS_COMPLETED, new OrderItem(106, new Dish(106, "Lemon Tea", 20f), 2,
                List.of(new OptionGroup(1003, "Temperature", List.of(iced)))));
        OrderDetailsActivity details = Robolectric.buildActivity(OrderDetailsActivity.class,
                new Intent().putExtra("IdOrderSelected", order.getId())).setup().get();
        View line = row(details.findViewById(R.id.list_order_items), R.id.order_item_price, null);
        assertEquals("x 2", text(line.findViewById(R.id.order_item_quantity)));
        // (20 + 3) × 2 = 46, shown as $46 with no decimals.
        assertEquals("$46", text(line.findViewById(R.id.order_item_price)));
    }

    /** The same lemon tea twice, iced and hot: two cart lines, each with its own quantity and extra. */
    @Test
    public void job24_orderAgainKeepsEachLineOfTheSameDish() {
        OrderItem iced = new OrderItem(106, new Dish(106, "Lemon Tea", 20f), 2, List.of(new OptionGroup(1003, "Temperature",
                List.of(new Extra(new Date(), new Date(), 5008, true, 1, 3f, "Iced", 1)))));
        OrderItem hot = new OrderItem(106, new Dish(106, "Lemon Tea", 20f), 1, List.of(new OptionGroup(1003, "Temperature",
                List.of(new Extra(new Date(), new Date(), 5007, true, 1, 0f, "Hot", 1)))));
        Order order = placeOrder(Order.STATUS_COMPLETED, iced, hot);
        OrderDetailsActivity details = Robolectric.buildActivity(OrderDetailsActivity.class,
                new Intent().putExtra("IdOrderSelected", order.getId())).setup().get();
        await(() -> details.findViewById(R.id.btn_order_again).getVisibility() == View.VISIBLE);
        details.findViewById(R.id.btn_order_again).performClick();
        // Cart lines follow the order's item order, so the iced line with quantity 2 comes before
        // the hot line with 1.
        List<?> cart = (List<?>) shadowOf(details).getNextStartedActivity().getSerializableExtra("CartItems");
        assertEquals(Integer.valueOf(2), ((Dish) cart.get(0)).getQuantity());
        assertEquals("Iced", ((Dish) cart.get(0)).getOptionGroups().get(0).getFoodExtras().get(0).getName());
        assertEquals(Integer.valueOf(1), ((Dish) cart.get(1)).getQuantity());
        assertEquals("Hot", ((Dish) cart.get(1)).getOptionGroups().get(0).getFoodExtras().get(0).getName());
    }

    /** A details line rebound from an item with options to one without shows no options. */
    @Test
    public void job24_detailsLineReboundToAnItemWithoutOptionsShowsNone() {
        Extra iced = new Extra(new Date(), new Date(), 5008, true, 1, 3f, "Iced", 1);
        Order order = placeOrder(Order.STATUS_COMPLETED, new OrderItem(106, new Dish(106, "Lemon Tea", 20f), 1,
                List.of(new OptionGroup(1003, "Temperature", List.of(iced)))),
                new OrderItem(103, new Dish(103, "Spring Rolls (3 pcs)", 28f), 1));
        OrderDetailsActivity details = Robolectric.buildActivity(OrderDetailsActivity.class,
                new Intent().putExtra("IdOrderSelected", order.getId())).setup().get();
        RecyclerView lines = details.findViewById(R.id.list_order_items);
        View tea = row(lines, R.id.order_item_option_list, null);
        RecyclerView.ViewHolder holder = lines.getChildViewHolder(tea);
        assertEquals(View.VISIBLE, tea.findViewById(R.id.order_item_option_list).getVisibility());
        // 1 minus the position picks the other line: 0 gives 1 and 1 gives 0, so the tea's holder
        // is rebound to the spring rolls, which have no options.
        lines.getAdapter().bindViewHolder(holder, 1 - holder.getAdapterPosition());
        assertEquals(View.GONE, tea.findViewById(R.id.order_item_option_list).getVisibility());
    }

    @Test
    public void job25_rateCompletedOrderFromDetails() {
        Order order = placeOrder(Order.STATUS_COMPLETED);
        OrderDetailsActivity details = Robolectric.buildActivity(OrderDetailsActivity.class,
                new Intent().putExtra("IdOrderSelected", order.getId())).setup().get();
        // The screen's order field is polled directly, so the review button is used only once the
        // order has loaded.
        await(() -> details.order != null);
        details.findViewById(R.id.btn_order_review).performClick();
        OrderRatingActivity rating = next(details, OrderRatingActivity.class);
        rating.findViewById(R.id.submit_review_btn).performClick(); // no star picked: nothing is sent
        assertEquals(rating.getString(R.string.restaurant_no_rating_warn), ShadowToast.getTextOfLatestToast());
        // A two-star rating is chosen, and submitting it leads to the support dialog handled
        // below.
        rating.findViewById(R.id.rating_2).performClick();
        rating.findViewById(R.id.submit_review_btn).performClick();
        dialogView(R.id.email_support_btn).performClick(); // a low rating offers the support mail
        // The support button starts a SENDTO intent.
        assertEquals(Intent.ACTION_SENDTO, shadowOf(rating).getNextStartedActivity().getAction());
        dialogView(R.id.dismiss_btn).performClick();
        await(rating::isFinishing);
        // The finished screen returns the chosen rating under Rating; -1 is the default if the
        // extra is missing.
        assertEquals(2, shadowOf(rating).getResultIntent().getIntExtra("Rating", -1));
    }
}
