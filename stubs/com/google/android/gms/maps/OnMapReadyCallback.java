// Stand-in for Google Maps (no map renderer here): the callback SupportMapFragment.getMapAsync
// answers with the fragment's GoogleMap.
package com.google.android.gms.maps;

public interface OnMapReadyCallback {
    void onMapReady(GoogleMap googleMap);
}
