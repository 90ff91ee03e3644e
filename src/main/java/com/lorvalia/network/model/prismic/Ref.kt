/*
 * Serializable reference entry with identifiers, a label and a master-ref flag.
 */
package com.lorvalia.network.model.prismic

import java.io.Serializable

data class Ref(val id: String, val ref: String, val label: String, val isMasterRef: Boolean) : Serializable
