/*
 * Robolectric tests for the coupon screens, run against the backend's seeded coupons.
 * MyCouponsActivity shows a list of groups: restaurant coupons at index 0 and promotions at index
 * 1, each holding its own nested RecyclerView. Tests reload that list by pausing and resuming its
 * controller. CouponRedeemActivity checks a code as it is typed and only shows its redeem button
 * for a valid one. Started with RestaurantId and OrderTotal extras, MyCouponsActivity acts as a
 * picker that returns the chosen Coupon as its result. Nested rows are read only after layOut has
 * measured and laid out both the outer and the inner list.
 */
package com.lorvalia.user;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import com.lorvalia.JobTestCase;
import com.lorvalia.network.model.coupons.Coupon;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

/** Job 28: my coupons, redeeming a promotion code, dismissing a coupon. */
public class CouponsJobTest extends JobTestCase {

    @Test
    public void redeemedCodeJoinsTheGroupedList() {
        logIn();
        ActivityController<MyCouponsActivity> controller = Robolectric.buildActivity(MyCouponsActivity.class).setup();
        MyCouponsActivity coupons = controller.get();
        RecyclerView groups = coupons.findViewById(R.id.recycler_coupons);
        // The adapter is created asynchronously, so it is null-checked before its count is read.
        await(() -> groups.getAdapter() != null && groups.getAdapter().getItemCount() == 2); // the seeded NOODLE15 and expired OLDDEAL

        coupons.findViewById(R.id.toolbar_coupons).findViewById(R.id.btn_action).performClick();
        // The toolbar action starts the redeem screen, which next returns.
        CouponRedeemActivity redeem = next(coupons, CouponRedeemActivity.class);
        ((EditText) redeem.findViewById(R.id.input_coupon_code)).setText("LORVALIA10");
        View button = redeem.findViewById(R.id.btn_redeem_coupon);
        // The button appears only once the typed code has been validated, so clicking earlier
        // would do nothing.
        await(() -> button.getVisibility() == View.VISIBLE);
        button.performClick();
        // A successful redeem finishes the redeem screen.
        await(redeem::isFinishing);

        controller.pause().resume(); // back on the list, which reloads
        // The group count is 2 both before and after the redeem. The wait therefore watches the
        // promotions size label rather than the item count.
        await(() -> groupText(groups, 1, R.id.coupon_group_size).equals("2"));
        assertEquals("Restaurants", groupText(groups, 0, R.id.coupon_group_title));
        assertEquals("Promotions", groupText(groups, 1, R.id.coupon_group_title));
    }

    @Test
    public void expiredCouponIsDismissedAndStaysGone() {
        logIn();
        ActivityController<MyCouponsActivity> controller = Robolectric.buildActivity(MyCouponsActivity.class).setup();
        RecyclerView groups = controller.get().findViewById(R.id.recycler_coupons);
        await(() -> groups.getAdapter() != null && groups.getAdapter().getItemCount() == 2);
        // The inner list gets its own layOut, since laying out the outer list does not give the
        // nested one a size of its own.
        RecyclerView promotions = layOut(groups).getChildAt(1).findViewById(R.id.recycler_coupon_group);
        tap(layOut(promotions).getChildAt(0).findViewById(R.id.btn_dismiss)); // OLDDEAL, expired in 2020
        // Dismissing the only promotion leaves that group empty, so the list drops from 2 groups
        // to 1.
        await(() -> groups.getAdapter().getItemCount() == 1);

        controller.pause().resume(); // the list reloads
        SwipeRefreshLayout refresh = controller.get().findViewById(R.id.refresh_coupons);
        await(() -> !refresh.isRefreshing());
        // Still 1 after a full reload, so the dismissal was stored on the server.
        assertEquals(1, groups.getAdapter().getItemCount());
    }

    @Test
    public void expiredCodeShowsTheInvalidMessageAndNoRedeemButton() {
        logIn();
        CouponRedeemActivity redeem = Robolectric.buildActivity(CouponRedeemActivity.class).setup().get();
        ((EditText) redeem.findViewById(R.id.input_coupon_code)).setText("OLDDEAL");
        TextView message = redeem.findViewById(R.id.coupon_error_message);
        await(() -> message.getVisibility() == View.VISIBLE);
        assertEquals("This coupon code is not valid", message.getText().toString());
        assertEquals(View.GONE, redeem.findViewById(R.id.btn_redeem_coupon).getVisibility());
    }

    /** One coupon view shows each validated code's own message and value bound. */
    @Test
    public void eachValidatedCodeShowsItsMessageAndValue() {
        logIn();
        CouponRedeemActivity redeem = Robolectric.buildActivity(CouponRedeemActivity.class).setup().get();
        // Three codes go through one screen in turn, so stale message or value visibility from the
        // previous code would show up here.
        validate(redeem, "LORVALIA10"); // a promotion: no message, a minimum
        assertEquals(View.GONE, redeem.findViewById(R.id.coupon_message).getVisibility());
        validate(redeem, "DIMSUM12"); // a restaurant's: its name, no bound
        assertEquals(View.VISIBLE, redeem.findViewById(R.id.coupon_message).getVisibility());
        assertEquals("Kennedy Town Dim Sum", text(redeem, R.id.coupon_message));
        assertEquals(View.GONE, redeem.findViewById(R.id.coupon_value).getVisibility());
        // Going back to the first code checks that the value view, hidden for the second code, is
        // shown again.
        validate(redeem, "LORVALIA10");
        assertEquals(View.VISIBLE, redeem.findViewById(R.id.coupon_value).getVisibility());
    }

    private static void validate(CouponRedeemActivity redeem, String code) {
        type(redeem, R.id.input_coupon_code, code);
        View button = redeem.findViewById(R.id.btn_redeem_coupon);
        await(() -> button.getVisibility() == View.VISIBLE);
    }

    /** A code shortened below seven characters while its check is under way: the late answer shows nothing to redeem. */
    @Test
    public void codeShortenedDuringItsCheckOffersNoRedeem() throws InterruptedException {
        logIn();
        CouponRedeemActivity redeem = Robolectric.buildActivity(CouponRedeemActivity.class).setup().get();
        type(redeem, R.id.input_coupon_code, "LORVALIA10");
        // "LORVAL" has six characters, so it is too short to be checked itself.
        type(redeem, R.id.input_coupon_code, "LORVAL");
        Thread.sleep(1000); // by now the answer for LORVALIA10 waits on the main thread
        // Runs the late answer that is queued on the main looper; the button must stay hidden
        // afterwards.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.GONE, redeem.findViewById(R.id.btn_redeem_coupon).getVisibility());
    }

    @Test
    public void failedLoadStopsTheSpinner() {
        logIn();
        // The backend is stopped before the screen starts, so its first load fails.
        backend.stop(); // no server: the request fails
        MyCouponsActivity coupons = Robolectric.buildActivity(MyCouponsActivity.class).setup().get();
        SwipeRefreshLayout refresh = coupons.findViewById(R.id.refresh_coupons);
        // Passes only if the failure path itself ends the refresh spinner.
        await(() -> !refresh.isRefreshing());
    }

    /** From checkout: a coupon for another restaurant shows as invalid; one for this order is picked. */
    @Test
    public void checkoutSelectionOffersOnlyCouponsValidForTheOrder() {
        logIn();
        // Restaurant 2 is not the coupon's restaurant, so the coupon shows the invalid overlay.
        MyCouponsActivity elsewhere = selection(2);
        View coupon = firstCoupon(elsewhere);
        assertEquals(View.VISIBLE, coupon.findViewById(R.id.coupon_overlay_invalid).getVisibility());
        coupon.performClick();
        // A tap on an invalid coupon must not close the picker.
        assertEquals(false, elsewhere.isFinishing());

        MyCouponsActivity here = selection(1);
        firstCoupon(here).performClick();
        // For restaurant 1 the tap ends the picker with RESULT_OK, and its result intent carries
        // coupon 1.
        assertEquals(Activity.RESULT_OK, shadowOf(here).getResultCode());
        assertEquals(1, ((Coupon) shadowOf(here).getResultIntent().getSerializableExtra("coupon")).getId());
    }

    private static MyCouponsActivity selection(int restaurantId) {
        // OrderTotal is put as a float, 100f.
        Intent intent = new Intent().putExtra("RestaurantId", restaurantId).putExtra("OrderTotal", 100f);
        return Robolectric.buildActivity(MyCouponsActivity.class, intent).setup().get();
    }

    private static View firstCoupon(MyCouponsActivity activity) {
        RecyclerView groups = activity.findViewById(R.id.recycler_coupons);
        // Restaurant coupons are group 0, so the first coupon comes from that group's nested list.
        await(() -> groups.getAdapter() != null && groups.getAdapter().getItemCount() == 2); // restaurants first
        RecyclerView coupons = layOut(groups).getChildAt(0).findViewById(R.id.recycler_coupon_group);
        return layOut(coupons).getChildAt(0).findViewById(R.id.coupon_item_front);
    }

    private static String groupText(RecyclerView groups, int index, int id) {
        return ((TextView) layOut(groups).getChildAt(index).findViewById(id)).getText().toString();
    }

    /**
     * Package-private and static, so other tests in this package can use it too.
     */
    static RecyclerView layOut(RecyclerView list) {
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
        return list;
    }
}
