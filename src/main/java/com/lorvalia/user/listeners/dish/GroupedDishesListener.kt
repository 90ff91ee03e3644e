/*
 * Loads a restaurant's dishes grouped by category and shows them on RestaurantActivity as one flat
 * list plus a category menu. Parsing exceptions trigger a repeat request that reuses this
 * listener, so retryCount is shared across attempts. Other failures go to ErrorUtil.
 */
package com.lorvalia.user.listeners.dish

import com.lorvalia.network.callbacks.dish.GroupedDishesCallback
import com.lorvalia.network.clients.DishClient
import com.lorvalia.network.model.dish.FoodCategory
import com.lorvalia.network.model.error.Error
import com.lorvalia.user.RestaurantActivity
import com.lorvalia.user.helpers.utils.ErrorUtil

import retrofit2.Call
import retrofit2.Response

class GroupedDishesListener(
    private val activity: RestaurantActivity,
    private val restaurantId: Int
) : GroupedDishesCallback {

    private var retryCount = 0

    override fun onSuccess(response: Response<List<FoodCategory>>?) {
        if (response == null || response.body() == null) {
            onError(null, null, null)
            return
        }

        val categories = response.body()!!
        activity.showDishes(getGroupedDishes(categories))
        activity.updateCategoryMenu(categories)
    }

    override fun onError(error: Error?, call: Call<List<FoodCategory>>?, t: Throwable?) {
        // Parsing failures are retried up to three times before showing an empty list
        if (t is NumberFormatException || t is ArrayIndexOutOfBoundsException) {
            // With the counter at 0, 1 and 2 a new request is sent; on the fourth parsing failure
            // the count is 3 and an empty list is shown instead.
            if (retryCount < 3) {
                DishClient.getByRestaurantGroupedByCategory(restaurantId, this)
                retryCount++
            } else {
                activity.showDishes(emptyList())
            }

        } else {
            ErrorUtil.handleError(activity, error, t)
        }
    }

    // Flattens the categories into a list of category names, each followed by its dishes
    private fun getGroupedDishes(categoryList: List<FoodCategory>): List<Any> {
        val list: ArrayList<Any> = ArrayList()
        categoryList.forEach {
            // Categories whose foodItems is null or empty are dropped along with their name, so [A
            // with two dishes, B empty] yields [A's name, dish, dish].
            if (!it.foodItems.isNullOrEmpty()) {
                list.add(it.name)
                list.addAll(it.foodItems)
            }
        }
        return list.toList()
    }
}
