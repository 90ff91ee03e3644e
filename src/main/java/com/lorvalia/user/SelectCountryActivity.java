/*
 * Lets the user pick a country from a list that narrows as they type into the search field. The
 * adapter reports a pick through onCountrySelection, which returns its ISO code to the caller
 * under "SelectedCountryISO" with RESULT_OK and closes the screen. The close button finishes
 * without setting any result.
 */
package com.lorvalia.user;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import com.lorvalia.user.adapters.SelectCountryAdapter;
import com.lorvalia.user.callbacks.CountrySelectionCallback;

/**
 * An activity that can be used to select a country from a predefined list of values.
 */
public class SelectCountryActivity extends AppCompatActivity implements CountrySelectionCallback {

    private ImageView btnClose;

    private EditText inputSearchCountry;
    private RecyclerView listCountries;
    private SelectCountryAdapter selectCountryAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_country);

        findViews();
        setListeners();

        listCountries.setHasFixedSize(true);
        // A staggered grid with a single vertical column, so the countries appear as a plain list.
        StaggeredGridLayoutManager staggeredGridLayoutManager =
                new StaggeredGridLayoutManager(1, StaggeredGridLayoutManager.VERTICAL);

        // The activity serves both as the adapter's context and as the callback it reports
        // selections to.
        this.selectCountryAdapter = new SelectCountryAdapter(this, this);

        listCountries.setLayoutManager(staggeredGridLayoutManager);
        listCountries.setAdapter(this.selectCountryAdapter);
    }

    @Override
    public void onCountrySelection(String isoCode) {
        Intent result = new Intent();
        result.putExtra("SelectedCountryISO", isoCode);
        setResult(RESULT_OK, result);
        finish();
    }

    private void setListeners() {
        this.btnClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // No result is set here, so the caller receives RESULT_CANCELED.
                finish();
            }
        });

        this.inputSearchCountry.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                String searchTerm = s.toString();
                // The adapter's filter receives the whole current text after every edit, not just
                // the changed characters.
                SelectCountryActivity.this.selectCountryAdapter.getFilter().filter(searchTerm);
            }
        });
    }

    private void findViews() {
        this.btnClose = findViewById(R.id.btn_close);

        this.inputSearchCountry = findViewById(R.id.input_search_country);
        this.listCountries = findViewById(R.id.list_countries);
    }
}
