/*
 * One-method listener interface that delivers a chosen search location as a LatLng, its address
 * string and a saved-address flag.
 */
package com.lorvalia.user.callbacks

import com.google.android.gms.maps.model.LatLng

interface SearchSelectionCallback {

    fun onSearchSelectionCallback(
        searchLocation: LatLng,
        address: String,
        isSavedAddress: Boolean
    )
}
