/*
 * Passes each NMEA sentence from OnNmeaMessageListener to SensorActivity.parseNmeaSentence,
 * timestamp first and sentence second.
 */
package app.listeners;

import android.location.OnNmeaMessageListener;

import com.lorlevia.SensorActivity;

public final class NmeaMessageListener implements OnNmeaMessageListener {
    public final SensorActivity sensorActivity;

    public NmeaMessageListener(SensorActivity activity) {
        this.sensorActivity = activity;
    }

    @Override
    public final void onNmeaMessage(String nmeaMessage, long timestamp) {
        sensorActivity.parseNmeaSentence(timestamp, nmeaMessage);
    }
}
