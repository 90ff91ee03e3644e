/*
 * Shows one FAQ topic as a MenuItemView row and hands the tapped Result to FaqClickCallback. setup
 * must be called on each bind because it sets both the title and the listener.
 */
package com.lorvalia.user.adapters.viewholders;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.lorvalia.network.model.prismic.Result;
import com.lorvalia.network.model.prismic.faq.FaqTitle;
import com.lorvalia.user.R;
import com.lorvalia.user.callbacks.FaqClickCallback;
import com.lorvalia.user.views.MenuItemView;

/**
 * This is the ViewHolder class for the FAQ title/topic page
 */

public class FaqTitleVH extends RecyclerView.ViewHolder {

    private MenuItemView faqItem;
    private FaqClickCallback onFaqClick;

    public FaqTitleVH(View itemView, FaqClickCallback onFaqClick) {
        super(itemView);

        this.onFaqClick = onFaqClick;
        faqItem = itemView.findViewById(R.id.menu_item);
    }

    public void setup(final Result faq) {
        // The title comes from the first title element, cast to FaqTitle. An empty list or a
        // different element type throws here.
        String title = ((FaqTitle) faq.getData().getTitle().get(0)).getText();
        faqItem.setup(title, 0);
        faqItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onFaqClick.onFaqClick(faq);
            }
        });
    }
}
