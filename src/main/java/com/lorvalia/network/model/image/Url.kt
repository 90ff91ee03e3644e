/*
 * Image URLs by size; only original is required, the rest default to null.
 */
package com.lorvalia.network.model.image

import java.io.Serializable

data class Url(
        val original: String,
        val medium: String? = null,
        val small: String? = null,
        val thumb: String? = null
): Serializable
