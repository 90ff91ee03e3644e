/*
 * Handles an image response for EditProfileActivity. An image body clears the activity's pending
 * profileImageBitmap and passes the image to updateUser, while an empty body is treated like a
 * failure.
 */
package com.lorvalia.user.listeners.user

import com.lorvalia.network.callbacks.user.ImageCallback
import com.lorvalia.network.model.error.Error
import com.lorvalia.network.model.image.Image
import com.lorvalia.user.EditProfileActivity
import com.lorvalia.user.helpers.utils.ErrorUtil
import retrofit2.Call
import retrofit2.Response

class EditUserImageListener(private val activity: EditProfileActivity) : ImageCallback {

    override fun onSuccess(response: Response<Image>?) {
        val image = response?.body()

        if (image != null) {
            activity.apply {
                profileImageBitmap = null
                updateUser(image)
            }
        } else {
            // Calling onError with all-null arguments reuses the failure path, so the dialog is
            // dismissed and ErrorUtil receives neither an error nor a throwable.
            onError(null, null, null)
        }
    }

    override fun onError(error: Error?, call: Call<Image>?, t: Throwable?) {
        activity.progressDialog.dismiss()
        ErrorUtil.handleError(activity, error, t)
    }
}
