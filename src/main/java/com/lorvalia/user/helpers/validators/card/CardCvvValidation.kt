/*
 * Watches a CVV field and, after each edit, clears its error only when the text is exactly three
 * characters long; otherwise it shows an error with no message.
 */
package com.lorvalia.user.helpers.validators.card

import android.text.Editable
import android.text.TextWatcher

import com.lorvalia.user.helpers.validators.FormValidationActivityInterface

class CardCvvValidation(
        private val activityInterface: FormValidationActivityInterface,
        private val fieldId: Int
) : TextWatcher {
    override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
    }

    override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
    }

    override fun afterTextChanged(text: Editable?) {
        val length = text.toString().length
        // Characters are counted, not digits, so "12a" passes and "1234" fails.
        if(length == 3)
        {
            activityInterface.dismissErrorMsg(fieldId)
        }
        else
        {
            activityInterface.displayErrorMsg(fieldId)
        }
    }
}
