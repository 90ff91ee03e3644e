/*
 * Shows recently ordered restaurants in compact cards, one per list entry, sizing each card by
 * where it sits in the list before binding its restaurant and the user's location.
 */
package com.lorvalia.user.adapters

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.google.android.gms.maps.model.LatLng
import com.lorvalia.network.model.restaurant.Restaurant
import com.lorvalia.user.R
import com.lorvalia.user.adapters.viewholders.HomeRestaurantItemVH

class HomeRecentOrdersAdapter(private val recentOrders: List<Restaurant>,
                              private var userLocation: LatLng) : RecyclerView.Adapter<HomeRestaurantItemVH>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): HomeRestaurantItemVH {
        val itemView = LayoutInflater.from(parent.context)
            .inflate(R.layout.item_home_restaurant_small, parent, false)
        return HomeRestaurantItemVH(itemView)
    }

    override fun onBindViewHolder(homeRestaurantItemVH: HomeRestaurantItemVH, position: Int) {
        val currentRestaurant = recentOrders[position]
        // The flags are whether this is the last card and whether it is the only one; with three
        // orders, position 2 gets true and false, and a single order gets true and true.
        homeRestaurantItemVH.setViewSize(position == recentOrders.size-1,
                recentOrders.size == 1)
        homeRestaurantItemVH.setupRestaurant(currentRestaurant, userLocation)
    }

    override fun getItemCount(): Int {
        return recentOrders.size
    }

    override fun getItemId(position: Int): Long {
        return position.toLong()
    }

    /**
     * Returns the position as its type, so holders are never shared between positions.
     */
    override fun getItemViewType(position: Int): Int {
        return position
    }
}
