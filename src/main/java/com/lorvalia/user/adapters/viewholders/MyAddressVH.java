/*
 * Holds the views of one saved-address row, including a map preview with its loading indicator. It
 * forwards a tap on the delete button as the id of the bound address. address must be assigned
 * before that button can be tapped, because the listener reads it with no null check.
 */
package com.lorvalia.user.adapters.viewholders;

import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.lorvalia.network.model.addresses.Address;
import com.lorvalia.user.app.R;
import com.lorvalia.user.callbacks.DeleteAddressCallback;

/**
 * This is the ViewHolder class for saved addresses in
 * the *-my addresses-* screen
 */
public class MyAddressVH extends RecyclerView.ViewHolder {

    private DeleteAddressCallback deleteCallback;

    public TextView addressName, fullAddress;
    public ImageView map, mapMarker;
    public ProgressBar mapLoading;

    /**
     * Read only when delete is tapped, and only its id reaches the callback.
     */
    public Address address;

    public ImageView btnDelete;

    public MyAddressVH(View itemView, DeleteAddressCallback deleteCallback) {
        super(itemView);

        this.deleteCallback = deleteCallback;

        addressName = itemView.findViewById(R.id.address_name);
        fullAddress = itemView.findViewById(R.id.address_full);
        mapMarker = itemView.findViewById(R.id.address_map_marker);
        map = itemView.findViewById(R.id.address_map);
        mapLoading = itemView.findViewById(R.id.address_map_loading);
        // This id resolves through com.lorvalia.user.R, while the other ids use the imported
        // com.lorvalia.user.app.R.
        btnDelete = itemView.findViewById(com.lorvalia.user.R.id.btn_delete);

        btnDelete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The id is read at tap time, so a recycled holder deletes the address bound to it
                // now, not the one bound when it was created.
                deleteCallback.onDeleteAddressCallback(address.getId());
            }
        });
    }
}
