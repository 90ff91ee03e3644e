/*
 * Pairs a nullable value with a Status and an optional Error, so callers can tell success, failure
 * and in-progress results apart.
 */
package com.lorvalia.network.helpers

import com.lorvalia.network.model.error.Error

data class Resource<out T>(val status: Status, val data: T?, val apiError: Error?) {

    companion object {

        fun <T>success(data: T?): Resource<T> {
            return Resource(Status.SUCCESS, data, null)
        }

        /**
         * Error and loading results may still carry data, which is null when not given.
         */
        fun <T>error(apiError: Error?, data: T? = null): Resource<T> {
            return Resource(Status.ERROR, data, apiError)
        }

        fun <T>loading(data: T? = null): Resource<T> {
            return Resource(Status.LOADING, data, null)
        }

    }

}
