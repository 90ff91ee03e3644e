/*
 * Binds a home-screen row that shows recently ordered restaurants in a horizontal, snapping
 * carousel. Each call creates a new HomeRecentOrdersAdapter from the given list and user location,
 * and then attaches a new LinearSnapHelper.
 */
package com.lorvalia.user.adapters.viewholders

import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.LinearSnapHelper
import androidx.recyclerview.widget.RecyclerView
import com.google.android.gms.maps.model.LatLng
import com.lorvalia.network.model.restaurant.Restaurant
import com.lorvalia.user.R
import com.lorvalia.user.adapters.HomeRecentOrdersAdapter

class HomeRecentOrderVH(itemView: View) : RecyclerView.ViewHolder(itemView) {

    private val recentOrdersView: RecyclerView = itemView.findViewById(R.id.list_recent_orders)


    fun showRecentOrders(recentOrders: List<Restaurant>, userLocation: LatLng) {

        val adapter = HomeRecentOrdersAdapter(recentOrders, userLocation)
        recentOrdersView.itemAnimator = null
        recentOrdersView.setHasFixedSize(true)
        val manager = LinearLayoutManager(itemView.context, LinearLayoutManager.HORIZONTAL, false)

        recentOrdersView.apply {
            this.adapter = adapter
            layoutManager = manager
            // Clearing the fling listener is needed for rebinding. attachToRecyclerView on a new
            // LinearSnapHelper throws IllegalStateException if the RecyclerView already has an
            // onFlingListener, such as one left by a previous bind.
            onFlingListener = null
        }
        LinearSnapHelper().attachToRecyclerView(recentOrdersView)

    }

}
