/*
 * Pairs a location with its full address text; @JvmOverloads lets Java callers omit trailing
 * optional fields, which default to null.
 */
package com.lorvalia.network.model.addresses

import com.lorvalia.network.model.location.Location
import java.io.Serializable
import java.util.Date

data class Address @JvmOverloads constructor(
    val location: Location,
    val fullAddress: String,
    val id: Int? = null,
    val userId: Int? = null,
    var name: String? = null,
    val updatedAt: Date? = null,
    val insertedAt: Date? = null
) : Serializable
