/*
 * Review summary showing the review count, the formatted average and five progress bars filled per
 * star value, all computed by RestaurantUtil from the review list. With an empty list it shows a
 * no-rating text and a dash and turns itself non-clickable, which also hides the arrow. setup must
 * run before any setClickable call, because the overridden setClickable uses the arrow view that
 * findViews fills.
 */
package com.lorvalia.user.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.lorvalia.network.model.review.OrderReview;
import com.lorvalia.network.util.RestaurantUtil;
import com.lorvalia.user.R;

import java.util.ArrayList;
import java.util.List;

public class RestaurantRatingLayout extends LinearLayout {

    private List<ProgressBar> restaurantRatingViews = new ArrayList<>();
    private Context context;
    private TextView restaurantReviewCount;
    private TextView restaurantReviewAverage;
    private ImageView restaurantRatingBtnArrow;

    public RestaurantRatingLayout(Context context) {
        super(context);
        this.context = context;
    }

    public RestaurantRatingLayout(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
    }

    public RestaurantRatingLayout(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
    }

    public void setup(List<OrderReview> reviewList) {
        findViews();

        // A null list throws NullPointerException here; only a non-empty list reaches
        // RestaurantUtil.
        if(reviewList.size() > 0) {
            // For three reviews this reads "3" followed by a space and the restaurant_rating_count
            // string.
            restaurantReviewCount.setText(String.valueOf(reviewList.size()).concat(" " + context.getString(R.string.restaurant_rating_count)));
            restaurantReviewAverage.setText(RestaurantUtil.getFormattedAverageRating(reviewList));

            // Bar i shows the progress for star value i + 1, so the first bar in findViews' order
            // is the one-star bar.
            for (int i = 0; i < restaurantRatingViews.size(); i++) {
                ProgressBar ratingView = restaurantRatingViews.get(i);
                ratingView.setProgress(RestaurantUtil.getRatingProgress(reviewList, i + 1));
            }
        } else {
            restaurantReviewCount.setText(context.getString(R.string.restaurant_no_rating_count));
            restaurantReviewAverage.setText("-");
            // Only the empty case changes clickability; a non-empty list leaves the current state
            // and arrow visibility as they are.
            this.setClickable(false);
        }
    }

    @Override
    public void setClickable(boolean clickable) {
        super.setClickable(clickable);
        if(clickable) {
            restaurantRatingBtnArrow.setVisibility(View.VISIBLE);
        } else {
            restaurantRatingBtnArrow.setVisibility(View.GONE);
        }
    }

    /**
     * Appends the bars in one-to-five order, which the loop in setup relies on.
     */
    private void findViews() {
        restaurantReviewCount = findViewById(R.id.restaurant_review_count);
        restaurantReviewAverage = findViewById(R.id.restaurant_review_average);
        restaurantRatingBtnArrow = findViewById(R.id.restaurant_rating_btn_arrow);

        for(int viewId : new Integer[]{
                R.id.progress_rating_1,
                R.id.progress_rating_2,
                R.id.progress_rating_3,
                R.id.progress_rating_4,
                R.id.progress_rating_5
        }) {
            ProgressBar ratingView = findViewById(viewId);
            restaurantRatingViews.add(ratingView);
        }
    }
}
