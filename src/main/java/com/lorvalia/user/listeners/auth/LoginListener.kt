/*
 * Completes a login. The session is saved, a notification device is registered when the session
 * handler asks for one, and the user is then redirected. Failures and an empty body go to the
 * supplied errorCallback, and redirection waits for the device call to end either way.
 */
package com.lorvalia.user.listeners.auth

import android.app.Activity
import android.content.Intent

import com.lorvalia.network.SessionHandler
import com.lorvalia.network.callbacks.ErrorCallback
import com.lorvalia.network.callbacks.auth.LoginCallback
import com.lorvalia.network.callbacks.auth.NotificationDeviceCallback
import com.lorvalia.network.clients.NotificationDeviceClient
import com.lorvalia.network.model.error.Error
import com.lorvalia.network.model.notification.NotificationDevice
import com.lorvalia.network.model.session.Login
import com.lorvalia.network.model.session.User
import com.lorvalia.user.TermsActivity
import com.lorvalia.user.helpers.utils.GeneralUtil

import retrofit2.Call
import retrofit2.Response

class LoginListener(private val activity: Activity, private val errorCallback: ErrorCallback<Login>) : LoginCallback {

    override fun onSuccess(response: Response<Login>?) {
        // An empty body goes straight to errorCallback, the same target that onError forwards to.
        val session = response?.body() ?: run {
            errorCallback.onError(null, null, null)
            return
        }

        val sessionHandler = SessionHandler.getInstance(activity)
        // The session is saved before the device check, so it is kept whether or not registration
        // succeeds.
        sessionHandler.saveSession(session)

        if (!sessionHandler.needsToAddDevice()) {
            redirectUser(session.user)
        } else {
            // Register the notification device for this user before redirecting
            val device = sessionHandler.notificationDevice!!
            // The device is tied to the newly logged-in user before it is sent.
            device.userId = session.user.id
            NotificationDeviceClient.add(device, object : NotificationDeviceCallback {
                override fun onSuccess(response: Response<NotificationDevice>?) {
                    response?.body()?.let { sessionHandler.saveNotificationDevice(it) }
                    redirectUser(session.user)
                }

                override fun onError(error: Error?, call: Call<NotificationDevice>?, t: Throwable?) {
                    // A failed registration still completes the login; a device is saved only when
                    // one is returned.
                    redirectUser(session.user)
                }
            })
        }
    }

    override fun onError(error: Error?, call: Call<Login>?, t: Throwable?) {
        errorCallback.onError(error, call, t)
    }

    private fun redirectUser(user: User) {
        // A null allowContact sends the user to TermsActivity, and any other value goes through
        // GeneralUtil. Both paths clear the task, so the login screen does not stay on the back
        // stack.
        when {
            user.allowContact == null -> {
                val intent = Intent(activity, TermsActivity::class.java)
                intent.flags = Intent.FLAG_ACTIVITY_CLEAR_TASK or Intent.FLAG_ACTIVITY_NEW_TASK
                activity.startActivity(intent)
            }
            else -> GeneralUtil.redirectUserNoLocationPerm(activity, Intent.FLAG_ACTIVITY_CLEAR_TASK or Intent.FLAG_ACTIVITY_NEW_TASK)
        }
    }
}
