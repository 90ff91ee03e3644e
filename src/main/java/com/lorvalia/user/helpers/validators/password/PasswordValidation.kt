/*
 * Password rule: the whole input must be at least eight non-whitespace characters, including a
 * digit, a lowercase and an uppercase letter; "Abcdefg1" passes and "abcdefg1" fails.
 */
package com.lorvalia.user.helpers.validators.password

import android.content.Context

import com.lorvalia.user.R
import com.lorvalia.user.helpers.validators.InputValidation

import java.util.regex.Pattern

class PasswordValidation(private val context: Context) : InputValidation {
    override fun check(input: String): Boolean {
        val pattern = Pattern.compile("(?=.*\\d)(?=.*[a-z])(?=.*[A-Z])[\\S]{8,}")
        return pattern.matcher(input).matches()
    }

    override fun getMessage(): String {
        return context.getString(R.string.error_validation_password);
    }
}
