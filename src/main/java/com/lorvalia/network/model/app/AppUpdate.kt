/*
 * Serializable model pairing an app version string with an optional flag for whether it is
 * required.
 */
package com.lorvalia.network.model.app

import java.io.Serializable

data class AppUpdate(
    val required: Boolean? = null,
    val version: String
) : Serializable
