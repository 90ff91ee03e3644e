// Stand-in for the old Places API's PlacesOptions, which no registry serves: GEO_DATA_API takes no
// options, hence NotRequiredOptions (so GoogleApiClient.Builder.addApi(Api) accepts it).
package com.google.android.gms.location.places;

import com.google.android.gms.common.api.Api;

public final class PlacesOptions implements Api.ApiOptions.NotRequiredOptions {
    private PlacesOptions() {
    }
}
