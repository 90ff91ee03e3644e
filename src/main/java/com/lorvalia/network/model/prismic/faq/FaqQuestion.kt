/*
 * Serializable holder for one question block; text is a var and can change.
 */
package com.lorvalia.network.model.prismic.faq

import java.io.Serializable

data class FaqQuestion(var text: String) : Serializable
