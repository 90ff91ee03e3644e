/*
 * Lists restaurants around a location in a pull-to-refresh list, loading pages of 20 and fetching
 * more as the user scrolls to the end. onCreate builds the views and listeners first. It then
 * takes the location from the "UserLocation" intent extra, or else from the device's last known
 * location, and getRestaurants loads page 1. Reaching the bottom calls getMoreRestaurants, which
 * appends the next page; page, isBottomReached and isLoadingPage carry progress between these
 * calls. Both paths write into restaurants, copy isBottomReached to the adapter and then refresh
 * it.
 */
package com.lorvalia.user

import android.annotation.SuppressLint
import android.os.Bundle
import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.google.android.gms.location.LocationServices
import com.google.android.gms.maps.model.LatLng
import com.lorvalia.network.callbacks.restaurant.RestaurantsCallback
import com.lorvalia.network.clients.RestaurantClient
import com.lorvalia.network.model.error.Error
import com.lorvalia.network.model.restaurant.Restaurant
import com.lorvalia.network.util.RestaurantUtil
import com.lorvalia.user.adapters.NearRestaurantsAdapter
import com.lorvalia.user.helpers.utils.ErrorUtil
import com.lorvalia.user.helpers.utils.GeneralUtil
import com.lorvalia.user.views.ListEmptyStateView
import com.lorvalia.user.views.ToolbarView
import retrofit2.Call
import retrofit2.Response

class NearRestaurantsActivity : BaseActivity() {

    private lateinit var nearRestaurantsAdapter: NearRestaurantsAdapter

    /**
     * Set from getDefaultLocation while the activity object is constructed, so it holds a fallback
     * until onCreate or getLastLocation replaces it.
     */
    private var userLocation: LatLng = getDefaultLocation()
    /**
     * 1-based number of the last page requested; getRestaurants resets it and getMoreRestaurants
     * moves it forward or back.
     */
    private var page = 1
    /**
     * Set when a later page comes back with other than 20 items; it stops the scroll listener from
     * asking for more.
     */
    private var isBottomReached = false
    /**
     * Keeps a second page request from starting while one is still in flight.
     */
    private var isLoadingPage = false
    private val restaurants: MutableList<Restaurant> = mutableListOf()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_near_restaurants)
        setupViews()
        setListeners()

        val userLocation = intent.getParcelableExtra<LatLng>("UserLocation")
        if (userLocation != null) {
            this.userLocation = userLocation
            // The adapter was built in setupViews with the fallback location, so it must be given
            // this one as well.
            nearRestaurantsAdapter.userLocation = userLocation
            getRestaurants()
        } else {
            getLastLocation()
        }
    }

    private fun getRestaurants() {
        updateLoadingState(true)
        // A refresh starts over at page 1 with paging allowed again; isBottomReached is not set
        // from the size of page 1, so the next scroll to the end still requests page 2.
        page = 1
        isBottomReached = false
        RestaurantClient.getAround(userLocation.latitude, userLocation.longitude, 1, 20, object : RestaurantsCallback {
            override fun onSuccess(response: Response<List<Restaurant>>?) {
                // A null response or body is treated as an empty list and so shows the empty
                // state.
                val restaurantList = response?.body() ?: emptyList()
                showRestaurants(restaurantList)
            }

            override fun onError(error: Error?, call: Call<List<Restaurant>>?, t: Throwable?) {
                // An empty list stops the spinner and shows the empty view; restaurants keeps its
                // old items, but the list view is hidden.
                checkEmptyState(listOf())
                ErrorUtil.handleError(this@NearRestaurantsActivity, error, t)
            }

        })
    }

    private fun getMoreRestaurants() {
        page = page.inc()
        isLoadingPage = true
        RestaurantClient.getAround(userLocation.latitude, userLocation.longitude, page, 20, object : RestaurantsCallback {
            override fun onSuccess(response: Response<List<Restaurant>>?) {
                isLoadingPage = false
                // With a null body the list stays as it is and page stays advanced.
                response?.body()?.let {
                    // Example: 20 items means more may follow, while 13 items marks the last page.
                    isBottomReached = it.size != 20
                    showNewPage(it)
                }
            }

            override fun onError(error: Error?, call: Call<List<Restaurant>>?, t: Throwable?) {
                isLoadingPage = false
                // Steps back so that the next scroll to the bottom asks for the same page again.
                page = page.dec()
                ErrorUtil.handleError(this@NearRestaurantsActivity, error, t)
            }
        })
    }

    private fun showRestaurants(restaurantList: List<Restaurant>) {
        // Cleared before the empty check so that an empty result leaves no old items behind.
        restaurants.clear()
        if (!checkEmptyState(restaurantList)) {
            // Ordered nearest first from the current userLocation.
            val sortedRestaurants = RestaurantUtil.sortRestaurantsByDistance(restaurantList, userLocation.latitude, userLocation.longitude)
            this.restaurants.addAll(sortedRestaurants)
        }
        nearRestaurantsAdapter.isBottomReached = isBottomReached
        nearRestaurantsAdapter.notifyDataSetChanged()
    }

    private fun showNewPage(newPage: List<Restaurant>) {
        // Each page is sorted by distance on its own and appended, so the whole list is ordered
        // within pages, not across them; distinctBy drops repeated ids inside the new page only.
        restaurants.addAll(newPage.sortedBy {
            it.getDistance(userLocation.latitude, userLocation.longitude)
        }.distinctBy {
            it.id
        })
        nearRestaurantsAdapter.isBottomReached = isBottomReached
        nearRestaurantsAdapter.notifyDataSetChanged()
    }

    private fun updateLoadingState(isLoading: Boolean) {
        findViewById<SwipeRefreshLayout>(R.id.refresh_restaurants).isRefreshing = isLoading
    }

    private fun checkEmptyState(restaurantList: List<Restaurant>): Boolean {
        // Callers stop the refresh spinner through here, including the error path of
        // getRestaurants.
        updateLoadingState(false)
        // Returns true when the list is empty, and the empty view then takes the place of the
        // list.
        if (restaurantList.isEmpty()) {
            findViewById<View>(R.id.empty_recycler_restaurants).visibility = View.VISIBLE
            findViewById<RecyclerView>(R.id.recycler_restaurants).visibility = View.GONE
            return true
        }
        findViewById<View>(R.id.empty_recycler_restaurants).visibility = View.GONE
        findViewById<RecyclerView>(R.id.recycler_restaurants).visibility = View.VISIBLE

        return false
    }

    // The permission is checked with GeneralUtil.hasLocationPermission before the location is read.
    @SuppressLint("MissingPermission")
    private fun getLastLocation() {
        updateLoadingState(true)
        if (GeneralUtil.hasLocationPermission(this)) {
            val fusedLocationProviderClient = LocationServices.getFusedLocationProviderClient(this)
            fusedLocationProviderClient.lastLocation.addOnCompleteListener {
                // lastLocation can succeed with a null result when no fix is cached; the current
                // userLocation is then kept.
                val location = if (it.isSuccessful) it.result else null
                if (it.isSuccessful && location != null) {
                    userLocation = LatLng(location.latitude, location.longitude)
                    nearRestaurantsAdapter.userLocation = LatLng(location.latitude, location.longitude)
                }
                // Runs whether or not a location was found, so the list loads even if it must use
                // the fallback location.
                getRestaurants()
            }
        } else {
            // Without location permission the fallback location is used.
            getRestaurants()
        }
    }

    // Fallback location used while the user's location is not known.
    private fun getDefaultLocation(): LatLng {
        // Builds a new LatLng from the coordinates GeneralUtil returns.
        val defaultLocation = GeneralUtil.getDefaultLocation()
        return LatLng(defaultLocation.latitude, defaultLocation.longitude)
    }

    private fun setupViews() {
        findViewById<ListEmptyStateView>(R.id.empty_recycler_restaurants).setupOnWhiteBackground(R.string.no_restaurants_holder, R.string.no_restaurants_home_holder)
        // With no item animator, notifyDataSetChanged redraws the rows without change animations.
        findViewById<RecyclerView>(R.id.recycler_restaurants).itemAnimator = null

        // Built with the location known at this point, which is still the fallback; onCreate and
        // getLastLocation update it later.
        nearRestaurantsAdapter = NearRestaurantsAdapter(userLocation, restaurants)
        nearRestaurantsAdapter.isBottomReached = isBottomReached
        findViewById<RecyclerView>(R.id.recycler_restaurants).setHasFixedSize(true)
        findViewById<RecyclerView>(R.id.recycler_restaurants).layoutManager = LinearLayoutManager(this)
        findViewById<RecyclerView>(R.id.recycler_restaurants).adapter = nearRestaurantsAdapter
    }

    private fun setListeners() {
        findViewById<ToolbarView>(R.id.toolbar).setBtnExitClickListener {
            finish()
        }
        // Pulling down reloads from page 1.
        findViewById<SwipeRefreshLayout>(R.id.refresh_restaurants).setOnRefreshListener {
            getRestaurants()
        }
        findViewById<RecyclerView>(R.id.recycler_restaurants).addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                super.onScrollStateChanged(recyclerView, newState)
                // canScrollVertically(1) is false once the list cannot scroll further down. The
                // next page is then requested when a scroll settles there, unless one is loading.
                if (!isBottomReached && !isLoadingPage && !recyclerView.canScrollVertically(1)) {
                    getMoreRestaurants()
                }
            }
        })
    }

}
