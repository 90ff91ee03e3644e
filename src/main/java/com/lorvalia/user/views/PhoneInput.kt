/*
 * A composite phone-number field built on LinearLayout that shows a country flag, a dial code and
 * a formatted number input. The init block inflates the layout, reads the required flag, title and
 * IME action from XML attributes, then selects a default country. Selecting a country refreshes
 * the flag, dial code and hint, clears the text and swaps in a new PhoneFormatWatcher. Validation,
 * error text and the final number are all computed from the current text and selected country.
 */
package com.lorvalia.user.views

import android.content.Context
import android.text.Editable
import android.text.TextWatcher
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.inputmethod.EditorInfo
import android.widget.LinearLayout
import androidx.core.content.ContextCompat
import com.google.i18n.phonenumbers.NumberParseException
import com.lorvalia.user.R
import com.lorvalia.user.helpers.afterTextChanged
import com.lorvalia.user.helpers.utils.PhoneUtil
import com.lorvalia.user.helpers.validators.phone.PhoneFormatWatcher
import kotlinx.android.synthetic.main.view_phone_input.view.*
import net.rimoto.intlphoneinput.CountriesFetcher
import net.rimoto.intlphoneinput.Country

class PhoneInput(context: Context, attrs: AttributeSet?) : LinearLayout(context, attrs),
    TextWatcher {

    private val requiredError = context.getString(R.string.error_validation_empty)
    private val inputError = context.getString(R.string.error_invalid_phone_number)

    /**
     * ISO code that init passes to setSelectedCountry to pick the starting country.
     */
    private val DEFAULT_LOCALE = "HK"
    private val countryList = CountriesFetcher.getCountries(context)

    /**
     * Read once from the phoneRequired attribute, defaulting to false; it decides whether blank
     * input is an error.
     */
    val isRequired: Boolean

    private  lateinit var selectedCountry: Country
    private lateinit var phoneInputWatcher: PhoneFormatWatcher

    init {
        val inflater =
            context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
        inflater.inflate(R.layout.view_phone_input, this)

        // The TypedArray must be recycled after use, so it is released in the finally block even
        // if a read throws.
        val attributes = context.obtainStyledAttributes(attrs, R.styleable.PhoneInput, 0, 0)

        try {
            // styleable indices: 0 = ime options, 1 = required flag, 2 = title resource
            isRequired = attributes.getBoolean(R.styleable.PhoneInput_phoneRequired, false)

            // -1 means no title attribute was set, and then the layout's own title text is kept.
            val labelResId =
                attributes.getResourceId(R.styleable.PhoneInput_phoneTitle, -1)

            val imeOptions =
                attributes.getInt(R.styleable.PhoneInput_android_imeOptions, EditorInfo.IME_ACTION_DONE)

            if (labelResId != -1) {
                phone_input_title.text = context.getString(labelResId)
            }

            phone_input.imeOptions = imeOptions

        } finally {
            attributes.recycle()
        }

        // Must run after inflation because it writes to the inflated child views, and it
        // initializes selectedCountry, which isValid and getPhoneNumber read.
        setSelectedCountry(DEFAULT_LOCALE)
    }

    fun setSelectedCountry(countryIso: String) {
        val countryIndex =
            countryList.indexOfIso(countryIso)
        selectedCountry = countryList[countryIndex]

        val flag = PhoneUtil.getFlag(context, selectedCountry)
        phone_input_flag.setImageDrawable(flag)

        val dialCode = PhoneUtil.getDialCode(selectedCountry)
        phone_input_code.text = dialCode

        phone_input.hint = PhoneUtil.getPhoneHint(selectedCountry)
        // Clears the old text so digits typed for the previous country are not checked or prefixed
        // with the new dial code.
        phone_input.text.clear()

        // The formatter is rebuilt per country because it is bound to the selected ISO; the
        // previous country's formatter is removed first.
        if (this::phoneInputWatcher.isInitialized) phone_input.removeTextChangedListener(phoneInputWatcher)
        phoneInputWatcher = PhoneFormatWatcher(selectedCountry.iso, this)

        phone_input.addTextChangedListener(phoneInputWatcher)
    }

    fun setOnFlagClickListener(listener: () -> Unit) {
        btn_country_select.setOnClickListener { listener() }
    }

    fun onTextChanged(listener: (String) -> Unit) {
        phone_input.afterTextChanged { listener(it) }
    }

    fun isValid(): Boolean {
        val input = phone_input.text.toString()

        // A blank optional field counts as valid, and getPhoneNumber then returns null.
        if (!isRequired && input.isBlank()) {
            return true
        }

        // A NumberParseException from PhoneUtil counts as invalid rather than escaping to the
        // caller.
        return try {
            PhoneUtil.isPhoneNumberValid(input, selectedCountry)
        } catch (exception : NumberParseException) {
            false
        }
    }

    /**
     * The required-and-blank check comes first, so an empty required field gets the empty message
     * instead of the invalid-number message; an optional blank field passes isValid and yields
     * null.
     */
    fun getError(): String? {
        val input = phone_input.text.toString()

        if (isRequired && input.isBlank()) {
            return requiredError
        }

        if (!isValid()) {
            return inputError
        }

        return null
    }

    /**
     * Returns null for invalid or blank input; otherwise it joins dial code and input, e.g. dial
     * code 852 and "9123 4567" become "+85291234567".
     */
    fun getPhoneNumber(): String? {
        val validNumber = isValid()

        val input = phone_input.text.toString()

        return if (validNumber && input.isNotBlank()) {
            formatNumber("${selectedCountry.dialCode}${input}")
        } else {
           null
        }
    }

    /**
     * Removing every non-digit means spaces, dashes or a plus already in the dial code never
     * survive; exactly one leading plus is added.
     */
    private fun formatNumber(phoneNumber: String): String{
        return "+" + phoneNumber.replace("[^0-9]".toRegex(), "")
    }

    fun updateErrorState() {
        val redColor = ContextCompat.getColor(context, R.color.red)
        val blueGrey = ContextCompat.getColor(context, R.color.grey_blue)
        val bgBlue = ContextCompat.getColor(context, R.color.grey_blue_opacity20)

        val isPhoneNumberValid = if(phone_input.text.isBlank() && !isRequired) true else isValid()

        // A valid state uses grey-blue for the title and a translucent fill for both dividers,
        // while an invalid state turns all three red.
        phone_input_title.setTextColor(if (isPhoneNumberValid) blueGrey else redColor)
        phone_input_code_divider.setBackgroundColor(if (isPhoneNumberValid) bgBlue else redColor)
        phone_input_divider.setBackgroundColor(if (isPhoneNumberValid) bgBlue else redColor)
    }

    /**
     * Recomputes the colours from the full text after each change it is notified of.
     */
    override fun afterTextChanged(input: Editable?) {
        updateErrorState()
    }

    /**
     * Only the finished text matters, so the before and during callbacks do nothing.
     */
    override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

    override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
}
