/*
 * Serializable document result with publication dates and body, whose private language code is
 * tested only through two exact string comparisons.
 */
package com.lorvalia.network.model.prismic

import java.io.Serializable
import java.util.Date

data class Result(
        private val id: String,
        val uid: String,
        val type: String,
        val href: String,
        val firstPublicationDate: Date,
        val lastPublicationDate: Date,
        private val lang: String,
        val data: Data
) : Serializable {
    /**
     * Case-sensitive; a code like "en-us" makes both checks false.
     */
    fun isEnglish(): Boolean {
        return lang == "en-gb"
    }

    fun isChinese(): Boolean {
        return lang == "zh-cn"
    }
}
