/*
 * Holds one FAQ answer block: its text, with optional spans and URL.
 */
package com.lorvalia.network.model.prismic.faq

import com.lorvalia.network.model.prismic.Span
import java.io.Serializable

data class FaqAnswer(private val type: String,
                     val text: String,
                     val spans: List<Span>? = null,
                     val url: String? = null) : Serializable {
    /**
     * Types must match exactly, so any other type makes both checks false.
     */
    fun isText() = type == "paragraph"

    fun isImage() = type == "image"
}
