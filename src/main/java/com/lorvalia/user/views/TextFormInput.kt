/*
 * A labelled single-line form field inflated from view_form_text_input and set up from XML
 * attributes for title, hint, input type, IME action and whether it is required. isValid checks
 * the text against the password or email pattern in ValidationUtil and the required rule; getError
 * turns a failed check into a message, and updateErrorState turns the title and divider red. The
 * init block hooks updateErrorState to text changes, so the colours follow the input as it is
 * typed.
 */
package com.lorvalia.user.views

import android.content.Context
import android.text.InputType
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.inputmethod.EditorInfo
import android.widget.LinearLayout
import androidx.core.content.ContextCompat
import com.lorvalia.user.R
import com.lorvalia.user.helpers.afterTextChanged
import com.lorvalia.user.helpers.utils.ValidationUtil
import kotlinx.android.synthetic.main.view_form_text_input.view.*

class TextFormInput @JvmOverloads constructor(context: Context, attrs: AttributeSet?) : LinearLayout(context, attrs) {

    // Message for a type-specific failure, fixed at inflation; null for any input type other than
    // the exact email or password combinations.
    private val inputTypeError: String?
    private val requiredError: String = context.getString(R.string.error_validation_empty)
    val isRequired: Boolean

    init {
        val inflater = context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
        inflater.inflate(R.layout.view_form_text_input, this)

        // The typed array must be recycled, hence the finally block around every read.
        val attributes = context.obtainStyledAttributes(attrs, R.styleable.TextFormInput, 0, 0)
        try {
            // Attribute indices within R.styleable.TextFormInput
            this.isRequired = attributes.getBoolean(R.styleable.TextFormInput_isRequired, false)

            val titleId = attributes.getResourceId(R.styleable.TextFormInput_inputTitle, -1)
            val hintId = attributes.getResourceId(R.styleable.TextFormInput_android_hint, -1)
            // Without an android:inputType attribute the field is capitalised sentence text, which
            // matches neither validated type.
            val inputTypes = attributes.getInt(R.styleable.TextFormInput_android_inputType, InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_FLAG_CAP_SENTENCES)
            val imeOptions = attributes.getInt(R.styleable.TextFormInput_android_imeOptions, EditorInfo.IME_ACTION_DONE)

            if (titleId != -1) text_input_title.text = context.getString(titleId)
            if (hintId != -1) text_input.hint = context.getString(hintId)
            text_input.inputType = inputTypes
            text_input.imeOptions = imeOptions

            // Matched on the whole int: email is 0x01 or 0x20, giving 0x21, so an email type that
            // also carries a capitalisation flag has a different value and gets null here.
            inputTypeError = when (inputTypes) {
                InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS -> context.getString(R.string.error_validation_email)
                InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_PASSWORD -> context.getString(R.string.error_validation_password)
                else -> null
            }
            text_input.afterTextChanged {
                updateErrorState()
            }
        } finally {
            attributes.recycle()
        }
    }

    fun onTextChanged(listener: (text: String) -> Unit) {
        with(text_input) { afterTextChanged(listener) }
    }

    fun getInput() = text_input.text.toString()

    fun isValid(): Boolean {
        val inputType = text_input.inputType
        val input = getInput()

        // A blank optional field is valid whatever its type.
        if (!isRequired && input.isBlank()) {
            return true
        }

        // find() accepts a match anywhere in the password, while the email check below needs
        // matches() over the whole string.
        if (inputType == (InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_PASSWORD) && !ValidationUtil.passwordPattern.matcher(input).find()) {
            return false
        }

        if (inputType == (InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS) && !ValidationUtil.emailPattern.matcher(input).matches()) {
            return false
        }

        if (isRequired && input.isBlank()) {
            return false
        }

        return true
    }

    fun getError(): String? {
        if (isValid()) return null
        // A type error takes precedence, so a required email field left blank gives the email
        // message, not requiredError.
        return inputTypeError ?: if (isRequired) requiredError else null
    }

    fun updateErrorState() {
        val red = ContextCompat.getColor(context, R.color.red)
        val blueGrey = ContextCompat.getColor(context, R.color.grey_blue)
        val greyBlueOpacity = ContextCompat.getColor(context, R.color.grey_blue_opacity20)

        val isNotValid = !isValid()
        text_input_title.setTextColor(if (isNotValid) red else blueGrey)
        input_divider.setBackgroundColor(if (isNotValid) red else greyBlueOpacity)
    }
}
