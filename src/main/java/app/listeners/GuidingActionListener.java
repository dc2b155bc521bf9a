/*
 * Handles a button click in GuidingActivity by the action code fixed at construction. Code 0 opens
 * DisplayActivity, 1 opens GeoMapActivity centred on either the current GPS fix or the activity's
 * stored origin, 2 speaks speed, direction or a record count, and any other code shows a short
 * toast. Every branch reads or writes static state in AppConfig and GuidingActivity, so what it
 * forwards depends on what those classes last stored.
 */
package app.listeners;

import android.content.Intent;
import android.view.View;

import com.lorlevia.DisplayActivity;
import com.lorlevia.GeoMapActivity;
import com.lorlevia.GuidingActivity;
import com.lorlevia.R;

import java.util.Date;
import java.util.Locale;

/**
 * Gère les clics sur les boutons d'action dans GuidingActivity.
 * action : 0=affichage, 1=carte, 2=vocal, autre=message bref.
 */
public final class GuidingActionListener implements View.OnClickListener {

    public final GuidingActivity activity;
    /**
     * Chooses the branch taken in onClick; any code other than 0, 1 and 2 falls to the default
     * toast.
     */
    public final int action;

    public GuidingActionListener(GuidingActivity activity, int action) {
        this.action = action;
        this.activity = activity;
    }

    @Override
    public final void onClick(View view) {
        GuidingActivity activity = this.activity;
        switch (action) {
            case 0:
                String str = GuidingActivity.guidingFilePath;
                activity.getClass();
                // AppConfig is flagged active before DisplayActivity starts.
                AppConfig.active = true;
                // The day text from the activity's dayFormat gets its first letter upper-cased
                // with French rules, so a result beginning "lundi" becomes "Lundi". An empty
                // result would make substring(0, 1) throw.
                str = activity.dayFormat.format(new Date());
                str = (str.substring(0, 1).toUpperCase(Locale.FRENCH) + str.substring(1));
                // The capitalised day text reaches DisplayActivity through AppConfig.pendingName,
                // not through an intent extra.
                AppConfig.pendingName = str;
                Intent captors = new Intent();
                captors.putExtra("K","0");
                captors.setClass(view.getContext(), DisplayActivity.class);
                activity.startActivity(captors);
                break;

                // Vue Carte : Afficher les Cartes
            case 1:
                activity.getClass();
                // The map opens only when AppConfig.getBatteryLevel() is above 1; otherwise the
                // "Pas de Fichier" toast in the else branch is shown.
                if (AppConfig.getBatteryLevel() > 1) {

                    // The current GPS position is turned into strings first, but it is only sent
                    // when paused2 is true.
                    String scfLat = String.valueOf(AppConfig.getGpsLatitude());
                    String scfLon = String.valueOf(AppConfig.getGpsLongitude());

                    Intent pushMap = new Intent();
                    pushMap.setClass(view.getContext(), GeoMapActivity.class);
                    pushMap.putExtra("Adr", "");
                    AppConfig.getRefMode().startsWith("R");
                    pushMap.putExtra("Name", "");
                    pushMap.putExtra("Title", AppConfig.getTimeLabel());
                    pushMap.putExtra("User_Track", "1");
                    // File is "P" when the activity's trackFileName starts with P, and "S" for any
                    // other name, including an empty one.
                    if (activity.trackFileName.startsWith("P")) {
                        pushMap.putExtra("File", "P");
                    } else {
                        pushMap.putExtra("File", "S");
                    }
                    // paused2 chooses the centre: the live GPS position when true, otherwise the
                    // static origin shared by GuidingActivity.
                    if (activity.paused2) {
                        pushMap.putExtra("Lat", scfLat);
                        pushMap.putExtra("Lon", scfLon);
                    } else {
                        // coordonnées en micro-degrés
                        pushMap.putExtra("Lat", String.valueOf((double) GuidingActivity.originLatMicro / 1e6d));
                        // Dividing by 1e6 turns micro-degrees into degrees, so 48856600 becomes
                        // 48.8566.
                        pushMap.putExtra("Lon", String.valueOf((double) GuidingActivity.originLonMicro / 1e6d));
                    }

                    activity.startActivity(pushMap);
                } else {
                    AppConfig.showDelayedToast(view.getContext(), " Pas de Fichier !", 1, 0);
                }
                break;


            // MESSAGE VOCAL SYNTHETISE
            case 2:
                activity.getClass();
                // Speed is spoken when not ready with gpsStatus 1, or when ready with gpsStatus 2.
                // The text is the SPEED_LANGUAGE entry for the selected index, followed by the
                // absolute signed speed times 36, truncated and divided by 10; 2.5 gives 9.0. The
                // else-if below catches every other case except ready with gpsStatus 1, which
                // reaches the last branch.
                if ((!AppConfig.ready && activity.gpsStatus == 1) || (AppConfig.ready && activity.gpsStatus == 2)) {
                    // Vitesse km/h
                    GuidingActivity.speech.speak(activity.getApplicationContext().getResources().getStringArray(R.array.SPEED_LANGUAGE)[AppConfig.getSelectedIndex()] + ((int) (Math.abs(AppConfig.getSignedSpeed()) * 36f) / 10f), 0, null);
                } else if (!AppConfig.ready || activity.gpsStatus != 1) {
                    // The direction announced is the static bearingToTarget shared through
                    // GuidingActivity.
                    activity.announceDirection(GuidingActivity.bearingToTarget, true);
                } else {
                    // Ready with gpsStatus 1 speaks the HRS_LEVEL phrase for the selected index,
                    // followed by getRecordCount().
                    GuidingActivity.speech.speak(activity.getApplicationContext().getResources().getStringArray(R.array.HRS_LEVEL)[AppConfig.getSelectedIndex()] + AppConfig.getRecordCount(), 0, null);
                }
                break;

            // MESSAGE AFFICHE EN BREF
            default:
                // The toast text follows paused2: walking_item_2 when it is true, walking_item_1
                // otherwise.
                AppConfig.showDelayedToast(view.getContext(), activity.getString(activity.paused2 ? R.string.walking_item_2 : R.string.walking_item_1), 0, 0);
        }
    }
}
