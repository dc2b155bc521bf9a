// Stand-in for the Google Maps SDK class com.google.android.gms.maps.SupportMapFragment (no registry serves the SDK).
package com.google.android.gms.maps;

/** A map fragment (see ReadyFragment): its one GoogleMap is handed to each getMapAsync callback. */
public class SupportMapFragment extends ReadyFragment<OnMapReadyCallback> {
    private final GoogleMap map = new GoogleMap(null);

    public void getMapAsync(OnMapReadyCallback callback) {
        whenReady(callback);
    }

    @Override
    void ready(OnMapReadyCallback callback) {
        map.context = getContext();
        callback.onMapReady(map);
    }
}
