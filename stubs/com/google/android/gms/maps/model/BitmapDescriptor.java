// Stand-in for the Google Maps SDK class com.google.android.gms.maps.model.BitmapDescriptor (no registry serves the SDK).
package com.google.android.gms.maps.model;

/** Names a marker image: the default marker of a hue, or a drawable resource. Nothing is drawn. */
public final class BitmapDescriptor {
    final float hue;
    final int resourceId;

    BitmapDescriptor(float hue, int resourceId) {
        this.hue = hue;
        this.resourceId = resourceId;
    }

    @Override
    public String toString() {
        return resourceId != 0 ? "resource:" + resourceId : "defaultMarker:" + hue;
    }
}
