/*
 * One entry of Directions.routes, pairing its Bounds with its OverviewPolyline.
 */
package com.lorvalia.network.model.directions

import java.io.Serializable

data class Routes(
    val bounds: Bounds,
    val overviewPolyline: OverviewPolyline
) : Serializable
