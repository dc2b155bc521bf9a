package app.listeners;

import android.content.Context;

import com.google.android.gms.maps.StreetViewPanorama;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.StreetViewPanoramaOrientation;
import com.google.android.gms.maps.model.StreetViewSource;
import com.lorlevia.PanoramaActivity;

/**
 * Pairs a PanoramaActivity with its StreetViewPanorama; neither reference can be reassigned.
 * A tap on the panorama steps to the next stored panorama.
 */
public final class PanoramaHolder implements StreetViewPanorama.OnStreetViewPanoramaClickListener {
    public final PanoramaActivity activity;
    public final StreetViewPanorama controller;

    public PanoramaHolder(PanoramaActivity activity, StreetViewPanorama controller) {
        this.activity = activity;
        this.controller = controller;
    }

    // The tap orientation is used only for the toast text.
    @Override
    public void onStreetViewPanoramaClick(StreetViewPanoramaOrientation orientation) {
        PanoramaActivity panoramaActivity = activity;
        Context context = panoramaActivity.getApplicationContext();
        String walkName = panoramaActivity.walkName;
        boolean chainForward = panoramaActivity.panoramaEnabled;
        // scratchBuffer holds the index and count filled in by PanoramaActivity when the
        // panorama became ready, so each tap continues from there. A null result means
        // there is no next position, and only a toast follows.
        LatLng coord = TelemetryUtils.cyclePanoramaPosition(context, panoramaActivity.scratchBuffer, walkName, chainForward);
        if (coord != null) {
            // These are set before moving so that PanoramaResultListener measures the
            // distance from these statics to the position the panorama actually
            // reports.
            PanoramaActivity.latitude = coord.latitude;
            PanoramaActivity.longitude = coord.longitude;
            StreetViewPanorama controller = this.controller;
            StreetViewSource mode = activity.panoramaMode;
            controller.setPosition(coord, mode);

            Context context2 = activity.getApplicationContext();

            // Both angles are cut, not rounded, to whole degrees for display. Tilt
            // 12.7 and bearing 271.9 give "Tilt : 12° / Direction : 271°", followed
            // by the compass suffix.
            float tilt = (int) orientation.tilt;
            float bearing = orientation.bearing;

            StringBuilder sb = new StringBuilder();
            sb.append("Tilt : ");
            sb.append((int) tilt);
            sb.append("° / Direction : ");
            sb.append((int) bearing);
            sb.append("°");
            sb.append(TelemetryUtils.compassDirection(bearing));
            TelemetryUtils.showDelayedToast(context2, sb.toString(), 0, 0);
        } else {
            TelemetryUtils.showDelayedToast(activity.getApplicationContext(), "Pas de Panorama !", 0, 0);
        }
    }
}
