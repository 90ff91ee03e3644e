/*
 * Carries a serializable key/value setting whose required text value is converted to an Int on
 * request.
 */
package com.lorvalia.network.model.order

import java.io.Serializable
import java.util.Date

data class MinimumOrderPrice(
	val updatedAt: Date? = null,
	val insertedAt: Date? = null,
	val valueType: String? = null,
	val value: String,
	val name: String? = null,
	val key: String? = null,
	val description: String? = null
) : Serializable {
	fun getMinimumPrice(): Int {
		// Throws NumberFormatException for non-integer text such as "9.5".
		return value.toInt()
	}
}
