/*
 * Turns a tap on a location search row into coordinates plus an address string for
 * SearchSelectionCallback. The row's adapter position indexes one of two lists. savedAddresses is
 * used when isSavedAddresses is true and answers at once. Otherwise idList supplies a place id
 * that the Places GeoDataApi resolves asynchronously. The final boolean tells the callback which
 * source the result came from.
 */
package com.lorvalia.user.adapters.viewholders;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.crashlytics.android.Crashlytics;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.location.places.PlaceBuffer;
import com.google.android.gms.location.places.Places;
import com.google.android.gms.maps.model.LatLng;
import com.lorvalia.network.model.addresses.Address;
import com.lorvalia.user.R;
import com.lorvalia.user.callbacks.SearchSelectionCallback;

import java.util.List;

public class SearchItemVh extends RecyclerView.ViewHolder {

    public TextView searchResultText;
    private SearchSelectionCallback searchCallback;
    /**
     * Public and false by default, so rows look up place ids unless this is switched on.
     */
    public boolean isSavedAddresses = false;
    /**
     * Both lists are kept by reference rather than copied, so later changes to them are seen at
     * tap time.
     */
    private List<String> idList;
    private GoogleApiClient googleApiClient;
    private List<Address> savedAddresses;

    public SearchItemVh(View itemView, SearchSelectionCallback searchCallback,
                        GoogleApiClient googleApiClient, List<String> idList, List<Address> savedAddresses) {
        super(itemView);
        this.searchCallback = searchCallback;
        this.googleApiClient = googleApiClient;
        this.idList = idList;
        this.savedAddresses = savedAddresses;
        searchResultText = itemView.findViewById(R.id.search_result_text);
        LinearLayout btnSelect = itemView.findViewById(R.id.search_result_item);
        btnSelect.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(isSavedAddresses) {
                    // The adapter position must be a valid index into the list used.
                    Address saved = savedAddresses.get(getAdapterPosition());
                    // Coordinates are stored longitude first, so the indices swap into LatLng(lat,
                    // lng). For example, [13.4, 52.5] becomes LatLng(52.5, 13.4).
                    LatLng latLng = new LatLng(saved.getLocation().getCoordinates()[1], saved.getLocation().getCoordinates()[0]);
                    searchCallback.onSearchSelectionCallback(latLng, saved.getFullAddress(), true);

                } else {
                    String placeId = idList.get(getAdapterPosition());
                    Places.GeoDataApi.getPlaceById(googleApiClient, placeId)
                            .setResultCallback(new ResultCallback<PlaceBuffer>() {
                                @Override
                                public void onResult(@NonNull PlaceBuffer places) {
                                    // Only the first place in the buffer is used. A failed lookup
                                    // or an empty buffer is only logged to Crashlytics, and the
                                    // callback is not called.
                                    if (places.getStatus().isSuccess() && places.getCount() > 0) {
                                        LatLng latlng = places.get(0).getLatLng();
                                        String address = places.get(0).getAddress().toString();
                                        searchCallback.onSearchSelectionCallback(latlng, address, false);
                                    }
                                    else Crashlytics.log(places.getStatus().getStatusMessage());
                                }
                            });
                }
            }
        });
    }
}
