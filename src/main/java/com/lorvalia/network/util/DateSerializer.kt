package com.lorvalia.network.util

import android.os.Build
import android.util.Log
import com.google.gson.JsonElement
import com.google.gson.JsonPrimitive
import com.google.gson.JsonSerializationContext
import com.google.gson.JsonSerializer
import java.lang.reflect.Type
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.TimeZone

/**
 * Try to serialize a Date object to a string
 */
class DateSerializer : JsonSerializer<Date> {

    private val defaultLocale = Locale.getDefault()
    private val knownPatterns: MutableList<SimpleDateFormat> = ArrayList()

    init {
        // Order matters: formatting a non-null Date does not throw for these patterns, so the
        // first one sets the output format: UTC, with the milliseconds written as microseconds.
        knownPatterns.add(SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'000Z'", defaultLocale).apply { timeZone = TimeZone.getTimeZone("UTC") })
        knownPatterns.add(SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZZZZZ", defaultLocale))
        knownPatterns.add(SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSSSS", defaultLocale))
        // The XXX offset letter is only available from API 24, hence the split by SDK level.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            knownPatterns.add(SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssXXX", defaultLocale))
        } else {
            knownPatterns.add(SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", defaultLocale))
        }
    }


    override fun serialize(src: Date?, typeOfSrc: Type?, context: JsonSerializationContext?): JsonElement? {
        // A null Date is written as a null element.
        src ?: return null

        for (pattern in knownPatterns) {
            try {
                return JsonPrimitive(pattern.format(src))
            } catch (pe: Throwable) {
                Log.d(DateDeserializer::class.java.simpleName, "Serialization error: $src")
            }
        }

        // Reached only when every pattern threw.
        return null
    }
}
