/*
 * Provides static entry points for dish requests, all sent through one DishService created from
 * the RequestManager instance's Retrofit when the object is first used. Each call is enqueued
 * asynchronously and its response is handed to a ResponseHandler around the caller's callback.
 */
package com.lorvalia.network.clients

import com.lorvalia.network.RequestManager
import com.lorvalia.network.ResponseHandler
import com.lorvalia.network.callbacks.dish.DishCallback
import com.lorvalia.network.callbacks.dish.DishesCallback
import com.lorvalia.network.callbacks.dish.GroupedDishesCallback
import com.lorvalia.network.services.DishService

import kotlin.jvm.JvmStatic

object DishClient {

    private val dishService: DishService = RequestManager.getInstance().retrofit
            .create(DishService::class.java)

    @JvmStatic
    fun get(dishId: Int, callback: DishCallback) {
        dishService.get(dishId).enqueue(ResponseHandler(callback))
    }

    @JvmStatic
    fun getByRestaurant(restaurantId: Int, callback: DishesCallback) {
        dishService.getByRestaurant(restaurantId).enqueue(ResponseHandler(callback))
    }

    /**
     * Both grouped variants share GroupedDishesCallback, so a caller can handle full menus and
     * promotion-only menus with the same callback type.
     */
    @JvmStatic
    fun getByRestaurantGroupedByCategory(restaurantId: Int, callback: GroupedDishesCallback) {
       dishService.getByRestaurantGroupedByCategory(restaurantId).enqueue(ResponseHandler(callback))
    }

    @JvmStatic
    fun getPromotionsByRestaurantGroupedByCategory(restaurantId: Int, callback: GroupedDishesCallback) {
        dishService.getPromotionsByRestaurantGroupedByCategory(restaurantId).enqueue(ResponseHandler(callback))
    }
}
