/*
 * Northeast corner of Bounds, a latitude and longitude pair of doubles.
 */
package com.lorvalia.network.model.directions

import java.io.Serializable

data class Northeast(
    val lat: Double,
    val lng: Double
) : Serializable
