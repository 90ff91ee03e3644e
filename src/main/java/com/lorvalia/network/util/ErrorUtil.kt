package com.lorvalia.network.util

import com.lorvalia.network.RequestManager
import com.lorvalia.network.model.error.Error
import retrofit2.Response
import java.io.Serializable

class ErrorUtil {

    companion object {
        /**
         * Parse an error response from the server
         * Returns null if there is no response or no error body
         */
        @JvmStatic
        fun parseError(response: Response<*>?): Error? {
            // Error bodies are decoded with the same shared Retrofit converters as normal
            // responses.
            val converter = RequestManager.getInstance().retrofit.responseBodyConverter<ServerResponse>(
                ServerResponse::class.java,
                arrayOfNulls<Annotation?>(0)
            )

            // A null response or one without an error body gives null.
            return if (response?.errorBody() != null) {
                try {
                    // An unreadable body or a null result falls back to an Error built from the
                    // HTTP code and message.
                    converter.convert(response.errorBody()!!)!!.error
                } catch (e: Exception) {
                    Error(response.code(), response.message())
                }
            } else null
        }
    }

    /**
     * Model for all failed responses from the server
     */
    data class ServerResponse(val error: Error) : Serializable
}
