/*
 * Shows a searchable list of countries with flag and name, and reports the chosen country through
 * the selection callback. The full list is loaded once in the constructor. filteredCountryList
 * starts as that same list and is replaced by each filter result. getFilter matches on country
 * name, swaps in the new list on the main thread, and then posts the change notification.
 */
package com.lorvalia.user.adapters;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.Filterable;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.lorvalia.user.R;
import com.lorvalia.user.adapters.viewholders.SelectCountryVH;
import com.lorvalia.user.callbacks.CountrySelectionCallback;
import com.lorvalia.user.helpers.utils.PhoneUtil;

import java.util.ArrayList;
import java.util.List;

import net.rimoto.intlphoneinput.CountriesFetcher;
import net.rimoto.intlphoneinput.Country;

public class SelectCountryAdapter extends RecyclerView.Adapter<SelectCountryVH>
        implements Filterable {

    private Context context;
    private CountrySelectionCallback selectionCallback;

    private CountriesFetcher.CountryList countryList;
    private List<Country> filteredCountryList;

    public SelectCountryAdapter(Context context, CountrySelectionCallback selectionCallback) {
        this.context = context;
        this.selectionCallback = selectionCallback;
        this.countryList = CountriesFetcher.getCountries(context);
        // Until a filter runs, the shown list and the full list are the same object.
        this.filteredCountryList = countryList;
    }

    @NonNull
    @Override
    public SelectCountryVH onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_select_country, null);
        return new SelectCountryVH(view, selectionCallback);
    }

    @Override
    public void onBindViewHolder(@NonNull SelectCountryVH holder, int position) {

        final Country country = filteredCountryList.get(position);
        final Drawable flag = PhoneUtil.getFlag(context, country);

        // Stored on the holder, which was given the selection callback when it was created.
        holder.countryISO = country.getIso();
        holder.countryFlag.setImageDrawable(flag);
        holder.countryName.setText(country.getName());
    }

    @Override
    public int getItemCount() {
        return filteredCountryList.size();
    }

    @Override
    public Filter getFilter() {
        // A new Filter is made on each call, so separately obtained filters share no state.
        return new Filter() {
            @Override
            protected FilterResults performFiltering(CharSequence charSequence) {
                String charString = charSequence.toString();
                // Built here off the main thread; the adapter's list changes only in publishResults.
                List<Country> results;

                // An empty query restores the full list; otherwise a case-insensitive substring
                // test on the name is used, so "ger" keeps both "Germany" and "Algeria".
                if (charString.isEmpty()) {
                    results = countryList;
                } else {
                    List<Country> filterList = new ArrayList<>();

                    for (Country country : countryList) {
                        // Both sides are lowercased with the default locale on every pass of the
                        // loop.
                        if (country.getName().toLowerCase().contains(charString.toLowerCase())) {
                            filterList.add(country);
                        }
                    }

                    results = filterList;
                }

                FilterResults filterResults = new FilterResults();
                filterResults.values = results;

                return filterResults;
            }

            @Override
            protected void publishResults(CharSequence charSequence, FilterResults filterResults) {
                // publishResults runs on the main thread. The values are the list that
                // performFiltering built.
                filteredCountryList = (ArrayList<Country>) filterResults.values;

                // The Handler is created on the main thread, so notifyDataSetChanged runs in a
                // later main-thread message, after publishResults has returned.
                new Handler().post(new Runnable() {
                    @Override
                    public void run() {
                        notifyDataSetChanged();
                    }
                });
            }
        };
    }

}
