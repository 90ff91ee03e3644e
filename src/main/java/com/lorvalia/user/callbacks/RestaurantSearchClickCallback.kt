/*
 * One-method listener interface that delivers the Restaurant clicked in search results.
 */
package com.lorvalia.user.callbacks

import com.lorvalia.network.model.restaurant.Restaurant

interface RestaurantSearchClickCallback {

    fun onSearchClick(restaurant: Restaurant)
}
