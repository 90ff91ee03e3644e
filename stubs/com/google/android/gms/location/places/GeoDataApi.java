// Stand-in for the old Places API's GeoDataApi, which no registry serves and whose service is
// retired. Results come back at once (callbacks on the main looper): no predictions with a success
// status, and an empty place buffer whose status is not success.
package com.google.android.gms.location.places;

import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.PendingResults;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.maps.model.LatLngBounds;

public final class GeoDataApi {
    GeoDataApi() {
    }

    public PendingResult<AutocompletePredictionBuffer> getAutocompletePredictions(
            GoogleApiClient client, String query, LatLngBounds bounds, AutocompleteFilter filter) {
        return PendingResults.immediatePendingResult(new AutocompletePredictionBuffer(Status.RESULT_SUCCESS));
    }

    public PendingResult<PlaceBuffer> getPlaceById(GoogleApiClient client, String... placeIds) {
        return PendingResults.immediatePendingResult(new PlaceBuffer(new Status(CommonStatusCodes.ERROR,
                "The Places GeoDataApi is retired; this stand-in has no place details")));
    }
}
