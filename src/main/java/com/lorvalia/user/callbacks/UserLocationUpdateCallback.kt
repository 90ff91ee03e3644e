/*
 * One-method listener interface that receives the user's updated location as a LatLng.
 */
package com.lorvalia.user.callbacks

import com.google.android.gms.maps.model.LatLng

interface UserLocationUpdateCallback {
    fun onUserLocationUpdate(updatedLocation: LatLng)
}
