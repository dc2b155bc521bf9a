/*
 * Plots one or two recorded track files in a GraphicView, with menu and key choices for the
 * quantity, the direction and the media played alongside. Each reload runs loadFileNames,
 * resetSensors, then loadTrack, which opens the files, caps their point counts and calls readTrack
 * on the primary file and, in two-way mode, on the secondary with the point index carried on.
 * readTrack follows each file's record chain, fills four series per point and copies header fields
 * and statistics into the view. Static fields such as graphicMode, axisIndex and wayMode outlive
 * the activity and steer each reload.
 */
package com.lorlevia;

import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.MediaController;
import android.widget.VideoView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.text.SimpleDateFormat;
import java.util.Locale;
import java.util.Objects;
import java.util.Timer;

import app.listeners.ActivityDelayTask;
import app.listeners.LongClickHandler;
import common.RecordReplayUtils;
import app.listeners.TelemetryFrame;
import app.listeners.VideoSeekListener;

/**
 * Affiche sous forme de graphes les séries enregistrées d'un trajet (aller, retour ou les deux),
 * avec synchronisation optionnelle de l'audio, de la vidéo ou des photos.
 */
public class GraphicActivity extends AppCompatActivity {

    /**
     * Title shown in the action bar after trackLabel; set from the "Title" extra in onCreate.
     */
    public static String title;
    /**
     * "0", "1" or "2" as set by loadFileNames from wayMode, and passed to the view with setWay;
     * onCreate parses the "Way" extra from it into wayMode.
     */
    public static String way;
    /**
     * 0 plots the primary (outbound or single) file, 1 the return file, 2 both; being static, the
     * last choice carries over to the next instance of this activity.
     */
    public static short wayMode;
    /**
     * Point count of the primary file, capped at 2992 by loadTrack; readTrack stops its loop at
     * the smaller of this and the count in the file itself.
     */
    public static int pointCount;
    /**
     * Point count of the secondary file, cut by loadTrack so that it and pointCount together stay
     * within 2992, and never below 0.
     */
    public static int secondaryPointCount;
    /**
     * Overwritten with each record's cumulative distance while reading, so after the primary read
     * it holds the primary's last value, which readTrack then uses as baseDistOffset for the
     * secondary file.
     */
    public static int totalDistance;
    /**
     * Stored altitude of the first primary record; series 2 is plotted relative to it.
     */
    public static float initAltitude;
    /**
     * Pressure of the first primary record reduced to sea level; also the reference for series 12.
     */
    public static float seaPressure;
    /**
     * Per-load counters of records whose firstFlagBit is 1, 2, 0 or 4; loadTrack zeroes them and
     * both files of a two-way load add to them.
     */
    public static short typeCount1;
    public static short typeCount2;
    public static short typeCount0;
    public static short typeCount4;
    /**
     * Selects what readTrack writes into series 3 (dataType 0 to 23; any other value plots 0); the
     * menu items set it.
     */
    public static int graphicMode;
    /**
     * Prefix of the activity title, built by loadTrack from a header byte of the primary file.
     */
    public static String trackLabel = "";
    /**
     * 0 plots the vector length of gravity, acceleration and rotation, 1 the Z, 2 the X and 3 the
     * Y component; the menu advances it after each load, wrapping from 3 to 0.
     */
    public static int axisIndex;
    /**
     * Latitude and longitude of the primary file's first point, the origin for maxDistance and
     * series 10; the secondary file is measured from the same origin.
     */
    public static int refX;
    public static int refY;
    /**
     * When true, the volume keys look for a photo at the new cursor time; onKeyDown clears it on
     * back.
     */
    public static boolean keepVideo;
    /**
     * Suffix index for media file names: 1 primary, 2 return, 3 when primary and secondary paths
     * are equal.
     */
    public static int trackIndex = 1;

    /**
     * The GraphicView from the layout, cast at each use; readTrack writes series and statistics
     * into it.
     */
    public View graphView;
    /**
     * Start times read from the header dates of the primary and secondary files; item 6 adds the
     * audio seek position to them for its toast.
     */
    public long startTimeTo;
    public long startTimeFrom;
    /**
     * Reference paths; the Alt paths built by buildGuiPath are opened instead when pathChoice is
     * 2.
     */
    public String primaryPath = "";
    public String secondaryPath = "";
    public String primaryPathAlt = "";
    public String secondaryPathAlt = "";
    /**
     * Rebuilt before each use from the time label and a trackIndex suffix, ending in .3gp for
     * audio or .mp4 for video.
     */
    public String videoPath = "";
    /**
     * Created from the .3gp path; released and replaced when the direction or audio track changes,
     * and released in onDestroy.
     */
    public MediaPlayer audioPlayer = null;
    /**
     * Opened by loadTrack on each call and closed by readTrack when it finishes or fails, so a
     * reference left here is not read again.
     */
    public RandomAccessFile primaryFile = null;
    public RandomAccessFile secondaryFile = null;
    /**
     * Magnetic field choice: 0 vector length, 1 Z, 2 X, 3 Y; any other value repeats the previous
     * record's value. It is also copied into RecordReplayUtils.errorCount under the shared lock.
     */
    public int sensorMode = 0;
    public FrameLayout videoFrame = null;
    public VideoView videoView = null;
    public ImageView imageView = null;
    /**
     * 1 opens the reference paths, 2 the alternative ones; item 4 toggles it and loadTrack falls
     * back to 1 when the primary file has no points.
     */
    public short pathChoice = 1;
    public boolean secondaryMode = false;
    /**
     * accMode as it was when onCreate ran; onDestroy puts it back after onCreate overrides it from
     * the "File" extra.
     */
    public boolean savedFlag = false;
    /**
     * True until the first loadTrack; only later loads ask the view to recompute its series and
     * redraw.
     */
    public boolean firstLoad = true;
    /**
     * When true, azimuths above 1800 are moved down by 3600, so 2700 plots as -900.
     */
    public boolean azimuthWrap = false;
    /**
     * True while video, audio or a photo is shown; the volume keys then resize the video frame and
     * the menu key closes the media instead of changing the graph.
     */
    public boolean mediaOn = false;
    /**
     * Sign of the video frame resize: each step adds zoomStep * 64 pixels to width and height, so
     * 1 grows and -1 shrinks.
     */
    public int zoomStep = 1;
    public boolean horizontalFlag = true;
    /**
     * Runs ActivityDelayTask every 2 s once audio starts; cancelled on direction changes, search,
     * item 8 and destruction.
     */
    public Timer syncTimer = null;
    public boolean audioSynced = false;
    /**
     * Sign of the last 30 s jump of the video controller: 1 forward, -1 back (VideoSeekListener).
     */
    public int seekDirection = 0;
    /**
     * Formats a header start date plus the audio seek offset in milliseconds for the toast of item
     * 6.
     */
    public final SimpleDateFormat timeFormat = new SimpleDateFormat("HH:mm:ss", Locale.US);
    /**
     * Set from the first record of each file read: true when its pressure is nonzero; it swaps the
     * sources of series 1 and of series 3 for dataType 9.
     */
    public boolean barometerValid = true;
    /**
     * Synchro audio : 0 = désactivée, 1 = activée
     */
    public int audioSyncState = 0;
    /**
     * Last values read by readTrack, after the scaling it applies; onPrepareOptionsMenu disables
     * the matching menu items when they are zero.
     */
    public int humidityRaw = 0;
    public int tempRaw = 0;
    public int pressureRaw = 0;
    public int heartRaw = 0;
    public int oxygenRaw = 0;

    /**
     * Maps an event code to a fixed series-3 level for dataType 17: codes come in runs of four
     * (9-12, 17-20 and so on), 97-108 form one run returning -2000, and any other code returns 0.
     * The byte is signed, so codes above 127 arrive negative and also give 0. Example: 50 lies in
     * 49-52 and gives 10000, while 53 gives 0.
     */
    public static int getSensorOffset(byte eventCode) {
        if ((eventCode >= 9 && eventCode <= 12)) {
            return 2000;
        } else if ((eventCode >= 17 && eventCode <= 20)) {
            return 5000;
        } else if ((eventCode >= 25 && eventCode <= 28)) {
            return 3000;
        } else if ((eventCode >= 33 && eventCode <= 36)) {
            return -5000;
        } else if ((eventCode >= 41 && eventCode <= 44)) {
            return 3000;
        } else if ((eventCode >= 49 && eventCode <= 52)) {
            return 10000;
        } else if ((eventCode >= 57 && eventCode <= 60)) {
            return 3000;
        } else if ((eventCode >= 65 && eventCode <= 68) || (eventCode >= 73 && eventCode <= 76) ||
                (eventCode >= 81 && eventCode <= 84) || (eventCode >= 89 && eventCode <= 92) ||
                (eventCode >= 97 && eventCode <= 104) || (eventCode >= 105 && eventCode <= 108)) {
            return -2000;
        } else if ((eventCode >= 113 && eventCode <= 116)) {
            return 10000;
        } else if ((eventCode >= 121 && eventCode <= 124)) {
            return 3000;
        }
        return 0;
    }

    /**
     * Lit les points d'un fichier de trajet et alimente les séries du graphe.
     *
     * @return le nombre de points lus
     */
    public final int readTrack(RandomAccessFile dataFile, int entryIndex, int dataType, String pathType) {
        // Reset for every file; only the secondary file's first point replaces it with
        // pendingTrackOffset.
        RecordReplayUtils.trackOffset = 0.0F;
        // Points fully processed, returned to the caller; loadTrack uses the primary's count as
        // the secondary's first series index. On an IOException the count reached so far is
        // returned.
        int compteurPoint = 0;
        try {
            dataFile.seek(0L);
            // The leading short is the point count; when it is 0 the count is the int that
            // follows, read again below.
            int headerCode = dataFile.readShort();

            int primaryFileFlag;
            int baseDistOffset;
            // entryIndex 0 marks the primary file: it sets cumulativeHeaderSize, clears
            // maxDistance and starts distances at 0. Any other start index is the secondary, which
            // adds its header int, offsets distances by the primary's last cumulative distance and
            // passes 2 as primaryFileFlag to the view's per-direction setters.
            if (entryIndex == 0) {
                RecordReplayUtils.cumulativeHeaderSize = dataFile.readInt();
                ((GraphicView) this.graphView).maxDistance = 0;
                baseDistOffset = 0;
                primaryFileFlag = 1;
            } else {
                RecordReplayUtils.cumulativeHeaderSize += dataFile.readInt();
                baseDistOffset = totalDistance;
                primaryFileFlag = 2;
            }
            // A zero short means the count is the int at offset 2, as writeHeader stores it.
            if (headerCode == 0) headerCode = RecordReplayUtils.readIntAt(dataFile, 2);
            // loadTrack has capped both counts to the 2992 points the graph keeps.
            headerCode = Math.min(headerCode, entryIndex == 0 ? pointCount : secondaryPointCount);

            // After this call the stream sits where the first record's latitude and longitude are
            // read; only the primary file keeps them as the distance origin.
            RecordReplayUtils.readDirectoryEntry(dataFile, 0);
            int firstLatitude = dataFile.readInt();
            int firstLongitude = dataFile.readInt();
            if (entryIndex == 0) {
                refX = firstLatitude;
                refY = firstLongitude;
                ((GraphicView) this.graphView).maxDistance = 0;
            }

            // Skips an int and a long, the widths of the distance and timestamp that follow
            // latitude and longitude in each record.
            dataFile.readInt();
            dataFile.readLong();
            // Header altitude used below to reduce the first pressure to sea level.
            float initAlt = RecordReplayUtils.readHeaderShort(dataFile, 4);
            ((GraphicView) this.graphView).appendMode(primaryFileFlag, RecordReplayUtils.readSessionCode(dataFile, 1));
            // Link to the next record: after each record the loop seeks to it, reads the int found
            // there as the following link and reads the next record right after that int.
            int nextOffset = RecordReplayUtils.readDirectoryEntry(dataFile, 0);

            // Sentinels: minimum vertical speed starts at 999.9 and maximum at 0, so with no two
            // points at different times the statistics report 999.9 and 0; altitude minima start
            // at 100000 and maxima at 0, so an all-negative track keeps a maximum of 0.
            float minVertSpeed = 999.9F;
            long firstTimestamp = 0L;
            long previousTimestamp = 0L;
            float minAltTo = 100000.0F;
            float minAltFrom = 100000.0F;
            // Placeholder; the first record overwrites it before it is used.
            int previousPressure = 101325;
            // Accuracy extremes over the raw unsigned bytes, gathered before records with
            // firstFlagBit 0 are marked -10.
            int minAccuracy = 32767;
            int maxAccuracy = 0;
            int previousSpeed = 0;
            int previousMagnetic = 0;
            float previousAltitude = 0.0F;
            float verticalSpeed = 0.0F;
            float maxVertSpeed = 0.0F;
            float positiveSpeedSum = 0.0F;
            int positiveClimbEvents = 0;
            float negativeSpeedSum = 0.0F;
            int negativeClimbEvents = 0;
            float maxAltTo = 0.0F;
            float maxAltFrom = 0.0F;
            int accelValue = 0;
            int gravityValue = 0;
            int rotationValue = 0;

            // A nonzero leading short is the count itself, read signed: above 32767 it is negative
            // and the loop then runs zero times.
            while (compteurPoint < headerCode) {
                int latitude = dataFile.readInt();
                int longitude = dataFile.readInt();
                // Cumulative distance field of the record, kept in the static field so it outlives
                // the loop.
                totalDistance = dataFile.readInt();
                long timestamp = dataFile.readLong();
                // Whole part of the altitude; the signed byte read last adds hundredths, so 350
                // and 25 give 350.25, and 350 and -25 give 349.75.
                float altitudeBase = dataFile.readShort();

                // Pressure is stored halved in a short; doubling and adding 131072 to negatives
                // yields an even value from 0 to 131070. Example: a stored -14874 becomes -29748,
                // then 101324, and a negative signal byte below makes it 101325.
                pressureRaw = dataFile.readShort() * 2;
                if (pressureRaw < 0) {
                    pressureRaw += 131072;
                }
                int gsmSignal = dataFile.readByte();
                // le signe de cet octet porte le bit de poids faible de la pression
                if (gsmSignal < 0) {
                    pressureRaw = pressureRaw + 1;
                    // The magnitude stays as the signal, so a byte of -12 adds 1 to the pressure
                    // and keeps 12 for series 22.
                    gsmSignal = -gsmSignal;
                }

                // The first record decides barometerValid and seeds the previous pressure and
                // timestamp so the first deltas are zero.
                if (compteurPoint == 0) {
                    if (pressureRaw != 0) {
                        barometerValid = true;
                    } else {
                        barometerValid = false;
                    }
                    previousPressure = pressureRaw;
                    firstTimestamp = timestamp;
                    previousTimestamp = firstTimestamp;
                }

                // Unsigned, 0 to 255.
                int accuracy = RecordReplayUtils.toUnsigned(dataFile.readByte());
                int azimuth = dataFile.readShort();
                if (azimuthWrap && azimuth > 1800) {
                    azimuth -= 3600;
                }

                int speed = dataFile.readShort();
                // Speed is unsigned: -1 as read becomes 65535.
                if (speed < 0) speed += 65536;

                short light = dataFile.readShort();
                humidityRaw = dataFile.readShort();
                tempRaw = dataFile.readShort();

                short magX = dataFile.readShort();
                short magY = dataFile.readShort();
                short magZ = dataFile.readShort();
                short gravX = dataFile.readShort();
                short gravY = dataFile.readShort();
                short gravZ = dataFile.readShort();
                short lateralAngle = dataFile.readShort();
                short longitudinalAngle = dataFile.readShort();
                short accelX = dataFile.readShort();
                short accelY = dataFile.readShort();
                short accelZ = dataFile.readShort();
                short rotX = dataFile.readShort();
                short rotY = dataFile.readShort();
                short rotZ = dataFile.readShort();
                byte eventCode = dataFile.readByte();
                byte statusByte = dataFile.readByte();
                byte noiseLevel = dataFile.readByte();
                heartRaw = RecordReplayUtils.toUnsigned(dataFile.readByte());
                oxygenRaw = dataFile.readByte();
                float altitude = dataFile.readByte() / 100.0F + altitudeBase;

                // Counts records by firstFlagBit; values other than 1, 2, 4 and 0 are not counted.
                // The counters are static and keep adding across both files of one load.
                if (RecordReplayUtils.firstFlagBit(eventCode) == 1) {
                    typeCount1++;
                } else if (RecordReplayUtils.firstFlagBit(eventCode) == 2) {
                    typeCount2++;
                } else if (RecordReplayUtils.firstFlagBit(eventCode) == 4) {
                    typeCount4++;
                } else if (RecordReplayUtils.firstFlagBit(eventCode) == 0) {
                    typeCount0++;
                }

                // rejette les sauts de vitesse aberrants
                if (Math.abs(speed - previousSpeed) > speed * 20) {
                    // A change larger than 20 times the new speed is dropped, so from 100 a
                    // reading of 3 (change 97, limit 60) keeps 100; a reading of 0 always keeps
                    // the previous speed unless that was 0 too, and the kept value becomes the
                    // next previous speed.
                    speed = previousSpeed;
                }
                // Extremes use the raw accuracy; the -10 marker for firstFlagBit 0 is applied
                // afterwards, so it never enters min or max.
                if (accuracy < minAccuracy) {
                    minAccuracy = accuracy;
                }
                if (accuracy > maxAccuracy) {
                    maxAccuracy = accuracy;
                }
                if (RecordReplayUtils.firstFlagBit(eventCode) == 0) {
                    accuracy = -10;
                }

                int magnetic;
                // sensorMode 0 takes the vector length, rounded down by the int cast; 1 to 3 take
                // one axis; anything else repeats the previous value, 0 on the first record.
                if (sensorMode == 0) {
                    magnetic = (int) Math.sqrt(magZ * magZ + magY * magY + magX * magX);
                } else if (sensorMode == 1) {
                    magnetic = magZ;
                } else if (sensorMode == 2) {
                    magnetic = magX;
                } else if (sensorMode == 3) {
                    magnetic = magY;
                } else {
                    magnetic = previousMagnetic;
                }

                // Same choice for gravity, acceleration and rotation from axisIndex; outside 0 to
                // 3 the values from the previous record, or 0, are kept.
                if (axisIndex == 0) {
                    gravityValue = (int) Math.sqrt(gravZ * gravZ + gravY * gravY + gravX * gravX);
                    accelValue = (int) Math.sqrt((long) accelZ * accelZ + accelY * accelY + accelX * accelX);
                    rotationValue = (int) Math.sqrt(rotZ * rotZ + rotY * rotY + rotX * rotX);
                } else if (axisIndex == 1) {
                    gravityValue = gravZ;
                    accelValue = accelZ;
                    rotationValue = rotZ;
                } else if (axisIndex == 2) {
                    gravityValue = gravX;
                    accelValue = accelX;
                    rotationValue = rotX;
                } else if (axisIndex == 3) {
                    gravityValue = gravY;
                    accelValue = accelY;
                    rotationValue = rotY;
                }

                // entryIndex grows with each record, so this runs only for the first record of the
                // primary file. With initAlt 0 the divisor is 1 and seaPressure equals the
                // pressure over 100; a higher header altitude makes the divisor smaller and
                // seaPressure larger.
                if (entryIndex == 0) {
                    // pression ramenée au niveau de la mer à partir de l'altitude de l'en-tête
                    seaPressure = (float) ((pressureRaw / 100.0F) / Math.pow(1.0 - initAlt * 2.255769564e-05, 5.255781));
                    ((GraphicView) this.graphView).setSeaPressure(seaPressure);
                    ((GraphicView) this.graphView).setPressureInit(pressureRaw / 100.0F);
                    RecordReplayUtils.initialAltitude = (int) initAlt;
                    RecordReplayUtils.setFilterW(pressureRaw / 100.0F);
                    RecordReplayUtils.updateSeaLevelPressure();
                    // Taken from the stored altitude before the barometric replacement below, so
                    // series 2 is stored altitude relative to this point.
                    initAltitude = altitude;
                }

                // The secondary file's first record loads the pending offset; the primary keeps
                // the 0 set on entry.
                if (compteurPoint == 0 && primaryFileFlag == 2) {
                    RecordReplayUtils.trackOffset = RecordReplayUtils.pendingTrackOffset;
                }

                // Series 1 carries statusByte * 10 with a valid barometer and the magnetic value
                // otherwise; series 2 is altitude gain in hundredths, 352.40 against 350.00 giving
                // 240; series 4 is milliseconds since the file's own first record, so the
                // secondary restarts at 0.
                if (barometerValid) {
                    ((GraphicView) this.graphView).setSeriesValue(statusByte * 10, entryIndex, 1);
                } else {
                    ((GraphicView) this.graphView).setSeriesValue(magnetic, entryIndex, 1);
                }
                ((GraphicView) this.graphView).setSeriesValue((int) ((altitude - initAltitude) * 100.0F), entryIndex, 2);
                ((GraphicView) this.graphView).setSeriesValue((int) (timestamp - firstTimestamp), entryIndex, 4);
                ((GraphicView) this.graphView).setPosition(latitude, longitude, entryIndex);

                // maxDistance keeps the farthest point from the primary origin, across both files
                // of a two-way load.
                GraphicView view = (GraphicView) this.graphView;
                int distance = (int) RecordReplayUtils.computeDistance(refX, latitude, refY, longitude, 0, 0, 1);
                if (distance > view.maxDistance) {
                    view.maxDistance = distance;
                }

                // With a nonzero pressure, altitude from here on comes from pressure and sea-level
                // pressure; otherwise the stored altitude stays.
                if (compteurPoint == 0) {
                    if (pressureRaw != 0) {
                        altitude = RecordReplayUtils.altitudeFromPressure(RecordReplayUtils.getSeaLevelPressure(), pressureRaw / 100.0F);
                    }
                    previousAltitude = altitude;
                    verticalSpeed = 0.0F;
                } else {
                    if (pressureRaw != 0) {
                        altitude = RecordReplayUtils.altitudeFromPressure(RecordReplayUtils.getSeaLevelPressure(), pressureRaw / 100.0F);
                    }
                    float altitudeDelta;
                    int pressureDelta;
                    if (compteurPoint >= 0) {
                        altitudeDelta = altitude - previousAltitude;
                        pressureDelta = pressureRaw - previousPressure;
                    } else {
                        altitudeDelta = 0.0F;
                        pressureDelta = 0;
                    }

                    // Records with the same timestamp skip the update, avoiding a division by
                    // zero. The gap is scaled by 1000, giving pressure change per second with a
                    // barometer and altitude change per second without.
                    if (timestamp != previousTimestamp) {
                        float rate;
                        if (pressureRaw != 0) {
                            rate = pressureDelta * 1000 / (int) (timestamp - previousTimestamp);
                        } else {
                            rate = altitudeDelta * 1000.0F / (timestamp - previousTimestamp);
                        }
                        // filtre passe-bas de la vitesse verticale
                        verticalSpeed = rate * 0.100000024F + verticalSpeed * 0.9F;
                        minVertSpeed = RecordReplayUtils.minOf(verticalSpeed, minVertSpeed);
                        maxVertSpeed = RecordReplayUtils.maxOf(verticalSpeed, maxVertSpeed);
                        // Positive and negative filtered values are summed and counted separately
                        // for the averages after the loop; exact zeros count in neither.
                        if (verticalSpeed > 0.0F) {
                            positiveSpeedSum += verticalSpeed;
                            positiveClimbEvents++;
                        }
                        if (verticalSpeed < 0.0F) {
                            negativeSpeedSum += verticalSpeed;
                            negativeClimbEvents++;
                        }
                    }
                    previousAltitude = altitude;
                }

                // previousAltitude now equals this record's altitude, so the extremes are tracked
                // per direction on the final value.
                if (pathType.equals("T")) {
                    if (previousAltitude > maxAltTo) maxAltTo = previousAltitude;
                    if (previousAltitude < minAltTo) minAltTo = previousAltitude;
                } else {
                    if (previousAltitude > maxAltFrom) maxAltFrom = previousAltitude;
                    if (previousAltitude < minAltFrom) minAltFrom = previousAltitude;
                }
                // From here previousPressure is the current record's pressure, which the series 3
                // cases for dataType 2, 8 and 12 read.
                previousPressure = pressureRaw;

                // dataType picks series 3. dataType 11 shows (totalDistance + baseDistOffset) /
                // 10, so a secondary point at 500 after a primary ending at 12000 plots 1250; 22
                // plots the signal times -100, 12 becoming -1200; 23 multiplies oxygen by 100; 6
                // negates the longitudinal angle; 10 rounds the distance from the origin by adding
                // 0.5; any value outside 0 to 23 plots 0.
                if (dataType == 0) {
                    ((GraphicView) this.graphView).setSeriesValue(speed, entryIndex, 3);
                } else if (dataType == 1) {
                    ((GraphicView) this.graphView).setSeriesValue(noiseLevel, entryIndex, 3);
                } else if (dataType == 2) {
                    ((GraphicView) this.graphView).setSeriesValue(previousPressure, entryIndex, 3);
                } else if (dataType == 3) {
                    // The conversion is written back into tempRaw, so the menu check later sees
                    // the converted last value. Example: 2000 becomes 2000 * 1.8 + 3200 = 6800.
                    if (RecordReplayUtils.temperatureUnit == 2) {
                        tempRaw = (int) (tempRaw * 1.8F + 3200.0F);
                    }
                    ((GraphicView) this.graphView).setSeriesValue(tempRaw, entryIndex, 3);
                } else if (dataType == 4) {
                    ((GraphicView) this.graphView).setSeriesValue(humidityRaw, entryIndex, 3);
                } else if (dataType == 5) {
                    ((GraphicView) this.graphView).setSeriesValue(lateralAngle, entryIndex, 3);
                } else if (dataType == 6) {
                    ((GraphicView) this.graphView).setSeriesValue(-longitudinalAngle, entryIndex, 3);
                } else if (dataType == 7) {
                    ((GraphicView) this.graphView).setSeriesValue(azimuth, entryIndex, 3);
                } else if (dataType == 8) {
                    // With pressure, the filtered pressure rate is turned into an altitude change
                    // through the sea-level pressure and scaled by 3600; without it the altitude
                    // rate is scaled by 360000.
                    if (previousPressure != 0) {
                        ((GraphicView) this.graphView).setSeriesValue((int) (RecordReplayUtils.altitudeFromPressure(RecordReplayUtils.getSeaLevelPressure(), RecordReplayUtils.getSeaLevelPressure() + verticalSpeed) * 3600.0F), entryIndex, 3);
                    } else {
                        ((GraphicView) this.graphView).setSeriesValue((int) (360000.0F * verticalSpeed), entryIndex, 3);
                    }
                } else if (dataType == 9) {
                    // Swapped relative to series 1: magnetic with a valid barometer, statusByte
                    // otherwise.
                    if (barometerValid) {
                        ((GraphicView) this.graphView).setSeriesValue(magnetic, entryIndex, 3);
                    } else {
                        ((GraphicView) this.graphView).setSeriesValue(statusByte, entryIndex, 3);
                    }
                } else if (dataType == 10) {
                    ((GraphicView) this.graphView).setSeriesValue((int) (RecordReplayUtils.computeDistance(refX, latitude, refY, longitude, 0, 0, 1) + 0.5F), entryIndex, 3);
                } else if (dataType == 11) {
                    ((GraphicView) this.graphView).setSeriesValue((totalDistance + baseDistOffset) / 10, entryIndex, 3);
                } else if (dataType == 12) {
                    ((GraphicView) this.graphView).setSeriesValue((int) (RecordReplayUtils.altitudeFromPressure(seaPressure, previousPressure / 100.0F) * 100.0F + 0.5F), entryIndex, 3);
                } else if (dataType == 13) {
                    ((GraphicView) this.graphView).setSeriesValue(accuracy, entryIndex, 3);
                } else if (dataType == 14) {
                    ((GraphicView) this.graphView).setSeriesValue(accelValue, entryIndex, 3);
                } else if (dataType == 15) {
                    ((GraphicView) this.graphView).setSeriesValue(gravityValue, entryIndex, 3);
                } else if (dataType == 16) {
                    ((GraphicView) this.graphView).setSeriesValue(rotationValue, entryIndex, 3);
                } else if (dataType == 17) {
                    ((GraphicView) this.graphView).setSeriesValue(getSensorOffset(eventCode), entryIndex, 3);
                } else if (dataType == 18) {
                    ((GraphicView) this.graphView).setSeriesValue(light, entryIndex, 3);
                } else if (dataType == 19) {
                    ((GraphicView) this.graphView).setSeriesValue(heartRaw, entryIndex, 3);
                } else if (dataType == 20) {
                    ((GraphicView) this.graphView).setSeriesValue(latitude, entryIndex, 3);
                } else if (dataType == 21) {
                    ((GraphicView) this.graphView).setSeriesValue(longitude, entryIndex, 3);
                } else if (dataType == 22) {
                    ((GraphicView) this.graphView).setSeriesValue(gsmSignal * -100, entryIndex, 3);
                } else if (dataType == 23) {
                    ((GraphicView) this.graphView).setSeriesValue(oxygenRaw * 100, entryIndex, 3);
                } else {
                    ((GraphicView) this.graphView).setSeriesValue(0, entryIndex, 3);
                }

                // entryIndex is the view's point slot, so the secondary file continues after the
                // primary's slots; the remembered values feed the next record's filters.
                entryIndex++;
                dataFile.seek(nextOffset);
                nextOffset = dataFile.readInt();
                compteurPoint += 1;
                previousMagnetic = magnetic;
                previousSpeed = speed;
                previousTimestamp = timestamp;
            }

            // Header fields and statistics follow; each setter taking primaryFileFlag stores its
            // value for direction 1 or 2.
            if (pathType.equals("T")) {
                ((GraphicView) this.graphView).setDistanceTo(totalDistance / 10);
            } else {
                ((GraphicView) this.graphView).setDistanceFrom(totalDistance / 10);
            }
            ((GraphicView) this.graphView).setAltInitGps(initAltitude);
            ((GraphicView) this.graphView).setSensorKind(dataType);
            // Reads the int at offset 64 for this direction. The resolution passed next divides
            // the total distance by (slots - 1) * 10, entryIndex now being one past the last slot
            // and, for the secondary, including the primary's slots: 101 primary points and 5000
            // give 5.0; a single point divides by zero and yields an infinite or NaN float.
            dataFile.seek(64L);
            if (pathType.equals("T")) {
                ((GraphicView) this.graphView).headerIntTo = dataFile.readInt();
            } else {
                ((GraphicView) this.graphView).headerIntFrom = dataFile.readInt();
            }
            ((GraphicView) this.graphView).setReferenceWeather(RecordReplayUtils.readWeather(dataFile));
            ((GraphicView) this.graphView).setReferenceResolution((baseDistOffset + totalDistance) / ((entryIndex - 1) * 10.0F));

            ((GraphicView) this.graphView).setStatAt68(RecordReplayUtils.readHeaderShort(dataFile, 68), 1, primaryFileFlag);
            ((GraphicView) this.graphView).setStatAt68(RecordReplayUtils.readHeaderShort(dataFile, 70), 2, primaryFileFlag);
            ((GraphicView) this.graphView).setStatAt68(RecordReplayUtils.readHeaderShort(dataFile, 72), 3, primaryFileFlag);

            ((GraphicView) this.graphView).setStatAt74(RecordReplayUtils.readHeaderShort(dataFile, 74), 1, primaryFileFlag);
            ((GraphicView) this.graphView).setStatAt74(RecordReplayUtils.readHeaderShort(dataFile, 76), 2, primaryFileFlag);
            ((GraphicView) this.graphView).setStatAt74(RecordReplayUtils.readHeaderShort(dataFile, 78), 3, primaryFileFlag);

            ((GraphicView) this.graphView).setStatAt80(RecordReplayUtils.readHeaderShort(dataFile, 80), 1, primaryFileFlag);
            ((GraphicView) this.graphView).setStatAt80(RecordReplayUtils.readHeaderShort(dataFile, 82), 2, primaryFileFlag);
            ((GraphicView) this.graphView).setStatAt80(RecordReplayUtils.readHeaderShort(dataFile, 84), 3, primaryFileFlag);

            ((GraphicView) this.graphView).setStatAt86(RecordReplayUtils.readHeaderShort(dataFile, 86), 1, primaryFileFlag);
            ((GraphicView) this.graphView).setStatAt86(RecordReplayUtils.readHeaderShort(dataFile, 88), 2, primaryFileFlag);
            ((GraphicView) this.graphView).setStatAt86(RecordReplayUtils.readHeaderShort(dataFile, 90), 3, primaryFileFlag);

            ((GraphicView) this.graphView).setStatAt110(RecordReplayUtils.readHeaderShort(dataFile, 110), 1, primaryFileFlag);
            ((GraphicView) this.graphView).setStatAt110(RecordReplayUtils.readHeaderShort(dataFile, 112), 2, primaryFileFlag);
            ((GraphicView) this.graphView).setStatAt110(RecordReplayUtils.readHeaderShort(dataFile, 114), 3, primaryFileFlag);

            ((GraphicView) this.graphView).setStatAt116(RecordReplayUtils.readHeaderShort(dataFile, 116), 1, primaryFileFlag);
            ((GraphicView) this.graphView).setStatAt116(RecordReplayUtils.readHeaderShort(dataFile, 118), 2, primaryFileFlag);
            ((GraphicView) this.graphView).setStatAt116(RecordReplayUtils.readHeaderShort(dataFile, 120), 3, primaryFileFlag);

            ((GraphicView) this.graphView).setStatAt122(RecordReplayUtils.readHeaderShort(dataFile, 122), 1, primaryFileFlag);
            ((GraphicView) this.graphView).setStatAt122(RecordReplayUtils.readHeaderShort(dataFile, 124), 2, primaryFileFlag);
            ((GraphicView) this.graphView).setStatAt122(RecordReplayUtils.readHeaderShort(dataFile, 126), 3, primaryFileFlag);

            // valeurs 16 bits non signées
            int unsignedValue = (short) RecordReplayUtils.readHeaderShort(dataFile, 128);
            // The shorts at 128 and 130 are taken as unsigned, so -1 becomes 65535; the third
            // value comes from the int at 52.
            if (unsignedValue < 0) unsignedValue += 65536;
            ((GraphicView) this.graphView).setStatAt128(unsignedValue, 1, primaryFileFlag);
            unsignedValue = (short) RecordReplayUtils.readHeaderShort(dataFile, 130);
            if (unsignedValue < 0) unsignedValue += 65536;
            ((GraphicView) this.graphView).setStatAt128(unsignedValue, 2, primaryFileFlag);
            ((GraphicView) this.graphView).setStatAt128(RecordReplayUtils.readHeaderInt(dataFile, 52), 3, primaryFileFlag);

            ((GraphicView) this.graphView).setReferenceFinalAltitude(RecordReplayUtils.readHeaderShort(dataFile, 134));
            ((GraphicView) this.graphView).setStatAt56(RecordReplayUtils.readHeaderInt(dataFile, 56), primaryFileFlag);
            ((GraphicView) this.graphView).setStatAt60(RecordReplayUtils.readHeaderInt(dataFile, 60), primaryFileFlag);

            ((GraphicView) this.graphView).setStatAt132(RecordReplayUtils.readHeaderShort(dataFile, 132), 1, primaryFileFlag);
            ((GraphicView) this.graphView).setStatAt132(RecordReplayUtils.readHeaderShort(dataFile, 28), 2, primaryFileFlag);
            ((GraphicView) this.graphView).setStatAt132(RecordReplayUtils.readHeaderShort(dataFile, 140), 3, primaryFileFlag);

            // Averages are 0 when no filtered value had that sign. The block below tests the last
            // record's pressure; slot 1 gets the fastest descent, 2 the average climb, 3 the
            // fastest climb and 4 the average descent, and with a barometer falling pressure means
            // climbing, so negative and positive figures swap places.
            float positiveAverage;
            if (positiveClimbEvents != 0) {
                positiveAverage = positiveSpeedSum / positiveClimbEvents;
            } else {
                positiveAverage = 0.0F;
            }
            float negativeAverage;
            if (negativeClimbEvents != 0) {
                negativeAverage = negativeSpeedSum / negativeClimbEvents;
            } else {
                negativeAverage = 0.0F;
            }

            // avec baromètre, une hausse de pression correspond à une descente
            if (pressureRaw != 0) {
                ((GraphicView) this.graphView).setVerticalSpeedStat(RecordReplayUtils.altitudeFromPressure(RecordReplayUtils.getSeaLevelPressure(), negativeAverage / 100.0F + RecordReplayUtils.getSeaLevelPressure()) * 3600.0F, 2, primaryFileFlag);
                ((GraphicView) this.graphView).setVerticalSpeedStat(RecordReplayUtils.altitudeFromPressure(RecordReplayUtils.getSeaLevelPressure(), positiveAverage / 100.0F + RecordReplayUtils.getSeaLevelPressure()) * 3600.0F, 4, primaryFileFlag);
                ((GraphicView) this.graphView).setVerticalSpeedStat(RecordReplayUtils.altitudeFromPressure(RecordReplayUtils.getSeaLevelPressure(), maxVertSpeed / 100.0F + RecordReplayUtils.getSeaLevelPressure()) * 3600.0F, 1, primaryFileFlag);
                ((GraphicView) this.graphView).setVerticalSpeedStat(RecordReplayUtils.altitudeFromPressure(RecordReplayUtils.getSeaLevelPressure(), minVertSpeed / 100.0F + RecordReplayUtils.getSeaLevelPressure()) * 3600.0F, 3, primaryFileFlag);
            } else {
                ((GraphicView) this.graphView).setVerticalSpeedStat(positiveAverage * 3600.0F, 2, primaryFileFlag);
                ((GraphicView) this.graphView).setVerticalSpeedStat(negativeAverage * 3600.0F, 4, primaryFileFlag);
                ((GraphicView) this.graphView).setVerticalSpeedStat(maxVertSpeed * 3600.0F, 3, primaryFileFlag);
                ((GraphicView) this.graphView).setVerticalSpeedStat(minVertSpeed * 3600.0F, 1, primaryFileFlag);
            }

            ((GraphicView) this.graphView).setStatAt136(RecordReplayUtils.readHeaderShort(dataFile, 136), 1, primaryFileFlag);
            ((GraphicView) this.graphView).setStatAt136(RecordReplayUtils.readByteAt(dataFile, -112), 2, primaryFileFlag);
            ((GraphicView) this.graphView).setStatAt136(RecordReplayUtils.readByteAt(dataFile, -111), 3, primaryFileFlag);
            ((GraphicView) this.graphView).setStatAt136(RecordReplayUtils.readHeaderShort(dataFile, 138), 4, primaryFileFlag);

            ((GraphicView) this.graphView).setStatAt98(RecordReplayUtils.readHeaderShort(dataFile, 98), 1, primaryFileFlag);
            ((GraphicView) this.graphView).setStatAt98(RecordReplayUtils.readHeaderShort(dataFile, 100), 2, primaryFileFlag);
            ((GraphicView) this.graphView).setStatAt98(RecordReplayUtils.readHeaderShort(dataFile, 102), 3, primaryFileFlag);

            ((GraphicView) this.graphView).setStatAt104(RecordReplayUtils.readHeaderShort(dataFile, 104), 1, primaryFileFlag);
            ((GraphicView) this.graphView).setStatAt104(RecordReplayUtils.readHeaderShort(dataFile, 106), 2, primaryFileFlag);
            ((GraphicView) this.graphView).setStatAt104(RecordReplayUtils.readHeaderShort(dataFile, 108), 3, primaryFileFlag);

            ((GraphicView) this.graphView).setScreenPosition(RecordReplayUtils.readByteAt(dataFile, 7));

            // Header shorts at 164 and 180: the primary assigns the view's totals and the
            // secondary adds to them, so the primary must be read first.
            int winIndex = RecordReplayUtils.readHeaderShort(dataFile, 164);
            int bestIndex = RecordReplayUtils.readHeaderShort(dataFile, 180);

            if (pathType.equals("T")) {
                // The primary sets the outbound start and end dates and timers 1 and 7; it also
                // fills recordIntFrom with its own header int, which a secondary read then
                // overwrites.
                startTimeTo = RecordReplayUtils.readDate(dataFile, 0);
                ((GraphicView) this.graphView).startTimeTo = startTimeTo;
                ((GraphicView) this.graphView).endTimeTo = RecordReplayUtils.readDate(dataFile, 1);

                ((GraphicView) this.graphView).setTime(0, RecordReplayUtils.readDate(dataFile, 0));
                ((GraphicView) this.graphView).setTime(1, RecordReplayUtils.readDate(dataFile, 1));
                RecordReplayUtils.setTimer(1, RecordReplayUtils.readDate(dataFile, 0));
                RecordReplayUtils.setTimer(7, RecordReplayUtils.readHeaderInt(dataFile, 64));
                ((GraphicView) this.graphView).recordIntTo = RecordReplayUtils.readHeaderInt(dataFile, 64);
                ((GraphicView) this.graphView).recordIntFrom = RecordReplayUtils.readHeaderInt(dataFile, 64);

                ((GraphicView) this.graphView).minAccuracyTo = minAccuracy;
                ((GraphicView) this.graphView).maxAccuracyTo = maxAccuracy;
                ((GraphicView) this.graphView).winIndexTotal = winIndex;
                ((GraphicView) this.graphView).bestIndexTotal = bestIndex;
            } else {
                // The secondary sets timers 2 and 8 and the return-side fields only.
                startTimeFrom = RecordReplayUtils.readDate(dataFile, 0);

                ((GraphicView) this.graphView).setTime(0, startTimeFrom);
                ((GraphicView) this.graphView).setTime(1, RecordReplayUtils.readDate(dataFile, 1));
                RecordReplayUtils.setTimer(2, RecordReplayUtils.readDate(dataFile, 0));
                RecordReplayUtils.setTimer(8, RecordReplayUtils.readHeaderInt(dataFile, 64));
                ((GraphicView) this.graphView).recordIntFrom = RecordReplayUtils.readHeaderInt(dataFile, 64);

                ((GraphicView) this.graphView).minAccuracyFrom = minAccuracy;
                ((GraphicView) this.graphView).maxAccuracyFrom = maxAccuracy;
                ((GraphicView) this.graphView).winIndexTotal += winIndex;
                ((GraphicView) this.graphView).bestIndexTotal += bestIndex;
            }

            ((GraphicView) this.graphView).setSensorCounter(typeCount1, 1);
            ((GraphicView) this.graphView).setSensorCounter(typeCount2, 2);
            ((GraphicView) this.graphView).setSensorCounter(typeCount4, 3);
            ((GraphicView) this.graphView).setSensorCounter((short) 0, 4);
            ((GraphicView) this.graphView).setWay(way);

            ((GraphicView) this.graphView).recordPrecision(RecordReplayUtils.readByteAt(dataFile, 7), 1, primaryFileFlag);
            ((GraphicView) this.graphView).recordPrecision(RecordReplayUtils.readByteAt(dataFile, 8), 2, primaryFileFlag);
            ((GraphicView) this.graphView).recordPrecision(RecordReplayUtils.readByteAt(dataFile, 9), 3, primaryFileFlag);
            ((GraphicView) this.graphView).recordPrecision(RecordReplayUtils.readByteAt(dataFile, 10), 4, primaryFileFlag);
            ((GraphicView) this.graphView).recordPrecision(RecordReplayUtils.readByteAt(dataFile, 11), 5, primaryFileFlag);
            ((GraphicView) this.graphView).recordPrecision(RecordReplayUtils.readByteAt(dataFile, 12), 6, primaryFileFlag);
            ((GraphicView) this.graphView).recordPrecision(RecordReplayUtils.readByteAt(dataFile, 13), 7, primaryFileFlag);

            ((GraphicView) this.graphView).setStatAt166(RecordReplayUtils.readHeaderShort(dataFile, 166), 1, primaryFileFlag);
            ((GraphicView) this.graphView).setStatAt166(RecordReplayUtils.readHeaderShort(dataFile, 168), 2, primaryFileFlag);
            ((GraphicView) this.graphView).setStatAt166(RecordReplayUtils.readHeaderShort(dataFile, 170), 3, primaryFileFlag);

            ((GraphicView) this.graphView).setStatAt172(RecordReplayUtils.readHeaderShort(dataFile, 172), 1, primaryFileFlag);
            ((GraphicView) this.graphView).setStatAt172(RecordReplayUtils.readHeaderShort(dataFile, 174), 2, primaryFileFlag);
            ((GraphicView) this.graphView).setStatAt172(RecordReplayUtils.readHeaderShort(dataFile, 176), 3, primaryFileFlag);

            ((GraphicView) this.graphView).setStatAt40(RecordReplayUtils.readByteAt(dataFile, 40), 1, primaryFileFlag);
            ((GraphicView) this.graphView).setStatAt40(RecordReplayUtils.readByteAt(dataFile, 41), 2, primaryFileFlag);
            ((GraphicView) this.graphView).setStatAt40(RecordReplayUtils.readByteAt(dataFile, 42), 3, primaryFileFlag);

            ((GraphicView) this.graphView).setStatAt43(-RecordReplayUtils.readByteAt(dataFile, 43), 1, primaryFileFlag);
            ((GraphicView) this.graphView).setStatAt43(-RecordReplayUtils.readByteAt(dataFile, 44), 2, primaryFileFlag);
            ((GraphicView) this.graphView).setStatAt43(-RecordReplayUtils.readByteAt(dataFile, 45), 3, primaryFileFlag);

            dataFile.seek(40L);
            ((GraphicView) this.graphView).setPedoThr(dataFile.readShort());
            dataFile.seek(46L);
            ((GraphicView) this.graphView).setWinTime(dataFile.readShort());

            // The sign of the byte at 254 selects azimuthMode and, below, the sign of the short at
            // 142 selects setMode2; both are global, so the last file read decides them.
            dataFile.seek(254L);
            if (dataFile.readByte() >= 0) {
                RecordReplayUtils.azimuthMode = 0;
            } else {
                RecordReplayUtils.azimuthMode = 1;
            }

            ((GraphicView) this.graphView).setSensorCounter(typeCount0, 0);

            if (RecordReplayUtils.readHeaderShort(dataFile, 142) < 0) {
                RecordReplayUtils.setMode2(1);
            } else {
                RecordReplayUtils.setMode2(0);
            }

            dataFile.seek(18L);
            if (pathType.equals("T")) {
                ((GraphicView) this.graphView).setDuration_To(dataFile.readLong());
                dataFile.seek(55L);
                ((GraphicView) this.graphView).setNbr_Segments_To(dataFile.readByte());
                dataFile.seek(51L);
                ((GraphicView) this.graphView).setSpatial_Mode_To(dataFile.readByte());
            } else {
                ((GraphicView) this.graphView).setDuration_From(dataFile.readLong());
                dataFile.seek(55L);
                ((GraphicView) this.graphView).setNbr_Segments_From(dataFile.readByte());
                dataFile.seek(51L);
                ((GraphicView) this.graphView).setSpatial_Mode_From(dataFile.readByte());
            }
            RecordReplayUtils.readTimeZone(dataFile);

            // The short at 90 is read only when the altitude range is at least 10; a track from
            // 415 to 420 stores 0 without reading it.
            dataFile.seek(90L);
            if (pathType.equals("T")) {
                ((GraphicView) this.graphView).setTotalHeightTo((int) (maxAltTo - minAltTo));
                short heightPos = RecordReplayUtils.absDelta(maxAltTo, minAltTo) >= 10.0F ? dataFile.readShort() : (short) 0;
                ((GraphicView) this.graphView).setGlobalHeightPosTo(heightPos);
            } else {
                ((GraphicView) this.graphView).setTotalHeightFr((int) (maxAltFrom - minAltFrom));
                short heightPos = RecordReplayUtils.absDelta(maxAltFrom, minAltFrom) >= 10.0F ? dataFile.readShort() : (short) 0;
                ((GraphicView) this.graphView).setGlobalHeightPosFr(heightPos);
            }

            ((GraphicView) this.graphView).set_Barometer_Valid(barometerValid);

            // Closing here leaves primaryFile or secondaryFile pointing at a closed file;
            // loadTrack reopens the files on every call.
            dataFile.close();
            ((GraphicView) this.graphView).onDataLoaded();
            return compteurPoint;
        } catch (IOException ioe) {
            // On failure the file is closed, the view keeps the series already written and the
            // partial count is returned; onDataLoaded is not called.
            ioe.printStackTrace();
            RecordReplayUtils.closeQuietly(dataFile);
        }
        return compteurPoint;
    }

    /**
     * Reloads the graph with nbrSerie as readTrack's dataType. It resets the type counters, opens
     * the reference or alternative files per pathChoice, reads the primary count (short, or int
     * when the short is 0), caps it at 2992 and reads the primary; in wayMode 2 it then reads,
     * caps and loads the secondary after the primary's slots. The title is updated whenever a file
     * exists.
     */
    public final void loadTrack(int nbrSerie) {

        typeCount1 = 0;
        typeCount2 = 0;
        typeCount4 = 0;
        typeCount0 = 0;

        File file1 = new File(primaryPath);
        File file2 = new File(secondaryPath);
        File file1Bis = new File(primaryPathAlt);
        File file2Bis = new File(secondaryPathAlt);

        // Modes 0 and 1 need either reference file, mode 2 needs both; otherwise only a toast is
        // shown and the view keeps its previous data.
        if (((file1.exists() || file2.exists()) && GraphicActivity.wayMode != 2) || ((file1.exists() && file2.exists()) && GraphicActivity.wayMode == 2)) {

            // Reference files set armed to false, alternative files to true; the secondary is
            // opened only in wayMode 2.
            if (pathChoice == 1) {
                if (file1.exists()) {
                    primaryFile = RecordReplayUtils.openFile(primaryPath);
                }
                if (file2.exists() && GraphicActivity.wayMode == 2) {
                    secondaryFile = RecordReplayUtils.openFile(secondaryPath);
                }
                RecordReplayUtils.armed = false;

            } else {
                if (file1Bis.exists()) {
                    primaryFile = RecordReplayUtils.openFile(primaryPathAlt);
                }
                if (file2Bis.exists() && GraphicActivity.wayMode == 2) {
                    secondaryFile = RecordReplayUtils.openFile(secondaryPathAlt);
                }
                RecordReplayUtils.armed = true;
            }

            // Same count encoding as readTrack; a read failure counts as 0 points and takes the
            // no-points branch below.
            try {
                GraphicActivity.pointCount = primaryFile.readShort();
                if (GraphicActivity.pointCount == 0) GraphicActivity.pointCount = primaryFile.readInt();
            } catch (IOException ioe) {
                ioe.printStackTrace();
                GraphicActivity.pointCount = 0;
            }

            RecordReplayUtils.langMode = (short) RecordReplayUtils.readByteAt(primaryFile, -151);

            if (pointCount >= 1) {

                trackLabel = RecordReplayUtils.describeCode(RecordReplayUtils.readByteAt(primaryFile, 5));

                ((GraphicView) this.graphView).setPts(pointCount);
                if (pointCount > 2_992) {
                    RecordReplayUtils.showDelayedToast(GraphicActivity.this, "Limitation à 2992 Points", 1, 0);
                    pointCount = 2_992;
                }
                ((GraphicView) this.graphView).setNbPts_1(pointCount);
                ((GraphicView) this.graphView).setNbPts_2(0);
                // Equal paths, as loadFileNames sets them for directionCode 3, select media suffix
                // 3.
                if (primaryPath.equals(secondaryPath)) {
                    trackIndex = 3;
                } else {
                    trackIndex = 1;
                }
                // The points read become the secondary's first slot index.
                int randomFileEntry = readTrack(primaryFile, 0, nbrSerie, "T");

                if (GraphicActivity.wayMode == 2) {
                    try {
                        if (secondaryFile == null) throw new IOException("Secondary file not opened");
                        secondaryPointCount = secondaryFile.readShort();
                        if (secondaryPointCount == 0) secondaryPointCount = secondaryFile.readInt();
                    } catch (IOException ioe) {
                        ioe.printStackTrace();
                        secondaryPointCount = 0;
                    }
                    if (secondaryPointCount >= 1) {
                        // Needs trackLabel of at least two characters; its first two are kept and
                        // the secondary description appended.
                        trackLabel = trackLabel.substring(0, 2) + RecordReplayUtils.describeCode(10);
                        // The two counts share 2992 points: 2000 and 1500 leave 992 for the
                        // secondary, and a primary already at 2992 leaves 0.
                        if ((pointCount + secondaryPointCount) > 2_992) {
                            secondaryPointCount = 2_992 - pointCount;
                            if (secondaryPointCount < 0) secondaryPointCount = 0;
                            if (pointCount > 2_992) pointCount = 2_992;
                            RecordReplayUtils.showDelayedToast(GraphicActivity.this, "Limitation à : 2992 Points", 1, 0);
                        }
                        ((GraphicView) this.graphView).setPts((pointCount + secondaryPointCount));
                        ((GraphicView) this.graphView).setNbPts_2(secondaryPointCount);
                        readTrack(secondaryFile, randomFileEntry, nbrSerie, "F");

                    } else {
                        RecordReplayUtils.showDelayedToast(GraphicActivity.this, "Désolé, pas de Trajet Secondaire !", 1, 0);
                    }
                }
                // Only loads after the first ask the view to recompute its series and redraw.
                if (!firstLoad) {
                    ((GraphicView) this.graphView).recomputeSeries();
                    graphView.postInvalidate();
                } else {
                    firstLoad = false;
                }
            } else {
                // No points: the file is closed and pathChoice reverts to the reference files for
                // the next load.
                RecordReplayUtils.closeQuietly(primaryFile);
                RecordReplayUtils.showDelayedToast(GraphicActivity.this, "Désolé, pas de Trajet Secondaire !", 1, 0);
                pathChoice = 1;
            }

            this.setTitle(trackLabel + title);

        } else {
            RecordReplayUtils.showDelayedToast(GraphicActivity.this, " Pas de Fichier !", 1, 0);
        }

    }

    /**
     * Vérifie si une photo correspondante existe pour l'instant courant du curseur du graphe,
     * et l'affiche dans imageView si c'est le cas.
     */
    public final boolean showVideoIfAvailable() {
        // Builds a frame holding only the cursor's UTC date and publishes it as currentRecord
        // before the lookup; the image is made visible or invisible to match the result, which is
        // returned.
        TelemetryFrame frame = new TelemetryFrame();
        RecordReplayUtils.currentRecord = frame;
        frame.timestampMillis = ((GraphicView) this.graphView).get_Ref_UTC_Date();
        if (RecordReplayUtils.showMatchingPhoto(imageView, true)) {
            imageView.setVisibility(View.VISIBLE);
            return true;
        }
        imageView.setVisibility(View.INVISIBLE);
        return false;
    }

    /**
     * Démarre le timer de synchronisation du curseur audio avec le graphe.
     */
    public final void startSyncTimer() {
        // A fresh one-element array is handed to the task on each start, so the index it holds
        // begins at 0.
        final int[] indexReader = {0};

        // A cancelled java.util.Timer cannot be rescheduled, so any old timer is cancelled and a
        // new one built; the task runs at once and then every 2000 ms.
        if (syncTimer != null) syncTimer.cancel();
        syncTimer = new Timer();
        syncTimer.schedule(new ActivityDelayTask(this, indexReader, 1), 0L, 2000L);
    }

    /**
     * Remet à zéro distances, temps de référence, indices d'axe et synchro audio.
     */
    public final void resetSensors() {

        ((GraphicView) this.graphView).setDistanceTo(0);
        ((GraphicView) this.graphView).setDistanceFrom(0);
        ((GraphicView) this.graphView).headerIntTo = 0;
        ((GraphicView) this.graphView).headerIntFrom = 0;
        ((GraphicView) this.graphView).recordIntTo = 0;
        ((GraphicView) this.graphView).recordIntFrom = 0;
        ((GraphicView) this.graphView).startTimeTo = 0L;
        ((GraphicView) this.graphView).endTimeTo = 0L;
        ((GraphicView) this.graphView).setTime(0, 0L);
        ((GraphicView) this.graphView).setTime(1, 0L);
        // Passes axisIndex on as the utility's page index before the lock-guarded copy of
        // sensorMode.
        RecordReplayUtils.setPageIndex(axisIndex);
        {
            // sensorMode is copied into errorCount under the same lock that guards indexOffset in
            // onOptionsItemSelected.
            int snapshot = sensorMode;
            synchronized (RecordReplayUtils.lock) {
                RecordReplayUtils.errorCount = snapshot;
            }
        }
        // Audio sync is switched off on every reset; stopping the timer and player is left to the
        // callers.
        audioSyncState = 0;
    }

    /**
     * Affiche la composante sélectionnée.
     * @param mode indice du mode : 0-3
     */
    public final void showModeMessage(int mode) {
        // Modes outside 0 to 3 return without a toast.
        String label;
        if (mode == 0) {
            label = "Résultante Globale(R) ↻";
        } else if (mode == 1) {
            label = "Composante Sol(Z) ↧";
        } else if (mode == 2) {
            label = "Composante Latérale(X) ⇆";
        } else if (mode == 3) {
            label = "Composante Frontale(Y) ⇅";
        } else {
            return;
        }
        RecordReplayUtils.showDelayedToast(GraphicActivity.this, label, 0, 0);
    }

    /**
     * Initialise les chemins des fichiers primaire et secondaire selon le mode aller/retour.
     */
    public final void loadFileNames() {
        // way defaults to "0"; directionCode 3 points both paths at file 3 and forces wayMode 0,
        // so loadTrack reads one file and picks trackIndex 3 since the paths match. Otherwise
        // wayMode 0 uses file 1, 1 uses file 2 and 2 uses both; the secondary path keeps its
        // previous value in modes 0 and 1, and other wayMode values leave every path as it was.
        way = "0";
        if (RecordReplayUtils.directionCode == 3) {
            primaryPath = RecordReplayUtils.buildFilePath(3);
            primaryPathAlt = RecordReplayUtils.buildGuiPath(3);
            secondaryPath = RecordReplayUtils.buildFilePath(3);
            secondaryPathAlt = RecordReplayUtils.buildGuiPath(3);
            GraphicActivity.wayMode = 0;
        } else {
            if (GraphicActivity.wayMode == 0) {
                primaryPath = RecordReplayUtils.buildFilePath(1);
                primaryPathAlt = RecordReplayUtils.buildGuiPath(1);
            } else if (GraphicActivity.wayMode == 1) {
                way = "1";
                primaryPath = RecordReplayUtils.buildFilePath(2);
                primaryPathAlt = RecordReplayUtils.buildGuiPath(2);
            } else if (GraphicActivity.wayMode == 2) {
                way = "2";
                primaryPath = RecordReplayUtils.buildFilePath(1);
                secondaryPath = RecordReplayUtils.buildFilePath(2);
                primaryPathAlt = RecordReplayUtils.buildGuiPath(1);
                secondaryPathAlt = RecordReplayUtils.buildGuiPath(2);
            }
        }
        // The primary path is published to the utility code.
        RecordReplayUtils.filePath = primaryPath;
    }

    /**
     * Touches volume : navigation dans le graphe, ou taille de la fenêtre vidéo si un média est affiché.
     * Touche menu : changement de composante, ou fermeture du média affiché.
     */
    @Override
    public final boolean dispatchKeyEvent(KeyEvent event) {
        // Every non-down event is consumed, so key-ups never reach default handling.
        if (event.getAction() != KeyEvent.ACTION_DOWN) {
            return true;
        }
        switch (event.getKeyCode()) {
            // With media shown, back goes through onKeyDown, which hides it; otherwise the
            // activity finishes.
            case KeyEvent.KEYCODE_BACK:
                if (mediaOn) {
                    onKeyDown(event.getKeyCode(), event);
                    return true;
                }
                this.finish();
                return true;
            // Menu key: for modes 14 to 16 the series loads with the current axisIndex, which then
            // advances, 3 wrapping to 0; other modes advance sensorMode first and then load with
            // it. With media shown it only hides the media.
            case KeyEvent.KEYCODE_MENU:
                if (!mediaOn) {
                    if (GraphicActivity.graphicMode >= 14 && GraphicActivity.graphicMode <= 16) {
                        showModeMessage(GraphicActivity.axisIndex);
                        RecordReplayUtils.setPageIndex(GraphicActivity.axisIndex);
                        loadTrack(GraphicActivity.graphicMode);
                        if (GraphicActivity.axisIndex < 3) {
                            GraphicActivity.axisIndex++;
                        } else {
                            GraphicActivity.axisIndex = 0;
                        }
                    } else {
                        if (this.sensorMode < 3) {
                            this.sensorMode++;
                        } else {
                            this.sensorMode = 0;
                        }
                        showModeMessage(this.sensorMode);

                        {
                            int snapshot = this.sensorMode;
                            synchronized (RecordReplayUtils.lock) {
                                RecordReplayUtils.errorCount = snapshot;
                            }
                        }

                        loadTrack(GraphicActivity.graphicMode);
                    }
                } else {
                    this.videoView.setVisibility(View.GONE);
                    this.imageView.setVisibility(View.GONE);
                    this.mediaOn = false;
                }
                return true;
            // Volume up moves the cursor forward and, with keepVideo, looks for a matching photo;
            // with media shown it grows the video frame by 64 pixels and restarts playback.
            case KeyEvent.KEYCODE_VOLUME_UP:
                if (!mediaOn) {
                    ((GraphicView) this.graphView).navigate(this.primaryPath, 0, this.secondaryPath, false);
                    graphView.postInvalidate();
                    if (keepVideo) {
                        showVideoIfAvailable();
                    }
                } else {
                    zoomStep = 1;
                    ViewGroup.LayoutParams lp0 = this.videoFrame.getLayoutParams();
                    lp0.width = lp0.width + zoomStep * 64;
                    lp0.height = lp0.height + zoomStep * 64;
                    this.videoFrame.setLayoutParams(lp0);
                    this.videoView.start();
                }
                return true;
            case KeyEvent.KEYCODE_VOLUME_DOWN:
                // Volume down steps the cursor back, never below 0, clears navigationFlag and
                // redraws; with media shown it shrinks the frame by 64 pixels.
                if (!mediaOn) {
                    GraphicView view = (GraphicView) this.graphView;
                    if (view.cursorIndex > 0) {
                        view.cursorIndex = view.cursorIndex - 1;
                    }
                    view.navigationFlag = false;
                    view.showPrevious(this.primaryPath, this.secondaryPath);
                    graphView.postInvalidate();
                    if (keepVideo) {
                        showVideoIfAvailable();
                    }
                } else {
                    zoomStep = -1;
                    ViewGroup.LayoutParams lp0 = this.videoFrame.getLayoutParams();
                    lp0.width = lp0.width + zoomStep * 64;
                    lp0.height = lp0.height + zoomStep * 64;
                    this.videoFrame.setLayoutParams(lp0);
                    this.videoView.start();
                }
        }
        // Keys not handled above are consumed without action.
        return true;
    }

    /**
     * Initialise la vue graphique et prépare le lecteur audio.
     *
     * @param savedInstanceState état sauvegardé
     */
    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_graphic);
        graphView = findViewById(R.id.graph1);

        final ActionBar bar = getSupportActionBar();
        if (bar != null) {
            bar.setBackgroundDrawable(new ColorDrawable(ContextCompat.getColor(this, R.color.colorPrimaryLight)));
        }
        final Intent intent = getIntent();
        // A missing "Title" or "File" extra throws, and "Way" must parse as an integer or parseInt
        // throws; a "File" value starting with S turns accMode on.
        title = RecordReplayUtils.formatLabel(Objects.requireNonNull(intent.getStringExtra("Title")));
        way = intent.getStringExtra("Way");

        String typeIndex = intent.getStringExtra("File");

        GraphicActivity.wayMode = (short) Integer.parseInt(String.valueOf(way));

        // The prior accMode is kept so onDestroy can restore it.
        savedFlag = RecordReplayUtils.accMode;
        if (typeIndex.startsWith("S")) {
            RecordReplayUtils.accMode = true;
        } else {
            RecordReplayUtils.accMode = false;
        }
        // Order matters: paths first, then the reset, then the load, which also sets the
        // trackIndex used for the audio path below.
        loadFileNames();
        graphView.setBackgroundColor(Color.BLACK);
        resetSensors();

        loadTrack(GraphicActivity.graphicMode);

        graphView.setOnLongClickListener(new LongClickHandler(this, 1));

        videoPath =
                RecordReplayUtils.getBaseFolder().getAbsolutePath() +
                        RecordReplayUtils.buildDataPath(RecordReplayUtils.getRegionDir()) +
                        RecordReplayUtils.normalizeFileName(RecordReplayUtils.getTimeLabel()) +
                        RecordReplayUtils.recordSuffix(trackIndex) + ".3gp";

        audioPlayer = RecordReplayUtils.createPlayer(videoPath);
        videoFrame = (FrameLayout) findViewById(R.id.frame_view);
        videoView = (VideoView) findViewById(R.id.playback_view);
        MediaController mediaController = new MediaController(this);
        videoView.setMediaController(mediaController);
        videoView.setVisibility(View.GONE);
        mediaController.setAnchorView(videoView);
        imageView = (ImageView) findViewById(R.id.image_bis);
        imageView.setVisibility(View.INVISIBLE);
        // The controller's previous and next buttons become VideoSeekListener 0 and 1.
        mediaController.setPrevNextListeners(new VideoSeekListener(this, 0), new VideoSeekListener(this, 1));
    }

    /**
     * Libère les ressources.
     */
    @Override
    public final void onDestroy() {

        super.onDestroy();
        // Restores accMode, sets armed from the reference mode prefix, and stops the timer and
        // player so nothing keeps running after destruction.
        if (savedFlag) {
            RecordReplayUtils.accMode = true;
        } else {
            RecordReplayUtils.accMode = false;
        }

        if ((RecordReplayUtils.getRefMode()).startsWith("R")) {
            RecordReplayUtils.armed = false;
        } else {
            RecordReplayUtils.armed = true;
        }

        RecordReplayUtils.cancelToast();
        RecordReplayUtils.dismissPopup();

        if (syncTimer != null) {
            syncTimer.purge();
            syncTimer.cancel();
            syncTimer = null;
        }
        if (audioPlayer != null) {
            audioPlayer.release();
            audioPlayer = null;
        }
        audioSyncState = 0;
    }

    /**
     * Traite les choix du menu : trajet, série affichée et médias.
     *
     * @param item l'élément choisi
     */
    @Override
    public final boolean onOptionsItemSelected(MenuItem item) {
        // Any pending toast and popup are cleared before each choice.
        RecordReplayUtils.cancelToast();
        RecordReplayUtils.dismissPopup();
        final int selectedMenuId = item.getItemId();
        // Items 1 to 3 switch direction and reload; item 1 builds the audio path from the
        // trackIndex loadTrack chose (1 or 3), the old player is released before a new one is
        // created, and the sync timer is stopped.
        if (selectedMenuId == R.id.itemGraphic_1) {
            GraphicActivity.wayMode = 0;
            loadFileNames();
            resetSensors();
            loadTrack(GraphicActivity.graphicMode);

            videoPath =
                    RecordReplayUtils.getBaseFolder().getAbsolutePath() +
                            RecordReplayUtils.buildDataPath(RecordReplayUtils.getRegionDir()) +
                            RecordReplayUtils.normalizeFileName(RecordReplayUtils.getTimeLabel()) +
                            RecordReplayUtils.recordSuffix(trackIndex) + ".3gp";
            if (audioPlayer != null) audioPlayer.release();
            audioPlayer = RecordReplayUtils.createPlayer(videoPath);

            RecordReplayUtils.showDelayedToast(this, "Trajet ALLER ou SIMPLE", 0, 0);

            if (syncTimer != null) syncTimer.cancel();

        } else if (selectedMenuId == R.id.itemGraphic_2) {

            GraphicActivity.wayMode = 1;
            loadFileNames();
            resetSensors();
            loadTrack(GraphicActivity.graphicMode);

            // Set after loadTrack, which would otherwise leave 1 or 3.
            trackIndex = 2;

            videoPath =
                    RecordReplayUtils.getBaseFolder().getAbsolutePath() +
                            RecordReplayUtils.buildDataPath(RecordReplayUtils.getRegionDir()) +
                            RecordReplayUtils.normalizeFileName(RecordReplayUtils.getTimeLabel()) +
                            RecordReplayUtils.recordSuffix(trackIndex) + ".3gp";
            if (audioPlayer != null) audioPlayer.release();
            audioPlayer = RecordReplayUtils.createPlayer(videoPath);

            RecordReplayUtils.showDelayedToast(this, "Trajet RETOUR ou SIMPLE", 0, 0);

            if (syncTimer != null) syncTimer.cancel();

        } else if (selectedMenuId == R.id.itemGraphic_3) {
            videoView.setVisibility(View.GONE);
            imageView.setVisibility(View.GONE);
            mediaOn = false;

            // Two-way mode keeps the current player, only pausing it, and hides any media.
            if (audioPlayer != null) audioPlayer.pause();

            GraphicActivity.wayMode = 2;
            loadFileNames();
            resetSensors();
            loadTrack(GraphicActivity.graphicMode);

            RecordReplayUtils.showDelayedToast(this, "Trajet ALLER et RETOUR", 0, 0);

            if (syncTimer != null) syncTimer.cancel();

        } else if (selectedMenuId == R.id.itemGraphic_4) {
            RecordReplayUtils.showDelayedToast(this, "Référence ou Secondaire", 0, 0);
            // Toggles between alternative (pathChoice 2) and reference (1) files; accMode turns on
            // only when countUserFiles finds files for the time label, and always off on the way
            // back.
            if (!secondaryMode) {
                secondaryMode = true;
                pathChoice = 2;
                if (RecordReplayUtils.countUserFiles(0, "", RecordReplayUtils.getTimeLabel()) != 0)
                    RecordReplayUtils.accMode = true;
                RecordReplayUtils.showDelayedToast(this, "Trajet Secondaire", 0, 0);
            } else {
                secondaryMode = false;
                pathChoice = 1;
                RecordReplayUtils.accMode = false;
                RecordReplayUtils.showDelayedToast(this, "Trajet Référence", 0, 0);
            }
            loadTrack(GraphicActivity.graphicMode);

        } else if (selectedMenuId == R.id.itemGraphic_5) {
            if (mediaOn) {
                videoView.setVisibility(View.GONE);
                imageView.setVisibility(View.GONE);
            }
            // Hides media and asks the view to reset on its next draw.
            mediaOn = false;
            ((GraphicView) this.graphView).resetRequested = true;
            graphView.postInvalidate();

        } else if (selectedMenuId == R.id.itemGraphic_6) {
            // The seek position comes from indexOffset under the shared lock. Without an .mp4
            // file, a player with nonzero duration triggers audio for the direction shown, suffix
            // 3 or 1 outbound and 2 on return; a position past the audio's length is reset to 0
            // with a warning. A photo at the cursor then also counts as media.
            if (!mediaOn) {
                int seekPos;
                synchronized (RecordReplayUtils.lock) {
                    seekPos = RecordReplayUtils.indexOffset;
                }
                videoPath =
                        RecordReplayUtils.getBaseFolder().getAbsolutePath() +
                                RecordReplayUtils.buildDataPath(RecordReplayUtils.getRegionDir()) +
                                RecordReplayUtils.normalizeFileName(RecordReplayUtils.getTimeLabel()) +
                                RecordReplayUtils.recordSuffix(trackIndex) + ".mp4";

                File video = new File(videoPath);
                if (!video.exists()) {
                    if (audioPlayer != null && audioPlayer.getDuration() != 0) {
                        mediaOn = true;
                        int trackIdx;
                        if (((GraphicView) this.graphView).aller) {
                            if (trackIndex == 3) {
                                trackIdx = 3;
                            } else {
                                trackIdx = 1;
                            }
                        } else {
                            trackIdx = 2;
                        }
                        videoPath =
                                RecordReplayUtils.getBaseFolder().getAbsolutePath() +
                                        RecordReplayUtils.buildDataPath(RecordReplayUtils.getRegionDir()) +
                                        RecordReplayUtils.normalizeFileName(RecordReplayUtils.getTimeLabel()) +
                                        RecordReplayUtils.recordSuffix(trackIdx) + ".3gp";

                        if (audioPlayer != null) audioPlayer.release();
                        audioPlayer = RecordReplayUtils.createPlayer(videoPath);
                        if (audioPlayer != null) {
                            if (seekPos > audioPlayer.getDuration()) {
                                RecordReplayUtils.showDelayedToast(GraphicActivity.this, "Audio Non Synchronisable !", 0, 0);
                                seekPos = 0;
                            }
                            audioPlayer.seekTo(seekPos);
                            audioPlayer.start();
                            StringBuilder sb = new StringBuilder("Audio Locale : ");
                            if (((GraphicView) this.graphView).aller) {
                                sb.append(RecordReplayUtils.declination).append(" % à ").append(timeFormat.format(startTimeTo + seekPos));
                            } else {
                                sb.append(RecordReplayUtils.declination).append(" % à ").append(timeFormat.format(startTimeFrom + seekPos));
                            }
                            RecordReplayUtils.showDelayedToast(GraphicActivity.this, sb.toString(), 0, 0);
                            audioSynced = true;
                            audioSyncState = 1;
                            // Audio playback turns sync on and starts the two-second timer.
                            startSyncTimer();
                        } else {
                            RecordReplayUtils.showDelayedToast(GraphicActivity.this, "Pas de Synchro Audio", 1, 0);
                        }
                    }

                    if (showVideoIfAvailable()) {
                        mediaOn = true;
                        keepVideo = true;
                    } else {
                        if (audioPlayer != null && audioPlayer.getDuration() == 0) {
                            RecordReplayUtils.showDelayedToast(GraphicActivity.this, " Pas de Fichier !", 1, 0);
                        }
                    }
                } else {
                    // An .mp4 for the current trackIndex takes priority and plays from the same
                    // position in the VideoView.
                    mediaOn = true;
                    videoView.setVideoPath(
                            RecordReplayUtils.getBaseFolder().getAbsolutePath() +
                                    RecordReplayUtils.buildDataPath(RecordReplayUtils.getRegionDir()) +
                                    RecordReplayUtils.normalizeFileName(RecordReplayUtils.getTimeLabel()) +
                                    RecordReplayUtils.recordSuffix(trackIndex) + ".mp4");
                    RecordReplayUtils.showDelayedToast(GraphicActivity.this, "Vidéo Permanent : " + RecordReplayUtils.getTimeLabel(), 0, 0);
                    videoFrame.setVisibility(View.VISIBLE);
                    videoView.setVisibility(View.VISIBLE);
                    videoView.seekTo(seekPos);
                    videoView.start();
                }
            } else {
                // Turning media off hides both views and stops the audio player.
                mediaOn = false;
                RecordReplayUtils.showDelayedToast(GraphicActivity.this, "Média OFF", 0, 0);
                videoView.setVisibility(View.GONE);
                imageView.setVisibility(View.GONE);
                if (audioPlayer != null) audioPlayer.stop();
            }

        } else if (selectedMenuId == R.id.itemGraphic_7) {
            // Turning sync off also stops the timer and the player; turning it on only sets the
            // flag.
            switch (audioSyncState) {
                case 0:
                    audioSyncState = 1;
                    RecordReplayUtils.showDelayedToast(GraphicActivity.this, "Synchro Audio ON", 0, 0);
                    break;
                case 1:
                    audioSyncState = 0;
                    RecordReplayUtils.showDelayedToast(GraphicActivity.this, "Synchro Audio OFF", 0, 0);
                    if (syncTimer != null) {
                        syncTimer.purge();
                        syncTimer.cancel();
                    }
                    if (audioPlayer != null) {
                        audioPlayer.stop();
                    }
                    break;
                default:
                    break;
            }

        } else if (selectedMenuId == R.id.itemGraphic_8) {
            // The toast names the change from the current zoomStep before it flips; the choice
            // also resets axisIndex to 0 and sensorMode to 3 and stops the timer.
            RecordReplayUtils.showDelayedToast(GraphicActivity.this, (zoomStep == 1 ? "Réduction" : "Agrandissement") + " Fenêtre Vidéo", 0, 0);
            zoomStep = -zoomStep;
            GraphicActivity.axisIndex = 0;
            sensorMode = 3;
            if (syncTimer != null) syncTimer.cancel();

        } else if (selectedMenuId == R.id.itemGraphic_9) {
            RecordReplayUtils.showDelayedToast(GraphicActivity.this, "Distance Parcourue", 0, 0);
            // Items 9 to 31 set graphicMode to the dataType readTrack plots in series 3 and
            // reload; 11 is cumulative distance and 10 distance from the first point.
            GraphicActivity.graphicMode = 11;
            loadTrack(GraphicActivity.graphicMode);

        } else if (selectedMenuId == R.id.itemGraphic_10) {
            RecordReplayUtils.showDelayedToast(GraphicActivity.this, "Éloignement", 0, 0);
            GraphicActivity.graphicMode = 10;
            loadTrack(GraphicActivity.graphicMode);

        } else if (selectedMenuId == R.id.itemGraphic_11) {
            // Alternates horizontal speed (dataType 0) and vertical speed (8); the flag starts
            // true, so the first selection shows vertical speed.
            horizontalFlag = !horizontalFlag;
            if (horizontalFlag) {
                GraphicActivity.graphicMode = 0;
                RecordReplayUtils.showDelayedToast(GraphicActivity.this, "Vitesse Horizontale", 0, 0);
            } else {
                GraphicActivity.graphicMode = 8;
                RecordReplayUtils.showDelayedToast(GraphicActivity.this, "Vitesse Verticale", 0, 0);
            }
            loadTrack(GraphicActivity.graphicMode);

        } else if (selectedMenuId == R.id.itemGraphic_12) {
            RecordReplayUtils.showDelayedToast(GraphicActivity.this, "Altitude Barométrique", 0, 0);
            GraphicActivity.graphicMode = 12;
            loadTrack(GraphicActivity.graphicMode);

        } else if (selectedMenuId == R.id.itemGraphic_13) {
            RecordReplayUtils.showDelayedToast(GraphicActivity.this, "Cardio Rythmes", 0, 0);
            GraphicActivity.graphicMode = 19;
            loadTrack(GraphicActivity.graphicMode);

        } else if (selectedMenuId == R.id.itemGraphic_14) {
            RecordReplayUtils.showDelayedToast(GraphicActivity.this, "Oxygénation", 0, 0);
            GraphicActivity.graphicMode = 23;
            loadTrack(GraphicActivity.graphicMode);

        } else if (selectedMenuId == R.id.itemGraphic_15) {
            RecordReplayUtils.showDelayedToast(GraphicActivity.this, "Accélération 3 Axes", 0, 0);
            // Axis series load with the current axisIndex, which then advances for the next
            // selection, 3 wrapping to 0; 14 is acceleration, 15 gravity, 16 rotation.
            GraphicActivity.graphicMode = 14;
            showModeMessage(GraphicActivity.axisIndex);
            RecordReplayUtils.setPageIndex(GraphicActivity.axisIndex);
            loadTrack(GraphicActivity.graphicMode);
            if (GraphicActivity.axisIndex < 3) {
                GraphicActivity.axisIndex++;
            } else {
                GraphicActivity.axisIndex = 0;
            }

        } else if (selectedMenuId == R.id.itemGraphic_16) {
            RecordReplayUtils.showDelayedToast(GraphicActivity.this, "Rotation 3 Axes", 0, 0);
            GraphicActivity.graphicMode = 16;
            showModeMessage(GraphicActivity.axisIndex);
            RecordReplayUtils.setPageIndex(GraphicActivity.axisIndex);
            loadTrack(GraphicActivity.graphicMode);
            if (GraphicActivity.axisIndex < 3) {
                GraphicActivity.axisIndex++;
            } else {
                GraphicActivity.axisIndex = 0;
            }

        } else if (selectedMenuId == R.id.itemGraphic_17) {
            RecordReplayUtils.showDelayedToast(GraphicActivity.this, "Gravité 3 Axes", 0, 0);
            GraphicActivity.graphicMode = 15;
            showModeMessage(GraphicActivity.axisIndex);
            RecordReplayUtils.setPageIndex(GraphicActivity.axisIndex);
            loadTrack(GraphicActivity.graphicMode);
            if (GraphicActivity.axisIndex < 3) {
                GraphicActivity.axisIndex++;
            } else {
                GraphicActivity.axisIndex = 0;
            }

        } else if (selectedMenuId == R.id.itemGraphic_18) {
            RecordReplayUtils.showDelayedToast(GraphicActivity.this, "Champ Magnétique 3 Axes", 0, 0);
            // Unlike the menu key, this item loads with the current sensorMode and advances it
            // afterwards; setMode receives the value used.
            GraphicActivity.graphicMode = 9;
            showModeMessage(this.sensorMode);
            RecordReplayUtils.setMode(this.sensorMode);
            loadTrack(GraphicActivity.graphicMode);

            if (this.sensorMode < 3) {
                this.sensorMode++;
            } else {
                this.sensorMode = 0;
            }

        } else if (selectedMenuId == R.id.itemGraphic_19) {
            RecordReplayUtils.showDelayedToast(GraphicActivity.this, "Pression Atmosphérique", 0, 0);
            GraphicActivity.graphicMode = 2;
            loadTrack(GraphicActivity.graphicMode);

        } else if (selectedMenuId == R.id.itemGraphic_20) {
            RecordReplayUtils.showDelayedToast(GraphicActivity.this, "Température Ambiante", 0, 0);
            GraphicActivity.graphicMode = 3;
            loadTrack(GraphicActivity.graphicMode);

        } else if (selectedMenuId == R.id.itemGraphic_21) {
            RecordReplayUtils.showDelayedToast(GraphicActivity.this, "Humidité Relative", 0, 0);
            GraphicActivity.graphicMode = 4;
            loadTrack(GraphicActivity.graphicMode);

        } else if (selectedMenuId == R.id.itemGraphic_22) {
            RecordReplayUtils.showDelayedToast(GraphicActivity.this, "Éclairement", 0, 0);
            GraphicActivity.graphicMode = 18;
            loadTrack(GraphicActivity.graphicMode);

        } else if (selectedMenuId == R.id.itemGraphic_23) {
            RecordReplayUtils.showDelayedToast(GraphicActivity.this, "Bruit Ambiant", 0, 0);
            GraphicActivity.graphicMode = 1;
            loadTrack(GraphicActivity.graphicMode);

        } else if (selectedMenuId == R.id.itemGraphic_24) {
            RecordReplayUtils.showDelayedToast(GraphicActivity.this, "Signal GSM", 0, 0);
            GraphicActivity.graphicMode = 22;
            loadTrack(GraphicActivity.graphicMode);

        } else if (selectedMenuId == R.id.itemGraphic_25) {
            RecordReplayUtils.showDelayedToast(GraphicActivity.this, "Angle Latéral", 0, 0);
            GraphicActivity.graphicMode = 5;
            loadTrack(GraphicActivity.graphicMode);

        } else if (selectedMenuId == R.id.itemGraphic_26) {
            RecordReplayUtils.showDelayedToast(GraphicActivity.this, "Angle Longitudinal", 0, 0);
            GraphicActivity.graphicMode = 6;
            loadTrack(GraphicActivity.graphicMode);

        } else if (selectedMenuId == R.id.itemGraphic_27) {
            // Loads with the current azimuthWrap, names that range in the toast, then flips it so
            // the next selection shows the other range.
            GraphicActivity.graphicMode = 7;
            loadTrack(GraphicActivity.graphicMode);
            RecordReplayUtils.showDelayedToast(GraphicActivity.this, "Azimut/Route : " + (azimuthWrap ? "-180°→+180° " : "0°→360°"), 0, 0);
            azimuthWrap = !azimuthWrap;

        } else if (selectedMenuId == R.id.itemGraphic_28) {
            RecordReplayUtils.showDelayedToast(GraphicActivity.this, "Latitude", 0, 0);
            GraphicActivity.graphicMode = 20;
            loadTrack(GraphicActivity.graphicMode);

        } else if (selectedMenuId == R.id.itemGraphic_29) {
            RecordReplayUtils.showDelayedToast(GraphicActivity.this, "Longitude", 0, 0);
            GraphicActivity.graphicMode = 21;
            loadTrack(GraphicActivity.graphicMode);

        } else if (selectedMenuId == R.id.itemGraphic_30) {
            RecordReplayUtils.showDelayedToast(GraphicActivity.this, "Alarmes Magnétisme, Cardio, Gravité et Vitesse", 0, 0);
            GraphicActivity.graphicMode = 17;
            loadTrack(GraphicActivity.graphicMode);

        } else if (selectedMenuId == R.id.itemGraphic_31) {
            RecordReplayUtils.showDelayedToast(GraphicActivity.this, "Précision de Localisation", 0, 0);
            GraphicActivity.graphicMode = 13;
            loadTrack(GraphicActivity.graphicMode);

        } else if (selectedMenuId == R.id.itemGraphic_32) {
            // ferme le média affiché, sinon capture le graphe
            if (mediaOn) {
                videoView.setVisibility(View.GONE);
                imageView.setVisibility(View.GONE);
                mediaOn = false;
            } else {
                RecordReplayUtils.saveScreenshot(graphView, false);
            }
        } else if (selectedMenuId == R.id.action_settings) {
            if (mediaOn) {
                // Stores the video position in indexOffset, then resizes the frame by the current
                // zoomStep, which item 8 flips.
                RecordReplayUtils.setIndexOffset(videoView.getCurrentPosition());
                ViewGroup.LayoutParams lp0 = videoFrame.getLayoutParams();
                lp0.width = lp0.width + zoomStep * 64;
                lp0.height = lp0.height + zoomStep * 64;
                videoFrame.setLayoutParams(lp0);
                videoView.start();
            }
        } else if (selectedMenuId == R.id.action_search) {
            // Search closes media, asks the view to search on its next draw and stops the timer.
            RecordReplayUtils.pageState = 0;
            mediaOn = false;
            videoView.setVisibility(View.GONE);
            imageView.setVisibility(View.GONE);
            ((GraphicView) this.graphView).searchRequested = true;
            graphView.postInvalidate();
            if (syncTimer != null) syncTimer.cancel();
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Met à jour les libellés et l'état des éléments du menu selon les fichiers et capteurs disponibles.
     *
     * @param menu le menu à préparer
     */
    @Override
    public final boolean onPrepareOptionsMenu(Menu menu) {
        MenuItem audioMenu;
        MenuItem audio2Menu;
        MenuItem heartMenu;
        MenuItem oxygenMenu;
        MenuItem pressureMenu;
        MenuItem temperatureMenu;
        MenuItem humidityMenu;

        audioMenu = menu.findItem(R.id.itemGraphic_6);
        audio2Menu = menu.findItem(R.id.itemGraphic_7);
        heartMenu = menu.findItem(R.id.itemGraphic_13);
        oxygenMenu = menu.findItem(R.id.itemGraphic_14);
        pressureMenu = menu.findItem(R.id.itemGraphic_19);
        temperatureMenu = menu.findItem(R.id.itemGraphic_20);
        humidityMenu = menu.findItem(R.id.itemGraphic_21);

        int indexReader;
        // Same direction-to-suffix choice as item 6; whether that .3gp exists decides the sync
        // item's label.
        if (((GraphicView) this.graphView).aller) {
            if (trackIndex == 3) {
                indexReader = 3;
            } else {
                indexReader = 1;
            }
        } else {
            indexReader = 2;
        }

        videoPath =
                RecordReplayUtils.getBaseFolder().getAbsolutePath() +
                        RecordReplayUtils.buildDataPath(RecordReplayUtils.getRegionDir()) +
                        RecordReplayUtils.normalizeFileName(RecordReplayUtils.getTimeLabel()) +
                        RecordReplayUtils.recordSuffix(indexReader) + ".3gp";

        File file = new File(videoPath);

        audio2Menu.setEnabled(true);

        switch (audioSyncState) {
            case 0:
                // Without the file the item reads OFF in both states; with it, state 0 offers to
                // turn sync on and state 1 offers to turn it off.
                if (!file.exists())
                    audio2Menu.setTitle(getString(R.string.graphic_settings_item_7) + " OFF");
                else audio2Menu.setTitle(getString(R.string.graphic_settings_item_7) + " 0N (♫)");
                break;
            case 1:
                if (!file.exists())
                    audio2Menu.setTitle(getString(R.string.graphic_settings_item_7) + " OFF");
                else audio2Menu.setTitle(getString(R.string.graphic_settings_item_7) + " OFF (♫)");
                break;
            default:
                break;
        }

        // Disabled when the last point read had a zero value, enabled otherwise.
        heartMenu.setEnabled(heartRaw != 0);
        oxygenMenu.setEnabled(oxygenRaw != 0);
        pressureMenu.setEnabled(pressureRaw != 0);
        temperatureMenu.setEnabled(tempRaw != 0);
        humidityMenu.setEnabled(humidityRaw != 0);

        // Needs a normalized name of at least four characters; the last four are cut before
        // counting media files in the region folder.
        String videoName = RecordReplayUtils.normalizeFileName(RecordReplayUtils.initialPhase);
        videoName = videoName.substring(0, videoName.length() - 4);
        int mp4_Files = RecordReplayUtils.countRecordings(RecordReplayUtils.getRegionDir(),
                videoName, ".mp4");

        int jpg_Files = RecordReplayUtils.countRecordings(RecordReplayUtils.getRegionDir(),
                videoName, ".jpg");

        int gp3_Files = RecordReplayUtils.countRecordings(RecordReplayUtils.getRegionDir(),
                videoName, ".3gp");

        String arg1;
        // Marker priority: any .mp4, else more than 60 .jpg files, else any .3gp; with none, the
        // media item is disabled.
        if (mp4_Files != 0) {
            arg1 = " ❊";
        } else if (jpg_Files > 60) {
            arg1 = " ◈";
        } else if (gp3_Files != 0) {
            arg1 = " ♫";
        } else {
            arg1 = "";
        }

        // The marker goes after the resource's first eight characters, so the resource must have
        // at least eight; the suffix offers ON while no media is shown.
        audioMenu.setTitle(getString(R.string.graphic_settings_item_6).substring(0, 8) + arg1 + getString(R.string.graphic_settings_item_6).substring(8) + (!mediaOn ? " ON" : " OFF"));
        if (arg1.length() != 0) {
            audioMenu.setEnabled(true);
        } else {
            audioMenu.setEnabled(false);
        }

        return super.onPrepareOptionsMenu(menu);
    }

    /**
     * Réadapte l'affichage après un changement de configuration.
     *
     * @param newConfig la nouvelle configuration
     */
    @Override
    public final void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // After the framework's own handling, handleScreenRotation receives the activity and its
        // action bar.
        RecordReplayUtils.handleScreenRotation(this, getSupportActionBar());
    }

    /**
     * Charge le menu du graphe.
     *
     * @param menu le menu à remplir
     */
    @Override
    public final boolean onCreateOptionsMenu(Menu menu) {
        // Returns true so the inflated menu is shown.
        getMenuInflater().inflate(R.menu.graphic, menu);
        return true;
    }

    /**
     * Touche retour : ferme le média affiché s'il y en a un.
     *
     * @param keyCode code de la touche
     * @param event   l'événement clavier
     */
    @Override
    public final boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back always clears keepVideo; with media shown it hides it and returns false, otherwise
        // the default handling runs.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            RecordReplayUtils.showDelayedToast(GraphicActivity.this, "Escape Pressé !", 0, 0);
            keepVideo = false;
            if (mediaOn) {
                videoView.setVisibility(View.GONE);
                imageView.setVisibility(View.GONE);
                mediaOn = false;
                return false;
            }
        }
        return super.onKeyDown(keyCode, event);
    }
}
