package com.lorvalia.network.util

import com.google.gson.FieldNamingPolicy
import com.google.gson.Gson
import com.google.gson.GsonBuilder
import com.google.gson.JsonObject
import java.math.BigDecimal
import java.math.RoundingMode
import java.text.DecimalFormat
import java.util.Date
import java.util.Locale

class GeneralUtil {

    companion object {
        /**
         * Creates a [Gson] with these features:
         * - Naming policy is lower case with underscores
         * - [Date] deserializer and serializer are the custom ones
         */
        @JvmStatic
        fun createGson(): Gson {
            // Date reads go through DateDeserializer and writes through DateSerializer.
            return GsonBuilder()
                    .setFieldNamingPolicy(FieldNamingPolicy.LOWER_CASE_WITH_UNDERSCORES)
                    .registerTypeAdapter(Date::class.java, DateDeserializer())
                    .registerTypeAdapter(Date::class.java, DateSerializer())
                    .create()
        }

        /**
         * Generate a [JsonObject] holding [src], serialized with [createGson], under [property]
         */
        @JvmStatic
        fun generateParams(property: String, src: Any): JsonObject {
            // A new Gson is built on every call.
            val gson = createGson()
            val body = JsonObject()
            body.add(property, gson.toJsonTree(src))
            return body
        }


        /**
         * Round a price to two decimals, half up
         */
        @JvmStatic
        fun roundPrice(price: Float): Float {
            // Rounds the decimal text the Float prints, not its binary value: 2.675f prints
            // "2.675" and becomes 2.68.
            return BigDecimal(price.toString()).setScale(2, RoundingMode.HALF_UP).toFloat()
        }

        @JvmStatic
        fun formatPrice(price: Float): String {
            // Zero is shown as "-"; 10f gives "$10" and 10.5f gives "$10.5".
            return if (price == 0f) {
                "-"
            } else "$" + removeTrailingZeros(roundPrice(price))
        }

        /**
         * Transform a price to string that may have a trailing floating point
         * E.g. 10.0 becomes 10
         * E.g. 10.5 stays the same
         *
         * @return The price
         */
        @JvmStatic
        fun removeTrailingZeros(price: Float): String {
            // Any fractional part selects the format with up to two decimals; both branches use the
            // default locale, so the separator may be a comma.
            return if (price % 1.0 != 0.0) {
                DecimalFormat("#0.##").format(price.toDouble())
            } else {
                String.format(Locale.getDefault(), "%.0f", price)
            }
        }
    }
}
