// Stand-in for the Google Maps SDK class com.google.android.gms.maps.model.Marker (no registry serves the SDK).
package com.google.android.gms.maps.model;

import java.util.Collection;

import parcels.MarkerDelegate;

/**
 * A marker on the stand-in map: it keeps what its MarkerOptions gave and what is set on it later.
 * remove() takes it off the map's marker collection. Nothing is drawn.
 */
public final class Marker {
    private static int count;

    private final Collection<Marker> map;
    private final String id;
    private LatLng position;
    private String title;
    private String snippet;
    private BitmapDescriptor icon;
    private float rotation;
    private float alpha;
    private float zIndex;
    private boolean visible;
    private Object tag;

    /** The SDK's constructor over a remote marker delegate (used by the binder callbacks). */
    public Marker(MarkerDelegate delegate) {
        this.map = null;
        this.id = "m" + count++;
    }

    /** Used by the stand-in GoogleMap.addMarker: a marker from these options, kept in map. */
    public Marker(Collection<Marker> map, MarkerOptions options) {
        this.map = map;
        this.id = "m" + count++;
        this.position = options.position;
        this.title = options.title;
        this.snippet = options.snippet;
        this.icon = options.icon;
        this.rotation = options.rotation;
        this.alpha = options.alpha;
        this.zIndex = options.zIndex;
        this.visible = options.visible;
        map.add(this);
    }

    public String getId() {
        return id;
    }

    public LatLng getPosition() {
        return position;
    }

    public String getTitle() {
        return title;
    }

    public String getSnippet() {
        return snippet;
    }

    public float getRotation() {
        return rotation;
    }

    public Object getTag() {
        return tag;
    }

    public void setTag(Object tag) {
        this.tag = tag;
    }

    /** Nothing is drawn, so there is no info window to show. */
    public void showInfoWindow() {
    }

    public void remove() {
        if (map != null) {
            map.remove(this);
        }
    }

    @Override
    public String toString() {
        return "Marker{" + id + " " + position + " title=" + title + " snippet=" + snippet + " icon=" + icon
                + " rotation=" + rotation + " alpha=" + alpha + " zIndex=" + zIndex + " visible=" + visible + "}";
    }
}
