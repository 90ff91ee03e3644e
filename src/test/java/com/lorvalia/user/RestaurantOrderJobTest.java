/*
 * Drives the restaurant screens end to end with Robolectric, against the app's own network
 * clients. A restaurant is fetched and opened as its menu, dishes are opened from menu rows and
 * configured through their option rows, then added to the cart and taken through checkout,
 * pickup-time picking and payment. Most screens fill in asynchronously, so the helpers wait with
 * await() before reading views or started activities. Each next screen is built from the intent
 * the previous one started, and results are handed back with returnResult. Some tests move the
 * JVM's default time zone and locale to fix the local hour and the first day of the week, and
 * restoreZone() puts both back after each test.
 */
package com.lorvalia.user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.os.Parcel;
import android.text.format.DateFormat;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.NumberPicker;
import android.widget.TextView;
import androidx.recyclerview.widget.RecyclerView;
import com.lorvalia.JobTestCase;
import com.lorvalia.network.callbacks.restaurant.RestaurantCallback;
import com.lorvalia.network.clients.RestaurantClient;
import com.lorvalia.network.model.error.Error;
import com.lorvalia.network.model.restaurant.Restaurant;
import com.lorvalia.network.callbacks.coupons.CouponsCallback;
import com.lorvalia.network.callbacks.order.OrderCallback;
import com.lorvalia.network.callbacks.order.OrdersCallback;
import com.lorvalia.network.callbacks.review.ReviewCallback;
import com.lorvalia.network.clients.CouponClient;
import com.lorvalia.network.clients.OrderClient;
import com.lorvalia.network.clients.ReviewClient;
import com.lorvalia.network.model.coupons.Coupon;
import com.lorvalia.network.model.dish.Dish;
import com.lorvalia.network.model.dish.OptionGroup;
import com.lorvalia.network.model.order.Order;
import com.lorvalia.network.model.order.OrderItem;
import com.lorvalia.network.model.review.OrderReview;
import com.lorvalia.network.model.review.Review;
import com.lorvalia.network.util.RestaurantUtil;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;
import java.util.concurrent.atomic.AtomicReference;
import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import retrofit2.Call;
import retrofit2.Response;

/** Jobs 14, 15, 16, 18, 19: restaurant menu and info, reviews, dish and cart, checkout. */
public class RestaurantOrderJobTest extends JobTestCase {

    /**
     * Captured when JUnit creates the instance for a test, before the test body can change either
     * default.
     */
    private final TimeZone zone = TimeZone.getDefault();
    private final Locale locale = Locale.getDefault();

    /**
     * Runs after every test, whether it passes or fails, because localHour and weekStartsIn change
     * JVM-wide defaults that later tests would otherwise inherit.
     */
    @After
    public void restoreZone() { TimeZone.setDefault(zone); Locale.setDefault(locale); }

    /** The device's clock at this hour of the day, through its time zone. */
    private static void localHour(int hour) {
        int utc = java.time.LocalTime.now(java.time.ZoneOffset.UTC).getHour();
        // For hour 20 when UTC reads 15, (20 - 15 + 24) % 24 is 5, giving GMT+05:00 and a local
        // hour of 20. For hour 8 at UTC 22 the offset is 10, and 22 + 10 wraps to 8 on the next
        // day. The +24 keeps the remainder from going negative, and the minutes stay those of the
        // real clock.
        TimeZone.setDefault(TimeZone.getTimeZone(String.format("GMT+%02d:00", (hour - utc + 24) % 24)));
    }

    /** The device's week, through its locale, starts this many days from today. */
    private static void weekStartsIn(int days) {
        String[] weekDays = {"sun", "mon", "tue", "wed", "thu", "fri", "sat"};
        // Index 0 is Sunday, matching weekDays. The day is read in the current default zone, so
        // after localHour it is the local day.
        int today = Calendar.getInstance().get(Calendar.DAY_OF_WEEK) - 1;
        // The "fw" Unicode extension names the first day of the week. On a Wednesday (index 3),
        // days 1 gives "thu", so the week starts tomorrow and today is its last day; days 0 makes
        // the week start today.
        Locale.setDefault(Locale.forLanguageTag("en-US-u-fw-" + weekDays[(today + days) % 7]));
    }

    /** Job 14, as a restaurant row opens it: the Restaurant the client gave. */
    private static RestaurantActivity menu(int id) {
        // The callback fills this holder and await polls it until it is non-null; an error answer
        // raises an AssertionError carrying the cause instead.
        AtomicReference<Restaurant> found = new AtomicReference<>();
        RestaurantClient.getById(id, new RestaurantCallback() {
            @Override public void onSuccess(Response<Restaurant> response) { found.set(response.body()); }
            @Override public void onError(Error e, Call<Restaurant> call, Throwable t) { throw new AssertionError(t); }
        });
        await(() -> found.get() != null);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), RestaurantActivity.class);
        RestaurantActivity menu = Robolectric.buildActivity(RestaurantActivity.class,
                intent.putExtra("Restaurant", found.get())).setup().get();
        // Waits until the dish list has laid out at least one row, so callers can read rows at
        // once.
        await(() -> list(menu, R.id.list_dishes).getChildCount() > 0);
        return menu;
    }

    private static RecyclerView list(Activity a, int id) { return a.findViewById(id); }

    private static View row(RecyclerView list, int position) {
        // A holder exists only once the list has laid out that position, and reading it earlier
        // would give null.
        await(() -> list.findViewHolderForAdapterPosition(position) != null);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    private static void click(View v, int id) { v.findViewById(id).performClick(); }

    private static FoodItemActivity dish(RestaurantActivity menu, int position) {
        click(row(list(menu, R.id.list_dishes), position), R.id.dish_item);
        // As on a device, the screen gets its own copy of the dish: the intent is parcelled.
        await(() -> shadowOf(menu).peekNextStartedActivity() != null);
        Parcel parcel = Parcel.obtain();
        shadowOf(menu).getNextStartedActivity().writeToParcel(parcel, 0);
        // The read position is reset to 0 after writing, or createFromParcel would start at the
        // end of the data.
        parcel.setDataPosition(0);
        return Robolectric.buildActivity(FoodItemActivity.class, Intent.CREATOR.createFromParcel(parcel)).setup().get();
    }

    /** A row of the dish screen's option group, found again after each redraw. */
    private static View extra(FoodItemActivity dish, int group, int position) {
        RecyclerView groups = list(dish, R.id.dish_option_groups_list);
        // Choosing an option can redraw the groups list, so waiting until no layout is pending
        // keeps a row from being read out of a stale layout.
        await(() -> !groups.isLayoutRequested());
        // Each group row holds its own inner option list, so an option is a row of a row,
        // addressed by group index first and then option index.
        return row(row(groups, group).findViewById(R.id.option_group_item_list), position);
    }

    private static View row(View list, int position) { return row((RecyclerView) list, position); }

    private static void addToCart(FoodItemActivity dish, RestaurantActivity menu) {
        dish.findViewById(R.id.confirm_dish_btn).performClick();
        // returnResult carries the dish screen's outcome back to the menu, and the cart checks
        // right after addToCart depend on it.
        returnResult(dish, menu);
    }

    @Test
    public void menuShowsDishesByCategory_closedRestaurantDimsThem() {
        logIn();
        RestaurantActivity menu = menu(1);
        assertEquals("Sai Ying Pun Noodle House", text(menu, R.id.restaurant_name));
        assertEquals(10, list(menu, R.id.list_dishes).getAdapter().getItemCount()); // promotions + 3 headers + 6 dishes
        // The category list has one entry for each of the three category headers in the dish list.
        assertEquals(3, ((ListView) menu.findViewById(R.id.dish_category_list)).getAdapter().getCount());
        // The favourite button becomes visible later than the dishes, so it is awaited rather than
        // read at once.
        await(() -> menu.findViewById(R.id.btn_favorite).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, menu.findViewById(R.id.restaurant_closed).getVisibility());

        RestaurantActivity closed = menu(3);
        assertEquals(View.VISIBLE, closed.findViewById(R.id.restaurant_closed).getVisibility());
        // Row 1 holds a dish in the closed restaurant, and it is not clickable, so the dish can't
        // be opened.
        assertFalse(row(list(closed, R.id.list_dishes), 1).findViewById(R.id.dish_item).isClickable());
    }

    @Test
    public void infoShowsTodaysHoursAndAddress_mapWaitsForTheSdk_closedRestaurantSaysClosed() {
        logIn();
        RestaurantActivity menu = menu(1);
        menu.findViewById(R.id.btn_info).performClick();
        RestaurantInfoActivity info = next(menu, RestaurantInfoActivity.class);
        await(() -> text(info, R.id.restaurant_schedule_actual).length() > 0);
        // Restaurant 1 is open from 00:00 to 23:59, so it reads as open whatever the local hour,
        // and this test sets none.
        assertEquals("Open · 00:00 - 23:59", text(info, R.id.restaurant_schedule_actual));
        // One schedule row for each day of the week.
        assertEquals(7, ((ListView) info.findViewById(R.id.schedule_list)).getAdapter().getCount());
        assertEquals("88 Des Voeux Road West, Sai Ying Pun, Hong Kong", text(info, R.id.restaurant_address));
        info.findViewById(R.id.restaurant_address_btn).performClick();
        assertEquals(View.VISIBLE, info.findViewById(R.id.map_view).getVisibility());

        RestaurantActivity closed = menu(3);
        closed.findViewById(R.id.btn_info).performClick();
        RestaurantInfoActivity closedInfo = next(closed, RestaurantInfoActivity.class);
        // For a closed restaurant the schedule line reads just "Closed" once it has loaded.
        await(() -> text(closedInfo, R.id.restaurant_schedule_actual).equals("Closed"));
    }

    @Test
    public void infoClosedWhileItLoadsLeavesNoDialogAndIsNotDrawn() throws InterruptedException {
        logIn();
        RestaurantActivity menu = menu(1);
        menu.findViewById(R.id.btn_info).performClick();
        ActivityController<RestaurantInfoActivity> info = Robolectric.buildActivity(RestaurantInfoActivity.class,
                shadowOf(menu).getNextStartedActivity()).create(); // the fetch has not come back
        Dialog loading = ShadowDialog.getLatestDialog();
        assertTrue(loading.isShowing());
        // Destroying the screen mid-load must dismiss the dialog it showed.
        info.pause().stop().destroy();
        assertFalse(loading.isShowing());
        await(() -> text(info.get(), R.id.restaurant_review_count).equals("No ratings yet")); // its answers came
        // The pause and the main-looper idle let any work that those late answers posted run, so
        // an exception from it would fail this test.
        Thread.sleep(300);
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void infoOpensTheReviewsAndOneIsReported_noReviewsNoList() {
        logIn();
        // Restaurant 2 has no reviews, so its ratings button must not be clickable.
        RestaurantInfoActivity none = info(menu(2));
        await(() -> text(none, R.id.restaurant_review_count).equals("No ratings yet"));
        assertFalse(none.findViewById(R.id.restaurant_rating_btn).isClickable());

        // The review must exist on the server before restaurant 1's info is opened, or its count
        // would still read zero.
        reviewedOrder("Springy noodles");
        RestaurantInfoActivity info = info(menu(1));
        await(() -> text(info, R.id.restaurant_review_count).equals("1 ratings"));
        info.findViewById(R.id.restaurant_rating_btn).performClick();
        RatingsActivity ratings = next(info, RatingsActivity.class);
        RecyclerView comments = list(ratings, R.id.comments_list);
        await(() -> comments.getChildCount() == 1);
        assertEquals("Springy noodles", ((TextView) row(comments, 0).findViewById(R.id.comment)).getText().toString());
        // A long press on the comment asks whether to report it, and the dialog's positive button
        // confirms.
        row(comments, 0).findViewById(R.id.comment_layout).performLongClick();
        ((android.app.AlertDialog) ShadowAlertDialog.getLatestAlertDialog())
                .getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        await(() -> "Thanks, the comment was reported".equals(ShadowToast.getTextOfLatestToast()));
    }

    /** Ratings 4, 5 and 5 average 4.67, which rounds to 5; no ratings average 0. */
    @Test
    public void ratingAveragesStayOnTheScale() {
        List<OrderReview> reviews = Arrays.asList(com.lorvalia.network.util.GeneralUtil.createGson()
                .fromJson("[{\"rating\": 4}, {\"rating\": 5}, {\"rating\": 5}]", OrderReview[].class));
        // 4 + 5 + 5 = 14, and 14 / 3 = 4.666…, shown to two decimals as "4.67" and rounded to 5 on
        // the next line.
        assertEquals("4.67", RestaurantUtil.getFormattedAverageRating(reviews));
        assertEquals(5, RestaurantUtil.getRoundedAverageRating(reviews));
        // An empty list gives "0" rather than dividing by zero.
        assertEquals("0", RestaurantUtil.getFormattedAverageRating(Collections.emptyList()));
    }

    @Test
    public void pricesKeepTheirCents() {
        // Cents are kept, while whole amounts elsewhere show as "$128" and one decimal as "$47.6",
        // so trailing zeros are dropped.
        assertEquals("$10.25", com.lorvalia.network.util.GeneralUtil.formatPrice(10.25f));
    }

    private static RestaurantInfoActivity info(RestaurantActivity menu) {
        menu.findViewById(R.id.btn_info).performClick();
        return next(menu, RestaurantInfoActivity.class);
    }

    /** An order at restaurant 1 that its user has rated, through the app's clients. */
    private static void reviewedOrder(String comment) {
        // Two Spring Rolls at 28 each make the order's 56.
        Order order = new Order(1, 1, 56f,
                Collections.singletonList(new OrderItem(103, new Dish(103, "Spring Rolls (3 pcs)", 28f), 2)));
        order.setPaymentToken("tok_visa_4242");
        AtomicReference<Object> done = new AtomicReference<>();
        // A review needs the id the server gave the order, so it is sent from the order's success
        // callback, and done is set only once both calls succeed.
        OrderClient.create(order, new OrderCallback() {
            @Override public void onSuccess(Response<Order> r) {
                ReviewClient.add(r.body().getId(), new Review(4, comment), new ReviewCallback() {
                    @Override public void onSuccess(Response<OrderReview> r) { done.set(r.body()); }
                    @Override public void onError(Error e, Call<OrderReview> c, Throwable t) { throw new AssertionError(t); }
                });
            }
            @Override public void onError(Error e, Call<Order> c, Throwable t) { throw new AssertionError(t); }
        });
        await(() -> done.get() != null);
    }

    @Test
    public void dishWithOptionsGoesToTheCart_tooManyExtrasRefused() {
        logIn();
        RestaurantActivity menu = menu(1);
        FoodItemActivity wonton = dish(menu, 2);
        // Group 1, row 0 is fish balls in the add-ons group: one tap selects it, and the three
        // adds make four.
        click(extra(wonton, 1, 0), R.id.option_item); // fish balls, then three more: 4 of at most 3
        for (int i = 0; i < 3; i++) click(extra(wonton, 1, 0), R.id.item_quantity_add);
        wonton.findViewById(R.id.confirm_dish_btn).performClick();
        // Confirming with four is refused, and the screen stays open.
        assertFalse(wonton.isFinishing());
        for (int i = 0; i < 2; i++) click(extra(wonton, 1, 0), R.id.item_quantity_remove);
        // After two removals fish balls is at 2, and this raises the dish quantity to 2.
        wonton.findViewById(R.id.dish_quantity_Add).performClick();
        ((EditText) wonton.findViewById(R.id.special_request_input)).setText("No spring onion");
        assertEquals("$128", text(wonton, R.id.dish_total_price)); // (48 + 2 x 8) x 2
        addToCart(wonton, menu);
        await(() -> menu.findViewById(R.id.btn_confirm_cart).getVisibility() == View.VISIBLE);
        assertEquals("$128", text(menu, R.id.cart_total_price));
        // The count is of cart lines, not units, so two of one configured dish is one line.
        assertEquals("1", text(menu, R.id.cart_items_count));
    }

    /** An option group without a minimum or maximum choice count bounds nothing: the dish opens and goes to the cart. */
    @Test
    public void dishWithAnUnboundedOptionGroupGoesToTheCart() {
        logIn();
        RestaurantActivity menu = menu(1);
        click(row(list(menu, R.id.list_dishes), 2), R.id.dish_item);
        await(() -> shadowOf(menu).peekNextStartedActivity() != null);
        Intent intent = shadowOf(menu).getNextStartedActivity();
        // The dish is taken from the intent the row sent, changed, and put back before the dish
        // screen is built from that intent.
        Dish wonton = (Dish) intent.getSerializableExtra("Dish");
        OptionGroup addOns = wonton.getOptionGroups().get(1);
        // Only the add-ons group is kept, rebuilt with its id, name and extras and a final false.
        // It becomes group 0, which is why the option below is extra(dish, 0, 0).
        wonton.setOptionGroups(List.of(new OptionGroup(addOns.getId(), addOns.getName(), addOns.getFoodExtras(), false)));
        FoodItemActivity dish = Robolectric.buildActivity(FoodItemActivity.class, intent.putExtra("Dish", wonton)).setup().get();
        click(extra(dish, 0, 0), R.id.option_item);
        addToCart(dish, menu);
        await(() -> menu.findViewById(R.id.btn_confirm_cart).getVisibility() == View.VISIBLE);
        assertEquals("1", text(menu, R.id.cart_items_count));
    }

    /** A restaurant opened from a list loaded before the session ended: its heart asks for a sign-in. */
    @Test
    public void favouriteWithoutASavedUserShowsTheSignInDialog() {
        logIn();
        RestaurantActivity menu = menu(1);
        // The session is deleted after the menu has loaded, so the open screen still has its
        // restaurant but no signed-in user.
        session().deleteSession();
        tap(menu.findViewById(R.id.btn_favorite));
        tapErrorDialog(menu, R.string.error_14_title);
    }

    @Test
    public void cartRules_minimumGatesConfirm_sameDishMerges_zeroRemoves() {
        logIn();
        RestaurantActivity menu = menu(1);
        addToCart(dish(menu, 9), menu); // Lemon Tea, 20 of a minimum 30
        // 20 is under the minimum of 30, so the warning shows and the confirm button stays hidden.
        await(() -> menu.findViewById(R.id.warn_cart_min_value).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, menu.findViewById(R.id.btn_confirm_cart).getVisibility());
        addToCart(dish(menu, 9), menu);
        // The same dish with the same options merges into the existing line: one line, 2 x 20 =
        // 40, which reaches the minimum.
        assertEquals("1", text(menu, R.id.cart_items_count));
        assertEquals("$40", text(menu, R.id.cart_total_price));
        assertEquals(View.VISIBLE, menu.findViewById(R.id.btn_confirm_cart).getVisibility());
        RecyclerView cart = list(menu, R.id.list_cart_items);
        click(row(cart, 0), R.id.cart_item_quantity_remove);
        // Dropping to one unit brings the total back to 20, under the minimum, so the warning
        // returns.
        assertEquals(View.VISIBLE, menu.findViewById(R.id.warn_cart_min_value).getVisibility());
        click(row(cart, 0), R.id.cart_item_quantity_remove);
        // A quantity of zero removes the line entirely.
        assertEquals("0", text(menu, R.id.cart_items_count));
    }

    /** An option row rebound from a checkbox at quantity 2 shows the radio's price; one rebound from a sold-out option is in stock. */
    @Test
    public void reboundOptionRowsShowTheirOwnOption() {
        logIn();
        RestaurantActivity menu = menu(1);
        FoodItemActivity wonton = dish(menu, 2);
        // The normal text colour of an in-stock option, kept to compare with the rebound sold-out
        // row below.
        int color = ((TextView) extra(wonton, 0, 0).findViewById(R.id.option_item)).getCurrentTextColor();
        click(extra(wonton, 1, 0), R.id.option_item); // fish balls twice: the stepper replaces the price
        click(extra(wonton, 1, 0), R.id.item_quantity_add);
        View fishBalls = extra(wonton, 1, 0);
        assertEquals(View.GONE, fishBalls.findViewById(R.id.option_price).getVisibility());
        RecyclerView noodles = (RecyclerView) extra(wonton, 0, 0).getParent();
        // Binds the fish-balls holder, which shows a stepper, as the egg-noodles row at position
        // 0. A bind that doesn't reset every view would leave that row's price hidden.
        noodles.getAdapter().bindViewHolder(((RecyclerView) fishBalls.getParent()).getChildViewHolder(fishBalls), 0); // egg noodles
        assertEquals(View.VISIBLE, fishBalls.findViewById(R.id.option_price).getVisibility());

        View flatRice = extra(wonton, 0, 2);
        assertEquals(View.VISIBLE, flatRice.findViewById(R.id.option_sold_out).getVisibility());
        noodles = (RecyclerView) flatRice.getParent();
        // The sold-out flat-rice row, rebound as rice noodles, must drop its sold-out mark, show
        // its price, regain the normal colour and become clickable.
        noodles.getAdapter().bindViewHolder(noodles.getChildViewHolder(flatRice), 1); // rice noodles
        TextView rice = flatRice.findViewById(R.id.option_item);
        assertEquals(View.GONE, flatRice.findViewById(R.id.option_sold_out).getVisibility());
        assertEquals(View.VISIBLE, flatRice.findViewById(R.id.option_price).getVisibility());
        assertEquals(color, rice.getCurrentTextColor());
        assertTrue(rice.isClickable());
    }

    /** A checkout line rebound from a dish with options to one without shows no options. */
    @Test
    public void checkoutLineReboundToADishWithoutOptionsShowsNone() {
        logIn();
        RestaurantActivity menu = menu(1);
        FoodItemActivity wonton = dish(menu, 2);
        click(extra(wonton, 1, 0), R.id.option_item); // fish balls
        addToCart(wonton, menu);
        addToCart(dish(menu, 5), menu); // spring rolls, no options
        CheckoutActivity checkout = checkout(menu);
        RecyclerView lines = list(checkout, R.id.order_items_list);
        View line = row(lines, 0);
        assertEquals(View.VISIBLE, line.findViewById(R.id.order_item_option_list).getVisibility());
        lines.getAdapter().bindViewHolder(lines.getChildViewHolder(line), 1);
        assertEquals(View.GONE, line.findViewById(R.id.order_item_option_list).getVisibility());
    }

    private static CheckoutActivity checkout(RestaurantActivity menu) {
        // The confirm button shows only once the cart meets the minimum, so the helper waits for
        // it before clicking.
        await(() -> menu.findViewById(R.id.btn_confirm_cart).getVisibility() == View.VISIBLE);
        menu.findViewById(R.id.btn_confirm_cart).performClick();
        return next(menu, CheckoutActivity.class);
    }

    @Test
    public void checkoutWithPickedCardAndCouponPlacesTheOrder_noCardNoPay() {
        logIn();
        RestaurantActivity menu = menu(1);
        FoodItemActivity wonton = dish(menu, 2);
        click(extra(wonton, 1, 0), R.id.option_item); // fish balls: 48 + 8
        addToCart(wonton, menu);
        CheckoutActivity checkout = checkout(menu);
        // 48 for the wonton plus 8 for fish balls.
        await(() -> text(checkout, R.id.order_total).equals("$56"));
        assertEquals("Add credit card", text(checkout, R.id.card_number)); // none preferred, Android Pay not ready
        assertEquals(View.GONE, checkout.findViewById(R.id.btn_pay_order).getVisibility());

        checkout.findViewById(R.id.btn_add_payment).performClick();
        PaymentSettingsActivity payments = next(checkout, PaymentSettingsActivity.class);
        ListView cards = payments.findViewById(R.id.payment_list);
        await(() -> cards.getAdapter().getCount() == 1);
        // The card row's view is built from the adapter and its button clicked, as a tap would
        // pick that card.
        click(cards.getAdapter().getView(0, null, cards), R.id.item_payment_btn);
        returnResult(payments, checkout);
        // Once a card has been picked, the pay button shows.
        assertEquals(View.VISIBLE, checkout.findViewById(R.id.btn_pay_order).getVisibility());

        // MyCouponsActivity can't draw its list here (the served flipview is Java 21 bytecode), so
        // its answer for the seeded coupon is handed back as it would hand it.
        checkout.findViewById(R.id.btn_add_coupon).performClick();
        Intent request = shadowOf(checkout).getNextStartedActivity();
        assertEquals(MyCouponsActivity.class.getName(), request.getComponent().getClassName());
        AtomicReference<List<? extends Coupon>> mine = new AtomicReference<>();
        CouponClient.get(new CouponsCallback() {
            @Override public void onSuccess(Response<List<? extends Coupon>> r) { mine.set(r.body()); }
            @Override public void onError(Error e, Call<List<? extends Coupon>> c, Throwable t) { throw new AssertionError(t); }
        });
        await(() -> mine.get() != null);
        // The coupon goes back as the coupons screen's OK result, under the "coupon" extra.
        shadowOf(checkout).receiveResult(request, Activity.RESULT_OK, new Intent().putExtra("coupon", mine.get().get(1))); // after the expired one
        // 56 x 0.85 = 47.6, which is 15% off the 56.
        assertEquals("$47.6", text(checkout, R.id.order_total)); // NOODLE15

        checkout.findViewById(R.id.btn_pay_order).performClick();
        await(() -> shadowOf(checkout).peekNextStartedActivity() != null);
        Intent home = shadowOf(checkout).getNextStartedActivity(); // the orders tab is job 20's
        assertEquals(HomeActivity.class.getName(), home.getComponent().getClassName());
        // Placing the order opens the home screen with an OrderPlaced extra.
        assertTrue(home.hasExtra("OrderPlaced"));
        // The card used is saved as the preferred payment method.
        assertEquals(Integer.valueOf(1), session().getPreferredPaymentMethod());
        AtomicReference<List<? extends Order>> orders = new AtomicReference<>();
        OrderClient.getIncomplete(new OrdersCallback() {
            @Override public void onSuccess(Response<List<? extends Order>> r) { orders.set(r.body()); }
            @Override public void onError(Error e, Call<List<? extends Order>> c, Throwable t) { throw new AssertionError(t); }
        });
        await(() -> orders.get() != null);
        assertEquals(47.6f, orders.get().get(0).getPrice(), 0.001f); // the server's own price
        // The order's first item keeps fish balls in option group 1, which shows the picked
        // options reached the server.
        assertEquals("Fish balls", orders.get().get(0).getOrderItems().get(0).getOptionGroups().get(1).getFoodExtras().get(0).getName());
    }

    @Test
    public void preferredCardIsLoadedAtCheckout() {
        logIn();
        // Saved before checkout opens, so checkout loads this card instead of offering to add one.
        session().savePreferredPaymentMethod(1);
        RestaurantActivity menu = menu(1);
        addToCart(dish(menu, 3), menu); // Beef Brisket Noodles, 52
        CheckoutActivity checkout = checkout(menu);
        // The card row shows the holder's name once the card has loaded, and then paying is
        // allowed.
        await(() -> text(checkout, R.id.card_number).equals("CHAN TAI MAN"));
        assertEquals(View.VISIBLE, checkout.findViewById(R.id.btn_pay_order).getVisibility());
    }

    @Test
    public void categoryJumpShowsItsHeaderBelowThePromotions() {
        logIn();
        RestaurantActivity menu = menu(1);
        menu.findViewById(R.id.btn_category_menu).performClick();
        ListView categories = menu.findViewById(R.id.dish_category_list);
        // Position 1 is the second category; its row view is built from the adapter and clicked as
        // a tap would.
        click(categories.getAdapter().getView(1, null, categories), R.id.dish_category_menu_item); // Snacks
        await(() -> true);
        int[] header = new int[2], top = new int[2];
        row(list(menu, R.id.list_dishes), 4).getLocationInWindow(header); // after promotions, Noodles and its two dishes
        menu.findViewById(R.id.restaurant_scroll).getLocationInWindow(top);
        // The header must sit exactly at the scroll view's top edge in window coordinates, not
        // merely near it.
        assertEquals(top[1], header[1]);
    }

    @Test
    public void sameDishWithOtherExtrasStaysASecondLine() {
        logIn();
        RestaurantActivity menu = menu(1);
        FoodItemActivity first = dish(menu, 2);
        click(extra(first, 1, 0), R.id.option_item); // fish balls twice: 48 + 2 x 8
        click(extra(first, 1, 0), R.id.item_quantity_add);
        addToCart(first, menu);
        FoodItemActivity second = dish(menu, 2);
        // The same dish with other extras doesn't merge, so the cart holds 64 + 66 = 130 over two
        // lines.
        click(extra(second, 1, 0), R.id.option_item); // fish balls and extra wontons: 48 + 8 + 10
        click(extra(second, 1, 1), R.id.option_item);
        addToCart(second, menu);
        assertEquals("2", text(menu, R.id.cart_items_count));
        assertEquals("$130", text(menu, R.id.cart_total_price));
    }

    private static NumberPicker hours(CheckoutActivity checkout) {
        // Waits for checkout to show a pickup time, then opens the picker dialog and returns its
        // hours column.
        await(() -> text(checkout, R.id.pickup_time).length() > 0);
        checkout.findViewById(R.id.btn_pickup_time).performClick();
        return ShadowDialog.getLatestDialog().findViewById(R.id.hours_picker);
    }

    @Test
    public void pickupHoursRunToMidnightForACloseAfterMidnight() {
        localHour(20);
        logIn();
        RestaurantActivity menu = menu(4); // 10:00-02:00
        addToCart(dish(menu, 1), menu);
        String[] shown = hours(checkout(menu)).getDisplayedValues();
        // At 20:00 today's column ends at 23, although the restaurant closes at 02:00, because the
        // hours after midnight belong to the next day.
        assertEquals("23", shown[shown.length - 1]);
    }

    /** Restaurant 4 opens 10:00-02:00 every day, so its nights run on across the end of the week. */
    @Test
    public void aNightPastMidnightRunsAcrossTheEndOfTheWeek() {
        localHour(23);
        weekStartsIn(1); // today is the week's last day
        logIn();
        // At 23:00 on the week's last day the restaurant is open, since its night carries on into
        // the next week's first day.
        assertEquals(View.GONE, menu(4).findViewById(R.id.restaurant_closed).getVisibility());

        // localHour runs before weekStartsIn because the day index is read in the new zone, so
        // "today" is the local day at 00:00.
        localHour(0);
        weekStartsIn(0); // today is the week's first day: last night's hours go on to 02:00
        RestaurantActivity menu = menu(4);
        addToCart(dish(menu, 1), menu);
        // The first hour offered is 00 or 01, still inside last night's opening, which runs until
        // 02:00.
        assertTrue(Integer.parseInt(hours(checkout(menu)).getDisplayedValues()[0]) < 2);
    }

    /** Tomorrow, after a later hour was picked today, starts at its own first hour with that hour's minutes. */
    @Test
    public void switchingTheDayStartsAtItsFirstHour() {
        localHour(20);
        logIn();
        RestaurantActivity menu = menu(4); // 10:00-02:00
        addToCart(dish(menu, 1), menu);
        CheckoutActivity checkout = checkout(menu);
        NumberPicker hours = hours(checkout);
        Dialog picker = ShadowDialog.getLatestDialog();
        // setValue doesn't fire the change listener, so the test calls it by hand after each
        // change to run the dialog's own logic.
        hours.setValue(hours.getMaxValue()); // 23:00 today
        shadowOf(hours).getOnValueChangeListener().onValueChange(hours, 0, hours.getMaxValue());
        NumberPicker day = picker.findViewById(R.id.day_picker);
        day.setValue(1); // tomorrow
        // Moving to tomorrow must reset the hours column to tomorrow's first hour rather than keep
        // 23.
        shadowOf(day).getOnValueChangeListener().onValueChange(day, 0, 1);
        NumberPicker minutes = picker.findViewById(R.id.minutes_picker);
        minutes.setValue(minutes.getMaxValue());
        picker.findViewById(R.id.btn_set_pickup_time).performClick();
        // The expected pickup is tomorrow at 00:59, tomorrow's first hour with the highest minute,
        // formatted with the device's time format.
        Calendar shown = Calendar.getInstance();
        shown.add(Calendar.DATE, 1);
        shown.set(Calendar.HOUR_OF_DAY, 0);
        shown.set(Calendar.MINUTE, 59);
        String pickup = text(checkout, R.id.pickup_time);
        assertTrue(pickup, pickup.contains(DateFormat.getTimeFormat(checkout).format(shown.getTime())));
    }

    @Test
    public void aRestaurantOpeningLaterTodayTakesOrdersAhead() {
        localHour(8);
        logIn();
        RestaurantActivity menu = menu(2); // opens at 10:00 or 12:00
        // At 08:00, before restaurant 2 opens, its menu offers ordering ahead.
        assertEquals(View.VISIBLE, menu.findViewById(R.id.restaurant_order_ahead).getVisibility());
        addToCart(dish(menu, 1), menu);
        CheckoutActivity checkout = checkout(menu);
        await(() -> checkout.findViewById(R.id.order_ahead_message).getVisibility() == View.VISIBLE);
    }

    @Test
    public void anOrderForALaterPickupTimeIsPlaced() {
        localHour(12);
        logIn();
        session().savePreferredPaymentMethod(1);
        RestaurantActivity menu = menu(1);
        addToCart(dish(menu, 3), menu);
        CheckoutActivity checkout = checkout(menu);
        NumberPicker hours = hours(checkout);
        // Only setValue runs here, with no listener call, before the picker is confirmed.
        hours.setValue(hours.getMaxValue()); // 23:00
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_set_pickup_time).performClick();
        await(() -> checkout.findViewById(R.id.btn_pay_order).getVisibility() == View.VISIBLE);
        checkout.findViewById(R.id.btn_pay_order).performClick();
        await(() -> shadowOf(checkout).peekNextStartedActivity() != null);
        // The OrderPlaced extra shows that the order for the later time went through.
        assertTrue(shadowOf(checkout).getNextStartedActivity().hasExtra("OrderPlaced"));
    }
}
