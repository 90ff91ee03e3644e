package com.lorvalia.network.clients

import com.lorvalia.network.RequestManager
import com.lorvalia.network.ResponseHandler
import com.lorvalia.network.callbacks.GenericCallback
import com.lorvalia.network.callbacks.review.ReviewCallback
import com.lorvalia.network.callbacks.review.ReviewsCallback
import com.lorvalia.network.model.review.Review
import com.lorvalia.network.services.ReviewService
import com.lorvalia.network.util.GeneralUtil

/**
 * The service is built once, on first access to this object, and shared by all calls.
 */
object ReviewClient {

    private val reviewService = RequestManager.getInstance().retrofit.create(ReviewService::class.java)

    /**
     * Adds a review to an order
     *
     * @param orderId the ID of the order
     * @param review the review to post
     * @param callback an instance of [ReviewCallback]
     */
    @JvmStatic
    fun add(orderId: Int, review: Review, callback: ReviewCallback) {
        // The order ID travels separately and the review body is wrapped under the "review" key.
        reviewService.add(orderId, GeneralUtil.generateParams("review", review))
                .enqueue(ResponseHandler(callback))
    }

    /**
     * Gets all reviews for a given restaurant
     *
     * @param restaurantId the ID of the restaurant
     * @param callback an instance of [ReviewsCallback]
     */
    @JvmStatic
    fun getByRestaurant(restaurantId: Int, callback: ReviewsCallback) {
        reviewService.getByRestaurant(restaurantId).enqueue(
                ResponseHandler(callback))
    }

    /**
     * Gets the review for a given order
     *
     * @param orderId the ID of the order
     * @param callback an instance of [ReviewCallback]
     */
    @JvmStatic
    fun getByOrder(orderId: Int, callback: ReviewCallback) {
        // A single review is expected per order, hence ReviewCallback rather than ReviewsCallback.
        reviewService.getByOrder(orderId).enqueue(ResponseHandler(callback))
    }

    /**
     * Reports a review
     *
     * @param orderId the ID of the order
     * @param reviewId the ID of the offending review
     * @param callback an instance of [GenericCallback] with Type Void
     */
    @JvmStatic
    fun report(orderId: Int, reviewId: Int, callback: GenericCallback<Void>) {
        // The callback is typed Void, so a successful report carries no body to read.
        reviewService.report(orderId, reviewId).enqueue(ResponseHandler(callback))
    }

}
