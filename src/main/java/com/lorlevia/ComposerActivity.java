/*
 * Lets the user compose a virtual track on a map and export it to a route file. onCreate requests
 * the map asynchronously, and onMapReady configures it and routes every click kind to
 * ComposerListener. loadVirtualTrack reads virtual_track.bin into three parallel lists (markers,
 * pointAltitudes, pointElevations) that must stay equal in length and order. Menu items reset the
 * map, cycle the map type, or open editors through editLauncher and dialogs whose
 * ComposerMenuClickListener codes drive further steps. saveTrackFile exports the lists as
 * fixed-size records, and onDestroy saves or deletes the virtual track according to pendingAction.
 */
package com.lorlevia;

import text.TextFormatter;

import com.google.android.gms.maps.GoogleMap;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.appcompat.app.AppCompatActivity;

import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.loopj.android.http.AsyncHttpClient;


import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.TimeZone;

import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.OnMapReadyCallback;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;

import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import app.listeners.ComposerListener;
import app.listeners.ComposerMenuClickListener;
import app.listeners.DialogOptionClickListener;
import app.listeners.ElevationHandler;
import app.listeners.TelemetryUtils;

public class ComposerActivity extends AppCompatActivity implements OnMapReadyCallback {

    /**
     * Set in onMapReady. loadVirtualTrack, onDestroy and the menu handlers use it without a null
     * check, so they rely on the map having become ready first.
     */
    public static GoogleMap googleMap;

    /**
     * loadVirtualTrack treats speed as metres per millisecond: the default 0.001111 shows as
     * (int)(0.001111 * 36000 + 0.5) / 10 = 4.0 km/h.
     */
    public float totalDistance = 0, speed = 0.001111f;
    /**
     * latitude and longitude hold the last loaded point, or the home position when nothing loaded,
     * and onDestroy copies them back to TelemetryUtils.
     */
    public static double latitude, longitude, pendingLatitude, pendingLongitude;

    public static LatLng initialPosition;

    /**
     * Removed from the map by the reset menu item in addition to the listed markers.
     */
    public static Marker lastMarker;
    public static short pendingAltitude, pendingPitch;

    /**
     * Both lists are indexed like markers; applyAltitude edits pointElevations at selectedIndex -
     * 1.
     */
    public final ArrayList<Short> pointAltitudes = new ArrayList<>();
    public final ArrayList<Short> pointElevations = new ArrayList<>();

    public final ArrayList<Marker> markers = new ArrayList<>();
    public static String trackName;
    /**
     * requestType records which request is pending: 1 for the speed editor, 4 for the name editor,
     * 6 for the elevation request.
     */
    public static int requestType, selectedIndex, altitude;
    public int pointCount = 0;
    public ConnectivityManager connectivityManager = null;
    /**
     * Read by onDestroy: 1 rewrites virtual_track.bin from the lists, 2 deletes it, and any other
     * value leaves it untouched.
     */
    public int pendingAction = 0;
    public static int zoom;
    public static float segmentDistance;

    public static final ArrayList panoramaList = new ArrayList<>();
    /**
     * panoramaMode flips with the show/hide panoramas item; trackMode flips with the touch-mode
     * item and decides which menu items onPrepareOptionsMenu enables.
     */
    public boolean panoramaMode = false, trackMode = false;
    public static short referenceHeight, referenceOffset;

    // Launcher des éditeurs de vitesse et de nom de trajet
    public final ActivityResultLauncher<Intent> editLauncher = registerForActivityResult(
            new ActivityResultContracts.StartActivityForResult(), new ComposerListener(this));

    /**
     * Filled from the address of the first loaded point and appended to every marker snippet.
     */
    public static String locationName = "";

    // Service d'altitude : la propriété elevation.url pointe la requête vers un autre serveur
    public static String elevationUrl = System.getProperty("elevation.url", "https://api.opentopodata.org/v1/aster30m?locations=");

    // Obtener el nombre de la pista
    public static String buildTrackPath(int type) {
        // Example: metric index 0, trackName "abc", type 1 gives
        // <base>/ref/wk/<regionDir>abc-ref-to.bin; regionDir is joined with no separator, so it
        // must end with one.
        return TelemetryUtils.getBaseFolder().getAbsolutePath() + '/'  +
                (TelemetryUtils.getMetricIndex() == 0 ? "ref/" : "usr/") +
                "wk/" +
                TelemetryUtils.getRegionDir() +
                trackName +
                (TelemetryUtils.getMetricIndex() == 0 ? "-ref" : "-usr") +
                (type == 1 ? "-to" : (type == 2 ? "-fr" : "-rd")) + ".bin";
    }

    // Obtener el tipo de vía seleccionada
    public static byte getWayCode(int type) {

        // Types 1, 2 and 3 give 0x11, 0x12 and 0x13, and any other type gives 0. A ref mode
        // starting with "U" adds 3, so type 2 then yields 0x15.
        int code = type == 1 ? 0x11 : (type == 2 ? 0x12 : (type == 3 ? 0x13 : 0));

        if (TelemetryUtils.getRefMode().startsWith("U")) code += 3;

        return (byte) code;
    }

    // Árbol de Cálculos de dirección
    public static float computeBearing(double p1x, double p1y, double p2x, double p2y) {

        // The constant is pi/180, so p1x and p2x are latitudes and p1y and p2y are longitudes, all
        // in degrees.
        final double df1 = 0.017453292519943295; // radians
        double lat1 = p1x * df1, lat2 = p2x * df1, deltaLon = (p2y - p1y) * df1;

        // These are the terms of the usual initial great-circle bearing from point 1 toward point
        // 2.
        double x = Math.sin(deltaLon) * Math.cos(lat2);
        double y = Math.sin(lat2) * Math.cos(lat1) - Math.cos(deltaLon) * (Math.cos(lat2) * Math.sin(lat1));

        float angle = (float) (Math.atan2(x, y) / df1);

        // atan2 returns -180 to 180 degrees, so negatives are shifted into 0 to 360; for example,
        // -90 becomes 270.
        return angle < 0 ? angle + 360 : angle;
    }

    // Árbol de Guardar un nuevo fichero de encaminamiento .bin
    public final void saveTrackFile(int mode, String fileName) {

        // The layout is a 256-byte header followed by one record per marker. Each record is 74
        // bytes (24 of position and time, 8 of altitude, 4 of speed, 32 of shorts and 6 of bytes),
        // and step must equal that sum because the link rewrites below seek back by step.
        int size = markers.size(), latitude, longitude, previousLongitude, previousLatitude;
        int sectors, startIndex = 256, step = 74;
        float deltaDistance, distance, distanceFactor = 10f;
        long currentTime = System.currentTimeMillis();
        RandomAccessFile writer = null;

        try {
            // Escribe this fichier de encaminamiento .bin
            writer = new RandomAccessFile(fileName, "rw");

            // Zero-fills the header so any field not written later stays 0.
            for (int j = 0; j < 256; j++) writer.writeByte((byte) 0);

            previousLongitude = 0;
            previousLatitude = 0;
            distance = 0;
            deltaDistance = 0;

            sectors = 0;

            while (sectors < size) {

                sectors++;

                // Sector Record
                int recordPosition = startIndex + (sectors - 1) * step;
                // Placeholder for the link field, which is rewritten once this record and the next
                // one are written.
                writer.writeInt(recordPosition);

                latitude = (int) (markers.get(sectors - 1).getPosition().latitude * 1e6);
                longitude = (int) (markers.get(sectors - 1).getPosition().longitude * 1e6);

                // distance is cumulative from the first marker, so the first record gets 0.
                if (sectors != 1) distance += TelemetryUtils.computeDistance(latitude, previousLatitude, longitude, previousLongitude, 0, 0, 1);

                writer.writeInt(latitude);
                writer.writeInt(longitude);
                // Distances are stored scaled by distanceFactor 10, so 1234.5 becomes about 12345.
                writer.writeInt(TelemetryUtils.roundToInt(distance * distanceFactor));

                // deltaDistance is elapsed time, not distance: 1000 / 0.001111 gives about 900090
                // ms, added to the common start time.
                deltaDistance = distance / speed;
                writer.writeLong(currentTime + (long) deltaDistance);

                // Sector Altitude
                short pointAltitude = pointAltitudes.get(sectors - 1);
                // Elevation is stored as a short and widened to float here for the pressure
                // conversion.
                float pointElevation = pointElevations.get(sectors - 1);
                short altitudeStorage = TelemetryUtils.roundToShort(pointElevation * 1.0f);

                // The pressure is stored at half-unit resolution as a short. The byte keeps the
                // half dropped by truncation: for a pressure of 12.35, 1235 is odd, so -127 is
                // written next to the value 617.
                float pressure = TelemetryUtils.altitudeToPressure(pointElevation);

                int pressureFactorInt = (int) (pressure * 100 + 0.005f);
                short pressureValue = (short) (pressure * 50 + 0.005f);
                boolean isOddPressureAdjust = pressureFactorInt % 2 != 0;

                writer.writeShort(altitudeStorage);
                writer.writeShort(pressureValue);
                writer.writeByte( isOddPressureAdjust ? TelemetryUtils.roundToByte(-127) : TelemetryUtils.roundToByte(127) );

                writer.writeByte(3);

                writer.writeShort(pointAltitude);

                // Sector Speed
                writer.writeShort(TelemetryUtils.roundToShort(speed * 100000));

                // Math.max(30100, 1) is always 30100, so each record receives log10(30100) * 10 *
                // 100, about 4479.
                float result = Math.max(30100, 1);
                float magnification = 100;
                writer.writeShort(TelemetryUtils.roundToShort( (float) (Math.log10(result) * 10) * magnification));

                // Constant record fields
                writer.writeShort(TelemetryUtils.roundToShort(3000 * 2));
                writer.writeShort(TelemetryUtils.roundToShort(1200 * 2));

                writer.writeShort(TelemetryUtils.roundToShort(10 * 2));
                writer.writeShort(TelemetryUtils.roundToShort(-115.0f * 2));
                writer.writeShort(TelemetryUtils.roundToShort(-175 * 2));

                writer.writeShort(TelemetryUtils.roundToShort(-5 * 2));
                writer.writeShort(TelemetryUtils.roundToShort(-15.000001f * 2));
                writer.writeShort(TelemetryUtils.roundToShort(490.35f * 2));

                writer.writeShort(30);
                writer.writeShort(-20);
                writer.writeShort(100);
                writer.writeShort(100);
                writer.writeShort(100);
                writer.writeShort(100);
                writer.writeShort(100);
                writer.writeShort(100);

                writer.writeByte(1);
                writer.writeByte(0);
                writer.writeByte(+30);
                writer.writeByte(+120);
                writer.writeByte(99);
                writer.writeByte(0);

                // The pointer now sits at the end of this record, so seeking back by step lands on
                // its start.
                long currentFilePosition = writer.getFilePointer();

                // Link this record and the previous one to the current record position
                writer.seek(currentFilePosition - step);
                // Rewrites this record's link with its own offset, then points the previous record
                // at it. For example, record 1 at 256 ends up holding 330, the offset of record 2,
                // while the last record keeps its own offset.
                writer.writeInt(recordPosition);

                if (sectors >= 2) {
                    writer.seek(currentFilePosition - (step << 1));
                    writer.writeInt(recordPosition);
                }
                writer.seek(currentFilePosition); // End of current record

                // Next record
                previousLongitude = longitude;
                previousLatitude = latitude;
            }

            // Header Record
            writer.seek(0); // Start of official header

            writer.writeShort((short) 0);
            // After the loop, sectors equals markers.size().
            writer.writeInt(sectors);
            writer.writeInt(TelemetryUtils.roundToInt(distance * distanceFactor));
            writer.writeInt(TelemetryUtils.roundToInt(distance / TelemetryUtils.getRatio2()));
            writer.writeInt((int) 0);
            writer.writeLong((long) deltaDistance);
            writer.writeLong(currentTime + (int) deltaDistance);

            // Way Code
            writer.seek(54);
            // The way code sits at byte 54, inside the zero-filled part of the header.
            writer.writeByte(getWayCode(mode));

            // Sync ZoneID
            writer.seek(sectors * step + 256); // End of records
            // The time-zone ID is written after the last record with writeUTF, that is, a two-byte
            // length followed by modified UTF-8.
            writer.writeUTF(TimeZone.getDefault().getID());

            // Complétion de record .bin
            writer.close();

            // With no markers the file still exists, holding only a header and the zone ID.
            // Otherwise CompressActivity receives the path and the way code as a decimal string,
            // so 0x11 is sent as "17".
            if (sectors != 0) {
                TelemetryUtils.showDelayedToast(this, "Attendre SVP !", 1, 0);
                Intent intent1 = new Intent();
                intent1.putExtra("Mode", "A");
                intent1.putExtra("File", fileName);
                intent1.putExtra("Way", String.valueOf(getWayCode(mode)));
                intent1.setClass(ComposerActivity.this, CompressActivity.class);
                startActivity(intent1);
            } else TelemetryUtils.showDelayedToast(this, " Pas de Fichier !", 1, 0);
        } catch (IOException e) {
            e.printStackTrace();
            TelemetryUtils.closeQuietly(writer);
            TelemetryUtils.showDelayedToast(this, "E/S Erreur !", 1, 0);
        }
    }

    // Obtener la altitude del centro del punto a través de Internet
    public final void requestElevation(double latitude, double longitude) {

        // Inicializar una Conexión a Internet
        URL elevationURL;

        try {
            // The coordinates are appended as doubles separated by a comma, for example
            // "...locations=45.5,6.25". A malformed URL is rethrown unchecked.
            elevationURL = new URL(elevationUrl + latitude + "," + longitude);
        } catch (MalformedURLException e) {
            throw new RuntimeException(e);
        }

        // The response arrives later in ElevationHandler; requestType is set first so that state
        // is in place when the response is handled.
        requestType = 6;
        AsyncHttpClient client = new AsyncHttpClient();
        client.setTimeout(30 * 1000); // 30 sec Timeout
        client.get(elevationURL.toString(), new ElevationHandler(this));
    }

    // Árbol de creación y visualización de una pista virtual auxiliar
    public final LatLng loadVirtualTrack() {

        // The file holds a short count, a short speed times 100000, then 12 bytes per point (int
        // lat times 1e6, int lon times 1e6, short altitude, short elevation), which is the same
        // layout onDestroy writes.
        LatLngBounds.Builder boundsBuilder = new LatLngBounds.Builder();
        // The folder depends on a ref mode starting with "R", whereas buildTrackPath chooses by
        // the metric index.
        String trackFileName = TelemetryUtils.getRefMode().startsWith("R")? TelemetryUtils.getBaseFolder().getAbsolutePath() + TelemetryUtils.buildWkPath(TelemetryUtils.getRegionDir(), "ref/") + "virtual_track.bin" :
                TelemetryUtils.getBaseFolder().getAbsolutePath() + TelemetryUtils.buildWkPath(TelemetryUtils.getRegionDir(), "usr/") + "virtual_track.bin";

        RandomAccessFile reader = null;
        try {

            File trackFile = new File(trackFileName);

            // Distances are reset even when the file is missing.
            totalDistance = segmentDistance = 0;

            if (trackFile.exists()) {

                int latitude = 0, longitude = 0, previousLatitude, previousLongitude, index;
                short recordCount;

                // Abrir el fichier binario
                reader = new RandomAccessFile(trackFileName, "r");

                // markers is not cleared here, so new markers are appended to any existing ones;
                // the reset menu item clears all three lists before calling this.
                pointCount = 0;
                recordCount = reader.readShort();

                // The header speed replaces the current one: a stored 111 gives 0.00111.
                speed = reader.readShort() / 100000f; // Velocidad del Header

                pointAltitudes.clear();
                pointElevations.clear();

                for (index = 0, previousLatitude = previousLongitude = 0; index < recordCount; index++) {

                    pointCount++;

                    latitude = reader.readInt();
                    longitude = reader.readInt();

                    // The address is looked up once, and previous is set to the first point so
                    // that its segment distance is 0.
                    if (index == 0) {
                        locationName = TelemetryUtils.formatLabel(
                                TelemetryUtils.describeAddress(this, latitude / 1e6, longitude / 1e6, 5));
                        previousLatitude = latitude;
                        previousLongitude = longitude;
                    }

                    pointAltitudes.add(reader.readShort());
                    pointElevations.add(reader.readShort());

                    segmentDistance = TelemetryUtils.computeDistance(previousLatitude, latitude, previousLongitude, longitude, 0, 0, 1);

                    BitmapDescriptor icon;
                    float transparency = 0.7f;

                    // Hue 0 (red) marks the first point and hue 240 (blue) the last, both at 0.7
                    // alpha; inner points use the drawable at full opacity. A single point takes
                    // the first-point icon.
                    if (index == 0) icon = BitmapDescriptorFactory.defaultMarker(0.0f);
                    else if (index == recordCount - 1) icon = BitmapDescriptorFactory.defaultMarker(240.0f);
                    else {
                        icon = BitmapDescriptorFactory.fromResource(R.drawable.ic_red_circle);
                        transparency = 1.0f;
                    }

                    LatLng point = new LatLng(latitude / 1e6, longitude / 1e6);
                    MarkerOptions options = new MarkerOptions();
                    options.alpha(transparency);
                    options.position(point);
                    String operator = "Position n°";
                    // Titles count from 1, matching the selectedIndex - 1 lookup in applyAltitude.
                    String title = operator + pointCount;
                    options.title(title);
                    String snippet = TelemetryUtils.getRegionDir() + locationName;
                    options.snippet(snippet);
                    options.icon(icon);
                    Marker marker = googleMap.addMarker(options);
                    markers.add(marker);

                    boundsBuilder.include(point);

                    previousLatitude = latitude;
                    previousLongitude = longitude;
                    totalDistance += segmentDistance;
                }

                reader.close();

                // The statics end at the last point read; the else branch below sets them to home
                // when no point was loaded.
                ComposerActivity.latitude = latitude / 1e6;
                ComposerActivity.longitude = longitude / 1e6;

                // Bounds need at least one included point, hence the count check; 100 is the
                // padding passed to newLatLngBounds.
                if (recordCount != 0)
                    googleMap.animateCamera(CameraUpdateFactory.newLatLngBounds(boundsBuilder.build(), 100));
            }

        } catch (IOException e) {
            e.printStackTrace();
            TelemetryUtils.closeQuietly(reader);
            Log.e("ZZZ", "E/S Erreur !");
        }

        String title;
        // Example: 4000 m at 0.001111 gives about 3600360 ms for timeMsToStr, of which only the
        // first eight characters are shown, plus "4.0 km/h".
        if (pointCount != 0) {
            title = TextFormatter.appendCount(new StringBuilder("Trajet Virtuel de "), pointCount, " Positions");
            TelemetryUtils.showDelayedToast(this, title, 0, 0);
            StringBuilder title1 = new StringBuilder("D : ");
            TextFormatter.appendDivided((int) totalDistance, 1000.0f, title1, " km - Timer : ");
            title1.append(TelemetryUtils.timeMsToStr((long) (totalDistance / speed)).substring(0, 8));
            title1.append(" - V : ");
            title1.append((int) (speed * 36000.0f + 0.5f) / 10.0f);
            title1.append(" km/h");
            title = title1.toString();
        } else {
            latitude = TelemetryUtils.homeLatitude;
            longitude = TelemetryUtils.homeLongitude;
            TelemetryUtils.showDelayedToast(this, "Aucun Trajet Virtuel", 0, 0);
            title = "Composer un Trajet";
        }
        // The summary toast is shown after a 3000 delay, following the count toast.
        TelemetryUtils.showDelayedToast(this, title, 0, 3000);

        // Returns the statics, which are either the last point or the home position.
        return new LatLng(latitude, longitude);
    }

    // Registrar la nueva altitud para modificar el valor correspondiente
    public final void applyAltitude() {

        try {
            // An index outside the list is caught and logged, and pendingAction is set to 1 either
            // way.
            short add = TelemetryUtils.roundToShort(altitude * 1.0f);
            pointElevations.set(selectedIndex - 1, add);
        } catch (Exception e) {
            Log.e("ZZZ", "IO Exception");
            e.printStackTrace();
        }

        pendingAction = 1; // Virtual track file modified!!
    }

    @Override
    public final void onMapReady(GoogleMap map) {

        // The map type comes from TelemetryUtils.minHeartRate, which the menu cycles through 2, 4
        // and 3.
        googleMap = map;
        googleMap.setMapType(TelemetryUtils.minHeartRate);    // Indice du tipo Map

        try {
            // Without location permission, only the my-location layer is skipped and a toast is
            // shown.
            googleMap.setMyLocationEnabled(true);
        } catch (SecurityException e) {
            TelemetryUtils.showDelayedToast(this, " Pas de Position !", 1, 0);
        }

        // Autres propiedades de la Carta
        googleMap.getUiSettings().setZoomControlsEnabled(true);

        initialPosition = new LatLng(TelemetryUtils.homeLatitude, TelemetryUtils.homeLongitude);

        googleMap.setMapType(TelemetryUtils.minHeartRate);    // Indice du tipo Map
        // After centring on home, a CodedAction with code 8 is posted to run on the main thread
        // one second later.
        googleMap.moveCamera(CameraUpdateFactory.newLatLng(initialPosition));

        // Crear un Handler per correr un Processo en onMapReady() Call-back
        new Handler(Looper.getMainLooper()).postDelayed(new androidx.activity.CodedAction(8, this), 1000);

        // Each event kind gets its own ComposerListener instance, and all of them refer back to
        // this activity.
        googleMap.setOnMapClickListener(new ComposerListener(this));          // Set Click Map Listener
        googleMap.setOnMarkerClickListener(new ComposerListener(this));       // Set Click Listener for Markers
        googleMap.setOnInfoWindowClickListener(new ComposerListener(this));   // Set Click Listener for Info Window
        googleMap.setOnInfoWindowLongClickListener(new ComposerListener(this)); // Set Long Click Listener for Info Window
        googleMap.setOnMapLongClickListener(new ComposerListener(this));      // Set Long Click Map Listener
    }

    // Cuando ComposerActivity es destruida  el Virtual Track BIN puede ser guardado
    @Override
    public final void onDestroy() {
        super.onDestroy();

        String message;
        int index;
        String trackFileName = TelemetryUtils.getRefMode().startsWith("R")? TelemetryUtils.getBaseFolder().getAbsolutePath() + TelemetryUtils.buildWkPath(TelemetryUtils.getRegionDir(), "ref/") + "virtual_track.bin" :
                TelemetryUtils.getBaseFolder().getAbsolutePath() + TelemetryUtils.buildWkPath(TelemetryUtils.getRegionDir(), "usr/") + "virtual_track.bin";

        RandomAccessFile out = null;
        try {
            // Runs after super.onDestroy, so the save or delete uses the list contents as they
            // stand at destruction.
            switch (pendingAction) {
                case 2:
                    new File(trackFileName).delete();
                    message = "Fichier Effacé";
                    break;

                case 1:
                    out = new RandomAccessFile(trackFileName, "rw");

                    // The count is written as 0 for now and filled in at the end. The speed uses
                    // the same 100000 scale that loadVirtualTrack divides by, so 0.001111 is
                    // stored as about 111.
                    out.writeShort(0);
                    out.writeShort(TelemetryUtils.roundToShort(speed * 100.0f * 1000));

                    // The loop is driven by markers.size() and indexes both lists, so they must be
                    // at least as long as markers.
                    for (index = 0; index < markers.size(); index++) {
                        out.writeInt((int) (markers.get(index).getPosition().latitude * 1e6));
                        out.writeInt((int) (markers.get(index).getPosition().longitude * 1e6));
                        out.writeShort(pointAltitudes.get(index));
                        out.writeShort(pointElevations.get(index));
                    }
                    // The real count is written last as a short, so more than 32767 points would
                    // not fit.
                    out.seek(0);
                    out.writeShort((short) index);
                    out.close();
                    message = "Tracé Sauvegardé";
                    break;

                default:
                    message = "--";
                    break;
            }

            // "--" marks the no-action case and suppresses the toast.
            if ((message != null) && !message.equals("--")) TelemetryUtils.showDelayedToast(this, message, 0, 0);

        } catch (IOException ioException) {
            ioException.printStackTrace();
            TelemetryUtils.closeQuietly(out);
        }

        // Hands the position and the camera zoom back to TelemetryUtils; this uses googleMap even
        // if the map never became ready.
        TelemetryUtils.homeLatitude = latitude;
        TelemetryUtils.homeLongitude = longitude;
        TelemetryUtils.gpsAccuracy = googleMap.getCameraPosition().zoom;
        TelemetryUtils.defaultTilt = TelemetryUtils.computeViewAngle(zoom, googleMap.getCameraPosition().zoom);
    }

    // Árbol de Menú's Supplementaire au Niveau de AppBar
    @Override
    public final boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        String message = "", title;
        AlertDialog.Builder builder;

        // Reloads the track from disk, dropping any unsaved edits on the map; pendingAction is
        // left unchanged.
        if (id == R.id.action_settings) {// Limpiar el Tracé
            // The three parallel lists are cleared together before reloading from
            // virtual_track.bin. The listed markers and lastMarker are removed from the map here.
            if (lastMarker != null) lastMarker.remove();
            for (Marker marker : markers) marker.remove();

            markers.clear();
            pointAltitudes.clear();
            pointElevations.clear();
            loadVirtualTrack();
        } else if (id == R.id.itemComposer_1) {
            // The cycle is 2 to 4 to 3 to 2, and any other value restarts at 2.
            if (TelemetryUtils.minHeartRate == 2) {
                TelemetryUtils.minHeartRate = 4;
                message = "Hybride";
            } else if (TelemetryUtils.minHeartRate == 4) {
                TelemetryUtils.minHeartRate = 3;
                message = "Plan";
            } else {
                TelemetryUtils.minHeartRate = 2;
                message = "Satellite";
            }

            googleMap.setMapType(TelemetryUtils.minHeartRate);    // Indice du tipo Map
            TelemetryUtils.showDelayedToast(this, "Mode " + message, 0, 0);
            return true;
        } else if (id == R.id.itemComposer_2) {// Effacer el Tracé Actuel aux Menü Supplémentaire

            // The dialog only passes codes (10 for OK, 12 for cancel) to
            // ComposerMenuClickListener, which performs the action.
            builder = new AlertDialog.Builder(ComposerActivity.this, R.style.AlertDialog);
            builder.setTitle("Effacer le Tracé Actuel ? ");
            builder.setPositiveButton(" OK", new ComposerMenuClickListener(this, 10));
            builder.setNegativeButton("Annuler", new ComposerMenuClickListener(this, 12));
            builder.show();
            return true;
        } else if (id == R.id.itemComposer_3) {// Modifier la Vitesse de Parcours

            message = "Modifier la Vitesse de Parcours";
            TelemetryUtils.showDelayedToast(ComposerActivity.this, message, 0, 0);

            Intent intent = new Intent();
            intent.setClass(ComposerActivity.this, InitValueActivity.class);
            intent.putExtra("In", "SPD");

            // editLauncher is shared with the name editor, so requestType 1 is set before launch
            // to mark this request as the speed editor.
            requestType = 1;
            editLauncher.launch(intent);
            return true;
        } else if (id == R.id.itemComposer_4) {// Altitude manuelle ou par Internet au Menü Supplémentaire
            builder = new AlertDialog.Builder(ComposerActivity.this, R.style.AlertDialog);
            builder.setTitle(" Obtenir l'Altitude (m) ? ");
            builder.setNegativeButton("Report Manuel", new ComposerMenuClickListener(this, 0));
            builder.setNeutralButton("Annuler", new DialogOptionClickListener(0));
            builder.setPositiveButton("Requête Internet", new ComposerMenuClickListener(this, 1));
            builder.show();
            return true;
        } else if (id == R.id.itemComposer_5) {// Créer a Nouvelle Pista Virtuelle au Menü Supplémentaire

            message = "Création de la Piste Virtuelle";
            TelemetryUtils.showDelayedToast(ComposerActivity.this, message, 0, 0);
            //  Nom du Nouveau Fichier Trajet
            Intent intent = new Intent(ComposerActivity.this, EditActivity.class);
            // The name editor is launched with requestType 4, and the track-type dialog is shown
            // right away without waiting for its result. Codes 2, 3 and 4 stand for return,
            // outbound and simple tracks.
            intent.putExtra("Text", "");
            intent.putExtra("M", "X");
            requestType = 4;
            editLauncher.launch(intent);

            builder = new AlertDialog.Builder(ComposerActivity.this, R.style.AlertDialog);
            builder.setTitle(" Quel Type de Trajet ? ");
            builder.setPositiveButton("Trajet Retour", new ComposerMenuClickListener(this, 2));
            builder.setNegativeButton("Trajet Aller", new ComposerMenuClickListener(this, 3));
            builder.setNeutralButton("Trajet Simple", new ComposerMenuClickListener(this, 4));
            builder.show();
            return true;
        } else if (id == R.id.itemComposer_6) {// Show/Hide Panoramas au Menü Supplémentaire
            // The first press loads the panoramas onto the map; the next one calls refreshItems
            // and reports its count.
            if (!panoramaMode) {
                message = "Afficher les Panoramas";
                TelemetryUtils.showDelayedToast(ComposerActivity.this, message, 0, 0);
                TelemetryUtils.loadPanoramas(this, googleMap, "", panoramaList, 2);
            } else {
                TelemetryUtils.showDelayedToast(this, TelemetryUtils.refreshItems(panoramaList) + " Panoramas de Régions", 0, 0);
            }
            panoramaMode = !panoramaMode;
        }
        else if (id == R.id.itemComposer_7) {// Effacer le Panorama Selecteuro au Menü Supplémentaire
            builder = new AlertDialog.Builder(ComposerActivity.this, R.style.AlertDialog);
            builder.setTitle(" Effacer des Panorama(s) ? ");
             // Code 5 deletes the last viewed panorama, 6 deletes all, and 11 cancels.
             builder.setPositiveButton("Dernier Consulté", new ComposerMenuClickListener(this, 5));
             builder.setNeutralButton("Tous", new ComposerMenuClickListener(this, 6));
             builder.setNegativeButton("Annuler", new ComposerMenuClickListener(this, 11));
             builder.show();
        } else if (id == R.id.itemComposer_8) {// Change Map Touch: Traject ou Panorama au Menü Supplémentaire

            // The toast names the mode being entered: trackMode true means panorama touch mode, as
            // onPrepareOptionsMenu shows.
            title = trackMode ? "Mode TRAJET" : "Mode PANORAMA";
            TelemetryUtils.showDelayedToast(this, title, 0, 0);
             trackMode = !trackMode;
        } else {
            // Unrecognised items return true here; the reset, panorama and touch-mode items fall
            // through to the superclass.
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    // Appelé lorsque l'activité est créée pour la première fois.
    // C'est ici que vous pouvez effectuer l'initialisation classique
    // comme l'inflation de la vue utilisateur, l'attachement des écouteurs, etc.
    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The last character of the region directory, its separator, is dropped for the title, so
        // an empty region directory would throw.
        setContentView(R.layout.layout_composer);
        // Changer le titre du Layout
        String value = getResources().getString(R.string.title_activity_composer)
                + " :  " + TelemetryUtils.getRegionDir().substring(0, TelemetryUtils.getRegionDir().length() - 1);
        setTitle(value);

        // NETWORK-connecting state
        connectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        // getMapAsync leads to onMapReady, which sets googleMap.
        SupportMapFragment mapFragment = ((SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.map_comp));
        if (mapFragment != null) mapFragment.getMapAsync(this);
    }

    // main composer menu (Action bar)
    @Override
    public final boolean onCreateOptionsMenu(Menu menu) {
        // Gonfle el menu; Éste agrega les éléments na Action Bar si éste está disponible.
        getMenuInflater().inflate(R.menu.composer, menu);
        // The inflated composer menu supplies every item that onPrepareOptionsMenu looks up.
        return super.onCreateOptionsMenu(menu);
    }

    // Método principal para a actualización al clic en la opción del menú
    @Override
    public final boolean onPrepareOptionsMenu(Menu menu) {
        // findItem results are used without null checks, so the composer menu must define all six
        // items.
        MenuItem menuItem1 = menu.findItem(R.id.itemComposer_2); // Effacement du Tracé Actuel
        MenuItem menuItem2 = menu.findItem(R.id.itemComposer_3); // Modifier la Vitesse d'écoulement
        MenuItem menuItem3 = menu.findItem(R.id.itemComposer_5); // Création d'un Nouveau Tracé
        MenuItem menuItem4 = menu.findItem(R.id.itemComposer_6); // Show/Hide Panoramas
        MenuItem menuItem5 = menu.findItem(R.id.itemComposer_7); // Effacement de Panorama(s)
        MenuItem menuItem6 = menu.findItem(R.id.itemComposer_8); // Change Map Touch: Traject => Panorama

        // The panorama item stays enabled in both modes; only its title follows panoramaMode.
        menuItem4.setEnabled(true);
        menuItem4.setTitle( getString( !panoramaMode ? R.string.composer_settings_item_6 : R.string.composer_settings_item_8 ));
        // In panorama touch mode the track-editing items are disabled and panorama deletion is
        // enabled; in track mode it is the reverse.
        if (trackMode) {
            menuItem6.setTitle( getString(R.string.composer_settings_item_10));
            menuItem1.setEnabled(false);
            menuItem2.setEnabled(false);
            menuItem3.setEnabled(false);
            menuItem5.setEnabled(true);
        } else { // Mode Trajet
            menuItem6.setTitle( getString(R.string.composer_settings_item_9));
            menuItem1.setEnabled(true);
            menuItem2.setEnabled(true);
            menuItem3.setEnabled(true);
            menuItem5.setEnabled(false);
        }

        return super.onPrepareOptionsMenu(menu);
    }
}
