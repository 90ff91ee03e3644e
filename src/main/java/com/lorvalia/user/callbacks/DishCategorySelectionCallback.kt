/*
 * One-method listener interface that reports a dish category selection by its name string.
 */
package com.lorvalia.user.callbacks

interface DishCategorySelectionCallback {

    fun onDishCategorySelectionCallback(categoryName: String)
}
