/*
 * Network callback for deleting one notification. On success it asks the ActivityFragment to
 * remove the item at the position given at construction. On failure it passes the error to
 * ErrorUtil with the host activity, or only logs it when the fragment has no activity.
 */
package com.lorvalia.user.listeners.activity

import com.lorvalia.network.callbacks.GenericCallback
import com.lorvalia.network.model.error.Error
import com.lorvalia.user.BaseActivity
import com.lorvalia.user.fragments.ActivityFragment
import com.lorvalia.user.helpers.utils.ErrorUtil
import retrofit2.Call
import retrofit2.Response

class NotificationDeleteListener(
    private val fragment: ActivityFragment,
    private val itemPosition: Int
) : GenericCallback<Void> {

    override fun onSuccess(response: Response<Void>?) {
        fragment.deleteNotification(itemPosition)
    }

    override fun onError(error: Error?, call: Call<Void>?, t: Throwable?) {
        fragment.activity?.let {
            ErrorUtil.handleError(it as BaseActivity, error, t)
        } ?: ErrorUtil.logErrors(error, t)
    }

}
