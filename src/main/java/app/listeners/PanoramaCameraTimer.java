package app.listeners;

import android.os.CountDownTimer;

import com.google.android.gms.maps.model.StreetViewPanoramaCamera;
import com.lorlevia.PanoramaActivity;

import app.input.CommitRequest;

public final class PanoramaCameraTimer extends CountDownTimer {

    public final PanoramaActivity activity;

    public final CommitRequest controller;

    public PanoramaCameraTimer(PanoramaActivity panoramaActivity, long totalTime, CommitRequest panController) {
        // The tick interval is one second, but onTick does nothing, so only onFinish has an
        // effect.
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
        CommitRequest panController = controller;
        float zoom = controller.getCamera().zoom;
        float tilt = controller.getCamera().tilt;

        // Zoom and tilt are kept. With a bearing of 30 and pendingAction 2, the new bearing is
        // 210; the sum is not wrapped to 0 to 360.
        float bearing = controller.getCamera().bearing + activity.pendingAction * 90;
        StreetViewPanoramaCamera camera = new StreetViewPanoramaCamera(zoom, tilt, bearing);
        panController.setCamera(camera);
    }
}
