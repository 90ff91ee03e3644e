/*
 * Robolectric tests for the activity feed on HomeActivity's fourth bottom-navigation tab, run
 * against the local backend. Each test logs in first. It may then create orders through
 * placeOrder, which posts straight to the backend with the session's bearer token. It then opens
 * the feed with openFeed. Before reading rows, layOut forces a fixed-size measure and layout so
 * the RecyclerView has attached child views. Row taps are checked through the activities
 * Robolectric records as started, and through what the server returns after refreshPage reloads
 * the feed.
 */
package com.lorvalia.user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.viewpager.widget.ViewPager;
import com.aurelhubert.ahbottomnavigation.AHBottomNavigation;
import com.lorvalia.JobTestCase;
import java.io.IOException;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import org.junit.Test;
import org.robolectric.Robolectric;

/** Job 26: the activity feed on HomeActivity's tab 3. */
public class ActivityFeedJobTest extends JobTestCase {

    @Test
    public void feedRowsMarkViewedOpenTheirTargetsAndDelete() throws IOException {
        // Must come before placeOrder, which reads the access token from the logged-in session.
        logIn();
        // The two orders get different statuses, so the feed holds two rows for each order.
        int done = placeOrder();
        backend.setOrderStatus(done, 5);
        int ready = placeOrder();
        backend.setOrderStatus(ready, 3);
        // The feed is opened only after both orders exist, so its first load already includes
        // them.
        HomeActivity home = openFeed();
        RecyclerView list = home.findViewById(R.id.list_activity);
        // Newest first: ready's READY and WAITING updates, then done's COMPLETED and WAITING.
        await(() -> list.getAdapter().getItemCount() == 4 && layOut(list).getChildCount() == 4);

        // Row 2 is the newer row of the older order. Its body opens the details screen with that
        // order's id.
        list.getChildAt(2).findViewById(R.id.btn_notification_item).performClick();
        Intent details = shadowOf(home).getNextStartedActivity();
        assertEquals(OrderDetailsActivity.class.getName(), details.getComponent().getClassName());
        // The default of 0 makes a missing extra fail this check rather than pass by chance.
        assertEquals(done, details.getIntExtra("IdOrderSelected", 0));
        // Each started() call takes the next recorded start, so these checks must follow the order
        // of the taps.
        list.getChildAt(2).findViewById(R.id.btn_notification_review).performClick();
        assertEquals(OrderRatingActivity.class.getName(), started(home));
        list.getChildAt(0).findViewById(R.id.btn_notification_pin).performClick();
        assertEquals(OrderPickupPinActivity.class.getName(), started(home));
        // Tapping this row's body does not start an activity; it moves the home pager to page 2.
        list.getChildAt(0).findViewById(R.id.btn_notification_item).performClick();
        assertEquals(2, ((ViewPager) home.findViewById(R.id.home_view_pager)).getCurrentItem());

        // The taps were stored on the server: on reload only the untouched rows keep the unread dot.
        feed(home).refreshPage();
        // The refresh rebinds the rows, so the list is laid out again before its children are
        // read.
        await(() -> dot(layOut(list), 0) == View.INVISIBLE && dot(list, 2) == View.INVISIBLE);
        assertEquals(View.VISIBLE, dot(list, 1));

        // The toolbar action switches the rows into edit mode, which shows their delete buttons.
        home.findViewById(R.id.toolbar_activity).findViewById(R.id.btn_action).performClick();
        View delete = layOut(list).getChildAt(3).findViewById(R.id.btn_delete);
        assertEquals(View.VISIBLE, delete.getVisibility());
        delete.performClick();
        // The count falls as soon as the row is removed locally; the reload below checks that the
        // server agrees.
        await(() -> list.getAdapter().getItemCount() == 3);
        feed(home).refreshPage();
        // Waiting for the spinner to stop keeps the count check from reading the list before the
        // reload ends.
        await(() -> !((SwipeRefreshLayout) home.findViewById(R.id.refresh_activity)).isRefreshing());
        assertEquals(3, list.getAdapter().getItemCount());
    }

    /** A row that deleted one notification can delete the next one it shows. */
    @Test
    public void reboundRowCanDeleteAgain() throws IOException {
        logIn();
        placeOrder();
        placeOrder();
        HomeActivity home = openFeed();
        RecyclerView list = home.findViewById(R.id.list_activity);
        await(() -> list.getAdapter().getItemCount() == 2 && layOut(list).getChildCount() == 2);
        home.findViewById(R.id.toolbar_activity).findViewById(R.id.btn_action).performClick();
        View row = layOut(list).getChildAt(0);
        row.findViewById(R.id.btn_delete).performClick();
        // Rebinds the same holder straight away to another position. Whatever the first tap left
        // on the button must not carry over into the new binding.
        list.getAdapter().bindViewHolder(list.getChildViewHolder(row), 1);
        assertTrue(row.findViewById(R.id.btn_delete).isEnabled());
    }

    @Test
    public void emptyFeedShowsItsPlaceholderWithoutTheEditAction() {
        logIn();
        // No orders are placed, so the first load comes back empty.
        HomeActivity home = openFeed();
        await(() -> home.findViewById(R.id.empty_recycler_activity).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, home.findViewById(R.id.list_activity).getVisibility());
        // INVISIBLE and GONE both pass; only VISIBLE fails.
        assertTrue(home.findViewById(R.id.toolbar_activity).findViewById(R.id.btn_action).getVisibility() != View.VISIBLE);
    }

    private static HomeActivity openFeed() {
        // setup() takes the activity through create, start and resume before the tab switch.
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        ((AHBottomNavigation) home.findViewById(R.id.home_navigation)).setCurrentItem(3);
        return home;
    }

    /**
     * Finds the feed fragment by type among the manager's fragments, and fails the test outright
     * when none is attached.
     */
    private static com.lorvalia.user.fragments.ActivityFragment feed(HomeActivity home) {
        for (androidx.fragment.app.Fragment f : home.getSupportFragmentManager().getFragments()) {
            if (f instanceof com.lorvalia.user.fragments.ActivityFragment) {
                return (com.lorvalia.user.fragments.ActivityFragment) f;
            }
        }
        throw new AssertionError("no ActivityFragment");
    }

    private static String started(HomeActivity home) {
        // Throws NullPointerException when nothing was started since the last call.
        return shadowOf(home).getNextStartedActivity().getComponent().getClassName();
    }

    private static int dot(RecyclerView list, int row) {
        // Reads attached child views by index, which match adapter positions only while the list
        // is not scrolled.
        return list.getChildAt(row).findViewById(R.id.notification_dot).getVisibility();
    }

    private static RecyclerView layOut(RecyclerView list) {
        // Exact 1080×1920 specs give the list a real size, so layout binds and attaches a view for
        // each visible item.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
        return list;
    }

    /** The restaurant's order, placed on the stand-in directly (checkout is job 19). */
    private int placeOrder() throws IOException {
        // One order from restaurant 1 for two of item 103.
        String body = "{\"order\":{\"restaurant_id\":1,\"order_items\":[{\"food_item_id\":103,\"quantity\":2}],"
                + "\"payment_token\":\"tok_visa_4242\"}}";
        Request request = new Request.Builder().url("http://127.0.0.1:" + backendPort() + "/order")
                .header("Authorization", "Bearer " + session().getAuthToken().getAccessToken())
                .post(RequestBody.create(MediaType.parse("application/json"), body)).build();
        // try-with-resources closes the response; the body doubles as the assertion message when
        // the call fails.
        try (Response response = new OkHttpClient().newCall(request).execute()) {
            String json = response.body().string();
            assertTrue(json, response.isSuccessful());
            // Returns the new order's "id" so callers can set its status on the backend.
            return new com.google.gson.JsonParser().parse(json).getAsJsonObject().get("id").getAsInt();
        }
    }
}
