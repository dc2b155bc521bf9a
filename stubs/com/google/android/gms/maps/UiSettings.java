// Stand-in for the Google Maps SDK class com.google.android.gms.maps.UiSettings (no registry serves the SDK).
package com.google.android.gms.maps;

/** The map's UI flags that the app sets; the stand-in draws no controls, so they change nothing. */
public final class UiSettings {
    UiSettings() {
    }

    public void setZoomControlsEnabled(boolean enabled) {
    }
}
