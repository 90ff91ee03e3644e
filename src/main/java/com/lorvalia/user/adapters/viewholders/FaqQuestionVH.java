/*
 * Shows one FAQ question as a MenuItemView row and reports taps with the whole FaqContent, so the
 * callback receives the full entry rather than only the title.
 */
package com.lorvalia.user.adapters.viewholders;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.lorvalia.network.model.prismic.faq.FaqContent;
import com.lorvalia.network.model.prismic.faq.FaqQuestion;
import com.lorvalia.user.R;
import com.lorvalia.user.callbacks.FaqQuestionClickCallback;
import com.lorvalia.user.views.MenuItemView;

/**
 * This is the ViewHolder class for the FAQ question page
 */

public class FaqQuestionVH extends RecyclerView.ViewHolder {

    private MenuItemView faqQuestion;
    private FaqQuestionClickCallback onQuestionClick;

    public FaqQuestionVH(View itemView, FaqQuestionClickCallback onQuestionClick) {
        super(itemView);

        this.onQuestionClick = onQuestionClick;
        faqQuestion = itemView.findViewById(R.id.menu_item);
    }

    public void setup(final FaqContent faqContent) {
        // The title comes only from the first question element, cast to FaqQuestion. An empty list
        // or a different element type throws here.
        String title = ((FaqQuestion) faqContent.getQuestion().get(0)).getText();
        faqQuestion.setup(title, 0);
        // The listener is replaced on every setup call, so it reports the content bound most
        // recently.
        faqQuestion.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onQuestionClick.onFaqQuestionClick(faqContent);
            }
        });
    }
}
