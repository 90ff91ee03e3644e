/*
 * Network callback for a single activity update whose success response is ignored. Only failures
 * are acted on: they are handled by ErrorUtil with the host activity, or only logged when the
 * fragment has no activity.
 */
package com.lorvalia.user.listeners.activity

import com.lorvalia.network.callbacks.activity.UpdateCallback
import com.lorvalia.network.model.activity.ActivityUpdate
import com.lorvalia.network.model.error.Error
import com.lorvalia.user.BaseActivity
import com.lorvalia.user.fragments.ActivityFragment
import com.lorvalia.user.helpers.utils.ErrorUtil
import retrofit2.Call
import retrofit2.Response

class NotificationListener(
    private val fragment: ActivityFragment
) : UpdateCallback {

    override fun onSuccess(response: Response<ActivityUpdate>?) {
        // Не требуется
    }

    override fun onError(error: Error?, call: Call<ActivityUpdate>?, t: Throwable?) {
        fragment.activity?.let {
            // The cast requires the fragment to be hosted by a BaseActivity.
            ErrorUtil.handleError(it as BaseActivity, error, t)
        } ?: ErrorUtil.logErrors(error, t)
    }

}
