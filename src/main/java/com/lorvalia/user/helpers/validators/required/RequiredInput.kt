/*
 * Validation rule that fails only on an empty string and gives the localized empty-field message.
 * Input made only of whitespace counts as filled.
 */
package com.lorvalia.user.helpers.validators.required

import android.content.Context
import android.text.TextUtils
import com.lorvalia.user.R
import com.lorvalia.user.helpers.validators.InputValidation

class RequiredInput(private val context: Context) : InputValidation {

    override fun getMessage(): String = context.getString(R.string.error_validation_empty)

    override fun check(input: String): Boolean {
        return !TextUtils.isEmpty(input)
    }

}
