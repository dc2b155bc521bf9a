// Stand-in for the Google Maps SDK interface com.google.android.gms.maps.OnStreetViewPanoramaReadyCallback (no registry serves the SDK).
package com.google.android.gms.maps;

public interface OnStreetViewPanoramaReadyCallback {
    void onStreetViewPanoramaReady(StreetViewPanorama panorama);
}
