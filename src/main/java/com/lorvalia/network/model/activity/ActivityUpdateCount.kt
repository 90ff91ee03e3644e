/*
 * Wraps a single integer count of activity updates as a serializable value.
 */
package com.lorvalia.network.model.activity

import java.io.Serializable

data class ActivityUpdateCount(
    val count: Int
) : Serializable
