/*
 * Runs the startup chain: it asks the server for update info, refreshes the saved auth token,
 * looks for a referral code, and then sends the user to the logged-in flow or to onboarding before
 * finishing. Each step is started from the previous step's callback, so the order comes from that
 * chain and not from onCreate. A required update leaves the chain for UpdateRequiredActivity. An
 * optional one pauses the chain behind a dialog until the dialog's callback runs. The
 * SessionHandler singleton holds the shared state: versions already offered, the token and the
 * referral code.
 */
package com.lorvalia.user

import android.content.Intent
import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import com.crashlytics.android.Crashlytics
import com.google.android.gms.tasks.OnCompleteListener
import com.google.android.gms.tasks.Task
import com.google.firebase.dynamiclinks.FirebaseDynamicLinks
import com.google.firebase.dynamiclinks.PendingDynamicLinkData
import com.lorvalia.network.SessionHandler
import com.lorvalia.network.callbacks.app.AppUpdateCallback
import com.lorvalia.network.callbacks.auth.AuthTokenCallback
import com.lorvalia.network.clients.AppClient
import com.lorvalia.network.clients.AuthClient
import com.lorvalia.network.model.app.AppUpdate
import com.lorvalia.network.model.error.Error
import com.lorvalia.network.model.session.AuthToken
import com.lorvalia.user.helpers.utils.ErrorUtil
import com.lorvalia.user.helpers.utils.GeneralUtil
import com.lorvalia.user.views.UpdateNotRequiredView
import retrofit2.Call
import retrofit2.Response

class LaunchActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // SessionHandler.getInstance is called first with a context here; every later call in this
        // file uses the no-argument form.
        Crashlytics.getInstance()
        SessionHandler.getInstance(this)
        GeneralUtil.initRequestManager(this)
        GeneralUtil.createNotificationChannel(this)
        checkAppUpdates()
    }

    private fun checkAppUpdates() {
        AppClient.checkUpdates(object: AppUpdateCallback{
            override fun onSuccess(response: Response<AppUpdate>?) {
                val appUpdate = response?.body()

                // A missing body or a missing required flag does not block startup, which moves on
                // to the token refresh.
                if (appUpdate == null) {
                    refreshToken()
                    return
                }

                val updateRequired: Boolean? = appUpdate.required
                val latestVersion = appUpdate.version
                val updateRequiredLatestVersions = SessionHandler.getInstance().getUpdateRequiredLatestVersions()

                if (updateRequired == null) {
                    refreshToken()
                    return
                }

                // Example: required=false and version 2.1 not yet saved shows the dialog. Its
                // callback saves 2.1, so the same reply on the next launch falls to the last
                // branch and skips the dialog.
                if (!updateRequired && !updateRequiredLatestVersions.contains(latestVersion)) {
                    val updateNotRequiredView = UpdateNotRequiredView(this@LaunchActivity) {
                        SessionHandler.getInstance().saveUpdateRequiredVersion(latestVersion)
                        refreshToken()
                    }
                    updateNotRequiredView.show()
                } else if (updateRequired) {
                    val intent = Intent(this@LaunchActivity, UpdateRequiredActivity::class.java)
                    startActivity(intent)
                    finish()
                } else {
                    refreshToken()
                }
            }

            // A failed check also continues startup instead of stopping it.
            override fun onError(error: Error?, call: Call<AppUpdate>?, t: Throwable?) {
                refreshToken()
            }
        })
    }

    /**
     * Every branch ends in checkReferralDeepLink: success, an empty body, an error, or no saved
     * refresh token. Navigation therefore does not depend on the refresh working.
     */
    internal fun refreshToken() {
        val oldAuthToken = SessionHandler.getInstance().authToken
        val refreshToken = oldAuthToken?.refreshToken

        if (refreshToken != null) {
            AuthClient.refresh(refreshToken, object : AuthTokenCallback {
                override fun onSuccess(response: Response<AuthToken>?) {
                    val newAuthToken = response?.body()
                    if (newAuthToken != null) {
                        SessionHandler.getInstance().saveAuthToken(newAuthToken)
                        checkReferralDeepLink()
                    } else {
                        // An empty body is routed through onError, so it is logged and takes the
                        // same path as a failed request.
                        onError(null, null, null)
                    }
                }

                override fun onError(error: Error?, call: Call<AuthToken>?, t: Throwable?) {
                    ErrorUtil.logErrors(error, t)
                    checkReferralDeepLink()
                }
            })
        } else {
            checkReferralDeepLink()
        }

        // Runs right after the refresh request is sent, without waiting for its callback, and also
        // runs when there is no refresh token.
        GeneralUtil.startAuthRefreshJob(this)
    }

    private fun redirectUser(referral: String? = null) {
        val sessionHandler = SessionHandler.getInstance()

        if (referral != null) {
            SessionHandler.getInstance(this).saveReferralCode(referral)
        }

        when {
            sessionHandler.isUserLoggedIn -> GeneralUtil.redirectUserNoLocationPerm(this)
            else -> startActivity(Intent(this, OnboardingActivity::class.java))
        }

        // finish removes this activity, so Back does not return to it.
        finish()
    }

    private fun checkReferralDeepLink() {
        // A code in the launching intent's own URI wins. For example, a query of code=ABC calls
        // redirectUser("ABC") and skips the dynamic link lookup.
        val referrerCode: String? = intent.data?.getQueryParameter("code")
        if (referrerCode != null) {
            redirectUser(referrerCode)
        } else {
            checkReferralFirebaseDynamicLink()
        }
    }

    private fun checkReferralFirebaseDynamicLink() {
        FirebaseDynamicLinks.getInstance()
                .getDynamicLink(intent)
                .addOnCompleteListener(object : OnCompleteListener<PendingDynamicLinkData> {
                    override fun onComplete(task: Task<PendingDynamicLinkData>) {
                        if (task.isSuccessful) {
                            val deepLink = task.result?.link
                            val referrerCode = deepLink?.getQueryParameter("code")

                            // A successful task with no link, or a link without a code, gives null
                            // here and so leads to the same redirect as a failed lookup.
                            redirectUser(referrerCode)
                        } else {
                            redirectUser()
                        }
                    }
                })
    }

}
