package com.lorvalia.network.model.prismic

import java.io.Serializable

/**
 * Rich text payload, contains the link and the kind of encoding
 */
@Suppress("unused")
data class Span(
        val start: Int,
        val end: Int,
        val type: String,
        val data: Link
) : Serializable
