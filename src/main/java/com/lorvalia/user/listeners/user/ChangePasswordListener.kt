/*
 * Finishes the ChangePasswordActivity when the change succeeds; on failure it dismisses the
 * progress dialog and routes the error.
 */
package com.lorvalia.user.listeners.user

import com.lorvalia.network.callbacks.user.UserCallback
import com.lorvalia.network.model.error.Error
import com.lorvalia.network.model.session.User
import com.lorvalia.user.ChangePasswordActivity
import com.lorvalia.user.helpers.utils.ErrorUtil
import retrofit2.Call
import retrofit2.Response

class ChangePasswordListener(private val activity: ChangePasswordActivity) : UserCallback {

    override fun onSuccess(response: Response<User>?) {
        activity.finish()
    }

    override fun onError(error: Error?, call: Call<User>?, t: Throwable?) {
        activity.progressDialog.dismiss()

        // An error with id 11 shows its own message through displayErrorMsg with a null first
        // argument; any other error, or a null one, goes to ErrorUtil.
        if (error != null && error.id == 11) {
            activity.displayErrorMsg(null, error.message)
        } else {
            ErrorUtil.handleError(activity, error, t)
        }
    }
}
