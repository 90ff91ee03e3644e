/*
 * Holds a route's bounding box as a northeast and a southwest corner, both Java-serializable.
 */
package com.lorvalia.network.model.directions

import java.io.Serializable

data class Bounds(
    val northeast: Northeast,
    val southwest: Southwest
) : Serializable
