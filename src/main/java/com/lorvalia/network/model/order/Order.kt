/*
 * Models one restaurant order that can be serialized and derives display values from its fields on
 * each access. Prices are summed from the order items and then rounded and formatted through
 * GeneralUtil. Status history is filtered or sorted through OrderUtil. A delivery date is parsed
 * from the deliveryTime string, and the status code is compared against constants shared in the
 * companion object.
 */
package com.lorvalia.network.model.order

import com.lorvalia.network.model.restaurant.Restaurant
import com.lorvalia.network.model.review.Review
import com.lorvalia.network.model.session.User
import com.lorvalia.network.util.GeneralUtil
import com.lorvalia.network.util.OrderUtil

import java.io.Serializable
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.TimeZone

data class Order @JvmOverloads constructor(
    val userId: Int,
    val restaurantId: Int,
    val price: Float,
    val discountPriceApplied: Float? = null,
    val orderItems: List<OrderItem>,

    var deliveryTime: String? = null,
    var phoneNumber: String? = null,
    var messageKitchen: String? = null,
    var billTo: BillTo? = null,

    var cancelReason: CancelReason? = null,

    var status: Int? = null,
    val restaurant: Restaurant? = null,
    var paymentToken: String? = null,
    val addressId: Int? = null,
    val user: User? = null,
    var review: Review? = null,

    val pinNumber: Int? = null,
    val orderStatusUpdates: List<OrderStatusUpdate>?=null,

    val id: Int? = null,
    val kitchenDelay: Int? = null,
    val insertedAt: Date? = null,
    val updatedAt: Date? = null,
    private val deliveryMode: Int = 1
) : Serializable {

    // Parse deliveryTime as a date, interpreted in the Hong Kong timezone; null if it can't be parsed
    val deliveryDate: Date? get() {
        // The pattern expects an ISO-like timestamp with a zone offset, for example
        // 2020-01-02T13:45:00+08:00.
        val df = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZZZZZ", Locale.getDefault())
        df.timeZone = TimeZone.getTimeZone("Asia/Hong_Kong")
        var date: Date? = null
        try {
            // A null deliveryTime or a string that does not match the pattern throws here. The
            // exception is swallowed, so the getter returns null.
            date = df.parse(deliveryTime)
        } catch (ignored: Throwable) {

        }

        return date
    }

    // Get the rounded price
    val roundedPrice: Float
        get() {
            // Rounds the sum of the item totals, not the price constructor field.
            return GeneralUtil.roundPrice(totalPrice)
        }

    // Get the formatted rounded price as currency string
    val formattedPrice: String
        get() {
            return GeneralUtil.formatPrice(roundedPrice)
        }

    // Get the total price of all the ordered items
    val totalPrice: Float
        get() {
            // Recomputed on every access. An empty orderItems list gives 0.
            var price = 0f
            for (orderItem in orderItems) {
                price += orderItem.totalPrice
            }
            return price
        }

    // Get the filtered order status updates, or null if there are none
    val filteredStatusUpdates: List<OrderStatusUpdate>?
        get() = if (orderStatusUpdates ==null || orderStatusUpdates.isEmpty()) {
            null
        } else OrderUtil.filterOrderStatusUpdates(orderStatusUpdates)

    // Get the latest status update date, falling back to updatedAt, then insertedAt
    val latestStatusUpdateDate: Date
        get() = if (orderStatusUpdates ==null || orderStatusUpdates.isEmpty()) {
            // With no status updates and neither timestamp set, reading this property throws
            // NullPointerException.
            updatedAt ?: (insertedAt ?: throw NullPointerException())
        } else {
            // The result is whatever entry comes first in the list as sorted by OrderUtil with the
            // flag set to true.
            val updates = OrderUtil.sortOrderStatusUpdatesByDate(orderStatusUpdates, true)
            updates.first().updatedTime
        }

    // Get the list of out-of-stock items
    val outOfStockItemNames: List<String>?
        get() {
            val itemNames = mutableListOf<String>()
            for (orderItem in orderItems) {
                // A null item status throws here. A false status marks the food item as
                // unavailable.
                if (!orderItem.status!!) {
                    itemNames.add(orderItem.foodItem.name)
                }
                // For each unavailable option group, every extra in any of the item's option
                // groups whose id matches foodExtraId is added. An extra matched more than once is
                // listed more than once.
                orderItem.orderOptionGroups?.filter { orderOptionGroup -> !orderOptionGroup.status }?.forEach { orderOptionGroup ->
                    orderItem.optionGroups?.forEach { optionGroup ->
                        optionGroup.foodExtras?.filter { foodExtra -> foodExtra.id == orderOptionGroup.foodExtraId }?.forEach { foodExtra ->
                            itemNames.add(foodExtra.name)
                        }
                    }
                }
            }
            // Returns an empty list, not null, when nothing is unavailable.
            return itemNames.toList()
        }

    // Check if the order's status is in a final state
    val isFinalStatus: Boolean
        get() {
            // An order with no status yet is treated as not final.
            val status = status ?: return false

            return status == STATUS_COMPLETED
                    || status == STATUS_CANCELED
                    || status == STATUS_ABANDONED
                    || status == STATUS_REFUNDED
        }

    /**
     * Zero-pads the pin to four digits, so 42 becomes 0042.
     */
    val formattedPin: String
        get() = String.format(Locale.US, "%04d", this.pinNumber)

    /**
     * Numeric status codes compared against status. Canceled is 0 and the others run from 1 to 7.
     */
    companion object {

        // Default status values
        @JvmField var STATUS_WAITING = 1
        @JvmField var STATUS_COOKING = 2
        @JvmField var STATUS_READY = 3
        @JvmField var STATUS_DELIVERING = 4
        @JvmField var STATUS_COMPLETED = 5
        @JvmField val STATUS_CANCELED = 0
        @JvmField var STATUS_ABANDONED = 6
        @JvmField var STATUS_REFUNDED = 7
    }
}
