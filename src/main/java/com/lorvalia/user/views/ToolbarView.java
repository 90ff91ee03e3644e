/*
 * Toolbar with an exit icon, a title, an action text button and a loading spinner, inflated from
 * view_toolbar and configured from XML attributes in its constructor. The public methods then
 * change the title text and fade, the action button and the loading state. showLoading and
 * hideLoading swap the spinner and the action button so that one of them shows.
 */
package com.lorvalia.user.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.text.SpannableString;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;

import com.lorvalia.user.R;
import com.lorvalia.user.helpers.utils.LayoutUtil;

public class ToolbarView extends LinearLayout {

    private ImageView btnExit;
    private TextView btnAction;
    private ProgressBar loadingAction;
    private TextView titleView;

    /**
     * The only constructor; setup runs here, so every child field is set once construction
     * returns.
     */
    public ToolbarView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        this.setup(context, attrs);
    }

    public void setTitle(String title) {
        titleView.setText(title);
    }

    public void setTitle(SpannableString title) {
        titleView.setText(title);
    }

    public void setActionButtonText(String title) {
        btnAction.setText(title);
    }

    /**
     * INVISIBLE keeps the button's space, unlike the GONE used in setup when no action text is
     * given.
     */
    public void hideActionButton() {
        btnAction.setVisibility(View.INVISIBLE);
    }

    public void showActionButton() {
        btnAction.setVisibility(View.VISIBLE);
    }

    public void setBtnExitClickListener(OnClickListener onClickListener) {
        btnExit.setOnClickListener(onClickListener);
    }

    public void setBtnActionClickListener(OnClickListener onClickListener) {
        btnAction.setOnClickListener(onClickListener);
    }

    /**
     * Fades title alpha to 1 over 300 ms from its current value, including an alpha set from
     * toolbarTitleAlpha.
     */
    public void showTitle() {
        titleView.clearAnimation();
        titleView.animate().alpha(1f).setDuration(300);
    }

    public void hideTitle() {
        titleView.clearAnimation();
        titleView.animate().alpha(0f).setDuration(300);
    }

    /**
     * The spinner takes the action button's place; hideLoading makes the button VISIBLE even if
     * setup had made it GONE for lack of action text.
     */
    public void showLoading() {
        loadingAction.setVisibility(VISIBLE);
        btnAction.setVisibility(INVISIBLE);
    }

    public void hideLoading() {
        loadingAction.setVisibility(GONE);
        btnAction.setVisibility(VISIBLE);
    }

    /**
     * Inflates the toolbar layout and applies the styled attributes. Without an action
     * text the action button is hidden.
     */
    private void setup(Context context, AttributeSet attrs) {
        // Inflating with this as root attaches view_toolbar's children directly, so findViews can
        // only run after it.
        LayoutInflater layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        layoutInflater.inflate(R.layout.view_toolbar, this);
        this.findViews();

        TypedArray typedArray =
                context.obtainStyledAttributes(attrs, R.styleable.ToolbarView, 0, 0);

        try {
            // -1 marks an absent attribute.
            int btnExitIcon = typedArray.getResourceId(R.styleable.ToolbarView_toolbarExitIcon, -1);
            int btnExitBackground = typedArray.getResourceId(R.styleable.ToolbarView_toolbarExitIconBackground, -1);
            int titleText = typedArray.getResourceId(R.styleable.ToolbarView_toolbarTitleText, -1);
            // The float default is -1 as well, so an explicit alpha of -1 counts as absent; usable
            // alphas run from 0 to 1.
            float titleAlpha = typedArray.getFloat(R.styleable.ToolbarView_toolbarTitleAlpha, -1);
            int titleTextColor = typedArray.getResourceId(R.styleable.ToolbarView_toolbarTitleColor, -1);
            int btnActionText = typedArray.getResourceId(R.styleable.ToolbarView_toolbarActionText, -1);


            if (btnExitIcon != -1) {
                Drawable icon = ContextCompat.getDrawable(context, btnExitIcon);
                btnExit.setImageDrawable(icon);
            }

            if(btnExitBackground != -1) {
                Drawable btnExitBackgroundDrawable = ContextCompat.getDrawable(context, btnExitBackground);
                btnExit.setBackground(btnExitBackgroundDrawable);
            }

            if (titleText != -1) {
                titleView.setText(context.getString(titleText));
            }

            if (titleAlpha != -1) {
                titleView.setAlpha(titleAlpha);
            }

            if (titleTextColor != -1) {
                titleView.setTextColor(ContextCompat.getColor(context, titleTextColor));
            }

            if (btnActionText != -1) {
                btnAction.setText(context.getString(btnActionText));
            } else {
                btnAction.setVisibility(GONE);
                LayoutUtil.setMargins(titleView, 0, 0, 24, 0);
            }

        } finally {
            // recycle sits in finally so the TypedArray is returned even if a lookup such as
            // getDrawable throws.
            typedArray.recycle();
        }
    }


    private void findViews() {
        btnExit = findViewById(R.id.btn_exit);
        // The title id comes from com.lorvalia.user.app.R, unlike the other three ids, which come
        // from com.lorvalia.user.R.
        titleView = findViewById(com.lorvalia.user.app.R.id.toolbar_title);
        btnAction = findViewById(R.id.btn_action);
        loadingAction = findViewById(R.id.loading_action);
    }
}
