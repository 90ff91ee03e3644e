/*
 * Shows the FAQ topics in a single-column list and opens a topic's questions in
 * FaqQuestionsActivity. Each time the screen resumes it shows a blocking loading dialog and
 * requests the Prismic API through PrismicApiListener. getFaqs then takes a ref and fetches the
 * FAQs in English or Chinese through FaqListener. The public showFaqs and showNoFaqsState put the
 * outcome on screen and close the dialog.
 */
package com.lorvalia.user;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import com.lorvalia.network.clients.PrismicClient;
import com.lorvalia.network.model.prismic.Result;
import com.lorvalia.network.model.prismic.faq.FaqContent;
import com.lorvalia.network.model.prismic.faq.FaqTitle;
import com.lorvalia.user.adapters.FaqTitlesAdapter;
import com.lorvalia.user.callbacks.FaqClickCallback;
import com.lorvalia.user.listeners.prismic.PrismicApiListener;
import com.lorvalia.user.listeners.prismic.faq.FaqListener;
import com.lorvalia.user.views.ListEmptyStateView;
import com.lorvalia.user.views.ToolbarView;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class FaqActivity extends BaseActivity implements FaqClickCallback {

    private ToolbarView toolbarView;
    private RecyclerView listFaqTitles;
    private ListEmptyStateView viewNoFaqs;
    private ProgressDialog loadingDialog;

    /**
     * The same list instance is handed to the adapter, so it must be refilled in place and never
     * reassigned.
     */
    private List<Result> faqs = new ArrayList<>();

    private FaqTitlesAdapter faqTitlesAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_faq);

        findViews();
        setListeners();

        listFaqTitles.setHasFixedSize(true);

        faqTitlesAdapter = new FaqTitlesAdapter(this, faqs);

        // One span in a vertical staggered grid lays the topics out as a single column.
        StaggeredGridLayoutManager layoutManager = new StaggeredGridLayoutManager(1, StaggeredGridLayoutManager.VERTICAL);

        listFaqTitles.setAdapter(faqTitlesAdapter);
        listFaqTitles.setLayoutManager(layoutManager);
    }

    @Override
    public void onFaqClick(Result faq) {
        List<FaqContent> content = faq.getData().getContent();
        // The topic name is the text of the first title element, which must be a FaqTitle, or the
        // cast fails.
        String title = ((FaqTitle) faq.getData().getTitle().get(0)).getText();

        Intent faqQuestionsIntent = new Intent(getApplicationContext(), FaqQuestionsActivity.class);
        faqQuestionsIntent.putExtra("FaqTopic", title);
        // The cast only serialises if the runtime list is itself Serializable.
        faqQuestionsIntent.putExtra("FaqContent", (Serializable) content);
        startActivity(faqQuestionsIntent);
    }

    public void showNoFaqsState() {
        listFaqTitles.setVisibility(View.GONE);
        viewNoFaqs.setVisibility(View.VISIBLE);
        loadingDialog.dismiss();
    }

    public void showFaqs(List<Result> newFaqs) {
        listFaqTitles.setVisibility(View.VISIBLE);
        viewNoFaqs.setVisibility(View.GONE);
        loadingDialog.dismiss();

        // Clearing and refilling keeps the adapter's list reference valid before it is told to
        // redraw.
        faqs.clear();
        faqs.addAll(newFaqs);
        faqTitlesAdapter.notifyDataSetChanged();

    }

    public void getFaqs(String ref) {
        // Only an "en" language gets English; every other language, not just Chinese, gets the
        // Chinese FAQs.
        if (Locale.getDefault().getLanguage().equals("en")) {
            PrismicClient.getEnglishFaqs(ref, new FaqListener(this));
        } else {
            PrismicClient.getChineseFaqs(ref, new FaqListener(this));
        }
    }

    private void setListeners() {
        toolbarView.setBtnExitClickListener(new android.view.View.OnClickListener() {
            @Override
            public void onClick(android.view.View v) {
                finish();
            }
        });
    }

    private void findViews() {
        toolbarView = findViewById(com.lorvalia.user.app.R.id.toolbar);

        listFaqTitles = findViewById(R.id.list_faq_titles);

        viewNoFaqs = findViewById(R.id.view_no_faqs);
        viewNoFaqs.setupOnBlackBackground(R.string.faqs_screen_placeholder_title, R.string.faqs_screen_placeholder_description);

        loadingDialog = new ProgressDialog(this);
        loadingDialog.setMessage(getString(R.string.loading_dialog));
        loadingDialog.setCancelable(false);
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Runs on every resume, so returning from a topic reloads the list behind a dialog that
        // can't be cancelled.
        loadingDialog.show();

        PrismicClient.getApi(new PrismicApiListener(this));
    }

    @Override
    protected void onDestroy() {
        // Dismissing before destruction keeps the dialog's window from outliving the activity.
        loadingDialog.dismiss();
        super.onDestroy();
    }
}
