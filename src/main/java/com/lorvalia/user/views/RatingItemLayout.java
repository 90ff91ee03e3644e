/*
 * Five-star rating row built from the child ImageViews rating_1 to rating_5. setup(int) only
 * paints a fixed rating, while the TextView overloads also make each star clickable. A click
 * stores the 1-based rating, writes the matching label from the rating_labels array into the
 * supplied title view, repaints the stars and notifies the optional callback.
 */
package com.lorvalia.user.views;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.lorvalia.user.R;
import com.lorvalia.user.callbacks.RatingSelectionCallback;
import com.lorvalia.user.helpers.utils.LayoutUtil;

import java.util.ArrayList;
import java.util.List;

public class RatingItemLayout extends LinearLayout {

    private List<ImageView> ratingImageViews = new ArrayList<>();
    private RatingSelectionCallback selectionCallback;
    private Context context;
    private TextView ratingTitle;
    private String[] ratingLabels;
    /**
     * Stays -1 until a star is clicked; setup(int) does not change it.
     */
    private int rating = -1;

    public RatingItemLayout(Context context) {
        super(context);
        this.context = context;

    }

    public RatingItemLayout(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
    }

    public RatingItemLayout(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
    }

    public void setup(int rating) {
        findViews();
        showRating(rating);
    }

    /**
     * Centers this layout with wrap-content params and attaches click handling; the title view is
     * stored before the listeners exist, so clicks always find it set.
     */
    public void setup(TextView ratingTitle) {
        findViews();
        this.ratingTitle = ratingTitle;
        LinearLayout.LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        params.gravity = Gravity.CENTER;
        setLayoutParams(params);
        setupClickListener();
    }

    /**
     * The callback is assigned after the listeners are attached; they read the field at click
     * time, so it still takes effect.
     */
    public void setup(TextView ratingTitle, RatingSelectionCallback selectionCallback) {
        setup(ratingTitle);
        this.selectionCallback = selectionCallback;
    }

    private void setupClickListener() {
        // rating_labels needs at least five entries, or a click on a later star throws
        // ArrayIndexOutOfBoundsException.
        ratingLabels = getResources().getStringArray(R.array.rating_labels);
        for (ImageView imageView : ratingImageViews) {
            // pos is the 0-based slot captured per listener: the third star yields rating 3 and
            // label ratingLabels[2].
            final int pos = ratingImageViews.indexOf(imageView);
            makeViewClickable(imageView);
            imageView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    rating = pos + 1;
                    ratingTitle.setText(ratingLabels[pos]);
                    showRating(pos + 1);
                    triggerCallback();
                }
            });
        }
    }

    private void triggerCallback() {
        if(selectionCallback != null) selectionCallback.onRatingSelection(rating);
    }

    public int getRating() {
        return rating;
    }

    /**
     * Fills every star whose 1-based slot is at most rating: rating 3 fills slots 1 to 3 and
     * empties 4 and 5; 0 or -1 fills none.
     */
    private void showRating(int rating) {
        Drawable ratingDrawable = context.getDrawable(R.drawable.ic_rating);
        Drawable noRatingDrawable = context.getDrawable(R.drawable.ic_no_rating);

        for(ImageView imageView : ratingImageViews) {
            imageView.setImageDrawable(rating >= ratingImageViews.indexOf(imageView) + 1 ? ratingDrawable : noRatingDrawable);
        }
    }

    /**
     * Enlarges the star to 26dp square, gives it an oval ripple background and, only for stars
     * that already have a right margin, sets that margin from margin_smaller.
     */
    private void makeViewClickable(ImageView imageView) {
        imageView.requestLayout();
        MarginLayoutParams params = (MarginLayoutParams) imageView.getLayoutParams();
        imageView.getLayoutParams().width = LayoutUtil.convertDpToPixel(26f, context);
        imageView.getLayoutParams().height = LayoutUtil.convertDpToPixel(26f, context);
        imageView.setBackground(context.getDrawable(R.drawable.ripple_oval_white));
        if(params.rightMargin > 0) {
            params.rightMargin = LayoutUtil.convertDpToPixel(context.getResources().getDimension(R.dimen.margin_smaller), context);
        }
        imageView.setClickable(true);
    }

    /**
     * List order gives each star its value in showRating and in the click handlers.
     */
    private void findViews() {
        for(int viewId : new Integer[]{
                R.id.rating_1,
                R.id.rating_2,
                R.id.rating_3,
                R.id.rating_4,
                R.id.rating_5
        }) {
            ImageView ratingView = findViewById(viewId);
            ratingImageViews.add(ratingView);
        }
    }

}
