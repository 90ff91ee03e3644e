/*
 * One validation rule: a pass/fail test plus its error message.
 */
package com.lorvalia.user.helpers.validators

interface InputValidation {
    fun check(input: String): Boolean;
    fun getMessage(): String;
}
