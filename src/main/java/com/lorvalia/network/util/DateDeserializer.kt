package com.lorvalia.network.util

import android.os.Build
import android.util.Log
import com.google.gson.JsonDeserializationContext
import com.google.gson.JsonDeserializer
import com.google.gson.JsonElement
import java.lang.reflect.Type
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.TimeZone

/**
 * Try to deserialize a string representing a date
 */
class DateDeserializer : JsonDeserializer<Date> {

    private val defaultLocale = Locale.getDefault()
    private val knownPatterns: MutableList<SimpleDateFormat> = ArrayList()
    // SimpleDateFormat reads every fraction digit as milliseconds, so microseconds are cut to three.
    private val microseconds = Regex("(\\.\\d{3})\\d+")

    init {
        // Patterns are tried in list order and the first that parses wins, so the
        // fractional-second formats stay ahead of the plain-seconds ones. The trailing Z is UTC.
        knownPatterns.add(SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSSSS'Z'", defaultLocale).apply { timeZone = TimeZone.getTimeZone("UTC") })
        knownPatterns.add(SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZZZZZ", defaultLocale))
        knownPatterns.add(SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSSSS", defaultLocale))
        // The XXX offset letter is only available from API 24; older levels fall back to a pattern
        // with no zone.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            knownPatterns.add(SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssXXX", defaultLocale))
        } else {
            knownPatterns.add(SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", defaultLocale))
        }
    }


    // The Gson that holds this deserializer is shared across OkHttp's threads, and SimpleDateFormat
    // is not thread-safe.
    @Synchronized
    override fun deserialize(json: JsonElement?, typeOfT: Type?, context: JsonDeserializationContext?): Date? {
        json ?: return null

        val asString = json.asJsonPrimitive.asString.replace(microseconds, "$1")
        for (pattern in knownPatterns) {
            try {
                return pattern.parse(asString)
            } catch (pe: Throwable) {
                Log.d(DateDeserializer::class.java.simpleName, "Parse error: $asString")
            }
        }

        // When no pattern parses, the value is read as epoch milliseconds; a non-numeric value
        // yields null.
        return try {
            Date(json.asJsonPrimitive.asLong)
        } catch (e: Throwable) {
            null
        }
    }
}
