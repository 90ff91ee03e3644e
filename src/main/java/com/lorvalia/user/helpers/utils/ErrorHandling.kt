/*
 * Shows one modal alert per known server error id, built from that id's string resources, and ties
 * its action button to a follow-up such as ending the session, opening a mail app, returning to
 * the welcome screen or choosing another coupon at checkout. All handlers share one process-wide
 * flag held in the companion. Each handler returns at once while an alert from this class is up.
 * The companion implements OnDismissListener, is passed into each alert, and clears the flag in
 * onDismiss. ErrorUtil picks which handler to call.
 */
package com.lorvalia.user.helpers.utils

import android.app.Activity
import android.content.DialogInterface
import android.content.Intent
import com.lorvalia.user.CheckoutActivity
import com.lorvalia.user.R
import com.lorvalia.user.WelcomeActivity
import com.lorvalia.user.onSessionExpired
import com.lorvalia.user.views.ModelAlertView

class ErrorHandling {

    /**
     * Holding isShowing and acting as the listener lets every alert, from any activity, release
     * the same guard when it closes.
     */
    companion object: DialogInterface.OnDismissListener {

        /**
         * Guard shared by all handlers and activities; it is set only after show() returns and
         * cleared only in onDismiss, so an alert that never reports a dismissal blocks every later
         * dialog from this class.
         */
        private var isShowing = false

        @JvmStatic
        fun handleError3(activity: Activity) {
            // A second error arriving while an alert is up is dropped, not queued; for example,
            // error 14 followed by error 18 shows only the error 14 dialog.
            if (isShowing) {
                return
            }
            ModelAlertView(activity, this, true, R.string.error_3_title, R.string.error_3_message,
                    null, R.string.error_3_positive_action, null, null, null).show()
            // Set after show(), so an exception from show() leaves the guard unset.
            isShowing = true
        }

        @JvmStatic
        fun handleError14(activity: Activity) {
            if (isShowing) {
                return
            }
            // Confirming runs the activity's onSessionExpired extension; error 18 uses the same
            // follow-up.
            ModelAlertView(activity, this, false, R.string.error_14_title, R.string.error_14_message,
                    null, R.string.error_14_positive_action, { activity.onSessionExpired() },
                    null, null).show()
            isShowing = true
        }

        @JvmStatic
        fun handleError16(activity: Activity) {
            if (isShowing) {
                return
            }
            ModelAlertView(activity, this, false, R.string.error_16_title, R.string.error_16_message,
                    null, R.string.error_16_positive_action, {
                                                                 // ACTION_MAIN with CATEGORY_APP_EMAIL opens a mail
                                                                 // app itself rather than composing a message.
                                                                 val intent = Intent(Intent.ACTION_MAIN)
                                                                 intent.addCategory(Intent.CATEGORY_APP_EMAIL)
                                                                 // startActivity throws ActivityNotFoundException
                                                                 // when no app matches, so resolveActivity is checked
                                                                 // first; with no mail app the button starts nothing.
                                                                 if (intent.resolveActivity(activity.packageManager) != null) activity.startActivity(intent)
            }, null, null).show()
            isShowing = true
        }

        @JvmStatic
        fun handleError17(activity: Activity) {
            if (isShowing) {
                return
            }
            ModelAlertView(activity, this, true, R.string.error_17_title, R.string.error_17_message,
                    null, R.string.error_17_positive_action, {
                                                                 // No flags are set and the current activity is not
                                                                 // finished, so it stays beneath WelcomeActivity in
                                                                 // the back stack.
                                                                 val intent = Intent(activity, WelcomeActivity::class.java)
                                                                 activity.startActivity(intent)
            }, R.string.error_17_negative_action, null).show()
            isShowing = true
        }

        @JvmStatic
        fun handleError18(activity: Activity) {
            if (isShowing) {
                return
            }
            ModelAlertView(activity, this, false, R.string.error_18_title, R.string.error_18_message,
                    null, R.string.error_18_positive_action, { activity.onSessionExpired() }, null, null).show()
            isShowing = true
        }

        @JvmStatic
        fun handleError22(activity: Activity) {
            if (isShowing) {
                return
            }
            ModelAlertView(activity, this, true, R.string.error_22_title, R.string.error_22_message,
                    null, R.string.ok, null, null, null).show()
            isShowing = true
        }

        @JvmStatic
        fun handleError56(activity: Activity) {
            if (isShowing) {
                return
            }
            ModelAlertView(activity, this, true, R.string.error_56_title, R.string.error_56_message,
                    null, R.string.error_56_positive_action, null, null, null).show()
            isShowing = true
        }

        @JvmStatic
        fun handleError63(activity: Activity) {
            if (isShowing) {
                return
            }
            ModelAlertView(activity, this, true, R.string.error_63_title, R.string.error_63_message,
                    null, R.string.error_63_positive_action, null, null, null).show()
            isShowing = true
        }

        @JvmStatic
        fun handleError80(activity: Activity) {
            if (isShowing) {
                return
            }
            ModelAlertView(activity, this, true, R.string.error_80_title, R.string.error_80_message,
                    null, R.string.error_80_positive_action, handleCouponError(activity), R.string.error_80_negative_action, null).show()
            isShowing = true
        }

        @JvmStatic
        fun handleError81(activity: Activity) {
            if (isShowing) {
                return
            }
            ModelAlertView(activity, this, true, R.string.error_81_title, R.string.error_81_message,
                    null, R.string.error_81_positive_action, handleCouponError(activity), R.string.error_81_negative_action, null).show()
            isShowing = true
        }

        @JvmStatic
        fun handleError84(activity: Activity) {
            if (isShowing) {
                return
            }
            ModelAlertView(activity, this, true, R.string.error_84_title, R.string.error_84_message,
                    null, R.string.error_84_positive_action, handleCouponError(activity), R.string.error_84_negative_action, null).show()
            isShowing = true
        }

        @JvmStatic
        fun handleError88(activity: Activity) {
            if (isShowing) {
                return
            }
            ModelAlertView(activity, this, true, R.string.error_88_title, R.string.error_88_message,
                    null, R.string.error_88_positive_action, handleCouponError(activity), R.string.error_88_negative_action, null).show()
            isShowing = true
        }

        @JvmStatic
        fun handleError90(activity: Activity) {
            if (isShowing) {
                return
            }
            ModelAlertView(activity, this, true, R.string.error_90_title, R.string.error_90_message,
                    null, R.string.error_90_positive_action, handleCouponError(activity), R.string.error_90_negative_action, null).show()
            isShowing = true
        }

        /**
         * The is check smart-casts the activity so the lambda can call selectOtherCoupon; any
         * other activity gets null, and the alert then has no positive callback.
         */
        private fun handleCouponError(activity: Activity): (() -> Unit)? {
            if (activity is CheckoutActivity) {
                return {activity.selectOtherCoupon()}
            }
            return null
        }

        /**
         * The dialog argument is ignored because this class has at most one alert open at a time.
         */
        override fun onDismiss(dialog: DialogInterface?) {
            isShowing = false
        }
    }


}
