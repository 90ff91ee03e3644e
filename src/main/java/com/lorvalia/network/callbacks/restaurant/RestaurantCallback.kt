/*
 * Fixes GenericCallback's type parameter to a single Restaurant result.
 */
package com.lorvalia.network.callbacks.restaurant

import com.lorvalia.network.callbacks.GenericCallback
import com.lorvalia.network.model.restaurant.Restaurant

interface RestaurantCallback: GenericCallback<Restaurant>
