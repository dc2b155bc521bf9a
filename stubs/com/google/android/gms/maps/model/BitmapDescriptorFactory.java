// Stand-in for the Google Maps SDK class com.google.android.gms.maps.model.BitmapDescriptorFactory (no registry serves the SDK).
package com.google.android.gms.maps.model;

public final class BitmapDescriptorFactory {
    private BitmapDescriptorFactory() {
    }

    public static BitmapDescriptor defaultMarker(float hue) {
        return new BitmapDescriptor(hue, 0);
    }

    public static BitmapDescriptor fromResource(int resourceId) {
        return new BitmapDescriptor(0.0f, resourceId);
    }
}
