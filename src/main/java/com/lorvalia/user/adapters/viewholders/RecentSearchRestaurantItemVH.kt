/*
 * Binds one restaurant into a list card and sizes that card by its position in the list.
 * setupRestaurant fills in the name, the distance, the closed and order-ahead badges and the
 * favourite heart. It loads the medium image through Glide, with a listener that is given the
 * progress bar. A tap first notifies the optional callback, then opens RestaurantActivity with the
 * restaurant, the distance text and the closed flag as extras. setViewSize is a separate call that
 * sets the card's width and side margins.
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
import com.lorvalia.user.helpers.utils.LayoutUtil
import com.lorvalia.user.listeners.others.ImageLoadingListener
import java.io.Serializable

/**
 * When isRecentSearch is true the favourite heart is always hidden. If clickCallback is left null,
 * a tap only opens the restaurant screen and reports nothing.
 */
class RecentSearchRestaurantItemVH(itemView: View,
                                   private val clickCallback: RestaurantSearchClickCallback? = null,
                                   private val isRecentSearch: Boolean) : RecyclerView.ViewHolder(itemView) {

    private val restaurantView: LinearLayout = itemView.findViewById(R.id.restaurant_item)

    private val loadingView: ProgressBar = itemView.findViewById(com.lorvalia.user.app.R.id.restaurant_image_loading)
    private val imageView: ImageView = itemView.findViewById(com.lorvalia.user.app.R.id.restaurant_image)
    private val closedView: TextView = itemView.findViewById(com.lorvalia.user.app.R.id.restaurant_closed)
    private val orderAheadView: TextView = itemView.findViewById(com.lorvalia.user.app.R.id.restaurant_order_ahead)
    private val favoriteView: ImageView = itemView.findViewById(R.id.favorite_state)
    private val nameView: TextView = itemView.findViewById(com.lorvalia.user.app.R.id.restaurant_name)
    private val categoryView: TextView = itemView.findViewById(R.id.restaurant_category)
    private val distanceView: TextView = itemView.findViewById(R.id.restaurant_distance)

    fun setupRestaurant(restaurant: Restaurant, userLocation: LatLng) {
        // The distance text is computed once per bind. It is used both for the label and for the
        // click extra, so the opened screen gets the same value the card shows.
        val distanceString = restaurant.getDistanceString(userLocation.latitude, userLocation.longitude)
        val closed = restaurant.isClosed
        nameView.text = restaurant.name
        distanceView.text = distanceString
        closedView.visibility = if (closed) View.VISIBLE else View.GONE
        // The order-ahead badge appears only for a closed restaurant that allows ordering ahead.
        // An open restaurant hides both badges.
        orderAheadView.visibility = if (closed && restaurant.canOrderAhead()) View.VISIBLE else View.GONE
        // With no medium image URL no load starts, and the image view is left as it was.
        restaurant.getImageMedium()?.let { imageUrl ->
            Glide.with(itemView.context)
                    .load(imageUrl)
                    .listener(ImageLoadingListener(loadingView))
                    .into(imageView)
        }
        // Each bind replaces the listener, so a tap always uses the restaurant most recently
        // bound. FLAG_ACTIVITY_NEW_TASK lets startActivity run even when the view's context is not
        // an Activity.
        restaurantView.setOnClickListener {
            clickCallback?.onSearchClick(restaurant)
            val context = restaurantView.context
            val intent = Intent(context, RestaurantActivity::class.java)
            intent.putExtra("Restaurant", restaurant as Serializable)
            intent.putExtra("Distance", distanceString)
            intent.putExtra("Closed", restaurant.isClosed)
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            restaurantView.context.startActivity(intent)
        }

        // favourite is a nullable Boolean: null, or a recent-search card, hides the heart; true
        // shows the filled heart; false shows the outline.
        if (!isRecentSearch && restaurant.favourite != null) {
            favoriteView.visibility = View.VISIBLE
            if (restaurant.favourite == true) {
                favoriteView.setImageResource(R.drawable.ic_heart_white)
            } else {
                favoriteView.setImageResource(R.drawable.ic_heart_outline_white)
            }
        } else
            favoriteView.visibility = View.GONE
    }

    /**
     * A lone item keeps its laid-out width and gets a margin of 16 on both sides. Otherwise the
     * width is cut to roughly 80% of the screen, using integer division. For 1080 px: 1080/100 =
     * 10, times 20 = 200, so the width is 880. Only the last item also gets a right margin, so the
     * row ends with spacing.
     */
    fun setViewSize(isLastItem: Boolean, isOnlyItem: Boolean) {
        if (!isOnlyItem) {
            // Item takes 80% of the screen width
            val restaurantSize = restaurantView.context.resources.displayMetrics.widthPixels - (restaurantView.context.resources.displayMetrics.widthPixels / 100) * 20
            // restaurantView's layout params must be RecyclerView.LayoutParams, or this cast
            // throws.
            val params = restaurantView.layoutParams as RecyclerView.LayoutParams
            params.width = restaurantSize
            restaurantView.layoutParams = params
            if (!isLastItem) {
                LayoutUtil.setMargins(restaurantView, 16, 0, 0, 0)
            } else {
                LayoutUtil.setMargins(restaurantView, 16, 0, 16, 0)
            }
        } else {
            LayoutUtil.setMargins(restaurantView, 16, 0, 16, 0)
        }
    }
}
