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
import android.widget.TextView;
import com.lorvalia.JobTestCase;
import com.lorvalia.network.model.notification.NotificationDevice;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** Jobs 3-9: sign up, log in, social sign-in, terms, first-login referral, password reset, activation. */
public class SignInJobsTest extends JobTestCase {

    /** Location granted, so that logging in ends on Home. */
    @Before
    public void locationGranted() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
    }

    static String str(int id) {
        return RuntimeEnvironment.getApplication().getString(id);
    }

    static WelcomeActivity welcome(String number) {
        WelcomeActivity w = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
        type(w, R.id.input_number, number);
        w.findViewById(R.id.btn_validate_number).performClick();
        return w;
    }

    static void typeCode(Activity v, String code) {
        shadowOf(Looper.getMainLooper()).idle(); // the provider's onCodeSent
        int[] ids = {R.id.code_digit_1, R.id.code_digit_2, R.id.code_digit_3, R.id.code_digit_4, R.id.code_digit_5, R.id.code_digit_6};
        for (int i = 0; i < 6; i++) type(v, ids[i], code.substring(i, i + 1));
    }

    /** Job 3 as its user runs it, up to the screen LoginListener opens for a new user. */
    static TermsActivity signUp() {
        VerifyNumberActivity v = next(welcome("61234567"), VerifyNumberActivity.class);
        typeCode(v, "123456");
        ConfirmInfoActivity c = next(v, ConfirmInfoActivity.class);
        assertEquals("+85261234567", c.getIntent().getStringExtra("PhoneNumber"));
        type(c, R.id.name_input, "Lee Ka Yan");
        type(c, R.id.email_input, "kayan@lorvalia.example");
        type(c, R.id.password_input, "Passw0rd");
        c.findViewById(R.id.btn_confirm_info).performClick();
        return next(c, TermsActivity.class);
    }

    /** Opens a link as the system does: the activity whose manifest filter matches it. */
    @SuppressWarnings("unchecked")
    static Activity openLink(String link) throws Exception {
        Intent view = new Intent(Intent.ACTION_VIEW, Uri.parse(link));
        String name = RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(view, 0).activityInfo.name;
        view.setClassName(RuntimeEnvironment.getApplication(), name);
        return Robolectric.buildActivity((Class<Activity>) Class.forName(name), view).setup().get();
    }

    @Test
    public void signUpWithNumberCodeAndInfo() {
        signUp();
        assertEquals("+85261234567", session().getSavedUser().getPhoneNumber());
    }

    @Test
    public void wrongSmsCodeShowsError20() {
        VerifyNumberActivity v = next(welcome("61234567"), VerifyNumberActivity.class);
        typeCode(v, "654321");
        await(() -> v.findViewById(R.id.error_message).getVisibility() == View.VISIBLE);
        assertEquals(str(R.string.error_20_message), text(v, R.id.error_message));
    }

    @Test
    public void logInWithPhoneAndPassword() {
        PasswordInputActivity p = next(welcome("91234567"), PasswordInputActivity.class);
        type(p, R.id.input_password, "wrong-one");
        p.findViewById(R.id.btn_validate_password).performClick();
        await(() -> p.findViewById(R.id.view_error).getVisibility() == View.VISIBLE);
        assertEquals(str(R.string.error_11), text(p, R.id.error_message));
        type(p, R.id.input_password, PASSWORD);
        p.findViewById(R.id.btn_validate_password).performClick();
        next(p, HomeActivity.class);
        assertEquals(PHONE, session().getSavedUser().getPhoneNumber());
    }

    @Test
    public void socialSignInWithoutTheServicesFailsGracefully() {
        ConfirmInfoActivity c = next(welcome("98765432"), ConfirmInfoActivity.class);
        c.findViewById(R.id.btn_google).performClick();
        Intent google = shadowOf(c).getNextStartedActivityForResult().intent;
        shadowOf(c).receiveResult(google, Activity.RESULT_CANCELED, null);
        assertEquals(str(R.string.generic_error_msg), text(c, R.id.error_message));
        assertEquals(View.GONE, c.findViewById(R.id.loading_social).getVisibility());
    }

    @Test
    public void afterSignUpTheDeviceIsRegisteredAndTermsAreSaved() {
        session().saveNotificationDevice(new NotificationDevice("fcm-token"));
        TermsActivity t = signUp();
        assertEquals(session().getSavedUser().getId(), session().getNotificationDevice().getUserId());
        t.findViewById(R.id.btn_personal).performClick(); // no personal-data contact
        t.findViewById(R.id.btn_agree).performClick();
        next(t, ReferralRedeemActivity.class);
        assertEquals(Boolean.FALSE, session().getSavedUser().getAllowContact());
    }

    @Test
    public void referralCodeIsRedeemedAndTheCouponShowsOnceOnHome() {
        TermsActivity t = signUp();
        t.findViewById(R.id.btn_agree).performClick();
        ReferralRedeemActivity r = next(t, ReferralRedeemActivity.class);
        type(r, R.id.input_coupon_code, "NOSUCH99");
        await(() -> r.findViewById(R.id.coupon_error_message).getVisibility() == View.VISIBLE);
        assertEquals(str(R.string.coupons_add_screen_invalid), text(r, R.id.coupon_error_message));
        type(r, R.id.input_coupon_code, "SIUMING8");
        await(() -> r.findViewById(R.id.btn_redeem_coupon).getVisibility() == View.VISIBLE);
        r.findViewById(R.id.btn_redeem_coupon).performClick();
        next(r, HomeActivity.class);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        assertNull(session().getNewUserCoupon());
    }

    @Test
    public void forgotPasswordThenResetByTheMailedLink() throws Exception {
        ForgotPasswordActivity f = Robolectric.buildActivity(ForgotPasswordActivity.class).setup().get();
        f.findViewById(R.id.btn_reset_password).performClick();
        assertEquals(str(R.string.error_validation_empty), text(f, R.id.error_message));
        type(f, R.id.email_input, "taiman@lorvalia.example");
        f.findViewById(R.id.btn_reset_password).performClick();
        await(() -> !backend.mailbox().isEmpty() && ShadowDialog.getLatestDialog() != null);
        Activity reset = openLink(backend.mailbox().get(0).get("link"));
        assertTrue(reset instanceof AccountResetActivity);
        await(() -> !ShadowDialog.getLatestDialog().isShowing());
        type(reset, R.id.new_password_input, "NewPassw0rd");
        type(reset, R.id.confirm_password_input, "NewPassw0rd");
        reset.findViewById(R.id.confirm_new_password_btn).performClick();
        next(reset, WelcomeActivity.class);
    }

    @Test
    public void accountIsActivatedByTheMailedLinkOnlyOnce() throws Exception {
        signUp();
        String link = backend.mailbox().get(0).get("link");
        Activity activation = openLink(link);
        assertTrue(activation instanceof AccountActivationActivity);
        next(activation, HomeActivity.class);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        Activity again = openLink(link);
        await(again::isFinishing);
    }
}
