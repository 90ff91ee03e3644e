/*
 * Validates a phone number field against a selected country and reports the result of each edit to
 * a PhoneValidationCallback. The starting country is the region of the saved user's number, or the
 * HK default when no number is saved. That country builds a PhoneFormatWatcher that wraps this
 * helper, so each edit is formatted first and then reaches afterTextChanged here, which stores
 * valid input as insertedNumber. updateSelectedCountry does not rebuild the watcher, so
 * updatePhoneInputFormatter must follow it for formatting to use the new country.
 */
package com.lorvalia.user.helpers.validators.phone

import android.text.Editable
import android.text.TextWatcher
import androidx.annotation.StringRes
import com.google.i18n.phonenumbers.NumberParseException
import com.google.i18n.phonenumbers.Phonenumber
import com.lorvalia.network.model.session.User
import com.lorvalia.user.BaseActivity
import com.lorvalia.user.R
import com.lorvalia.user.helpers.utils.PhoneUtil
import net.rimoto.intlphoneinput.CountriesFetcher
import net.rimoto.intlphoneinput.Country

class PhoneValidationHelper(
    private val context: BaseActivity,
    private val validationCallback: PhoneValidationCallback
): TextWatcher {

    private val DEFAULT_LOCALE = "HK"

    private val countryList: CountriesFetcher.CountryList = CountriesFetcher.getCountries(context)

    private val user: User? = context.sessionHandler.getSavedUser()
    private var userNumber: Phonenumber.PhoneNumber? =
        user?.phoneNumber?.let { PhoneUtil.getParsedNumber(it) }
    private var insertedNumber: String? = null

    private lateinit var selectedCountry: Country
    private lateinit var phoneInputWatcher: PhoneFormatWatcher

    init {
        val indexOfIso = if (userNumber == null) {
            countryList.indexOfIso(DEFAULT_LOCALE)
        } else {
            countryList.indexOfIso(PhoneUtil.getRegionCode(userNumber!!))
        }
        selectedCountry = countryList[indexOfIso]
        phoneInputWatcher = PhoneFormatWatcher(selectedCountry.iso, this)
    }

    fun getUserNumber(): String {
        return userNumber?.nationalNumber?.toString() ?: ""
    }

    fun getParsedUserNumber(): String? {
        return parseNumber(userNumber?.nationalNumber?.toString())
    }

    /**
     * Falls back to the saved user's number when nothing valid has been typed. Both numbers are
     * checked against the currently selected country.
     */
    fun getParsedInsertedNumber(): String? {
        return parseNumber(insertedNumber) ?: getParsedUserNumber()
    }

    fun getUserNationalNumber(): String? {
        return userNumber?.nationalNumber?.toString()
    }

    fun getSelectedCountry(): Country {
        return selectedCountry
    }

    fun updateSelectedCountry(countryISO: String) {
        selectedCountry = countryList[countryList.indexOfIso(countryISO)]
    }

    fun getPhoneInputWatcher(): PhoneFormatWatcher {
        return phoneInputWatcher
    }

    fun updatePhoneInputFormatter() {
        phoneInputWatcher = PhoneFormatWatcher(selectedCountry.iso, this)
    }

    /**
     * The parse result is dereferenced with !!, so the input must be a number PhoneUtil can parse.
     * The call also replaces the selected country and the formatter.
     */
    fun updateUserNumber(phoneNumber: String) {
        userNumber = PhoneUtil.getParsedNumber(phoneNumber)
        val indexOfIso = countryList.indexOfIso(PhoneUtil.getRegionCode(userNumber!!))
        selectedCountry = countryList[indexOfIso]
        phoneInputWatcher = PhoneFormatWatcher(selectedCountry.iso, this)
    }

    private fun formatNumber(phoneNumber: String): String {
        // Keeps only the digits after a leading plus. For example, dial code 852 with "9123 4567"
        // gives "+85291234567".
        return "+" + phoneNumber.replace("[^0-9]".toRegex(), "")
    }

    private fun parseNumber(phoneNumber: String?): String? {
        return if (phoneNumber == null || !isPhoneNumberValid(phoneNumber)) {
            null
        } else {
            formatNumber("${selectedCountry.dialCode}$phoneNumber")
        }
    }

    private fun isPhoneNumberValid(phoneNumber: String): Boolean {
        var valid = false
        try {
            valid = PhoneUtil.isPhoneNumberValid(phoneNumber, selectedCountry)
        } catch (e: NumberParseException) {}
        return valid
    }

    private fun showError(@StringRes errorMessage: Int? = null) {
        // When no resource is given, the generic invalid-number message is used.
        val error = errorMessage?.let { context.getString(it) }
            ?: context.getString(R.string.error_invalid_phone_number)
        validationCallback.onPhoneValidationError(error)
    }

    private fun onSuccess() {
        validationCallback.onPhoneValidationSuccess()
    }

    /**
     * Null or invalid text reports an error and keeps insertedNumber at its last valid value, so
     * getParsedInsertedNumber can still return an earlier entry.
     */
    override fun afterTextChanged(input: Editable?) {
        val phoneNumber = input?.toString()
        if (phoneNumber == null || !isPhoneNumberValid(phoneNumber)) {
            showError()
        } else {
            insertedNumber = phoneNumber
            onSuccess()
        }
    }

    override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

    override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}

}
