/*
 * Refreshes SensorActivity's static satellite counts from each GnssStatus update. The visible
 * count is the status's satellite count, and the used count tallies satellites flagged usedInFix.
 * Start and stop events are ignored.
 */
package app.listeners;

import android.location.GnssStatus;
import android.os.Build;
import android.util.Log;

import com.lorlevia.SensorActivity;

public final class SatelliteStatusCallback extends GnssStatus.Callback {
    public final SensorActivity sensorActivity;

    public SatelliteStatusCallback(SensorActivity sensorActivity) {
        this.sensorActivity = sensorActivity;
    }

    @Override
    public final void onSatelliteStatusChanged(GnssStatus status) {
        sensorActivity.getClass();
        try {
            // The used count is zeroed before the version check, but the visible count is set only
            // inside it, so below API 24 used is 0 and visible keeps its old value.
            SensorActivity.satellitesUsed = 0;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                SensorActivity.satellitesVisible = status.getSatelliteCount();
                for (int i = 0; i < SensorActivity.satellitesVisible; i++) {
                    if (status.usedInFix(i))
                        SensorActivity.satellitesUsed++;
                }
            }
        } catch (SecurityException securityException) {
            Log.e("SENSOR", "PERMISSION_NOT_GRANTED");
            securityException.printStackTrace();
        }
    }

    @Override
    public final void onStarted() {
    }

    @Override
    public final void onStopped() {
    }
}
