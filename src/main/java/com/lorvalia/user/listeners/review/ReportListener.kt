/*
 * Reacts to the result of a report sent from a RatingsActivity. Both outcomes dismiss the report
 * dialog and show a short toast, and differ only in the message string.
 */
package com.lorvalia.user.listeners.review

import android.widget.Toast
import com.lorvalia.network.callbacks.GenericCallback
import com.lorvalia.network.model.error.Error
import com.lorvalia.user.R
import com.lorvalia.user.RatingsActivity
import com.lorvalia.user.helpers.utils.ErrorUtil
import retrofit2.Call
import retrofit2.Response

class ReportListener(private val activity: RatingsActivity) : GenericCallback<Void> {

    override fun onSuccess(response: Response<Void>?) {
        activity.reportDialog.dismiss()
        val message = activity.getString(R.string.report_success_message)
        Toast.makeText(activity, message, Toast.LENGTH_SHORT).show()
    }

    override fun onError(error: Error?, call: Call<Void>?, t: Throwable?) {
        activity.reportDialog.dismiss()
        val message = activity.getString(R.string.report_failed_message)
        Toast.makeText(activity, message, Toast.LENGTH_SHORT).show()
        // Failure is only logged here, so the toast is the only feedback the user gets.
        ErrorUtil.logErrors(error, t)
    }
}
