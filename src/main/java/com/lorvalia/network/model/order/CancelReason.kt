/*
 * Serializable cancel reason: an integer id, default 2, and optional text.
 */
package com.lorvalia.network.model.order

import java.io.Serializable

data class CancelReason(val id: Int = 2, val text: String? = null) : Serializable
