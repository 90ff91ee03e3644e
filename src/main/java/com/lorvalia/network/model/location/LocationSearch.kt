/*
 * Search around a latitude/longitude point, with optional radius, meters and days left null when
 * unset.
 */
package com.lorvalia.network.model.location

import java.io.Serializable

data class LocationSearch(
        val latitude: Double,
        val longitude: Double,
        val radius: Int? = null,
        val meters: Int? = null,
        val days: Int? = null
): Serializable
