/*
 * Fixes GenericCallback's type parameter to a list of Dish results.
 */
package com.lorvalia.network.callbacks.dish

import com.lorvalia.network.callbacks.GenericCallback
import com.lorvalia.network.model.dish.Dish

interface DishesCallback: GenericCallback<List<Dish>>
