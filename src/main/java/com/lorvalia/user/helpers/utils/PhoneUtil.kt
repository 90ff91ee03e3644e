/*
 * Supports phone entry for a country chosen in the intl phone input widget. It builds the dial
 * prefix, the flag image and the example-number hint, and it parses and checks numbers with
 * libphonenumber. isPhoneNumberValid goes through getParsedNumber, so both use the same region
 * rules. The library instance is a singleton, so there is no shared state here.
 */
package com.lorvalia.user.helpers.utils

import android.content.Context
import android.graphics.drawable.Drawable
import androidx.core.content.ContextCompat
import com.google.i18n.phonenumbers.PhoneNumberUtil
import com.google.i18n.phonenumbers.Phonenumber
import com.lorvalia.user.R
import java.util.Locale
import net.rimoto.intlphoneinput.Country

class PhoneUtil {

    companion object {

        @JvmStatic
        fun getDialCode(country: Country): String {
            // For example, a dial code of 852 gives "+852".
            return "+" + country.dialCode.toString()
        }

        @JvmStatic
        fun getFlag(context: Context, country: Country): Drawable? {
            // The name is looked up at runtime from the lowercase ISO code, for example "HK"
            // becomes country_hk.
            val resourceId = context.resources.getIdentifier("country_${country.iso.toLowerCase()}", "drawable", context.packageName)
            val defaultFlag = ContextCompat.getDrawable(context, R.drawable.ic_flag_placeholder)
            // The placeholder is used when no flag drawable has that name (the lookup gives 0).
            return if (resourceId != 0) ContextCompat.getDrawable(context, resourceId) else defaultFlag
        }

        @JvmStatic
        fun getPhoneHint(country: Country): String {
            val phoneUtil = PhoneNumberUtil.getInstance()
            val exampleNumber = phoneUtil.getExampleNumberForType(country.iso, PhoneNumberUtil.PhoneNumberType.MOBILE)
            // The hint is the library's example mobile number for that region in national format;
            // "0000 0000" is used when the library has none.
            return if (exampleNumber != null) phoneUtil.format(exampleNumber, PhoneNumberUtil.PhoneNumberFormat.NATIONAL) else "0000 0000"
        }

        @JvmStatic
        fun isPhoneNumberValid(phoneNumber: String, selectedCountry: Country): Boolean {
            // Any exception thrown while parsing or validating gives false instead of reaching the
            // caller.
            return try {
                val phoneUtil = PhoneNumberUtil.getInstance()
                val parsedNumber = getParsedNumber(phoneNumber, selectedCountry)
                phoneUtil.isValidNumber(parsedNumber)
            } catch (e: Exception) {
                false
            }
        }

        @JvmStatic
        fun getParsedNumber(phoneNumber: String, selectedCountry: Country? = null): Phonenumber.PhoneNumber? {
            return try {
                val phoneUtil = PhoneNumberUtil.getInstance()
                // The region only matters for numbers written without a leading "+". With no
                // country given, the device locale's country is used.
                if (selectedCountry != null) phoneUtil.parse(phoneNumber, selectedCountry.iso)
                else phoneUtil.parse(phoneNumber, Locale.getDefault().country)
            } catch (e: Exception) {
                // Unparsable input gives null, so callers must handle a null result.
                null
            }
        }

        @JvmStatic
        fun getRegionCode(phoneNumber: Phonenumber.PhoneNumber): String {
            return PhoneNumberUtil.getInstance().getRegionCodeForNumber(phoneNumber)
        }
    }
}
