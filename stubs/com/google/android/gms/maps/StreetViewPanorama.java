// Stand-in for the Google Maps SDK class com.google.android.gms.maps.StreetViewPanorama (no registry serves the SDK).
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.StreetViewPanoramaCamera;
import com.google.android.gms.maps.model.StreetViewPanoramaLocation;
import com.google.android.gms.maps.model.StreetViewPanoramaOrientation;
import com.google.android.gms.maps.model.StreetViewSource;

import delegates.PanoramaDelegateProxy;

/**
 * The panorama handed to OnStreetViewPanoramaReadyCallback by the stand-in
 * SupportStreetViewPanoramaFragment. It keeps the requested position and source, the camera, the
 * gesture flags and the listeners. It has no Street View imagery: it loads no panorama and so
 * reports no panorama change; it draws nothing.
 */
public class StreetViewPanorama {
    public interface OnStreetViewPanoramaChangeListener {
        void onStreetViewPanoramaChange(StreetViewPanoramaLocation location);
    }

    public interface OnStreetViewPanoramaClickListener {
        void onStreetViewPanoramaClick(StreetViewPanoramaOrientation orientation);
    }

    public interface OnStreetViewPanoramaLongClickListener {
        void onStreetViewPanoramaLongClick(StreetViewPanoramaOrientation orientation);
    }

    private LatLng position;
    private StreetViewSource source = StreetViewSource.DEFAULT;
    private StreetViewPanoramaCamera camera = new StreetViewPanoramaCamera(0.0f, 0.0f, 0.0f);
    private boolean userNavigationEnabled = true;
    private boolean streetNamesEnabled = true;
    private boolean panningGesturesEnabled = true;
    private OnStreetViewPanoramaChangeListener onChangeListener;
    private OnStreetViewPanoramaClickListener onClickListener;
    private OnStreetViewPanoramaLongClickListener onLongClickListener;

    /** The SDK's constructor over the remote panorama delegate; the stand-in keeps its state itself. */
    public StreetViewPanorama(PanoramaDelegateProxy delegate) {
    }

    public void setPosition(LatLng position, StreetViewSource source) {
        this.position = position;
        this.source = source;
    }

    public StreetViewPanoramaCamera getPanoramaCamera() {
        return camera;
    }

    /** Nothing is drawn, so the camera reaches the end of the animation at once. */
    public void animateTo(StreetViewPanoramaCamera camera, long duration) {
        this.camera = camera;
    }

    public void setUserNavigationEnabled(boolean enabled) {
        userNavigationEnabled = enabled;
    }

    public void setStreetNamesEnabled(boolean enabled) {
        streetNamesEnabled = enabled;
    }

    public void setPanningGesturesEnabled(boolean enabled) {
        panningGesturesEnabled = enabled;
    }

    public final void setOnStreetViewPanoramaChangeListener(OnStreetViewPanoramaChangeListener listener) {
        onChangeListener = listener;
    }

    public final void setOnStreetViewPanoramaClickListener(OnStreetViewPanoramaClickListener listener) {
        onClickListener = listener;
    }

    public final void setOnStreetViewPanoramaLongClickListener(OnStreetViewPanoramaLongClickListener listener) {
        onLongClickListener = listener;
    }
}
