/*
 * Empty-list placeholder that fills a title and a message TextView with string resources in one of
 * two color schemes. It inflates nothing itself, so its layout must already hold children with the
 * ids list_empty_state_title and list_empty_state_message when either setup method runs. Each
 * setup call looks both views up again before coloring and filling them.
 */
package com.lorvalia.user.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.annotation.StringRes;
import androidx.core.content.ContextCompat;

import com.lorvalia.user.R;

public class ListEmptyStateView extends LinearLayout {

    private TextView titleView;
    private TextView messageView;

    public ListEmptyStateView(Context context) {
        super(context);
    }

    public ListEmptyStateView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public ListEmptyStateView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }


    /**
     * Dark text colors for a light backdrop; it looks the views up first, so no earlier
     * initialization call is needed.
     */
    public void setupOnWhiteBackground(@StringRes int titleId, @StringRes int messageId){
        findViews();
        titleView.setTextColor(ContextCompat.getColor(getContext(), R.color.oopsieBlackDark));
        messageView.setTextColor(ContextCompat.getColor(getContext(), R.color.dark_blue));
        titleView.setText(getContext().getString(titleId));
        messageView.setText(getContext().getString(messageId));
    }

    public void setupOnBlackBackground(@StringRes int titleId, @StringRes int messageId) {
        findViews();
        titleView.setTextColor(ContextCompat.getColor(getContext(), R.color.white));
        messageView.setTextColor(ContextCompat.getColor(getContext(), R.color.grey_blue));
        titleView.setText(getContext().getString(titleId));
        messageView.setText(getContext().getString(messageId));
    }

    /**
     * Both setup methods call this before touching the fields, because the constructors leave them
     * null.
     */
    private void findViews() {
        titleView = findViewById(R.id.list_empty_state_title);
        messageView = findViewById(R.id.list_empty_state_message);
    }

}
