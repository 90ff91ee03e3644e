/*
 * Checks a phone number, reads and edits a user by id, and uploads an image.
 */
package com.lorvalia.network.services

import com.google.gson.JsonObject
import com.lorvalia.network.model.image.Image
import com.lorvalia.network.model.session.CheckNumber
import com.lorvalia.network.model.session.User
import okhttp3.MultipartBody
import retrofit2.Call
import retrofit2.http.Body
import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.GET
import retrofit2.http.Multipart
import retrofit2.http.POST
import retrofit2.http.PUT
import retrofit2.http.Part
import retrofit2.http.Path

interface UserService {
    @POST("user/check/phonenumber")
    @FormUrlEncoded
    fun checkPhoneNumber(@Field("phone_number") phoneNumber: String): Call<CheckNumber>

    @GET("user/{userId}")
    fun get(@Path("userId") userId: Int): Call<User>

    /**
     * edit PUTs a caller-built JsonObject, so only the properties placed in it are sent.
     */
    @PUT("user/{userId}")
    fun edit(@Path("userId") userId: Int, @Body user: JsonObject): Call<User>

    @POST("user/image")
    @Multipart
    fun uploadImage(@Part image: MultipartBody.Part): Call<Image>
}
