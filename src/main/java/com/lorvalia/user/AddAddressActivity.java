/*
 * Lets the user name a new address, pick its location in a separate screen and send it to the
 * server for the saved user's account. Picking a location starts LocateAddressActivity for a
 * result, which fills the address field, shows the address text and loads a static map image with
 * Glide. The create button validates the name and the picked address, shows a blocking progress
 * dialog, copies the typed name onto the address and hands it to AddressClient.add with an
 * AddAddressListener built on this activity. Scrolling the form toggles the toolbar title
 * depending on whether the screen title is still visible.
 */
package com.lorvalia.user;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Bundle;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.bumptech.glide.Glide;
import com.lorvalia.network.clients.AddressClient;
import com.lorvalia.network.model.addresses.Address;
import com.lorvalia.user.helpers.utils.GoogleApiUtil;
import com.lorvalia.user.listeners.address.AddAddressListener;
import com.lorvalia.user.listeners.others.ImageLoadingListener;
import com.lorvalia.user.views.ToolbarView;

/**
 * This activity is used for the user to add an address to its account, where it is possible for the user to
 * locate the address on a map.
 */
public class AddAddressActivity extends BaseActivity {

    /**
     * Request code passed to startActivityForResult for LocateAddressActivity; onActivityResult
     * only accepts results that carry this same code.
     */
    private static final int RC_ADDRESS = 56;

    /**
     * Non-cancelable progress dialog built in findViews and shown just before the create request
     * is sent.
     */
    public ProgressDialog dialogCreateAddress;

    /**
     * Stays null until a location is returned from LocateAddressActivity, which is what
     * hasAllNeededData checks; its name is set only after validation passes.
     */
    private Address address;

    private ImageView addressMap;

    private EditText inputAddressName;

    private ImageView addressMapMarker;

    private TextView addressName;

    private TextView addressFull;

    private View dividerAddressName;

    private LinearLayout btnLocateAddress;

    private LinearLayout layoutErrorItem;

    private LinearLayout layoutAddressMap;

    private TextView errorMessage;

    private TextView btnCreateAddress;

    private ImageView btnDismissError;

    private ProgressBar addressMapLoading;

    private ToolbarView toolbarView;

    private TextView screenTitle;

    private ScrollView scrollAddAddress;

    /**
     * Scratch rectangle: getLocalVisibleRect overwrites it on each scroll event with the title's
     * visible area, so its initial hit-rect values are replaced on the first scroll.
     */
    private Rect scrollBounds;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_address);

        // Views must be looked up before setListeners, because the listeners are attached to these
        // fields.
        findViews();
        setListeners();

        scrollBounds = new Rect();
        scrollAddAddress.getHitRect(scrollBounds);

        addressName.setText(getString(R.string.add_address_name_title));
    }

    /**
     * Check the validations input state
     */
    private boolean hasAllNeededData() {
        // The name is checked first, so with an empty name and no address only the empty-name
        // error is shown; only this case turns the divider red.
        if (inputAddressName.getText().length() == 0) {
            dividerAddressName.setBackgroundColor(ContextCompat.getColor(getApplicationContext(), R.color.red));
            showErrorMsg(getString(R.string.error_validation_empty));
            return false;
        }

        if (address == null) {
            showErrorMsg(getString(R.string.error_no_address_selected));
            return false;
        }

        return true;
    }

    /**
     * Shows error message
     *
     * @param errorMsg
     */
    public void showErrorMsg(String errorMsg) {
        // The create button becomes INVISIBLE rather than GONE, so it keeps its space in the
        // layout while the error panel is shown, and it cannot be pressed until the error is
        // dismissed.
        layoutErrorItem.setVisibility(View.VISIBLE);
        btnCreateAddress.setVisibility(View.INVISIBLE);
        errorMessage.setText(errorMsg);
    }

    /**
     * Hides error message
     */
    private void dismissErrorMsg() {
        btnCreateAddress.setVisibility(View.VISIBLE);
        layoutErrorItem.setVisibility(View.GONE);
        // Resets the name divider to its normal color, undoing the red set by hasAllNeededData.
        dividerAddressName.setBackgroundColor(ContextCompat.getColor(getApplicationContext(), R.color.white_opacity25));
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Cancelled or unrelated results are ignored, leaving any previously picked address in
        // place; a picked result replaces it.
        if (resultCode == RESULT_OK && requestCode == RC_ADDRESS) {
            address = (Address) data.getSerializableExtra("Address");

            addressFull.setText(address.getFullAddress());

            layoutAddressMap.setVisibility(View.VISIBLE);

            addressMapMarker.setVisibility(View.VISIBLE);

            // The map image URL is built from the picked address's location, and the listener
            // receives the loading progress bar for the duration of the image request.
            Glide.with(this)
                    .load(GoogleApiUtil.generateStaticMapRequestUrl(this, address.getLocation()))
                    .listener(new ImageLoadingListener<>(addressMapLoading))
                    .into(addressMap);
        }
    }

    private void setListeners() {

        toolbarView.setBtnExitClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        scrollAddAddress.getViewTreeObserver().addOnScrollChangedListener(new ViewTreeObserver.OnScrollChangedListener() {
            @Override
            public void onScrollChanged() {
                // getLocalVisibleRect returns true while any part of the screen title is on
                // screen, so the toolbar title is only shown once the in-page title has scrolled
                // fully out of view.
                if (screenTitle.getLocalVisibleRect(scrollBounds)) {
                    toolbarView.hideTitle();
                } else {
                    toolbarView.showTitle();
                }
            }
        });

        // set error message listeners
        btnDismissError.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismissErrorMsg();
            }
        });

        //set on btn Locate on map
        btnLocateAddress.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivityForResult(new Intent(getApplicationContext(), LocateAddressActivity.class), RC_ADDRESS);
            }
        });

        btnCreateAddress.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (hasAllNeededData()) {

                    dialogCreateAddress.show();

                    // The name is copied onto the address only after validation, so a failed
                    // attempt leaves the address object unchanged.
                    address.setName(inputAddressName.getText().toString());

                    AddressClient.add(getSessionHandler().getSavedUser().getId(), address,
                            new AddAddressListener(AddAddressActivity.this));
                }
            }
        });
    }

    private void findViews() {
        toolbarView = findViewById(com.lorvalia.user.app.R.id.toolbar);
        scrollAddAddress = findViewById(R.id.scroll_add_address);
        screenTitle = findViewById(R.id.add_address_screen_title);
        addressMap = findViewById(com.lorvalia.user.app.R.id.address_map);
        inputAddressName = findViewById(R.id.input_address_name);
        dividerAddressName = findViewById(R.id.divider_address_name);
        layoutAddressMap = findViewById(R.id.layout_address_map);
        btnLocateAddress = findViewById(com.lorvalia.user.app.R.id.btn_locate_address);
        btnDismissError = findViewById(com.lorvalia.user.app.R.id.dismiss_error);
        layoutErrorItem = findViewById(com.lorvalia.user.app.R.id.error_item);
        btnCreateAddress = findViewById(R.id.btn_create_address);
        errorMessage = findViewById(com.lorvalia.user.app.R.id.error_message);
        addressName = findViewById(com.lorvalia.user.app.R.id.address_name);
        addressFull = findViewById(com.lorvalia.user.app.R.id.address_full);
        addressMapMarker = findViewById(com.lorvalia.user.app.R.id.address_map_marker);
        addressMapLoading = findViewById(com.lorvalia.user.app.R.id.address_map_loading);

        dialogCreateAddress = new ProgressDialog(this);
        dialogCreateAddress.setMessage(getString(R.string.creating_address_dialog));
        // Not cancelable, so the user cannot dismiss it with the back button while the request is
        // pending.
        dialogCreateAddress.setCancelable(false);
    }
}
