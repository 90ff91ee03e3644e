/*
 * Handles the reply that carries the content refs for the FAQ screen. The first ref is passed to
 * FaqActivity.getFaqs to fetch the FAQs, and an empty ref list shows the empty state.
 */
package com.lorvalia.user.listeners.prismic

import com.lorvalia.network.callbacks.prismic.ApiCallback
import com.lorvalia.network.model.error.Error
import com.lorvalia.network.model.prismic.Api
import com.lorvalia.user.FaqActivity
import com.lorvalia.user.helpers.utils.ErrorUtil
import retrofit2.Call
import retrofit2.Response

class PrismicApiListener(activity: FaqActivity): ApiCallback {

    private val activity: FaqActivity

    init {
        this.activity = activity
    }

    override fun onSuccess(response: Response<Api>?) {
        val faqRef = response?.body()?.refs

        if(faqRef != null) {
            if(faqRef.isNotEmpty()) {
                activity.getFaqs(faqRef[0].ref)
            }
            else {
                activity.showNoFaqsState()
            }
        }
        else {
            // A null body or a null refs list goes to the same error handling, with no error
            // details.
            onError(null, null, null)
        }
    }

    override fun onError(error: Error?, call: Call<Api>?, t: Throwable?) {
        ErrorUtil.handleError(activity, error, t)
    }

}
