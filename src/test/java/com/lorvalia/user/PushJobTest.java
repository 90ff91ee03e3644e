/*
 * Drives the messaging service directly with Robolectric, handing it a new token and then data
 * messages built from key-value pairs. Each test reads what the service produced from three
 * places: notifications posted under the order id, the intents their pending intents would start,
 * and local broadcasts, which listen() records as "ACTION id" strings in the shared broadcasts
 * list. listen() has to run before the pushes whose broadcasts a test checks, because a receiver
 * registered later sees nothing already sent.
 */
package com.lorvalia.user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import com.google.firebase.messaging.RemoteMessage;
import com.lorvalia.JobTestCase;
import com.lorvalia.user.services.MyFirebaseMessagingService;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

/** Job 27: FCM hands the service a new token and data messages. */
public class PushJobTest extends JobTestCase {

    /**
     * JUnit 4 makes a new instance of the class for each test method, so every test starts with a
     * freshly created service and an empty broadcasts list.
     */
    private final MyFirebaseMessagingService service =
            Robolectric.buildService(MyFirebaseMessagingService.class).create().get();
    private final List<String> broadcasts = new ArrayList<>();

    @Test
    public void tokenIsRegisteredAndOrderPushesNotifyWithTheirTargetsAndBroadcast() {
        logIn();
        service.onNewToken("fcm-token-1");
        // Registration answers asynchronously, so the session is read only after the TOKEN log
        // entry appears; otherwise the assertion below could run before the device token is
        // stored.
        await(() -> ShadowLog.getLogsForTag("TOKEN").size() == 1); // the stand-in answered the POST
        assertEquals("fcm-token-1", session().getNotificationDevice().getDeviceToken());

        listen();
        service.onMessageReceived(push("order_id", "41", "status", "3", "pin_number", "42"));
        // Status 3 with a pin number posts its notification under id 41, and tapping it opens the
        // pick-up pin screen.
        Intent pin = target(41);
        assertEquals(OrderPickupPinActivity.class.getName(), pin.getComponent().getClassName());
        // The pin arrives as "42" and is passed on padded to four digits.
        assertEquals("0042", pin.getStringExtra("PinNumber"));
        assertEquals("Your order is ready for pick-up.", notification(41).extras.getString(Notification.EXTRA_TEXT));
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.order_notification_channel_id),
                notification(41).getChannelId());

        // The cancel reason arrives as a JSON string inside the flat data map.
        service.onMessageReceived(push("order_id", "42", "status", "0", "cancel_reason", "{\"id\":2,\"text\":\"closed\"}"));
        assertEquals(RefusedOrderActivity.class.getName(), target(42).getComponent().getClassName());
        await(() -> broadcasts.size() == 3); // local broadcasts arrive on the main looper
        // Two pushes give three broadcasts, because the refusal sends both an ORDER_UPDATE and an
        // ORDER_CANCEL for order 42.
        assertEquals(List.of("ORDER_UPDATE 41", "ORDER_UPDATE 42", "ORDER_CANCEL 42"), broadcasts);
    }

    @Test
    public void waitingPushShowsNothing() {
        listen();
        service.onMessageReceived(push("order_id", "43", "status", "1"));
        // Idling the main looper delivers anything the service posted, so the empty checks below
        // mean nothing was sent, not merely that nothing was delivered yet.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertTrue(shadowOf(manager()).getAllNotifications().isEmpty());
        assertTrue(broadcasts.isEmpty());
    }

    /** Jobs 22, 27: each order's notification opens its own order. */
    @Test
    public void eachOrderNotificationOpensItsOwnOrder() throws Exception {
        // Both notifications exist at once, so a tap target that lost its own order would make
        // both taps show the same number.
        service.onMessageReceived(push("order_id", "1003", "status", "3", "pin_number", "1"));
        service.onMessageReceived(push("order_id", "1007", "status", "3", "pin_number", "2"));
        for (int id : new int[] {1003, 1007}) {
            notification(id).contentIntent.send(); // the user taps it
            // The started intent is taken from the application's record of started activities and
            // built into the screen, so the number shown comes from the tapped notification's own
            // extras.
            Intent opened = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            assertEquals("" + id, text(Robolectric.buildActivity(OrderPickupPinActivity.class, opened).setup().get(), R.id.order_number));
        }
    }

    /** Job 23: with a screen open under the one in front, one refusal push starts one refused-order screen. */
    @Test
    public void oneRefusalPushStartsOneRefusedOrderScreen() {
        Robolectric.buildActivity(OrderPickupPinActivity.class).setup().pause().stop();
        Activity front = Robolectric.buildActivity(OrderPickupPinActivity.class).setup().get();
        service.onMessageReceived(push("order_id", "44", "status", "0"));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(RefusedOrderActivity.class.getName(), shadowOf(front).getNextStartedActivity().getComponent().getClassName());
        // A second null read shows that the single push started a single refused-order screen.
        assertNull(shadowOf(front).getNextStartedActivity());
    }

    /** JOBS.md G5.7: the action picks the notification upper-cased, and must pick the tap target so too. */
    @Test
    public void couponAndReferralPushesOpenMyCouponsWhateverTheCase() {
        // The action is lower-case here and upper-case inside the coupon JSON below, and both must
        // open the coupons screen.
        service.onMessageReceived(push("action", "coupon_expired"));
        service.onMessageReceived(push("coupon", "{\"action\":\"REFERRAL_USED_SUCCESSFULLY\",\"id\":5}"));
        assertEquals(2, shadowOf(manager()).getAllNotifications().size());
        for (Notification n : shadowOf(manager()).getAllNotifications()) {
            assertEquals(MyCouponsActivity.class.getName(),
                    shadowOf(n.contentIntent).getSavedIntent().getComponent().getClassName());
        }
    }

    /**
     * Arguments are read as key, value pairs, so push("order_id", "41") gives the map
     * {order_id=41}. An odd count throws ArrayIndexOutOfBoundsException on the last key, and a
     * repeated key keeps its last value.
     */
    private static RemoteMessage push(String... keyValues) {
        Map<String, String> data = new HashMap<>();
        for (int i = 0; i < keyValues.length; i += 2) {
            data.put(keyValues[i], keyValues[i + 1]);
        }
        return new RemoteMessage.Builder("sender@fcm.googleapis.com").setData(data).build();
    }

    private void listen() {
        BroadcastReceiver receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // The id is read from ORDER_ID when present, else from IdOrderSelected, and is 0
                // if neither is set.
                int id = intent.hasExtra("ORDER_ID") ? intent.getIntExtra("ORDER_ID", 0) : intent.getIntExtra("IdOrderSelected", 0);
                broadcasts.add(intent.getAction() + " " + id);
            }
        };
        LocalBroadcastManager lbm = LocalBroadcastManager.getInstance(RuntimeEnvironment.getApplication());
        // One receiver serves both actions, so broadcasts keeps their delivery order across the
        // two.
        lbm.registerReceiver(receiver, new IntentFilter("ORDER_UPDATE"));
        lbm.registerReceiver(receiver, new IntentFilter("ORDER_CANCEL"));
    }

    private static NotificationManager manager() {
        return (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
    }

    /**
     * The shadow looks a notification up by the id it was posted with, which these tests expect to
     * be the order id; it gives null if nothing was posted under that id.
     */
    private static Notification notification(int id) {
        return shadowOf(manager()).getNotification(id);
    }

    /**
     * Reads the intent saved in the notification's pending intent without sending it, so nothing
     * is started.
     */
    private static Intent target(int id) {
        return shadowOf(notification(id).contentIntent).getSavedIntent();
    }
}
