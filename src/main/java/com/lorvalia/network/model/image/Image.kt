/*
 * Image record whose size getters fall back to larger URLs when one is null.
 */
package com.lorvalia.network.model.image

import java.io.Serializable

data class Image(
        val id: String,
        val imageId: Int,
        val url: Url
): Serializable {
    val original: String get() {
        return url.original
    }

    val medium: String get() {
        return url.medium ?: original
    }

    val small: String get() {
        // All three null resolves to original via medium.
        return url.small ?: url.thumb ?: medium
    }
}
