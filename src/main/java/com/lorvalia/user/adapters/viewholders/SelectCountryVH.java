package com.lorvalia.user.adapters.viewholders;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.lorvalia.user.app.R;
import com.lorvalia.user.callbacks.CountrySelectionCallback;

/**
 * This ViewHolder class is used to display countries
 */
public class SelectCountryVH extends RecyclerView.ViewHolder {

    public ImageView countryFlag;
    public TextView countryName;
    public String countryISO;
    /**
     * countryISO is read at click time, so the adapter must set it on every bind. country_name
     * resolves through com.lorvalia.user.R, while the other ids use the app module's R.
     */
    public SelectCountryVH(View itemView, final CountrySelectionCallback selectionCallback) {
        super(itemView);

        countryFlag = itemView.findViewById(R.id.country_flag);
        countryName = itemView.findViewById(com.lorvalia.user.R.id.country_name);

        LinearLayout btnSelect = itemView.findViewById(R.id.btn_country_select);
        btnSelect.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                selectionCallback.onCountrySelection(countryISO);
            }
        });
    }
}
