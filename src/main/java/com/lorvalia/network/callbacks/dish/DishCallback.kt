/*
 * Fixes GenericCallback's type parameter to a single Dish result.
 */
package com.lorvalia.network.callbacks.dish

import com.lorvalia.network.callbacks.GenericCallback
import com.lorvalia.network.model.dish.Dish

interface DishCallback: GenericCallback<Dish>
