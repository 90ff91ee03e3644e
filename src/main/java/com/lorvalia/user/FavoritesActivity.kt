/*
 * Shows the user's favorite restaurants in a list, ordered by distance when they come from the
 * network. onCreate builds the list and its listeners, takes any favorites passed in the intent,
 * and then settles on a location: the intent's, else the device's last known one, else the
 * default. Only after that does getFavorites run. It either shows the passed list as it is or
 * fetches the list from FavoritesClient and sorts it by distance. The favorites list is shared
 * with the adapter, so every update changes it in place and then notifies the adapter.
 */
package com.lorvalia.user

import android.annotation.SuppressLint
import android.location.Location
import android.os.Bundle
import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import com.google.android.gms.location.LocationServices
import com.google.android.gms.maps.model.LatLng
import com.google.android.gms.tasks.Task
import com.lorvalia.network.callbacks.restaurant.RestaurantsCallback
import com.lorvalia.network.clients.FavoritesClient
import com.lorvalia.network.model.error.Error
import com.lorvalia.network.model.restaurant.Restaurant
import com.lorvalia.network.util.RestaurantUtil
import com.lorvalia.user.adapters.HomeNearRestaurantsAdapter
import com.lorvalia.user.helpers.utils.ErrorUtil
import com.lorvalia.user.helpers.utils.GeneralUtil
import kotlinx.android.synthetic.main.activity_favorites.*
import retrofit2.Call
import retrofit2.Response

class FavoritesActivity : BaseActivity() {

    private lateinit var favoritesAdapter: HomeNearRestaurantsAdapter
    /**
     * Starts at the default location and is replaced by the intent's or the device's location. The
     * adapter keeps its own reference, so each new value must also be assigned to
     * favoritesAdapter.userLocation.
     */
    private var userLocation = getDefaultLocation()
    private val favorites = mutableListOf<Restaurant>()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_favorites)

        setupViews()
        setListeners()

        (intent.getSerializableExtra("Favorites") as? List<Restaurant>)?.let {
            // An empty passed list is ignored, which leaves favorites empty so getFavorites falls
            // through to the network call.
            if (it.isNotEmpty())
                favorites.addAll(it)
        }

        // A passed location skips the device lookup and its permission check entirely.
        intent.getParcelableExtra<LatLng>("UserLocation")?.let { location ->
            userLocation = location
            favoritesAdapter.userLocation = userLocation
            getFavorites()
        } ?: run {
            getLastLocation()
        }
    }

    //region FAVORITES
    private fun getFavorites() {
        // Passed favorites are shown without sorting, and a pull-to-refresh on a non-empty list
        // only redraws it without a network call.
        if (favorites.isNotEmpty()) { // if favorites passed from calling activity
            checkEmptyState(favorites)
            favoritesAdapter.notifyDataSetChanged()
            return
        }
        // network call in case favorites missing
        FavoritesClient.get(sessionHandler.getSavedUser()!!.id!!, object: RestaurantsCallback {
            override fun onSuccess(response: Response<List<Restaurant>>?) {
                // A null response or body counts as no favorites and shows the empty state.
                val favoritesList = response?.body() ?: emptyList()
                showFavorites(favoritesList)
            }

            override fun onError(error: Error?, call: Call<List<Restaurant>>?, t: Throwable?) {
                // Clearing to the empty state also stops the refresh spinner before the error is
                // reported.
                checkEmptyState(emptyList())
                ErrorUtil.handleError(this@FavoritesActivity, error, t)
            }

        })
    }

    private fun showFavorites(favoritesList: List<Restaurant>) {
        // Clearing first means an empty result leaves no stale rows behind the empty view.
        favorites.clear()
        if (!checkEmptyState(favoritesList)) {
            // Sorts by the current userLocation, which is still the default if the location lookup
            // failed or was skipped.
            favorites.addAll(RestaurantUtil.sortRestaurantsByDistance(favoritesList, userLocation.latitude, userLocation.longitude))
        }
        favoritesAdapter.notifyDataSetChanged()
    }
    //endregion

    //region STATES
    private fun updateLoadingState(isLoading: Boolean) {
        // swipe refresh displays while loading
        refresh_favorites.isRefreshing = isLoading
    }

    /**
     * Returns true when the list is empty. Every result path calls this, so it also ends the
     * loading spinner.
     */
    private fun checkEmptyState(favoritesList: List<Restaurant>): Boolean {
        // reset loading state when returning data
        updateLoadingState(false)
        return if (favoritesList.isEmpty()) {
            empty_recycler_favorites.visibility = View.VISIBLE
            recycler_favorites.visibility = View.GONE
            true
        } else {
            empty_recycler_favorites.visibility = View.GONE
            recycler_favorites.visibility = View.VISIBLE
            false
        }
    }
    //endregion

    //region LOCATION
    @SuppressLint("MissingPermission") // permission checked
    private fun getLastLocation() { updateLoadingState(true)
        // The SuppressLint above relies on this check running before lastLocation is read.
        if (GeneralUtil.hasLocationPermission(this)) {
            val fusedLocationClient = LocationServices.getFusedLocationProviderClient(this)
            fusedLocationClient.lastLocation
                .addOnCompleteListener { task: Task<Location> ->
                    if (task.isSuccessful && task.result != null) {
                        // A failed task or a null last location keeps the previous location,
                        // usually the default.
                        val location = task.result!!
                        userLocation = LatLng(location.latitude, location.longitude)
                        favoritesAdapter.userLocation = userLocation
                    }
                    // fetch favorites regardless of location success
                    getFavorites()
                }
        } else getFavorites() // fetch favorites without location if none permission
    }

    private fun getDefaultLocation(): LatLng {
        val location = GeneralUtil.getDefaultLocation()
        return LatLng(location.latitude, location.longitude)
    }
    //endregion

    //region SETUP
    private fun setupViews() {
        empty_recycler_favorites.setupOnWhiteBackground(R.string.no_favorites_holder,
            R.string.no_favorites_home_holder)

        // The adapter is built with the default location, since the real location is only known
        // later.
        favoritesAdapter = HomeNearRestaurantsAdapter(favorites, userLocation)
        with(recycler_favorites) {
            setHasFixedSize(true)
            layoutManager = LinearLayoutManager(this@FavoritesActivity)
            adapter = favoritesAdapter
        }
    }

    private fun setListeners() {
        toolbar.setBtnExitClickListener { finish() }

        // Refresh goes through the same getFavorites path, with the same early return for a
        // non-empty list.
        refresh_favorites.setOnRefreshListener {
            getFavorites()
        }
    }
    //endregion
}
