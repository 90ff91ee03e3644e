/*
 * Fixes GenericCallback's type parameter to a list of Restaurant results.
 */
package com.lorvalia.network.callbacks.restaurant

import com.lorvalia.network.callbacks.GenericCallback
import com.lorvalia.network.model.restaurant.Restaurant

interface RestaurantsCallback: GenericCallback<List<Restaurant>>
