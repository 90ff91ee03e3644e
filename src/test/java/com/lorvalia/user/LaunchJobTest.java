/*
 * Exercises app start-up under Robolectric: the launch activity's update prompt and its hand-off
 * to onboarding or the location alert, the onboarding start button, the location permission
 * request with grant and refusal, and the helper that picks home or the alert. Permission answers
 * are fed by calling onRequestPermissionsResult directly and by granting on the shadow
 * application. The five-day rule is driven by writing the alert's last-shown date into the
 * session.
 */
package com.lorvalia.user;

import static android.Manifest.permission.ACCESS_COARSE_LOCATION;
import static android.Manifest.permission.ACCESS_FINE_LOCATION;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.app.job.JobScheduler;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.provider.Settings;
import androidx.viewpager.widget.ViewPager;
import com.lorvalia.JobTestCase;
import com.lorvalia.user.helpers.utils.GeneralUtil;
import java.util.Collections;
import java.util.Date;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

/** Jobs 1 (launch), 2 (onboarding) and 10 (location permission). */
public class LaunchJobTest extends JobTestCase {

    /**
     * The order matters: askForLocation compares the requested array against this one element by
     * element, and each results array below has one entry per element.
     */
    private static final String[] LOCATION = {ACCESS_FINE_LOCATION, ACCESS_COARSE_LOCATION};

    @Test
    public void loggedOutLaunchShowsTheUpdatePromptOnceThenOnboarding() {
        LaunchActivity launch = Robolectric.buildActivity(LaunchActivity.class).setup().get();
        await(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        // Cancelling the prompt lets launch continue; the session then holds exactly one version,
        // which shows that seeing the prompt was recorded.
        ShadowAlertDialog.getLatestAlertDialog().cancel();
        next(launch, OnboardingActivity.class);
        assertEquals(Collections.singletonList("3.3.2"), session().getUpdateRequiredLatestVersions());
        assertTrue(launch.isFinishing());
    }

    @Test
    public void loggedInLaunchFromAReferralLinkRefreshesTheTokenKeepsTheCodeAndAsksForLocation() {
        // Keeps the refresh token from login so the launch can be shown to have replaced it.
        String oldRefreshToken = logIn().getAuthToken().getRefreshToken();
        session().saveUpdateRequiredVersion("3.3.2"); // the prompt was seen on an earlier launch
        // A view intent whose query carries a parameter named code; launch is expected to store
        // its value as the referral code.
        Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.app.example/referral?code=FRIEND10"));
        // With no location permission granted, the logged-in launch ends at the location alert.
        next(Robolectric.buildActivity(LaunchActivity.class, link).setup().get(), NoLocationAlertActivity.class);
        assertNotEquals(oldRefreshToken, session().getAuthToken().getRefreshToken());
        assertEquals("FRIEND10", session().getReferralCode());
        // Launch is expected to leave a job with id 0 pending in the system JobScheduler.
        assertNotNull(RuntimeEnvironment.getApplication().getSystemService(JobScheduler.class).getPendingJob(0));
    }

    @Test
    public void onboardingStartButtonOpensWelcome() throws InterruptedException {
        ActivityController<OnboardingActivity> controller = Robolectric.buildActivity(OnboardingActivity.class).setup();
        OnboardingActivity onboarding = controller.get();
        onboarding.findViewById(R.id.button_start_oopsie).performClick();
        next(onboarding, WelcomeActivity.class);
        assertTrue(onboarding.isFinishing());
        // The activity is driven through pause, stop and destroy after it finishes, so any page
        // change seen later comes from a switcher left running.
        controller.pause().stop().destroy();
        ViewPager pager = onboarding.findViewById(R.id.onboarding_viewpager);
        // The page is read after destroy and compared once the main looper has run what is due.
        int page = pager.getCurrentItem();
        Thread.sleep(3_500); // past the page switcher's next turn
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(page, pager.getCurrentItem());
    }

    private static NoLocationAlertActivity askForLocation() {
        NoLocationAlertActivity alert = Robolectric.buildActivity(NoLocationAlertActivity.class).setup().get();
        alert.findViewById(R.id.turn_on_location_btn).performClick();
        // The shadow records the last requestPermissions call; the requested array must match
        // LOCATION in content and order.
        assertArrayEquals(LOCATION, shadowOf(alert).getLastRequestedPermission().requestedPermissions);
        // Taking the started intent off the queue keeps later getNextStartedActivity checks from
        // seeing the prompt.
        shadowOf(alert).getNextStartedActivity(); // the system's permission prompt
        return alert;
    }

    @Test
    public void grantedLocationPermissionOpensHome() {
        NoLocationAlertActivity alert = askForLocation();
        // Grants on the shadow application and also passes results of 0, which is
        // PackageManager.PERMISSION_GRANTED, so the system state and the callback agree.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(LOCATION);
        alert.onRequestPermissionsResult(80, LOCATION, new int[] {0, 0});
        next(alert, HomeActivity.class);
    }

    /** Refused: the app explains, stays, and its button then leads to the app's system settings. */
    @Test
    public void refusedLocationPermissionKeepsTheScreenWithTheSettingsWayOut() {
        NoLocationAlertActivity alert = askForLocation();
        // -1 is PackageManager.PERMISSION_DENIED for both permissions, and nothing is granted on
        // the shadow.
        alert.onRequestPermissionsResult(80, LOCATION, new int[] {-1, -1});
        AlertDialog explanation = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(alert.getString(R.string.location_permission_alert), shadowOf(explanation).getMessage());
        // The negative button closes the explanation; idling the looper lets the follow-up dialog
        // appear.
        explanation.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ShadowAlertDialog.getLatestAlertDialog().cancel(); // "allow it in the app settings"
        // Nothing was started, so the app stays on the alert after the refusal.
        assertNull(shadowOf(alert).getNextStartedActivity());
        // The same button now starts the app details settings screen instead of asking again.
        alert.findViewById(R.id.turn_on_location_btn).performClick();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, shadowOf(alert).getNextStartedActivity().getAction());
    }

    private static String redirect(Application app) {
        // Runs with the application context, hence FLAG_ACTIVITY_NEW_TASK; the started intent is
        // read back from the shadow application and only its class name is returned.
        GeneralUtil.redirectUserNoLocationPerm(app, Intent.FLAG_ACTIVITY_NEW_TASK);
        return shadowOf(app).getNextStartedActivity().getComponent().getClassName();
    }

    /** Home with the permission; without it the alert, but not twice within five days. */
    @Test
    public void redirectShowsTheLocationAlertOnlyWithoutPermissionAndNotTwiceInFiveDays() {
        Application app = RuntimeEnvironment.getApplication();
        assertEquals(NoLocationAlertActivity.class.getName(), redirect(app));
        // Right after the alert was shown, a second call goes home, since the alert was seen
        // within five days.
        assertEquals(HomeActivity.class.getName(), redirect(app));
        // 6 × 86,400,000 ms back-dates the last showing six days, past the five-day window, so the
        // alert returns.
        session().updateDateShownLocationPermAlert(new Date(System.currentTimeMillis() - 6 * 86_400_000L));
        assertEquals(NoLocationAlertActivity.class.getName(), redirect(app));
        // The date is reset to 0 before granting, so the home result below comes from the
        // permission and not from the alert being recent.
        session().updateDateShownLocationPermAlert(new Date(0));
        shadowOf(app).grantPermissions(LOCATION);
        assertEquals(HomeActivity.class.getName(), redirect(app));
    }
}
