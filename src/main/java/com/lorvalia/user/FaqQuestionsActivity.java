/*
 * Lists the questions of one FAQ topic and opens FaqAnswerActivity for the question that is
 * tapped. The topic title and its FaqContent list come from the launching Intent. A non-empty list
 * fills a one-column vertical RecyclerView whose adapter reports taps back through
 * onFaqQuestionClick. A null or empty list shows a placeholder instead.
 */
package com.lorvalia.user;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import com.lorvalia.network.model.prismic.faq.FaqAnswer;
import com.lorvalia.network.model.prismic.faq.FaqContent;
import com.lorvalia.user.adapters.FaqQuestionsAdapter;
import com.lorvalia.user.callbacks.FaqQuestionClickCallback;
import com.lorvalia.user.views.ListEmptyStateView;
import com.lorvalia.user.views.ToolbarView;

import java.io.Serializable;
import java.util.List;

public class FaqQuestionsActivity extends BaseActivity implements FaqQuestionClickCallback {

    private ToolbarView toolbarView;
    private RecyclerView listQuestions;
    private ListEmptyStateView viewNoQuestions;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_faq_questions);
        findViews();
        setListeners();
        handleIntent();
    }

    @Override
    public void onFaqQuestionClick(FaqContent model) {
        List<FaqAnswer> answers = model.getAnswer();
        Intent answersIntent = new Intent(getApplicationContext(), FaqAnswerActivity.class);
        answersIntent.putExtra("FaqQuestion", model.getQuestion().get(0).getText());
        answersIntent.putExtra("FaqAnswers", (Serializable) answers);
        startActivity(answersIntent);
    }

    private void handleIntent() {
        String faqTopic = getIntent().getStringExtra("FaqTopic");
        // Raw, unchecked cast. An absent extra gives null, which the check below treats like an
        // empty list.
        List<FaqContent> contentList = (List) getIntent().getSerializableExtra("FaqContent");
        toolbarView.setTitle(faqTopic);
        if(contentList != null && contentList.size() != 0) {
            listQuestions.setHasFixedSize(true);
            // The activity is passed as the click callback, so each tapped row calls back into
            // onFaqQuestionClick.
            FaqQuestionsAdapter adapter = new FaqQuestionsAdapter(this, contentList);
            StaggeredGridLayoutManager layoutManager = new StaggeredGridLayoutManager(1, StaggeredGridLayoutManager.VERTICAL);
            listQuestions.setAdapter(adapter);
            listQuestions.setLayoutManager(layoutManager);
        } else {
            viewNoQuestions.setVisibility(View.VISIBLE);
            listQuestions.setVisibility(View.GONE);
        }
    }

    private void setListeners() {
        toolbarView.setBtnExitClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
    }

    private void findViews() {
        toolbarView = findViewById(com.lorvalia.user.app.R.id.toolbar);
        listQuestions =findViewById(R.id.list_faq_questions);
        viewNoQuestions =findViewById(R.id.view_faq_no_questions);
        // Configures the placeholder text up front; it stays hidden unless handleIntent finds no
        // questions.
        viewNoQuestions.setupOnBlackBackground(R.string.faqs_questions_placeholder_title,
                R.string.faqs_screen_placeholder_description);
    }
}
