package com.lorvalia.network.model.session

import com.lorvalia.network.model.image.Image
import java.io.Serializable
import java.util.Date

/**
 * Data class representing user information.
 */
data class User @JvmOverloads constructor(
    var email: String, // User's email address
    var fullName: String, // User's full name
    var sendSms: Boolean = true, // Flag indicating whether the user wants to receive SMS
    var sendNewsletter: Boolean = true, // Flag indicating whether the user wants to receive newsletters
    var allowContact: Boolean? = null, // Flag indicating whether the user allows contact
    var password: String? = null, // User's password (nullable)
    var passwordCheck: String? = null, // Password check field (nullable)
    var passwordConfirmation: String? = null, // Password confirmation field (nullable)
    val id: Int? = null, // User's unique identifier (nullable)
    var image: Image? = null, // User's image (nullable)
    val referralCode: String? = null, // User's referral code (nullable)
    var phoneNumber: String? = null, // User's phone number (nullable)
    val active: Boolean? = null, // Flag indicating whether the user is active (nullable)
    val canNewUserRedeem: Boolean? = null, // Redemption flag for new users (nullable)
    val updatedAt: Date? = null, // Timestamp of the last update (nullable)
    val insertedAt: Date? = null // Timestamp of insertion (nullable)
) : Serializable
