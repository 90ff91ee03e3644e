/*
 * Single-method listener notified with the FaqContent of a clicked question.
 */
package com.lorvalia.user.callbacks;

import com.lorvalia.network.model.prismic.faq.FaqContent;

public interface FaqQuestionClickCallback {
    void onFaqQuestionClick(FaqContent faq);
}
