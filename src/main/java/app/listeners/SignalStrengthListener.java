/*
 * Stores a signal figure in SensorActivity.signalDbm each time the phone's signal strengths
 * change.
 */
package app.listeners;

import android.os.Build;
import android.telephony.PhoneStateListener;
import android.telephony.SignalStrength;

import com.lorlevia.SensorActivity;

public final class SignalStrengthListener extends PhoneStateListener {

    @Override
    public final void onSignalStrengthsChanged(SignalStrength signalStrength) {
        // A known GSM value v is stored as 100 − v, e.g. 31 gives 69. When v is 99, below API 24
        // the raw 99 is stored, and from API 24 SensorActivity.getCellSignalDbm supplies the
        // value.
        super.onSignalStrengthsChanged(signalStrength);

        // 99 means the GSM strength is unknown
        SensorActivity.signalDbm = signalStrength.getGsmSignalStrength() != 99 ?
                -signalStrength.getGsmSignalStrength() + 100 :
                Build.VERSION.SDK_INT < Build.VERSION_CODES.N ?
                        signalStrength.getGsmSignalStrength() :
                        SensorActivity.getCellSignalDbm(SensorActivity.telephonyManager);
    }
}
