/*
 * Feeds a RecyclerView of restaurant search results. Each result is bound to a
 * SearchRestaurantItemVH that gets the current user location and the shared click callback. The
 * result list passed in is kept and refilled in place by updateSearchResults. Both update methods
 * redraw all rows.
 */
package com.lorvalia.user.adapters

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.google.android.gms.maps.model.LatLng
import com.lorvalia.network.model.restaurant.Restaurant
import com.lorvalia.user.R
import com.lorvalia.user.adapters.viewholders.SearchRestaurantItemVH
import com.lorvalia.user.callbacks.RestaurantSearchClickCallback

class SearchRestaurantsAdapter(
        private val searchResults: MutableList<Restaurant>,
        private var userLocation: LatLng,
        private val clickCallback: RestaurantSearchClickCallback
) : RecyclerView.Adapter<SearchRestaurantItemVH>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): SearchRestaurantItemVH {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.item_restaurant_search, parent, false)
        // Every holder gets the same callback instance, so clicks from any row go to one handler.
        return SearchRestaurantItemVH(view, clickCallback)
    }

    override fun onBindViewHolder(searchRestaurantItemVH: SearchRestaurantItemVH, position: Int) {
        searchRestaurantItemVH.setupRestaurant(searchResults[position], userLocation)
    }

    fun updateUserLocation(updatedUserLocation: LatLng) {
        userLocation = updatedUserLocation
        // Any row content that depends on location goes stale otherwise, so the whole list is
        // rebound.
        this.notifyDataSetChanged()
    }

    fun updateSearchResults(results: List<Restaurant>) {
        // Clears and refills the held list in place; the caller's list object therefore changes
        // too.
        searchResults.clear()
        searchResults.addAll(results)
        notifyDataSetChanged()
    }

    override fun getItemCount(): Int = searchResults.size
    override fun getItemId(position: Int): Long = position.toLong()
    /**
     * A distinct view type for each position keeps holders from moving between rows; each position
     * inflates its own view.
     */
    override fun getItemViewType(position: Int): Int = position // to disable recycling
}
