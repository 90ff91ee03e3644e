/*
 * Turns a FAQ search reply into ordered sections for FaqActivity. Each section title and each
 * question text is expected to start with a number. Sections and their questions are sorted by
 * that number, then the number prefix is cut from the text before the list is shown. An empty
 * result shows the empty state, and a missing body goes to error handling.
 */
package com.lorvalia.user.listeners.prismic.faq

import com.lorvalia.network.callbacks.prismic.faq.FaqCallback
import com.lorvalia.network.model.error.Error
import com.lorvalia.network.model.prismic.Result
import com.lorvalia.network.model.prismic.SearchResult
import com.lorvalia.network.model.prismic.faq.FaqContent
import com.lorvalia.network.model.prismic.faq.FaqQuestion
import com.lorvalia.network.model.prismic.faq.FaqTitle
import com.lorvalia.user.FaqActivity
import com.lorvalia.user.helpers.utils.ErrorUtil
import retrofit2.Call
import retrofit2.Response

class FaqListener(activity: FaqActivity): FaqCallback {

    private val activity: FaqActivity

    init {
        this.activity = activity
    }

    override fun onSuccess(response: Response<SearchResult>?) {
        val faqs = response?.body()?.results

        if(faqs != null) {
            if (faqs.isNotEmpty())
                activity.showFaqs(sortFaqs(faqs))
            else
                activity.showNoFaqsState()
        }
        else {
            onError(null, null, null)
        }
    }

    override fun onError(error: Error?, call: Call<SearchResult>?, t: Throwable?) {
        ErrorUtil.handleError(activity, error, t)
    }


    /**
     * Sort the FAQs based on index present in Title and Questions text
     */
    private fun sortFaqs(faqs: List<Result>): List<Result> {
        // The key is the leading digits of the first title element, so '2. Payments' sorts after
        // '1. Account'. Text with no leading digits gives a null key, which sortedBy puts first.
        val sortedFaqs = faqs.sortedBy { faq ->
            Regex("^([0-9]+)").find(faq.data.title[0].text)?.value?.toInt()
        }

        // Indexes are stripped only after sorting, because the sort key comes from this same text.
        sortedFaqs.forEach { faq ->
            removeIndex(faq.data.title[0])
        }

        // Replaces each section's content list with its sorted copy, so the Result objects
        // themselves are changed in place.
        sortedFaqs.forEach { faq ->
            faq.data.content = sortFaqQuestions(faq.data.content)
        }

        return sortedFaqs
    }

    /**
     * Sort Questions for each FAQ
     */
    private fun sortFaqQuestions(questions: List<FaqContent>): List<FaqContent> {
        val sortedFaqQuestions = questions.sortedBy { question ->
            Regex("^([0-9]+)").find(question.question[0].text)?.value?.toInt()
        }

        sortedFaqQuestions.forEach { question ->
            removeIndex(question.question[0])
        }

        return sortedFaqQuestions
    }

    private fun removeIndex(faqTitle: FaqTitle) {
        // For '1. Account' the match is '1. ' and the title becomes 'Account'; with no match the
        // text is left as it is.
        Regex("[0-9]+. ").find(faqTitle.text)?.value?.let {
            faqTitle.text = faqTitle.text.replace(it, "")
        }
    }

    private fun removeIndex(faqQuestion: FaqQuestion) {
        Regex("[0-9]+. ").find(faqQuestion.text)?.value?.let {
            faqQuestion.text = faqQuestion.text.replace(it, "")
        }
    }
}
