/*
 * Revalidates a field after every edit by running its InputValidation rules in order and reporting
 * the result through FormValidationActivityInterface, keyed by the field id given at construction.
 */
package com.lorvalia.user.helpers.validators

import android.text.Editable
import android.text.TextWatcher

class GenericTextWatcher(
        private val activityInterface: FormValidationActivityInterface,
        private val fieldId: Int,
        private val inputValidations: List<InputValidation>) : TextWatcher {
    
    override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
    }

    override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
    }

    override fun afterTextChanged(text: Editable?) {
        val input = text.toString()
        // find stops at the first failing rule, so only that rule's message is shown; an empty
        // rule list always dismisses the error.
        val failedValidation = inputValidations.find { !it.check(input) }

        if(failedValidation != null) {
            activityInterface.displayErrorMsg(fieldId, failedValidation.getMessage());
        }
        else
        {
            activityInterface.dismissErrorMsg(fieldId)
        }
    }
}
