/*
 * Shows three legal links, each a MenuItemView given a label and an info icon. Tapping a link
 * parses its URL from a string resource and opens it with an ACTION_VIEW intent, leaving the
 * system to pick the app that shows it. The back button just finishes. onCreate finds the views
 * before setupCustomViews and setListeners use them.
 */
package com.lorvalia.user;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.lorvalia.user.views.MenuItemView;

public class LegalActivity extends BaseActivity {

    private ImageView btnBack;
    private MenuItemView btnTerms, btnPrivacy, btnMarketingPolicy;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_legal);

        findViews();
        setupCustomViews();
        setListeners();
    }

    /**
     * Each URL is read from resources at tap time, so no state is kept between taps.
     */
    private void setListeners() {
        btnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        btnTerms.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Uri uri = Uri.parse(getString(R.string.oopsie_terms_part_terms_url));
                startActivity(new Intent(Intent.ACTION_VIEW, uri));
            }
        });

        btnPrivacy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Uri uri = Uri.parse(getString(R.string.oopsie_terms_part_policy_url));
                startActivity(new Intent(Intent.ACTION_VIEW, uri));
            }
        });

        btnMarketingPolicy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Uri uri = Uri.parse(getString(R.string.oopsie_terms_part_mkt_policy_url));
                startActivity(new Intent(Intent.ACTION_VIEW, uri));
            }
        });
    }

    /**
     * Each item gets its label string and the same grey info icon.
     */
    private void setupCustomViews() {
        btnTerms.setup(R.string.oopsie_terms_part_terms, R.drawable.ic_info_grey);
        btnPrivacy.setup(R.string.oopsie_terms_part_policy, R.drawable.ic_info_grey);
        btnMarketingPolicy.setup(R.string.settings_marketing_policy, R.drawable.ic_info_grey);
    }

    /**
     * Back and terms ids come from the app module's R class, while the other two come from this
     * package's R.
     */
    private void findViews() {
        btnBack = findViewById(com.lorvalia.user.app.R.id.btn_back);
        btnTerms = findViewById(com.lorvalia.user.app.R.id.btn_terms);
        btnPrivacy = findViewById(R.id.btn_privacy);
        btnMarketingPolicy = findViewById(R.id.btn_marketing_policy);
    }
}
