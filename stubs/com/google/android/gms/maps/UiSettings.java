// Stand-in for the Google Maps SDK class com.google.android.gms.maps.UiSettings (no registry serves the SDK).
package com.google.android.gms.maps;

/** The map's UI flags that the app sets; the stand-in draws no controls, it keeps the flags. */
public final class UiSettings {
    private boolean zoomControlsEnabled;

    UiSettings() {
    }

    public void setZoomControlsEnabled(boolean enabled) {
        zoomControlsEnabled = enabled;
    }

    public boolean isZoomControlsEnabled() {
        return zoomControlsEnabled;
    }
}
