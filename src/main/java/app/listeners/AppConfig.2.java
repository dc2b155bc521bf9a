package app.listeners;
import android.content.Context;
import android.util.Log;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.UUID;

public abstract class AppConfig {

    /**
     * Bluetooth standard 16-bit UUIDs in the base UUID: 0x2A37 Heart Rate Measurement, 0x2A5F PLX
     * Continuous Measurement and 0x2A35 Blood Pressure Measurement. clientConfigUuid (0x2902) is
     * the descriptor written to turn on notifications. fromString ignores case, so the capital F
     * in 2a5F matches.
     */
    public static final UUID heartRateUuid = UUID.fromString("00002a37-0000-1000-8000-00805f9b34fb");

    public static final UUID pulseOximeterUuid = UUID.fromString("00002a5F-0000-1000-8000-00805f9b34fb");

    public static final UUID bloodPressureMeasurementUuid = UUID.fromString("00002a35-0000-1000-8000-00805f9b34fb");

    public static final UUID clientConfigUuid = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");

    /**
     * Thirty-second steps from 0:30 to 10:00, followed by an empty last entry, for 21 entries.
     * Index i stands for (i + 1) * 30 seconds.
     */
    public static final String[] durationLabels = {"0:30", "1:00", "1:30", "2:00", "2:30", "3:00", "3:30", "4:00", "4:30", "5:00",
            "5:30", "6:00", "6:30", "7:00", "7:30", "8:00", "8:30", "9:00", "9:30", "10:00", ""};
    public static String statusText = "";
    public static int sampleCount = 0;
    /**
     * Guards the getters and setters below; code that reads or writes the fields directly bypasses
     * it.
     */
    public static final Object lock = new Object();
    public static int count = 0;
    public static long lastTimestamp = 0L;
    public static float cadence = 0.0F;
    public static int altitudeIndex = 0;
    public static String errorLabel = "\u274c";
    public static float currentSpeed = 0.0F;
    public static boolean active = true;
    public static float accuracy = 0.0F;
    public static short currentPage = 0;
    public static long startTime = 0L;
    public static int coordinateMode = 0;
    public static String headerText = "";
    public static String subtitleText = "";
    public static short pointIndex = 0;
    public static short pageCount = 0;
    public static float filteredSpeed = 0.0F;
    public static boolean recording = false;
    public static boolean gpsEnabled = false;
    public static float speedFactor = 1.7F;
    public static byte displayMode = 0;
    public static int refreshDelay = 333;
    public static short wheelCircumference = 2240;
    public static short lowThreshold = 94;
    public static short highThreshold = 99;
    public static short calibrationValue = 377;
    public static float scaleFactor = 1.0F;
    public static int errorCount = 0;
    public static float minSpeed = 4.0F;
    public static float lowLimit = 130.0F;
    public static float highLimit = 160.0F;
    public static boolean cleaned = false;
    public static boolean recordMode = false;
    public static String shareFolder = "/ShareViaWiFi/";
    public static String apiKey = "API_KEY";
    public static float bearing = 0.0F;
    public static byte statusCode = 0;
    public static boolean firstLaunch = true;
    public static String regionName = "";
    public static short tripNumber = 0;
    public static boolean collectMode = false;
    public static short unitMode = 1;
    public static double homeLatitude = 48.858391;
    public static double homeLongitude = 2.294426;
    public static int defaultTilt = 90;
    public static String lastAddress = "";
    public static float trajetZoom = 13.0F;
    public static String trackDirectory = "";
    public static String selectedTrack = "";
    public static boolean flowEnabled = false;
    public static int showAlarm = 0;
    public static boolean prefMode = false;

    public static float getSpeed() {
        synchronized (lock) {
            return filteredSpeed;
        }
    }

    /**
     * The base angle grows with zoom: 30 up to zoom 10, then linear to 45 at 14, then linear to
     * 67.5 at 15.5, and 67.5 above that. The pieces meet, so there is no jump. Level 0 gives 0,
     * level 1 a third, level 2 two thirds, and any other level the full base, all truncated to
     * int. Example: zoom 12 at level 2 gives 37.5 * 0.666, which is 24.
     */
    public static int computeViewAngle(final int level, final float zoom) { //Angle of view depends on distribution and zoom
        float angViewBase;
        if (zoom > 15.5f) {
            angViewBase = 67.5f;
        }
        else if (zoom >= 14f) {
            angViewBase = (zoom - 14f) / 1.5f * 22.5f + 45f;
        }
        else if (zoom >= 10f) angViewBase = (zoom - 10f) / 4f * 15f + 30f;
        else angViewBase = 30f;

        if (level == 0) return 0;
        if (level == 1) return (int) (angViewBase * 0.333f);
        if (level == 2) return (int) (angViewBase * 0.666f);
        return (int) angViewBase;
    }

    public static void setApiKey(String apiKey2) {
        synchronized (lock) {
            apiKey = apiKey2;
        }
    }

    public static void setPanoramaId(int curPano) {
        synchronized (lock) {
            coordinateMode = curPano;
        }
    }

    public static void setCurrentPage(short ps) {
        synchronized (lock) {
            currentPage = ps;
        }
    }

    public static void setSelectedIndex(int selIndex) {
        synchronized (lock) {
            altitudeIndex = selIndex;
        }
    }

    public static void setMode(int i) {
        synchronized (lock) {
            errorCount = i;
        }
    }

    public static float getAccuracy() {
        synchronized (lock) {
            if (accuracy >= 0) {

                // Rounds to one decimal, half away from zero, because the int cast truncates
                // toward zero. Example: 2.36 gives 2.4. For -2.36, -24.1 is cast to -24, giving
                // -2.4.
                return (int) (accuracy * 10 + 0.5f) / 10f;
            }
            return (int) (accuracy * 10 + -0.5f) / 10f;
        }
    }

    /**
     * Reads the 16 bits as unsigned (0 to 65535) and scales by 0.02, giving 0 to 1310.7. Example:
     * -1 becomes 65535, giving 1310.7; 100 gives 2.0.
     */
    public static float decodeScaledShort(short value){
        int absValue=0;
        if (value<0) {
            absValue = value + 32768;
            absValue += 32768;
        } else absValue = value;
        return 2f*(absValue)/100f;
    }

    public static String getErrorMark() {
        synchronized (lock) {
            return errorLabel;
        }
    }

    /**
     * Only indices 0 to 4 show a label; any other value returns without a toast.
     */
    public static void showMetricLabel(Context context, final int labelIndex) {
        String toast;
        if (labelIndex == 0) toast = "Néant";
        else if (labelIndex == 1) toast = "Performances";
        else if (labelIndex == 2) toast = "Positionnement";
        else if (labelIndex == 3) toast = "Environnement";
        else if (labelIndex == 4) toast = "Détail";
        else return;
        showDelayedToast(context, toast, 2, 0);
    }

    // part 1 adds a panorama, part 0 removes the one near the given point, any other value deletes the file
    public static String updatePanoramaFile(Context context, int latitude, int longitude, int rotation, int tag, int part, String prefix) {
        String panoramas;
        RandomAccessFile pan;
        int dist, bPrints = 0;

        // An empty prefix selects the region file panoramas.bin. Any other prefix selects
        // "<prefix>-panoramas.bin" in the same folder, with the smaller duplicate distance.
        if (prefix.isEmpty()) {
            panoramas = getBaseFolder().getAbsolutePath() + getDataPath(getRegionDir()) + "/panoramas.bin";
            dist = 30;
        } else {
            panoramas = getBaseFolder().getAbsolutePath() + getDataPath(getRegionDir()) + prefix + "-panoramas.bin";
            dist = 3; // smallest accuracy
        }

        File strF = new File(panoramas);

        if (part == 1) {
            try {
                pan = new RandomAccessFile(panoramas, "rw");

                if (pan.length() == 0) { //int header, header struct. created in sequence
                    pan.writeInt(0);
                    bPrints = 0;

                } else {
                    bPrints = pan.readInt();
                    for (int n1 = 0; n1 < bPrints; n1++) {
                        try {
                            // A new panorama is refused when chkBPoint against any stored point is
                            // below dist: 30 for the region file, 3 for a trip file.
                            if (chkBPoint(latitude, pan.readInt(), longitude, pan.readInt(), 0, 0, 1) < dist) {
                                // Skips both shorts of the matching record; nothing is added.
                                pan.readInt();
                                return "Ce Panorama existe déjà !";
                            }
                            pan.readInt(); //getting to the next record
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }

                    // The scan moved the pointer, so returning to just after the header makes the
                    // append offset independent of where the scan stopped.
                    pan.seek(4);
                }

                // Records are 12 bytes each after the 4-byte count, so offset 4 plus bPrints * 12
                // is the end of the last record. For a new file, the header write already left the
                // pointer at 4. Example: with 3 records the append starts at 40.
                pan.seek(bPrints * 12L + pan.getFilePointer());//goto next to last element(can be empty file)
                pan.writeInt(latitude);
                pan.writeInt(longitude);
                pan.writeShort(rotation);
                pan.writeShort(tag);
                pan.seek(0);
                bPrints++;
                pan.writeInt(bPrints);

                pan.close();
            } catch (IOException e) {
                showDelayedToast(context, "E/S Erreur !", 1, 0);
                e.printStackTrace();
            }
        } else {
            if (part == 0) { // on efface les points à proximité

                try {

                    boolean dejaPosed = false;
                    if (strF.exists()) {
                        pan = new RandomAccessFile(panoramas, "rw");

                        if (pan.length() != 0) {
                            bPrints = pan.readInt();
                            int apos = 0;
                            for (int r = 1; r <= bPrints; r++) {
                                if (chkBPoint(latitude, pan.readInt(), longitude, pan.readInt(), 0, 0, 1) < dist) {
                                    pan.readInt();
                                    dejaPosed = true;
                                    apos = r;
                                    break;
                                }
                                pan.readInt();
                            }
                            // The loop stops right after matching record r, so bPrints - apos is
                            // the number of records behind it. Each of them must move up one slot
                            // to close the gap.
                            int currentPos = bPrints - apos;
                            if (currentPos != 0) {
                                int strLat, strLon;
                                short strCay, strDax;
                                // move each following record one place back
                                for (int i = 0; i < currentPos; i++) {
                                    strLat = pan.readInt();
                                    strLon = pan.readInt();
                                    strCay = pan.readShort();
                                    strDax = pan.readShort();
                                    // After a 12-byte record is read, the pointer sits 12 bytes
                                    // past its start. Stepping back 24 lands on the previous slot.
                                    // Writing 12 bytes returns the pointer to the record just
                                    // read, and +12 moves on. Example: the record at 40 is read
                                    // (pointer 52), rewritten at 28 (pointer 40), then the pointer
                                    // moves to 52.
                                    pan.seek(pan.getFilePointer() - 24);
                                    pan.writeInt(strLat);
                                    pan.writeInt(strLon);
                                    pan.writeShort(strCay);
                                    pan.writeShort(strDax);
                                    pan.seek(pan.getFilePointer() + 12);//go to next
                                }
                                pan.seek(0);
                                bPrints--;
                                pan.writeInt(bPrints);
                                if (pan.length() >= 12) pan.setLength(pan.length() - 12);
                                pan.close();
                            } else if (bPrints == 1 && dejaPosed) {
                                strF.delete();
                            } else if (pan.length() >= 12) {
                                pan.setLength(pan.length() - 12);
                                pan.seek(0);
                                pan.writeInt(1);
                            }
                        }
                    }
                } catch (IOException e) {
                    showDelayedToast(context, "E/S Erreur !", 1, 0);
                    e.printStackTrace();
                }
            } else {
                if (strF.exists()) {
                    strF.delete();
                }
            }
        }

        // This is the count after the change: one more after an add, one less after a shift. It is
        // 0 when any other part deletes the file.
        return bPrints + " Panorama(s)";
    }

    // part 1 centres the camera on the panoramas, part 2 fits them in view
    public static void loadPanoramas(Context context, G.a_2 mapController, String time,
                                            ArrayList mapObjects, int part) {
        int bPoints = 0;
        n0.b worldBoundsBuilder = new n0.b();
        String fileName, mapDir1;
        // Cleared first so the list holds only this file's markers.
        mapObjects.clear();

        if (time.isEmpty()) {
            fileName = "/panoramas.bin";
            mapDir1 = getBaseFolder().getAbsolutePath() + getDataPath(getRegionDir()) + fileName;
        } else {
            fileName = "-panoramas.bin";
            mapDir1 = getBaseFolder().getAbsolutePath() + getDataPath(getRegionDir()) + time + fileName;
        }
        try {
            RandomAccessFile pan = new RandomAccessFile(mapDir1, "r");
            if (pan.length() != 0) {
                bPoints = pan.readInt();
                if (bPoints != 0) {
                    long latPan = 0, lonPan = 0;
                    for (int ni = 1; ni <= bPoints; ni++) {
                        int latE6 = pan.readInt();
                        int lonE6 = pan.readInt();
                        short strAlti = pan.readShort();
                        // Skips the tag; only the first short of the record is kept.
                        pan.readShort();

                        // The sums are long because microdegree ints overflow an int quickly: 44
                        // points near 48,858,391 already pass 2,147,483,647.
                        latPan += latE6;
                        lonPan += lonE6;
                        double strLat = latE6 / 1E06;
                        double strLon = lonE6 / 1E06;
                        String id = formatLabel(describeAddress(context, strLat, strLon, 5));
                        // A description ending in "!" is dropped, so the snippet shows only the
                        // region directory.
                        if (id.endsWith("!")) {
                            id = "";
                        }
                        LatLng nearLocation = new LatLng(strLat, strLon);

                        n0.d_2 markerOptions = new n0.d_2();
                        markerOptions.m = 1f;
                        markerOptions.a = nearLocation;
                        markerOptions.b = "Panorama n°" + ni;
                        markerOptions.c = getRegionDir() + id;
                        markerOptions.m = 0.7f;
                        markerOptions.n = 1f;
                        markerOptions.j = strAlti;
                        markerOptions.d = m0.e.n(210f);
                        mapObjects.add(mapController.f(markerOptions));

                        worldBoundsBuilder.b(nearLocation);

                    }
                    // Part 1 uses the mean of all points as the camera target. Part 2 fits the
                    // bounds of all markers instead. Any other part places the markers without
                    // moving the camera.
                    double averageLatMarkers = latPan / 1E06 / (float) bPoints;
                    double averageLonMarkers = lonPan / 1E06 / (float) bPoints;
                    LatLng center = new LatLng(averageLatMarkers, averageLonMarkers);
                    if (part == 2) {
                        mapController.g(m0.e.w(worldBoundsBuilder.a()));
                    } else if (part == 1) {
                        mapController.g(
                                m0.e.u(new CameraPosition(center, mapController.y().b, defaultTilt, 0.0F)));
                    }
                } else {
                    new LatLng(homeLatitude, homeLongitude);
                }
            }

            pan.close();
        } catch (SecurityException | IOException e) {
            e.printStackTrace();
        }

        // Also reached when the file is missing: bPoints stays 0 and the message reports 0. The
        // region name loses its last character here.
        showDelayedToast(context, time.isEmpty()
                ? getRegionDir().substring(0, getRegionDir().length() - 1) + " : " + bPoints + " Panorama(s) de Région"
                : formatLabel(time) + " : " + bPoints + " Panorama(s) de Trajet", 0, 0);
    }

    // psl[0] is the current panorama number, psl[1] the number of panoramas
    public static LatLng cyclePanoramaPosition(Context context, short[] psl, String time, boolean nextBtn) {
        int strLat, strLon;
        RandomAccessFile pan;
        String fileName, mapDir1;
        if (time.isEmpty()) {
            fileName = "/panoramas.bin";
            mapDir1 = getBaseFolder().getAbsolutePath() + getDataPath(getRegionDir()) + fileName;
        } else {
            fileName = "-panoramas.bin";
            mapDir1 = getBaseFolder().getAbsolutePath() + getDataPath(getRegionDir()) + time + fileName;
        }
        LatLng nearLocation = null;
        try {
            File fileInfo = new File(mapDir1);
            if (fileInfo.exists()) {
                pan = new RandomAccessFile(mapDir1, "r");
                // Steps wrap around: next from psl[1] returns to 1, and previous from 1 jumps to
                // psl[1]. psl[0] is updated in place so the caller keeps the new position. psl[1]
                // is taken as the record count; the file header is not read.
                if (nextBtn) {
                    if (psl[0] < psl[1]) psl[0] = (short) (psl[0] + 1);
                    else psl[0] = 1;
                } else {
                    if (psl[0] > 1) psl[0] = (short) (psl[0] - 1);
                    else psl[0] = psl[1];
                }
                // Records are 12 bytes after a 4-byte count, so panorama n starts at (n - 1) * 12
                // + 4; n = 3 gives 28.
                pan.seek((psl[0] - 1) * 12 + 4);//go to current Panorama
                strLat = pan.readInt();
                strLon = pan.readInt();
                pan.readShort();
                pan.readShort();
                double latitude = strLat / 1E06;
                double longitude = strLon / 1E06;
                nearLocation = new LatLng(latitude, longitude);
                String currentSpotName = formatLabel(describeAddress(context, latitude, longitude, 6));
                // A description starting with "Sans" is replaced by the panorama number alone.
                if (currentSpotName.startsWith("Sans"))
                    currentSpotName = "Panorama n°" + psl[0];
                else {
                    currentSpotName += "(n°" + psl[0] + ")";
                }

                showDelayedToast(context, currentSpotName, 0, 0);

                pan.close();

            } else showDelayedToast(context, " Pas de Fichier !", 1, 0);
        } catch (IOException e) {
            showDelayedToast(context, " Pas de Fichier !", 1, 0);
            e.printStackTrace();
            Log.e("ZZZ", "E/S Erreur !");
        }
        // Null when the file is missing or cannot be read.
        return nearLocation;
    }

    // places a marker for each recorded track start and returns their mean position
    public static LatLng loadTrajetCenter(Context context, G.a_2 mapController, String prefix, boolean windowMess) {
        l0.a_2 iconDraw = m0.e.n(30.0F);
        String mapDir1 = getBaseFolder().getAbsolutePath() + "/trackstart.bin";
        long latSum = 0L, lonSum = 0L;
        int trackCount = 0;
        n0.b worldBoundsBuilder = null;
        if (new File(mapDir1).exists()) {
            try {
                RandomAccessFile rti = new RandomAccessFile(mapDir1, "r");
                // bounds of the track starts, in microdegrees
                int minLat = 180000000, maxLat = -180000000, minLon = 180000000, maxLon = -180000000;
                if (rti.length() != 0) {
                    trackCount = rti.readInt();
                    // trackstart.bin holds an int count, then a UTF track directory (also stored
                    // in trackDirectory), then 10-byte records. Each record is an int lat and an
                    // int lon in microdegrees, a short index into the sorted directory listing, a
                    // short heading and a short trip number.
                    String trackDir = trackDirectory = rti.readUTF();
                    File[] trajetsList = new File(trackDir).listFiles();
                    worldBoundsBuilder = new n0.b();
                    if (trajetsList != null) {
                        // loc indexes this listing, and listFiles gives no fixed order, so sorting
                        // keeps the indexes pointing at the same files.
                        Arrays.sort(trajetsList);
                        for (int ni = 0; ni < trackCount; ni++) {
                            int strLat = rti.readInt();
                            int strLon = rti.readInt();
                            short loc = rti.readShort();
                            short strHead = rti.readShort();
                            short strTrip = rti.readShort();

                            latSum += strLat;
                            lonSum += strLon;
                            if (strLat < minLat) minLat = strLat;
                            if (strLat > maxLat) maxLat = strLat;
                            if (strLon < minLon) minLon = strLon;
                            if (strLon > maxLon) maxLon = strLon;

                            // Records whose index is past the listing still count toward the mean,
                            // the bounds and trackCount, but get no marker.
                            if (loc >= trajetsList.length) continue;

                            String name = trajetsList[loc].getName();
                            // Drops the last 11 characters of the file name for the label.
                            String nip = name.substring(0, name.length() - 11);
                            // iconDraw is not reset per record, so a name with none of the three
                            // suffixes keeps the previous record's icon (30 for the first). A stem
                            // ending in "-vrt" overrides the suffix icon.
                            String at = "";
                            if (name.endsWith("-to.bin")) {
                                at = " AL↑"; //montée
                                iconDraw = m0.e.n(0.0F);
                            } else if (name.endsWith("-fr.bin")) {
                                at = " RT↓";
                                iconDraw = m0.e.n(240.0F);
                            } else if (name.endsWith("-rd.bin")) {
                                at = " TS↺";
                                iconDraw = m0.e.n(30.0F);
                            }
                            if (nip.endsWith("-vrt")) {
                                iconDraw = m0.e.n(300.0F);
                            }

                            LatLng trajetCenter = new LatLng(strLat / 1E06, strLon / 1E06);
                            n0.d_2 markerOptions = new n0.d_2();
                            markerOptions.m = 1f;
                            markerOptions.d = iconDraw;
                            markerOptions.a = trajetCenter;
                            markerOptions.b = "Trajet n°" + strTrip;
                            markerOptions.c = prefix + formatLabel(nip) + at;
                            n0.c_2 marker = mapController.f(markerOptions);
                            worldBoundsBuilder.b(trajetCenter);
                            if (marker != null) {
                                marker.i(strHead);
                            }
                        }
                    }
                }
                rti.close();
                trajetZoom = computeZoomFromSpacing(minLat, maxLat, minLon, maxLon, 3, false);
            } catch (IOException e) {
                e.printStackTrace();
                Log.e("ZZZ", "E/S Erreur !");
            }
        }
        if (trackCount != 0 && windowMess) {
            showDelayedToast(context,
                    getRegionDir().substring(0, getRegionDir().length() - 1) + " : " + trackCount + " Trajet(s) ", 0, 0);
        }
        if (trackCount != 0) {
            worldBoundsBuilder.a();
            // Mean of all track starts, computed from the long sums. The method returns null when
            // there are no tracks.
            return new LatLng(latSum / 1E06 / (float) trackCount, lonSum / 1E06 / (float) trackCount);
        }
        return null;
    }

}
