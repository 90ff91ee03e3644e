/*
 * Serializable holder for FAQ title text; text is a var and can change.
 */
package com.lorvalia.network.model.prismic.faq

import java.io.Serializable

data class FaqTitle(var text: String) : Serializable
