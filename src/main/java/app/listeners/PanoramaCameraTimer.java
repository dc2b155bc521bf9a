/*
 * Waits for the given total time, ticking each second with no effect, then turns a Street View
 * panorama by PanoramaActivity's pendingAction steps while keeping its zoom and tilt, animated
 * over CAMERA_DURATION.
 */
package app.listeners;

import android.os.CountDownTimer;

import com.google.android.gms.maps.StreetViewPanorama;
import com.google.android.gms.maps.model.StreetViewPanoramaCamera;
import com.lorlevia.PanoramaActivity;

public final class PanoramaCameraTimer extends CountDownTimer {

    public final PanoramaActivity activity;

    public final StreetViewPanorama controller;

    public PanoramaCameraTimer(PanoramaActivity panoramaActivity, long totalTime, StreetViewPanorama panController) {
        super(totalTime, 1000L);
        this.activity = panoramaActivity;
        this.controller = panController;
    }

    @Override
    public final void onTick(long tick) {
    }

    // Turns the panorama camera by a quarter turn per pending step
    @Override
    public final void onFinish() {
        StreetViewPanorama panController = controller;
        float zoom = controller.getPanoramaCamera().zoom;
        float tilt = controller.getPanoramaCamera().tilt;

        // Example: bearing 30 with pendingAction 2 gives 30 + 180 = 210; the sum is passed on
        // without wrapping into 0 to 360.
        float bearing = controller.getPanoramaCamera().bearing + activity.pendingAction * 90;
        StreetViewPanoramaCamera camera = new StreetViewPanoramaCamera(zoom, tilt, bearing);
        panController.animateTo(camera, PanoramaActivity.CAMERA_DURATION);
    }
}
