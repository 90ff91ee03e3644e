/*
 * Checks that the legal screen and the coupon how-it-works screen start browser view intents for
 * their documents. Each click is followed by a check that takes the next started intent off that
 * activity's shadow queue.
 */
package com.lorvalia.user;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import com.lorvalia.JobTestCase;
import org.junit.Test;
import org.robolectric.Robolectric;

/** Job 39: the legal pages and the coupon how-it-works screen open their documents in the browser. */
public class LegalJobTest extends JobTestCase {

    @Test
    public void legalLinksAndHowItWorksOpenTheBrowser() {
        LegalActivity legal = Robolectric.buildActivity(LegalActivity.class).setup().get();
        legal.findViewById(R.id.btn_terms).performClick();
        assertBrowser(legal, "https://www.lorvalia.example/terms");
        legal.findViewById(R.id.btn_privacy).performClick();
        assertBrowser(legal, "https://www.lorvalia.example/privacy");

        // The free-meals screen is opened only after logIn.
        logIn();
        FreeMealsActivity meals = Robolectric.buildActivity(FreeMealsActivity.class).setup().get();
        meals.findViewById(R.id.btn_how_it_works).performClick();
        CouponHowItWorks howItWorks = next(meals, CouponHowItWorks.class);
        howItWorks.findViewById(R.id.btn_terms).performClick();
        assertBrowser(howItWorks, "https://www.lorvalia.example/terms");
    }

    private static void assertBrowser(Activity activity, String url) {
        // Consumes one started intent per call, so each check must follow its click in the same
        // order.
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals(url, intent.getDataString());
    }
}
