/*
 * Builds the home screen's vertical feed as a short stack of section rows, each backed by a view
 * holder that receives a whole list rather than one item per row. The row layout is worked out on
 * demand from current state: the location permission, the saved user's referral code, and whether
 * the recent-orders and favorites lists are empty, with a restaurants row always last.
 * getItemCount and getViewType must agree on that layout. The update methods first change the
 * shared lists or the code, then find the affected row's position through the same type lookup
 * before notifying RecyclerView.
 */
package com.lorvalia.user.adapters

import android.content.Context
import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.google.android.gms.maps.model.LatLng
import com.lorvalia.network.SessionHandler
import com.lorvalia.network.model.restaurant.Restaurant
import com.lorvalia.network.util.RestaurantUtil
import com.lorvalia.user.R
import com.lorvalia.user.adapters.viewholders.CouponCrossSellingVH
import com.lorvalia.user.adapters.viewholders.HomeFavoritesVH
import com.lorvalia.user.adapters.viewholders.HomeNearRestaurantsVH
import com.lorvalia.user.adapters.viewholders.HomeNoLocationVH
import com.lorvalia.user.adapters.viewholders.HomeRecentOrderVH
import com.lorvalia.user.helpers.utils.GeneralUtil

/**
 * The three lists are held by reference and changed in place with clear and addAll, so any other
 * holder of the same list objects sees those changes.
 */
class HomeFeedAdapter(private val context: Context,
                      private var userLocation: LatLng,
                      private val recentOrders: MutableList<Restaurant>,
                      private val favorites: MutableList<Restaurant>,
                      private val restaurants: MutableList<Restaurant>) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * Passed to the restaurants row on each bind; addMoreRestaurants sets it from the size of the
     * latest page.
     */
    var isBottomReached = false
    /**
     * View type codes returned by getItemViewType; onCreateViewHolder treats any code other than 1
     * to 4 as RESTAURANT.
     */
    private val NO_LOCATION_PERMISSION = 1
    private val COUPON_CROSS_SELLING = 2
    private val RECENT_ORDER = 3
    private val FAVORITE = 4
    private val RESTAURANT = 5
    /**
     * Read once from the saved user at construction and refreshed only by updateUser; a non-null
     * value is what makes the coupon row exist, so getItemCount and getViewType both depend on it.
     */
    private var userReferralCode = SessionHandler.getInstance(context).getSavedUser()?.referralCode

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        // The final else covers RESTAURANT, so that view type has no dedicated check.
        val viewHolder = if (viewType == NO_LOCATION_PERMISSION) {
            val itemView = LayoutInflater.from(parent.context)
                    .inflate(R.layout.item_no_location_permission, parent, false)
            HomeNoLocationVH(itemView)
        } else if (viewType == COUPON_CROSS_SELLING) {
            val itemView = LayoutInflater.from(parent.context)
                    .inflate(R.layout.item_coupon_cross_selling, parent, false)
            CouponCrossSellingVH(itemView)
        } else if (viewType == RECENT_ORDER) {
            val itemView = LayoutInflater.from(parent.context)
                .inflate(R.layout.item_home_recent_orders, parent, false)
            HomeRecentOrderVH(itemView)
        } else if (viewType == FAVORITE) {
            val itemView = LayoutInflater.from(parent.context)
                .inflate(R.layout.item_home_favorites, parent, false)
            HomeFavoritesVH(itemView)
        } else {
            val itemView = LayoutInflater.from(parent.context)
                .inflate(R.layout.item_home_near_restaurants, parent, false)
            HomeNearRestaurantsVH(itemView)
        }
        return viewHolder
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // Dispatches on the same type that chose the holder in onCreateViewHolder, so each cast
        // matches the holder created for that position.
        val viewType = getItemViewType(position)
        if (viewType == NO_LOCATION_PERMISSION) {
            // nothing to do
        } else if (viewType == COUPON_CROSS_SELLING) {
            val couponCrossSellingVH = holder as CouponCrossSellingVH
            // The coupon row is only laid out while userReferralCode is non-null, which is what
            // the non-null assertion relies on.
            couponCrossSellingVH.setup(userReferralCode!!)
        } else if (viewType == RECENT_ORDER) {
            val homeRecentOrderVH = holder as HomeRecentOrderVH
            homeRecentOrderVH.showRecentOrders(recentOrders, userLocation)
        } else if (viewType == FAVORITE) {
            val homeFavoritesVH = holder as HomeFavoritesVH
            homeFavoritesVH.showFavorites(favorites, userLocation)
        } else {
            val homeNearRestaurantsVH = holder as HomeNearRestaurantsVH
            homeNearRestaurantsVH.showRestaurants(restaurants, userLocation, isBottomReached)
        }
    }

    fun updateUser() {
        val referralCode = SessionHandler.getInstance(context).getSavedUser()?.referralCode
        // The field is written before notifying so that getItemCount and the position lookup
        // already see the new set of rows; a removed row's position is looked up before.
        when {
            userReferralCode != null && referralCode == null -> {
                val position = getCouponCrossSellingPosition()
                userReferralCode = null
                notifyItemRemoved(position)
            }
            userReferralCode == null && referralCode != null -> {
                userReferralCode = referralCode
                notifyItemInserted(getCouponCrossSellingPosition())
            }
            // Reached only when both codes are non-null and differ; equal codes, including both
            // null, match no branch and notify nothing.
            userReferralCode != referralCode -> {
                userReferralCode = referralCode
                notifyItemChanged(getCouponCrossSellingPosition())
            }
        }
    }

    fun updateUserLocation(updatedUserLocation: LatLng) {
        // Every section row is bound with the user's location, so all rows are refreshed rather
        // than one.
        this.userLocation = updatedUserLocation
        notifyDataSetChanged()
    }

    /**
     * Picks the narrowest notification for the row's transition: appear, change or disappear.
     * Example: going from empty to three orders fills the list first, so getRecentOrdersPosition
     * then finds the new row, at position 1 when the permission row is shown and there is no
     * referral code, and reports it as inserted.
     */
    fun updateRecentOrders(updatedRecentOrders: List<Restaurant>) {
        when {
            recentOrders.isEmpty() && updatedRecentOrders.isNotEmpty() -> {
                recentOrders.addAll(updatedRecentOrders)
                notifyItemInserted(getRecentOrdersPosition())
            }
            recentOrders.isNotEmpty() && updatedRecentOrders.isNotEmpty() -> {
                recentOrders.clear()
                recentOrders.addAll(updatedRecentOrders)
                notifyItemChanged(getRecentOrdersPosition())
            }
            // With both lists empty no row goes, so that case falls to the else branch.
            recentOrders.isNotEmpty() && updatedRecentOrders.isEmpty() -> {
                // Looked up before clearing, since once the list is empty the scan no longer finds
                // a recent-orders row and returns 0.
                val position = getRecentOrdersPosition()
                recentOrders.clear()
                notifyItemRemoved(position)
            }
            else -> {
                recentOrders.clear()
                recentOrders.addAll(updatedRecentOrders)
                notifyDataSetChanged()
            }
        }
    }

    /**
     * Same transitions as updateRecentOrders for the favorites row; an insert is reported at the
     * row's new position, found after the list is filled.
     */
    fun updateFavorites(updatedFavorites: List<Restaurant>) {
        when {
            favorites.isEmpty() && updatedFavorites.isNotEmpty() -> {
                favorites.addAll(updatedFavorites)
                notifyItemInserted(getFavoritesPosition())
            }
            favorites.isNotEmpty() && updatedFavorites.isNotEmpty() -> {
                favorites.clear()
                favorites.addAll(updatedFavorites)
                notifyItemChanged(getFavoritesPosition())
            }
            favorites.isNotEmpty() && updatedFavorites.isEmpty() -> {
                // Taken before clearing, while the favorites row is still part of the layout.
                val position = getFavoritesPosition()
                favorites.clear()
                notifyItemRemoved(position)
            }
            else -> {
                favorites.clear()
                favorites.addAll(updatedFavorites)
                notifyDataSetChanged()
            }
        }
    }

    /**
     * Same pattern as updateRecentOrders, for the restaurants row; that row is counted even when
     * empty, so each case is reported as a change.
     */
    fun updateRestaurants(updatedRestaurants: List<Restaurant>) {
        when {
            restaurants.isEmpty() && updatedRestaurants.isNotEmpty() -> {
                restaurants.addAll(updatedRestaurants)
                notifyItemChanged(getRestaurantsPosition())
            }
            restaurants.isNotEmpty() && updatedRestaurants.isNotEmpty() -> {
                restaurants.clear()
                restaurants.addAll(updatedRestaurants)
                notifyItemChanged(getRestaurantsPosition())
            }
            // Covers an empty update whatever the current list holds; the row stays in the layout
            // and is rebound with the empty list.
            updatedRestaurants.isEmpty() -> {
                restaurants.clear()
                notifyItemChanged(getRestaurantsPosition())
            }
            else -> {
                restaurants.clear()
                restaurants.addAll(updatedRestaurants)
                notifyDataSetChanged()
            }
        }
    }

    /**
     * Appends a loaded page to the restaurants row rather than replacing it. Example: with 40
     * restaurants held, a 20-item page gives 60 merged entries, reordered by
     * RestaurantUtil.sortRestaurantsByDistance from the user's coordinates, with isBottomReached
     * left false; a 12-item page would set it true.
     */
    fun addMoreRestaurants(newPage: List<Restaurant>) {
        if (newPage.isNotEmpty()) {
            // A page smaller than 20 items means there is nothing more to load
            isBottomReached = (newPage.size != 20)

            // Merging into a fresh list keeps the sort input apart from restaurants, which is
            // cleared before the sorted result is copied back.
            val allRestaurantsFromApi = mutableListOf<Restaurant>()
            allRestaurantsFromApi.addAll(restaurants)
            allRestaurantsFromApi.addAll(newPage)

            val sortedList = RestaurantUtil.sortRestaurantsByDistance(allRestaurantsFromApi,
                    userLocation.latitude, userLocation.longitude)

            restaurants.clear()
            restaurants.addAll(sortedList)
        } else {
            // An empty page leaves the list untouched and only marks the end.
            isBottomReached = true
        }
        // Notified in both branches so the row is rebound with the new isBottomReached value.
        notifyItemChanged(getRestaurantsPosition())
    }

    /**
     * Scans rows through getItemViewType, so the result already includes the permission row
     * offset; returns 0 when there is no coupon row.
     */
    private fun getCouponCrossSellingPosition(): Int {
        for (position in (0 until itemCount)) {
            if (getItemViewType(position) == COUPON_CROSS_SELLING) {
                return position
            }
        }
        return 0
    }

    private fun getRecentOrdersPosition(): Int {
        for (position in (0 until itemCount)) {
            if (getItemViewType(position) == RECENT_ORDER) {
                return position
            }
        }
        return 0
    }

    /**
     * If there is no favorites row, answers the slot just after the recent-orders row, then 0.
     */
    private fun getFavoritesPosition(): Int {
        for (position in (0 until itemCount)) {
            if (getItemViewType(position) == FAVORITE) {
                return position
            }
        }
        for (position in (0 until itemCount)) {
            if (getItemViewType(position) == RECENT_ORDER) {
                return position + 1
            }
        }
        return 0
    }

    /**
     * Falls back to after favorites, then after recent orders, then 0; every layout that
     * getItemCount and getViewType produce ends with a restaurants row, so the first scan finds
     * it.
     */
    private fun getRestaurantsPosition(): Int {
        for (position in (0 until itemCount)) {
            if (getItemViewType(position) == RESTAURANT) {
                return position
            }
        }
        for (position in (0 until itemCount)) {
            if (getItemViewType(position) == FAVORITE) {
                return position + 1
            }
        }
        for (position in (0 until itemCount)) {
            if (getItemViewType(position) == RECENT_ORDER) {
                return position + 1
            }
        }
        return 0
    }

    /**
     * Maps a position counted after the permission row to a section, filling slots in the fixed
     * order coupon, recent orders, favorites, restaurants and skipping absent sections. Example:
     * no referral code, no recent orders and some favorites gives 0 as FAVORITE and 1 as
     * RESTAURANT, because at 1 getViewType(0) is already FAVORITE. Positions 3 and above are
     * always RESTAURANT, as at most three sections can precede it.
     */
    private fun getViewType(position: Int): Int {
        return when (position) {
            0 -> {
                when {
                    userReferralCode != null -> {
                        COUPON_CROSS_SELLING
                    }
                    recentOrders.isNotEmpty() -> {
                        RECENT_ORDER
                    }
                    favorites.isNotEmpty() -> {
                        FAVORITE
                    }
                    else -> {
                        RESTAURANT
                    }
                }
            }
            1 -> {
                when {
                    // Recomputes slot 0 so a section already placed there is not placed again.
                    getViewType(0) != RECENT_ORDER && recentOrders.isNotEmpty() -> {
                        RECENT_ORDER
                    }
                    getViewType(0) != FAVORITE && favorites.isNotEmpty() -> {
                        FAVORITE
                    }
                    else -> {
                        RESTAURANT
                    }
                }
            }
            2 -> {
                when {
                    // Favorites reach slot 2 only when coupon and recent orders hold the two
                    // earlier slots.
                    getViewType(0) != FAVORITE && getViewType(1) != FAVORITE && favorites.isNotEmpty() -> {
                        FAVORITE
                    }
                    else -> {
                        RESTAURANT
                    }
                }
            }
            else -> RESTAURANT
        }
    }

    /**
     * The permission is checked on each call; without it the permission row takes position 0 and
     * every other position shifts down by one before the lookup.
     */
    override fun getItemViewType(position: Int): Int {
        return when {
            !GeneralUtil.hasLocationPermission(context) -> {
                if (position == 0) NO_LOCATION_PERMISSION else getViewType(position - 1)
            }
            else -> {
                getViewType(position)
            }
        }
    }

    /**
     * Starts at one for the restaurants row, which is always present, and adds one per optional
     * row. Example: permission missing, a referral code and favorites but no recent orders gives
     * 4: permission, coupon, favorites, restaurants.
     */
    override fun getItemCount(): Int {
        var size = 1

        if (!GeneralUtil.hasLocationPermission(context)) {
          size++
        }

        if (userReferralCode != null) {
            size++
        }

        if (recentOrders.isNotEmpty()) {
            size++
        }

        if (favorites.isNotEmpty()) {
            size++
        }

        return size
    }

    /**
     * Ids equal positions, so a row's id changes when rows above it are inserted or removed.
     */
    override fun getItemId(position: Int): Long {
        return position.toLong()
    }
}
