// Stand-in for Google Maps (com.google.android.gms.maps), which needs Google Play services and is not
// served by any package registry. It draws no map; it keeps what it is told so callers and tests can read it back.
package com.google.android.gms.maps.model;

/**
 * A marker image, here only the drawable resource it was made from.
 */
public final class BitmapDescriptor {
    private final int resourceId;

    BitmapDescriptor(int resourceId) {
        this.resourceId = resourceId;
    }

    public int getResourceId() {
        return resourceId;
    }
}
