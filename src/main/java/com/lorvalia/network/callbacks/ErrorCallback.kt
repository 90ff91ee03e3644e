/*
 * Reports failures; error and throwable default to null, but call does not.
 */
package com.lorvalia.network.callbacks

import com.lorvalia.network.model.error.Error
import retrofit2.Call

interface ErrorCallback<T> {
    fun onError(error: Error? = null, call: Call<T>?, t: Throwable? = null)
}
