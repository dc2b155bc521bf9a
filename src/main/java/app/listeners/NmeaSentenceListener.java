/*
 * Passes each NMEA sentence from the older GpsStatus.NmeaListener to
 * SensorActivity.parseNmeaSentence, timestamp first and sentence second.
 */
package app.listeners;

import android.location.GpsStatus;

import com.lorlevia.SensorActivity;

public final class NmeaSentenceListener implements GpsStatus.NmeaListener {
    public final SensorActivity sensorActivity;

    public NmeaSentenceListener(SensorActivity activity) {
        this.sensorActivity = activity;
    }

    @Override
    public final void onNmeaReceived(long timestamp, String nmeaMessage) {
        sensorActivity.parseNmeaSentence(timestamp, nmeaMessage);
    }
}
