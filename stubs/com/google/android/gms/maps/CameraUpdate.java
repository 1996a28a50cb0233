// Stand-in for Google Maps (no map renderer here): a camera change, a new target and/or a new zoom.
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.LatLng;

public final class CameraUpdate {

    /**
     * Null when the update keeps the current target.
     */
    final LatLng target;
    /**
     * NaN when the update keeps the current zoom.
     */
    final float zoom;

    CameraUpdate(LatLng target, float zoom) {
        this.target = target;
        this.zoom = zoom;
    }
}
