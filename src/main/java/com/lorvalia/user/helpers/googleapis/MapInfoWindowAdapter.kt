package com.lorvalia.user.helpers.googleapis

import android.graphics.Bitmap
import android.graphics.drawable.Drawable
import android.location.Location
import android.os.Handler
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import androidx.core.content.ContextCompat

import com.bumptech.glide.Glide
import com.bumptech.glide.request.target.SimpleTarget
import com.bumptech.glide.request.target.Target
import com.bumptech.glide.request.transition.Transition
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.model.Marker
import com.lorvalia.network.model.restaurant.Restaurant
import com.lorvalia.user.HomeActivity
import com.lorvalia.user.R

import java.util.HashMap

class MapInfoWindowAdapter(
    private val context: HomeActivity,
    private val currentLocation: Location,
    private val restaurants: List<Restaurant>
) : GoogleMap.InfoWindowAdapter {

    val images = HashMap<Marker, Bitmap>()
    private val targets = HashMap<Marker, Target<Bitmap>>()
    /**
     * This view is inflated once and reused for every marker, so each render overwrites the fields
     * it sets.
     */
    private val markerView =
        context.layoutInflater.inflate(R.layout.view_marker_info_window, null)

    /**
     * Because getInfoWindow returns null for unknown markers, returning null here makes the map
     * fall back to its default info window.
     */
    override fun getInfoContents(marker: Marker?): View? {
        return null;
    }

    override fun getInfoWindow(marker: Marker): View? {
        val restaurant = getRestaurant(marker)
        if (restaurant == null) {
            return null
        } else {
            // On the first open, the window is shown without a picture and the load starts. When
            // the bitmap arrives, InfoTarget calls showInfoWindow, and this method runs again with
            // the image present.
            val image = images[marker]
            val imageUrl = restaurant.imageSmall
            // load image if it wasnt already loaded into target.
            // this is done within the static view, this allows us to then use the
            // adapter to create and display a static bitmap instead.
            if (image == null && imageUrl != null) {
                Glide
                    .with(markerView)
                    .asBitmap()
                    .load(imageUrl)
                    .into(getTarget(marker))
            }
            // render this view
            renderMarkerWindow(restaurant, image)
            // return updated render
            return markerView
        }
    }

    private fun renderMarkerWindow(restaurant: Restaurant, image: Bitmap? = null) {
        val restaurantImageView =
            markerView.findViewById<ImageView>(com.lorvalia.user.app.R.id.restaurant_image)
        val restaurantNameView =
            markerView.findViewById<TextView>(com.lorvalia.user.app.R.id.restaurant_name)
        val restaurantOpenStatusView =
            markerView.findViewById<TextView>(R.id.restaurant_open_status)
        val restaurantDistanceView = markerView.findViewById<TextView>(R.id.restaurant_distance)

        restaurantNameView.text = restaurant.name
        // Without a loaded image the view is cleared, so no earlier restaurant's picture shows.
        restaurantImageView.setImageBitmap(image)

        if (restaurant.isClosed) {
            restaurantOpenStatusView.setTextColor(
                ContextCompat.getColor(
                    context,
                    R.color.red
                )
            )
            restaurantOpenStatusView.text = context.getString(R.string.schedule_closed)
        } else {
            restaurantOpenStatusView.setTextColor(
                ContextCompat.getColor(
                    context,
                    R.color.oopsieGreen
                )
            )
            restaurantOpenStatusView.text = context.getString(R.string.schedule_open)
        }

        restaurantDistanceView.text = restaurant.getDistanceString(
            currentLocation.latitude,
            currentLocation.longitude
        )
    }

    // get restaurant associated to marker (used for id and locations)
    private fun getRestaurant(marker: Marker): Restaurant? {
        // Marker titles must hold the restaurant id as a decimal integer. Any other title throws
        // NumberFormatException.
        val id = marker.title.toInt()
        return restaurants.firstOrNull {
            it.id == id
        }
    }

    // Create a new Target or get an existing one from memory
    private fun getTarget(marker: Marker): Target<Bitmap> {
        // Each marker keeps one Target, so repeated loads for that marker go into the same target.
        var target = targets[marker]
        if (target == null) {
            target = InfoTarget(this, marker)
        }
        targets[marker] = target
        return target
    }

    // must clear from main handler -- clear rendered bitmap info window
    private fun glideClear(marker: Marker) {
        // The clear is posted so it runs after onResourceReady has returned.
        Handler().post {
            Glide.with(markerView).clear(targets[marker])
        }
    }

    // A target class for Glide library -- creates a target to cache
    // the associated bitmap per marker.
    class InfoTarget(
        private val adapter: MapInfoWindowAdapter,
        private val marker: Marker
    ) : SimpleTarget<Bitmap>() {
        override fun onResourceReady(
            resource: Bitmap,
            transition: Transition<in Bitmap>?
        ) {
            adapter.images[marker] = resource
            // The info window is drawn once into a static image, so the bitmap is no longer needed
            // after this call.
            marker.showInfoWindow() // this will invalidate this view and it will invoke render window
            // Clearing fires onLoadCleared, which removes the bitmap from images, so the next
            // opening loads it again.
            adapter.glideClear(marker)
        }

        override fun onLoadCleared(placeholder: Drawable?) {
            adapter.images -= marker
        }
    }

}
