/*
 * Menu row that sets the text of its child TextView menu_item_text and an optional icon on its
 * left. Each setup overload looks the TextView up again, so the row's layout must already contain
 * that id when setup runs.
 */
package com.lorvalia.user.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.annotation.StringRes;

import com.lorvalia.user.R;

public class MenuItemView extends LinearLayout {

    public MenuItemView(Context context) {
        super(context);
    }

    public MenuItemView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public MenuItemView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setup(@StringRes int title) {
        TextView titleView =  findViewById(R.id.menu_item_text);
        titleView.setText(getContext().getString(title));
        // Passing 0 for every side clears any icon left by an earlier setup call on a reused row.
        titleView.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);

    }

    /**
     * drawableId goes to the left drawable slot; 0 means no icon.
     */
    public void setup(@StringRes int title, int drawableId) {
        TextView titleView =  findViewById(R.id.menu_item_text);
        titleView.setText(getContext().getString(title));
        titleView.setCompoundDrawablesWithIntrinsicBounds(drawableId, 0, 0, 0);
    }

    public void setup(String title, int drawableId) {
        TextView titleView = findViewById(R.id.menu_item_text);
        titleView.setText(title);
        titleView.setCompoundDrawablesWithIntrinsicBounds(drawableId, 0, 0, 0);
    }

}
