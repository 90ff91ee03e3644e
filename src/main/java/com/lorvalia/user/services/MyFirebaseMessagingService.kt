/*
 * Receives Firebase Cloud Messaging pushes and device token changes for the user app. onNewToken
 * stores the token through SessionHandler and, when a user is logged in, registers the device with
 * the server. onMessageReceived reads the push data map and picks a title and text. The choice
 * depends on a coupon action, an order reminder action or an order status. sendNotification then
 * builds the notification and asks getPendingIntent which screen a tap opens. Order status pushes
 * also go out as local broadcasts so open screens can refresh, and the action constants are
 * compared against the uppercased payload action.
 */
package com.lorvalia.user.services

import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.media.RingtoneManager
import android.util.Log
import androidx.core.app.NotificationCompat
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import com.crashlytics.android.Crashlytics
import com.google.firebase.messaging.FirebaseMessagingService
import com.google.firebase.messaging.RemoteMessage
import com.lorvalia.network.SessionHandler
import com.lorvalia.network.callbacks.auth.NotificationDeviceCallback
import com.lorvalia.network.clients.NotificationDeviceClient
import com.lorvalia.network.model.error.Error
import com.lorvalia.network.model.notification.NotificationDevice
import com.lorvalia.network.model.order.CancelReason
import com.lorvalia.network.model.order.Order
import com.lorvalia.user.MyCouponsActivity
import com.lorvalia.user.OrderDetailsActivity
import com.lorvalia.user.OrderPickupPinActivity
import com.lorvalia.user.R
import com.lorvalia.user.RefusedOrderActivity
import com.lorvalia.user.helpers.utils.GeneralUtil
import com.lorvalia.user.helpers.utils.OrderUtil
import java.util.Locale
import java.util.Random
import retrofit2.Call
import retrofit2.Response

class MyFirebaseMessagingService : FirebaseMessagingService() {

    /**
     * Both spellings of the due action are handled the same way in onMessageReceived.
     */
    private val ORDER_DUE_ACTION = "DUE_MORE_THAN_5_MINUTES"
    private val ORDER_DUE_ACTION2 = "ORDER_DUE_MORE_THAN_5_MINUTES"
    private val ORDER_AHEAD_2H = "ORDER_AHEAD_2_HOURS"
    private val ORDER_AHEAD_15M = "ORDER_AHEAD_15_MINUTES"
    private val REFERRAL_ACTION = "REFERRAL_USED_SUCCESSFULLY"
    private val EXPIRING_ACTION = "COUPON_EXPIRES_24H"
    private val EXPIRED_ACTION = "COUPON_EXPIRED"
    private val RESTAURANT_SLOW = "RESTAURANT_NOT_REPLY_WITHIN_TIMEFRAME"

    override fun onNewToken(newToken: String?) {
        super.onNewToken(newToken)

        // A null token is ignored, so the stored device is left unchanged.
        if (newToken == null) return

        val sessionHandler = SessionHandler.getInstance(this)
        // A stored device keeps its other fields and only receives the new token; without one, a
        // device is built from the token alone.
        val notificationDevice = sessionHandler.notificationDevice?.also {
            it.updateToken(newToken)
        } ?: NotificationDevice(newToken)

        // Saved locally before the login check, so the token is kept even when the server call is
        // skipped.
        sessionHandler.saveNotificationDevice(notificationDevice)

        // update notification device on server
        if (sessionHandler.isUserLoggedIn) {
            // Sets up the request layer before NotificationDeviceClient is used from this service.
            GeneralUtil.initRequestManager(this)
            NotificationDeviceClient.add(notificationDevice, object : NotificationDeviceCallback {
                override fun onSuccess(response: Response<NotificationDevice>?) {
                    Log.d("TOKEN", "DEVICE")
                }

                override fun onError(error: Error?, call: Call<NotificationDevice>?, t: Throwable?) {
                    // Failures are only logged; the token stays saved locally and nothing is
                    // retried here.
                    Crashlytics.log("Error Updating Device Token")
                }
            })
        }
    }

    override fun onMessageReceived(remoteMessage: RemoteMessage?) {
        super.onMessageReceived(remoteMessage)

        val myGson = com.lorvalia.network.util.GeneralUtil.createGson()

        remoteMessage?.data?.let {
            // The coupon entry is itself a JSON string; when the key is missing Gson yields null
            // and the action comes from the top-level action key.
            val couponPush = myGson.fromJson(it["coupon"], CouponPush::class.java)
            val orderId = it["order_id"]
            val orderStatus = it["status"]
            val cancelReason = it["cancel_reason"]
            val pinNumber = it["pin_number"]
            val deliveryTime = it["delivery_time"]

            // A coupon's own action takes precedence over the top-level action.
            val notificationAction = couponPush?.action ?: it["action"]

            // order_id and status must be decimal integers when present, since toInt throws
            // otherwise; absent keys stay null.
            val mOrderId = orderId?.toInt()
            val mStatus = orderStatus?.toInt()
            // pin is always shown with four digits
            val finalPin = if (pinNumber != null) String.format(Locale.US, "%04d", pinNumber.toInt()) else null
            // Coupon actions are checked first, so a push with a coupon action becomes a coupon
            // notice even if it also carries an order_id.
            val serverAction = notificationAction?.toUpperCase()
            if (serverAction == REFERRAL_ACTION) {
                val notificationTitle = getString(R.string.referral_used_successfully_title)
                val notificationBody = getString(R.string.referral_used_successfully_body)
                // A random id below 10000 serves as notification id and request code, so separate
                // coupon pushes normally get separate notifications.
                sendNotification(notificationTitle, notificationBody, Random().nextInt(10000), action = notificationAction)
            } else if (serverAction == EXPIRING_ACTION) {
                val notificationTitle = getString(R.string.coupon_expires_24h_title)
                val notificationBody = getString(R.string.coupon_expires_24h_body)
                sendNotification(notificationTitle, notificationBody, Random().nextInt(10000), action = notificationAction)
            } else if (serverAction == EXPIRED_ACTION) {
                val notificationTitle = getString(R.string.coupon_expired_title)
                val notificationBody = getString(R.string.coupon_expired_body)
                sendNotification(notificationTitle, notificationBody, Random().nextInt(10000), action = notificationAction)
            } else if (mOrderId != null) {
                val notificationTitle = getString(R.string.order_title, mOrderId.toString())

                // Reminder actions take precedence over the status; only an unrecognised or absent
                // action reaches status handling.
                when (notificationAction?.toUpperCase()) {
                    RESTAURANT_SLOW -> {
                        sendNotification(notificationTitle, getString(R.string.order_states_2_longer_waiting), mOrderId, action = notificationAction)
                    }
                    ORDER_DUE_ACTION -> {
                        // No status is passed, so getPendingIntent falls through to
                        // OrderDetailsActivity with the order id.
                        sendNotification(notificationTitle, getString(R.string.order_due_more_than_5_minutes), mOrderId, pinNumber = finalPin)
                    }
                    ORDER_DUE_ACTION2 -> {
                        sendNotification(notificationTitle, getString(R.string.order_due_more_than_5_minutes), mOrderId, pinNumber = finalPin)
                    }
                    ORDER_AHEAD_2H -> {
                        sendNotification(notificationTitle, getString(R.string.order_ahead_first_reminder), mOrderId, action = notificationAction)
                    }
                    ORDER_AHEAD_15M -> {
                        // Only this reminder forwards the status, so a canceled, completed or
                        // ready status routes the tap to that status's screen.
                        sendNotification(notificationTitle, getString(R.string.order_ahead_second_reminder), mOrderId, mStatus, action = notificationAction)
                    }
                    else -> {
                        // Pushes with no status, or with the waiting or delivering status, produce
                        // neither a notification nor a broadcast.
                        if (mStatus != null && mStatus != Order.STATUS_WAITING && mStatus != Order.STATUS_DELIVERING) {
                            val _cancelReason = getCancelReason(mStatus, cancelReason)
                            val notificationMessage = getMessage(mStatus, deliveryTime)
                            sendNotification(notificationTitle, notificationMessage, mOrderId, mStatus, _cancelReason, finalPin)
                            sendUpdateBroadcast(mOrderId, mStatus, deliveryTime)

                            // Canceled orders get a second broadcast with the parsed reason, using
                            // the same extra keys that RefusedOrderActivity receives.
                            if (mStatus == Order.STATUS_CANCELED) {
                                sendCancellationBroadcast(mOrderId, _cancelReason)
                            }

                        }
                    }
                }
            }
        }
    }

    /**
     * Create and show a simple notification containing the received FCM message.
     */
    private fun sendNotification(title: String, msg: String, orderId: Int, orderStatus: Int? = null, cancelReason: CancelReason? = null, pinNumber: String? = null, action :String? = null) {

        val defaultSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION)

        // On Android versions with notification channels, a channel with this id must already
        // exist for the notification to appear.
        val channelId = getString(R.string.order_notification_channel_id)
        val notificationBuilder = NotificationCompat.Builder(this, channelId)
            .setSmallIcon(R.drawable.ic_oopsie)
            .setContentTitle(title)
            .setContentText(msg)
            .setPriority(NotificationCompat.PRIORITY_HIGH)
            .setSound(defaultSoundUri)
            .setAutoCancel(true)
        // Pending Intent
        val pendingIntent = getPendingIntent(orderId, orderStatus, cancelReason, pinNumber, action?.toUpperCase())
        notificationBuilder.setContentIntent(pendingIntent)

        val notificationManager = getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager

        notificationManager.notify(orderId /* ID of notification */, notificationBuilder.build())
    }

    private fun getPendingIntent(orderId: Int, orderStatus: Int?, cancelReason: CancelReason?, pinNumber: String?, action: String?): PendingIntent {
        // Status checks come before action checks, so a push with both is routed by status; for
        // example ORDER_AHEAD_15M with the ready status opens OrderPickupPinActivity.
        val intent = when {
            orderStatus != null && orderStatus == Order.STATUS_CANCELED -> Intent(this, RefusedOrderActivity::class.java).apply {
                putExtra("IdOrderSelected", orderId)
                putExtra("UpdatedStatus", orderStatus)
                putExtra("CancelReason", cancelReason)
            }
            orderStatus != null && orderStatus == Order.STATUS_COMPLETED -> Intent(this, OrderDetailsActivity::class.java).apply {
                putExtra("IdOrderSelected", orderId)
                putExtra("UpdatedStatus", orderStatus)
            }
            orderStatus != null && orderStatus == Order.STATUS_READY -> Intent(this, OrderPickupPinActivity::class.java).apply {
                putExtra("IdOrderSelected", orderId)
                putExtra("PinNumber", pinNumber)
            }
            // The three coupon actions open the coupon list with no extras.
            action == REFERRAL_ACTION -> Intent(this, MyCouponsActivity::class.java)
            action == EXPIRING_ACTION -> Intent(this, MyCouponsActivity::class.java)
            action == EXPIRED_ACTION -> Intent(this, MyCouponsActivity::class.java)
            else -> Intent(this, OrderDetailsActivity::class.java).apply {
                putExtra("IdOrderSelected", orderId)
            }
        }

        // CLEAR_TOP with SINGLE_TOP reuses an already open instance of the target activity and
        // removes those above it instead of stacking a new copy.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_SINGLE_TOP)
        val flag = PendingIntent.FLAG_ONE_SHOT or PendingIntent.FLAG_UPDATE_CURRENT
        // PendingIntent matching ignores extras, so the notification id is the request code: each
        // notification keeps its own extras, and a later push with the same id updates them.
        // FLAG_ONE_SHOT allows only one launch.
        return PendingIntent.getActivity(this, orderId, intent, flag)
    }

    private fun getMessage(orderStatus: Int, deliveryTime: String? = null): String {

        // A parsed delivery time is used only for the cooking status, where it is formatted into
        // the text. Any other status, or an unparseable or absent time, uses the string named
        // order_status_ plus the number; status 3, for example, looks up order_status_3.
        return OrderUtil.parseDeliveryTime(deliveryTime)?.let { parsedDeliveryTime ->

            if (orderStatus == Order.STATUS_COOKING) {
                val formattedTime = GeneralUtil.formatDate(this, parsedDeliveryTime)
                getString(R.string.order_status_2_android, formattedTime)
            } else {
                GeneralUtil.getStringResById(this, "order_status_$orderStatus")
            }
        } ?: run {
            GeneralUtil.getStringResById(this, "order_status_$orderStatus")
        }
    }

    private fun getCancelReason(orderStatus: Int, cancelReason: String?): CancelReason? {
        // The cancel_reason value is a JSON object in string form; it is parsed only for canceled
        // orders and ignored for every other status.
        return if (orderStatus == Order.STATUS_CANCELED && cancelReason != null) {

            val myGson = com.lorvalia.network.util.GeneralUtil.createGson()
            return myGson.fromJson(cancelReason, CancelReason::class.java)
        } else null
    }

    /**
     * Local broadcasts stay inside this app's process; receivers register for the ORDER_UPDATE
     * action.
     */
    private fun sendUpdateBroadcast(orderId: Int, orderStatus: Int, deliveryTime: String?) {
        val intent = Intent("ORDER_UPDATE")
        intent.putExtra("ORDER_ID", orderId)
        intent.putExtra("ORDER_STATUS", orderStatus)
        // DELIVERY_TIME is left out rather than set to null, so receivers must check whether it is
        // present.
        if (deliveryTime != null)
            intent.putExtra("DELIVERY_TIME", deliveryTime)
        LocalBroadcastManager.getInstance(this).sendBroadcast(intent)
    }

    private fun sendCancellationBroadcast(orderId: Int, cancelReason: CancelReason?) {
        val intent = Intent("ORDER_CANCEL")
        intent.putExtra("IdOrderSelected", orderId)

        // The reason extra is added only when one was parsed.
        cancelReason?.let {
            intent.putExtra("CancelReason", it)
        }

        LocalBroadcastManager.getInstance(this).sendBroadcast(intent)
    }

    /**
     * Matches the JSON in the coupon data entry; only action is read.
     */
    private data class CouponPush(
        val action: String,
        val id: Int
    )

}
