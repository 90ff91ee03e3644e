/*
 * Drives a Google Map on a home screen and ties its camera to a nearby-restaurant search. Once
 * getMapAsync delivers the map, it is styled, given listeners and moved to a default location.
 * When the camera settles, onCameraIdle reverse-geocodes the center and, unless a marker was just
 * tapped, searches for restaurants within the visible radius, while updateMapPins redraws markers
 * for a given restaurant list. The listeners share the flags isCameraAutoMoving, isSearching and
 * isMarkerSelected, and the flag must be set before each programmatic camera move so the move can
 * be told apart from a user drag.
 */
package com.lorvalia.user.fragments

import android.annotation.SuppressLint
import android.content.res.Resources
import android.location.Location
import android.location.LocationManager
import android.view.View
import android.widget.ImageView
import androidx.core.content.ContextCompat
import com.crashlytics.android.Crashlytics
import com.google.android.gms.maps.CameraUpdateFactory
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.SupportMapFragment
import com.google.android.gms.maps.model.BitmapDescriptorFactory
import com.google.android.gms.maps.model.CameraPosition
import com.google.android.gms.maps.model.Circle
import com.google.android.gms.maps.model.CircleOptions
import com.google.android.gms.maps.model.LatLng
import com.google.android.gms.maps.model.MapStyleOptions
import com.google.android.gms.maps.model.Marker
import com.google.android.gms.maps.model.MarkerOptions
import com.lorvalia.network.clients.RestaurantClient
import com.lorvalia.network.model.location.LocationSearch
import com.lorvalia.network.model.restaurant.Restaurant
import com.lorvalia.user.HomeActivity
import com.lorvalia.user.R
import com.lorvalia.user.callbacks.AddressFromLocationCallback
import com.lorvalia.user.helpers.googleapis.MapInfoWindowAdapter
import com.lorvalia.user.helpers.utils.GeneralUtil
import com.lorvalia.user.helpers.utils.GoogleApiUtil
import com.lorvalia.user.listeners.restaurant.RestaurantPinsListener

abstract class HomeMapFragment : LocationTrackerFragment(), GoogleMap.OnCameraIdleListener, AddressFromLocationCallback {

    /**
     * Assigned only inside the getMapAsync callback; helpers that check isInitialized are no-ops
     * before then, but expandMap, getMapCenterLocation, getMapCenterLatLng and onCameraIdle read
     * it directly and need it assigned.
     */
    private lateinit var map: GoogleMap
    /**
     * Kept so the single circle can be recentered rather than redrawn; set back to null whenever
     * map.clear() removes it.
     */
    private var searchRadiusCircle: Circle? = null

    /**
     * True from a camera move started by this code until the next onCameraIdle, so the move events
     * in between are not handled as user drags.
     */
    var isCameraAutoMoving = false
    var isSearching = false
    /**
     * Set by a marker tap; the next onCameraIdle consumes it to skip exactly one restaurant
     * search.
     */
    var isMarkerSelected = false
    var selectedLocation: LatLng? = null
    var isSearchingAddress = false
    /**
     * Lets clearMarkers remove only restaurant markers, so the search circle survives a pin
     * refresh.
     */
    private val drawnMarkers = mutableListOf<Marker>()
    val pinList: MutableList<Restaurant> = mutableListOf()
    /**
     * Holds the default location until the first camera idle, then the last map center used for a
     * search.
     */
    var pinSearchedLocation = LatLng(GeneralUtil.getDefaultLocation().latitude, GeneralUtil.getDefaultLocation().longitude)

    override fun onLowMemory() {
        super.onLowMemory()

        // map.clear() also removes the circle, so the stale reference is dropped and the next
        // radius update draws a new one.
        if (this::map.isInitialized) {
            map.clear()
            searchRadiusCircle = null
        }
    }

    override fun onDestroyView() {
        if (this::map.isInitialized) {
            map.clear()
            searchRadiusCircle = null
        }

        super.onDestroyView()
    }

    @SuppressLint("MissingPermission")
    fun getMap(mapView: SupportMapFragment, mapPin: ImageView) {
        mapView.getMapAsync { googleMap ->
            try {
                // setMapStyle returns false when the style cannot be parsed; that is only logged,
                // and the map keeps its default look.
                val success = googleMap.setMapStyle(MapStyleOptions.loadRawResourceStyle(fragmentContext, R.raw.gmap_style))

                if (!success) {
                    Crashlytics.log("Map style parsing failed")
                }
            } catch (e: Resources.NotFoundException) {
                Crashlytics.logException(e)
            }

            map = googleMap

            // Runs after map is assigned, so the map starts with all gestures off until
            // enableMapGestures is called.
            disableMapGestures()

            if (GeneralUtil.hasLocationPermission(fragmentContext)) {
                map.isMyLocationEnabled = true
            }

            map.uiSettings.isMyLocationButtonEnabled = false

            map.uiSettings.isMapToolbarEnabled = false

            val position = CameraPosition.builder()
                .target(GeneralUtil.getDefaultLatLng())
                .zoom(10.0f)
                .build()

            // Set before moveCamera so the move and idle events this triggers count as
            // programmatic.
            isCameraAutoMoving = true

            map.moveCamera(CameraUpdateFactory.newCameraPosition(position))

            // Fires repeatedly during any camera move; only user moves expand the map and reset
            // the search input, and the center pin is shown unless a marker is selected.
            map.setOnCameraMoveListener {
                if (!isCameraAutoMoving) {
                    expandMap()
                    updateSearchInput()
                    updateSearchInputBtn(true)
                }

                if (!isMarkerSelected) {
                    mapPin.visibility = View.VISIBLE
                }
            }

            // Returning true consumes the click, so the map's default marker handling does not
            // also run; centering and the info window are done here instead.
            map.setOnMarkerClickListener {
                centerMapOnMarker(it.position, mapPin)

                it.showInfoWindow()

                expandMap()

                true
            }

            map.setOnInfoWindowClickListener { marker -> openRestaurantScreen(marker) }

            map.setOnCameraIdleListener(this)
        }
    }

    fun enableMapGestures() {
        if (this::map.isInitialized) {
            map.uiSettings.setAllGesturesEnabled(true)
            // setAllGesturesEnabled(true) also turns on rotate and tilt, so both are switched off
            // again afterwards, leaving scroll and zoom.
            map.uiSettings.isRotateGesturesEnabled = false
            map.uiSettings.isTiltGesturesEnabled = false
        }
    }

    fun disableMapGestures() {
        if (this::map.isInitialized) {
            map.uiSettings.setAllGesturesEnabled(false)
        }
    }

    open fun expandMap() {
        // While true, updateMapPins does not move the circle back to selectedLocation, so the
        // circle stays on the camera center.
        isSearching = true

        val mapPosition = map.cameraPosition.target

        updateMapSearchRadius(mapPosition)
    }

    /**
     * Zooms to 15, closer than the initial 10; callers get the same programmatic-move handling as
     * the initial camera move.
     */
    fun updateMapPosition(mapPosition: LatLng) {
        if (this::map.isInitialized) {
            val position = CameraPosition.builder()
                .target(mapPosition)
                .zoom(15.0f)
                .build()

            isCameraAutoMoving = true

            map.animateCamera(CameraUpdateFactory.newCameraPosition(position))
        }
    }

    fun updateMapPins(restaurants: List<Restaurant>, searchedLocation: LatLng) {
        pinList.clear()
        pinList.addAll(restaurants)

        clearMarkers()

        for (restaurant in restaurants) {
            // Coordinates store longitude at index 0 and latitude at index 1, so they are swapped
            // into LatLng order.
            val pinLatitude = restaurant.location.coordinates[1].toDouble()
            val pinLongitude = restaurant.location.coordinates[0].toDouble()
            val pinLocation = LatLng(pinLatitude, pinLongitude)

            val icon = if (restaurant.isClosed) R.drawable.ic_map_pin_closed else R.drawable.ic_map_pin_open

            if (this::map.isInitialized) {
                // Each marker carries its restaurant id as text in its title.
                val marker = map.addMarker(
                    MarkerOptions()
                        .title(restaurant.id.toString())
                        .anchor(.5f, .5f)
                        .position(pinLocation)
                        .zIndex(1.0f)
                        .icon(BitmapDescriptorFactory.fromResource(icon))
                )

                drawnMarkers.add(marker)
            }
        }

        // The circle follows selectedLocation only when no user-driven search is active.
        selectedLocation?.let {
            // Draw map search radius
            if (!isSearching) {
                updateMapSearchRadius(LatLng(it.latitude, it.longitude))
            }
        }

        // Wraps the searched point as a Location for the info window adapter.
        val searchedLocationResult = Location("SearchLocation")
        searchedLocationResult.latitude = searchedLocation.latitude
        searchedLocationResult.longitude = searchedLocation.longitude

        // The adapter needs the host activity cast to HomeActivity, so it is installed only while
        // the fragment is attached and the map exists.
        if (activity != null && this::map.isInitialized) {
            val adapter = MapInfoWindowAdapter(activity as HomeActivity, searchedLocationResult, restaurants)

            map.setInfoWindowAdapter(adapter)
        }
    }

    /**
     * The provider name is only a label on the Location; the coordinates are the camera target.
     */
    fun getMapCenterLocation(): Location {
        val location = Location(LocationManager.GPS_PROVIDER)
        location.latitude = map.cameraPosition.target.latitude
        location.longitude = map.cameraPosition.target.longitude
        return location
    }

    fun getMapCenterLatLng(): LatLng {
        return LatLng(map.cameraPosition.target.latitude, map.cameraPosition.target.longitude)
    }

    /**
     * Hides the center pin and sets isMarkerSelected so the idle that follows this camera
     * animation does not trigger a pin search.
     */
    internal fun centerMapOnMarker(markerLocation: LatLng, mapPin: ImageView) {
        mapPin.visibility = View.GONE
        isMarkerSelected = true
        isSearchingAddress = true
        updateMapPosition(markerLocation)
    }

    private fun clearMarkers() {
        for (marker in drawnMarkers) {
            marker.remove()
        }

        drawnMarkers.clear()
    }

    private fun updateMapSearchRadius(mapPosition: LatLng) {
        // The circle is created once and then only recentered, until the map is cleared.
        if (searchRadiusCircle != null) {
            searchRadiusCircle?.center = mapPosition
        } else {
            drawMapSearchRadius(mapPosition)
        }
    }

    /**
     * The radius is a fixed 2000 metres, not the visible radius used for searching.
     */
    private fun drawMapSearchRadius(mapPosition: LatLng) {
        if (this::map.isInitialized) {
            val circle = map.addCircle(
                CircleOptions()
                    .center(mapPosition)
                    .radius(2000.0)
                    .strokeWidth(1.0f)
                    .strokeColor(ContextCompat.getColor(fragmentContext, R.color.map_search_stroke))
                    .fillColor(ContextCompat.getColor(fragmentContext, R.color.map_search_fill))
            )

            searchRadiusCircle = circle
        }
    }

    /**
     * The radius is the visible radius truncated to Int, and the listener receives the searched
     * location along with the results.
     */
    private fun searchRestaurantPins(location: LatLng, radius: Int) {
        RestaurantClient.getNearby(
            LocationSearch(location.latitude, location.longitude, radius),
            RestaurantPinsListener(this, location)
        )
    }

    override fun onCameraIdle() {
        // Only the idle after a programmatic move clears the flags and recenters the circle; after
        // a user drag expandMap has already recentered it during the move.
        if (isCameraAutoMoving) {
            isCameraAutoMoving = false
            isSearching = false

            val mapPosition = map.cameraPosition.target

            updateMapSearchRadius(mapPosition)
        }

        val mapLocation = Location("MapCenter")
        mapLocation.latitude = map.cameraPosition.target.latitude
        mapLocation.longitude = map.cameraPosition.target.longitude

        // Reverse-geocodes the center; the address comes back through this fragment's
        // AddressFromLocationCallback.
        GoogleApiUtil.getAddressFromLocation(fragmentContext, this, mapLocation)

        pinSearchedLocation = LatLng(mapLocation.latitude, mapLocation.longitude)

        // Example: tapping a marker sets isMarkerSelected and animates to it, so this idle skips
        // the search and resets the flag, and the next user drag searches again.
        if (!isMarkerSelected) {
            val visibleRegion = map.projection.visibleRegion
            val visibleRadius = GoogleApiUtil.getVisibleRadius(visibleRegion).toInt()

            searchRestaurantPins(pinSearchedLocation, visibleRadius)
        } else {
            isMarkerSelected = false
        }
    }

    /**
     * The address defaults to null when called from the camera move listener.
     */
    abstract fun updateSearchInput(address: String? = null)

    abstract fun updateSearchInputBtn(showMyLocation: Boolean)

    abstract fun openRestaurantScreen(marker: Marker)
}
