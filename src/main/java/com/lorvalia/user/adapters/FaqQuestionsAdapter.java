/*
 * Lists FAQ questions, one menu-item row per FaqContent, and hands the shared click callback to
 * every holder so a tap on a row reaches the caller.
 */
package com.lorvalia.user.adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.lorvalia.network.model.prismic.faq.FaqContent;
import com.lorvalia.user.R;
import com.lorvalia.user.adapters.viewholders.FaqQuestionVH;
import com.lorvalia.user.callbacks.FaqQuestionClickCallback;

import java.util.List;

public class FaqQuestionsAdapter extends RecyclerView.Adapter<FaqQuestionVH> {

    private FaqQuestionClickCallback faqQuestionClickCallback;
    /**
     * Kept by reference, not copied, so changes the caller makes appear once the adapter is
     * notified.
     */
    private List<FaqContent> faqContents;

    public FaqQuestionsAdapter(FaqQuestionClickCallback faqQuestionClickCallback,
                               List<FaqContent> faqContents) {
        this.faqQuestionClickCallback = faqQuestionClickCallback;
        this.faqContents = faqContents;
    }

    @NonNull
    @Override
    public FaqQuestionVH onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.view_menu_item, null);
        // Every holder gets the same callback; the holder receives its own FaqContent later, in
        // setup.
        return new FaqQuestionVH(view, faqQuestionClickCallback);
    }

    @Override
    public void onBindViewHolder(@NonNull FaqQuestionVH holder, int position) {
        holder.setup(faqContents.get(position));
    }

    @Override
    public int getItemCount() {
        return faqContents.size();
    }

}
