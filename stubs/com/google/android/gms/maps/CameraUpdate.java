// Stand-in for Google Maps (com.google.android.gms.maps), which needs Google Play services and is not
// served by any package registry. It draws no map; it keeps what it is told so callers and tests can read it back.
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.LatLng;

/**
 * A camera move: a new centre, a new zoom level, or both. A null target or a NaN zoom leaves that part as it is.
 */
public final class CameraUpdate {
    final LatLng target;
    final float zoom;

    CameraUpdate(LatLng target, float zoom) {
        this.target = target;
        this.zoom = zoom;
    }
}
