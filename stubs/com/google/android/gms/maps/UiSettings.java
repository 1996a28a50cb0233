// Stand-in for Google Maps (no map renderer here): the map's gesture settings. There is no map
// to touch, so they change nothing.
package com.google.android.gms.maps;

public class UiSettings {

    UiSettings() {
    }

    public void setAllGesturesEnabled(boolean enabled) {
    }
}
