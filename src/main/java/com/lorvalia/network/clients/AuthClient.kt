/*
 * Exposes the AuthService endpoints as static calls: phone and password login, account creation
 * from a verification token, Google and Facebook sign-in, logout, activation, the three-step
 * password reset, token refresh and SMS code verification. Each method only forwards its arguments
 * to the service, enqueues the Retrofit call asynchronously and hands the result to the callback
 * through a ResponseHandler, so nothing is checked or cached here. Login-style calls answer
 * through LoginCallback, refresh through AuthTokenCallback, and the rest through Void callbacks
 * that only signal success or failure. The service proxy is created once from the shared
 * RequestManager's Retrofit instance.
 */
package com.lorvalia.network.clients

import com.lorvalia.network.RequestManager
import com.lorvalia.network.ResponseHandler
import com.lorvalia.network.callbacks.GenericCallback
import com.lorvalia.network.callbacks.auth.AuthTokenCallback
import com.lorvalia.network.callbacks.auth.LoginCallback
import com.lorvalia.network.callbacks.auth.VerificationTokenCallback
import com.lorvalia.network.services.AuthService

object AuthClient {

    private val authService = RequestManager.getInstance()
        .retrofit
        .create(AuthService::class.java)

    @JvmStatic
    fun login(phoneNumber: String, password: String, callback: LoginCallback) {
        authService.login(phoneNumber, password).enqueue(ResponseHandler(callback))
    }

    /**
     * Takes a verificationToken, which verifyPhoneNumber below yields through its
     * VerificationTokenCallback, so that call would come first in a sign-up flow.
     */
    @JvmStatic
    fun authenticate(
        name: String,
        email: String,
        password: String,
        verificationToken: String,
        callback: LoginCallback
    ) {
        authService.authenticate(name, email, password, verificationToken).enqueue(ResponseHandler(callback))
    }

    @JvmStatic
    fun googleLogin(
        idToken: String,
        verificationToken: String?=null,
        phoneNumber: String?=null,
        callback: LoginCallback
    ) {
        authService.googleLogin(
            idToken,
            verificationToken,
            phoneNumber
        ).enqueue(ResponseHandler(callback))
    }

    /**
     * Same shape as googleLogin, with a Facebook access token in place of the Google id token; the
     * same default and named-argument rules apply.
     */
    @JvmStatic
    fun facebookLogin(
        accessToken: String,
        verificationToken: String?=null,
        phoneNumber: String?=null,
        callback: LoginCallback
    ) {
        authService.facebookLogin(
            accessToken,
            verificationToken,
            phoneNumber
        ).enqueue(ResponseHandler(callback))
    }

    @JvmStatic
    fun logout(deviceToken: String, callback: GenericCallback<Void>) {
        authService.logout(deviceToken).enqueue(ResponseHandler(callback))
    }

    /**
     * Activation keys the user by an Int id, while resetCheck and reset take the id as a String.
     */
    @JvmStatic
    fun activate(id: Int, code: String, callback: GenericCallback<Void>) {
        authService.activate(id, code).enqueue(ResponseHandler(callback))
    }

    @JvmStatic
    fun resetRequest(email: String, callback: GenericCallback<Void>) {
        authService.resetRequest(email).enqueue(ResponseHandler(callback))
    }

    /**
     * resetCheck and reset share the id and code, so the code from resetRequest can be checked
     * first and then sent again with the new password.
     */
    @JvmStatic
    fun resetCheck(id: String, code: String, callback: GenericCallback<Void>) {
        authService.resetCheck(id, code).enqueue(ResponseHandler(callback))
    }

    @JvmStatic
    fun reset(id: String, code: String, password: String, callback: GenericCallback<Void>) {
        authService.reset(id, code, password).enqueue(ResponseHandler(callback))
    }

    /**
     * Exchanges a refresh token for new tokens delivered through AuthTokenCallback; storing them
     * is left to the callback.
     */
    @JvmStatic
    fun refresh(refreshToken: String, callback: AuthTokenCallback) {
        authService.refresh(refreshToken).enqueue(ResponseHandler(callback))
    }

    @JvmStatic
    fun verifyPhoneNumber(verificationId: String, smsCode: String, callback: VerificationTokenCallback) {
        authService.verifyPhoneNumber(verificationId, smsCode).enqueue(ResponseHandler(callback))
    }
}
