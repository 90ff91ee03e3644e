/*
 * Wraps a user's favorite-restaurant endpoints through one FavoriteService built from the
 * RequestManager instance's Retrofit. The list call returns restaurants, while add, check and
 * delete each take a user and restaurant id pair and report back through a single-restaurant
 * callback. Every request is enqueued asynchronously with a ResponseHandler.
 */
package com.lorvalia.network.clients

import com.lorvalia.network.RequestManager
import com.lorvalia.network.ResponseHandler
import com.lorvalia.network.callbacks.restaurant.RestaurantCallback
import com.lorvalia.network.callbacks.restaurant.RestaurantsCallback
import com.lorvalia.network.services.FavoriteService

import kotlin.jvm.JvmStatic

object FavoritesClient {

    private val favoriteService: FavoriteService = RequestManager.getInstance()
            .retrofit.create(FavoriteService::class.java)

    @JvmStatic
    fun get(userId: Int, callback: RestaurantsCallback) {
        favoriteService.get(userId).enqueue(ResponseHandler(callback))
    }

    @JvmStatic
    fun add(userId: Int, restaurantId: Int, callback: RestaurantCallback) {
        favoriteService.add(userId, restaurantId).enqueue(ResponseHandler(callback))
    }

    @JvmStatic
    fun check(userId: Int, restaurantId: Int, callback: RestaurantCallback) {
        favoriteService.check(userId, restaurantId).enqueue(ResponseHandler(callback))
    }

    @JvmStatic
    fun delete(userId: Int, restaurantId: Int, callback: RestaurantCallback) {
        favoriteService.delete(userId, restaurantId).enqueue(ResponseHandler(callback))
    }
}
