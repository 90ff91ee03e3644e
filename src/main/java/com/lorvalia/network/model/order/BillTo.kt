/*
 * Immutable, serializable billing name and address; every field is required and non-null.
 */
package com.lorvalia.network.model.order

import java.io.Serializable

data class BillTo(
    val firstName: String,
    val lastName: String,
    val street1: String,
    val street2: String,
    val city: String,
    val country: String
) : Serializable
