package com.lorvalia.network.model.session

import java.io.Serializable

/**
 * Data class representing a verification token.
 */
data class VerificationToken(
    val verificationToken: String // Verification token string
) : Serializable
