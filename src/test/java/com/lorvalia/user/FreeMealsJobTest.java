package com.lorvalia.user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;
import com.lorvalia.JobTestCase;
import com.lorvalia.network.model.session.User;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;

/** Job 29: free meals, sharing the referral code. Dynamic Links has no service here: the plain link is shared. */
public class FreeMealsJobTest extends JobTestCase {

    private static final String LINK = "https://www.mealbox.example/referral/?code=TAIMAN8";

    @Test
    public void codeIsFetchedAndItsLinkSharedOrCopied() {
        User user = logIn().getUser();
        // A session saved without the code, so the screen asks the server for it (UserClient.get).
        session().updateSavedUser(new User(user.getEmail(), user.getFullName(), true, true, true, null, null, null, user.getId()));
        FreeMealsActivity meals = Robolectric.buildActivity(FreeMealsActivity.class).setup().get();
        TextView code = meals.findViewById(R.id.btn_free_meals_code);
        await(() -> meals.findViewById(R.id.free_meals_code).getVisibility() == View.VISIBLE);
        assertEquals("TAIMAN8", code.getText().toString());
        assertEquals("TAIMAN8", session().getSavedUser().getReferralCode());

        meals.findViewById(R.id.btn_free_meals_share).performClick();
        Intent chooser = shadowOf(meals).getNextStartedActivity();
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).endsWith("\n" + LINK));

        code.performLongClick();
        ClipboardManager clipboard = (ClipboardManager) meals.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals(LINK, clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        await(() -> meals.getWindow().getDecorView().findViewById(R.id.snackbar_text) != null); // its snackbar
    }

    /** A user the server gives no referral code: handled as a failed request, not a crash. */
    @Test
    public void aUserWithoutACodeIsHandledAsAFailedRequest() {
        logIn("+85293456789"); // the seeded user without a code
        FreeMealsActivity meals = Robolectric.buildActivity(FreeMealsActivity.class).setup().get();
        await(() -> ShadowLog.getLogsForTag("Crashlytics").stream().anyMatch(log -> log.msg.contains("FreeMealsActivity")));
        assertEquals(View.GONE, meals.findViewById(R.id.free_meals_code).getVisibility());
    }

    @Test
    public void anExpiredSessionShowsItsDialog() {
        User user = logIn().getUser();
        session().updateSavedUser(new User(user.getEmail(), user.getFullName(), true, true, true, null, null, null, user.getId()));
        backend.stop();
        backend = new backend.BackendServer(backendPort()); // a restarted server knows no session: error 18
        backend.start();
        Robolectric.buildActivity(FreeMealsActivity.class).setup();
        await(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
    }
}
