/*
 * Shows address search rows in one of two modes: place results, whose texts are in resultList and
 * ids in resultIdList, or the user's saved addresses. setResultIdList and setSavedAddresses switch
 * the mode, and each bind copies the current mode into the holder. The id and saved-address lists
 * are refilled in place and handed to every holder at creation, so holders see the current
 * contents without being rebuilt.
 */
package com.lorvalia.user.adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.common.api.GoogleApiClient;
import com.lorvalia.network.model.addresses.Address;
import com.lorvalia.user.R;
import com.lorvalia.user.adapters.viewholders.SearchItemVh;
import com.lorvalia.user.callbacks.SearchSelectionCallback;

import java.util.ArrayList;
import java.util.List;

public class SearchAddressAdapter extends RecyclerView.Adapter<SearchItemVh> {

    private SearchSelectionCallback callback;

    private List<String> resultList;
    private List<String> resultIdList = new ArrayList<>();
    private List<Address> savedAddresses = new ArrayList<>();

    /**
     * Passed to holders when they are created, so a holder keeps whichever client was set at that
     * time.
     */
    private GoogleApiClient apiClient;

    private boolean isSavedAddresses = false;

    public SearchAddressAdapter(SearchSelectionCallback callback, List<String> resultList) {
        this.callback = callback;
        this.resultList = resultList;
    }

    @NonNull
    @Override
    public SearchItemVh onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.search_address_item, null);
        return new SearchItemVh(view, callback, apiClient, resultIdList, savedAddresses);
    }

    @Override
    public void onBindViewHolder(@NonNull SearchItemVh holder, int position) {
        holder.searchResultText.setText(resultList.get(position));
        holder.isSavedAddresses = isSavedAddresses;
    }

    @Override
    public int getItemCount() {
        return resultList.size();
    }

    public void setApiClient(GoogleApiClient apiClient) {
        // Only a connected client is kept; a null or unconnected client sets the field to null.
        if (apiClient != null && apiClient.isConnected()) {
            this.apiClient = apiClient;
        } else {
            this.apiClient = null;
        }
    }

    public void setResultIdList(List<String> resultIdList) {
        isSavedAddresses = false;

        // Neither setter calls notifyDataSetChanged, so the caller must notify after changing the
        // lists.
        if (this.resultIdList.size() > 0) {
            this.resultIdList.clear();
        }

        this.resultIdList.addAll(resultIdList);
    }

    public void setSavedAddresses(List<Address> addressList) {
        isSavedAddresses = true;

        // resultList is the list given to the constructor, so this also clears and refills the
        // caller's list.
        if (this.resultList.size() > 0) {
            this.resultList.clear();
        }

        if (this.savedAddresses.size() > 0) {
            this.savedAddresses.clear();
        }

        for (Address address : addressList) {
            this.resultList.add(address.getFullAddress());
        }

        this.savedAddresses.addAll(addressList);
    }

}
