/*
 * Fixes GenericCallback's type parameter to a single OrderReview result.
 */
package com.lorvalia.network.callbacks.review

import com.lorvalia.network.callbacks.GenericCallback
import com.lorvalia.network.model.review.OrderReview

interface ReviewCallback: GenericCallback<OrderReview>
