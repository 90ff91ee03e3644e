/*
 * A compound menu button that inflates its own layout and shows an optional menuButtonText string
 * resource set in XML. Click listeners go to both the outer view and the inner menu_button layout.
 */
package com.lorvalia.user.views

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.LinearLayout
import android.widget.TextView
import androidx.annotation.StringRes
import com.lorvalia.user.R

class MenuButton(context: Context, attrs: AttributeSet?) : LinearLayout(context, attrs) {
    init {
        val inflater = context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
        inflater.inflate(R.layout.view_menu_button, this)

        val array = context.obtainStyledAttributes(
            attrs, R.styleable.MenuButton, 0, 0)

        try {
            // first attribute of the MenuButton styleable
            val resource = array.getResourceId(R.styleable.MenuButton_menuButtonText, -1)

            // -1 is the default returned when the attribute is absent, which keeps the layout's
            // own text.
            if (resource != -1) {
                findViewById<TextView>(R.id.menu_button_text).text = context.getString(resource)
            }
        } finally {
            // Recycled in finally so the TypedArray is released even if getString throws.
            array.recycle()
        }
    }

    fun setText(@StringRes stringId: Int) {
        findViewById<TextView>(R.id.menu_button_text).text = context.getString(stringId)
    }

    override fun setOnClickListener(listener: OnClickListener?) {
        super.setOnClickListener(listener)
        // Also set on the inner layout, so clicks it handles reach the same listener.
        findViewById<LinearLayout>(R.id.menu_button).setOnClickListener(listener)
    }
}
