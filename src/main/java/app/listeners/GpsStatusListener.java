/*
 * On devices below API 24, counts satellites each time the legacy GpsStatus reports a change and
 * writes the visible and used-in-fix totals into SensorActivity's static counters. Both counters
 * are zeroed first on every call, so from API 24 on they stay 0 here. A SecurityException while
 * reading the status is logged, not thrown.
 */
package app.listeners;

import android.location.GpsSatellite;
import android.location.GpsStatus;
import android.os.Build;
import android.util.Log;

import com.lorlevia.SensorActivity;

import java.util.Iterator;
import java.util.Objects;

public final class GpsStatusListener implements GpsStatus.Listener {
    public final SensorActivity sensorActivity;

    public GpsStatusListener(SensorActivity activity) {
        sensorActivity = activity;
    }

    @Override
    public final void onGpsStatusChanged(int i) {
        sensorActivity.getClass();
        try {
            SensorActivity.satellitesVisible = 0;
            SensorActivity.satellitesUsed = 0;
            if (Build.VERSION.SDK_INT < 24) {
                GpsStatus gpsStatus = SensorActivity.locationManager.getGpsStatus((GpsStatus) null);
                Objects.requireNonNull(gpsStatus);
                Iterator<GpsSatellite> iterator = gpsStatus.getSatellites().iterator();
                // Each satellite adds one to the visible count, and those flagged usedInFix also
                // add one to the used count.
                while (true) {
                    if (iterator.hasNext()) {
                        GpsSatellite gpsSatellite = iterator.next();
                        if (gpsSatellite.usedInFix())
                            SensorActivity.satellitesUsed++;
                        SensorActivity.satellitesVisible++;
                        continue;
                    }
                    return;
                }
            }
            return;
        } catch (SecurityException securityException) {
            Log.e("SENSOR", "PERMISSION_NOT_GRANTED");
            securityException.printStackTrace();
            return;
        }
    }
}
