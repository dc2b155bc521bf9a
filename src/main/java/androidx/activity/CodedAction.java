package androidx.activity;

import android.os.Handler;
import android.os.Looper;

import com.lorlevia.ComposerActivity;
import com.lorlevia.DisplayActivity;
import com.lorlevia.MainActivity;
import com.lorlevia.ScanBleActivity;
import com.lorlevia.StartingPointActivity;
import com.lorlevia.TuningActivity;

import app.listeners.AppConfig;
import app.listeners.DelayedUiTask;
import app.listeners.TrackListAdapter;
import app.listeners.TrackReportTask;
import app.listeners.UiTimerTask;
import app.listeners.ViewClickListener;

/**
 * The app's small Runnables, one body per code; captured is the object the body works on.
 */
public final class CodedAction implements Runnable {
    public final int code;
    public final Object captured;

    public CodedAction(int code, Object captured) {
        this.code = code;
        this.captured = captured;
    }

    @Override
    public final void run() {
        switch (code) {
            case 8: // ComposerActivity, once the map is ready: load and draw the virtual track
                ((ComposerActivity) captured).loadVirtualTrack();
                break;
            case 9: { // DisplayActivity in sensor mode: first update of the sensor text
                DisplayActivity activity = (DisplayActivity) captured;
                new ViewClickListener(activity, 0).onClick(activity.displayText);
                break;
            }
            case 10: // UiTimerTask, automatic mode: update as a short click does
            case 11: {
                DisplayActivity activity = ((UiTimerTask) captured).activity;
                new ViewClickListener(activity, 0).onClick(activity.displayText);
                break;
            }
            case 12: // TrackReportTask: the display is ready for the next record
                ((TrackReportTask) ((DelayedUiTask) captured).target).displayActivity.active = true;
                break;
            case 13: { // TrackListAdapter: bring the group whose list was just built into view
                TrackListAdapter adapter = (TrackListAdapter) captured;
                adapter.listView.setSelectedGroup(adapter.selectedGroup);
                break;
            }
            case 14: { // MainActivity, after the long click on a track: draw the track's points
                MainActivity activity = (MainActivity) captured;
                AppConfig.loadRouteMarkers(activity.getApplicationContext(), MainActivity.googleMap, false);
                break;
            }
            case 15: // ScanBleActivity: end of the scan period
                ((ScanBleActivity) captured).setScanning(false);
                break;
            case 16: // SensorActivity, every 7 s: NMEA data not renewed since the last tick is no longer valid
                synchronized (AppConfig.lock) {
                    if (!AppConfig.nmeaTransitRunning) {
                        AppConfig.nmeaValid = false;
                    }
                    AppConfig.nmeaTransitRunning = false;
                }
                break;
            case 17: // StartingPointActivity: approach beep, repeated at repeatIntervalMs while switched on
                if (((StartingPointActivity) captured).specialIcon && StartingPointActivity.mediaPlayer2 != null) {
                    StartingPointActivity.mediaPlayer2.start();
                    ((StartingPointActivity) captured).scheduleRepeat();
                }
                break;
            default: { // 18, TuningActivity: redraw the tuning view every 10 ms while it is open
                TuningActivity activity = (TuningActivity) captured;
                if (!activity.isFinishing() && !activity.isDestroyed()) {
                    activity.tuningLayout.invalidate();
                    new Handler(Looper.getMainLooper()).postDelayed(this, 10);
                }
                break;
            }
        }
    }
}
