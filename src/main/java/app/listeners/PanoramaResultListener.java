/*
 * Keeps PanoramaActivity in step with Street View. Each panorama change stores the new location,
 * measures the distance from the point held in PanoramaActivity's static latitude and longitude to
 * where the panorama landed, and then moves those statics to the landed position. A change with no
 * location or no links closes the activity instead.
 */
package app.listeners;

import android.app.Activity;
import android.content.Context;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;

import com.google.android.gms.maps.StreetViewPanorama;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.StreetViewPanoramaLocation;
import com.google.android.gms.maps.model.StreetViewPanoramaOrientation;
import com.lorlevia.PanoramaActivity;

import text.TextFormatter;

/**
 * Serves PanoramaActivity's activity result, its panorama changes and, in chained mode, its long
 * clicks.
 */
public final class PanoramaResultListener implements ActivityResultCallback,
        StreetViewPanorama.OnStreetViewPanoramaChangeListener, StreetViewPanorama.OnStreetViewPanoramaLongClickListener {

    public final PanoramaActivity activity;

    public PanoramaResultListener(PanoramaActivity activity) {
        this.activity = activity;
    }

    // The returned result is not used
    @Override
    public void onActivityResult(Object result) {
        ActivityResult activityResult = (ActivityResult) result;
        activity.getClass();
    }

    @Override
    public void onStreetViewPanoramaChange(StreetViewPanoramaLocation location) {
        PanoramaActivity panoramaActivity = this.activity;
        panoramaActivity.viewState = location;

        if (activity.viewState != null && activity.viewState.links != null) {
            LatLng position = activity.viewState.position;
            // Coordinates become whole microdegrees by scaling by 1E6 and truncating toward zero:
            // 48.8566 gives 48856600, and the ±180 degree range fits an int.
            int fromLat = (int) (PanoramaActivity.latitude*1E6);
            int toLat = (int) (position.latitude*1E6);
            int fromLon = (int) (PanoramaActivity.longitude*1E6);
            int toLon = (int) (position.longitude*1E6);

            int value = (int) TelemetryUtils.computeDistance(fromLat, toLat, fromLon, toLon, 0, 0, 1);
            PanoramaActivity.distance = value;
            // The distance toast appears only when the landing spot differs and needsRedraw is
            // set; clearing the flag keeps later changes silent until it is set again.
            if (value != 0 && activity.needsRedraw) {
                TelemetryUtils.showDelayedToast(activity, TextFormatter.format(new StringBuilder("à "), PanoramaActivity.distance, " m du Point Désigné"), 0, 4000);
                activity.needsRedraw = false;
            }
            // The statics are moved after measuring, so the next change is measured from this
            // landed position.
            PanoramaActivity.latitude = position.latitude;
            PanoramaActivity.longitude = position.longitude;
            // The result is recorded as cancelled for now; setResult only stores it for when the
            // activity finishes.
            activity.setResult(Activity.RESULT_CANCELED, PanoramaActivity.resultIntent);
        } else {
            // No location, or a location without links, shows a toast and returns RESULT_OK with
            // extra M set to N before finishing.
            TelemetryUtils.showDelayedToast(activity, "Aucun Panorama !", 0, 4000);
            PanoramaActivity.resultIntent.putExtra("M", "N");
            activity.setResult(Activity.RESULT_OK, PanoramaActivity.resultIntent);
            activity.finish();
        }
    }

    // Flips the chaining direction.
    @Override
    public void onStreetViewPanoramaLongClick(StreetViewPanoramaOrientation orientation) {
        PanoramaActivity panoramaActivity = this.activity;
        // PanoramaHolder reads the flipped flag on the next tap.
        boolean forward = !panoramaActivity.panoramaEnabled;
        panoramaActivity.panoramaEnabled = forward;

        Context applicationContext = panoramaActivity.getApplicationContext();
        String message = forward ? "Enchaînement Avant" : "Enchaînement Arrière";
        TelemetryUtils.showDelayedToast(applicationContext, message, 0, 0);
    }

}
