/*
 * Southwest corner of Bounds, with the same latitude and longitude shape as Northeast.
 */
package com.lorvalia.network.model.directions

import java.io.Serializable

data class Southwest(
    val lat: Double,
    val lng: Double
) : Serializable
