/*
 * Carries a serializable error with its id, message and optional parameters.
 */
package com.lorvalia.network.model.error

import java.io.Serializable

data class Error(
    val id: Int,
    val message: String,
    val parameters: Parameters? = null,
): Serializable
