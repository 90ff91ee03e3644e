/*
 * Converts order cancel reasons between the localized option strings and the numeric ids in
 * CancelReason, parses delivery timestamps, and turns order items into Google Pay line items. The
 * two cancel-reason mappers and getCancelReasons read the same string resources, so the picker
 * text a user chooses maps back to the id that getCancelReasonText expects. Everything is
 * stateless and lives in the companion object with JvmStatic, so Java callers can use it as static
 * methods.
 */
package com.lorvalia.user.helpers.utils

import android.content.Context
import com.google.android.gms.wallet.LineItem
import com.lorvalia.network.model.order.OrderItem
import com.lorvalia.network.util.GeneralUtil
import com.lorvalia.user.R
import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.ArrayList
import java.util.Date
import java.util.Locale

class OrderUtil {

    companion object {

        /**
         * Numeric ids 20 to 24 that go with each cancel reason; OTHER (24) is the catch-all.
         */
        enum class CancelReason(private val id: Int) {

            ALTERNATIVE(20),
            WAITING(21),
            WRONG_ORDER(22),
            FORGOT_COUPON(23),
            OTHER(24);

            fun getId(): Int = id
        }

        @JvmStatic
        fun getCancelReasonId(context: Context, cancelReason: String): Int {
            // Option 2 maps to WRONG_ORDER (22) and option 3 to WAITING (21), not in enum order;
            // getCancelReasonText uses the same pairing, so 22 gives back option 2. Any text that
            // matches none of the four strings, including the "other" option, becomes 24.
            return when {
                cancelReason == context.getString(R.string.order_cancel_reason_1) -> CancelReason.ALTERNATIVE.getId()
                cancelReason == context.getString(R.string.order_cancel_reason_2) -> CancelReason.WRONG_ORDER.getId()
                cancelReason == context.getString(R.string.order_cancel_reason_3) -> CancelReason.WAITING.getId()
                cancelReason == context.getString(R.string.order_cancel_reason_4) -> CancelReason.FORGOT_COUPON.getId()
                else -> CancelReason.OTHER.getId()
            }
        }

        @JvmStatic
        fun getCancelReasonText(context: Context, cancelReasonId: Int): String {
            // Id 24 and any unknown id, such as 0, both give the "other" text.
            return when (cancelReasonId) {
                CancelReason.ALTERNATIVE.getId() -> context.getString(R.string.order_cancel_reason_1)
                CancelReason.WRONG_ORDER.getId() -> context.getString(R.string.order_cancel_reason_2)
                CancelReason.WAITING.getId() -> context.getString(R.string.order_cancel_reason_3)
                CancelReason.FORGOT_COUPON.getId() -> context.getString(R.string.order_cancel_reason_4)
                else -> context.getString(R.string.order_cancel_reason_other)
            }
        }

        @JvmStatic
        fun getCancelReasons(context: Context): ArrayList<String> {
            // The first four entries are the strings getCancelReasonId matches, and the fifth
            // falls to its else branch.
            return arrayListOf(
                    context.getString(R.string.order_cancel_reason_1),
                    context.getString(R.string.order_cancel_reason_2),
                    context.getString(R.string.order_cancel_reason_3),
                    context.getString(R.string.order_cancel_reason_4),
                    context.getString(R.string.order_cancel_reason_other))
        }

        @JvmStatic
        fun parseDeliveryTime(deliveryTime: String?): Date? =
                if (deliveryTime == null) null
                else try {
                    // A new formatter is built on each call because SimpleDateFormat is not
                    // thread-safe. Text that does not match the pattern gives null, not an
                    // exception.
                    SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZZZZZ", Locale.getDefault()).parse(deliveryTime)
                } catch (e: ParseException) {
                    null
                }

        @JvmStatic
        fun buildLineItems(orderItems: List<OrderItem>): List<LineItem> {
            // One LineItem per OrderItem, in input order; an empty list gives an empty result.
            val lineItems = ArrayList<LineItem>()

            for (orderItem in orderItems) {
                val unitPrice = GeneralUtil.removeTrailingZeros(orderItem.price)
                val totalPrice = GeneralUtil.removeTrailingZeros(orderItem.totalPrice)
                // The currency is always HKD, and the quantity is passed as its decimal string,
                // for example 3 becomes "3".
                val lineItem = LineItem.newBuilder()
                        .setCurrencyCode("HKD")
                        .setDescription(orderItem.foodItem.name)
                        .setQuantity(orderItem.quantity.toString())
                        .setUnitPrice(unitPrice)
                        .setTotalPrice(totalPrice)
                        .build()
                lineItems.add(lineItem)
            }

            return lineItems
        }
    }
}
