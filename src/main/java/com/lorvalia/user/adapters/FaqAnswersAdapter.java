/*
 * Shows an FAQ answer as a list of rows, each either a remote image or a block of text whose link
 * ranges open a URL when tapped. getItemViewType picks each row's type from isImage,
 * onCreateViewHolder builds the matching holder, and onBindViewHolder casts back to that holder
 * and calls its setup. Both holders are inner classes, so they use the adapter's context to load
 * images, resolve colours and start the viewing activity.
 */
package com.lorvalia.user.adapters;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.lorvalia.network.model.prismic.Span;
import com.lorvalia.network.model.prismic.faq.FaqAnswer;
import com.lorvalia.user.R;
import com.lorvalia.user.listeners.others.ImageLoadingListener;

import io.supercharge.shimmerlayout.ShimmerLayout;

import java.util.List;

public class FaqAnswersAdapter extends RecyclerView.Adapter {

    private Context context;
    private List<FaqAnswer> faqAnswers;

    /**
     * Row type codes; any answer that is not an image falls to TYPE_TEXT, so the text holder is
     * the default.
     */
    private static final int TYPE_TEXT = 1;
    private static final int TYPE_IMAGE = 2;

    public FaqAnswersAdapter(Context context, List<FaqAnswer> faqAnswers) {
        this.context = context;
        this.faqAnswers = faqAnswers;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view;

        // Only TYPE_IMAGE gets the image layout; every other type value falls through to the text
        // holder below.
        if (viewType == TYPE_IMAGE) {
            view = LayoutInflater.from(parent.getContext()).inflate(R.layout.view_faq_answer_image, null);
            return new FaqAnswerImageVH(view);
        }

        view = LayoutInflater.from(parent.getContext()).inflate(R.layout.view_faq_answer_text, null);
        return new FaqAnswerTextVH(view);

    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        FaqAnswer answer = faqAnswers.get(position);
        // The cast holds because getItemViewType returns the same type that onCreateViewHolder
        // used to build this holder.
        if (getItemViewType(position) == TYPE_IMAGE) {
            ((FaqAnswerImageVH) holder).setup(answer);
        } else {
            ((FaqAnswerTextVH) holder).setup(answer);
        }
    }

    @Override
    public int getItemCount() {
        return faqAnswers.size();
    }

    @Override
    public int getItemViewType(int position) {
        if (faqAnswers.get(position).isImage()) {
            return TYPE_IMAGE;
        }
        return TYPE_TEXT;
    }

    @Override
    public long getItemId(int position) {
        // Ids equal the row position, so they name a slot rather than a particular answer.
        return position;
    }

    private class FaqAnswerImageVH extends RecyclerView.ViewHolder {
        private ImageView answerImage;
        private ShimmerLayout answerShimmer;

        private FaqAnswerImageVH(View itemView) {
            super(itemView);
            answerShimmer = itemView.findViewById(R.id.faq_answer_shimmer);
            answerImage = itemView.findViewById(R.id.faq_answer_image);
        }

        private void setup(FaqAnswer answer) {
            // With a null URL no request is made, so no listener is attached to the shimmer
            // either.
            if (answer.getUrl() != null) {
                Glide.with(context)
                        .load(answer.getUrl())
                        .listener(new ImageLoadingListener<>(answerShimmer))
                        .into(answerImage);
            }
        }
    }

    private class FaqAnswerTextVH extends RecyclerView.ViewHolder {
        private TextView answerText;

        private FaqAnswerTextVH(View itemView) {
            super(itemView);
            answerText = itemView.findViewById(R.id.faq_answer_text);
        }

        private void setup(FaqAnswer answer) {
            // Links are built only when there is at least one span; otherwise the plain text is
            // set and no movement method is installed.
            if (answer.getSpans() != null && answer.getSpans().size() > 0) {
                answerText.setText(getAnswerTextWithLink(answer.getText(), answer.getSpans()));
                // A ClickableSpan receives taps only when the TextView has a LinkMovementMethod;
                // the transparent highlight stops the tapped range from being painted.
                answerText.setMovementMethod(LinkMovementMethod.getInstance());
                answerText.setHighlightColor(Color.TRANSPARENT);

            } else {
                answerText.setText(answer.getText());
            }
        }

        private SpannableString getAnswerTextWithLink(String text, List<Span> spans) {
            SpannableString spannableString = new SpannableString(text);

            // Each span covers [start, end), so for "See our site" with start 4 and end 12 the
            // link is "our site"; indices outside the text make setSpan throw.
            for (Span span : spans) {
                spannableString.setSpan(new ClickableSpan() {
                    @Override
                    public void onClick(View view) {
                        // The URL is read at tap time and opened with an ACTION_VIEW intent
                        // started from the adapter's context.
                        Uri uri = Uri.parse(span.getData().getUrl());
                        context.startActivity(new Intent(Intent.ACTION_VIEW, uri));
                    }

                    @Override
                    public void updateDrawState(@NonNull TextPaint ds) {
                        // The default link styling is applied first, and then the underline is
                        // turned off.
                        super.updateDrawState(ds);
                        ds.linkColor = ContextCompat.getColor(context, R.color.oopsieOrange);
                        ds.setUnderlineText(false);
                    }
                }, span.getStart(), span.getEnd(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            }

            return spannableString;
        }
    }

}
