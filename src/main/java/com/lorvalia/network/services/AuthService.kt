/*
 * Wraps the authentication endpoints: phone verification, account creation or login, password
 * login, activation, password reset, token refresh, logout and social sign-in. Every POST here is
 * form-encoded, so each @Field becomes one name=value pair in the request body.
 */
package com.lorvalia.network.services

import com.lorvalia.network.model.session.AuthToken
import com.lorvalia.network.model.session.Login
import com.lorvalia.network.model.session.VerificationToken
import retrofit2.Call
import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Query

interface AuthService {
    /**
     * Exchanges the verification id and SMS code for a VerificationToken; authenticate,
     * facebookLogin and googleLogin each take such a token as their verification_token field.
     */
    @POST("auth/verify/phonenumber")
    @FormUrlEncoded
    fun verifyPhoneNumber(@Field("verification_id") verificationId: String,
                          @Field("sms_code") smsCode: String): Call<VerificationToken>

    @POST("auth/create_or_login")
    @FormUrlEncoded
    fun authenticate(@Field("full_name") name: String,
                     @Field("email") email: String,
                     @Field("password") password: String,
                     @Field("verification_token") verificationToken: String): Call<Login>

    @POST("auth/login")
    @FormUrlEncoded
    fun login(@Field("phone_number") phoneNumber: String,
              @Field("password") password: String): Call<Login>

    @GET("auth/activate")
    fun activate(@Query("id") id: Int,
                 @Query("code") code: String): Call<Void>

    /**
     * resetRequest, resetCheck and reset all post to the same auth/reset path and differ only in
     * the form fields they send: email alone, id with code, or id with code and the new password.
     */
    @POST("auth/reset")
    @FormUrlEncoded
    fun resetRequest(@Field("email") email: String): Call<Void>

    @POST("auth/reset")
    @FormUrlEncoded
    fun resetCheck(@Field("id") id: String,
           @Field("code") code: String): Call<Void>

    @POST("auth/reset")
    @FormUrlEncoded
    fun reset(@Field("id") id: String,
                       @Field("code") code: String,
                       @Field("password") password: String): Call<Void>

    @POST("auth/refreshtoken")
    @FormUrlEncoded
    fun refresh(@Field("refresh_token") refreshToken: String): Call<AuthToken>

    @POST("auth/logout")
    @FormUrlEncoded
    fun logout(@Field("device_token") deviceToken: String): Call<Void>

    @POST("auth/facebook")
    @FormUrlEncoded
    fun facebookLogin(@Field("access_token") accessToken: String,
                      @Field("verification_token") verificationToken: String?,
                      @Field("phone_number") phoneNumber: String?): Call<Login>

    @POST("auth/google")
    @FormUrlEncoded
    fun googleLogin(@Field("id_token") idToken: String,
                    @Field("verification_token") verificationToken: String?,
                    @Field("phone_number") phoneNumber: String?): Call<Login>
}
