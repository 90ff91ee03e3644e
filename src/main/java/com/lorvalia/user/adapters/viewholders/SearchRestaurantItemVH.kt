/*
 * Binds one restaurant into a search result row that shows its name, address, distance, closed and
 * order-ahead badges, and the small image loaded through Glide. A tap notifies the optional
 * callback first and then opens RestaurantActivity. The restaurant, the distance text shown on the
 * row and the closed flag go along as extras.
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
import com.lorvalia.user.callbacks.RestaurantSearchClickCallback
import com.lorvalia.user.listeners.others.ImageLoadingListener
import java.io.Serializable

/**
 * clickCallback defaults to null. A holder built without it still opens the restaurant screen on a
 * tap but reports nothing.
 */
class SearchRestaurantItemVH(itemView: View, private val clickCallback: RestaurantSearchClickCallback? = null) : RecyclerView.ViewHolder(itemView) {

    private val restaurantView: LinearLayout = itemView.findViewById(R.id.restaurant_item)
    private val loadingView: ProgressBar = itemView.findViewById(com.lorvalia.user.app.R.id.restaurant_image_loading)
    private val imageView: ImageView = itemView.findViewById(com.lorvalia.user.app.R.id.restaurant_image)
    private val closedView: TextView = itemView.findViewById(com.lorvalia.user.app.R.id.restaurant_closed)
    private val orderAheadView: TextView = itemView.findViewById(com.lorvalia.user.app.R.id.restaurant_order_ahead)
    private val nameView: TextView = itemView.findViewById(com.lorvalia.user.app.R.id.restaurant_name)
    private val addressView: TextView = itemView.findViewById(com.lorvalia.user.app.R.id.restaurant_address)
    private val distanceView: TextView = itemView.findViewById(R.id.restaurant_distance)

    fun setupRestaurant(restaurant: Restaurant, userLocation: LatLng) {
        // The distance is computed once from the user's position, and the label and the click
        // extra share it.
        val distanceString = restaurant.getDistanceString(userLocation.latitude, userLocation.longitude)
        val closed = restaurant.isClosed
        nameView.text = restaurant.name
        distanceView.text = distanceString
        addressView.text = restaurant.address
        closedView.visibility = if (closed) View.VISIBLE else View.GONE
        // The order-ahead badge shows only when the restaurant is closed and canOrderAhead returns
        // true. An open restaurant hides both badges.
        orderAheadView.visibility = if (closed && restaurant.canOrderAhead()) View.VISIBLE else View.GONE
        // When imageSmall is null no load starts, and the image view keeps what it showed before.
        restaurant.imageSmall?.let { imageUrl ->
            Glide.with(itemView.context)
                    .load(imageUrl)
                    .listener(ImageLoadingListener(loadingView))
                    .into(imageView)
        }
        // The listener captures the restaurant of the current bind, and rebinding replaces it.
        restaurantView.setOnClickListener {
            clickCallback?.onSearchClick(restaurant)
            val context = restaurantView.context
            val intent = Intent(context, RestaurantActivity::class.java)
            // The Restaurant model must implement Serializable, or this cast throws when the row
            // is tapped.
            intent.putExtra("Restaurant", restaurant as Serializable)
            intent.putExtra("Distance", distanceString)
            intent.putExtra("Closed", restaurant.isClosed)
            // FLAG_ACTIVITY_NEW_TASK allows the start from a context that is not an Activity.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            restaurantView.context.startActivity(intent)
        }
    }
}
