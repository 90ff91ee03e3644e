/*
 * Serializable card record holding full and partial numbers, expiry and a token; its display
 * values come only from partialPan.
 */
package com.lorvalia.network.model.order

import java.io.Serializable
import java.util.Date

data class CreditCard(
    val insertedAt: Date? = null,
    val updatedAt: Date? = null,
    val id: Int? = null,
    val userId: Int? = null,
    var name: String,
    val pan: String?,
    val partialPan: String? = null,
    var expireYear: Int,
    var expireMonth: Int,
    val cvc: Int?,
    val country: String = "HK",
    val token: String? = null
) : Serializable {

    /**
     * Takes the first four characters, so "4111…" gives "4111"; throws if partialPan is shorter
     * than four.
     */
    val cardType: String?
        get() = partialPan?.substring(0..3)

    val formattedCardNumber: String?
        get() {
            if (partialPan == null) return null
            // Keeps the last four characters, so "…1234" yields "•••• •••• •••• 1234".
            val lastFourDigit: String? = partialPan.substring(partialPan.lastIndex - 3)
            return "•••• •••• •••• $lastFourDigit"
        }
}
