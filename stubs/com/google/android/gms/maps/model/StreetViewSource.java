// Stand-in for the Google Maps SDK class com.google.android.gms.maps.model.StreetViewSource (no registry serves the SDK).
package com.google.android.gms.maps.model;

/** Which panoramas a search may return: DEFAULT (indoor and outdoor) or OUTDOOR only. */
public final class StreetViewSource {
    public static final StreetViewSource DEFAULT = new StreetViewSource("DEFAULT");
    public static final StreetViewSource OUTDOOR = new StreetViewSource("OUTDOOR");

    private final String name;

    private StreetViewSource(String name) {
        this.name = name;
    }

    @Override
    public String toString() {
        return "StreetViewSource:" + name;
    }
}
