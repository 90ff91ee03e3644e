/*
 * Serializable link value holding a link type string and its URL.
 */
package com.lorvalia.network.model.prismic

import java.io.Serializable

data class Link(val linkType: String, val url: String) : Serializable
