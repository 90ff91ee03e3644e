/*
 * Lists FAQ topics, one menu-item row per Result, and passes the shared click callback to each
 * holder; it works like FaqQuestionsAdapter but on Result objects.
 */
package com.lorvalia.user.adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.lorvalia.network.model.prismic.Result;
import com.lorvalia.user.R;
import com.lorvalia.user.adapters.viewholders.FaqTitleVH;
import com.lorvalia.user.callbacks.FaqClickCallback;

import java.util.List;

public class FaqTitlesAdapter extends RecyclerView.Adapter<FaqTitleVH> {

    private FaqClickCallback faqClickCallback;
    /**
     * The caller's list is kept as is; its size is the row count and its order is the row order.
     */
    private List<Result> faqs;

    public FaqTitlesAdapter(FaqClickCallback faqClickCallback, List<Result> faqs) {
        this.faqClickCallback = faqClickCallback;
        this.faqs = faqs;
    }

    @NonNull
    @Override
    public FaqTitleVH onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.view_menu_item, null);
        return new FaqTitleVH(view, faqClickCallback);
    }

    @Override
    public void onBindViewHolder(@NonNull FaqTitleVH holder, int position) {
        // setup gets the Result at this position; the holder already has the callback from
        // onCreateViewHolder.
        holder.setup(faqs.get(position));
    }

    @Override
    public int getItemCount() {
        return faqs.size();
    }

}
