/*
 * Pairs a user with three private token strings, which are exposed only together as an AuthToken.
 */
package com.lorvalia.network.model.session

import java.io.Serializable

data class Login(
    val user: User,
    private val jwt: String,
    private val refreshToken: String,
    private val accessToken: String
): Serializable {

    /**
     * Builds a new AuthToken on every read, so repeated reads give equal but distinct objects.
     */
    val authToken: AuthToken
        get() = AuthToken(jwt, refreshToken, accessToken)
}
