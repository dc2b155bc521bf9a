// Stand-in for the Google Maps SDK class com.google.android.gms.maps.SupportStreetViewPanoramaFragment (no registry serves the SDK).
package com.google.android.gms.maps;

/**
 * A Street View fragment (see ReadyFragment): its one StreetViewPanorama is handed to each
 * getStreetViewPanoramaAsync callback.
 */
public class SupportStreetViewPanoramaFragment extends ReadyFragment<OnStreetViewPanoramaReadyCallback> {
    private final StreetViewPanorama panorama = new StreetViewPanorama(null);

    public void getStreetViewPanoramaAsync(OnStreetViewPanoramaReadyCallback callback) {
        whenReady(callback);
    }

    @Override
    void ready(OnStreetViewPanoramaReadyCallback callback) {
        callback.onStreetViewPanoramaReady(panorama);
    }
}
