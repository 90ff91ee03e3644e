package com.lorvalia.user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import com.lorvalia.JobTestCase;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;

/** Job 1: launch, update check, token refresh, referral capture. */
public class LaunchJobTest extends JobTestCase {

    @Test
    public void loggedOutLaunchShowsTheUpdatePromptOnceThenOnboarding() {
        LaunchActivity launch = Robolectric.buildActivity(LaunchActivity.class).setup().get();
        await(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        AlertDialog prompt = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        prompt.cancel();
        next(launch, OnboardingActivity.class);
        assertEquals(java.util.Collections.singletonList("3.3.2"), session().getUpdateRequiredLatestVersions());
        assertTrue(launch.isFinishing());
    }
}
