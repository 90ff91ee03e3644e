// Stand-in for the old Places API's Place, which no registry serves: a place's position and
// address (the stand-in never returns any).
package com.google.android.gms.location.places;

import com.google.android.gms.maps.model.LatLng;

public interface Place {
    LatLng getLatLng();

    CharSequence getAddress();
}
