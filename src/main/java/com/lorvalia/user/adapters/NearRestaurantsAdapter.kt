/*
 * Feeds a RecyclerView with one row per nearby restaurant, followed by a single loading row at the
 * end. Item count, view type and binding all use the same rule: the position equal to the list
 * size is the loading row, so an empty list shows only that row. The list is held by reference,
 * and the location and bottom flag can be changed, so callers update them and then notify the
 * adapter so rows rebind.
 */
package com.lorvalia.user.adapters

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.google.android.gms.maps.model.LatLng
import com.lorvalia.network.model.restaurant.Restaurant
import com.lorvalia.user.R
import com.lorvalia.user.adapters.viewholders.HomeRestaurantItemVH
import com.lorvalia.user.adapters.viewholders.RestaurantsLoadingVH

class NearRestaurantsAdapter(var userLocation: LatLng,
                             private val nearbyRestaurants: MutableList<Restaurant>)
    : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * The loading row reads this flag only when it is bound, so a change shows only after that row
     * is rebound.
     */
    var isBottomReached = false

    private val RESTAURANT = 1
    private val LOADING = 2

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val viewHolder: RecyclerView.ViewHolder

        if (viewType == RESTAURANT) {
            val v = LayoutInflater.from(parent.context).inflate(R.layout.item_home_restaurant_big, parent, false)
            viewHolder = HomeRestaurantItemVH(v)
        } else {
            val v = LayoutInflater.from(parent.context).inflate(R.layout.item_loading_restaurants, parent, false)
            viewHolder = RestaurantsLoadingVH(v)
        }

        return viewHolder
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        if (getItemViewType(position) == RESTAURANT) {
            val vh = holder as HomeRestaurantItemVH
            vh.setupRestaurant(nearbyRestaurants[position], userLocation)
            vh.setViewSize()
        } else {
            val vh = holder as RestaurantsLoadingVH
            vh.updateLoading(isBottomReached)
        }
    }

    override fun getItemId(position: Int): Long {
        return position.toLong()
    }

    /**
     * With 3 restaurants, positions 0 to 2 are restaurant rows and position 3 is the loading row.
     */
    override fun getItemViewType(position: Int): Int {
        return if (position == nearbyRestaurants.size) LOADING else RESTAURANT
    }

    override fun getItemCount(): Int {
        // Add one extra item to make room for loading indicator at the bottom.
        return nearbyRestaurants.size + 1
    }

}
