/*
 * Handles the route composer's map gestures and the results of the activities it launches. A long
 * press on the map either opens a Google Maps panorama or appends a numbered route point with a
 * rotated marker. Marker taps and info-window clicks report distance, timer, coordinates and
 * azimuth, and activity results update speed, altitude or track name. State is shared through
 * ComposerActivity statics and fields: onMapLongClick appends to markers, pointAltitudes and
 * pointElevations together, and pointCount counts the points. Each launch sets
 * ComposerActivity.requestType first, because onActivityResult dispatches on it and then resets it
 * to 0.
 */
package app.listeners;

import android.app.AlertDialog;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.util.Log;
import android.widget.Toast;

import com.google.android.gms.maps.model.LatLng;
import com.lorlevia.ComposerActivity;
import com.lorlevia.R;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import text.TextFormatter;

import java.util.Objects;

/**
 * One instance can serve as all five map callbacks and as an activity-result callback, so every
 * handler reads and writes the same activity.
 */
public final class ComposerListener
        implements androidx.activity.result.ActivityResultCallback, GoogleMap.OnMapLongClickListener, GoogleMap.OnInfoWindowClickListener, GoogleMap.OnMapClickListener, GoogleMap.OnMarkerClickListener, GoogleMap.OnInfoWindowLongClickListener
{
    public final ComposerActivity activity;

    public ComposerListener(ComposerActivity composerActivity) {
        this.activity = composerActivity;
    }

    /**
     * Shows the marker's address. In panorama mode only, it stores the marker's position, the
     * current altitude and the marker rotation as the pending panorama, then opens it with
     * requestType 5, whose OK result only toasts " OK". The rotation is the bearing given to the
     * marker when it was added, so the panorama looks along the route.
     */
    @Override
    public void onInfoWindowLongClick(Marker markerRef) {
        ComposerActivity composerActivity = this.activity;
        ConnectivityManager connectivityManager = composerActivity.connectivityManager;
        AppConfig.showDelayedToast(composerActivity, AppConfig.formatLabel(AppConfig.describeAddress(composerActivity, markerRef.getPosition().latitude, markerRef.getPosition().longitude, 0)), Toast.LENGTH_SHORT, 0);
        if (composerActivity.panoramaMode) {
            ComposerActivity.pendingLatitude = markerRef.getPosition().latitude;
            ComposerActivity.pendingLongitude = markerRef.getPosition().longitude;
            ComposerActivity.pendingAltitude = (short) ComposerActivity.altitude;
            ComposerActivity.pendingPitch = (short) (int) markerRef.getRotation();
            // Builds whose app_name ends in "EV" stop here, after the pending fields are already
            // written, and no panorama is launched.
            if (composerActivity.getString(R.string.app_name).endsWith("EV")) {
                AppConfig.showDelayedToast(composerActivity, "Non Autorisé en Version Evaluation", Toast.LENGTH_LONG, 0);
                return;
            }
            // The heading is the marker rotation as a float, so 123.5 gives heading=123.5; pitch 0
            // and fov 90 are fixed.
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.google.com/maps/@?api=1&map_action=pano&viewpoint=" + markerRef.getPosition().latitude + "," + markerRef.getPosition().longitude + "&heading=" + markerRef.getRotation() + "&pitch=0&fov=90"));
            // Must be set before launch, because onActivityResult reads it only when the result
            // arrives.
            ComposerActivity.requestType = 5;
            composerActivity.editLauncher.launch(intent);
        }
    }

    /**
     * Returning false keeps the map's default marker behaviour (camera move and info window) after
     * onPositionTapped has run.
     */
    @Override
    public boolean onMarkerClick(Marker markerRef) {
        onPositionTapped(markerRef);
        return false;
    }

    /**
     * If the tapped marker is the newest one, offers to delete it. Otherwise opens a panorama at
     * the marker with requestType 2, whose non-OK result asks whether to adopt the panorama. The
     * two markers are compared by the numbers parsed from their titles, not by identity.
     */
    public void onPositionTapped(Marker markerRef) {
        ComposerActivity composerActivity = this.activity;
        int requestType = ComposerActivity.requestType;
        ComposerActivity.lastMarker = markerRef;
        String markerTitle = markerRef.getTitle();
        // A marker without a title throws NullPointerException here. Titles are built as "Position
        // n°" + count, and substring(11) strips that 11-character prefix, so "Position n°12"
        // yields 12.
        Objects.requireNonNull(markerTitle);
        // markerTitle.substring(11) — numéro de position du marqueur
        int typeNum = Integer.parseInt(markerTitle.substring(11));
        // Vérifie si c'est le dernier marqueur
        Marker lastMarker = composerActivity.markers.get(0 + composerActivity.pointCount - 1);
        String lastTitle = lastMarker.getTitle();
        Objects.requireNonNull(lastTitle);
        // The newest marker is read at index pointCount - 1, so markers must stay in step with
        // pointCount; with 5 points, index 4 is compared.
        if (Integer.parseInt(lastTitle.substring(11)) == typeNum) {
            // Dernier marqueur — propose de supprimer
            AlertDialog.Builder deleteDialog = new AlertDialog.Builder(composerActivity, R.style.AlertDialog);
            deleteDialog.setTitle(" Supprimer cette Position ? ");
            // OK is routed to ComposerMenuClickListener with action 7; Annuler goes to
            // DialogOptionClickListener(0).
            deleteDialog.setPositiveButton(" OK", new ComposerMenuClickListener(composerActivity, 7));
            deleteDialog.setNegativeButton("Annuler", new DialogOptionClickListener(0));
            deleteDialog.show();
            StringBuilder distLabel = new StringBuilder();
            distLabel.append("Distance : ");
            // appendScaled receives meters and a divisor of 1000 for the km figure; the part in
            // parentheses then shows segmentDistance, the last added leg, in meters.
            TextFormatter.appendScaled((int) composerActivity.totalDistance, 1000.0f, distLabel, " km (-");
            AppConfig.showDelayedToast(composerActivity, TextFormatter.appendAndBuild(distLabel, (int) ComposerActivity.segmentDistance, ") m"), Toast.LENGTH_SHORT, 0);
            // Meters divided by speed (km/h / 3600, set in onActivityResult) gives milliseconds:
            // at 5 km/h, 2000 m / (5/3600) = 1,440,000 ms, which is 24 minutes. A speed of 0 makes
            // the float quotient infinite, and the cast then yields Long.MAX_VALUE.
            long time = (long) (composerActivity.totalDistance / composerActivity.speed);
            // Only the first eight characters of the formatted time are shown, and the last
            // argument, 3000, staggers this toast after the distance toast.
            AppConfig.showDelayedToast(composerActivity, "Timer : " + AppConfig.timeMsToStr(time).substring(0, 8), Toast.LENGTH_SHORT, 3000);
            return;
        }
        // Marqueur intermédiaire — ouvre le panorama
        StringBuilder trackLabel = new StringBuilder();
        trackLabel.append("Recherche de Panoramas - Position n° ");
        trackLabel.append(typeNum);
        AppConfig.showDelayedToast(composerActivity, trackLabel.toString(), Toast.LENGTH_SHORT, 0);
        // The pending fields are overwritten on every panorama launch, so only the latest launch
        // is kept.
        ComposerActivity.pendingLatitude = markerRef.getPosition().latitude;
        ComposerActivity.pendingLongitude = markerRef.getPosition().longitude;
        ComposerActivity.pendingAltitude = (short) ComposerActivity.altitude;
        ComposerActivity.pendingPitch = (short) (int) markerRef.getRotation();
        Intent panoramaIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(
                "https://www.google.com/maps/@?api=1&map_action=pano&viewpoint="
                        + markerRef.getPosition().latitude + "," + markerRef.getPosition().longitude + "&heading=" + markerRef.getRotation()
                        + "&pitch=0&fov=90"));
        // requestType 2 makes a non-OK result raise the "Adopter ce Panorama ?" dialog.
        ComposerActivity.requestType = 2;
        composerActivity.editLauncher.launch(panoramaIntent);
    }

    /**
     * For the point whose info window was clicked, reports the cumulative route distance and timer
     * up to that point, its coordinates with hemisphere letters, and its stored azimuth and
     * elevation. The three toasts are staggered by last arguments 0, 2000 and 4000, and the point
     * then becomes the selected one.
     */
    @Override
    public void onInfoWindowClick(Marker markerRef) {
        ComposerActivity composerActivity = this.activity;
        int requestType = ComposerActivity.requestType;
        String markerTitle = markerRef.getTitle();
        Objects.requireNonNull(markerTitle);
        // A title of "Position n°3" gives typeNum 3 and lastIndex 2, the point's zero-based index
        // in markers, pointAltitudes and pointElevations.
        int typeNum = Integer.parseInt(markerTitle.substring(11));
        int lastIndex = typeNum - 1;

        // Distance cumulée jusqu'à cette position
        float totalDist = 0.0f;
        // Coordinates are converted to integer millionths of a degree before computeDistance, so
        // 48.8566 becomes 48856600; the cast truncates toward zero.
        int prevLat = 0, prevLon = 0;
        // Sums the legs 0→1, 1→2 and so on up to lastIndex; index 0 only seeds prev, so point 1
        // gives 0 m and point 3 sums two legs.
        for (int i = 0; i <= lastIndex; i++) {
            int curLat = (int) (composerActivity.markers.get(i).getPosition().latitude * 1000000.0d);
            int curLon = (int) (composerActivity.markers.get(i).getPosition().longitude * 1000000.0d);
            if (i != 0) {
                totalDist += AppConfig.computeDistance(prevLat, curLat, prevLon, curLon, 0, 0, 1);
            }
            prevLat = curLat;
            prevLon = curLon;
        }
        ComposerActivity.pendingLatitude = markerRef.getPosition().latitude;
        ComposerActivity.pendingLongitude = markerRef.getPosition().longitude;

        // Negative values take S and O while the printed numbers keep their sign, so -33.9 prints
        // as -33.9°S.
        String latDir = ComposerActivity.pendingLatitude < 0.0d ? "S" : "N";
        String lonDir = ComposerActivity.pendingLongitude < 0.0d ? "O" : "E";
        StringBuilder distLabel = new StringBuilder();
        distLabel.append("Distance : ");
        TextFormatter.appendScaled((int) totalDist, 1000.0f, distLabel, " km - Timer : ");
        long time = (long) (totalDist / composerActivity.speed);
        distLabel.append(AppConfig.timeMsToStr(time).substring(0, 8));
        AppConfig.showDelayedToast(composerActivity, distLabel.toString(), Toast.LENGTH_SHORT, 0);
        StringBuilder latLonLabel = new StringBuilder();
        latLonLabel.append(" Lat : ");
        latLonLabel.append((float) ComposerActivity.pendingLatitude);
        latLonLabel.append("°");
        latLonLabel.append(latDir);
        latLonLabel.append(" - Lon : ");
        latLonLabel.append((float) ComposerActivity.pendingLongitude);
        latLonLabel.append("°");
        latLonLabel.append(lonDir);
        AppConfig.showDelayedToast(composerActivity, latLonLabel.toString(), Toast.LENGTH_SHORT, 2000);
        // pointAltitudes holds the bearing times ten, so 1235 reads back as 123.5 degrees.
        // pointElevations holds meters, and onMapLongClick stores 0 there when it adds a point.
        float az = composerActivity.pointAltitudes.get(lastIndex) / 10.0f;
        String compassDir = AppConfig.compassDirection(az);
        StringBuilder azLabel = new StringBuilder();
        azLabel.append(" Azimut : ");
        azLabel.append(az);
        azLabel.append("°");
        azLabel.append(compassDir);
        azLabel.append(" - Altitude : ");
        azLabel.append(composerActivity.pointElevations.get(lastIndex));
        azLabel.append(" m");
        AppConfig.showDelayedToast(composerActivity, azLabel.toString(), Toast.LENGTH_SHORT, 4000);
        // selectedIndex is 1-based here and matches the number in the title.
        ComposerActivity.selectedIndex = typeNum;
    }

    /**
     * In track mode, only reports panorama mode. Otherwise it sets the default tilt to 30 and
     * steps the static zoom 0→1→2→3→0; any other value, such as 7, also restarts at 0.
     */
    @Override
    public void onMapClick(LatLng latLng) {
        ComposerActivity composerActivity = this.activity;
        if (composerActivity.trackMode) {
            AppConfig.showDelayedToast(composerActivity, " Mode PANORAMA", Toast.LENGTH_SHORT, 0);
            return;
        }
        AppConfig.defaultTilt = 30;
        AppConfig.showDelayedToast(composerActivity, " Mode TRAJET", Toast.LENGTH_SHORT, 0);
        int viewType = ComposerActivity.zoom;
        if (viewType == 0) {
            ComposerActivity.zoom = 1;
        } else if (viewType == 1) {
            ComposerActivity.zoom = 2;
        } else if (viewType == 2) {
            ComposerActivity.zoom = 3;
        } else {
            ComposerActivity.zoom = 0;
        }
    }

    /**
     * Dispatches on the requestType set before the launch. With RESULT_OK (-1) and non-null data,
     * 1 reads speed from SPD, 3 reads altitude from ALT, 4 sets the track name from the Text extra
     * with "-vrt", and 6 only logs Text. Any other result code picks a dialog or toast by
     * requestType. requestType is reset to 0 at the end in every case, so a stale code is never
     * reused.
     */
    @Override
    public void onActivityResult(Object obj) {
        androidx.activity.result.ActivityResult result = (androidx.activity.result.ActivityResult) obj;
        ComposerActivity composerActivity = this.activity;
        int requestType = ComposerActivity.requestType;
        if (result.getResultCode() == -1) {
            Intent data = result.getData();
            if (data != null) {
                requestType = ComposerActivity.requestType;
                if (requestType != 1) {
                    if (requestType != 3) {
                        if (requestType != 4) {
                            if (requestType == 6) {
                                Log.e("ZZZ", "Altitude from Internet Request : " + data.getStringExtra("Text"));
                            }
                        } else {
                            ComposerActivity.trackName = TextFormatter.concat(data.getStringExtra("Text"), "-vrt");
                        }
                    } else {
                        String altStr = data.getStringExtra("ALT");
                        AppConfig.showDelayedToast(composerActivity, TextFormatter.wrap("Altitude du Lieu : ", altStr, " m"), Toast.LENGTH_SHORT, 0);
                        if (altStr != null) {
                            // A non-integer ALT such as "123.4" throws NumberFormatException; a
                            // missing ALT gives altitude 0.
                            ComposerActivity.altitude = Integer.parseInt(altStr);
                        } else {
                            ComposerActivity.altitude = 0;
                        }
                        // applyAltitude runs only after the static altitude holds the new value.
                        composerActivity.applyAltitude();
                    }
                } else {
                    String spdStr = data.getStringExtra("SPD");
                    // SPD is in km/h, and dividing by 3600 gives meters per millisecond, the unit
                    // the timer code divides by: 4.5 km/h becomes 0.00125. A missing SPD sets
                    // speed to 0, and a non-numeric one throws NumberFormatException.
                    composerActivity.speed = spdStr != null ? Float.parseFloat(spdStr) / 3600.0f : 0.0f;
                    AppConfig.showDelayedToast(composerActivity, TextFormatter.wrap("Vitesse Moyenne : ", spdStr, " km/h"), Toast.LENGTH_SHORT, 0);
                }
            }
        } else {
            requestType = ComposerActivity.requestType;
            // A non-OK panorama result (requestType 2) asks whether to adopt it; OK and Annuler go
            // to ComposerMenuClickListener actions 8 and 9.
            if (requestType == 2) {
                AlertDialog.Builder dialog = new AlertDialog.Builder(composerActivity, R.style.AlertDialog);
                dialog.setTitle("Adopter ce Panorama ? ");
                dialog.setPositiveButton(" OK", new ComposerMenuClickListener(composerActivity, 8));
                dialog.setNegativeButton("Annuler", new ComposerMenuClickListener(composerActivity, 9));
                dialog.show();
            } else if (requestType == 5) {
                AppConfig.showDelayedToast(composerActivity, " OK", Toast.LENGTH_SHORT, 0);
            } else if (requestType == 6) {
                AppConfig.showDelayedToast(composerActivity, "Reporter Manuellement l'Altitude (m)", Toast.LENGTH_SHORT, 0);
            } else {
                AppConfig.showDelayedToast(composerActivity, "Action Annulée", Toast.LENGTH_LONG, 0);
            }
        }
        ComposerActivity.requestType = 0;
    }

    /**
     * In track mode, opens a panorama at the pressed point with heading 0 and requestType 2.
     * Otherwise appends a route point: it adds the leg from the previous point to totalDistance,
     * numbers the point, places a semi-transparent marker rotated to the bearing from the previous
     * point, stores the bearing times ten and elevation 0, toasts a summary, and finally makes the
     * pressed point the new previous point.
     */
    @Override
    public void onMapLongClick(LatLng coordinate) {
        float azimuth;
        ComposerActivity composerActivity = this.activity;
        if (composerActivity.trackMode) {
            ComposerActivity.pendingLatitude = coordinate.latitude;
            ComposerActivity.pendingLongitude = coordinate.longitude;
            ComposerActivity.pendingAltitude = (short) ComposerActivity.altitude;
            ComposerActivity.pendingPitch = 0;
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.google.com/maps/@?api=1&map_action=pano&viewpoint=" + coordinate.latitude + "," + coordinate.longitude + "&heading=0.0&pitch=0&fov=90"));
            ComposerActivity.requestType = 2;
            composerActivity.editLauncher.launch(intent);
        } else {
            // The first point has no previous leg, so segmentDistance and totalDistance are not
            // changed for it.
            if (composerActivity.pointCount != 0) {
                ComposerActivity.segmentDistance = AppConfig.computeDistance(
                        (int) (coordinate.latitude * 1000000.0d), (int) (ComposerActivity.latitude * 1000000.0d),
                        (int) (coordinate.longitude * 1000000.0d), (int) (ComposerActivity.longitude * 1000000.0d),
                        0, 0, 1);
                composerActivity.totalDistance += ComposerActivity.segmentDistance;
            }
            // The address is looked up once and reused for the static locationName and for the
            // marker snippet.
            String locationName = AppConfig.formatLabel(AppConfig.describeAddress(composerActivity, coordinate.latitude, coordinate.longitude, 5));
            ComposerActivity.locationName = locationName;
            // Incremented before the label and marker are built, so both carry the new number; the
            // third point gets "Position n°3".
            composerActivity.pointCount++;

            StringBuilder positionLabel = new StringBuilder();
            positionLabel.append("Position n° ");
            positionLabel.append(composerActivity.pointCount);
            positionLabel.append(" - Distance : ");
            TextFormatter.appendScaled((int) composerActivity.totalDistance, 1000.0f, positionLabel, " km (+");
            AppConfig.showDelayedToast(composerActivity, TextFormatter.appendAndBuild(positionLabel, (int) ComposerActivity.segmentDistance, " m)"), Toast.LENGTH_SHORT, 0);
            // The bearing runs from the stored previous point to the pressed one, so
            // ComposerActivity.latitude and longitude must not change until after this call and
            // the second bearing call below.
            azimuth = ComposerActivity.computeBearing(ComposerActivity.latitude, ComposerActivity.longitude, coordinate.latitude, coordinate.longitude);

            // Marqueur à la nouvelle position
            GoogleMap mapCtrl = ComposerActivity.googleMap;
            MarkerOptions markerOpts = new MarkerOptions();
            markerOpts.position(coordinate);
            markerOpts.title("Position n°" + composerActivity.pointCount);
            markerOpts.snippet(AppConfig.getRegionDir() + locationName);
            markerOpts.rotation(azimuth);
            markerOpts.alpha(0.7f);
            // defaultMarker(0.0f) is the red hue, and alpha 0.7 keeps the map visible beneath the
            // marker.
            markerOpts.icon(BitmapDescriptorFactory.defaultMarker(0.0f));
            Marker newMarker = mapCtrl.addMarker(markerOpts);
            // markers, pointAltitudes and pointElevations are appended together, so index i holds
            // point i + 1 in each list.
            composerActivity.markers.add(newMarker);

            // Stocke l'azimut et l'altitude (0)
            short azEncoded = AppConfig.roundToShort(
                    ComposerActivity.computeBearing(ComposerActivity.latitude, ComposerActivity.longitude, coordinate.latitude, coordinate.longitude) * 10.0f);
            // The bearing is stored as a short in tenths of a degree: 123.45 × 10 = 1234.5, which
            // is then passed through roundToShort.
            composerActivity.pointAltitudes.add(azEncoded);
            composerActivity.pointElevations.add((short) 0);
            // After the add, size() equals the new entry's 1-based position, which is the form
            // onInfoWindowClick also stores.
            ComposerActivity.selectedIndex = composerActivity.pointAltitudes.size();

            StringBuilder azimutLabel = new StringBuilder();
            azimutLabel.append("Azimut : ");
            // The toast shows the stored, rounded value rather than the raw bearing.
            float displayAz = azEncoded / 10.0f;
            azimutLabel.append(displayAz);
            azimutLabel.append("°");
            azimutLabel.append(AppConfig.compassDirection(displayAz));
            azimutLabel.append(" - Timer : ");
            long time = (long) (composerActivity.totalDistance / composerActivity.speed);
            azimutLabel.append(AppConfig.timeMsToStr(time).substring(0, 8));
            AppConfig.showDelayedToast(composerActivity, azimutLabel.toString(), Toast.LENGTH_SHORT, 2000);

            // Mémorise la dernière position
            ComposerActivity.latitude = coordinate.latitude;
            ComposerActivity.longitude = coordinate.longitude;
            AppConfig.homeLatitude = ComposerActivity.latitude;
            AppConfig.homeLongitude = ComposerActivity.longitude;
            ComposerActivity.pendingLatitude = ComposerActivity.latitude;
            ComposerActivity.pendingLongitude = ComposerActivity.longitude;
            composerActivity.pendingAction = 1;
        }
    }

}
