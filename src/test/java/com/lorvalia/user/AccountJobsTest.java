/*
 * Drives account screens end to end against the local backend that JobTestCase starts. It logs in
 * through the app's client, then opens activities with Robolectric, taps views, types, and hands
 * results between screens as the framework would. Screens are either opened fresh with open or
 * reached with next from the screen that launched them; next checks the launched class.
 * returnResult delivers a finished screen's result to its caller. Lists are read through
 * RecyclerView rows laid out by row or through ListView adapters, and each network effect is
 * awaited on the main looper before it is checked.
 */
package com.lorvalia.user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.ColorDrawable;
import android.net.MailTo;
import android.net.Uri;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import androidx.recyclerview.widget.RecyclerView;
import backend.BackendServer;
import com.google.android.gms.maps.model.LatLng;
import com.lorvalia.JobTestCase;
import com.lorvalia.network.callbacks.creditCard.CreditCardCallback;
import com.lorvalia.network.clients.CreditCardClient;
import com.lorvalia.network.model.error.Error;
import com.lorvalia.network.model.order.CreditCard;
import com.lorvalia.network.model.notification.NotificationDevice;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.util.Locale;
import java.util.concurrent.atomic.AtomicReference;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import retrofit2.Call;
import retrofit2.Response;

/** Jobs 30-37 and 40: addresses, cards, profile, password, marketing, data consent, FAQ, feedback, log out. */
public class AccountJobsTest extends JobTestCase {

    @Test
    public void addressesAreListedDeletedAndAdded() {
        logIn();
        SettingsActivity settings = open(SettingsActivity.class);
        click(settings, R.id.btn_my_addresses);
        MyAddressesActivity addresses = next(settings, MyAddressesActivity.class);
        RecyclerView list = addresses.findViewById(R.id.list_addresses);
        // The seeded account has one saved address. await keeps running the looper until that
        // reply is bound to the list.
        await(() -> list.getAdapter().getItemCount() == 1);
        // Delete buttons belong to edit mode, so the action button is clicked before the row's
        // delete.
        click(addresses, R.id.btn_action); // edit mode
        row(list, 0).findViewById(R.id.btn_delete).performClick();
        await(() -> list.getAdapter().getItemCount() == 0);

        click(addresses, R.id.btn_add_address);
        AddAddressActivity add = next(addresses, AddAddressActivity.class);
        // Validation happens before any request. With no name, the empty-field message shows at
        // once, without an await.
        click(add, R.id.btn_create_address); // no name yet
        assertEquals(add.getString(R.string.error_validation_empty), text(add, R.id.error_message));
        click(add, R.id.dismiss_error);
        type(add, R.id.input_address_name, "Office");
        click(add, R.id.btn_locate_address);
        LocateAddressActivity locate = next(add, LocateAddressActivity.class);
        // The Places stand-in predicts nothing: a picked place reaches the screen as a selection.
        locate.onSearchSelectionCallback(new LatLng(22.2819, 114.1582), "2 Queen's Road Central", false);
        // Confirming finishes LocateAddressActivity with the chosen place as its result.
        // returnResult then hands that result to AddAddressActivity.
        click(locate, R.id.btn_confirm_address);
        returnResult(locate, add);
        click(add, R.id.btn_create_address);
        // Creating an address is asynchronous; the screen finishes only after the server's reply.
        await(add::isFinishing);
        returnResult(add, addresses);
        // Once the result reaches MyAddressesActivity, the new address fills the single row left
        // empty by the delete.
        assertEquals("Office", ((TextView) row(list, 0).findViewById(R.id.address_name)).getText().toString());
        assertEquals(1, list.getAdapter().getItemCount());
    }

    @Test
    public void cardsAreAddedEditedAndDeletedAndAndroidPayIsNotReady() {
        logIn();
        SettingsActivity settings = open(SettingsActivity.class);
        click(settings, R.id.btn_my_payments);
        // start, unlike next, keeps the controller. The test needs it later to pause and resume
        // the screen so the cards load again.
        ActivityController<PaymentSettingsActivity> controller = start(settings, PaymentSettingsActivity.class);
        PaymentSettingsActivity payments = controller.get();
        ListView list = payments.findViewById(R.id.payment_list);
        await(() -> list.getCount() == 1);
        // The Android Pay row shows its setup text, the state for a device where it is not ready.
        assertEquals(payments.getString(R.string.android_pay_setup), text(payments, R.id.android_pay_title));

        click(payments, R.id.btn_action);
        AddPaymentActivity add = next(payments, AddPaymentActivity.class);
        type(add, R.id.card_name_input, "CHAN TAI MAN");
        type(add, R.id.card_number_input, "5555 5555 5555 4444");
        type(add, R.id.card_date_input, "05/30");
        // A two-digit CVV is refused locally with the invalid-card message. Only the three-digit
        // CVV below lets the form send.
        type(add, R.id.card_cvv_input, "12");
        click(add, R.id.add_payment_btn);
        assertEquals(add.getString(R.string.payment_add_card_invalid_card_info), text(add, R.id.error_message));
        type(add, R.id.card_cvv_input, "123");
        click(add, R.id.add_payment_btn);
        await(add::isFinishing);
        // Cards load again on resume, so pausing and resuming brings in the card just added: the
        // count goes from 1 to 2.
        controller.pause().resume();
        await(() -> list.getCount() == 2);

        // Building a row through getView gives a view with its click listener attached, without
        // laying the ListView out.
        list.getAdapter().getView(1, null, list).findViewById(R.id.item_payment_btn).performClick();
        PaymentDetailsActivity details = next(payments, PaymentDetailsActivity.class);
        click(details, R.id.btn_action); // edit
        type(details, R.id.card_name_input, "MR CHAN");
        // The same action button switches between edit and save. The title changes only after the
        // save reply is shown.
        click(details, R.id.btn_action); // save
        await(() -> text(details, R.id.payment_details_title).equals("MR CHAN"));
        // The expiry entered when adding comes back unchanged when only the name is edited.
        assertEquals("05/30", text(details, R.id.card_date_input));
        click(details, R.id.btn_action);
        // Delete asks for confirmation; the dialog's positive button sends it, and the screen
        // finishes once the delete is done.
        click(details, R.id.payment_details_delete_btn);
        ((AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        await(details::isFinishing);
    }

    /** Two cards deleted in quick succession: each reply takes its own card off the list. */
    @Test
    public void twoCardsDeletedInQuickSuccessionBothLeave() throws InterruptedException {
        logIn();
        AtomicReference<CreditCard> added = new AtomicReference<>();
        // A second card is added through the client directly, so the screen opens with two.
        CreditCardClient.add(new CreditCard(null, null, null, null, "CHAN TAI MAN", "5555555555554444", null, 2030, 5, 123, "HK", null),
                new CreditCardCallback() {
                    @Override public void onSuccess(Response<CreditCard> r) { added.set(r.body()); }
                    @Override public void onError(Error e, Call<CreditCard> c, Throwable t) { throw new AssertionError(t); }
                });
        await(() -> added.get() != null);
        PaymentSettingsActivity payments = open(PaymentSettingsActivity.class);
        ListView list = payments.findViewById(R.id.payment_list);
        await(() -> list.getCount() == 2);
        // Both rows are built before either delete. The second click therefore comes from a view
        // made while the list still held two cards.
        View first = list.getAdapter().getView(0, null, list);
        View second = list.getAdapter().getView(1, null, list);
        first.findViewById(R.id.item_payment_delete_btn).performClick();
        Thread.sleep(1000); // by now its reply waits on the main thread
        // The second delete is clicked while the first reply is still queued. Both replies then
        // run against the list, each must remove its own card, and the list ends empty.
        second.findViewById(R.id.item_payment_delete_btn).performClick();
        await(() -> list.getCount() == 0);
    }

    @Test
    public void deletingTheLastCardLeavesAnEmptyList() {
        logIn();
        // setup runs create, start and resume and makes the screen visible. The controller is kept
        // for the pause and resume below.
        ActivityController<PaymentSettingsActivity> controller = Robolectric.buildActivity(PaymentSettingsActivity.class).setup();
        ListView list = controller.get().findViewById(R.id.payment_list);
        await(() -> list.getCount() == 1);
        list.getAdapter().getView(0, null, list).findViewById(R.id.item_payment_delete_btn).performClick();
        await(() -> list.getCount() == 0);
        controller.pause().resume(); // loaded again, with no cards
        // With no cards the list's layout height becomes 0, which is the empty state checked here.
        await(() -> list.getLayoutParams().height == 0);
    }

    @Test
    public void aPastedCardDateGetsItsSlashAndNoError() {
        logIn();
        AddPaymentActivity add = open(AddPaymentActivity.class);
        // Four digits arriving at once with no slash, as a paste would give them, are formatted as
        // MM/YY: 0530 becomes 05/30.
        type(add, R.id.card_date_input, "0530");
        assertEquals("05/30", text(add, R.id.card_date_input));
        // The divider keeps its normal colour, so the formatted date is not marked as an error.
        assertEquals(add.getColor(R.color.white_opacity10), ((ColorDrawable) add.findViewById(R.id.card_date_divider).getBackground()).getColor());
    }

    @Test
    public void editedProfileShowsInTheMenu() {
        logIn();
        HomeActivity home = open(HomeActivity.class);
        click(home, R.id.btn_edit_profile);
        EditProfileActivity edit = next(home, EditProfileActivity.class);
        // With an empty name the save button is INVISIBLE, so the profile cannot be sent.
        type(edit, R.id.input_name, ""); // an empty name cannot be saved
        assertEquals(View.INVISIBLE, edit.findViewById(R.id.btn_action).getVisibility());

        type(edit, R.id.input_name, "Chan Siu Man");
        // The search "Maca" must match exactly one country, whose dialling code +853 then shows
        // beside the number.
        pickCountry(edit, "Maca");
        assertEquals("+853", text(edit, R.id.country_code));
        type(edit, R.id.input_phone_number, "66123456");

        // Granted in advance so the photo chooser opens without a permission prompt.
        shadowOf(edit.getApplication()).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        click(edit, R.id.btn_change_profile_image);
        ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.choose_photo_btn).performClick();
        Uri photo = Uri.parse("content://media/external/images/media/7");
        ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
        // A real 4 by 4 JPEG, so the picked image can be decoded.
        Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, jpeg);
        shadowOf(edit.getContentResolver()).registerInputStreamSupplier(photo, () -> new ByteArrayInputStream(jpeg.toByteArray()));
        Intent pick = shadowOf(edit).getNextStartedActivity();
        // Returns the photo's content URI as a picker would. The activity reads the image through
        // the stream registered above.
        shadowOf(edit).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(photo));

        click(edit, R.id.btn_action); // save
        await(() -> session().getSavedUser().getImage() != null
                && "Chan Siu Man".equals(session().getSavedUser().getFullName()));
        // The saved number joins the country code and the typed digits: +853 and 66123456 give
        // +85366123456.
        assertEquals("+85366123456", session().getSavedUser().getPhoneNumber());
        edit.onBackPressed();
        // Going back finishes the editor, and the home screen shows the new name once it receives
        // the result.
        returnResult(edit, home);
        assertEquals("Chan Siu Man", text(home, R.id.user_name));
    }

    /** After a save with nothing changed reloads the profile, a number typed for the country picked next is formatted for it. */
    @Test
    public void numberTypedAfterAReloadFollowsThePickedCountry() {
        logIn();
        EditProfileActivity edit = open(EditProfileActivity.class);
        click(edit, R.id.btn_action); // save with nothing changed: the profile reloads
        click(edit, R.id.btn_action); // edit again
        // The country is picked after the reload, and the field must then format only for that
        // country.
        pickCountry(edit, "Thailand");
        EditText number = edit.findViewById(R.id.input_phone_number);
        // Appended a character at a time so the formatting watcher runs after each keystroke.
        for (char digit : "812345678".toCharArray()) {
            number.append(String.valueOf(digit)); // typed one by one
        }
        // Thailand's formatter leaves it as typed; a Hong Kong watcher left on the field made it "812 345 678".
        assertEquals("812345678", number.getText().toString());
    }

    @Test
    public void passwordIsChangedAfterAWrongCurrentOne() {
        logIn();
        EditProfileActivity profile = open(EditProfileActivity.class);
        click(profile, R.id.btn_change_password);
        ChangePasswordActivity change = next(profile, ChangePasswordActivity.class);
        type(change, R.id.current_password_edit, "wrong-one");
        type(change, R.id.new_password_edit, "NewPassw0rd");
        type(change, R.id.confirm_password_edit, "NewPassw0rd");
        // Only the server can tell that the current password is wrong. The error therefore appears
        // after the reply, and the screen stays open.
        click(change, R.id.btn_action);
        await(() -> change.findViewById(R.id.error_item).getVisibility() == View.VISIBLE);
        assertEquals("Your current password is incorrect", text(change, R.id.error_message));
        assertFalse(change.isFinishing());

        // The new and confirmation fields keep their values; only the current password is typed
        // again before the retry.
        type(change, R.id.current_password_edit, PASSWORD);
        click(change, R.id.btn_action);
        await(change::isFinishing);
    }

    @Test
    public void marketingAndDataConsentTogglesAreSaved() {
        logIn();
        SettingsActivity settings = open(SettingsActivity.class);
        click(settings, R.id.btn_marketing);
        MarketingSettingsActivity marketing = next(settings, MarketingSettingsActivity.class);
        click(marketing, R.id.btn_newsletter);
        // Each toggle saves at once, and the stored user changes only when the server's reply is
        // saved.
        await(() -> session().getSavedUser().getSendNewsletter());

        // Clicked on the settings screen, which is still there because the marketing screen was
        // never finished.
        click(settings, R.id.btn_data_transfer);
        PersonalDataSettingsActivity data = next(settings, PersonalDataSettingsActivity.class);
        click(data, R.id.btn_data_transfer);
        await(() -> Boolean.FALSE.equals(session().getSavedUser().getAllowContact()));
        // Changing data consent leaves the newsletter choice made just before still saved.
        assertTrue(session().getSavedUser().getSendNewsletter());
    }

    @Test
    public void aMarketingToggleThatFailsToSaveIsPutBack() {
        logIn();
        MarketingSettingsActivity marketing = open(MarketingSettingsActivity.class);
        // With the backend stopped the save fails, and the toggle is expected to return to off.
        backend.stop();
        click(marketing, R.id.btn_newsletter);
        Dialog loading = ShadowDialog.getLatestDialog();
        // The loading dialog closing marks the end of the failed call.
        await(() -> !loading.isShowing());
        backend = new BackendServer(backendPort());
        backend.start();
        // A new backend is started on the same port, and the user logs in again before the retry.
        logIn();
        click(marketing, R.id.btn_newsletter); // still shown off, so this turns it on
        await(() -> session().getSavedUser().getSendNewsletter());
    }

    @Test
    public void leavingTheFaqWhileItLoadsClosesItsDialog() {
        // Not laid out (setup), which would give the FAQ time to arrive and close the dialog.
        ActivityController<FaqActivity> faq = Robolectric.buildActivity(FaqActivity.class).create().start().resume();
        // The loading dialog is showing right after create, because nothing has run the looper
        // yet.
        Dialog loading = ShadowDialog.getLatestDialog();
        assertTrue(loading.isShowing());
        faq.pause().stop().destroy();
        // Destroying the activity while the FAQ is still loading must dismiss the dialog.
        assertFalse(loading.isShowing());
    }

    @Test
    public void faqTopicLeadsToItsQuestionsAndAnswer() {
        // No login here: the support and FAQ screens are reached while logged out.
        SupportActivity support = open(SupportActivity.class);
        click(support, R.id.btn_faq);
        FaqActivity faq = next(support, FaqActivity.class);
        RecyclerView topics = faq.findViewById(R.id.list_faq_titles);
        // The backend serves two topics in this language, and the first one is expected to be
        // Ordering.
        await(() -> topics.getAdapter().getItemCount() == 2);
        row(topics, 0).performClick();
        FaqQuestionsActivity questions = next(faq, FaqQuestionsActivity.class);
        // The questions arrive with the picked topic, so no await is needed before checking the
        // title and the count.
        assertEquals("Ordering", text(questions, R.id.toolbar_title));
        RecyclerView list = questions.findViewById(R.id.list_faq_questions);
        assertEquals(2, list.getAdapter().getItemCount());
        row(list, 1).performClick();
        FaqAnswerActivity answer = next(questions, FaqAnswerActivity.class);
        assertEquals("Can I cancel an order?", text(answer, R.id.faq_question));
        // The second question has exactly one answer block.
        assertEquals(1, ((RecyclerView) answer.findViewById(R.id.list_faq_answers)).getAdapter().getItemCount());
    }

    @Test
    public void faqFollowsTheDeviceLanguage() {
        // Set before the activity is created so the FAQ loads for this locale, where one topic is
        // expected.
        Locale.setDefault(Locale.SIMPLIFIED_CHINESE);
        try {
            FaqActivity faq = open(FaqActivity.class);
            RecyclerView topics = faq.findViewById(R.id.list_faq_titles);
            await(() -> topics.getAdapter().getItemCount() == 1);
            assertEquals("订餐", ((TextView) row(topics, 0).findViewById(R.id.menu_item_text)).getText().toString());
        } finally {
            Locale.setDefault(Locale.US);
        }
    }

    @Test
    public void feedbackGoesToTheMailApp() {
        SupportActivity support = open(SupportActivity.class);
        click(support, R.id.btn_feedback);
        FeedbackMenuActivity menu = next(support, FeedbackMenuActivity.class);
        click(menu, R.id.btn_feedback);
        FeedbackActivity feedback = next(menu, FeedbackActivity.class);
        click(feedback, R.id.send_feedback_btn);
        // Empty feedback is stopped with a toast, and no mail app is started.
        assertEquals(feedback.getString(R.string.feedback_message_empty), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(feedback).getNextStartedActivity());

        type(feedback, R.id.feedback_edit, "Fast pickup, thanks!");
        click(feedback, R.id.send_feedback_btn);
        // The mail intent is SENDTO with a mailto URI, which MailTo parses back into recipient and
        // body.
        Intent mail = shadowOf(feedback).getNextStartedActivity();
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        MailTo mailTo = MailTo.parse(mail.getDataString());
        assertEquals("feedback@app.example", mailTo.getTo());
        assertEquals("Fast pickup, thanks!", mailTo.getBody());
    }

    @Test
    public void logOutEndsTheSessionAfterTheConfirmation() {
        logIn();
        // A stored device token lets the test check that logging out clears it as well.
        session().saveNotificationDevice(new NotificationDevice("device-token-1"));
        HomeActivity home = open(HomeActivity.class);
        click(home, R.id.btn_logout);
        AlertDialog confirm = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        confirm.getButton(AlertDialog.BUTTON_NEGATIVE).performClick(); // changed their mind
        // Cancelling leaves the session in place.
        assertTrue(session().isUserLoggedIn());

        click(home, R.id.btn_logout);
        // Confirming sends the logout; the home screen then opens onboarding, and the session,
        // user and device token are cleared.
        confirm.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        next(home, OnboardingActivity.class);
        assertFalse(session().isUserLoggedIn());
        assertNull(session().getSavedUser());
        assertNull(session().getNotificationDevice());
    }

    @Test
    public void logOutEndsWhenTheScreenTurnsDuringTheCall() {
        logIn();
        session().saveNotificationDevice(new NotificationDevice("device-token-1"));
        ActivityController<HomeActivity> controller = Robolectric.buildActivity(HomeActivity.class).setup();
        HomeActivity home = controller.get();
        click(home, R.id.btn_logout);
        ((AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        controller.recreate(); // turned before the server answers
        // The original instance is asked for the onboarding start, and the session must end even
        // though the screen was recreated while the call was out.
        next(home, OnboardingActivity.class);
        assertFalse(session().isUserLoggedIn());
    }

    /**
     * setup takes the activity through create, start and resume with a layout, so its views can be
     * clicked at once.
     */
    private static <T extends Activity> T open(Class<T> type) {
        return Robolectric.buildActivity(type).setup().get();
    }

    private static void click(Activity activity, int id) {
        // Clicks without the on-screen and clickable check that tap makes.
        activity.findViewById(id).performClick();
    }

    /** Picks the one country the search finds in the profile's country picker. */
    private static void pickCountry(EditProfileActivity edit, String search) {
        click(edit, R.id.btn_country_select);
        SelectCountryActivity countries = next(edit, SelectCountryActivity.class);
        // Typing filters the country list, which must narrow to exactly one entry.
        type(countries, R.id.input_search_country, search);
        RecyclerView list = countries.findViewById(R.id.list_countries);
        await(() -> list.getAdapter().getItemCount() == 1);
        // The row's select button finishes the picker with that country as its result.
        row(list, 0).findViewById(R.id.btn_country_select).performClick();
        returnResult(countries, edit);
    }

    /** Lays the list out and returns the row at the position. */
    private static View row(RecyclerView list, int position) {
        // A fixed 1080 by 1920 measure and layout makes the RecyclerView create its view holders.
        // Without it, findViewHolderForAdapterPosition has no holder to return.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    /** Starts the activity that was just started from the given one, keeping its controller. */
    private static <T extends Activity> ActivityController<T> start(Activity from, Class<T> type) {
        // Takes, not peeks, the started intent. It is consumed, so a later next on the same
        // activity sees only starts made after it.
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup();
    }
}
