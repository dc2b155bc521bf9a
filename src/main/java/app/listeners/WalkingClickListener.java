/*
 * Click handler for the walking screen whose action code picks a message, a screen change or a
 * spoken readout. leavingActivity is cleared before either screen starts, which stops
 * DelayedUiTask from taking its pending picture, and media modes 3 and 4 block both screen
 * changes.
 */
package app.listeners;

import android.content.Intent;
import android.speech.tts.TextToSpeech;
import android.view.View;

import com.lorlevia.DisplayActivity;
import com.lorlevia.GeoMapActivity;
import com.lorlevia.R;
import com.lorlevia.WalkingActivity;

import java.util.Date;
import java.util.Locale;

/**
 * Central click handler for WalkingActivity actions.
 * Dispatch based on an action code (mode):
 *  0 - shows the guidance label
 *  1 - opens DisplayActivity unless the video mode forbids it
 *  2 - opens GeoMapActivity for the current track unless the video mode forbids it
 *  other - speaks the speed or the HRS level
 */
public final class WalkingClickListener implements View.OnClickListener {

    public final int action;
    public final WalkingActivity activity;

    public WalkingClickListener(WalkingActivity activity, int mode) {
        this.action = mode;
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        Intent intent;

        switch (action) {
            case 0:
                String label = activity.guidingMode ? activity.getString(R.string.walking_item_2) : activity.getString(R.string.walking_item_1);
                AppConfig.showDelayedToast(v.getContext(), label, 1, 0);
                break;

            case 1:
                // Display screen
                String day = activity.dayFormat.format(new Date());
                // The current day name is capitalized under French rules, so "lundi" becomes
                // "Lundi", and it is stored even when the screen change is then refused.
                AppConfig.pendingName = day.substring(0, 1).toUpperCase(Locale.FRENCH) + day.substring(1);

                if (activity.mediaMode == 3 || activity.mediaMode == 4) {
                    AppConfig.showDelayedToast(v.getContext(), "Impossible en Vidéo Permanent", 1, 0);
                } else {
                    activity.leavingActivity = false;
                    intent = new Intent();
                    intent.putExtra("K", "0");
                    intent.setClass(activity.getApplicationContext(), DisplayActivity.class);
                    activity.startActivity(intent);
                }
                break;

            case 2:
                // Full trajectory map
                // Only a level above 1 opens the map; otherwise the no-file toast is shown.
                if (AppConfig.getBatteryLevel() > 1) {
                    if (activity.mediaMode == 3 || activity.mediaMode == 4) {
                        AppConfig.showDelayedToast(v.getContext(), "Impossible en Vidéo Permanent", 1, 0);
                        break;
                    }

                    activity.leavingActivity = false;
                    intent = new Intent();
                    intent.setClass(activity.getApplicationContext(), GeoMapActivity.class);

                    intent.putExtra("Name", WalkingActivity.trajectoryTitle);
                    intent.putExtra("Title", AppConfig.getTimeLabel());
                    // The coordinates travel as strings, and the address extra is empty.
                    intent.putExtra("Lat", String.valueOf(AppConfig.getGpsLatitude()));
                    intent.putExtra("Lon", String.valueOf(AppConfig.getGpsLongitude()));
                    intent.putExtra("Adr", "");

                    // File is "A" in access mode and "P" otherwise.
                    intent.putExtra("File", activity.accessMode ? "A" : "P");

                    // In guidance mode, trajectory directions other than 1 and 3 send "3"
                    String flagExtra = "0";
                    if (activity.guidingMode) {
                        // Directions 1 and 3, and any direction outside guidance mode, send "0".
                        if (activity.trajectoryDir != 1 && activity.trajectoryDir != 3) {
                            flagExtra = "3";
                        }
                    }
                    intent.putExtra("User_Track", flagExtra);
                    AppConfig.displayMode2 = 3;
                    activity.startActivity(intent);
                } else {
                    AppConfig.showDelayedToast(v.getContext(), " Pas de Fichier !", 1, 0);
                }
                break;

            default:
                // With speech disabled, nothing happens.
                if (activity.speechEnabled) {
                    // && binds tighter than ||, so the speed is spoken when not ready with
                    // unusedMode 1 or ready with unusedMode 2; every other case speaks the HRS
                    // level.
                    if (!AppConfig.ready && activity.unusedMode == 1 || AppConfig.ready && activity.unusedMode == 2) {
                        // The prefix comes from the string array at the selected index, and
                        // QUEUE_FLUSH drops anything still queued for speech.
                        WalkingActivity.speech.speak(v.getContext().getResources().getStringArray(R.array.SPEED_LANGUAGE)[AppConfig.getSelectedIndex()]
                                + (((int) (Math.abs(AppConfig.getSignedSpeed()) * 36)) / 10f), TextToSpeech.QUEUE_FLUSH, null);
                        // The speed is multiplied by 36, truncated, then divided by 10, giving
                        // km/h with one decimal: 2.57 becomes 92 and then 9.2.
                        AppConfig.showDelayedToast(v.getContext(), "Vitesse : " + (((int) (Math.abs(AppConfig.getSignedSpeed()) * 36)) / 10f) + " km/h", 0, 0);
                    } else {
                        // The HRS announcement is followed by getRecordCount and shows no toast.
                        WalkingActivity.speech.speak(v.getContext().getResources().getStringArray(R.array.HRS_LEVEL)[AppConfig.getSelectedIndex()]
                                + AppConfig.getRecordCount(), TextToSpeech.QUEUE_FLUSH, null);
                    }
                }
                break;
        }
    }
}
