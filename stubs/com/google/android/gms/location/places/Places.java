// Stand-in for the old Places API (com.google.android.gms:play-services-places, GeoDataApi), which
// no registry serves and whose service is retired. GEO_DATA_API is a real basement Api, so
// GoogleApiClient.Builder.addApi accepts it; its client connects at once without Play services.
// Queries answer locally: autocomplete finds nothing (success status), place-by-id finds no place.
package com.google.android.gms.location.places;

import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.LocalClient;

public final class Places {
    public static final Api<PlacesOptions> GEO_DATA_API =
            new Api<>("Places.GEO_DATA_API", new LocalClient.Builder<PlacesOptions>("Places"), new Api.ClientKey<LocalClient>());

    public static final GeoDataApi GeoDataApi = new GeoDataApi();

    private Places() {
    }
}
