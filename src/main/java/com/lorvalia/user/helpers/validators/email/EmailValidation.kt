/*
 * Email rule that passes only when the whole input matches Android's Patterns.EMAIL_ADDRESS, and
 * that supplies its error text from string resources.
 */
package com.lorvalia.user.helpers.validators.email

import android.content.Context
import android.util.Patterns

import com.lorvalia.user.R
import com.lorvalia.user.helpers.validators.InputValidation

class EmailValidation(private val context: Context) : InputValidation {
    override fun check(input: String): Boolean {
        return Patterns.EMAIL_ADDRESS.matcher(input).matches();
    }

    override fun getMessage(): String {
        return context.getString(R.string.error_validation_email);
    }
}
