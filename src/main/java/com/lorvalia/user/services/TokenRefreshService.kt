/*
 * Runs as a scheduled job that trades the stored refresh token for a new auth token through
 * AuthClient and saves the result in SessionHandler. Every path (success, error or no token) calls
 * jobFinished and asks to be rescheduled.
 */
package com.lorvalia.user.services

import android.app.job.JobParameters
import android.app.job.JobService
import com.lorvalia.network.SessionHandler
import com.lorvalia.network.callbacks.auth.AuthTokenCallback
import com.lorvalia.network.clients.AuthClient
import com.lorvalia.network.model.error.Error
import com.lorvalia.network.model.session.AuthToken
import com.lorvalia.user.helpers.utils.GeneralUtil
import retrofit2.Call
import retrofit2.Response

class TokenRefreshService : JobService() {

    override fun onStartJob(params: JobParameters?): Boolean {
        GeneralUtil.initRequestManager(this)

        // refresh token
        val authToken = SessionHandler.getInstance(this).authToken
        // With no refresh token stored, the job finishes at once and asks to run again later.
        val refreshToken = authToken?.refreshToken ?: run {
            jobFinished(params, true)
            return true
        }

        val callback = object : AuthTokenCallback {
            override fun onSuccess(response: Response<AuthToken>?) {
                response?.let {
                    it.body()?.let {
                        // A response without a body leaves the saved token unchanged.
                        SessionHandler.getInstance().saveAuthToken(it)
                    }
                }
                jobFinished(params, true)
            }

            override fun onError(error: Error?, call: Call<AuthToken>?, t: Throwable?) {
                jobFinished(params, true)
            }
        }

        AuthClient.refresh(refreshToken, callback)

        // Returning true keeps the job running until the callback calls jobFinished.
        return true
    }

    /**
     * If the system stops the job early, returning true asks for it to be rescheduled.
     */
    override fun onStopJob(params: JobParameters?): Boolean {
        return true
    }


}
