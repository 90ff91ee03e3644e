/*
 * Draws restaurant map pins and their clusters with custom icons through the clustering library's
 * render hooks. A single pin uses its own marker icon and title. A cluster gets a generated icon
 * that shows its item count. The cluster background is the open one if any restaurant in it is
 * open, and the closed one otherwise.
 */
package com.lorvalia.user.helpers.googleapis

import android.content.Context

import androidx.core.content.ContextCompat

import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.model.BitmapDescriptorFactory
import com.google.android.gms.maps.model.MarkerOptions
import com.google.maps.android.clustering.Cluster
import com.google.maps.android.clustering.ClusterManager
import com.google.maps.android.clustering.view.DefaultClusterRenderer
import com.google.maps.android.ui.IconGenerator
import com.lorvalia.user.R

/**
 *  Our custom cluster renderer. Required for custom pins.
 */
class MapClusterRenderer(
    context: Context,
    map: GoogleMap,
    clusterManager: ClusterManager<RestaurantMapPin>
) : DefaultClusterRenderer<RestaurantMapPin>(context, map, clusterManager) {

    /**
     * This one generator is reused for every cluster, so its background must be set before each
     * makeIcon call.
     */
    private val clusterIconGenerator: IconGenerator = IconGenerator(context).apply {
        setTextAppearance(R.style.MapPinText)
    }
    private val clusterOpenBackground =
        ContextCompat.getDrawable(context, R.drawable.ic_map_cluster_open)!!
    private val clusterClosedBackground =
        ContextCompat.getDrawable(context, R.drawable.ic_map_cluster_closed)!!

    override fun onBeforeClusterItemRendered(
        item: RestaurantMapPin,
        markerOptions: MarkerOptions
    ) {
        super.onBeforeClusterItemRendered(item, markerOptions)
        // Anchor (0.5, 0.5) centres the icon on the pin's position instead of the default
        // bottom-centre.
        markerOptions
            .anchor(0.5f, 0.5f)
            .icon(item.getMarkerIcon())
            .title(item.title)
    }

    override fun onBeforeClusterRendered(
        cluster: Cluster<RestaurantMapPin>,
        markerOptions: MarkerOptions
    ) {
        super.onBeforeClusterRendered(cluster, markerOptions)

        // find stops at the first open item, because one open restaurant is enough for the open
        // background.
        val openRestaurants = cluster.items.find { !it.isClosed() }

        if (openRestaurants != null) {
            clusterIconGenerator.setBackground(clusterOpenBackground)
        } else {
            clusterIconGenerator.setBackground(clusterClosedBackground)
        }

        // The label is the item count, so a cluster of 7 pins shows "7".
        val icon = clusterIconGenerator.makeIcon(cluster.size.toString())
        val descriptor = BitmapDescriptorFactory.fromBitmap(icon)
        markerOptions.anchor(0.5f, 0.5f).icon(descriptor)
    }

    /**
     * Two or more pins form a cluster. A lone pin goes through onBeforeClusterItemRendered
     * instead.
     */
    override fun shouldRenderAsCluster(cluster: Cluster<RestaurantMapPin>): Boolean {
        return cluster.size > 1
    }
}
