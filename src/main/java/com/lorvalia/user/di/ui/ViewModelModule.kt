/*
 * Koin module whose factory builds a new SuggestRestaurantViewModel on every resolution, with no
 * injected constructor dependencies.
 */
package com.lorvalia.user.di.ui

import com.lorvalia.user.ui.suggestRestaurant.SuggestRestaurantViewModel
import org.koin.dsl.module

val viewModelModule = module {

    // Suggest restaurant view model
    factory { SuggestRestaurantViewModel() }

}
