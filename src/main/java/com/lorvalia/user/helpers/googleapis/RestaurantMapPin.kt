/*
 * Wraps a Restaurant as a map cluster item, giving its position, its ID as the title, and an open
 * or closed pin icon.
 */
package com.lorvalia.user.helpers.googleapis

import com.google.android.gms.maps.model.BitmapDescriptor
import com.google.android.gms.maps.model.BitmapDescriptorFactory
import com.google.android.gms.maps.model.LatLng
import com.google.maps.android.clustering.ClusterItem
import com.lorvalia.network.model.restaurant.Restaurant
import com.lorvalia.user.R

class RestaurantMapPin(private val restaurant: Restaurant) : ClusterItem {

    override fun getPosition(): LatLng {
        val coordinates = this.restaurant.location.coordinates
        // Coordinates are stored longitude first, so [13.4, 52.5] becomes LatLng(52.5, 13.4).
        return LatLng(coordinates[1].toDouble(), coordinates[0].toDouble())
    }

    override fun getTitle(): String {
        // The title holds only the restaurant ID as text, and the snippet is always empty.
        return this.restaurant.id.toString() + ""
    }

    override fun getSnippet(): String {
        return ""
    }

    fun getMarkerIcon(): BitmapDescriptor {
        return if (isClosed()) {
            BitmapDescriptorFactory.fromResource(R.drawable.ic_map_pin_closed)
        } else {
            BitmapDescriptorFactory.fromResource(R.drawable.ic_map_pin_open)
        }
    }

    fun isClosed(): Boolean {
        return this.restaurant.isClosed
    }
}
