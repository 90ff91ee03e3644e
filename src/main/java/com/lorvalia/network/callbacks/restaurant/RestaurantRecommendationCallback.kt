/*
 * Fixes GenericCallback's type parameter to one RestaurantRecommendation result, not a list.
 */
package com.lorvalia.network.callbacks.restaurant

import com.lorvalia.network.callbacks.GenericCallback
import com.lorvalia.network.model.restaurant.RestaurantRecommendation

interface RestaurantRecommendationCallback: GenericCallback<RestaurantRecommendation>
