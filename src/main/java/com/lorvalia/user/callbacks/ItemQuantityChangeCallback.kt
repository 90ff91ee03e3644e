/*
 * One-method listener interface that receives the Dish whose item quantity has changed.
 */
package com.lorvalia.user.callbacks

import com.lorvalia.network.model.dish.Dish

interface ItemQuantityChangeCallback {

    fun onItemQuantityChangeCallback(dish: Dish)
}
