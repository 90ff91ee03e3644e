/*
 * Serializable document body pairing FAQ title entries with FAQ content entries; only content can
 * be reassigned.
 */
package com.lorvalia.network.model.prismic

import com.lorvalia.network.model.prismic.faq.FaqContent
import com.lorvalia.network.model.prismic.faq.FaqTitle
import java.io.Serializable

data class Data(val title: List<FaqTitle>, var content: List<FaqContent>) : Serializable
