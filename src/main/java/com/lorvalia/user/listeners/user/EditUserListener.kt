/*
 * Handles a user update response for EditProfileActivity. A returned user is saved through
 * sessionHandler and the profile is reloaded before the progress dialog closes; a failure just
 * closes the dialog and defers to ErrorUtil.
 */
package com.lorvalia.user.listeners.user

import com.lorvalia.network.callbacks.user.UserCallback
import com.lorvalia.network.model.error.Error
import com.lorvalia.network.model.session.User
import com.lorvalia.user.EditProfileActivity
import com.lorvalia.user.helpers.utils.ErrorUtil
import retrofit2.Call
import retrofit2.Response

class EditUserListener(private val activity: EditProfileActivity) : UserCallback {

    override fun onSuccess(response: Response<User>?) {
        val user = response?.body()

        if (user != null) {
            activity.sessionHandler.updateSavedUser(user)
            activity.loadProfile()
            activity.progressDialog.dismiss()
        } else {
            // A null response or body is reported as an error with no details.
            onError(null, null, null)
        }
    }

    override fun onError(error: Error?, call: Call<User>?, t: Throwable?) {
        activity.progressDialog.dismiss()
        ErrorUtil.handleError(activity, error, t)
    }
}
