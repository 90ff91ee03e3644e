/*
 * Runs the home screen: a map under a sliding panel that holds a feed of nearby restaurants,
 * favorites and recent orders, plus an address search box. A location arrives through
 * onUserLocationUpdate, a confirmed map centre or a search pick. Each path sets the location
 * fields, tells HomeFeedAdapter and HomeActivity, calls searchRestaurants and moves the map. The
 * network callbacks then refill the three restaurant lists the adapter was built with. The flags
 * isSearchingAddress, selectedResult and showedSearchSuggestions decide whether typing starts
 * Places predictions, whether resuming restarts location tracking, and whether focusing the search
 * box shows the suggestion list again. onViewCreated must run findViews before initAdapters and
 * setListeners, and setListeners creates searchAddressAdapter and the GoogleApiClient that the
 * search code uses.
 */
package com.lorvalia.user.fragments

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView

import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout

import com.crashlytics.android.Crashlytics
import com.google.android.gms.common.ConnectionResult
import com.google.android.gms.common.api.GoogleApiClient
import com.google.android.gms.location.places.Places
import com.google.android.gms.maps.SupportMapFragment
import com.google.android.gms.maps.model.LatLng
import com.google.android.gms.maps.model.Marker
import com.google.android.material.appbar.AppBarLayout
import com.sothree.slidinguppanel.SlidingUpPanelLayout
import com.lorvalia.network.SessionHandler
import com.lorvalia.network.callbacks.restaurant.RestaurantsCallback
import com.lorvalia.network.clients.AddressClient
import com.lorvalia.network.clients.FavoritesClient
import com.lorvalia.network.clients.RestaurantClient
import com.lorvalia.network.model.addresses.Address
import com.lorvalia.network.model.error.Error
import com.lorvalia.network.model.restaurant.Restaurant
import com.lorvalia.network.util.RestaurantUtil
import com.lorvalia.user.HomeActivity
import com.lorvalia.user.R
import com.lorvalia.user.RestaurantActivity
import com.lorvalia.user.adapters.HomeFeedAdapter
import com.lorvalia.user.adapters.SearchAddressAdapter
import com.lorvalia.user.callbacks.SearchSelectionCallback
import com.lorvalia.user.helpers.googleapis.PlacesApiPredictions
import com.lorvalia.user.helpers.utils.ErrorUtil
import com.lorvalia.user.helpers.utils.GeneralUtil
import com.lorvalia.user.helpers.utils.GoogleApiUtil
import com.lorvalia.user.listeners.address.HomeAddressesListener
import com.lorvalia.user.listeners.favorites.FavoritesListener

import retrofit2.Call
import retrofit2.Response

class HomeFragment : HomeMapFragment(), SearchSelectionCallback, GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener {
    private lateinit var slidingPanel: SlidingUpPanelLayout
    private lateinit var mapView: SupportMapFragment
    private lateinit var mapSearchPin: ImageView
    private lateinit var mapOverlay1: View
    private lateinit var searchAddressLayout: LinearLayout
    private lateinit var btnCollapse: ImageView
    private lateinit var btnCollapse2: LinearLayout
    private lateinit var nearAddress: TextView
    private lateinit var searchResultRecycler: RecyclerView
    private lateinit var searchAddressProgress: ProgressBar
    private lateinit var btnSearchCurrentLocation: LinearLayout
    private lateinit var collapsedToolbar: LinearLayout
    private lateinit var btnExpand: ImageView
    private lateinit var inputSearch: EditText
    private lateinit var btnClearSearch: ImageView
    private lateinit var btnConfirmAddress: TextView
    private lateinit var appbar: AppBarLayout
    internal lateinit var homeFeedAdapter: HomeFeedAdapter
    internal lateinit var homeLoading: SwipeRefreshLayout
    private lateinit var homeRecycler: RecyclerView
    private lateinit var searchAddressAdapter: SearchAddressAdapter
    private lateinit var googleApiClient: GoogleApiClient
    private lateinit var imm: InputMethodManager

    /**
     * Set to true once the user confirms a map position; while true, onResume leaves the location
     * alone and expanding the panel reloads around selectedLocation instead of tracking the
     * device.
     */
    private var selectedResult = false
    /**
     * Lets the first focus of the search box load saved and recent suggestions once; it is reset
     * each time the panel reaches EXPANDED.
     */
    private var showedSearchSuggestions = false
    /**
     * Starts at the default location and is replaced only by onUserLocationUpdate; sorting, paging
     * and the my-location button measure from it even when another place is selected.
     */
    private var userLocation: LatLng = GeneralUtil.getDefaultLatLng()
    /**
     * Reset to 1 by every new search and incremented before each next-page request.
     */
    private var page = 1

    /**
     * These three lists are val and are passed to HomeFeedAdapter's constructor, so they are
     * refilled in place with clear and addAll and never replaced.
     */
    private val restaurants = mutableListOf<Restaurant>()
    private val favorites = mutableListOf<Restaurant>()
    private val recentOrders = mutableListOf<Restaurant>()
    /**
     * Shared with SearchAddressAdapter and PlacesApiPredictions, which fill it with predictions;
     * leaving search mode empties it.
     */
    private val searchResultList = mutableListOf<String>()

    private val savedAddresses = mutableListOf<Address>()

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.page_home, container, false)
    }

    /**
     * findViews must come first because every later step reads the lateinit views, and getMap is
     * given the map fragment and pin before the map is created.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        findViews(view)
        getMap(mapView, mapSearchPin)
        mapView.onCreate(savedInstanceState)
        initAdapters()
        setListeners()
        // With no item animator, swapping the feed lists does not run RecyclerView change
        // animations.
        homeRecycler.itemAnimator = null
    }

    /**
     * Favorites, recent orders and addresses are fetched again on every resume. The location is
     * refreshed only when no position was confirmed: with permission it tracks the device, and
     * without it it uses the default location and label.
     */
    override fun onResume() {
        super.onResume()
        mapView.onResume()
        getUserFavorites()
        getRecentOrders()
        getUserAddresses()
        if (!selectedResult) {
            if (GeneralUtil.hasLocationPermission(fragmentContext)) {
                btnSearchCurrentLocation.visibility = View.VISIBLE
                // Having the permission clears the stored never-ask flag, so a later denial can
                // prompt again.
                SessionHandler.getInstance().neverAskLocationPerm(false)
                startLocationUpdates()
            } else {
                btnSearchCurrentLocation.visibility = View.GONE
                nearAddress.text = getString(R.string.default_location_label)
                onUserLocationUpdate(GeneralUtil.getDefaultLatLng())
            }
        }
    }

    override fun onStart() {
        super.onStart()
        mapView.onStart()
    }

    override fun onPause() {
        super.onPause()
        mapView.onPause()
    }

    override fun onStop() {
        super.onStop()
        mapView.onStop()
    }

    override fun onDestroy() {
        super.onDestroy()
        mapView.onDestroy()
    }

    override fun onLowMemory() {
        super.onLowMemory()
        mapView.onLowMemory()
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        mapView.onSaveInstanceState(outState)
    }

    override fun onDestroyView() {
        mapView.onDestroy()
        super.onDestroyView()
    }

    /**
     * Switches to picking a point on the map: location updates stop so they cannot move the map,
     * and the panel is hidden so the confirm button is usable.
     */
    override fun expandMap() {
        super.expandMap()
        GeneralUtil.hideKeyboard(fragmentContext)
        stopLocationUpdates()
        btnConfirmAddress.visibility = View.VISIBLE
        slidingPanel.panelState = SlidingUpPanelLayout.PanelState.HIDDEN
    }

    /**
     * A null address means a reverse lookup is under way, so the box is emptied, shows the
     * searching hint and sets isSearchingAddress. A non-null address fills the box and clears the
     * flag.
     */
    override fun updateSearchInput(address: String?) {
        if (address != null) {
            inputSearch.setText(address)
            inputSearch.hint = getString(R.string.home_choose_location)
            isSearchingAddress = false
        } else {
            inputSearch.setText("")
            inputSearch.hint = getString(R.string.home_searching_address)
            isSearchingAddress = true
        }
    }

    /**
     * Swaps both the icon and the click action. In my-location mode a tap recentres on
     * userLocation, reloads restaurants there and enters map-pick mode; in close mode a tap
     * empties the text, and the TextWatcher then leaves search mode.
     */
    override fun updateSearchInputBtn(showMyLocation: Boolean) {
        if (showMyLocation) {
            btnClearSearch.setImageDrawable(ContextCompat.getDrawable(requireContext(), R.drawable.ic_my_location_black))
            btnClearSearch.setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View) {
                    updateSearchInput(null)
                    updateSearchInputBtn(false)
                    updateMapPosition(userLocation)
                    updateSelectedLocation(userLocation)
                    expandMap()
                }
            })
        } else {
            btnClearSearch.setImageDrawable(ContextCompat.getDrawable(requireContext(), R.drawable.ic_close_black))
            btnClearSearch.setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View) {
                    inputSearch.setText("")
                }
            })
        }
    }

    /**
     * The marker title must hold a restaurant id as a decimal string; parseInt throws
     * NumberFormatException otherwise. A marker whose id matches nothing in pinList opens nothing.
     */
    override fun openRestaurantScreen(marker: Marker) {
        val id = Integer.parseInt(marker.title)
        var restaurant: Restaurant? = null
        for (r in pinList) {
            if (r.id == id) {
                restaurant = r
                break
            }
        }
        if (restaurant != null) {
            // Distance is measured from the selected location when there is one, otherwise from
            // the device location.
            val distStr = if (selectedLocation != null) {
                restaurant.getDistanceString(selectedLocation!!.latitude, selectedLocation!!.longitude)
            } else {
                restaurant.getDistanceString(userLocation.latitude, userLocation.longitude)
            }
            val myIntent = Intent(fragmentContext, RestaurantActivity::class.java)
            myIntent.putExtra("Restaurant", restaurant)
            myIntent.putExtra("Distance", distStr)
            myIntent.putExtra("Closed", restaurant.isClosed)
            myIntent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
            startActivity(myIntent)
        }
    }

    /**
     * A null address is ignored. The update is posted to the UI thread. During a lookup it fills
     * the search box; otherwise it updates the label only while location updates are not running.
     */
    override fun onAddressFromLocationCallback(address: String?) {
        if (address != null) {
            activity?.runOnUiThread {
                if (isSearchingAddress) {
                    updateSearchInput(address)
                } else {
                    if (!requestingLocationUpdates) {
                        updateSearchUI(address)
                    }
                }
            }
        }
    }

    /**
     * A pick only moves the map and shows the confirm button; restaurants are reloaded when the
     * user confirms, which reads the map centre.
     */
    override fun onSearchSelectionCallback(searchLocation: LatLng, address: String, isSavedAddress: Boolean) {
        nearAddress.text = address
        btnConfirmAddress.visibility = View.VISIBLE
        searchAddressLayout.visibility = View.GONE
        GeneralUtil.hideKeyboard(fragmentContext)
        updateMapPosition(searchLocation)
        if (!isSavedAddress) {
            // A Places pick is stored as a recent search; saved and recent entries are listed already.
            SessionHandler.getInstance().saveRecentSearch(searchLocation.latitude, searchLocation.longitude, address)
        }
    }

    /**
     * Sets the pin, selected and device locations to the same point. The adapter check guards a
     * call made before initAdapters has run. The cast throws if the host activity is not a
     * HomeActivity.
     */
    override fun onUserLocationUpdate(updatedLocation: LatLng) {
        pinSearchedLocation = updatedLocation
        selectedLocation = updatedLocation
        userLocation = updatedLocation
        if (this::homeFeedAdapter.isInitialized) {
            homeFeedAdapter.updateUserLocation(updatedLocation)
        }

        if (activity != null) {
            (activity as HomeActivity).updateUserLocation(updatedLocation)
        }

        searchRestaurants(updatedLocation)
        updateMapPosition(updatedLocation)
    }

    /**
     * Unlike onUserLocationUpdate, this leaves userLocation unchanged, so the feed is still sorted
     * and paged from the device position. It uses homeFeedAdapter without a guard, so it needs
     * initAdapters to have run.
     */
    private fun updateSelectedLocation(updatedLocation: LatLng) {
        pinSearchedLocation = updatedLocation
        selectedLocation = updatedLocation
        isSearching = true
        homeFeedAdapter.updateUserLocation(updatedLocation)
        if (activity != null) {
            (activity as HomeActivity).updateUserLocation(updatedLocation)
        }
        searchRestaurants(updatedLocation)
        updateMapPosition(updatedLocation)
    }

    /**
     * Does nothing during an address lookup. A null address resets the label to the
     * current-location text and empties the search box.
     */
    private fun updateSearchUI(address: String? = null) {
        if (!isSearchingAddress) {
            if (address != null) {
                nearAddress.text = address
                searchAddressLayout.visibility = View.GONE
            } else {
                nearAddress.text = getString(R.string.home_current_location)
                inputSearch.setText("")
            }
        }
    }

    /**
     * Entering search mode stops location tracking and hides both the confirm button and the
     * panel. Leaving it clears old predictions and shows the confirm button.
     */
    private fun changeSearchMode(isActive: Boolean) {
        if (isActive) {
            stopLocationUpdates()
            searchAddressLayout.visibility = View.VISIBLE
            btnConfirmAddress.visibility = View.GONE
            slidingPanel.panelState = SlidingUpPanelLayout.PanelState.HIDDEN
        } else {
            if (!searchResultList.isEmpty()) {
                searchResultList.clear()
                searchAddressAdapter.notifyDataSetChanged()
            }
            searchAddressLayout.visibility = View.GONE
            btnConfirmAddress.visibility = View.VISIBLE
            // A hidden panel stays hidden; only a panel that is showing is dropped to COLLAPSED.
            if (slidingPanel.panelState != SlidingUpPanelLayout.PanelState.HIDDEN)
                slidingPanel.panelState = SlidingUpPanelLayout.PanelState.COLLAPSED
        }
    }

    private fun toogleMapOverlay(isVisible: Boolean) {
        if (isVisible) {
            mapOverlay1.visibility = View.VISIBLE
        } else {
            mapOverlay1.visibility = View.GONE
        }
    }

    /**
     * Refreshes the adapter's user state only after the adapter exists.
     */
    fun updateCouponCrossSelling() {
        if (this::homeFeedAdapter.isInitialized) {
            homeFeedAdapter.updateUser()
        }
    }

    /**
     * Stops the refresh spinner, sorts by distance from userLocation with RestaurantUtil, then
     * updates the stored list, the adapter and the map pins from the same sorted list.
     */
    fun updateRestaurants(updatedNearbyRestaurants: List<Restaurant>) {
        if (this::homeLoading.isInitialized) {
            homeLoading.isRefreshing = false
        }
        val updatedList = RestaurantUtil.sortRestaurantsByDistance(updatedNearbyRestaurants, userLocation.latitude, userLocation.longitude)
        restaurants.clear()
        restaurants.addAll(updatedList)
        if (this::homeFeedAdapter.isInitialized) {
            homeFeedAdapter.updateRestaurants(updatedList)
        }
        updateMapPins(updatedList, userLocation)
    }

    /**
     * Each restaurant object is marked as a favourite before it is stored, so the adapter receives
     * them already flagged.
     */
    fun updateFavoritesList(updatedFavorites: List<Restaurant>) {
        if (this::homeLoading.isInitialized) {
            homeLoading.isRefreshing = false
        }
        val updatedList = RestaurantUtil.sortRestaurantsByDistance(updatedFavorites, userLocation.latitude, userLocation.longitude)
        for (r in updatedList) {
            r.favourite = true
        }
        favorites.clear()
        favorites.addAll(updatedList)
        if (this::homeFeedAdapter.isInitialized) {
            homeFeedAdapter.updateFavorites(updatedList)
        }
    }

    /**
     * Recent orders keep the server order and are not sorted by distance.
     */
    fun updateRecentOrders(updatedRecentOrders: List<Restaurant>) {
        if (this::homeLoading.isInitialized) {
            homeLoading.isRefreshing = false
        }
        recentOrders.clear()
        recentOrders.addAll(updatedRecentOrders)
        homeFeedAdapter.updateRecentOrders(updatedRecentOrders)
    }

    /**
     * A new search starts paging again from page 1 and clears the adapter's bottom flag so
     * scrolling can load more. A missing body is treated as an empty result.
     */
    private fun searchRestaurants(location: LatLng) {
        if (this::homeLoading.isInitialized) {
            homeLoading.isRefreshing = true
        }
        page = 1
        if (this::homeFeedAdapter.isInitialized) {
            homeFeedAdapter.isBottomReached = false
        }
        RestaurantClient.getAround(location.latitude, location.longitude, object : RestaurantsCallback {
            override fun onSuccess(response: Response<List<Restaurant>>?) {
                updateRestaurants(response?.body() ?: emptyList())
            }

            override fun onError(error: Error?, call: Call<List<Restaurant>>?, t: Throwable?) {
                if (activity != null) {
                    ErrorUtil.handleError(activity as HomeActivity, error, t)
                }
            }
        })
    }

    /**
     * If the first load returned 12 restaurants, 12 < 20, so the adapter gets an empty list and no
     * request is sent. With 20, page becomes 2 and the next 20 are requested around userLocation.
     */
    private fun getMoreRestaurants() {
        // Fewer than one full page means there is nothing more to load
        if (restaurants.size < 20) {
            homeFeedAdapter.addMoreRestaurants(emptyList())
        } else {
            page++
            RestaurantClient.getAround(userLocation.latitude, userLocation.longitude, 2000, page, 20, object : RestaurantsCallback {
                override fun onSuccess(response: Response<List<Restaurant>>?) {
                    homeFeedAdapter.addMoreRestaurants(response?.body() ?: emptyList())
                }

                override fun onError(error: Error?, call: Call<List<Restaurant>>?, t: Throwable?) {
                    if (activity != null) {
                        ErrorUtil.handleError(activity as HomeActivity, error, t)
                    }
                }
            })
        }
    }

    /**
     * Replaces the saved addresses and rebuilds the suggestion list at once.
     */
    fun updateSavedAddresses(addresses: List<Address>) {
        savedAddresses.clear()
        savedAddresses.addAll(addresses)
        updateSearchAddressesSuggestions()
    }

    /**
     * Saved addresses come first and recent searches follow; a null or empty recent list adds
     * nothing.
     */
    private fun updateSearchAddressesSuggestions() {
        val addressList = mutableListOf<Address>()
        if (!savedAddresses.isEmpty()) addressList.addAll(savedAddresses)
        val recentSearches = SessionHandler.getInstance().getRecentSearches()
        if (recentSearches != null && !recentSearches.isEmpty()) addressList.addAll(recentSearches)
        searchAddressAdapter.setSavedAddresses(addressList)
        searchAddressAdapter.notifyDataSetChanged()
    }

    /**
     * When logged out, an empty list is passed so the favorites section is cleared. When logged in
     * but the saved user or its id is null, no request is sent.
     */
    private fun getUserFavorites() {
        if (SessionHandler.getInstance().isUserLoggedIn) {
            if (this::homeLoading.isInitialized) {
                homeLoading.isRefreshing = true
            }
            val user = SessionHandler.getInstance().getSavedUser()
            if (user != null) {
                val userId = user.id
                if (userId != null) {
                    FavoritesClient.get(userId, FavoritesListener(this))
                }
            }
        } else {
            updateFavoritesList(emptyList())
        }
    }

    /**
     * When logged out, an empty list clears the recent orders section without any request.
     */
    private fun getRecentOrders() {
        if (SessionHandler.getInstance().isUserLoggedIn) {
            if (this::homeLoading.isInitialized) {
                homeLoading.isRefreshing = true
            }
            RestaurantClient.getRecent(object : RestaurantsCallback {
                override fun onSuccess(response: Response<List<Restaurant>>?) {
                    updateRecentOrders(response?.body() ?: emptyList())
                }

                override fun onError(error: Error?, call: Call<List<Restaurant>>?, t: Throwable?) {
                    if (activity != null) {
                        ErrorUtil.handleError(activity as HomeActivity, error, t)
                    }
                }

            })
        } else {
            updateRecentOrders(emptyList())
        }
    }

    /**
     * Uses only the saved user with no login check; with no user or id, no addresses are
     * requested.
     */
    private fun getUserAddresses() {
        val user = SessionHandler.getInstance().getSavedUser()
        if (user != null) {
            val userId = user.id
            if (userId != null) {
                AddressClient.get(userId, HomeAddressesListener(this))
            }
        }
    }

    /**
     * enableAutoManage connects and disconnects the Places client with the activity's lifecycle
     * and reports failures to this fragment. searchAddressAdapter is created here, so anything
     * that uses it must run after setListeners.
     */
    private fun startSearchAddressListener() {
        googleApiClient = GoogleApiClient.Builder(requireContext())
                .addApi(Places.GEO_DATA_API)
                .enableAutoManage(requireActivity(), this)
                .addConnectionCallbacks(this).build()

        searchResultRecycler.setHasFixedSize(true)
        searchAddressAdapter = SearchAddressAdapter(this, searchResultList)
        searchResultRecycler.adapter = searchAddressAdapter
        searchResultRecycler.layoutManager = LinearLayoutManager(requireContext())

        // This clear action applies until updateSearchInputBtn first replaces it.
        btnClearSearch.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                inputSearch.setText("")
            }
        })

        searchResultRecycler.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                super.onScrollStateChanged(recyclerView, newState)
                when (newState) {
                    // Starting to drag the results hides the keyboard so it stops covering the
                    // list.
                    RecyclerView.SCROLL_STATE_DRAGGING -> GeneralUtil.hideKeyboard(fragmentContext)
                }
            }
        })

        inputSearch.onFocusChangeListener = (object : View.OnFocusChangeListener {
            override fun onFocusChange(v: View, hasFocus: Boolean) {
                // Only the first focus after the panel expands opens search mode with saved and
                // recent suggestions. The progress bar is hidden because no prediction request is
                // running yet.
                if (hasFocus && !showedSearchSuggestions) {
                    updateSearchInputBtn(false)
                    updateSearchAddressesSuggestions()
                    changeSearchMode(true)
                    searchAddressProgress.visibility = View.GONE
                    showedSearchSuggestions = true
                }
            }
        })

        inputSearch.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {

            }

            // While isSearchingAddress is true, text changes are ignored, so text set by
            // updateSearchInput does not start a Places prediction query. updateSearchInput calls
            // setText before clearing the searching flag for this reason. Swapping those two calls
            // would send every reverse-geocoded address to the predictions request.
            override fun afterTextChanged(s: Editable?) {
                if (!isSearchingAddress) {
                    // Empty text leaves search mode. Any other text opens it and sends the text to
                    // PlacesApiPredictions, which uses userLocation and fills searchResultList
                    // through the adapter.
                    if (s == null || s.isEmpty()) {
                        changeSearchMode(false)
                    } else {
                        changeSearchMode(true)
                        PlacesApiPredictions(searchAddressProgress, googleApiClient, searchAddressAdapter, searchResultList, userLocation).execute(s)
                    }
                }
            }
        })
    }

    private fun findViews(view: View) {
        slidingPanel = view.findViewById(R.id.sliding_panel)
        // Touch dragging is off, so the panel moves only through the buttons and code below.
        slidingPanel.isTouchEnabled = false
        // The map is a child fragment, so it is found through childFragmentManager rather than the
        // view tree.
        mapView = childFragmentManager.findFragmentById(R.id.map_view) as SupportMapFragment
        mapSearchPin = view.findViewById(R.id.map_search_pin)
        mapOverlay1 = view.findViewById(R.id.map_overlay_1)
        searchAddressLayout = view.findViewById(R.id.search_address_layout)
        btnCollapse = view.findViewById(R.id.btn_collapse)
        btnCollapse2 = view.findViewById(R.id.btn_collapse2)
        nearAddress = view.findViewById(R.id.near_address)
        searchResultRecycler = view.findViewById(R.id.search_result_list)
        searchAddressProgress = view.findViewById(R.id.search_progress)
        btnSearchCurrentLocation = view.findViewById(R.id.search_current_location)
        collapsedToolbar = view.findViewById(R.id.collapsed_toolbar)
        btnExpand = view.findViewById(R.id.btn_expand)
        inputSearch = view.findViewById(R.id.input_search)
        btnClearSearch = view.findViewById(R.id.btn_clear_search)
        btnConfirmAddress = view.findViewById(R.id.btn_confirm_address)
        appbar = view.findViewById(R.id.home_appbar)
        homeLoading = view.findViewById(R.id.loading_home)
        homeRecycler = view.findViewById(R.id.recycler_home)
        imm = fragmentContext.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
    }

    private fun initAdapters() {
        homeRecycler.setHasFixedSize(true)
        // The adapter receives userLocation as it is at this point and the three shared lists,
        // which are filled in place later.
        homeFeedAdapter = HomeFeedAdapter(requireContext(), userLocation, recentOrders, favorites, restaurants)
        val layoutManager = LinearLayoutManager(requireContext())
        homeRecycler.adapter = homeFeedAdapter
        homeRecycler.layoutManager = layoutManager
    }

    private fun setListeners() {

        slidingPanel.addPanelSlideListener(object : SlidingUpPanelLayout.PanelSlideListener {
            override fun onPanelSlide(panel: View?, slideOffset: Float) {
                // At slideOffset 0.3 the overlay shows at alpha 0.3, the app bar is gone and the
                // collapsed toolbar shows at alpha 0.7. At 0.95 the overlay and app bar show at
                // alpha 0.95 and the collapsed toolbar is gone.
                if (slideOffset < 0.1f) {
                    toogleMapOverlay(false)
                } else {
                    toogleMapOverlay(true)
                    appbar.alpha = slideOffset
                    mapOverlay1.alpha = slideOffset
                }
                if (slideOffset > 0.5f) {
                    appbar.visibility = View.VISIBLE
                } else {
                    appbar.visibility = View.GONE
                }
                if (slideOffset > 0.9f) {
                    collapsedToolbar.visibility = View.GONE
                } else {
                    collapsedToolbar.visibility = View.VISIBLE
                    collapsedToolbar.alpha = 1 - slideOffset
                }
            }

            // EXPANDED means the feed covers the map, so map gestures are turned off and the
            // suggestion flag is reset. The feed is then reloaded around the confirmed point, or
            // location comes from tracking or the last known fix depending on permission.
            override fun onPanelStateChanged(panel: View?, previousState: SlidingUpPanelLayout.PanelState?, newState: SlidingUpPanelLayout.PanelState?) {
                if (newState == SlidingUpPanelLayout.PanelState.EXPANDED) {
                    disableMapGestures()
                    showedSearchSuggestions = false
                    GeneralUtil.hideKeyboard(fragmentContext)
                    if (selectedResult) {
                        // selectedLocation is set by updateSelectedLocation before selectedResult
                        // becomes true, and the two are cleared together, so this branch has a
                        // location.
                        updateSelectedLocation(selectedLocation!!)
                    } else {
                        if (GeneralUtil.hasLocationPermission(requireContext())) {
                            startLocationUpdates()
                        } else {
                            getLastLocation()
                        }
                    }
                }
                // Only the collapsed panel lets the map take gestures again.
                if (newState == SlidingUpPanelLayout.PanelState.COLLAPSED) {
                    enableMapGestures()
                }
            }

        })

        btnCollapse.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                slidingPanel.panelState = SlidingUpPanelLayout.PanelState.COLLAPSED
            }
        })

        btnCollapse2.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                slidingPanel.panelState = SlidingUpPanelLayout.PanelState.COLLAPSED
            }
        })

        btnExpand.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                slidingPanel.panelState = SlidingUpPanelLayout.PanelState.EXPANDED
            }
        })

        nearAddress.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                slidingPanel.panelState = SlidingUpPanelLayout.PanelState.EXPANDED
            }
        })

        btnConfirmAddress.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                // With an empty box, the map centre is looked up in the background and a
                // placeholder label is shown meanwhile. Otherwise the typed text becomes the
                // label.
                val searchedAddress = inputSearch.text.toString()
                if (searchedAddress.isEmpty()) {
                    GoogleApiUtil.getAddressFromLocation(requireContext(), this@HomeFragment, getMapCenterLocation())
                    updateSearchUI(getString(R.string.home_searched_location))
                } else {
                    updateSearchUI(searchedAddress)
                }
                updateSelectedLocation(getMapCenterLatLng())
                // This is set before the panel expands, so the EXPANDED callback reloads around
                // the confirmed point instead of restarting location tracking.
                selectedResult = true
                slidingPanel.panelState = SlidingUpPanelLayout.PanelState.EXPANDED
                btnConfirmAddress.visibility = View.GONE
            }
        })

        // Drops any confirmed selection so later resumes, expansions and refreshes follow the
        // device location again.
        btnSearchCurrentLocation.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                searchAddressLayout.visibility = View.GONE
                slidingPanel.panelState = SlidingUpPanelLayout.PanelState.EXPANDED
                GeneralUtil.hideKeyboard(fragmentContext)
                updateSearchUI()
                startLocationUpdates()
                selectedResult = false
                selectedLocation = null
            }
        })

        // A pull reloads restaurants around the selected point if there is one, otherwise around
        // the device location, and also refreshes coupons, favorites and orders.
        homeLoading.setOnRefreshListener(object : SwipeRefreshLayout.OnRefreshListener {
            override fun onRefresh() {
                startLocationUpdates()
                updateCouponCrossSelling()
                if (selectedLocation != null) {
                    searchRestaurants(selectedLocation!!)
                } else {
                    searchRestaurants(userLocation)
                }
                getUserFavorites()
                getRecentOrders()
            }
        })

        homeRecycler.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                super.onScrollStateChanged(recyclerView, newState)
                // canScrollVertically(1) is false only at the bottom. If the adapter has not
                // reported the end, tracking stops and the next page is requested.
                if (!homeFeedAdapter.isBottomReached && !recyclerView.canScrollVertically(1)) {
                    stopLocationUpdates()
                    getMoreRestaurants()
                }
                // Pull-to-refresh is enabled only when the list cannot scroll further up, so
                // dragging down mid-list scrolls instead of refreshing.
                homeLoading.isEnabled = !recyclerView.canScrollVertically(-1)
            }
        })

        startSearchAddressListener()
    }

    /**
     * The adapter holds the Places client only while it is connected; a suspension or failure
     * takes it away again.
     */
    override fun onConnected(bundle: Bundle?) {
        searchAddressAdapter.setApiClient(googleApiClient)
    }

    override fun onConnectionSuspended(cause: Int) {
        searchAddressAdapter.setApiClient(null)
    }

    override fun onConnectionFailed(result: ConnectionResult) {
        searchAddressAdapter.setApiClient(null)
        // A failure's message is logged to Crashlytics and search continues without a client.
        Crashlytics.log(result.errorMessage)
    }
}
