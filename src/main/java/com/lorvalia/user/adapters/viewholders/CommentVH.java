/*
 * Binds the views of one review row and turns a long press on the comment area into a report
 * request. The long-click listener reads ratingOrder at press time and passes it to the
 * ReportCommentCallback, so ratingOrder must be set on each bind.
 */
package com.lorvalia.user.adapters.viewholders;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.lorvalia.network.model.review.OrderReview;
import com.lorvalia.user.R;
import com.lorvalia.user.callbacks.ReportCommentCallback;
import com.lorvalia.user.views.RatingItemLayout;

/**
 * This is the ViewHolder class for the comments/reviews page
 */

public class CommentVH extends RecyclerView.ViewHolder {

    private ReportCommentCallback reportCallback;

    public ImageView userImage;
    public ProgressBar userImageLoading;
    public TextView userName, commentDate, comment;
    public RatingItemLayout ratingItem;

    /**
     * Read only when the row is long-pressed. If it was never assigned, the callback receives
     * null.
     */
    public OrderReview ratingOrder;

    public CommentVH(View itemView, final ReportCommentCallback reportCallback) {
        super(itemView);
        this.reportCallback = reportCallback;

        userImage = itemView.findViewById(R.id.user_image);
        userName = itemView.findViewById(R.id.user_name);
        commentDate = itemView.findViewById(R.id.comment_date);
        comment = itemView.findViewById(R.id.comment);
        userImageLoading = itemView.findViewById(R.id.user_image_loading);
        ratingItem = itemView.findViewById(R.id.rating_item);

        LinearLayout commentLayout = itemView.findViewById(R.id.comment_layout);
        commentLayout.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                reportCallback.onReportCommentCallback(ratingOrder);
                // Returning true marks the long press as handled, so no ordinary click fires after
                // it.
                return true;
            }
        });
    }
}
