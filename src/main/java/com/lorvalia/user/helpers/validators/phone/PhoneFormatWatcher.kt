/*
 * Formats phone input for one country code as the user types, and passes every text event on to a
 * second watcher, so a single watcher both reformats the field and observes each change.
 */
package com.lorvalia.user.helpers.validators.phone

import android.telephony.PhoneNumberFormattingTextWatcher
import android.text.Editable
import android.text.TextWatcher

class PhoneFormatWatcher(
    countryCode: String,
    private val textWatcher: TextWatcher
) : PhoneNumberFormattingTextWatcher(countryCode) {

    override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
        super.beforeTextChanged(s, start, count, after)
        textWatcher.beforeTextChanged(s, start, count, after)
    }

    override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
        super.onTextChanged(s, start, before, count)
        textWatcher.onTextChanged(s, start, before, count)
    }

    override fun afterTextChanged(s: Editable?) {
        // The superclass runs first, so the wrapped watcher reads the Editable after the formatter
        // has edited it.
        super.afterTextChanged(s)
        textWatcher.afterTextChanged(s)
    }

}
