package com.lorvalia.network.clients

import com.lorvalia.network.RequestManager
import com.lorvalia.network.ResponseHandler
import com.lorvalia.network.callbacks.user.CheckNumberCallback
import com.lorvalia.network.callbacks.user.ImageCallback
import com.lorvalia.network.callbacks.user.UserCallback
import com.lorvalia.network.model.session.User
import com.lorvalia.network.services.UserService
import com.lorvalia.network.util.GeneralUtil
import okhttp3.MediaType
import okhttp3.MultipartBody
import okhttp3.RequestBody

object UserClient {

    /**
     * The service is built once, on first access to this object, and shared by all calls.
     */
    private val userService = RequestManager.getInstance().retrofit.create(UserService::class.java)

    /**
     * Gets a user by id
     *
     * @param userId the user's ID
     * @param callback an instance of [UserCallback]
     */
    @JvmStatic
    fun get(userId: Int, callback: UserCallback) {
        userService.get(userId).enqueue(ResponseHandler(callback))
    }

    /**
     * Edits a user
     *
     * @param user the updated user
     * @param callback an instance of [UserCallback]
     */
    @JvmStatic
    fun edit(user: User, callback: UserCallback) {
        // A user without an id throws NullPointerException here, before any request is made, so
        // only existing users can be edited.
        userService.edit(user.id!!, GeneralUtil.generateParams("user", user))
                .enqueue(ResponseHandler(callback))
    }

    /**
     * Uploads a profile image
     *
     * @param image the image to upload
     * @param callback an instance of [ImageCallback]
     */
    @JvmStatic
    fun uploadImage(image: ByteArray, callback: ImageCallback) {
        // The bytes go out as the multipart field "image" with a fixed file name and image/jpeg
        // type. The content is not checked or converted.
        val file = MultipartBody.Part.createFormData("image", "profile_image.jpg",
                RequestBody.create(MediaType.parse("image/jpeg"), image))
        userService.uploadImage(file)
                .enqueue(ResponseHandler(callback))
    }

    /**
     * Checks if a phone number is already in the system
     * 
     * @param phoneNumber the phone number to check for
     * @param callback an instance of [CheckNumberCallback]
     */
    @JvmStatic
    fun checkPhoneNumber(phoneNumber: String, callback: CheckNumberCallback) {
        // The number is sent unchanged, so format differences are not normalised here.
        userService.checkPhoneNumber(phoneNumber).enqueue(ResponseHandler(callback))
    }

}
