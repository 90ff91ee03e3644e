/*
 * Shows the signed-in user's saved addresses in a one-column list. The user can add an address
 * through AddAddressActivity or delete one through the adapter's delete callback. Loading and
 * deleting both call AddressClient with the saved user's id and a listener that holds this
 * activity; the public loadingDialog is shown before each request. addressesList is shared with
 * the adapter, so each change is followed by notifyDataSetChanged. The toolbar action button
 * toggles edit mode and is hidden when a load returns nothing or a deletion empties the list.
 */
package com.lorvalia.user;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Bundle;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import com.crashlytics.android.Crashlytics;
import com.lorvalia.network.clients.AddressClient;
import com.lorvalia.network.model.addresses.Address;
import com.lorvalia.user.adapters.MyAddressesAdapter;
import com.lorvalia.user.callbacks.DeleteAddressCallback;
import com.lorvalia.user.listeners.address.DeleteAddressListener;
import com.lorvalia.user.listeners.address.MyAddressesListener;
import com.lorvalia.user.views.MenuItemView;
import com.lorvalia.user.views.ToolbarView;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Manages the List of Addresses Activity/Screen
 * <p>
 * @see (activity_my_addresses.xml)
 */
public class MyAddressesActivity extends BaseActivity implements DeleteAddressCallback {

    /**
     * Request code that lets onActivityResult recognise the add-address result.
     */
    private static final int RC_ADD_ADDRESS = 59;

    private ScrollView scrollAddresses;

    private TextView title;

    /**
     * Seeded with the scroll view's hit rectangle, then reused as the output of
     * getLocalVisibleRect on every scroll.
     */
    private Rect scrollBounds;

    private ToolbarView toolbarView;

    private RecyclerView listAddresses;

    private MyAddressesAdapter myAddressesAdapter;

    private MenuItemView btnAddAddress;

    public ProgressDialog loadingDialog;

    private List<Address> addressesList = new ArrayList<>();

    /**
     * Toggled by the toolbar action button and passed to the adapter on each change.
     */
    private boolean isEditMode = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_addresses);

        // findViews creates loadingDialog, so it must run before the dialog is shown below.
        findViews();
        setListeners();

        scrollBounds = new Rect();
        scrollAddresses.getHitRect(scrollBounds);

        myAddressesAdapter = new MyAddressesAdapter(this, addressesList, this);

        StaggeredGridLayoutManager staggeredGridLayoutManager = new StaggeredGridLayoutManager(1,
                StaggeredGridLayoutManager.VERTICAL);
        listAddresses.setHasFixedSize(true);
        listAddresses.setAdapter(myAddressesAdapter);
        listAddresses.setLayoutManager(staggeredGridLayoutManager);

        // The dialog is dismissed here only if starting the request throws; the exception is then
        // logged.
        loadingDialog.show();
        try {
            AddressClient.get(getSessionHandler().getSavedUser().getId(),
                    new MyAddressesListener(this));
        } catch (Exception e) {
            loadingDialog.dismiss();
            Crashlytics.logException(e);
        }
    }

    @Override
    public void onDeleteAddressCallback(int addressId) {
        loadingDialog.show();
        try {
            // The local list is not changed here; removal happens in updateAddressList.
            AddressClient
                    .delete(getSessionHandler().getSavedUser().getId(), addressId, new DeleteAddressListener(this));
        } catch (Exception e) {
            loadingDialog.dismiss();
            Crashlytics.logException(e);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Any result other than RESULT_OK, including a cancelled add, is only logged.
        if (resultCode == RESULT_OK) {
            if (requestCode == RC_ADD_ADDRESS) {
                Address address = (Address) data.getSerializableExtra("Address");
                // The new address is appended, and the list and edit button are shown again
                // because either may have been hidden when the list was empty.
                addressesList.add(address);

                listAddresses.setVisibility(View.VISIBLE);
                toolbarView.showActionButton();
                myAddressesAdapter.notifyDataSetChanged();
            }
        } else {
            Crashlytics.log("Can't get the added address");
        }
    }

    /**
     * Appends to the existing list rather than replacing it. An empty result only hides the edit
     * button and leaves the list view's visibility as it was.
     */
    public void showUserAddresses(List<Address> addresses) {
        if (addresses.size() > 0) {
            listAddresses.setVisibility(View.VISIBLE);
            addressesList.addAll(addresses);
            myAddressesAdapter.notifyDataSetChanged();
        } else {
            toolbarView.hideActionButton();
        }
    }

    /**
     * Flips edit mode, passes it to the adapter and switches the button label between the two
     * edit-mode strings.
     */
    private void changeMode() {
        isEditMode = !isEditMode;
        myAddressesAdapter.changeMode(isEditMode);

        if (isEditMode) {
            toolbarView.setActionButtonText(getString(R.string.profile_edit_mode_2));
        } else {
            toolbarView.setActionButtonText(getString(R.string.profile_edit_mode_1));
        }
    }

    /**
     * Removes only the first address whose id equals addressId. With no match, the list stays the
     * same but the adapter is still notified. If the list becomes empty, the edit button and the
     * list view are hidden.
     */
    public void updateAddressList(int addressId) {
        for (Iterator<Address> iterator = addressesList.iterator(); iterator.hasNext();) {
            Address address = iterator.next();
            if (address.getId().equals(addressId)) {
                iterator.remove();
                break;
            }
        }

        if (addressesList.size() == 0) {
            toolbarView.hideActionButton();

            listAddresses.setVisibility(View.GONE);
        }

        myAddressesAdapter.notifyDataSetChanged();
    }

    private void setListeners() {
        toolbarView.setBtnExitClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        toolbarView.setBtnActionClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                changeMode();
            }
        });

        scrollAddresses.getViewTreeObserver().addOnScrollChangedListener(new ViewTreeObserver.OnScrollChangedListener() {
            @Override
            public void onScrollChanged() {
                // getLocalVisibleRect returns true while any part of the screen title is on
                // screen, so the toolbar title appears only after that title scrolls out of view.
                if (title.getLocalVisibleRect(scrollBounds)) {
                    toolbarView.hideTitle();
                } else {
                    toolbarView.showTitle();
                }
            }
        });

        btnAddAddress.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivityForResult(new Intent(getApplicationContext(),
                        AddAddressActivity.class), RC_ADD_ADDRESS);
            }
        });
    }

    private void findViews() {
        toolbarView = findViewById(com.lorvalia.user.app.R.id.toolbar);
        scrollAddresses = findViewById(R.id.scroll_my_addresses);
        title = findViewById(R.id.my_addresses_screen_title);
        listAddresses = findViewById(R.id.list_addresses);
        btnAddAddress = findViewById(R.id.btn_add_address);
        btnAddAddress.setup(R.string.my_addresses_add_button, 0);

        // Not cancelable, so back presses and outside touches cannot dismiss it while it is shown.
        loadingDialog = new ProgressDialog(this);
        loadingDialog.setMessage(getString(R.string.loading_dialog));
        loadingDialog.setCancelable(false);
    }
}
