/*
 * Wraps a route's overview polyline, keeping its points as one string.
 */
package com.lorvalia.network.model.directions

import java.io.Serializable

data class OverviewPolyline(
    val points: String
) : Serializable
