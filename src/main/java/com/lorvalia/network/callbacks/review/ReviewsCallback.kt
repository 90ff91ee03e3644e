/*
 * Fixes GenericCallback's type parameter to a list of OrderReview results.
 */
package com.lorvalia.network.callbacks.review

import com.lorvalia.network.callbacks.GenericCallback
import com.lorvalia.network.model.review.OrderReview

interface ReviewsCallback: GenericCallback<List<OrderReview>>
