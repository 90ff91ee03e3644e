/*
 * Editable review fields; @JvmOverloads also gives Java callers a constructor taking only rating
 * and comment.
 */
package com.lorvalia.network.model.review

import java.io.Serializable

data class Review @JvmOverloads constructor(
    var rating: Int,
    var comment: String,
    var tags: List<String>? = null
) : Serializable
