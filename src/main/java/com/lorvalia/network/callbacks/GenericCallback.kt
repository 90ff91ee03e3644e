/*
 * Adds a success hook to ErrorCallback, so one listener receives both outcomes.
 */
package com.lorvalia.network.callbacks

import retrofit2.Response

interface GenericCallback<T> : ErrorCallback<T> {
    fun onSuccess(response: Response<T>?)
}
