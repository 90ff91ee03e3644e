/*
 * Fetches dishes one at a time, per restaurant, or grouped into food categories, plus promoted
 * items grouped by category.
 */
package com.lorvalia.network.services

import com.lorvalia.network.model.dish.Dish
import com.lorvalia.network.model.dish.FoodCategory
import retrofit2.Call
import retrofit2.http.GET
import retrofit2.http.Path

interface DishService {
    /**
     * The include query is hard-coded into this path and the next two, so those three calls always
     * send it; the promotions call sends no include.
     */
    @GET("food/{dishId}?include=option_groups.food_extras")
    fun get(@Path("dishId") dishId: Int): Call<Dish>

    @GET("restaurant/{restaurantId}/food?include=option_groups.food_extras")
    fun getByRestaurant(@Path("restaurantId") restaurantId: Int): Call<List<Dish>>

    @GET("restaurant/{restaurantId}/foodcategory/?include=food_items.option_groups.food_extras")
    fun getByRestaurantGroupedByCategory(@Path("restaurantId") restaurantId: Int): Call<List<FoodCategory>>

    @GET("restaurant/{restaurantId}/foodcategory/promotion")
    fun getPromotionsByRestaurantGroupedByCategory(@Path("restaurantId") restaurantId: Int): Call<List<FoodCategory>>
}
