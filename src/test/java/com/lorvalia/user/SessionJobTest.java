/*
 * Drives session and error flows against the local backend: a test logs in, then runs the refresh
 * job service directly or makes the server forget sessions by replacing it on the same port. It
 * then checks the dialog and the screen opened next. Because restartBackend reassigns the
 * inherited backend field, the base class's teardown stops the replacement server. The
 * error-screen test has the server mail a reset link and reads it back from the mailbox.
 */
package com.lorvalia.user;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.widget.EditText;
import android.widget.TextView;
import backend.BackendServer;
import com.lorvalia.JobTestCase;
import com.lorvalia.user.helpers.utils.GeneralUtil;
import com.lorvalia.user.services.TokenRefreshService;
import java.util.Arrays;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** Jobs 41 (session refresh and expiry) and 42 (error display). */
public class SessionJobTest extends JobTestCase {

    @Test
    public void scheduledJobRefreshesTheStoredToken() {
        // The refresh token from the login answer; the job must leave a different one stored in
        // the session for the test to pass.
        String oldRefreshToken = logIn().getAuthToken().getRefreshToken();
        TokenRefreshService service = Robolectric.buildService(TokenRefreshService.class).create().get();
        assertTrue(service.onStartJob(null)); // as JobScheduler runs it; it ends from the callback
        // The shadow records jobFinished; await keeps idling the main looper, where the refresh
        // answer is delivered, until that happens or ten seconds pass.
        await(() -> shadowOf(service).getIsJobFinished());
        // This reads the token from the session, not from the answer, so the new token must have
        // been saved as well as received.
        assertNotEquals(oldRefreshToken, session().getAuthToken().getRefreshToken());
    }

    /** The server no longer knows the session (it restarted): error 18, its dialog, then Welcome. */
    @Test
    public void expiredSessionShowsItsDialogThenWelcome() {
        logIn();
        // The restart comes after logIn, so the app still holds a token that the new server
        // doesn't know.
        restartBackend();
        MyCouponsActivity coupons = Robolectric.buildActivity(MyCouponsActivity.class).setup().get();
        tapErrorDialog(coupons, R.string.error_18_title);
        next(coupons, WelcomeActivity.class);
        assertFalse(session().isUserLoggedIn());
    }

    /** The server forgets its sessions, as when it restarts. */
    private void restartBackend() {
        // The old server is stopped first so that its port is free for the new one.
        backend.stop();
        backend = new BackendServer(backendPort());
        backend.start();
    }

    /** Terms is no BaseActivity; its session-expired dialog still ends the session and opens Welcome. */
    @Test
    public void expiredSessionOnTermsLeadsToWelcome() {
        // signUp leaves a saved session with Terms on screen. The restart comes afterwards, so the
        // agree request is what meets the unknown session.
        TermsActivity terms = SignInJobsTest.signUp();
        restartBackend();
        terms.findViewById(R.id.btn_agree).performClick();
        tapErrorDialog(terms, R.string.error_18_title);
        next(terms, WelcomeActivity.class);
        assertFalse(session().isUserLoggedIn());
    }

    @Test
    public void refreshJobIsPersistedEveryHalfHourAndTheManifestAllowsIt() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        GeneralUtil.startAuthRefreshJob(app);
        // getPendingJob(0) finds the job only if it was scheduled under id 0; otherwise job is
        // null and the next line throws.
        JobInfo job = app.getSystemService(JobScheduler.class).getPendingJob(0);
        assertTrue(job.isPersisted());
        // 30 * 60 * 1000 = 1,800,000 ms.
        assertEquals(30 * 60 * 1000L, job.getIntervalMillis());
        PackageManager pm = app.getPackageManager();
        // On a device, scheduling a job fails unless its service is protected by BIND_JOB_SERVICE,
        // so the manifest's declaration is checked directly.
        assertEquals(Manifest.permission.BIND_JOB_SERVICE, pm.getServiceInfo(job.getService(), 0).permission);
        // A persisted job needs RECEIVE_BOOT_COMPLETED on a device, so the manifest must request
        // it.
        String[] declared = pm.getPackageInfo(app.getPackageName(), PackageManager.GET_PERMISSIONS).requestedPermissions;
        assertTrue(Arrays.asList(declared).contains(Manifest.permission.RECEIVE_BOOT_COMPLETED));
    }

    private static AccountResetActivity openResetLink(String link) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(link));
        return Robolectric.buildActivity(AccountResetActivity.class, intent).setup().get();
    }

    /** Error 17 (a dead reset link) has its own dialog, whose button leads to sign-up. */
    @Test
    public void knownErrorShowsItsDialog() {
        AccountResetActivity reset = openResetLink("https://www.app.example/reset?id=1&code=wrong");
        tapErrorDialog(reset, R.string.error_17_title);
        next(reset, WelcomeActivity.class);
    }

    /** The server refuses a 5-character password with id 400, which has no dialog of its own. */
    @Test
    public void unknownErrorOpensTheErrorScreenWithSupportMail() {
        ForgotPasswordActivity forgot = Robolectric.buildActivity(ForgotPasswordActivity.class).setup().get();
        ((EditText) forgot.findViewById(R.id.email_input)).setText("taiman@lorvalia.example");
        forgot.findViewById(R.id.btn_reset_password).performClick();
        await(() -> !backend.mailbox().isEmpty() && ShadowDialog.getLatestDialog() != null); // the "mail sent" dialog
        AccountResetActivity reset = openResetLink(backend.mailbox().get(0).get("link"));
        await(() -> !ShadowDialog.getLatestDialog().isShowing()); // the link was checked
        ((EditText) reset.findViewById(R.id.new_password_input)).setText("abc12");
        ((EditText) reset.findViewById(R.id.confirm_password_input)).setText("abc12");
        // Five characters pass the form here but the server refuses them.
        reset.findViewById(R.id.confirm_new_password_btn).performClick();
        GenericErrorActivity error = next(reset, GenericErrorActivity.class);
        assertEquals(error.getString(R.string.generic_error) + " 400",
                ((TextView) error.findViewById(R.id.error_code)).getText().toString());
        error.findViewById(R.id.email_support_btn).performClick();
        Intent mail = shadowOf(error).getNextStartedActivity();
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        assertEquals("mailto:support@lorvalia.example", mail.getDataString());
    }
}
