/*
 * Reacts to a group being expanded in MainActivity's region list: it closes the group opened
 * before, maps the group index to a folder in the app's data folder, makes that folder the current
 * regions directory, resets several view and recording flags, indexes its track files, and redraws
 * the map centred on the result of loadTrajetCenter.
 */
package app.listeners;

import android.content.Context;
import android.widget.ExpandableListView;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.lorlevia.MainActivity;

import java.io.File;
import java.util.Arrays;
import java.util.UUID;

import com.google.android.gms.maps.CameraUpdateFactory;

public final class RegionExpandListener implements ExpandableListView.OnGroupExpandListener {

    /**
     * Starts at -1, so the first expansion asks to collapse group -1.
     */
    public int expandedGroup;

    public final MainActivity activity;

    public RegionExpandListener(MainActivity activity) {
        this.activity = activity;
        expandedGroup = -1;
    }

    @Override
    public final void onGroupExpand(int featureIndex) {

        int itemsToSkip;

        if (featureIndex != expandedGroup) {
            activity.regionList.collapseGroup(expandedGroup);
        }

        expandedGroup = featureIndex;

        UUID appUuid = AppConfig.appUuid;

        String sel, str = "";

        File file = new File(AppConfig.getBaseFolder(), AppConfig.buildDataPath(str));
        File[] listFiles = file.listFiles();

        String spk = "REGIONS/";

        if (listFiles != null) {

            Arrays.sort(listFiles);

            itemsToSkip = 0;
            // itemsToSkip ends as the sorted position of the REGIONS entry, or 0 when there is
            // none.
            for (int i = 0; i < listFiles.length; i++) if (listFiles[i].getName().equals("REGIONS")) itemsToSkip = i;

            // Group 0 is the REGIONS folder itself; groups up to its sorted position are shifted by one
            if (featureIndex != 0) {
                // Example: sorted entries A, B, REGIONS, C give itemsToSkip 2, so groups 1, 2 and
                // 3 map to A, B and C.
                if (featureIndex <= itemsToSkip) {
                    sel = listFiles[featureIndex - 1].getName();
                } else {
                    sel = listFiles[featureIndex].getName();
                }

                spk = sel + "/";
            }
        }

        activity.regionsDir = spk;
        activity.cameraLocked = false;
        activity.showPanoramaCounts = true;
        AppConfig.recordingActive = false;
        AppConfig.editFlag = false;
        activity.panoramasHidden = false;

        AppConfig.setRegionsDir(activity.regionsDir);

        // The trailing slash is dropped for the title: "REGIONS/" becomes "REGIONS".
        spk = activity.regionsDir.substring(0, activity.regionsDir.length() - 1);
        activity.setTitle(spk);

        AppConfig.busy2 = false;
        // Any return other than Integer.MAX_VALUE is treated as an error and shown as the index in
        // the toast.
        int exception = AppConfig.indexTrackFiles(activity.regionsDir);
        if (exception != Integer.MAX_VALUE)
            AppConfig.showDelayedToast(activity.rootView.getContext(), "Erreur Lecture Fichier -  Index : " + exception, 1, 0);

        MainActivity.googleMap.clear();

        boolean recenter = true;
        Context context = activity.getApplicationContext();

        LatLng center = AppConfig.loadTrajetCenter(context, MainActivity.googleMap, activity.regionsDir, recenter);

        // With no centre, the map stays cleared and the camera is not moved; otherwise it faces
        // north at the default zoom.
        if (center != null) {
            float zoom = AppConfig.defaultZoom;
            CameraPosition cameraPosition;
            float tilt = AppConfig.computeViewAngle(AppConfig.countM, activity.zoomLevel);
            cameraPosition = new CameraPosition(center, zoom, tilt, 0);
            MainActivity.googleMap.animateCamera(CameraUpdateFactory.newCameraPosition(cameraPosition));

        }

    }
}
