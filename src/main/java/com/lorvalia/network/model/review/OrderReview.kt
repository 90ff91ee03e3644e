/*
 * Holds one stored review of an order: its author, rating, comment, optional tags and insert and
 * update times.
 */
package com.lorvalia.network.model.review

import com.lorvalia.network.model.session.User
import java.io.Serializable
import java.util.Date

/**
 * Tags default to null rather than an empty list when none are given.
 */
data class OrderReview(
    val insertedAt: Date,
    val updatedAt: Date,
    val id: Int,
    val orderId: Int,
    val user: User,
    val rating: Int,
    val comment: String,
    val tags: List<String>? = null
) : Serializable
