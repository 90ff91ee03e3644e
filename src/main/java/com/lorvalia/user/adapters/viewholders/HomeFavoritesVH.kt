/*
 * Binds a home-screen row that previews the user's favorite restaurants. Each call to
 * showFavorites builds a fresh adapter and layout manager for the nested vertical list. It also
 * rewires the "see all" button so that FavoritesActivity receives the full favorites list and the
 * user location.
 */
package com.lorvalia.user.adapters.viewholders

import android.content.Intent
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.google.android.gms.maps.model.LatLng
import com.lorvalia.network.model.restaurant.Restaurant
import com.lorvalia.user.FavoritesActivity
import com.lorvalia.user.R
import com.lorvalia.user.adapters.HomeNearRestaurantsAdapter
import java.io.Serializable

class HomeFavoritesVH(itemView: View) : RecyclerView.ViewHolder(itemView) {

    private val favoritesView: RecyclerView = itemView.findViewById(R.id.list_favorites)
    private val btnSeeAll: TextView = itemView.findViewById(R.id.btn_see_all)

    fun showFavorites(favorites: List<Restaurant>, userLocation: LatLng) {
        // Only the first three favorites are previewed, and take(3) returns fewer when the list is
        // shorter. The click handler below still sends the complete list.
        val adapter = HomeNearRestaurantsAdapter(favorites.take(3), userLocation)
        // With the item animator cleared, rebinding the row swaps the contents without change
        // animations.
        favoritesView.itemAnimator = null
        favoritesView.setHasFixedSize(true)
        val manager = LinearLayoutManager(itemView.context)
        favoritesView.apply {
            this.adapter = adapter
            layoutManager = manager
        }

        btnSeeAll.setOnClickListener {
            val intent = Intent(itemView.context, FavoritesActivity::class.java)
            // The list goes into the intent as a Serializable extra under the "Favorites" key. Its
            // runtime class must implement Serializable, or this cast throws.
            intent.putExtra("Favorites", favorites as Serializable)
            intent.putExtra("UserLocation", userLocation)
            itemView.context.startActivity(intent)
        }

    }

}
