package com.lorvalia.network.model.dish

import com.lorvalia.network.util.GeneralUtil
import java.io.Serializable
import java.util.Date

/**
 * Represents an additional item (extra) that can be added to a [Dish].
 * For example, it could be extra cheese, a side drink, or a sauce.
 *
 * @property id The unique identifier of the extra.
 * @property name The display name of the extra (e.g., "Large", "Extra Cheese", "Vegan").
 * @property price The price of this single extra item.
 * @property quantity The selected quantity of this extra for an order line.
 * @property insertedAt The date and time this extra was added to the system.
 * @property updatedAt The date and time this extra was last updated.
 * @property stock Indicates whether this extra option is currently in stock.
 * @property restaurantId The ID of the restaurant associated with this extra.
 */
data class Extra(
    val updatedAt: Date,
    val insertedAt: Date,
    val id: Int,
    val stock: Boolean,
    val restaurantId: Int,
    val price: Float,
    val name: String,
    val quantity: Int
) : Serializable {

    /**
     * Computes the unit price (price for 1 item), rounded via GeneralUtil.roundPrice().
     * Returns 0f if price is 0.
     */
    val roundedUnitPrice: Float
        get() = if (price != 0f) GeneralUtil.roundPrice(price) else 0f

    /**
     * Computes the total price (quantity × price), rounded via GeneralUtil.roundPrice().
     * Returns 0f if price is 0.
     */
    val roundedTotalPrice: Float
        get() = if (price != 0f) GeneralUtil.roundPrice(price * quantity) else 0f

    /**
     * Formatted unit price string.
     * Uses GeneralUtil.formatPrice().
     */
    val formattedUnitPrice: String
        get() = GeneralUtil.formatPrice(roundedUnitPrice)

    /**
     * Formatted total price string.
     * Uses GeneralUtil.formatPrice().
     */
    val formattedTotalPrice: String
        get() = GeneralUtil.formatPrice(roundedTotalPrice)

    /**
     * Returns the total price for the given quantity, rounded via GeneralUtil.roundPrice().
     * Returns 0f if price is 0.
     */
    fun getRoundedTotalPrice(quantity: Int): Float =
        if (price != 0f) GeneralUtil.roundPrice(price * quantity) else 0f

    /**
     * Formatted total price string for a specific quantity.
     * Uses GeneralUtil.formatPrice().
     */
    fun getFormattedTotalPrice(quantity: Int): String =
        GeneralUtil.formatPrice(getRoundedTotalPrice(quantity))

    /**
     * Only id, name and price decide equality. Quantity, stock, restaurantId and the timestamps
     * are ignored, so the same extra picked in different quantities compares equal.
     */
    override fun equals(other: Any?): Boolean {
        // A null other yields a null class here, so it is unequal.
        if (javaClass != other?.javaClass) return false

        other as Extra

        if (id != other.id) return false
        if (name != other.name) return false
        if (price != other.price) return false

        return true
    }

    /**
     * Combines the same three fields that equals compares. Quantity is left out, so changing how
     * many are picked never changes the hash.
     */
    override fun hashCode(): Int {
        var result = id
        // Float.hashCode hashes the bit pattern of price.
        result = 31 * result + price.hashCode()
        result = 31 * result + name.hashCode()
        return result
    }
}
