/*
 * Shows saved addresses as rows with a name, the full address text, a static map image of the
 * location and a delete button. One isEditMode flag, switched through changeMode, decides whether
 * every row shows the delete button, and changeMode rebinds all rows so the switch takes effect at
 * once. Each holder gets the delete callback when it is created and the Address it shows when it
 * is bound.
 */
package com.lorvalia.user.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.lorvalia.network.model.addresses.Address;
import com.lorvalia.user.R;
import com.lorvalia.user.adapters.viewholders.MyAddressVH;
import com.lorvalia.user.callbacks.DeleteAddressCallback;
import com.lorvalia.user.helpers.utils.GoogleApiUtil;
import com.lorvalia.user.listeners.others.ImageLoadingListener;

import java.util.List;

public class MyAddressesAdapter extends RecyclerView.Adapter<MyAddressVH> {

    private Context context;
    private List<Address> addressList;
    private DeleteAddressCallback deleteAddressCallback;

    private boolean isEditMode = false;

    public MyAddressesAdapter(Context context, List<Address> addressList,
                              DeleteAddressCallback deleteAddressCallback) {
        this.context = context;
        this.addressList = addressList;
        this.deleteAddressCallback = deleteAddressCallback;
    }

    @NonNull
    @Override
    public MyAddressVH onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.my_address_item, null);
        return new MyAddressVH(view, deleteAddressCallback);
    }

    @Override
    public void onBindViewHolder(@NonNull MyAddressVH holder, int position) {

        Address address = addressList.get(position);

        // Set on every bind, since a reused holder would otherwise still hold the address of the
        // row it showed before.
        holder.address = address;
        holder.addressName.setText(address.getName());
        holder.fullAddress.setText(address.getFullAddress());

        holder.mapMarker.setVisibility(View.VISIBLE);

        // The map image is loaded from a URL built from the address location; the listener is
        // handed the holder's loading view.
        Glide.with(context)
                .load(GoogleApiUtil.generateStaticMapRequestUrl(context, address.getLocation()))
                .listener(new ImageLoadingListener<>(holder.mapLoading))
                .into(holder.map);

        if (isEditMode) {
            holder.btnDelete.setVisibility(View.VISIBLE);
        } else {
            holder.btnDelete.setVisibility(View.GONE);
        }

    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getItemViewType(int position) {
        // Returning the position makes each row its own view type, so a holder is only reused for
        // the same position.
        return position;
    }

    public void changeMode(boolean isEditMode) {
        this.isEditMode = isEditMode;
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return addressList.size();
    }

}
