// Stand-in for the Google Maps SDK interface com.google.android.gms.maps.OnMapReadyCallback (no registry serves the SDK).
package com.google.android.gms.maps;

public interface OnMapReadyCallback {
    void onMapReady(GoogleMap googleMap);
}
