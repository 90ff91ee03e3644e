/*
 * Lets validators show or clear an error for a given field.
 */
package com.lorvalia.user.helpers.validators

interface FormValidationActivityInterface {
    fun displayErrorMsg(fieldId: Int? = null, errorMsg: String? = null)
    fun dismissErrorMsg(fieldId: Int? = null)
}
