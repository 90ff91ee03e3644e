/*
 * Serializable value record for a recommended restaurant: name, address and coordinates are
 * required, while the phone number and contact details default to null and the owner flag to
 * false.
 */
package com.lorvalia.network.model.restaurant

import java.io.Serializable

data class RestaurantRecommendation(
        val restaurantName: String,
        val restaurantAddress: String,
        val latitude: Float,
        val longitude: Float,

        val restaurantPhoneNumber: String? = null,

        val isRestaurantOwner: Boolean = false,
        val contactPersonName: String? = null,
        val contactPersonNumber: String? = null,
        val contactPersonEmail: String? = null
) : Serializable
