/*
 * Binds each order review to a comment row showing the reviewer's full name, the comment text, the
 * time elapsed since the review was inserted, and its rating. The avatar first gets a random
 * placeholder drawable. When the reviewer has an image, Glide replaces the placeholder with the
 * small image, and a loading view is shown and handed to the load listener. Each holder is built
 * with the report callback and is given the review it shows.
 */
package com.lorvalia.user.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.lorvalia.network.model.review.OrderReview;
import com.lorvalia.user.R;
import com.lorvalia.user.adapters.viewholders.CommentVH;
import com.lorvalia.user.callbacks.ReportCommentCallback;
import com.lorvalia.user.helpers.utils.GeneralUtil;
import com.lorvalia.user.listeners.others.ImageLoadingListener;

import java.util.List;

public class CommentsAdapter extends RecyclerView.Adapter<CommentVH> {

    private Context context;
    private List<OrderReview> ratings;
    private ReportCommentCallback reportCallback;

    public CommentsAdapter (Context ct, ReportCommentCallback reportCallback, List<OrderReview> items) {
        this.context = ct;
        this.reportCallback = reportCallback;
        this.ratings = items;
    }

    @NonNull
    @Override
    public CommentVH onCreateViewHolder(@NonNull ViewGroup viewGroup, int viewType) {
        View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.comment_item, null);
        return new CommentVH(view, reportCallback);
    }

    @Override
    public void onBindViewHolder (@NonNull final CommentVH vh, int position) {

        OrderReview rating = ratings.get(position);
        vh.ratingOrder = rating;

        vh.userName.setText(rating.getUser().getFullName());
        // The placeholder is set first so that the row shows an avatar whether or not a photo
        // exists.
        vh.userImage.setImageDrawable(GeneralUtil.getRandomProfilePicHolder(context));
        vh.comment.setText(rating.getComment());
        vh.commentDate.setText(GeneralUtil.getElapsedTime(context, rating.getInsertedAt()));
        vh.ratingItem.setup(rating.getRating());

        // Only reviewers who have an image start a network load. The loading view is made visible
        // here and passed to the listener.
        if (null != rating.getUser().getImage()) {
            vh.userImageLoading.setVisibility(View.VISIBLE);
            // Loads the small size of the reviewer's image and uses a placeholder from the same
            // getter while the load runs.
            Glide.with(context).load(rating.getUser().getImage().getSmall())
                    .apply(RequestOptions.placeholderOf(GeneralUtil.getRandomProfilePicHolder(context)))
                    .listener(new ImageLoadingListener<>(vh.userImageLoading))
                    .into(vh.userImage);
        }
    }

    /**
     * Returning the position gives every row its own view type, so a holder is only ever reused
     * for the same position.
     */
    @Override
    public int getItemViewType(int position) {
        return position;
    }

    /**
     * Ids equal positions, so an id follows the row's place in the list rather than the review
     * itself.
     */
    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getItemCount() {
        return ratings.size();
    }
}
