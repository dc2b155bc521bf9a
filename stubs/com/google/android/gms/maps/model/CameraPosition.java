// Stand-in for the Google Maps SDK class com.google.android.gms.maps.model.CameraPosition (no registry serves the SDK).
package com.google.android.gms.maps.model;

/** Camera target, zoom, tilt (0 to 90) and bearing (normalised to [0, 360)), as the SDK keeps them. */
public final class CameraPosition {
    public final LatLng target;
    public final float zoom;
    public final float tilt;
    public final float bearing;

    public CameraPosition(LatLng target, float zoom, float tilt, float bearing) {
        if (target == null) {
            throw new NullPointerException("camera target must not be null.");
        }
        if (tilt < 0.0f || tilt > 90.0f) {
            throw new IllegalArgumentException("Tilt needs to be between 0 and 90 inclusive: " + tilt);
        }
        this.target = target;
        this.zoom = zoom;
        this.tilt = tilt + 0.0f;
        this.bearing = (bearing <= 0.0f ? bearing % 360.0f + 360.0f : bearing) % 360.0f;
    }

    @Override
    public String toString() {
        return "CameraPosition{target=" + target + ", zoom=" + zoom + ", tilt=" + tilt + ", bearing=" + bearing + "}";
    }
}
