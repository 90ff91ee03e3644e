/*
 * Pairs one FAQ entry's question blocks with its answer blocks, both serializable.
 */
package com.lorvalia.network.model.prismic.faq

import java.io.Serializable

data class FaqContent(val question: List<FaqQuestion>, val answer: List<FaqAnswer>) : Serializable
