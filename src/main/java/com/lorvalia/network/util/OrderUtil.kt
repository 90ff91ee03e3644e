package com.lorvalia.network.util

import com.lorvalia.network.model.coupons.CouponCampaign
import com.lorvalia.network.model.dish.Dish
import com.lorvalia.network.model.dish.Extra
import com.lorvalia.network.model.dish.OptionGroup
import com.lorvalia.network.model.order.Order
import com.lorvalia.network.model.order.OrderItem
import com.lorvalia.network.model.order.OrderStatusUpdate

class OrderUtil {

    companion object {

        // get cart price
        @JvmStatic
        fun getCartPrice(cartItems: List<Dish>): Float {
            // An empty cart costs 0.
            var price = 0f
            for (item in cartItems) {
                price += item.totalPrice
            }
            return price
        }

        // get cart price with coupon
        @JvmStatic
        fun getCartPrice(cartItems: List<Dish>, coupon: CouponCampaign): Float {
            var price = getCartPrice(cartItems)
            // valueOff takes priority over percentageOff; with neither set nothing is taken off.
            // E.g. total 40 with 10 percent off gives 36. No lower bound is applied to the result.
            price -= coupon.valueOff ?: (price * (coupon.percentageOff?.toInt() ?: 0) / 100)
            return price
        }

        // get cart total price
        @JvmStatic
        fun getCartTotalPrice(orderItems: List<OrderItem>): Float {
            var price = 0f
            for (item in orderItems) {
                price += item.totalPrice
            }
            return price
        }

        @JvmStatic
        fun getCartRoundedPrice(orderItems: List<OrderItem>): Float {
            // Summed first, then rounded once to two decimals.
            return GeneralUtil.roundPrice(getCartTotalPrice(orderItems))
        }

        /**
         * Are the cart items from a specific order still available from a restaurant
         */
        @JvmStatic
        fun getCartItemsFromOrder(order: Order, restaurantDishes: List<Dish>): List<Dish>? {
            // Rebuilds the cart only if every item, option group and extra still matches; any miss
            // returns null, never a partial cart.
            val cartItems: MutableList<Dish> = mutableListOf()

            // A dish matches only if id, name, price and discount are unchanged and it is in
            // stock.
            for (orderItem in order.orderItems) {
                // find the dish
                val foundDish =
                    restaurantDishes.firstOrNull { orderItem.foodItem.id == it.id && orderItem.foodItem.name == it.name && orderItem.foodItem.price == it.price && (orderItem.foodItem.priceDiscount == null && it.priceDiscount == null || orderItem.foodItem.priceDiscount == it.priceDiscount) && it.stock == true }?.copy()
                        ?: return null

                // foundDish is a copy, so the same dish ordered twice gives two cart items and the
                // caller's list keeps its quantity, option groups and extras.
                foundDish.quantity = orderItem.quantity

                // check if there are option groups
                if (orderItem.optionGroups?.isNotEmpty() == true) {
                    val foundOptionGroups: MutableList<OptionGroup> = mutableListOf()

                    // find the option groups for the dish and its extras choices
                    for (optionGroup in orderItem.optionGroups) {
                        // A group matches only when id, choice limits, name and required flag are
                        // all unchanged.
                        val foundOptionGroup =
                            foundDish.optionGroups?.firstOrNull {
                                optionGroup.id == it.id && optionGroup.minChoices == it.minChoices && optionGroup.maxChoices == it.maxChoices && optionGroup.name == it.name && optionGroup.required == it.required
                            }?.copy() ?: return null

                        // find the extras for the option group
                        val foundExtras: MutableList<Extra> = mutableListOf()
                        // Each ordered extra must still exist in the group with the same id, name
                        // and price and be in stock.
                        if (optionGroup.foodExtras != null) {
                            for (extra in optionGroup.foodExtras!!) {
                                val foundExtra =
                                    foundOptionGroup.foodExtras?.firstOrNull {
                                        extra.id == it.id && extra.name == it.name && extra.price == it.price && extra.name == it.name && it.stock
                                    } ?: return null

                                foundExtras.add(foundExtra)
                            }
                        }
                        // A group whose foodExtras is null compares null with 0 here, so it fails
                        // the match and the whole cart is dropped.
                        if (optionGroup.foodExtras?.size == foundExtras.size) {
                            // The copied group keeps only the ordered extras; the menu's group keeps
                            // its full list.
                            foundOptionGroup.foodExtras = foundExtras
                            foundOptionGroups.add(foundOptionGroup)
                        } else
                            return null
                    }
                    if (foundOptionGroups.size == orderItem.optionGroups.size) {
                        foundDish.optionGroups = foundOptionGroups
                        cartItems.add(foundDish)
                    } else
                        return null
                } else {
                    cartItems.add(foundDish)
                }
            }
            return if (cartItems.size == order.orderItems.size) cartItems.toList() else null
        }


        /**
         * Filter out order status updates whose status is [Order.STATUS_WAITING]
         */
        @JvmStatic
        fun filterOrderStatusUpdates(orderStatusUpdates: List<OrderStatusUpdate>): List<OrderStatusUpdate> {
            return orderStatusUpdates.filter { it.status != Order.STATUS_WAITING }.toList()
        }

        /**
         * Sort a list of orders by time representing the latest received status update
         * @param newestFirst If true, the newest order will be the first element in the list and the opposite is true
         * @return The sorted [List]
         */
        @JvmStatic
        fun sortOrdersByDate(
            orders: List<Order>,
            newestFirst: Boolean
        ): List<Order> {
            // sortedBy is stable and puts null dates first; reversing for newest first also flips
            // the order of equal dates and moves nulls last.
            val ordersByDate = orders.sortedBy { it.latestStatusUpdateDate }
            return if (newestFirst) {
                ordersByDate.reversed()
            } else ordersByDate
        }

        /**
         * Sort a list of order status updates by their update time
         * @param newestFirst If true, the newest order status update will be the first element in the list and the opposite is true
         * @return The sorted [List]
         */
        @JvmStatic
        fun sortOrderStatusUpdatesByDate(
            orderStatusUpdates: List<OrderStatusUpdate>,
            newestFirst: Boolean
        ): List<OrderStatusUpdate> {
            // Same ordering rules as sortOrdersByDate, applied to updatedTime.
            val updatesByDate = orderStatusUpdates.sortedBy { it.updatedTime }
            return if (newestFirst) {
                updatesByDate.reversed()
            } else updatesByDate
        }
    }
}
