/*
 * Feeds a RecyclerView of recently searched restaurants, binding each one to a
 * RecentSearchRestaurantItemVH together with the current user location. The adapter keeps the list
 * it is given and changes that same list in place, so the caller sees the changes too. Both update
 * methods redraw every row.
 */
package com.lorvalia.user.adapters

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.google.android.gms.maps.model.LatLng
import com.lorvalia.network.model.restaurant.Restaurant
import com.lorvalia.user.R
import com.lorvalia.user.adapters.viewholders.RecentSearchRestaurantItemVH

class SearchRecentRestaurantsAdapter(
        private val recentSearch: MutableList<Restaurant>,
        private var userLocation: LatLng
) : RecyclerView.Adapter<RecentSearchRestaurantItemVH>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecentSearchRestaurantItemVH {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.item_home_restaurant_small, parent, false)
        return RecentSearchRestaurantItemVH(view, isRecentSearch = true)
    }

    override fun onBindViewHolder(recentSearchRestaurantItemVH: RecentSearchRestaurantItemVH, position: Int) {
        val restaurant = recentSearch[position]
        // Passes whether this row is the last one and whether it is the only one. With 3 items,
        // position 2 passes (true, false); with a single item, position 0 passes (true, true).
        recentSearchRestaurantItemVH.setViewSize(position == recentSearch.size - 1, recentSearch.size == 1)
        recentSearchRestaurantItemVH.setupRestaurant(restaurant, userLocation)
    }

    fun updateUserLocation(updatedUserLocation: LatLng) {
        userLocation = updatedUserLocation
        // Distances and other location-based content in every row depend on userLocation, so all
        // rows are rebound.
        this.notifyDataSetChanged()
    }

    fun updateRecentSearchResults(results: List<Restaurant>) {
        // Replaces the contents of the held list rather than swapping in a new list object.
        recentSearch.clear()
        recentSearch.addAll(results)
        notifyDataSetChanged()
    }

    override fun getItemCount(): Int = recentSearch.size
    /**
     * Ids are the positions themselves, so an id follows the slot, not the restaurant in it.
     */
    override fun getItemId(position: Int): Long = position.toLong()
    /**
     * Every position is its own view type, so onCreateViewHolder runs once for each position and
     * holders are never shared between rows.
     */
    override fun getItemViewType(position: Int): Int = position // to disable recycling
}
