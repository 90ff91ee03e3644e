/*
 * Receives the result of phone validation: an error message or success.
 */
package com.lorvalia.user.helpers.validators.phone

interface PhoneValidationCallback {

    fun onPhoneValidationError(errorMessage: String)

    fun onPhoneValidationSuccess()

}
