/*
 * Runs the sign-in flows as a user taps through them. The helpers build WelcomeActivity, type a
 * number and follow each started screen with next, and signUp chains Welcome, VerifyNumber,
 * ConfirmInfo and Terms so that other tests, SessionJobTest among them, can reuse it. The test
 * supplies the results that come from outside the app. A Google account built from its JSON form
 * is handed back as an activity result. For Facebook, the login manager and Graph requests are
 * shadowed, so the test calls the kept callback and sets the Graph answer. Mailed links come from
 * the backend's mailbox and are opened through the manifest's intent filters.
 */
package com.lorvalia.user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import com.facebook.AccessToken;
import com.facebook.login.LoginResult;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.lorvalia.JobTestCase;
import com.lorvalia.network.model.notification.NotificationDevice;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Base64;
import java.util.HashSet;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

/** Jobs 3-9: sign up, log in, social sign-in, terms, first-login referral, password reset, activation. */
public class SignInJobsTest extends JobTestCase {

    /** Location granted, so that logging in ends on Home. */
    @Before
    public void locationGranted() {
        // The permissions are granted on the application's shadow, so they hold for every activity
        // the test builds.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
    }

    /**
     * Reads a string resource so that it can be compared with the text a screen shows.
     */
    static String str(int id) {
        return RuntimeEnvironment.getApplication().getString(id);
    }

    /**
     * Types a local number without the country code and taps validate. The number decides which
     * screen the caller's next must find.
     */
    static WelcomeActivity welcome(String number) {
        WelcomeActivity w = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
        type(w, R.id.input_number, number);
        w.findViewById(R.id.btn_validate_number).performClick();
        return w;
    }

    static void typeCode(Activity v, String code) {
        shadowOf(Looper.getMainLooper()).idle(); // the provider's onCodeSent
        // There are six digit fields, one character each, so code needs at least six characters or
        // substring throws.
        int[] ids = {R.id.code_digit_1, R.id.code_digit_2, R.id.code_digit_3, R.id.code_digit_4, R.id.code_digit_5, R.id.code_digit_6};
        for (int i = 0; i < 6; i++) type(v, ids[i], code.substring(i, i + 1));
    }

    /** Job 3 as its user runs it, up to the screen LoginListener opens for a new user. */
    static TermsActivity signUp() {
        // These are the defaults; a test that signs up twice passes a second number and name.
        return signUp("61234567", "Lee Ka Yan");
    }

    static TermsActivity signUp(String number, String name) {
        ConfirmInfoActivity c = confirmInfo(number);
        type(c, R.id.name_input, name);
        // The e-mail's local part is the name lowercased with its spaces removed: "Ab Cd" gives
        // "abcd".
        type(c, R.id.email_input, name.replace(" ", "").toLowerCase() + "@lorvalia.example");
        type(c, R.id.password_input, "Passw0rd");
        c.findViewById(R.id.btn_confirm_info).performClick();
        return next(c, TermsActivity.class);
    }

    /** A new number, verified by its SMS code. */
    static ConfirmInfoActivity confirmInfo(String number) {
        VerifyNumberActivity v = next(welcome(number), VerifyNumberActivity.class);
        typeCode(v, "123456");
        ConfirmInfoActivity c = next(v, ConfirmInfoActivity.class);
        // The verified number arrives as the PhoneNumber extra with +852 in front: 62345678
        // becomes +85262345678.
        assertEquals("+852" + number, c.getIntent().getStringExtra("PhoneNumber"));
        return c;
    }

    /** Opens a link as the system does: the activity whose manifest filter matches it. */
    @SuppressWarnings("unchecked")
    static Activity openLink(String link) throws Exception {
        Intent view = new Intent(Intent.ACTION_VIEW, Uri.parse(link));
        // resolveActivity gives the manifest's match for this VIEW intent; for a link that no
        // filter matches it returns null, and this line throws.
        String name = RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(view, 0).activityInfo.name;
        // Setting the class name makes the built activity's intent name its component, as the
        // resolved launch would.
        view.setClassName(RuntimeEnvironment.getApplication(), name);
        return Robolectric.buildActivity((Class<Activity>) Class.forName(name), view).setup().get();
    }

    @Test
    public void signUpWithNumberCodeAndInfo() {
        signUp();
        // The saved phone number carries the country code that the screens add.
        assertEquals("+85261234567", session().getSavedUser().getPhoneNumber());
    }

    @Test
    public void wrongSmsCodeShowsError20() {
        VerifyNumberActivity v = next(welcome("61234567"), VerifyNumberActivity.class);
        // This differs from the code confirmInfo types, so verification fails and the screen stays
        // with its error.
        typeCode(v, "654321");
        await(() -> v.findViewById(R.id.error_message).getVisibility() == View.VISIBLE);
        assertEquals(str(R.string.error_20_message), text(v, R.id.error_message));
    }

    @Test
    public void logInWithPhoneAndPassword() {
        PasswordInputActivity p = next(welcome("91234567"), PasswordInputActivity.class);
        // A wrong password comes first, so the same screen must show its error and then accept a
        // second try.
        type(p, R.id.input_password, "wrong-one");
        p.findViewById(R.id.btn_validate_password).performClick();
        await(() -> p.findViewById(R.id.view_error).getVisibility() == View.VISIBLE);
        assertEquals(str(R.string.error_11), text(p, R.id.error_message));
        type(p, R.id.input_password, PASSWORD);
        p.findViewById(R.id.btn_validate_password).performClick();
        // This ends on Home rather than a permission prompt because of the permissions granted in
        // locationGranted.
        next(p, HomeActivity.class);
        assertEquals(PHONE, session().getSavedUser().getPhoneNumber());
    }

    @Test
    public void socialSignInWithoutTheServicesFailsGracefully() {
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true); // Google's sign-in screen is declared
        ConfirmInfoActivity c = next(welcome("98765432"), ConfirmInfoActivity.class);
        c.findViewById(R.id.btn_google).performClick();
        // The intent started for a result is replayed as RESULT_CANCELED with no data, as when the
        // user backs out of sign-in.
        Intent google = shadowOf(c).getNextStartedActivityForResult().intent;
        shadowOf(c).receiveResult(google, Activity.RESULT_CANCELED, null);
        assertEquals(str(R.string.generic_error_msg), text(c, R.id.error_message));
        // The loading indicator is hidden again, so the screen stays usable after the failure.
        assertEquals(View.GONE, c.findViewById(R.id.loading_social).getVisibility());
    }

    /** The stand-in reads the new user's name and e-mail from the Google ID token's claims. */
    @Test
    public void googleSignUpPassesTerms() throws Exception {
        ConfirmInfoActivity c = confirmInfo("62345678");
        c.findViewById(R.id.btn_google).performClick();
        // Only the middle segment of the token carries data: the URL-safe Base64 of a JSON object
        // with name and email, set between two one-letter segments.
        String claims = Base64.getUrlEncoder().encodeToString(
                "{\"name\":\"Ng Ho Yin\",\"email\":\"hoyin@lorvalia.example\"}".getBytes(StandardCharsets.UTF_8));
        GoogleSignInAccount account = GoogleSignInAccount.zaa("{\"tokenId\":\"h." + claims + ".s\",\"givenName\":\"Ho Yin\","
                + "\"email\":\"hoyin@lorvalia.example\",\"expirationTime\":\"0\",\"obfuscatedIdentifier\":\"g\",\"grantedScopes\":[]}"); // its JSON form
        // getNextStartedActivity takes the intent the Google button started. The account goes back
        // in the googleSignInAccount extra of an OK result.
        shadowOf(c).receiveResult(shadowOf(c).getNextStartedActivity(), Activity.RESULT_OK,
                new Intent().putExtra("googleSignInAccount", account));
        TermsActivity t = next(c, TermsActivity.class);
        t.findViewById(R.id.btn_agree).performClick();
        next(t, ReferralRedeemActivity.class);
        // The expected full name comes from the token's name claim, which differs from the
        // account's givenName, so this shows that the server read the token.
        assertEquals("Ng Ho Yin", session().getSavedUser().getFullName());
    }

    /** Facebook's Graph answer lacks the e-mail: the error shows and sign-in does not go on. */
    @Test
    @Config(instrumentedPackages = "com.facebook", shadows = {FacebookShadows.Login.class, FacebookShadows.Graph.class})
    public void facebookAnswerWithoutEmailStopsSignIn() throws Exception {
        ConfirmInfoActivity c = confirmInfo("62345678");
        // The token lists email among its permissions, and the LoginResult below grants that same
        // set and declines none.
        AccessToken token = new AccessToken("fb-token", "fb-app", "fb-user", Arrays.asList("email", "public_profile"),
                null, null, null, null, null, null);
        // The Graph answer has a name but no email field.
        FacebookShadows.Graph.answer = new JSONObject().put("name", "Ng Ho Yin");
        // The Login shadow kept this callback when ConfirmInfo registered it during setup. Since
        // the Graph shadow answers at once, the app's success path runs before this line returns.
        FacebookShadows.Login.callback.onSuccess(new LoginResult(token, new HashSet<>(token.getPermissions()), new HashSet<>()));
        assertEquals(str(R.string.social_error_no_permission), text(c, R.id.error_message));
        Thread.sleep(1000); // a sign-in that went on would have its answer by now
        // Delivers whatever was posted to the main looper during the pause before the session is
        // checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(session().isUserLoggedIn());
    }

    /** Referral codes are long enough to be checked as they are typed, even for a short name. */
    @Test
    public void newUsersReferralCodeCanBeTyped() {
        signUp("61234567", "Li");
        // The first user's code is read from the saved user before that session is deleted.
        String code = session().getSavedUser().getReferralCode();
        // Logs out so that the second sign-up starts with no session.
        session().deleteSession();
        TermsActivity t = signUp("62345678", "Chan Siu Fung");
        t.findViewById(R.id.btn_agree).performClick();
        ReferralRedeemActivity r = next(t, ReferralRedeemActivity.class);
        type(r, R.id.input_coupon_code, code);
        // The test waits for the redeem button to show, which proves that the typed code was
        // checked.
        await(() -> r.findViewById(R.id.btn_redeem_coupon).getVisibility() == View.VISIBLE);
    }

    @Test
    public void afterSignUpTheDeviceIsRegisteredAndTermsAreSaved() {
        // A device token saved before sign-up. Afterwards the saved device must carry the new
        // user's id.
        session().saveNotificationDevice(new NotificationDevice("fcm-token"));
        TermsActivity t = signUp();
        assertEquals(session().getSavedUser().getId(), session().getNotificationDevice().getUserId());
        t.findViewById(R.id.btn_personal).performClick(); // no personal-data contact
        t.findViewById(R.id.btn_agree).performClick();
        next(t, ReferralRedeemActivity.class);
        // Boolean.FALSE rather than null, so declining is stored as an explicit false.
        assertEquals(Boolean.FALSE, session().getSavedUser().getAllowContact());
    }

    @Test
    public void referralCodeIsRedeemedAndTheCouponShowsOnceOnHome() {
        TermsActivity t = signUp();
        t.findViewById(R.id.btn_agree).performClick();
        ReferralRedeemActivity r = next(t, ReferralRedeemActivity.class);
        // An unknown code comes first, so the error must show before a valid code is accepted on
        // the same screen.
        type(r, R.id.input_coupon_code, "NOSUCH99");
        await(() -> r.findViewById(R.id.coupon_error_message).getVisibility() == View.VISIBLE);
        assertEquals(str(R.string.coupons_add_screen_invalid), text(r, R.id.coupon_error_message));
        type(r, R.id.input_coupon_code, "SIUMING8");
        await(() -> r.findViewById(R.id.btn_redeem_coupon).getVisibility() == View.VISIBLE);
        r.findViewById(R.id.btn_redeem_coupon).performClick();
        next(r, HomeActivity.class);
        // The dialog open on Home presents the coupon. The session's coupon being null afterwards
        // is what keeps it from showing again.
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        assertNull(session().getNewUserCoupon());
    }

    @Test
    public void forgotPasswordThenResetByTheMailedLink() throws Exception {
        ForgotPasswordActivity f = Robolectric.buildActivity(ForgotPasswordActivity.class).setup().get();
        // Tapped with the field empty; the error is asserted at once, so the check needs no
        // network answer.
        f.findViewById(R.id.btn_reset_password).performClick();
        assertEquals(str(R.string.error_validation_empty), text(f, R.id.error_message));
        type(f, R.id.email_input, "taiman@lorvalia.example");
        f.findViewById(R.id.btn_reset_password).performClick();
        // Waits both for the server's mail and for the screen's confirmation dialog.
        await(() -> !backend.mailbox().isEmpty() && ShadowDialog.getLatestDialog() != null);
        // openLink is used, not a direct build, so the manifest must also route the reset link to
        // the reset screen.
        Activity reset = openLink(backend.mailbox().get(0).get("link"));
        assertTrue(reset instanceof AccountResetActivity);
        // The link is checked behind a dialog; once that dialog closes, the screen takes the new
        // password.
        await(() -> !ShadowDialog.getLatestDialog().isShowing());
        type(reset, R.id.new_password_input, "NewPassw0rd");
        type(reset, R.id.confirm_password_input, "NewPassw0rd");
        reset.findViewById(R.id.confirm_new_password_btn).performClick();
        next(reset, WelcomeActivity.class);
    }

    @Test
    public void accountIsActivatedByTheMailedLinkOnlyOnce() throws Exception {
        signUp();
        // Each test starts a new BackendServer, so the sign-up's mail is the first in its mailbox.
        String link = backend.mailbox().get(0).get("link");
        Activity activation = openLink(link);
        assertTrue(activation instanceof AccountActivationActivity);
        next(activation, HomeActivity.class);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        // Opens the link a second time, after it has already activated the account.
        Activity again = openLink(link);
        tapErrorDialog(again, R.string.error_17_title);
        assertFalse(again.isFinishing()); // the error stays on a live screen, so it is closed and later ones show
    }
}
