/*
 * Shows each nearby restaurant in a full-size card, binding one list entry per row together with
 * the user's location, which callers can reassign through the public property before the next
 * bind.
 */
package com.lorvalia.user.adapters

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.google.android.gms.maps.model.LatLng
import com.lorvalia.network.model.restaurant.Restaurant
import com.lorvalia.user.R
import com.lorvalia.user.adapters.viewholders.HomeRestaurantItemVH

class HomeNearRestaurantsAdapter(private val nearbyRestaurants: List<Restaurant>,
                                 var userLocation: LatLng) : RecyclerView.Adapter<HomeRestaurantItemVH>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): HomeRestaurantItemVH {
        val itemView = LayoutInflater.from(parent.context)
            .inflate(R.layout.item_home_restaurant_big, parent, false)
        return HomeRestaurantItemVH(itemView)
    }

    /**
     * Size is applied after the restaurant data and without arguments, unlike the recent-orders
     * adapter.
     */
    override fun onBindViewHolder(holder: HomeRestaurantItemVH, position: Int) {
        holder.setupRestaurant(nearbyRestaurants[position], userLocation)
        holder.setViewSize()
    }

    override fun getItemCount(): Int {
        return nearbyRestaurants.size
    }

    override fun getItemId(position: Int): Long {
        return position.toLong()
    }

    /**
     * Each position is its own view type, so a holder built for one position is only reused for
     * that same position.
     */
    override fun getItemViewType(position: Int): Int {
        return position
    }
}
