// Stand-in for the Google Maps SDK class com.google.android.gms.maps.CameraUpdate (no registry serves the SDK).
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;

/** A camera move made by CameraUpdateFactory; GoogleMap.moveCamera/animateCamera apply it. */
public final class CameraUpdate {
    private final CameraPosition position;
    private final LatLng target;
    private final LatLngBounds bounds;

    CameraUpdate(CameraPosition position, LatLng target, LatLngBounds bounds) {
        this.position = position;
        this.target = target;
        this.bounds = bounds;
    }

    /** The camera after this update, from the current one; only a new camera position changes the zoom. */
    CameraPosition apply(CameraPosition current) {
        if (position != null) {
            return position;
        }
        if (bounds != null) {
            // Centred on the bounds, looking straight down, north up; without a rendered view
            // the zoom that would fit the bounds is not known, so it is kept.
            return new CameraPosition(bounds.getCenter(), current.zoom, 0.0f, 0.0f);
        }
        return new CameraPosition(target, current.zoom, current.tilt, current.bearing);
    }
}
