/*
 * One-method listener interface that delivers a selected Dish object to its implementer.
 */
package com.lorvalia.user.callbacks

import com.lorvalia.network.model.dish.Dish

interface DishSelectionCallback {

    fun onDishSelectionCallback(dish: Dish)
}
