/*
 * Shows one restaurant's detail screen, starting from the Restaurant passed in the intent under
 * "Restaurant" and at once requesting a fresh copy and its reviews by id. Whichever copy ends up
 * in the restaurant field fills the name, address, photo, static map preview and weekly schedule
 * in updateUI, while the reviews only feed the rating view. Tapping the address or the map preview
 * reveals a map overlay; there the map loads asynchronously, gets a style and a restaurant pin,
 * and is centered on the restaurant alone or on bounds that also take in the user's last known
 * location. findViews must run before getRestaurant, because the progress dialog it shows is built
 * there.
 */
package com.lorvalia.user;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Rect;
import android.location.Location;
import android.os.Bundle;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.crashlytics.android.Crashlytics;
import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.MapStyleOptions;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.tasks.OnSuccessListener;
import com.lorvalia.network.callbacks.restaurant.RestaurantCallback;
import com.lorvalia.network.callbacks.review.ReviewsCallback;
import com.lorvalia.network.clients.RestaurantClient;
import com.lorvalia.network.clients.ReviewClient;
import com.lorvalia.network.model.restaurant.Restaurant;
import com.lorvalia.network.model.review.OrderReview;
import com.lorvalia.network.model.restaurant.schedule.ScheduleInterval;
import com.lorvalia.network.model.restaurant.schedule.ScheduleWeekDay;
import com.lorvalia.user.adapters.RestaurantScheduleAdapter;
import com.lorvalia.user.helpers.analytics.Analytics;
import com.lorvalia.user.helpers.analytics.Event;
import com.lorvalia.user.helpers.analytics.actions.Screen;
import com.lorvalia.user.helpers.utils.ErrorUtil;
import com.lorvalia.user.helpers.utils.GeneralUtil;
import com.lorvalia.user.helpers.utils.GoogleApiUtil;
import com.lorvalia.user.helpers.utils.LayoutUtil;
import com.lorvalia.user.listeners.others.ImageLoadingListener;
import com.lorvalia.user.views.RestaurantRatingLayout;
import com.lorvalia.user.views.ToolbarView;

import io.supercharge.shimmerlayout.ShimmerLayout;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import net.cachapa.expandablelayout.ExpandableLayout;

import retrofit2.Call;
import retrofit2.Response;

/**
 * An activity that shows the restaurant information.
 * <p>
 * The info includes: restaurant photo, name, address, schedule.
 */
public class RestaurantInfoActivity extends BaseActivity {

    private ToolbarView toolbarView;
    private ScrollView scrollView;

    private ExpandableLayout expandableSchedule;
    private ImageView scheduleArrow;
    private TextView restaurantScheduleActual;
    private LinearLayout restaurantScheduleBtn;
    private ListView scheduleList;

    private ImageView restaurantImage;
    private TextView restaurantName;
    private LinearLayout restaurantAddressBtn;
    private TextView restaurantAddress;
    private ShimmerLayout restaurantShimmerLoading;
    private ImageView restaurantMapImage;
    private ShimmerLayout restaurantMapShimmer;
    private View restaurantImageDivider;
    private RestaurantRatingLayout restaurantRatingBtn;

    private FrameLayout mapView;
    private ImageView closeMapBtn;
    private SupportMapFragment restaurantMap;
    /**
     * Null until the first onMapReady; centerMap and the user-location callback draw on it, so
     * they only run from inside that callback.
     */
    private GoogleMap map;
    /**
     * Set only when a last known location was found; centerMap uses its presence to choose between
     * zooming on the restaurant and fitting both points.
     */
    private Marker userMarker;
    private ProgressBar mapProgress;

    /**
     * First the copy from the intent, then replaced by the fetched one when the response has a
     * body, so the screen never depends on the fetch succeeding.
     */
    private Restaurant restaurant;

    private ProgressDialog progressDialog;
    /**
     * Rect that getLocalVisibleRect is given on every scroll, to test whether the name is still on
     * screen.
     */
    private Rect scrollBounds;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_restaurant_info);

        // Must come first: getRestaurant shows progressDialog, which findViews creates, and
        // setListeners needs every view looked up.
        findViews();

        /* Getting the information to display */
        this.restaurant = (Restaurant) getIntent().getSerializableExtra("Restaurant");
        // Both requests start together and finish in any order; the restaurant fetch drives the
        // main UI and the ratings fetch drives only the rating view.
        getRestaurant(this.restaurant.getId());
        getRatings(this.restaurant.getId());

        setListeners();
        // The map fragment gets the saved state here, though the map itself is only requested when
        // the overlay opens.
        restaurantMap.onCreate(savedInstanceState);

        this.scrollBounds = new Rect();
        this.scrollView.getHitRect(this.scrollBounds);

        Analytics.logEvent(RestaurantInfoActivity.this,
                new Event.View(Screen.RESTAURANT_DETAIL), null);
    }

    /**
     * Displays the schedule of the restaurant
     *
     * @param scheduleList list of days, with their schedule
     */
    public void showRestaurantSchedule(List<ScheduleWeekDay> scheduleList) {
        // The adapter receives its own ArrayList copy, so the caller's list is not handed to it.
        RestaurantScheduleAdapter adapter = new RestaurantScheduleAdapter(this, new ArrayList<>(scheduleList));
        this.scheduleList.setAdapter(adapter);
        // The summary line above the expandable list shows only today's state, worked out from the
        // same list.
        this.restaurantScheduleActual.setText(getRestaurantCurrentSchedule(scheduleList));
    }

    private void getRestaurant(int id) {
        this.progressDialog.show();

        // The dialog is dismissed on both success and error, and updateUI runs in both, so an open
        // screen always renders either the fetched restaurant or the one from the intent.
        RestaurantClient.getById(id, new RestaurantCallback() {
            @Override
            public void onSuccess(Response<Restaurant> response) {
                RestaurantInfoActivity.this.progressDialog.dismiss();
                if (response.body() != null) {
                    RestaurantInfoActivity.this.restaurant = response.body();
                }
                updateUI();
            }

            @Override
            public void onError(com.lorvalia.network.model.error.Error error, Call<Restaurant> call, Throwable t) {
                RestaurantInfoActivity.this.progressDialog.dismiss();
                updateUI();
            }
        });
    }

    /**
     * The summary opens RatingsActivity with the reviews, once there are any; the view's arrow
     * exists only after setup, so the listener is set after it.
     */
    private void getRatings(int id) {
        ReviewClient.getByRestaurant(id, new ReviewsCallback() {
            @Override
            public void onSuccess(Response<List<? extends OrderReview>> response) {
                // Copied into an ArrayList, which is Serializable, so the click handler can pass
                // it as an intent extra; final lets the inner listener capture it.
                final ArrayList<OrderReview> ratings = new ArrayList<>(response.body());
                restaurantRatingBtn.setup(ratings);
                // With no reviews the view is still set up but stays without a click handler, so
                // there is no empty ratings screen to open.
                if (ratings.size() > 0) {
                    restaurantRatingBtn.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            startActivity(new Intent(RestaurantInfoActivity.this, RatingsActivity.class)
                                    .putExtra("Ratings", ratings));
                        }
                    });
                }
            }

            @Override
            public void onError(com.lorvalia.network.model.error.Error error, Call<List<? extends OrderReview>> call, Throwable t) {
                // Only logged; the rating view then stays as it was before setup.
                ErrorUtil.logErrors(error, t);
            }
        });
    }

    /**
     * Gets the schedule of the restaurant for the current day.
     *
     * @param scheduleList Schedule of the restaurant
     * @return The opening interval for the current day
     */
    private String getRestaurantCurrentSchedule(List<ScheduleWeekDay> scheduleList) {
        ScheduleWeekDay today;
        // DAY_OF_WEEK runs from 1 for Sunday to 7 for Saturday, so the list must start on Sunday
        // and hold seven days; a Wednesday gives 4 - 1 = 3, the fourth entry.
        today = scheduleList.get(Calendar.getInstance().get(Calendar.DAY_OF_WEEK) - 1);
        if (today != null) {
            List<ScheduleInterval> intervals = today.getScheduleIntervalList();

            // Only the first open interval is shown, e.g. with one closed and one open interval
            // the summary reads the open text, then the open one's opening and closing times.
            for (ScheduleInterval interval : intervals) {
                if (interval.isOpen()) {
                    return getString(R.string.schedule_open) + " · "
                            + interval.getOpeningTime() + " - " + interval.getClosingTime();
                }
            }
        }
        // Reached when today's entry is null or none of its intervals is open.
        return getString(R.string.schedule_closed);

    }

    private void updateUI() {
        // Glide refuses to start a load for a destroyed activity, and this runs from the fetch
        // callback, which can arrive after the screen has closed.
        if (isDestroyed()) {
            return;
        }

        // The schedule comes first so the list height can be measured from its new rows at the end
        // of this method.
        showRestaurantSchedule(this.restaurant.getSchedule());

        this.restaurantName.setText(this.restaurant.getName());
        this.toolbarView.setTitle(this.restaurant.getName());
        this.restaurantAddress.setText(this.restaurant.getAddress());

        // The divider and photo shimmer are shown only when there is a photo; the load then uses
        // the medium-size image, with the shimmer handed to the load listener.
        if (this.restaurant.getImage() != null) {
            this.restaurantImageDivider.setVisibility(View.VISIBLE);
            this.restaurantShimmerLoading.setVisibility(View.VISIBLE);
            Glide.with(this).load(this.restaurant.getImageMedium())
                    .listener(new ImageLoadingListener<>(this.restaurantShimmerLoading))
                    .into(this.restaurantImage);
        }
        // The static map preview is loaded for every restaurant, from a URL built from its
        // location.
        Glide.with(this).load(GoogleApiUtil.generateStaticMapRequestUrl(this, this.restaurant.getLocation()))
                .listener(new ImageLoadingListener<>(this.restaurantMapShimmer))
                .into(this.restaurantMapImage);

        // Runs after the adapter is set, so the height is based on the current schedule rows.
        LayoutUtil.justifyListViewHeightBasedOnChildren(scheduleList);
    }

    private void getMap() {
        restaurantMap.getMapAsync(new OnMapReadyCallback() {
            @Override
            public void onMapReady(GoogleMap googleMap) {
                // The spinner that openRestaurantMap showed is hidden once the map object exists,
                // even if styling then fails.
                RestaurantInfoActivity.this.mapProgress.setVisibility(View.GONE);
                try {
                    boolean success = googleMap.setMapStyle(
                            MapStyleOptions.loadRawResourceStyle(getApplicationContext(), R.raw.gmap_style));

                    // setMapStyle returns false when the style parses badly; the map then keeps
                    // its default look and the failure is only logged.
                    if (!success) {
                        Crashlytics.log("Map style parsing failed.");
                    }
                } catch (Resources.NotFoundException e) {
                    Crashlytics.logException(e);
                }
                RestaurantInfoActivity.this.map = googleMap;
                RestaurantInfoActivity.this.map.getUiSettings().setMapToolbarEnabled(false);
                // Coordinates are stored longitude first, so index 1 is latitude: {-3.7, 40.4}
                // becomes LatLng(40.4, -3.7).
                LatLng restaurantLocation = new LatLng(
                        RestaurantInfoActivity.this.restaurant.getLocation().getCoordinates()[1],
                        RestaurantInfoActivity.this.restaurant.getLocation().getCoordinates()[0]);
                // Centering is left to getLastLocation, which may first add the user marker so the
                // camera can fit both points.
                getLastLocation(restaurantLocation);

                // The pin icon shows whether the restaurant is closed; zIndex 1 keeps it drawn
                // above the user marker, which uses the default 0.
                int markerRes = restaurant.isClosed() ? R.drawable.ic_map_pin_closed : R.drawable.ic_map_pin_open;
                RestaurantInfoActivity.this.map.addMarker(new MarkerOptions()
                        .anchor(0.5f, 0.5f)
                        .position(restaurantLocation)
                        .zIndex(1.0f)
                        .icon(BitmapDescriptorFactory.fromResource(markerRes)));
            }
        });
    }

    /**
     * The lint warning is suppressed because the call runs only after hasLocationPermission has
     * passed.
     */
    @SuppressLint("MissingPermission")
    private void getLastLocation(final LatLng restaurantLocation) {
        if (GeneralUtil.hasLocationPermission(this)) {
            FusedLocationProviderClient fusedLocationClient = LocationServices.getFusedLocationProviderClient(this);
            // Registering the listener with the activity ties it to the activity's lifecycle, so
            // it is removed when the activity stops.
            fusedLocationClient.getLastLocation()
                    .addOnSuccessListener(this, new OnSuccessListener<Location>() {
                        @Override
                        public void onSuccess(Location location) {
                            // Every path ends in centerMap; a null location, such as when none is
                            // cached, centers on the restaurant only.
                            if (location != null) {
                                LatLng customerLocationLatLng = new LatLng(location.getLatitude(), location.getLongitude());
                                BitmapDescriptor customMarker = GoogleApiUtil.getCustomMarker(RestaurantInfoActivity.this,
                                        R.drawable.ic_user_location_marker);
                                RestaurantInfoActivity.this.userMarker = RestaurantInfoActivity.this.map.addMarker(new MarkerOptions()
                                        .anchor(0.5f, 0.5f)
                                        .position(customerLocationLatLng)
                                        .icon(customMarker));
                                centerMap(restaurantLocation);
                            } else {
                                centerMap(restaurantLocation);
                            }
                        }
                    });
        } else {
            centerMap(restaurantLocation);
        }
    }

    private void centerMap(LatLng restaurantLocation) {
        // Without a user marker the camera zooms to level 15 on the restaurant; otherwise it fits
        // bounds holding both points, with 100 pixels of padding around them.
        if (this.userMarker == null) {
            CameraPosition cameraPosition = new CameraPosition.Builder()
                    .target(restaurantLocation)
                    .zoom((float) 15.0)
                    .build();
            RestaurantInfoActivity.this.map.animateCamera(CameraUpdateFactory.newCameraPosition(cameraPosition));
        } else {
            LatLngBounds.Builder builder = new LatLngBounds.Builder();

            builder.include(restaurantLocation);
            builder.include(this.userMarker.getPosition());

            LatLngBounds bounds = builder.build();

            RestaurantInfoActivity.this.map.animateCamera(CameraUpdateFactory.newLatLngBounds(bounds, 100));
        }
    }

    private void openRestaurantMap() {
        // Each opening asks for the map again, so onMapReady re-runs styling, markers and
        // centering every time.
        mapView.setVisibility(View.VISIBLE);
        mapProgress.setVisibility(View.VISIBLE);
        getMap();
    }

    @Override
    protected void onDestroy() {
        // A dialog still showing when its activity is destroyed leaks its window, which can happen
        // here if a fetch is still running.
        this.progressDialog.dismiss();
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        // When the map overlay is open, back only hides it and the screen stays.
        if (this.mapView.getVisibility() == View.VISIBLE) {
            this.mapView.setVisibility(View.GONE);
        } else {
            finish();
        }
    }

    private void setListeners() {
        this.toolbarView.setBtnExitClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        this.scrollView.getViewTreeObserver().addOnScrollChangedListener(
                new ViewTreeObserver.OnScrollChangedListener() {
                    @Override
                    public void onScrollChanged() {
                        // getLocalVisibleRect returns false once no part of the name lies inside
                        // the visible area, which is when the toolbar takes over showing the
                        // title.
                        boolean isNameVisible = RestaurantInfoActivity.this.restaurantName.getLocalVisibleRect(
                                RestaurantInfoActivity.this.scrollBounds);
                        if (!isNameVisible) {
                            // restaurantName is not at all visible, show title in toolbar
                            RestaurantInfoActivity.this.toolbarView.showTitle();
                        } else {
                            RestaurantInfoActivity.this.toolbarView.hideTitle();
                        }
                    }
                });

        this.restaurantAddressBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openRestaurantMap();
            }
        });

        this.restaurantScheduleBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The arrow image is switched along with the expand state, so it points down when
                // collapsed and up when expanded.
                if (expandableSchedule.isExpanded()) {
                    expandableSchedule.collapse(true);
                    scheduleArrow.setImageResource(R.drawable.ic_arrow_down_grey);
                } else {
                    expandableSchedule.expand(true);
                    scheduleArrow.setImageResource(R.drawable.ic_arrow_up_grey);
                }
            }
        });

        // The map preview and the address row both open the same overlay.
        this.restaurantMapShimmer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openRestaurantMap();
            }
        });

        this.closeMapBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Hiding only changes visibility; the map and its markers stay in the fragment.
                mapView.setVisibility(View.GONE);
            }
        });
    }

    private void findViews() {
        this.toolbarView = findViewById(com.lorvalia.user.app.R.id.toolbar);
        this.scrollView = findViewById(R.id.restaurant_info_scroll);

        this.scheduleArrow = findViewById(R.id.schedule_arrow);
        this.expandableSchedule = findViewById(R.id.expandable_schedule);
        this.restaurantScheduleActual = findViewById(R.id.restaurant_schedule_actual);
        this.restaurantScheduleBtn = findViewById(R.id.restaurant_schedule_btn);
        this.scheduleList = findViewById(R.id.schedule_list);

        this.restaurantImage = findViewById(com.lorvalia.user.app.R.id.restaurant_image);
        this.restaurantName = findViewById(com.lorvalia.user.app.R.id.restaurant_name);
        this.restaurantAddressBtn = findViewById(R.id.restaurant_address_btn);
        this.restaurantAddress = findViewById(com.lorvalia.user.app.R.id.restaurant_address);
        this.restaurantShimmerLoading = findViewById(R.id.restaurant_shimmer);
        this.restaurantMapImage = findViewById(R.id.restaurant_map_image);
        this.restaurantMapShimmer = findViewById(R.id.restaurant_map_shimmer);
        this.restaurantImageDivider = findViewById(R.id.restaurant_image_divider);
        this.restaurantRatingBtn = findViewById(R.id.restaurant_rating_btn);

        // The map is a fragment rather than a view, so it is found through the fragment manager.
        this.restaurantMap = (SupportMapFragment) getSupportFragmentManager()
                .findFragmentById(R.id.restaurant_map);
        this.mapView = findViewById(R.id.map_view);
        this.closeMapBtn = findViewById(R.id.close_map_btn);
        this.mapProgress = findViewById(R.id.map_progress);

        this.progressDialog = new ProgressDialog(this);
        this.progressDialog.setMessage(getString(R.string.loading_dialog));
        // Not cancelable, so the dialog stays until a fetch callback or onDestroy dismisses it.
        this.progressDialog.setCancelable(false);
    }
}
