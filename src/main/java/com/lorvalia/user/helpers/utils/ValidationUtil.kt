/*
 * Checks form input for the user app. Each text validator returns null when the input passes, or a
 * localized error message to show when it fails. An empty input is checked first and reports the
 * shared "empty" message before any format check runs. The two compiled patterns are public
 * JvmFields, so other code can reuse them.
 */
package com.lorvalia.user.helpers.utils

import android.content.Context
import android.util.Patterns
import com.lorvalia.user.R
import java.util.regex.Pattern

class ValidationUtil {

    companion object {
        @JvmField
        val emailPattern: Pattern = Patterns.EMAIL_ADDRESS
        @JvmField
        val passwordPattern: Pattern = Pattern.compile("(?=.*\\d)(?=.*[a-z])(?=.*[A-Z])[\\S]{8,}")

        @JvmStatic
        fun isRequiredFieldEmpty(field: String): Boolean =
                field.isEmpty()

        @JvmStatic
        fun isEmailValid(context: Context, email: String): String? {
            return when {
                email.isEmpty() -> context.getString(R.string.error_validation_empty)
                !emailPattern.matcher(email).matches() -> context.getString(R.string.error_validation_email)
                else -> null
            }
        }

        @JvmStatic
        fun isPasswordValid(context: Context, password: String): String? {
            return when {
                // find() looks for a matching run anywhere in the text. So "ab cdEfgh1x" passes
                // through its run "cdEfgh1x", while "abcdefg1" fails because it has no uppercase
                // letter.
                password.isEmpty() -> context.getString(R.string.error_validation_empty)
                (password.length < 8 || !passwordPattern.matcher(password).find()) -> context.getString(R.string.error_validation_password)
                else -> null
            }
        }

        @JvmStatic
        fun areNewPasswordsMatching(context: Context, newPassword: String, confirmPassword: String): String? =
                if (newPassword == confirmPassword) null else context.getString(R.string.error_validation_confirm)

        @JvmStatic
        fun isNewPasswordDifferent(context: Context, currentPassword: String, newPassword: String): String? =
                if (currentPassword != newPassword) null else context.getString(R.string.error_validation_new_password)

        @JvmStatic
        fun isCardDateValid(context: Context, date: String): String? {
            return when {
                date.isEmpty() -> context.getString(R.string.error_validation_empty)
                // Only the length is checked, so "12/25" passes, and so does any other text of
                // five characters.
                date.length != 5 -> context.getString(R.string.payment_add_card_invalid_card_info)
                else -> null
            }
        }

        @JvmStatic
        fun isCardCvvValid(context: Context, cvv: String): String? {
            return when {
                cvv.isEmpty() -> context.getString(R.string.error_validation_empty)
                // Exactly three characters are needed, for example "123"; a four-digit code gets
                // the invalid-card message.
                cvv.length != 3 -> context.getString(R.string.payment_add_card_invalid_card_info)
                else -> null
            }
        }
    }
}
