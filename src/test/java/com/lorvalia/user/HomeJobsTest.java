/*
 * Drives the home screen and the screens it opens under Robolectric against a local backend
 * server. Each test logs in where it needs to, builds an activity, waits for lists loaded over the
 * network to reach an expected item count, then clicks rows or buttons and checks the next
 * activity or the text shown. The helpers share one path: list idles the main looper briefly so
 * pending layout and callbacks run, and count and row read the laid-out list through it. The
 * paging test stops the backend and replaces it mid-test so that one page load fails before a
 * retry.
 */
package com.lorvalia.user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import androidx.recyclerview.widget.RecyclerView;
import backend.BackendServer;
import com.lorvalia.JobTestCase;
import com.lorvalia.network.callbacks.restaurant.RestaurantCallback;
import com.lorvalia.network.clients.FavoritesClient;
import com.lorvalia.network.clients.RestaurantClient;
import com.lorvalia.network.model.error.Error;
import com.lorvalia.network.model.restaurant.Restaurant;
import com.google.android.gms.maps.model.LatLng;
import com.lorvalia.user.fragments.HomeFragment;
import com.lorvalia.user.ui.suggestRestaurant.SuggestRestaurantActivity;
import com.lorvalia.user.adapters.HomeFeedAdapter;
import java.time.Duration;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import retrofit2.Call;
import retrofit2.Response;

/** Jobs 11, 12, 13, 17 and 38: the home feed, the search location, search by name, favourites, suggest a restaurant. */
public class HomeJobsTest extends JobTestCase {

    /** The list with this id in the activity, once laid out (frames run), or null. */
    private static RecyclerView list(Activity activity, int id) {
        // Idling the main looper for 20 ms runs posted messages and frame callbacks that fall due
        // in that window. A list filled by a network reply is therefore attached and laid out
        // before it is read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
        return activity.findViewById(id);
    }

    private static int count(Activity activity, int id) {
        RecyclerView list = list(activity, id);
        // Returns -1 when the list is missing or has no adapter yet, so an await on a count keeps
        // polling instead of throwing. For example, a screen still inflating gives -1, never a
        // false 0.
        return list == null || list.getAdapter() == null ? -1 : list.getAdapter().getItemCount();
    }

    private static View row(Activity activity, int listId, int position, int viewId) {
        // The row at this position must already be laid out: findViewHolderForAdapterPosition
        // returns null for an unbound row, and this line would then throw NullPointerException.
        return list(activity, listId).findViewHolderForAdapterPosition(position).itemView.findViewById(viewId);
    }

    /** A finger drag up the list at its end. */
    private static void drag(View view) {
        // Scrolls far past any content first, so the gesture that follows starts with the list
        // already at its end.
        view.scrollBy(0, 100_000);
        for (int action : new int[] {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP}) {
            // Down at y 300, then move and up at y 100, gives an upward finger movement of 200
            // pixels, which pulls the list further at its end.
            float y = action == MotionEvent.ACTION_DOWN ? 300 : 100;
            // Each event uses down time and event time 0, x 50 and meta state 0, and is dispatched
            // straight to the view rather than through a window.
            view.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, 50, y, 0));
        }
    }

    private static HomeActivity home() {
        // setup runs create, start, post-create, resume and visible, so the returned activity is
        // already on screen.
        return Robolectric.buildActivity(HomeActivity.class).setup().get();
    }

    @Test
    public void restaurantsNearTheDefaultLocationPageToTheEndSeeAllAndOpen() {
        logIn();
        HomeActivity home = home();
        // No location permission here: the feed searches around the default location.
        await(() -> count(home, R.id.list_near_restaurants) == 3);
        assertEquals(home.getString(R.string.default_location_label), text(home, R.id.near_address));
        // The drag pulls the outer feed at its end, and the wait that follows expects the bottom
        // message to appear after that.
        drag(list(home, R.id.recycler_home));
        await(() -> home.findViewById(R.id.bottom_message).getVisibility() == View.VISIBLE);

        // The see-all list is expected to hold five rows, against the three on the home carousel.
        home.findViewById(R.id.btn_see_all).performClick();
        NearRestaurantsActivity near = next(home, NearRestaurantsActivity.class);
        await(() -> count(near, R.id.recycler_restaurants) == 5);
        // The first row is clicked only after the count of 5 was seen, so its view holder exists.
        row(near, R.id.recycler_restaurants, 0, R.id.restaurant_item).performClick();
        RestaurantActivity restaurant = next(near, RestaurantActivity.class);
        assertEquals("Sai Ying Pun Noodle House", text(restaurant, R.id.restaurant_name));
    }

    /** Forty more branches of the noodle house: pages of 20, one per scroll to the end, a failed one asked again. */
    @Test
    public void nearRestaurantsKeepEveryBranchAndLoadOnePageAtATime() throws InterruptedException {
        // Seeds forty branches of restaurant 1, so the list needs several pages; the first page of
        // 20 plus its loading row gives the 21 awaited below.
        backend.openBranches(1, 40);
        NearRestaurantsActivity near = Robolectric.buildActivity(NearRestaurantsActivity.class).setup().get();
        await(() -> count(near, R.id.recycler_restaurants) == 21); // with the loading row
        // With the server stopped, the next page request fails; the wait looks for
        // ConnectException in the logs under that tag as the sign the failure surfaced.
        backend.stop();
        drag(list(near, R.id.recycler_restaurants));
        await(() -> ShadowLog.getLogsForTag("Crashlytics").stream().anyMatch(l -> l.msg.contains("ConnectException")));
        // A new server on the same port replaces the backend field, so the app's client reaches it
        // unchanged; the branches are opened again on it.
        backend = new BackendServer(backendPort());
        backend.start();
        backend.openBranches(1, 40);
        // This second drag asks again for the page that failed. The count then climbs from 21 to
        // 41, which means one more page of 20 arrived.
        drag(list(near, R.id.recycler_restaurants));
        await(() -> count(near, R.id.recycler_restaurants) == 41);
        // The pause gives any further page request time to land; a count still at 41 shows that
        // nothing loaded without another scroll.
        Thread.sleep(500); // no other page is on its way
        assertEquals(41, count(near, R.id.recycler_restaurants));
    }

    @Test
    public void aSavedAddressPickMovesTheSearchThere() {
        logIn();
        HomeActivity home = home();
        // Focusing the empty search field alone fills the suggestion list, whose single row is the
        // saved address picked below.
        home.findViewById(R.id.input_search).requestFocus();
        await(() -> count(home, R.id.search_result_list) == 1);
        row(home, R.id.search_result_list, 0, R.id.search_result_item).performClick();
        assertEquals("1 Centre Street, Sai Ying Pun, Hong Kong", text(home, R.id.near_address));
        // After a pick, the search panel is gone and the confirm button is shown.
        assertEquals(View.GONE, home.findViewById(R.id.search_address_layout).getVisibility());
        assertEquals(View.VISIBLE, home.findViewById(R.id.btn_confirm_address).getVisibility());
        // A saved address is not copied into the recent searches; a Places pick (SearchItemVh) is.
        assertNull(session().getRecentSearches());
        // Takes the first fragment as the home fragment and calls its selection callback directly
        // with a coordinate and a label, so no Places reply is needed. Afterwards the first recent
        // search carries that label as its full address.
        HomeFragment fragment = (HomeFragment) home.getSupportFragmentManager().getFragments().get(0);
        fragment.onSearchSelectionCallback(new LatLng(22.287, 114.1506), "Western Market", false);
        assertEquals("Western Market", session().getRecentSearches().get(0).getFullAddress());
    }

    @Test
    public void anAddressPlacesDoesNotKnowLeavesNoSuggestions() {
        logIn();
        HomeActivity home = home();
        EditText search = home.findViewById(R.id.input_search);
        search.requestFocus();
        await(() -> count(home, R.id.search_result_list) == 1);
        // Text with no match empties the adapter; the wait is for a count of 0, not -1, so the
        // list itself must still be present.
        search.setText("Nowhere Street 999");
        await(() -> count(home, R.id.search_result_list) == 0);
    }

    @Test
    public void searchByNameOpensTheRestaurantAndKeepsItInTheCarousel() {
        logIn();
        HomeActivity home = home();
        ((EditText) home.findViewById(R.id.search_input)).setText("noodle");
        // The backend's seeded data is expected to give one result for the query noodle.
        await(() -> count(home, R.id.list_search_results) == 1);
        row(home, R.id.list_search_results, 0, R.id.restaurant_item).performClick();
        next(home, RestaurantActivity.class);
        // Opening a result records it once among the restaurant recent searches.
        assertEquals(1, session().getRestaurantRecentSearches().size());
        ((EditText) home.findViewById(R.id.search_input)).setText("pizza");
        // A query with no match makes the empty-state view visible; the list is not checked for
        // emptiness.
        await(() -> home.findViewById(R.id.empty_restaurants).getVisibility() == View.VISIBLE);
    }

    @Test
    public void favouriteARestaurantAndSeeItInFavourites() {
        AtomicReference<Restaurant> fetched = new AtomicReference<>();
        // Fetches restaurant 1 through the app's client before logging in. The reply arrives
        // asynchronously, so the reference carries the body back and the wait polls it.
        RestaurantClient.getById(1, new RestaurantCallback() {
            @Override
            public void onSuccess(Response<Restaurant> response) {
                fetched.set(response.body());
            }

            @Override
            public void onError(Error error, Call<Restaurant> call, Throwable t) {
                // Any error becomes an AssertionError thrown from the callback.
                throw new AssertionError(t);
            }
        });
        await(() -> fetched.get() != null);
        logIn();
        // Fetched logged out, the restaurant carries no favourite flag: the screen checks, and
        // error 2 (not a favourite) shows the outline heart.
        android.content.Intent intent = new android.content.Intent(
                RuntimeEnvironment.getApplication(), RestaurantActivity.class)
                .putExtra("Restaurant", fetched.get());
        // The fetched restaurant is passed under the extra key Restaurant, as the screen reads it.
        RestaurantActivity screen = Robolectric.buildActivity(RestaurantActivity.class, intent).setup().get();
        View heart = screen.findViewById(R.id.btn_favorite);
        // Waiting for the heart to become visible waits for the favourite check to finish before
        // the tap.
        await(() -> heart.getVisibility() == View.VISIBLE);
        heart.performClick();
        await(() -> heart.getVisibility() == View.VISIBLE);

        HomeActivity home = home();
        // A fresh home activity is built after the tap, and its favourites button opens the list
        // loaded from the server.
        home.findViewById(R.id.btn_favorites).performClick();
        FavoritesActivity favorites = next(home, FavoritesActivity.class);
        await(() -> count(favorites, R.id.recycler_favorites) == 1);
        assertEquals("Sai Ying Pun Noodle House",
                ((TextView) row(favorites, R.id.recycler_favorites, 0, R.id.restaurant_item)
                        .findViewById(com.lorvalia.user.app.R.id.restaurant_name)).getText());
    }

    @Test
    public void favouritesAreListedNearestFirst() {
        // The id of the logged-in user is taken from the logIn result, so the favourites are added
        // for that user through the client, bypassing the UI.
        int user = logIn().getUser().getId();
        // Each add waits for its reply before the next, so the server receives 4 before 2. Adding
        // in the reverse of the expected order is what makes the distance sort visible.
        for (int id : new int[] {4, 2}) { // Tsim Sha Tsui, then the nearer Kennedy Town
            AtomicReference<Restaurant> added = new AtomicReference<>();
            FavoritesClient.add(user, id, new RestaurantCallback() {
                @Override public void onSuccess(Response<Restaurant> r) { added.set(r.body()); }
                @Override public void onError(Error e, Call<Restaurant> c, Throwable t) { throw new AssertionError(t); }
            });
            await(() -> added.get() != null);
        }
        HomeActivity home = home();
        home.findViewById(R.id.btn_favorites).performClick();
        FavoritesActivity favorites = next(home, FavoritesActivity.class);
        await(() -> count(favorites, R.id.recycler_favorites) == 2);
        // The first row must be the nearer restaurant, even though it was added last.
        assertEquals("Kennedy Town Dim Sum", ((TextView) row(favorites, R.id.recycler_favorites, 0, R.id.restaurant_item)
                .findViewById(com.lorvalia.user.app.R.id.restaurant_name)).getText());
    }

    /** Rows come and go where they are: prompt 0, coupon 1, then recent orders, favourites, restaurants. */
    @Test
    public void feedReportsEachRowWhereItIs() {
        logIn();
        HomeActivity home = home();
        // The initial load of the feed finishes before recording starts.
        await(() -> count(home, R.id.list_near_restaurants) == 3);
        AtomicReference<Restaurant> fetched = new AtomicReference<>();
        RestaurantClient.getById(1, new RestaurantCallback() {
            @Override public void onSuccess(Response<Restaurant> r) { fetched.set(r.body()); }
            @Override public void onError(Error e, Call<Restaurant> c, Throwable t) { throw new AssertionError(t); }
        });
        await(() -> fetched.get() != null);
        HomeFeedAdapter feed = (HomeFeedAdapter) list(home, R.id.recycler_home).getAdapter();
        // The record is taken before any update call, so everything those calls cause lands in it.
        List<String> reported = reported(feed);
        List<Restaurant> one = List.of(fetched.get());
        feed.updateRecentOrders(List.of()); // none before either
        feed.updateRecentOrders(one);
        feed.updateRecentOrders(List.of());
        feed.updateFavorites(List.of());
        feed.updateFavorites(one);
        feed.updateFavorites(List.of());
        feed.updateRestaurants(List.of()); // its row stays
        feed.updateRestaurants(one);
        // The referral code is cleared before updateUser, so the user part of the feed differs
        // when it is redrawn.
        dropReferralCode();
        feed.updateUser();
        // The sequence is compared whole, in order and in length, so a missing or extra change
        // from any call above fails the test.
        assertEquals(List.of("*", "+2", "-2", "*", "+2", "-2", "~2", "~2", "-1"), reported);
    }

    @Test
    public void suggestARestaurant() {
        FeedbackMenuActivity menu = Robolectric.buildActivity(FeedbackMenuActivity.class).setup().get();
        menu.findViewById(R.id.btn_suggest_restaurant).performClick();
        SuggestRestaurantActivity suggest = next(menu, SuggestRestaurantActivity.class);
        ((EditText) suggest.findViewById(R.id.input_restaurant_address)).setText("1 Queen's Road");
        // With only the address filled in, sending shows the empty-field message at once, with no
        // network wait.
        suggest.findViewById(R.id.btn_send_suggestion).performClick();
        assertEquals(suggest.getString(R.string.error_validation_empty), text(suggest, R.id.suggestion_message));

        ((EditText) suggest.findViewById(R.id.input_restaurant_name)).setText("Central Congee");
        suggest.findViewById(R.id.btn_send_suggestion).performClick();
        // With both fields filled in, the suggestion goes to the backend, so the success text is
        // awaited.
        await(() -> suggest.getString(R.string.suggest_restaurant_sent).equals(text(suggest, R.id.suggestion_message)));
    }
}
