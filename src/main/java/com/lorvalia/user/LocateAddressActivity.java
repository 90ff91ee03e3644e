/*
 * Lets the user pick an address in two ways: typing runs Places predictions biased to a fixed
 * point and lists them, and panning the map reverse-geocodes the centre where the camera stops
 * into the search field. Both paths store an Address built from longitude, latitude and text. The
 * confirm button returns that Address as the "Address" result extra with RESULT_OK. Two flags keep
 * the paths apart: isCameraAutoMoving separates programmatic camera moves from user drags, and
 * isSearchingMap stops reverse-geocoded text written into the field from starting a new prediction
 * search. The map arrives asynchronously, and updateMapPosition does nothing until it is ready.
 */
package com.lorvalia.user;

import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import com.crashlytics.android.Crashlytics;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.places.Places;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MapStyleOptions;
import com.lorvalia.network.model.addresses.Address;
import com.lorvalia.network.model.location.Location;
import com.lorvalia.user.adapters.SearchAddressAdapter;
import com.lorvalia.user.callbacks.AddressFromLocationCallback;
import com.lorvalia.user.callbacks.SearchSelectionCallback;
import com.lorvalia.user.helpers.googleapis.PlacesApiPredictions;
import com.lorvalia.user.helpers.utils.GeneralUtil;
import com.lorvalia.user.helpers.utils.GoogleApiUtil;
import com.lorvalia.user.views.SubmitButton;

import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.NotNull;

/**
 * Manages the Locate Address on Map Activity/Screen
 * <p>
 * @see (activity_locate_address.xml)
 */
public class LocateAddressActivity extends BaseActivity implements SearchSelectionCallback,
        GoogleApiClient.OnConnectionFailedListener, GoogleApiClient.ConnectionCallbacks, AddressFromLocationCallback {

    private ImageView btnBack;

    private EditText inputAddressSearch;

    private SupportMapFragment mapView;

    private GoogleMap searchMap;

    private LinearLayout layoutSearchAddress;

    private RecyclerView listSearchResult;

    private SubmitButton btnConfirmAddress;

    private ProgressBar searchProgress;

    private GoogleApiClient mGoogleApiClient;

    private SearchAddressAdapter searchAddressAdapter;
    /**
     * True only while updateSearchInput writes reverse-geocoded text, so the TextWatcher ignores
     * that change. Every updateSearchInput call sets it back to false at the end.
     */
    private Boolean isSearchingMap = false;
    /**
     * Set just before each programmatic camera animation and cleared by the next camera idle.
     * While it is true, onCameraMove leaves the search text and the confirm button alone.
     */
    private Boolean isCameraAutoMoving = false;

    /**
     * The chosen address, null until a search selection or a reverse-geocode result arrives. The
     * confirm button refuses to finish while it is null, and the TextWatcher compares typed text
     * against its full address.
     */
    private Address address;

    /**
     * The same list object is handed to the adapter and to every PlacesApiPredictions task, so
     * clearing it here must be followed by notifying the adapter.
     */
    private List<String> searchResultList = new ArrayList<>();

    /**
     * Center of Hong Kong, used as the default map position and as the bias for address predictions
     */
    private LatLng centerHongKong = new LatLng(22.286479, 114.142270);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_locate_address);

        // Views must be found before listeners are attached and before getMap uses mapView.
        findViews();
        setListeners();
        getMap();

        // enableAutoManage ties the client's connect and disconnect to this activity's lifecycle
        // and routes failures to onConnectionFailed. The adapter receives the client only once
        // onConnected fires.
        mGoogleApiClient = new GoogleApiClient
                .Builder(this)
                .addApi(Places.GEO_DATA_API)
                .enableAutoManage(this, this)
                .addConnectionCallbacks(this)
                .build();

        listSearchResult.setHasFixedSize(true);

        searchAddressAdapter = new SearchAddressAdapter(this, searchResultList);

        // A single vertical span makes the staggered grid behave as a one-column list.
        StaggeredGridLayoutManager staggeredGridLayoutManager = new StaggeredGridLayoutManager(1,
                StaggeredGridLayoutManager.VERTICAL);

        listSearchResult.setAdapter(searchAddressAdapter);
        listSearchResult.setLayoutManager(staggeredGridLayoutManager);
    }

    /**
     * Hides the result list, shows the confirm button and moves the camera in to zoom 15 on the
     * chosen point, a move the camera listeners treat as automatic.
     */
    @Override
    public void onSearchSelectionCallback(@NotNull LatLng point, @NotNull String fullAddress,
                                          boolean confirmedOnMap) {
        layoutSearchAddress.setVisibility(View.GONE);
        btnConfirmAddress.setVisibility(View.VISIBLE);

        if (getCurrentFocus() != null) {
            GeneralUtil.hideKeyboard(this);
        }

        updateSelectedAddress(point.latitude, point.longitude, fullAddress);

        Location selectedLocation = new Location(new float[]{
                (float) point.longitude, (float) point.latitude
        });

        address = new Address(selectedLocation, fullAddress);

        // Setting the flag keeps the animation below from clearing the search field. The idle that
        // ends the animation clears the flag and still reverse-geocodes the new centre, so a
        // non-null lookup result replaces the text and address chosen here.
        isCameraAutoMoving = true;
        updateMapPosition(new LatLng(point.latitude, point.longitude), 15);
    }

    /**
     * Animates rather than jumps, so camera move and idle events follow. If the map is not ready
     * yet, nothing happens, and any auto-move flag the caller set stays true until the next idle.
     */
    private void updateMapPosition(LatLng position, int zoom) {
        if (searchMap != null) {
            CameraPosition cameraPosition = new CameraPosition.Builder()
                    .target(position)
                    .zoom(zoom)
                    .build();
            searchMap.animateCamera(CameraUpdateFactory.newCameraPosition(cameraPosition));
        }
    }

    /**
     * searchMap stays null until onMapReady runs, and both camera listeners are registered only
     * there.
     */
    private void getMap() {
        mapView.getMapAsync(new OnMapReadyCallback() {
            @Override
            public void onMapReady(GoogleMap googleMap) {
                try {
                    // A style that fails to parse, or a missing resource, is only logged, so the
                    // map still loads with its default look.
                    boolean parsed = googleMap.setMapStyle(MapStyleOptions.loadRawResourceStyle(
                            getApplicationContext(), R.raw.gmap_style));

                    if (!parsed) {
                        Crashlytics.log("Map style parsing failed.");
                    }
                } catch (Resources.NotFoundException exception) {
                    Crashlytics.logException(exception);
                }

                searchMap = googleMap;
                // With the location button, toolbar, rotation and tilt turned off, panning and
                // zooming are the ways left to move the centre.
                searchMap.getUiSettings().setMyLocationButtonEnabled(false);
                searchMap.getUiSettings().setMapToolbarEnabled(false);
                searchMap.getUiSettings().setRotateGesturesEnabled(false);
                searchMap.getUiSettings().setTiltGesturesEnabled(false);

                // Move Map to Center of Hong Kong
                isCameraAutoMoving = true;

                // Zoom 10 gives the wide starting view. The flag set above stops this first
                // animation from clearing the search field.
                updateMapPosition(new LatLng(centerHongKong.latitude, centerHongKong.longitude), 10);

                searchMap.setOnCameraIdleListener(new GoogleMap.OnCameraIdleListener() {
                    @Override
                    public void onCameraIdle() {
                        // Cleared on the idle after each automatic move, so any later move, such
                        // as a user drag, is treated as manual.
                        if (isCameraAutoMoving) {
                            isCameraAutoMoving = false;
                        }

                        // Runs after every idle, automatic or manual. This activity serves as both
                        // context and callback, so the answer comes back through
                        // onAddressFromLocationCallback.
                        GoogleApiUtil.getAddressFromLocation(LocateAddressActivity.this,
                                LocateAddressActivity.this, getMapCenter());
                    }
                });

                searchMap.setOnCameraMoveListener(new GoogleMap.OnCameraMoveListener() {
                    @Override
                    public void onCameraMove() {
                        // Only a user-driven move clears the field to the searching hint and
                        // disables confirm until a new address arrives. With isSearchingMap false,
                        // clearing the text also fires the TextWatcher with empty input, which
                        // empties the result list, hides it and shows the confirm button.
                        if (!isCameraAutoMoving) {
                            updateSearchInput(null);
                            btnConfirmAddress.updateDisabledState(true);
                        }
                    }
                });
            }
        });
    }

    /**
     * Location takes longitude first, and both values are narrowed to float. For example, latitude
     * 22.286479 and longitude 114.142270 become the float array {114.14227, 22.286479}, each kept
     * to about seven significant digits.
     */
    private void updateSelectedAddress(double latitude, double longitude, String address) {
        Location selectedLocation = new Location(new float[]{
                (float) longitude, (float) latitude
        });

        this.address = new Address(selectedLocation, address);
    }

    /**
     * Reads the current camera target, so it may run only after searchMap is set. Here it is
     * called from the idle listener and from the address callback that follows it.
     */
    private android.location.Location getMapCenter() {
        LatLng cameraPosition = searchMap.getCameraPosition().target;

        android.location.Location mapCenter = new android.location.Location("MapCenter");
        mapCenter.setLatitude(cameraPosition.latitude);
        mapCenter.setLongitude(cameraPosition.longitude);

        return mapCenter;
    }

    /**
     * Null clears the field and shows the searching hint without touching address. Non-null text
     * becomes both the field value and the new address, pinned to the current map centre. Callers
     * passing text must set isSearchingMap first so that setText does not start a prediction
     * search.
     */
    private void updateSearchInput(String text) {
        if (text == null) {
            inputAddressSearch.setText("");
            inputAddressSearch.setHint(R.string.home_searching_address);
        } else {
            inputAddressSearch.setText(text);
            inputAddressSearch.setHint(R.string.search_address_search_placeholder);

            updateSelectedAddress(
                    getMapCenter().getLatitude(),
                    getMapCenter().getLongitude(), text);
        }

        isSearchingMap = false;
    }

    @Override
    public void onAddressFromLocationCallback(final String address) {
        // A null result is ignored, which leaves the field empty and confirm disabled after a
        // manual drag. The update is posted to the main thread because Android views may only be
        // changed there.
        if (address != null) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    isSearchingMap = true;
                    updateSearchInput(address);
                    btnConfirmAddress.updateDisabledState(false);
                }
            });
        }
    }

    private void setListeners() {
        btnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        btnConfirmAddress.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Until a selection or lookup has set address, pressing confirm shows a toast
                // instead of returning a result.
                if (address != null) {
                    Intent returnAddress = new Intent();
                    returnAddress.putExtra("Address", address);
                    setResult(RESULT_OK, returnAddress);
                    finish();
                } else {
                    Toast.makeText(getApplicationContext(),
                            getString(R.string.error_no_address_selected), Toast.LENGTH_SHORT).show();
                }

            }
        });

        inputAddressSearch.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Ignores text written by updateSearchInput, and text that already equals the
                // stored full address, so neither starts a new search.
                if (!isSearchingMap) {
                    if (address == null || !s.toString().equals(address.getFullAddress())) {
                        // Empty text drops old predictions and swaps back to the confirm button.
                        // Non-empty text shows the result list and hides confirm while predictions
                        // load.
                        if (TextUtils.isEmpty(s)) {
                            if (searchResultList.size() > 0) {
                                searchResultList.clear();
                                searchAddressAdapter.notifyDataSetChanged();
                            }

                            layoutSearchAddress.setVisibility(View.GONE);
                            btnConfirmAddress.setVisibility(View.VISIBLE);
                        } else {
                            layoutSearchAddress.setVisibility(View.VISIBLE);
                            btnConfirmAddress.setVisibility(View.GONE);

                            // A new task starts on every non-empty change. It receives the
                            // progress bar, client, adapter and shared list, with centerHongKong
                            // as its bias point.
                            PlacesApiPredictions task = new PlacesApiPredictions(searchProgress,
                                    mGoogleApiClient,
                                    searchAddressAdapter,
                                    searchResultList,
                                    centerHongKong);

                            task.execute(s);
                        }
                    }
                }
            }
        });
    }

    private void findViews() {
        btnBack = findViewById(com.lorvalia.user.app.R.id.btn_back);
        inputAddressSearch = findViewById(R.id.input_address_search);
        mapView = (SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.map_view);
        layoutSearchAddress = findViewById(R.id.layout_search_address);
        listSearchResult = findViewById(R.id.list_search_result);
        btnConfirmAddress = findViewById(R.id.btn_confirm_address);
        searchProgress = findViewById(R.id.search_progress);
    }

    /**
     * The adapter's client is set to null on failure and on suspension, and onConnected restores
     * it.
     */
    @Override
    public void onConnectionFailed(@NonNull ConnectionResult connectionResult) {
        searchAddressAdapter.setApiClient(null);
        Crashlytics.log(connectionResult.getErrorMessage());
    }

    @Override
    public void onConnected(@Nullable Bundle bundle) {
        searchAddressAdapter.setApiClient(mGoogleApiClient);
    }

    @Override
    public void onConnectionSuspended(int i) {
        searchAddressAdapter.setApiClient(null);
    }
}
