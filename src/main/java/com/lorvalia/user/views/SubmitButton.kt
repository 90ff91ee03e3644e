/*
 * Wraps an inflated label and progress bar in a frame that acts as a single submit button with
 * disabled and loading looks. XML attributes set the initial disabled flag, a light or dark theme
 * and the label text. updateDisabledState swaps the background, text color and enabled state, and
 * updateLoadingState swaps the label for the spinner. Click listeners are set on both the frame
 * and the inner label.
 */
package com.lorvalia.user.views

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import android.widget.ProgressBar
import android.widget.TextView
import androidx.core.content.ContextCompat
import com.lorvalia.user.R

class SubmitButton(context: Context, attrs: AttributeSet?) : FrameLayout(context, attrs) {

    private var isDisabled = false
    private var isLightTheme = false

    init {
        val inflater = context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
        inflater.apply {
            inflate(R.layout.view_submit_button, this@SubmitButton)
        }

        // The typed array is recycled in finally even if reading an attribute or applying the
        // state throws.
        val ta = context.obtainStyledAttributes(attrs, R.styleable.SubmitButton, 0, 0)

        try {
            isDisabled = ta.getBoolean(R.styleable.SubmitButton_isDisabled, false)
            isLightTheme = ta.getBoolean(R.styleable.SubmitButton_isLightTheme, false)
            // -1 marks a missing submitText attribute, which leaves the layout's own text.
            val submitText = ta.getResourceId(R.styleable.SubmitButton_submitText, -1)

            if (submitText != -1) {
                findViewById<TextView>(R.id.submit_button).apply { text = context.getString(submitText) }
            }
            // Runs after isLightTheme is read, because the disabled look depends on the theme.
            updateDisabledState(isDisabled)
        } finally {
            ta.recycle()
        }
    }

    /**
     * Reports the flag read from XML, because updateDisabledState takes its own parameter and
     * never writes this field.
     */
    fun isDisabled() = isDisabled

    /**
     * The same listener also goes on the label, so a tap handled by either view reaches it.
     */
    override fun setOnClickListener(l: OnClickListener?) {
        super.setOnClickListener(l)
        findViewById<TextView>(R.id.submit_button).setOnClickListener(l)
    }

    /**
     * Enabled gives the orange background with white text. Disabled takes the theme's drawable and
     * color and switches off the label's enabled and clickable flags.
     */
    fun updateDisabledState(isDisabled: Boolean) {
        val disabledDrawable = if (isLightTheme) R.drawable.rounded_disabled_button_light
                               else R.drawable.rounded_disabled_button_dark
        val disabledColor    = if (isLightTheme) R.color.color_disabled_light
                               else R.color.color_disabled_dark
        val drawable         = if (!isDisabled) R.drawable.rounded_orange_button
                               else disabledDrawable
        this.findViewById<TextView>(R.id.submit_button).apply {
            background = ContextCompat.getDrawable(this@SubmitButton.context, drawable)
            val colorId = if (!isDisabled) R.color.white else disabledColor
            findViewById<TextView>(R.id.submit_button).setTextColor(ContextCompat.getColor(context, colorId))
            isEnabled = !isDisabled
            isClickable = !isDisabled
        }
        // The frame is disabled too, or a touch the disabled text passes on would still run the
        // listener through it.
        isEnabled = !isDisabled
    }

    /**
     * While loading the label is gone and the spinner shows in its place; the enabled state is
     * left as it was.
     */
    fun updateLoadingState(isLoading: Boolean) {
        this.findViewById<TextView>(R.id.submit_button).visibility          = if (isLoading) View.GONE else View.VISIBLE
        this.findViewById<ProgressBar>(R.id.submit_button_loading).visibility = if (isLoading) View.VISIBLE else View.GONE
    }

}
