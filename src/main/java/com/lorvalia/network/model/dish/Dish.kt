/*
 * A serializable menu item that holds a base and a discounted price, selected option groups, an
 * order quantity and special notes. totalPrice starts from finalPrice, adds each food extra in the
 * option groups and scales by quantity. Equality and hashing look only at id, name, both prices,
 * option groups and special notes.
 */
package com.lorvalia.network.model.dish

import com.lorvalia.network.helpers.ListComparators
import com.lorvalia.network.model.image.Image
import java.io.Serializable
import java.util.Date

data class Dish @JvmOverloads constructor(
    val id: Int,
    val name: String,
    val price: Float,
    val priceDiscount: Float? = null,
    var quantity: Int? = null,
    var optionGroups: List<OptionGroup>? = null,
    val restaurantId: Int? = null,
    val stock: Boolean? = null,
    val foodCategoryId: Int? = null,
    val foodCategory: FoodCategory? = null,
    val image: Image? = null,
    val description: String? = null,
    val insertedAt: Date? = null,
    val updatedAt: Date? = null,
    var specialNotes: String? = null

): Serializable {
    /* PRIVATE FUNCTIONS */
    private fun calculateTotalPrice(): Float {
        // The discount applies to the dish itself, not to its extras.
        var totalPrice = finalPrice
        optionGroups?.let {
            for (og in it) {
                og.foodExtras?.forEach { ex ->
                    totalPrice += ex.price
                }
            }
        }
        // A null quantity counts as one. For example, a finalPrice of 8 with extras of 1.5 and 0.5
        // and quantity 2 gives (8 + 2) × 2 = 20.
        if (quantity != null)
            totalPrice *= quantity!!
        return totalPrice
    }

    /* PUBLIC FUNCTIONS */
    override fun equals(other: Any?): Boolean {
        // A null or a different class gives false.
        if (javaClass != other?.javaClass) return false

        other as Dish

        if (id != other.id) return false
        if (name != other.name) return false
        if (price != other.price) return false
        if (priceDiscount != other.priceDiscount) return false
        if (!ListComparators.sameOptionGroups(optionGroups, other.optionGroups)) return false
        if (specialNotes != other.specialNotes) return false

        return true
    }

    override fun hashCode(): Int {
        var result = optionGroups?.hashCode() ?: 0
        result = 31 * result + id
        result = 31 * result + (priceDiscount?.hashCode() ?: 0)
        result = 31 * result + price.hashCode()
        result = 31 * result + name.hashCode()
        result = 31 * result + (specialNotes?.hashCode() ?: 0)
        return result
    }

    /* PROPERTIES */
    val finalPrice: Float
        get() {
            // Any non-null discount replaces price.
            return if (priceDiscount != null)
                priceDiscount
            else price
        }

    /**
     * Recomputed on each read because quantity and optionGroups are mutable.
     */
    val totalPrice: Float get() = calculateTotalPrice()
}
