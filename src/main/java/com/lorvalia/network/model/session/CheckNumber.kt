/*
 * Carries three independent Boolean flags reported for a checked number.
 */
package com.lorvalia.network.model.session

import java.io.Serializable

data class CheckNumber(
    val verified: Boolean,
    val social: Boolean,
    val exists: Boolean
): Serializable
