/*
 * Models one order line: a dish, a quantity and selected option groups. The unit price is the
 * dish's final price plus every extra in those groups, and the total is that price times the
 * quantity. Equality and hashing ignore quantity, ids, the kitchen message and timestamps.
 */
package com.lorvalia.network.model.order

import com.lorvalia.network.helpers.ListComparators
import com.lorvalia.network.model.dish.Dish
import com.lorvalia.network.model.dish.OptionGroup
import java.io.Serializable
import java.util.Date

data class OrderItem @JvmOverloads constructor(
    val foodItemId: Int,
    val foodItem: Dish,
    val quantity: Int,
    val optionGroups: List<OptionGroup>? = null,
    val id: Int? = null,
    val status: Boolean? = null,
    val orderId: Int? = null,
    val orderOptionGroups: List<OrderOptionGroup>? = null,
    val messageKitchen: String? = null,
    val insertedAt: Date? = null,
    val updatedAt: Date? = null
) : Serializable{
    val totalPrice get() = price * quantity
    /**
     * For example, a final price of 8.0 with extras of 1.5 and 0.5 gives 10.0, and a quantity of 3
     * makes totalPrice 30.0.
     */
    val price: Float
      get() {
          var finalPrice = foodItem.finalPrice
          optionGroups?.forEach { group ->
              group.foodExtras?.forEach { foodExtra ->
                  finalPrice += foodExtra.price
              }
          }
          return finalPrice
      }

    // Items are considered the same when dish and chosen option groups match
    override fun equals(other: Any?): Boolean {
        if (javaClass != other?.javaClass) {
            return false
        }

        other as OrderItem
        return foodItem == other.foodItem &&
                ListComparators.sameOptionGroups(optionGroups, other.optionGroups)
    }

    /**
     * A null optionGroups hashes as 0.
     */
    override fun hashCode(): Int = (optionGroups.hashCode() * 31) + foodItem.hashCode()
}
