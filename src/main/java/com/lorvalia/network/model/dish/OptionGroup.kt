/*
 * Holds a serializable group of dish extras with choice limits. Its own equals and hashCode
 * replace the data-class ones, so restaurantId and both timestamps never affect equality, and the
 * extras are compared through ListComparators.sameExtras.
 */
package com.lorvalia.network.model.dish

import com.lorvalia.network.helpers.ListComparators
import java.io.Serializable
import java.util.Date

data class OptionGroup @JvmOverloads constructor(
    val id: Int,
    val name: String,
    var foodExtras: List<Extra>? = null,
    val required: Boolean? = null,
    val minChoices: Int? = null,
    val maxChoices: Int? = null,
    val restaurantId: Int? = null,
    val insertedAt: Date? = null,
    val updatedAt: Date? = null,
) : Serializable {

    override fun equals(other: Any?): Boolean {
        // A null other has a null class here, so equals returns false.
        if (javaClass != other?.javaClass) {
            return false
        }
        other as OptionGroup
        if (id != other.id
            || minChoices != other.minChoices
            || maxChoices != other.maxChoices
            || name != other.name
            || required != other.required
            || !ListComparators.sameExtras(this.foodExtras, other.foodExtras)) return false
        return true
    }

    override fun hashCode(): Int {
        // Each null field adds 0, and restaurantId and the timestamps are left out, as in equals.
        return (((((this.id * 31 + (this.foodExtras?.hashCode() ?: 0)) * 31
                + (this.required?.hashCode() ?: 0)) * 31
                + this.name.hashCode()) * 31
                + (this.minChoices ?: 0)) * 31
                + (this.maxChoices ?: 0))
    }
}
