/*
 * Collects a free-text feedback message and hands it to an email app through an ACTION_SENDTO
 * mailto intent. Pressing the send button validates the field first, showing a toast and stopping
 * when it is empty. As on the FAQ answer screen, a scroll listener shows the toolbar title only
 * after the in-page title has left the visible area.
 */
package com.lorvalia.user;

import android.content.Intent;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.EditText;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.lorvalia.user.views.ToolbarView;

public class FeedbackActivity extends BaseActivity {

    private TextView title;
    private ToolbarView toolbarView;
    private ScrollView scrollView;
    private TextView sendFeedbackBtn;
    private EditText feedbackMessage;
    private Rect scrollBounds;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_feedback);
        findViews();
        setListeners();
        scrollBounds = new Rect();
        scrollView.getHitRect(scrollBounds);
    }

    private void validateAndSendFeedback() {
        // TextUtils.isEmpty treats null and zero-length text alike. Text made only of spaces is
        // not empty and is sent.
        if (TextUtils.isEmpty(feedbackMessage.getText())) {
            Toast.makeText(this, getString(R.string.feedback_message_empty), Toast.LENGTH_SHORT).show();
            return;
        }
        sendEmailIntent();
    }

    private void sendEmailIntent() {
        Intent emailIntent = new Intent(Intent.ACTION_SENDTO);
        // Subject and body are percent-encoded with Uri.encode, so a message such as "a&b" becomes
        // "a%26b" and cannot split the query into extra parameters.
        emailIntent.setData(Uri.parse("mailto:feedback@app.example"
                .concat("?").concat("subject=")
                .concat(Uri.encode(getString(R.string.feedback_screen_email_subject)))
                .concat("&")
                .concat("body=")
                .concat(Uri.encode(feedbackMessage.getText().toString()))));
        startActivity(emailIntent);
    }

    private void setListeners() {
        toolbarView.setBtnExitClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        sendFeedbackBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                validateAndSendFeedback();
            }
        });

        scrollView.getViewTreeObserver().addOnScrollChangedListener(new ViewTreeObserver.OnScrollChangedListener() {
            @Override
            public void onScrollChanged() {
                // True while any pixel of the title is visible; the toolbar title is shown only
                // after the title has scrolled out entirely.
                if (title.getLocalVisibleRect(scrollBounds)) {
                    toolbarView.hideTitle();
                } else {
                    toolbarView.showTitle();
                }
            }
        });
    }

    private void findViews() {
        toolbarView = findViewById(com.lorvalia.user.app.R.id.toolbar);
        sendFeedbackBtn = findViewById(R.id.send_feedback_btn);
        scrollView = findViewById(R.id.feedback_scroll);
        feedbackMessage = findViewById(R.id.feedback_edit);
        title = findViewById(R.id.feedback_screen_title);
    }
}
