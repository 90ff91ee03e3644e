package com.lorvalia.user.helpers.validators.card

import android.text.Editable
import android.text.TextWatcher
import android.widget.EditText

import com.lorvalia.user.helpers.validators.FormValidationActivityInterface

class CardDateValidation(
        private val activityInterface: FormValidationActivityInterface,
        field: EditText
) : TextWatcher {
    private val fieldId = field.id

    override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
    }

    override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
    }

    override fun afterTextChanged(text: Editable) {
        // The contains check stops a second slash when text.insert re-runs this watcher. For
        // example, "122" becomes "12/2".
        if (text.length > 2 && !text.contains("/")) {
            text.insert(2, "/")
        }

        // Five characters fits the MM/YY shape, such as "12/25". The month range is not checked.
        // The text is read after the slash is inserted, so pasted "1225" passes too.
        if (text.length == 5) {
            activityInterface.dismissErrorMsg(fieldId)
        } else {
            activityInterface.displayErrorMsg(fieldId)
        }
    }
}
