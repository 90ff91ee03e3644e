/*
 * Shows one restaurant as a card: its name, its distance from the user, badges for closed and
 * order-ahead, its image, a favourite heart, and a tap target that opens RestaurantActivity.
 * setupRestaurant fills every view and replaces the click listener on each bind, so a recycled
 * holder never keeps the previous restaurant's data or listener. The two setViewSize overloads
 * only set width and margins, so the adapter picks one per layout. The margin constants are passed
 * unchanged to LayoutUtil.setMargins, which decides their unit.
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
import com.lorvalia.user.helpers.utils.LayoutUtil
import com.lorvalia.user.listeners.others.ImageLoadingListener
import java.io.Serializable

class HomeRestaurantItemVH(itemView: View) : RecyclerView.ViewHolder(itemView) {

    // System
    internal val restaurantView: LinearLayout = itemView.findViewById(R.id.restaurant_item)
    private val loadingView: ProgressBar = itemView.findViewById(com.lorvalia.user.app.R.id.restaurant_image_loading)
    private val imageView: ImageView = itemView.findViewById(com.lorvalia.user.app.R.id.restaurant_image)
    private val closedView: TextView = itemView.findViewById(com.lorvalia.user.app.R.id.restaurant_closed)
    private val orderAheadView: TextView = itemView.findViewById(com.lorvalia.user.app.R.id.restaurant_order_ahead)
    private val favoriteView: ImageView = itemView.findViewById(R.id.favorite_state)

    // Details
    private val nameView: TextView = itemView.findViewById(com.lorvalia.user.app.R.id.restaurant_name)
    private val categoryView: TextView = itemView.findViewById(R.id.restaurant_category)
    private val distanceView: TextView = itemView.findViewById(R.id.restaurant_distance)

    fun setupRestaurant(restaurant: Restaurant, userLocation: LatLng) {
        // Computed once and used for both the distance label and the "Distance" extra, so the card
        // and the opened screen get the same text.
        val distance = restaurant.getDistanceString(
            userLocation.latitude,
            userLocation.longitude
        )
        val closed = restaurant.isClosed

        nameView.text = restaurant.name
        distanceView.text = distance

        // Visibility is set in both branches because holders are recycled and may still show the
        // last restaurant's badge.
        if (closed) {
            closedView.visibility = View.VISIBLE
        } else {
            closedView.visibility = View.GONE
        }

        // An open restaurant never shows the order-ahead badge, even when canOrderAhead() is true.
        if (closed && restaurant.canOrderAhead()) {
            orderAheadView.visibility = View.VISIBLE
        } else {
            orderAheadView.visibility = View.GONE
        }

        // When there is no image, clear cancels any pending load and empties the view, so a
        // recycled card doesn't keep the last restaurant's picture.
        restaurant.getImage()?.let {
            Glide.with(itemView.context)
                .load(it)
                .listener(ImageLoadingListener(loadingView))
                .into(imageView)
        } ?: Glide.with(itemView.context).clear(imageView)

        // Listeners
        restaurantView.setOnClickListener {
            val context = restaurantView.context
            val intent = Intent(context, RestaurantActivity::class.java)
            // The keys "Restaurant", "Distance" and "Closed" must match the ones
            // RestaurantActivity reads. The cast throws ClassCastException if Restaurant is not
            // Serializable.
            intent.putExtra("Restaurant", restaurant as Serializable)
            intent.putExtra("Distance", distance)
            // isClosed is read again when the card is tapped, not taken from the value captured at
            // bind time.
            intent.putExtra("Closed", restaurant.isClosed)
            restaurantView.context.startActivity(intent)
        }

        // Favorite State
        if (restaurant.favourite != null) {
            favoriteView.visibility = View.VISIBLE
            if (restaurant.favourite!!) {
                favoriteView.setImageResource(R.drawable.ic_heart_white)
            } else {
                favoriteView.setImageResource(R.drawable.ic_heart_outline_white)
            }
        } else {
            favoriteView.visibility = View.GONE
        }
    }

    /**
     * With several items, each card is about 60% of the screen wide. The integer division runs
     * first, so a 1080 px screen gives 1080/100*40 = 400 and a width of 680, not 648. A lone item
     * keeps its layout width.
     */
    fun setViewSize(isLastItem: Boolean, isOnlyItem: Boolean) {
        if (!isOnlyItem) {
            val displayMetrics = restaurantView.context.resources.displayMetrics
            val screenWidth = displayMetrics.widthPixels
            val size = screenWidth - (screenWidth / 100 * 40)
            // The cast needs restaurantView to be the view the RecyclerView lays out directly;
            // otherwise it throws.
            val layoutParams = restaurantView.layoutParams as RecyclerView.LayoutParams
            layoutParams.width = size
            restaurantView.layoutParams = layoutParams

            // Each card gets a left margin of 16 and no right margin, so cards are spaced by their
            // left margins alone. Only the last card also gets a right margin of 16 for the end
            // edge.
            if (!isLastItem) {
                LayoutUtil.setMargins(
                    restaurantView,
                    MARGIN_LEFT,
                    MARGIN_TOP,
                    MARGIN_RIGHT,
                    MARGIN_BOTTOM
                )
            } else {
                LayoutUtil.setMargins(
                    restaurantView, MARGIN_LEFT,
                    MARGIN_TOP,
                    MARGIN_RIGHT_LAST,
                    MARGIN_BOTTOM
                )
            }

        } else {
            LayoutUtil.setMargins(
                restaurantView,
                MARGIN_LEFT,
                MARGIN_TOP,
                MARGIN_RIGHT_LAST,
                MARGIN_BOTTOM
            )

        }
    }

    /**
     * Full-width variant: it leaves the width as it is, clears the side and top margins and sets
     * only a bottom margin of 16.
     */
    fun setViewSize() {

        LayoutUtil.setMargins(
            restaurantView,
            0,
            0,
            0,
            MARGIN_BOTTOM_FULL
        )
    }

    companion object {
        private const val MARGIN_LEFT = 16
        private const val MARGIN_TOP = 0
        private const val MARGIN_RIGHT = 0
        private const val MARGIN_BOTTOM = 0
        private const val MARGIN_RIGHT_LAST = 16
        private const val MARGIN_BOTTOM_FULL = 16
    }
}
