/*
 * Turns long presses on the guiding screen into recording and alarm changes, picking the action
 * from the mode given at construction. It reads and writes flags shared with GuidingActivity
 * (stopped, paused2, recordState, alarmSilenced, gpsStatus and the static alarmIndex and
 * notificationManager), as well as the static MediaRecorder and settings in AppConfig. The start
 * branch has to run first: it sets paused2, starts the recorder and stores the notification
 * manager that the stop branch later uses to cancel notification 5. Every branch returns true, so
 * the long press is consumed.
 */
package app.listeners;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.graphics.Color;
import android.os.Build;
import android.util.Log;
import android.view.View;

import com.lorlevia.GuidingActivity;
import com.lorlevia.R;

// Long-press handler attached to the guiding screen buttons.
// mode 0: pause / resume the running recording;
// mode 1: cycle through the alarm modes;
// other modes: start the recording session, or stop it when it is not paused.
public final class GuidingLongClickListener implements View.OnLongClickListener {

    public final int mode;
    public final GuidingActivity activity;

    public GuidingLongClickListener(GuidingActivity activity, int mode) {
        this.mode = mode;
        this.activity = activity;
    }

    @Override
    public final boolean onLongClick(View v) {
        GuidingActivity current = activity;
        boolean result;
        switch (mode) {
            case 0:
                // Pause and resume act only when getGpsMode() returns 2; any other mode shows a
                // toast and leaves every flag untouched.
                if (AppConfig.getGpsMode() == 2) {
                    // stopped flips on every accepted press, but the recorder is paused only on
                    // API 24 and above, where MediaRecorder.pause exists. alarmSilenced records
                    // that pause really ran, so resume is never called on a recorder that was not
                    // paused.
                    if (!current.stopped) {
                        current.pauseButton.setText(R.string.button_title_guiding_6);
                        current.pauseButton.setTextColor(Color.RED);
                        current.stopped = true;
                        AppConfig.showDelayedToast(v.getContext()," Pause Enregistrement ",0,0);
                        try {
                            if (Build.VERSION.SDK_INT >= 24) {
                                if (AppConfig.mediaRecorder != null) {
                                    AppConfig.mediaRecorder.pause();
                                    current.alarmSilenced = true;
                                }
                            }
                        } catch (IllegalStateException e) {
                            // MediaRecorder.pause throws IllegalStateException when the recorder
                            // is not recording; stopped is then still set and alarmSilenced stays
                            // clear.
                            e.printStackTrace();
                        }
                    } else {
                        current.pauseButton.setText(R.string.button_title_guiding_4);
                        current.pauseButton.setTextColor(Color.GREEN);
                        current.stopped = false;
                        AppConfig.showDelayedToast(v.getContext()," Reprise Enregistrement ",0,0);
                        if (AppConfig.mediaRecorder != null && current.alarmSilenced) {
                            if (Build.VERSION.SDK_INT >= 24) {
                                AppConfig.mediaRecorder.resume();
                                AppConfig.gpsState = "On";
                                current.alarmSilenced = false;
                            }
                        }
                    }
                    AppConfig.setActive(true);
                } else {
                    AppConfig.showDelayedToast(v.getContext()," Pas d'Enregistrement en Cours !",0,0);
                }
                result = true;
                return result;
            case 1:
                // With isAlarmOn set, the press toggles alarmIndex between 0 and 1; any other
                // index is left as it is and no toast appears.
                if (current.isAlarmOn) {
                    int i = GuidingActivity.alarmIndex;
                    if (i == 0) {
                        GuidingActivity.alarmIndex = 1;

                        AppConfig.showDelayedToast(v.getContext(),"Alarmes Sol(z)\u21a7",1,0);

                    } else if (i == 1) {
                        GuidingActivity.alarmIndex = 0;
                        AppConfig.showDelayedToast(v.getContext(),"Alarmes Globales\u21bb",1,0);
                    }
                } else {
                    // Otherwise gpsStatus cycles according to audioFlag: with it set, 0 → 1 → 2 →
                    // 0; with it clear, 0 → 1 → 0. Any other value returns to 0. Thresholds are
                    // truncated to int for display.
                    short i2 = current.gpsStatus;
                    if (i2 == 0) {
                        current.gpsStatus = 1;
                        if (AppConfig.audioFlag) {
                            AppConfig.showDelayedToast(v.getContext(), "Avec Alarme Cardiaque - Seuil : " + (int) AppConfig.getScaleHeight() + " bpm",0,0);
                        } else {
                            AppConfig.showDelayedToast(v.getContext(),"Avec Alarme Vitesse - Seuil : " + (int) AppConfig.getMaxRange() + " km/h",0,0);
                        }
                    } else if (i2 != 1) {
                        current.gpsStatus = 0;
                        AppConfig.showDelayedToast(v.getContext(),"Sans Alarme Vitesse ni Cardiaque",0,0);
                    } else if (!AppConfig.audioFlag) {
                        current.gpsStatus = 0;
                        AppConfig.showDelayedToast(v.getContext(),"Sans Alarme Vitesse",0,0);
                    } else {
                        current.gpsStatus = 2;
                        AppConfig.showDelayedToast(v.getContext(),"Avec Alarme Vitesse - Seuil : " + (int) AppConfig.getMaxRange() + " km/h",0,0);
                    }
                }
                result = true;
                return result;
            default:
                // paused2 set means a session is running. A press stops it only while recording is
                // not paused; while stopped is set, the press does nothing.
                if (current.paused2) {
                    if (!current.stopped) {
                        current.startButton.setTextColor(Color.GREEN);
                        current.paused2 = false;
                        AppConfig.setLockIndex(3);
                        AppConfig.setPendingCount(0);
                        NotificationManager notificationManager = GuidingActivity.notificationManager;
                        if (notificationManager != null) {
                            notificationManager.cancel(5);
                        }
                    }
                } else {
                    current.startButton.setText(R.string.button_title_guiding_5);
                    current.startButton.setTextColor(Color.RED);
                    current.paused2 = true;
                    AppConfig.setPendingCount(0);
                    AppConfig.setLapCount(0);
                    AppConfig.setTripDistance(0.0f);
                    AppConfig.setLockIndex(1);
                    // recordState stops start() from being called twice, which MediaRecorder
                    // rejects. It stays false if the recorder is null or start fails, so the next
                    // start press tries again.
                    if (!current.recordState) {
                        try {
                            if (AppConfig.mediaRecorder != null) {
                                AppConfig.mediaRecorder.start();
                                current.recordState = true;
                                AppConfig.gpsState = "On";
                            }
                        } catch (Exception e2) {
                            e2.printStackTrace();
                        }
                    }
                    GuidingActivity.notificationManager = (NotificationManager) current.getSystemService(Context.NOTIFICATION_SERVICE);
                    if (Build.VERSION.SDK_INT < 26) {
                        // Blinking LED notification on older devices
                        Notification notification = new Notification();
                        notification.ledARGB = Color.RED;
                        // Flag 1 is Notification.FLAG_SHOW_LIGHTS; 40 ms on and 10000 ms off gives
                        // a short red blink about every ten seconds. From API 26 no notification
                        // is posted.
                        notification.flags = 1;
                        notification.ledOnMS = 40;
                        notification.ledOffMS = 10000;
                        try {
                            GuidingActivity.notificationManager.notify(5, notification);
                        } catch (Exception e3) {
                            e3.printStackTrace();
                            Log.e("Gatt", "ERROR FLASHING !" + e3);
                        }
                    }
                    // When cancelled is set, the starting altitude is announced, truncated to one
                    // decimal: 123.47 becomes 1234.7, then 1234, then 123.4. A non-zero speed uses
                    // altitude3 after updateSeaLevelPressure.
                    if (AppConfig.cancelled) {
                        if (AppConfig.getSpeed() != 0.0f) {
                            AppConfig.autoMode = false;
                            float speedCalc = AppConfig.altitude3;
                            AppConfig.altitude3 = speedCalc;
                            AppConfig.updateSeaLevelPressure();
                            AppConfig.showDelayedToast(v.getContext(),"Altitude Initiale : " + ((int) (AppConfig.altitude3 * 10.0f)) / 10.0f,1,2000);
                        } else {
                            AppConfig.showDelayedToast(v.getContext(),"Altitude Initiale : " + ((int) (AppConfig.getGpsAltitude() * 10.0f)) / 10.0f,1,2000);
                        }
                    }
                }
                result = true;
                return result;
        }
    }
}
