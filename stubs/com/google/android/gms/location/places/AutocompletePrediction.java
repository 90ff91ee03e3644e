// Stand-in for the old Places API's AutocompletePrediction, which no registry serves: one
// suggestion (the stand-in never returns any).
package com.google.android.gms.location.places;

import android.text.style.CharacterStyle;

public interface AutocompletePrediction {
    CharSequence getFullText(CharacterStyle matchStyle);

    String getPlaceId();
}
