/*
 * Handles the result of submitting an order review for an OrderRatingActivity. On success it calls
 * back into the activity and then logs analytics; on failure it clears the progress dialog and
 * defers to ErrorUtil.
 */
package com.lorvalia.user.listeners.review

import com.lorvalia.network.callbacks.review.ReviewCallback
import com.lorvalia.network.model.error.Error
import com.lorvalia.network.model.review.OrderReview
import com.lorvalia.user.OrderRatingActivity
import com.lorvalia.user.helpers.analytics.Analytics
import com.lorvalia.user.helpers.analytics.Event
import com.lorvalia.user.helpers.analytics.actions.Action
import com.lorvalia.user.helpers.analytics.actions.Screen
import com.lorvalia.user.helpers.utils.ErrorUtil
import retrofit2.Call
import retrofit2.Response

class AddRatingListener(private val activity: OrderRatingActivity) : ReviewCallback {

    override fun onSuccess(response: Response<OrderReview>?) {
        activity.checkLowReviewSubmitted()

        // The review-submitted event is recorded only on success and never from onError.
        Analytics.logEvent(activity, Event.Interaction(Screen.ORDER_REVIEW, Action.REVIEW_SUBMITTED))
    }

    override fun onError(error: Error?, call: Call<OrderReview>?, t: Throwable?) {
        activity.progressDialog.dismiss()
        ErrorUtil.handleError(activity, error, t)
    }
}
