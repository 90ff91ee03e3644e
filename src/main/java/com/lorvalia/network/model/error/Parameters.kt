/*
 * Serializable error details, here only an optional order id that defaults to null.
 */
package com.lorvalia.network.model.error

import java.io.Serializable

data class Parameters(
    val orderId: Int? = null,
): Serializable
