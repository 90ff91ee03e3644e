/*
 * Exercises SessionHandler's stored lists and session fields through the singleton bound to the
 * test application. Each test starts from deleteSession, so the assertions see only what that test
 * saved. The rules checked are: recent address and restaurant searches capped at five with the
 * newest first, required update versions kept without repeats, login state following the stored
 * token, and a default for the payment method.
 */
package com.lorvalia.network;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.lorvalia.AppTestCase;
import com.google.gson.Gson;
import com.lorvalia.network.model.addresses.Address;
import com.lorvalia.network.model.restaurant.Restaurant;
import com.lorvalia.network.model.session.Login;
import com.lorvalia.network.util.GeneralUtil;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

/** The rules SessionHandler keeps over the stored preferences. */
public class SessionHandlerTest extends AppTestCase {

    /**
     * The network module's Gson, so the JSON below is read the same way the app reads server
     * replies.
     */
    private final Gson gson = GeneralUtil.createGson();
    private SessionHandler session;

    @Before
    public void clearSession() {
        session = SessionHandler.Companion.getInstance(RuntimeEnvironment.getApplication());
        session.deleteSession();
    }

    @Test
    public void recentAddressSearchesKeepTheFiveNewestFirst() {
        for (String name : Arrays.asList("A", "B", "C", "D", "E", "F")) {
            // Six saves into a list that holds five. A, the oldest, is pushed out, and F, saved
            // last, comes first.
            session.saveRecentSearch(22.28, 114.14, name);
        }
        List<String> names = new ArrayList<>();
        for (Address address : session.getRecentSearches()) {
            names.add(address.getFullAddress());
        }
        assertEquals(Arrays.asList("F", "E", "D", "C", "B"), names);
        // Stored longitude first.
        assertEquals(114.14f, session.getRecentSearches().get(0).getLocation().getCoordinates()[0], 0.001f);
    }

    @Test
    public void restaurantRecentSearchesKeepTheFiveNewestFirst() {
        for (int id = 1; id <= 6; id++) {
            // Restaurants are built from minimal JSON with only an id and a name. Saving ids 1 to
            // 6 leaves 6, 5, 4, 3, 2.
            session.saveRestaurantRecentSearch(gson.fromJson("{\"id\":" + id + ",\"name\":\"R" + id + "\"}", Restaurant.class));
        }
        List<Integer> ids = new ArrayList<>();
        for (Restaurant restaurant : session.getRestaurantRecentSearches()) {
            ids.add(restaurant.getId());
        }
        assertEquals(Arrays.asList(6, 5, 4, 3, 2), ids);
    }

    @Test
    public void updateRequiredVersionsStayDistinct() {
        session.saveUpdateRequiredVersion("3.3.2");
        session.saveUpdateRequiredVersion("3.4.0");
        // Saving 3.3.2 again neither adds a second entry nor moves the first, so the list keeps
        // the order of first saves.
        session.saveUpdateRequiredVersion("3.3.2");
        assertEquals(Arrays.asList("3.3.2", "3.4.0"), session.getUpdateRequiredLatestVersions());
    }

    @Test
    public void loggedInStateFollowsTheStoredToken() {
        assertFalse(session.isUserLoggedIn());
        session.saveSession(gson.fromJson("{\"user\":{\"id\":7,\"email\":\"a@b.example\",\"full_name\":\"Ann\"},"
                + "\"jwt\":\"j\",\"refresh_token\":\"r\",\"access_token\":\"a\"}", Login.class));
        assertTrue(session.isUserLoggedIn());
        assertEquals("a", session.getAuthToken().getAccessToken());
        assertEquals(Integer.valueOf(7), session.getSavedUser().getId());
        session.deleteSession();
        // deleteSession removes the token, which is what isUserLoggedIn follows.
        assertFalse(session.isUserLoggedIn());
    }

    @Test
    public void preferredPaymentIsMinusOneWhenNoneIsStored() {
        // With nothing stored the getter returns -1 rather than null.
        assertEquals(Integer.valueOf(-1), session.getPreferredPaymentMethod());
        session.savePreferredPaymentMethod(12);
        assertEquals(Integer.valueOf(12), session.getPreferredPaymentMethod());
    }
}
