package com.lorvalia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;
import androidx.recyclerview.widget.RecyclerView;
import backend.BackendServer;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.lorvalia.network.SessionHandler;
import com.lorvalia.network.clients.AuthClient;
import com.lorvalia.network.callbacks.auth.LoginCallback;
import com.lorvalia.network.model.error.Error;
import com.lorvalia.network.model.session.Login;
import com.lorvalia.network.model.session.User;
import com.lorvalia.user.R;
import com.lorvalia.user.helpers.utils.GeneralUtil;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.BooleanSupplier;
import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import retrofit2.Call;
import retrofit2.Response;

/**
 * A job run as its user runs it: the backend stand-in on this machine (the app's base_url), the
 * app under Robolectric. Network answers arrive on OkHttp's threads and are handed to the main
 * looper, so tests wait with {@link #await}.
 */
public abstract class JobTestCase extends AppTestCase {

    /** The seeded user (stubs/backend/seed.json). */
    protected static final String PHONE = "+85291234567";
    protected static final String PASSWORD = "password123";

    protected BackendServer backend;

    /** The port of the app's base_url, where the app looks for its backend. */
    protected static int backendPort() {
        return Uri.parse(RuntimeEnvironment.getApplication().getString(R.string.base_url)).getPort();
    }

    @Before
    public void startBackend() {
        backend = new BackendServer(backendPort());
        backend.start();
        // SessionHandler is a process-wide singleton, as on a device; each test starts logged out.
        SessionHandler.Companion.getInstance(RuntimeEnvironment.getApplication()).deleteSession();
        GeneralUtil.initRequestManager(RuntimeEnvironment.getApplication());
        // The first launch creates it (LaunchActivity); on a device it outlives the process.
        GeneralUtil.createNotificationChannel(RuntimeEnvironment.getApplication());
    }

    @After
    public void stopBackend() {
        // Error dialogs allow one at a time per process (ErrorHandling); a device would start the
        // next test in a new process, so the dialogs a test leaves open are closed.
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog.isShowing()) {
                dialog.dismiss();
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
        backend.stop();
    }

    protected static SessionHandler session() {
        return SessionHandler.Companion.getInstance();
    }

    /** Runs the main looper until the condition holds, for at most ten seconds. */
    protected static void await(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10_000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        fail("timed out");
    }

    /** Waits for an error dialog (ModelAlertView), checks its title and taps its button. */
    protected static void tapErrorDialog(Activity activity, int title) {
        await(() -> ShadowAlertDialog.getLatestAlertDialog() != null
                && ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.modal_title) != null);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(activity.getString(title), ((TextView) dialog.findViewById(R.id.modal_title)).getText().toString());
        dialog.findViewById(R.id.modal_positive_btn).performClick();
    }

    /** Waits for the activity to start another one, and starts that one. */
    @SuppressWarnings("unchecked")
    protected static <T extends Activity> T next(Activity from, Class<T> type) {
        AtomicReference<Intent> started = new AtomicReference<>();
        await(() -> {
            started.set(shadowOf(from).peekNextStartedActivity());
            return started.get() != null;
        });
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertNotNull(intent.getComponent());
        if (!intent.getComponent().getClassName().equals(type.getName())) {
            throw new AssertionError("started " + intent.getComponent().getClassName());
        }
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /** Taps the view as a user can: only when it is on screen and clickable (performClick checks neither). */
    protected static void tap(View view) {
        assertTrue("not on screen or not clickable", view.isShown() && view.isClickable());
        view.performClick();
    }

    /** The text shown by the view with this id. */
    protected static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** Types into the field with this id. */
    protected static void type(Activity activity, int id, String text) {
        ((TextView) activity.findViewById(id)).setText(text);
    }

    /** Hands a finished activity's result to the activity that started it for one. */
    protected static void returnResult(Activity finished, Activity caller) {
        assertTrue(finished.isFinishing());
        shadowOf(caller).receiveResult(finished.getIntent(), shadowOf(finished).getResultCode(),
                shadowOf(finished).getResultIntent());
    }

    /** What the adapter reports from now on, in order: "+n" inserted, "-n" removed, "~n" changed at row n, "*" all. */
    protected static List<String> reported(RecyclerView.Adapter<?> adapter) {
        List<String> reported = new ArrayList<>();
        adapter.registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override public void onChanged() { reported.add("*"); }
            @Override public void onItemRangeChanged(int start, int count) { reported.add("~" + start); }
            @Override public void onItemRangeInserted(int start, int count) { reported.add("+" + start); }
            @Override public void onItemRangeRemoved(int start, int count) { reported.add("-" + start); }
        });
        return reported;
    }

    /** Stores the saved user again without its referral code. */
    protected static void dropReferralCode() {
        Gson gson = new Gson();
        JsonObject user = gson.toJsonTree(session().getSavedUser()).getAsJsonObject();
        user.remove("referralCode");
        session().updateSavedUser(gson.fromJson(user, User.class));
    }

    /** Logs the seeded user in through the app's own client and stores the session. */
    protected static Login logIn() {
        return logIn(PHONE);
    }

    /** Logs the seeded user with this phone number in, as {@link #logIn()} does. */
    protected static Login logIn(String phone) {
        AtomicReference<Login> login = new AtomicReference<>();
        AuthClient.login(phone, PASSWORD, new LoginCallback() {
            @Override
            public void onSuccess(Response<Login> response) {
                login.set(response.body());
            }

            @Override
            public void onError(Error error, Call<Login> call, Throwable t) {
                throw new AssertionError(error != null ? error.getMessage() : String.valueOf(t));
            }
        });
        await(() -> login.get() != null);
        session().saveSession(login.get());
        return login.get();
    }
}
