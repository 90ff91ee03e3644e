/*
 * Lists the three states a Resource can report: success, error or loading.
 */
package com.lorvalia.network.helpers

enum class Status {
    SUCCESS,
    ERROR,
    LOADING
}
