/*
 * Carries out one choice from the composer's menu dialogs, picked by the action code given when
 * the listener is built; the pressed button (`which`) is never read. Each action works directly on
 * ComposerActivity's state: the static map, pending coordinates and current position, plus the
 * instance's markers, per-point altitude and elevation lists, point count and total distance.
 * Codes 2 to 4 save the track, 5, 6 and 8 update the panorama file, 7 drops the last track point
 * and 10 clears the whole track and its saved file. Code 0 opens a value-entry screen and 1
 * requests an elevation; 9, 11 and unknown codes only show a toast.
 */
package app.listeners;

import android.content.DialogInterface;
import android.content.Intent;
import android.util.Log;

import com.lorlevia.ComposerActivity;
import com.lorlevia.InitValueActivity;
import com.lorlevia.R;

import java.io.File;
import java.util.ArrayList;

import com.google.android.gms.maps.model.Marker;

public final class ComposerMenuClickListener implements DialogInterface.OnClickListener {
    /**
     * Fixed when the dialog is built, so one instance serves one button.
     */
    public final int action;
    public final ComposerActivity activity;

    public ComposerMenuClickListener(ComposerActivity activity, int action) {
        this.action = action;
        this.activity = activity;
    }

    @Override
    public final void onClick(DialogInterface di, int which) {
        ComposerActivity composerActivity = this.activity;
        switch (this.action) {
            case 11:
                composerActivity.getClass();
                AppConfig.showDelayedToast(composerActivity, "Action Annulée", 0, 0);
                break;
            case 10:
                composerActivity.getClass();
                // The map, the markers, both per-point lists and the counters are all reset
                // together, so the lists stay indexed alike by point number.
                ComposerActivity.googleMap.clear();
                composerActivity.markers.clear();
                composerActivity.pointAltitudes.clear();
                composerActivity.pointElevations.clear();
                composerActivity.pointCount = 0;
                composerActivity.totalDistance = 0.0F;
                // The saved virtual track sits under the region's ref/ folder; deleting it removes
                // the stored copy as well as the on-screen one. The result of delete is not
                // checked.
                String trackPath = AppConfig.getBaseFolder().getAbsolutePath() + AppConfig.buildWkPath(AppConfig.getRegionDir(), "ref/") + "virtual_track.bin";
                AppConfig.showDelayedToast(composerActivity, "Tracé Effacé", 0, 0);
                File trackFile = new File(trackPath);
                if (trackFile.exists())
                    trackFile.delete();
                break;
            case 9:
                composerActivity.getClass();
                AppConfig.showDelayedToast(composerActivity, "Annuler", 0, 0);
                break;
            case 8:
                composerActivity.getClass();
                // Pending coordinates are rounded to integer microdegrees, e.g. 45.1234567 becomes
                // 45123457. A returned text that starts with "Ce" is shown as a toast instead of
                // reloading the panoramas.
                String result = AppConfig.updatePanoramaFile(composerActivity, (int) Math.round(ComposerActivity.pendingLatitude * 1000000.0D), (int) Math.round(ComposerActivity.pendingLongitude * 1000000.0D), ComposerActivity.pendingPitch, ComposerActivity.pendingAltitude, 1, "");
                if (!result.startsWith("Ce")) {
                    ArrayList panoramas = ComposerActivity.panoramaList;
                    AppConfig.refreshItems(panoramas);
                    AppConfig.loadPanoramas(composerActivity, ComposerActivity.googleMap, "", panoramas, 0);
                } else {
                    AppConfig.showDelayedToast(composerActivity, result, 0, 0);
                }
                // Set whichever branch ran.
                composerActivity.panoramaMode = true;
                break;
            case 7:
                // remove the last point of the track
                if (composerActivity.pointCount <= 0)
                    break;
                // m is the point count before removal.
                int m = composerActivity.pointCount;
                ArrayList markers = composerActivity.markers;
                if (m >= 2) {
                    // With two or more points, the segment length from the second-to-last marker
                    // to the current position is found from coordinates truncated, not rounded, to
                    // microdegrees. It is taken off totalDistance, and the current position moves
                    // back to that marker.
                    ComposerActivity.segmentDistance = AppConfig.computeDistance((int) (((Marker) markers.get(m - 2)).getPosition().latitude * 1000000.0D), (int) (ComposerActivity.latitude * 1000000.0D), (int) (((Marker) markers.get(composerActivity.pointCount - 2)).getPosition().longitude * 1000000.0D), (int) (ComposerActivity.longitude * 1000000.0D), 0, 0, 1);
                    ComposerActivity.latitude = ((Marker) markers.get(composerActivity.pointCount - 2)).getPosition().latitude;
                    ComposerActivity.longitude = ((Marker) markers.get(composerActivity.pointCount - 2)).getPosition().longitude;
                    composerActivity.totalDistance -= ComposerActivity.segmentDistance;
                    Marker marker = ComposerActivity.lastMarker;
                    if (marker != null)
                        marker.remove();
                    // pendingAction is 1 when points remain and 2 when the only point is removed;
                    // totalDistance is then zero.
                    composerActivity.pendingAction = 1;
                } else if (m == 1) {
                    composerActivity.totalDistance = 0.0F;
                    composerActivity.pendingAction = 2;
                }
                Marker lastMarker = ComposerActivity.lastMarker;
                if (lastMarker != null)
                    lastMarker.remove();
                // The pre-decrement lowers pointCount first and then uses it as the last index,
                // e.g. with 3 points index 2 goes from all three lists and pointCount becomes 2.
                markers.remove(--composerActivity.pointCount);
                composerActivity.pointAltitudes.remove(composerActivity.pointCount);
                composerActivity.pointElevations.remove(composerActivity.pointCount);
                break;
            case 6:
                composerActivity.getClass();
                // The toast shows the count that refreshItems returns for the panorama list after
                // the file update.
                AppConfig.updatePanoramaFile(composerActivity, 0, 0, 0, 0, 2, "");
                AppConfig.showDelayedToast(composerActivity, AppConfig.refreshItems(ComposerActivity.panoramaList) + " Panorama(s) Effacé(s)", 0, 0);
                break;
            case 5:
                composerActivity.getClass();
                // Same microdegree rounding as code 8; the list is then refreshed and reloaded
                // onto the map.
                AppConfig.updatePanoramaFile(composerActivity, (int) Math.round(ComposerActivity.pendingLatitude * 1000000.0D), (int) Math.round(ComposerActivity.pendingLongitude * 1000000.0D), 0, 0, 0, "");
                ArrayList remainingPanoramas = ComposerActivity.panoramaList;
                AppConfig.refreshItems(remainingPanoramas);
                AppConfig.loadPanoramas(composerActivity, ComposerActivity.googleMap, "", remainingPanoramas, 0);
                AppConfig.showDelayedToast(composerActivity, "Panorama Effacé", 0, 0);
                break;
            case 4:
                composerActivity.getClass();
                // Codes 4, 3 and 2 map to track formats 3, 1 and 2; the same number goes to both
                // buildTrackPath and saveTrackFile.
                composerActivity.saveTrackFile(3, ComposerActivity.buildTrackPath(3));
                break;
            case 3:
                composerActivity.getClass();
                composerActivity.saveTrackFile(1, ComposerActivity.buildTrackPath(1));
                break;
            case 2:
                composerActivity.getClass();
                composerActivity.saveTrackFile(2, ComposerActivity.buildTrackPath(2));
                break;
            case 1:
                int i6 = ComposerActivity.requestType;
                composerActivity.getClass();
                try {
                    String appName = composerActivity.getString(R.string.app_name);
                    // An app name ending in "EV" blocks the request; the break leaves the switch
                    // from inside the try.
                    if (appName.endsWith("EV")) {
                        AppConfig.showDelayedToast(composerActivity, "Non Autorisé en Version Evaluation", 0, 0);
                        break;
                    }
                    // The elevation request comes before applyAltitude; a RuntimeException from
                    // either is logged and ends the action.
                    composerActivity.requestElevation(ComposerActivity.pendingLatitude, ComposerActivity.pendingLongitude);
                    composerActivity.applyAltitude();
                } catch (RuntimeException ioException) {
                    Log.e("ZZZ", "IO Exception");
                    ioException.printStackTrace();
                    break;
                }
                break;
            case 0:
                composerActivity.getClass();
                Intent intent = new Intent();
                intent.setClass(composerActivity, InitValueActivity.class);
                intent.putExtra("In", "ALT");
                // requestType is set to 3 together with the In=ALT extra, before the launch.
                ComposerActivity.requestType = 3;
                composerActivity.editLauncher.launch(intent);
                break;
            // Unknown codes act like code 11.
            default:
                composerActivity.getClass();
                AppConfig.showDelayedToast(composerActivity, "Action Annulée", 0, 0);
                break;
        }
    }
}
