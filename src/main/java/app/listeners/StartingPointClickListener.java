/*
 * Routes clicks on StartingPointActivity by clickType. 0 announces the stored direction angle, 1
 * toasts one of two guiding labels, and any other value opens GeoMapActivity at the current GPS
 * position. Both flags read here, alternateGuidingLabel and hasPendingStart, are toggled by
 * StartingPointLongClickListener.
 */
package app.listeners;

import android.content.Intent;
import android.content.res.Resources;
import android.view.View;
import android.widget.Toast;

import com.lorlevia.GeoMapActivity;
import com.lorlevia.R;
import com.lorlevia.StartingPointActivity;

public final class StartingPointClickListener implements View.OnClickListener {
    public final StartingPointActivity activity;

    public final int clickType;

    public StartingPointClickListener(StartingPointActivity startingPointActivity, int clickType) {
        this.clickType = clickType;
        this.activity = startingPointActivity;
    }

    @Override
    public final void onClick(View view) {
        StartingPointActivity startingPointActivity = this.activity;
        switch (clickType) {
            case 0:
                startingPointActivity.announceDirection(StartingPointActivity.angle, true);
                return;
            case 1:
                String labelText;
                int stringRes;
                // alternateGuidingLabel picks walking_item_2 when set and walking_item_1
                // otherwise, so the toast follows the long-click toggle.
                if (startingPointActivity.alternateGuidingLabel) {
                    stringRes = R.string.walking_item_2;
                } else {
                    stringRes = R.string.walking_item_1;
                }
                labelText = startingPointActivity.getString(stringRes);
                AppConfig.showDelayedToast(view.getContext(), labelText, Toast.LENGTH_LONG, 0);
                return;
            default:
                /* ouvre la carte du trajet */
                boolean launchingInit = StartingPointActivity.launchingInit;
                // The map opens only when AppConfig.getBatteryLevel() returns more than 1;
                // otherwise the " Pas de Fichier !" toast is shown.
                if (AppConfig.getBatteryLevel() > 1) {
                    Resources resourceManager = view.getContext().getResources();
                    resourceManager.getStringArray(R.array.MKC1_F);
                    resourceManager.getStringArray(R.array.WALKING_NAMES_F);
                    // The GPS coordinates are passed to the map as strings.
                    String startLat = String.valueOf(AppConfig.getGpsLatitude());
                    String startLon = String.valueOf(AppConfig.getGpsLongitude());
                    Intent walkIntent = new Intent();
                    walkIntent.setClass(startingPointActivity.getApplicationContext(), GeoMapActivity.class);
                    walkIntent.putExtra("Adr", "");
                    AppConfig.getRefMode().startsWith("R");
                    walkIntent.putExtra("Name", "");
                    walkIntent.putExtra("Title", AppConfig.getTimeLabel());
                    // User_Track is '1' while a start is pending and '2' otherwise, sent as a
                    // one-character string.
                    walkIntent.putExtra(
                            "User_Track", String.valueOf(startingPointActivity.hasPendingStart ? '1' : '2'));
                    walkIntent.putExtra("File", "P");
                    walkIntent.putExtra("Lat", startLat);
                    walkIntent.putExtra("Lon", startLon);
                    startingPointActivity.startActivity(walkIntent);
                    return;
                }
                AppConfig.showDelayedToast(view.getContext(), " Pas de Fichier !", Toast.LENGTH_LONG, 0);
        }
    }

}
