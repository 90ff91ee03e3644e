/*
 * Top-level directions result: a list of routes and a status string, all Java-serializable.
 */
package com.lorvalia.network.model.directions

import java.io.Serializable

data class Directions(
    val routes: List<Routes>,
    val status: String
) : Serializable
