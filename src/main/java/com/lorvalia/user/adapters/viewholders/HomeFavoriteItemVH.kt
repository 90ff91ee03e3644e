/*
 * Binds a favourite-restaurant card on the home screen. It shows the restaurant's name, its
 * distance from the given user location and its small image. A tap opens RestaurantActivity with
 * the restaurant, the distance string and the closed state as intent extras.
 */
package com.lorvalia.user.adapters.viewholders

import android.content.Intent
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.Glide
import com.google.android.gms.maps.model.LatLng
import com.lorvalia.network.model.restaurant.Restaurant
import com.lorvalia.user.R
import com.lorvalia.user.RestaurantActivity
import com.lorvalia.user.listeners.others.ImageLoadingListener

import java.io.Serializable

class HomeFavoriteItemVH(itemView: View) : RecyclerView.ViewHolder(itemView) {

    /**
     * Internal rather than private, so other code in the same module can reach the clickable root.
     */
    internal val restaurantView: LinearLayout = itemView.findViewById(R.id.restaurant_item)
    private val loadingView: ProgressBar = itemView.findViewById(com.lorvalia.user.app.R.id.restaurant_image_loading)
    private val imageView: ImageView = itemView.findViewById(com.lorvalia.user.app.R.id.restaurant_image)
    private val nameView: TextView = itemView.findViewById(com.lorvalia.user.app.R.id.restaurant_name)
    private val categoryView: TextView = itemView.findViewById(R.id.restaurant_category)
    private val distanceView: TextView = itemView.findViewById(R.id.restaurant_distance)

    fun setupRestaurant(restaurant: Restaurant,
                        userLocation: LatLng) {
        // The distance string is computed once and reused for both the label and the intent extra,
        // so the two always match.
        val distance = restaurant.getDistanceString(userLocation.latitude, userLocation.longitude)
        nameView.text = restaurant.name
        distanceView.text = distance

        val imageUrl: String? = restaurant.imageSmall
        // With a null URL, no request is made and imageView is not touched here.
        if (imageUrl != null) {
            Glide.with(itemView.context).load(imageUrl)
                    .listener(ImageLoadingListener(loadingView))
                    .into(imageView)
        }
        restaurantView.setOnClickListener {
            val intent = Intent(restaurantView.context, RestaurantActivity::class.java)
            // The cast selects the Serializable overload of putExtra and fails at runtime if
            // Restaurant does not implement Serializable. The three keys must match the ones the
            // receiving activity reads.
            intent.putExtra("Restaurant", restaurant as Serializable)
            intent.putExtra("Distance", distance)
            intent.putExtra("Closed", restaurant.isClosed)
            restaurantView.context.startActivity(intent)
        }
    }

}
