/*
 * Formats a card number field into groups of four as the user types, sets an ImageView to a brand
 * icon chosen from the leading digits, and clears the field's error for any non-empty input.
 * Spaces are stripped before every length and brand check, so they never count as digits.
 */
package com.lorvalia.user.helpers.validators.card

import android.text.Editable
import android.text.TextWatcher
import android.widget.ImageView

import com.lorvalia.user.R
import com.lorvalia.user.helpers.validators.FormValidationActivityInterface

import java.util.regex.Pattern

class CardNumberValidation(
        private val activityInterface: FormValidationActivityInterface,
        private val fieldId: Int,
        private val cardImage: ImageView
) : TextWatcher {
    /**
     * Each brand pattern is anchored at the start and needs four digits, so the icon stays empty
     * until four digits are typed.
     */
    private val visaTypePattern = Pattern.compile("^4[0-9]{3}?")
    private val mcTypePattern = Pattern.compile("^(?:5[1-5][0-9]{2}|222[1-9]|22[3-9][0-9]|2[3-6][0-9]{2}|27[01][0-9]|2720)")
    private val amexTypePattern = Pattern.compile("^3[47][0-9]{2}")

    override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
    }

    override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
    }

    override fun afterTextChanged(text: Editable) {
        val input = text.toString()

        // Insert further spaces
        val inputWithOutSpaces = input.replace(" ", "")
        // The stripped length is taken before any insertion, and the space count stops a group
        // from being split twice when the insert runs this watcher again. For example, "12345" has
        // five digits and no space, so it becomes "1234 5".
        if(5 <= inputWithOutSpaces.length && 7 >= inputWithOutSpaces.length && text.count { it.isWhitespace() } == 0) {
            text.insert(4, " ")
        }

        if(9 <= inputWithOutSpaces.length && 11 >= inputWithOutSpaces.length && text.count { it.isWhitespace() } == 1) {
            text.insert(9, " ")
        }

        if(14 <= inputWithOutSpaces.length && 16 >= inputWithOutSpaces.length && text.count { it.isWhitespace() } == 2) {
            text.insert(14, " ")
        }

        if(19 <= inputWithOutSpaces.length && 21 >= inputWithOutSpaces.length && text.count { it.isWhitespace() } == 3) {
            text.insert(19, " ")
        }

        // Adjust card image
        val imageId = if(visaTypePattern.matcher(inputWithOutSpaces).find(0)) {
            R.drawable.ic_card_visa
        } else if(mcTypePattern.matcher(inputWithOutSpaces).find(0)) {
            R.drawable.ic_card_mastercard
        } else if(amexTypePattern.matcher(inputWithOutSpaces).find(0)) {
            R.drawable.ic_card_amex
        } else {
            R.drawable.ic_card_empty
        }
        cardImage.setImageResource(imageId)

        // Check for errors
        if(inputWithOutSpaces.isEmpty())
        {
            activityInterface.displayErrorMsg(fieldId)
        }
        else
        {
            activityInterface.dismissErrorMsg(fieldId)
        }
    }
}
