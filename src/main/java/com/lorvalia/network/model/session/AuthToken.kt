/*
 * Bundles the three session token strings into one serializable value.
 */
package com.lorvalia.network.model.session

import java.io.Serializable

data class AuthToken(
    val jwt: String,
    val refreshToken: String,
    val accessToken: String
): Serializable
