package com.lorvalia.user

import android.app.Activity
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.Lifecycle
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import com.crashlytics.android.Crashlytics
import com.lorvalia.network.SessionHandler
import com.lorvalia.network.model.order.CancelReason
import com.lorvalia.network.model.order.Order
import com.lorvalia.user.helpers.utils.GeneralUtil

abstract class BaseActivity : AppCompatActivity() {

    private var broadcastManager: LocalBroadcastManager? = null
    private var broadcastReceiver: BroadcastReceiver? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        Crashlytics.getInstance()

        GeneralUtil.initRequestManager(this)

        setupOrderCancelBroadcastReceiver()
    }

    override fun onResume() {
        super.onResume()
        // Repeated on each resume so that coming back to this activity re-runs the setup with this
        // activity as the context.
        GeneralUtil.initRequestManager(this)
    }

    override fun onDestroy() {
        super.onDestroy()
        // The receiver is registered once in onCreate and released here, so it stays active for
        // the activity's whole life, including while stopped in the back stack; only the resumed
        // screen acts on a cancellation, so one push opens one refused-order screen.
        if (broadcastManager != null && broadcastReceiver != null) {
            broadcastManager!!.unregisterReceiver(broadcastReceiver!!)
        }
    }

    val sessionHandler: SessionHandler get() {
        // Falls back to the context-taking getInstance when the plain one throws
        // IllegalStateException.
        return try {
            SessionHandler.getInstance()
        } catch (e: IllegalStateException) {
            SessionHandler.getInstance(this)
        }

    }

    private fun setupOrderCancelBroadcastReceiver() {
        broadcastManager = LocalBroadcastManager.getInstance(this)

        broadcastReceiver = object : BroadcastReceiver() {

            override fun onReceive(context: Context, intent: Intent) {
                if (intent.action == "ORDER_CANCEL" && lifecycle.currentState.isAtLeast(Lifecycle.State.RESUMED)) {
                    // The CancelReason extra is optional (the push may carry none). A missing
                    // order id reads as 0.
                    val orderId = intent.getIntExtra("IdOrderSelected", 0)
                    val cancelReason = intent.getSerializableExtra("CancelReason") as CancelReason?

                    val orderCancelIntent = Intent(this@BaseActivity, RefusedOrderActivity::class.java)
                    orderCancelIntent.putExtra("IdOrderSelected", orderId)
                    orderCancelIntent.putExtra("UpdatedStatus", Order.STATUS_CANCELED)
                    orderCancelIntent.putExtra("CancelReason", cancelReason)

                    startActivity(orderCancelIntent)
                }
            }
        }

        broadcastManager!!.registerReceiver(broadcastReceiver!!, IntentFilter("ORDER_CANCEL"))
    }
}

/** Ends the session and opens Welcome; error dialogs call it from any screen. */
fun Activity.onSessionExpired() {
    GeneralUtil.clearSession(this)

    val intent = Intent(applicationContext, WelcomeActivity::class.java)
    // With CLEAR_TOP and SINGLE_TOP, an existing WelcomeActivity in the task is reused and
    // every activity above it is finished.
    intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP or Intent.FLAG_ACTIVITY_CLEAR_TOP)
    startActivity(intent)
}
