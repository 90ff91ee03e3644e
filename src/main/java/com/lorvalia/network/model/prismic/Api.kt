/*
 * Serializable API description where refs defaults to null when absent; other fields are required.
 */
package com.lorvalia.network.model.prismic

import java.io.Serializable

data class Api(val refs: List<Ref>? = null, val oauthInitiate: String, val oauthToken: String, val version: String) : Serializable
