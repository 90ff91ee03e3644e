/*
 * Fixes GenericCallback's type parameter to a list of FoodCategory results.
 */
package com.lorvalia.network.callbacks.dish

import com.lorvalia.network.callbacks.GenericCallback
import com.lorvalia.network.model.dish.FoodCategory

interface GroupedDishesCallback: GenericCallback<List<FoodCategory>>
