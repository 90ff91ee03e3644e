/*
 * Single-method listener notified with the Result object of a clicked FAQ entry.
 */
package com.lorvalia.user.callbacks;

import com.lorvalia.network.model.prismic.Result;

public interface FaqClickCallback {
    void onFaqClick(Result faq);
}
