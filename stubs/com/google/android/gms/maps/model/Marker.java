// Stand-in for Google Maps (no map renderer here): a marker placed on a GoogleMap. Markers are
// compared by identity, so they can be map keys.
package com.google.android.gms.maps.model;

public final class Marker {

    private final LatLng position;
    private final String title;
    private final String snippet;
    private final BitmapDescriptor icon;

    public Marker(MarkerOptions options) {
        this.position = options.getPosition();
        this.title = options.getTitle();
        this.snippet = options.getSnippet();
        this.icon = options.getIcon();
    }

    public LatLng getPosition() {
        return position;
    }

    public String getTitle() {
        return title;
    }

    public String getSnippet() {
        return snippet;
    }

    /**
     * The icon it was given, for tests.
     */
    public BitmapDescriptor getIcon() {
        return icon;
    }
}
