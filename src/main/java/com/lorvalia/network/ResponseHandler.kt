/*
 * Adapts Retrofit's Callback to a GenericCallback and forwards each outcome to the wrapped
 * listener. Successful responses go to onSuccess, and unsuccessful ones are parsed by ErrorUtil
 * into an Error. A null response reaches onError with only the call, and a transport failure also
 * passes its throwable.
 */
package com.lorvalia.network

import com.lorvalia.network.callbacks.GenericCallback
import com.lorvalia.network.model.error.Error
import com.lorvalia.network.util.ErrorUtil
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

internal class ResponseHandler<T>(private val genericCallback: GenericCallback<T>): GenericCallback<T>, Callback<T> {


    override fun onResponse(call: Call<T>?, response: Response<T>?) {
        response?.let {
            // isSuccessful is true only for HTTP status codes 200 through 299.
            if (it.isSuccessful) {
                onSuccess(it)
            } else {
                onError(ErrorUtil.parseError(it), call)
            }
        } ?: onError(call = call)
    }


    override fun onFailure(call: Call<T>?, t: Throwable?) {
        onError(call = call, t = t)
    }

    override fun onSuccess(response: Response<T>?) {
        genericCallback.onSuccess(response)
    }

    override fun onError(error: Error?, call: Call<T>?, t: Throwable?) {
        genericCallback.onError(error, call, t)
    }

}
