/*
 * Adds an EditText extension that registers a TextWatcher and passes the callback the whole text
 * after each edit. The before and during hooks do nothing.
 */
package com.lorvalia.user.helpers

import android.text.Editable
import android.text.TextWatcher
import android.widget.EditText

/**
 * 	Kotlin Extension for EditText afterTextChange event
 */
fun EditText.afterTextChanged(afterTextChanged: ((String) -> Unit)) {
    this.addTextChangedListener(object : TextWatcher {
        override fun afterTextChanged(editable: Editable?) {
            // A null editable arrives as the string "null", because toString on a nullable
            // receiver returns that.
            afterTextChanged.invoke(editable.toString())
        }

        override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
        }

        override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
        }
    })
}
