/*
 * Filters and sorts restaurant lists and computes rating statistics from order reviews. All
 * functions are stateless and static, and each returns a new value without changing its input.
 * Both average-based methods, the two-decimal one and the whole-number one, return 0 for an empty
 * list.
 */
package com.lorvalia.network.util

import com.lorvalia.network.model.restaurant.Restaurant
import com.lorvalia.network.model.review.OrderReview

import java.math.BigDecimal
import java.text.DecimalFormat

class RestaurantUtil {
    companion object {
        @JvmStatic
        fun getOnlineRestaurants(restaurantList: List<Restaurant>): List<Restaurant> {
            return restaurantList.filter { !it.isClosed }
        }

        @JvmStatic
        fun sortRestaurantsByDistance(restaurantList: List<Restaurant>, lat: Double, lng: Double): List<Restaurant> {
            // sortedBy is stable, so restaurants at equal distance keep their input order.
            return restaurantList.sortedBy { it.getDistance(lat, lng) }
        }

        @JvmStatic
        fun getRatingProgress(ratings: List<OrderReview>, rating: Int): Int {
            // Integer division truncates the percentage: for example, 1 matching review out of 3
            // gives 100 / 3 = 33.
            return (ratings.filter { it.rating == rating }.size * 100) / ratings.size
        }

        @JvmStatic
        fun getAverageRating(ratings: List<OrderReview>): Float {
            var sum = 0f
            for (review in ratings) {
                sum += review.rating
            }

            // An empty list has no average: it gives 0, as 0f / 0 = NaN would make BigDecimal throw.
            val average = if (ratings.isEmpty()) 0f else sum / ratings.size
            // Going through the string form rounds half-up to two places: for example, 11 / 3 =
            // 3.6666667 becomes 3.67.
            val decimalAverage = BigDecimal(average.toString()).setScale(2, BigDecimal.ROUND_HALF_UP)

            return decimalAverage.toFloat()
        }

        @JvmStatic
        fun getRoundedAverageRating(ratings: List<OrderReview>): Int {
            var sum = 0
            if (ratings.isNotEmpty()) {
                for (review in ratings) {
                    sum += review.rating
                }
                // Math.round rounds halves upward: for example, a sum of 7 over 2 reviews is 3.5,
                // which becomes 4.
                sum = Math.round(sum.toFloat() / ratings.size)
            }
            return sum
        }

        /**
         * The pattern drops trailing zeros, so 4.50 prints as "4.5" and 4.0 as "4", using the
         * default locale's decimal separator.
         */
        @JvmStatic
        fun getFormattedAverageRating(ratings: List<OrderReview>): String = DecimalFormat("##.##")
            .format(getAverageRating(ratings)).toString()
    }
}
