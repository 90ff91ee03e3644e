/*
 * Network callback that loads the list of activity updates into the ActivityFragment. A success
 * with no body is treated as a failure with a null error and a null throwable. Failures are
 * handled by ErrorUtil with the host activity, or only logged when the fragment has no activity.
 */
package com.lorvalia.user.listeners.activity

import com.lorvalia.network.callbacks.activity.UpdatesCallback
import com.lorvalia.network.model.activity.ActivityUpdate
import com.lorvalia.network.model.error.Error
import com.lorvalia.user.BaseActivity
import com.lorvalia.user.fragments.ActivityFragment
import com.lorvalia.user.helpers.utils.ErrorUtil
import retrofit2.Call
import retrofit2.Response

class NotificationsListener(
    private val fragment: ActivityFragment
) : UpdatesCallback {

    override fun onSuccess(response: Response<List<ActivityUpdate>>?) {
        response?.body()?.let { notifications ->
            fragment.updateNotifications(notifications)
        } ?: onError(null,null, null)
    }

    override fun onError(error: Error?, call: Call<List<ActivityUpdate>>?, t: Throwable?) {
        fragment.activity?.let {
            ErrorUtil.handleError(it as BaseActivity, error, t)
        } ?: ErrorUtil.logErrors(error, t)
    }

}
