/*
 * Binds the home-screen section for nearby restaurants. showRestaurants fills a nested vertical
 * list and wires three buttons that open other screens. It then switches visibility between the
 * list, an empty state, a loading indicator and a bottom message. The private helpers showLoading
 * and bottomReached are only reached from the non-empty branch, and they toggle only the loading
 * layout and the bottom message.
 */
package com.lorvalia.user.adapters.viewholders

import android.content.Intent
import android.graphics.drawable.AnimationDrawable
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.google.android.gms.maps.model.LatLng
import com.lorvalia.network.model.restaurant.Restaurant
import com.lorvalia.user.NearRestaurantsActivity
import com.lorvalia.user.R
import com.lorvalia.user.adapters.HomeNearRestaurantsAdapter
import com.lorvalia.user.ui.suggestRestaurant.SuggestRestaurantActivity

class HomeNearRestaurantsVH(itemView: View) : RecyclerView.ViewHolder(itemView) {

    private val btnSeeAll: TextView = itemView.findViewById(R.id.btn_see_all)
    private val restaurantsRecycler = itemView.findViewById<RecyclerView>(R.id.list_near_restaurants)
    private val loadingLayout: LinearLayout = itemView.findViewById(R.id.loading_restaurants_layout)
    private val loading: ImageView = itemView.findViewById(R.id.loading_restaurants)
    private val bottomMessage: LinearLayout = itemView.findViewById(R.id.bottom_message)
    private val emptyState: LinearLayout = itemView.findViewById(R.id.empty_near_restaurants)
    /**
     * This ID comes from the com.lorvalia.user.app R class, not this module's R.
     */
    private val btnSuggestRestaurant: TextView = itemView.findViewById(com.lorvalia.user.app.R.id.btn_suggest_restaurant)
    private val btnSuggestRestaurantBottom: TextView = itemView.findViewById(R.id.btn_suggest_restaurant_bottom)

    /**
     * isBottomReached picks the footer. When it is true the end message is shown, and when it is
     * false the loading animation runs.
     */
    fun showRestaurants(nearbyRestaurants: List<Restaurant>, userLocation: LatLng, isBottomReached : Boolean) {
        restaurantsRecycler.itemAnimator = null
        restaurantsRecycler.setHasFixedSize(true)

        restaurantsRecycler.apply {
            adapter = HomeNearRestaurantsAdapter(nearbyRestaurants, userLocation)
            layoutManager = LinearLayoutManager(itemView.context)
        }

        // Only the user location is passed to NearRestaurantsActivity. The restaurant list is not
        // passed.
        btnSeeAll.setOnClickListener {
            val intent = Intent(itemView.context, NearRestaurantsActivity::class.java)
            intent.putExtra("UserLocation", userLocation)
            itemView.context.startActivity(intent)
        }

        // An empty list hides the list, the "see all" button, the footer and the loader, and shows
        // only the empty-state layout.
        if (nearbyRestaurants.isNullOrEmpty()) {
            restaurantsRecycler.visibility = View.GONE
            btnSeeAll.visibility = View.GONE
            bottomMessage.visibility = View.GONE
            emptyState.visibility = View.VISIBLE
            loadingLayout.visibility = View.GONE

        } else {
            restaurantsRecycler.visibility = View.VISIBLE
            btnSeeAll.visibility = View.VISIBLE
            emptyState.visibility = View.GONE
            // For example, a non-empty list with isBottomReached false leaves the loader spinning
            // until a later bind passes true.
            if (isBottomReached) {
                bottomReached()
            } else {
                showLoading()
            }
        }

        // Both suggest buttons open the same SuggestRestaurantActivity, and both listeners are set
        // whether or not the list is empty.
        btnSuggestRestaurant.setOnClickListener {
            val intent = Intent(itemView.context, SuggestRestaurantActivity::class.java)
            itemView.context.startActivity(intent)
        }

        btnSuggestRestaurantBottom.setOnClickListener {
            val intent = Intent(itemView.context, SuggestRestaurantActivity::class.java)
            itemView.context.startActivity(intent)
        }

    }

    /**
     * The background of the loading ImageView must be an AnimationDrawable, or the cast here
     * throws.
     */
    private fun showLoading() {
        loadingLayout.visibility = View.VISIBLE
        bottomMessage.visibility = View.GONE
        (loading.background as AnimationDrawable).start()
    }

    /**
     * Stopping the animation here keeps it from running while the loader is hidden.
     */
    private fun bottomReached() {
        loadingLayout.visibility = View.GONE
        bottomMessage.visibility = View.VISIBLE
        (loading.background as AnimationDrawable).stop()
    }

}
