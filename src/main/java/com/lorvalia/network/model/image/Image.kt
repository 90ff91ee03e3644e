package com.lorvalia.network.model.image

import java.io.Serializable

data class Image(
        val id: String,
        val imageId: Int,
        val url: Url
): Serializable {
    fun getOriginal(): String {
        return url.original
    }

    fun getMedium(): String {
        return url.medium ?: getOriginal()
    }

    fun getSmall(): String {
        // Tries small, then thumb, then medium, then original, so a URL is always returned.
        return url.small ?: url.thumb ?: getMedium() ?: getOriginal()
    }
}
