/*
 * Shows one FAQ question and its answers, read from the launching Intent under the "FaqQuestion"
 * and "FaqAnswers" keys that FaqQuestionsActivity writes. onCreate looks up the views, registers
 * the listeners and then fills the screen. The answers go into a one-column vertical list, or an
 * empty-state view replaces the list when none arrive. While the page scrolls, the toolbar title
 * appears only once the in-page question heading has left the screen, so the question text shows
 * in one place at a time.
 */
package com.lorvalia.user;

import android.graphics.Rect;
import android.os.Bundle;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import com.lorvalia.network.model.prismic.faq.FaqAnswer;
import com.lorvalia.user.adapters.FaqAnswersAdapter;
import com.lorvalia.user.views.ListEmptyStateView;
import com.lorvalia.user.views.ToolbarView;

import java.util.List;

public class FaqAnswerActivity extends AppCompatActivity {

    private ToolbarView toolbarView;
    private RecyclerView listAnswers;
    private ScrollView scrollAnswers;
    /**
     * Rect reused by the scroll listener; getLocalVisibleRect writes into it on every call instead
     * of allocating a new one.
     */
    private Rect scrollBounds;
    private TextView faqQuestion;
    private ListEmptyStateView viewNoAnswers;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_faq_answer);
        findViews();
        setListeners();
        scrollBounds = new Rect();
        scrollAnswers.getHitRect(scrollBounds);
        handleIntent();
    }

    private void handleIntent() {
        String faqQuestionStr = getIntent().getStringExtra("FaqQuestion");
        // The cast is unchecked. A missing extra yields null, which the check below routes to the
        // empty state.
        List<FaqAnswer> faqAnswers = (List<FaqAnswer>) getIntent().getSerializableExtra("FaqAnswers");
        faqQuestion.setText(faqQuestionStr);
        toolbarView.setTitle(faqQuestionStr);
        // Null and zero-size lists are treated alike: a question with 0 answers shows the
        // placeholder, and the list is set to GONE so it takes no layout space.
        if(faqAnswers != null && faqAnswers.size() != 0) {
            listAnswers.setHasFixedSize(true);
            FaqAnswersAdapter adapter = new FaqAnswersAdapter(this, faqAnswers);
            StaggeredGridLayoutManager layoutManager = new StaggeredGridLayoutManager(1, StaggeredGridLayoutManager.VERTICAL);
            listAnswers.setAdapter(adapter);
            listAnswers.setLayoutManager(layoutManager);
        } else {
            viewNoAnswers.setVisibility(View.VISIBLE);
            listAnswers.setVisibility(View.GONE);
        }
    }

    private void setListeners() {
        toolbarView.setBtnExitClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        scrollAnswers.getViewTreeObserver().addOnScrollChangedListener(new ViewTreeObserver.OnScrollChangedListener() {
            @Override
            public void onScrollChanged() {
                // getLocalVisibleRect returns true while any part of the heading is on screen, so
                // the toolbar title stays hidden until the heading has scrolled off completely.
                if (faqQuestion.getLocalVisibleRect(scrollBounds)) {
                    toolbarView.hideTitle();
                } else {
                    toolbarView.showTitle();
                }
            }
        });
    }

    private void findViews() {
        toolbarView = findViewById(com.lorvalia.user.app.R.id.toolbar);
        scrollAnswers = findViewById(R.id.scroll_faq_answers);
        faqQuestion = findViewById(R.id.faq_question);
        listAnswers = findViewById(R.id.list_faq_answers);
        viewNoAnswers = findViewById(R.id.view_faq_no_answers);
        // The placeholder text is set once here, so the empty state is ready before handleIntent
        // decides whether to show it.
        viewNoAnswers.setupOnBlackBackground(R.string.faqs_answers_placeholder_title,
                R.string.faqs_screen_placeholder_description);
    }
}
