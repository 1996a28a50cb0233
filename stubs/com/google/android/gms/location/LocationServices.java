// Stand-in for Google Play services location: the fused provider is Android's own
// LocationManager here (see FusedLocationProviderApi), so Robolectric's ShadowLocationManager can
// feed it.
package com.google.android.gms.location;

import com.google.android.gms.common.api.Api;

public final class LocationServices {

    public static final Api API = new Api("LocationServices.API");

    public static final FusedLocationProviderApi FusedLocationApi = new FusedLocationProviderApi();

    private LocationServices() {
    }
}
