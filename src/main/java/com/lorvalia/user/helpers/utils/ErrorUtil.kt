/*
 * Routes a failed request, given as a parsed server Error, a Throwable or both, to a response for
 * the user. Known error ids go to the matching ErrorHandling dialog. Everything else is logged to
 * Crashlytics and may open GenericErrorActivity. handleError is the entry point, and logErrors can
 * also be called to log without any UI.
 */
package com.lorvalia.user.helpers.utils

import android.app.Activity
import android.content.Intent
import com.crashlytics.android.Crashlytics
import com.lorvalia.network.SessionHandler
import com.lorvalia.network.model.error.Error
import com.lorvalia.user.GenericErrorActivity
import com.lorvalia.user.R
import java.net.UnknownHostException

class ErrorUtil {

    companion object {

        @JvmStatic
        fun handleError(activity: Activity, error: Error?, throwable: Throwable?) {

            // Without an Error, the throwable alone decides the outcome inside handleGenericError.
            if (error == null) {
                handleGenericError(activity, error, throwable)
                return
            }

            // Session expired when user is logged out
            if (error.id == 18 && !SessionHandler.getInstance().isUserLoggedIn) {
                // The error is logged but not shown, so a logged-out user never sees the
                // session-expired dialog.
                logErrors(error, throwable)
                return
            }

            // An id with no branch, for example 42, falls to handleGenericError and is shown as
            // the code "42".
            when(error.id) {
                3 -> ErrorHandling.handleError3(activity)
                14 -> ErrorHandling.handleError14(activity)
                22 -> ErrorHandling.handleError22(activity)
                56 -> ErrorHandling.handleError56(activity)
                63 -> ErrorHandling.handleError63(activity)
                84 -> ErrorHandling.handleError84(activity)
                88 -> ErrorHandling.handleError88(activity)
                90 -> ErrorHandling.handleError90(activity)

                16 -> ErrorHandling.handleError16(activity)
                17 -> ErrorHandling.handleError17(activity)
                18 -> ErrorHandling.handleError18(activity)
                80 -> ErrorHandling.handleError80(activity)
                81 -> ErrorHandling.handleError81(activity)
                else -> handleGenericError(activity, error, throwable)
            }
        }

        @JvmStatic
        fun logErrors(error: Error?, throwable: Throwable?) {
            Crashlytics.getInstance()
            if (error != null) {
                Crashlytics.log(error.message)
            } else if (throwable != null) {
                Crashlytics.logException(throwable)
            } else {
                Crashlytics.log("Some error happened")
            }
        }

        @JvmStatic
        private fun handleGenericError(activity: Activity, error: Error?, throwable: Throwable?) {
            logErrors(error, throwable)
            if (error != null) {
                showErrorMessage(activity, error.id.toString())
            } else if (throwable != null) {
                // A failed host lookup is treated as no connection; the localized message travels
                // in the ErrorCode extra in place of a code.
                if (throwable is UnknownHostException) {
                    val errorMessage = activity.getString(R.string.error_no_internet)
                    showErrorMessage(activity, errorMessage)
                } else {
                    // Other throwables open no screen for the user and are only reported.
                    Crashlytics.logException(throwable)
                }
            } else {
                Crashlytics.logException(Throwable("Some error happened on " + activity.javaClass.name))
            }
        }

        /**
         * The receiving activity must read the "ErrorCode" and "CallingActivity" extras by these
         * exact keys; the second carries the caller's simple class name.
         */
        private fun showErrorMessage(activity: Activity, errorCode: String) {
            val intent = Intent(activity, GenericErrorActivity::class.java)
            intent.putExtra("ErrorCode", errorCode)
            intent.putExtra("CallingActivity", activity.javaClass.simpleName)
            activity.startActivity(intent)
        }
    }

}
