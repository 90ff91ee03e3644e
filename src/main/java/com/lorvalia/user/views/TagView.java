/*
 * Toggleable tag chip. A click first reports its tagId to the given callback, then flips its own
 * selected flag and swaps background and text color to match. deselectTag resets the look without
 * notifying the callback, so a caller using it must update its own selection state too.
 */
package com.lorvalia.user.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.core.content.ContextCompat;

import com.lorvalia.user.R;
import com.lorvalia.user.callbacks.TagSelectionCallback;

public class TagView extends AppCompatTextView {

    /**
     * -1 until setTagId runs; TagGroupLayout assigns ids starting at 1.
     */
    private int tagId = -1;
    private Context context;
    private boolean isTagSelected = false;

    public TagView(Context context) {
        super(context);
        this.context = context;
    }

    public TagView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
    }

    public TagView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
    }

    public int getTagId() {
        return tagId;
    }

    public void setTagId(int tagId) {
        this.tagId = tagId;
    }

    /**
     * tagId is read at click time, not when the listener is set, so a later setTagId still takes
     * effect.
     */
    public void setClickListener(final TagSelectionCallback selectionCallback) {
        this.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                selectionCallback.onTagSelection(tagId);
                toogleTagSelectState();
            }
        });
    }

    public void deselectTag() {
        isTagSelected = false;
        updateTagStyle();
    }

    private void toogleTagSelectState() {
        isTagSelected =!isTagSelected;
        updateTagStyle();
    }

    /**
     * Picks one of two ripple backgrounds and white or grey text according to isTagSelected.
     */
    private void updateTagStyle() {
        if(isTagSelected) {
            this.setBackground(ContextCompat.getDrawable(context, R.drawable.ripple_rect_white_on_grey));
            this.setTextColor(ContextCompat.getColor(context, R.color.white));
        } else {
            this.setBackground(ContextCompat.getDrawable(context, R.drawable.ripple_rect_grey_on_stroke_grey));
            this.setTextColor(ContextCompat.getColor(context, R.color.grey));
        }
    }
}
