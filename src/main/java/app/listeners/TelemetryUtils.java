package app.listeners;

import android.content.Context;
import format.ValueFormatter;
import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.Arrays;
import java.util.UUID;

/**
 * Utilitaires et état partagé de l'application.
 */
public abstract class TelemetryUtils {

    public static int pendingAction;
    public static final UUID BLOOD_PRESSURE_MEASUREMENT_UUID = UUID.fromString("00002a35-0000-1000-8000-00805f9b34fb");
    /**
     * Durations go in 30-second steps from 0:30 to 10:00, and the last entry is empty.
     */
    public static final String[] DURATION_CHOICES = {"0:30", "1:00", "1:30", "2:00", "2:30", "3:00", "3:30", "4:00", "4:30", "5:00",
            "5:30", "6:00", "6:30", "7:00", "7:30", "8:00", "8:30", "9:00", "9:30", "10:00", ""};
    public static String statusMessage = "";
    /**
     * The monitor taken by the accessor methods below. Fields written directly, without those
     * methods, are not covered by it.
     */
    public static final Object lock = new Object();
    public static int sampleCount = 0;
    public static float pressure = 0.0F;
    public static int sensorStatus = 0;
    public static float filteredValue = 0.0F;
    public static float temperature = 0.0F;
    public static float altitude2 = 0.0F;
    public static float altitude3 = 0.0F;
    public static int alarmCount = 0;
    public static int alarmMask = 0;
    public static long gsmSignal = 0L;
    public static long gyroSum = 0L;
    public static long lastWriteAt = 0L;
    public static long sampleTime = 0L;
    public static long cadenceTotal = 0L;
    public static long elapsedMillis = 0L;
    public static long energySum = 0L;
    public static long distanceSum = 0L;
    public static long elapsedSum = 0L;
    public static int intervalCurrent = 0;
    public static long lastCheckAt = 0L;
    public static int batteryLevel = 0;
    public static short minChannelValue = 0;
    public static short maxChannelValue = 0;
    public static short avgPressure = 0;
    public static short channel1 = 0;
    public static short channel2 = 0;
    public static short avgAltitude = 0;
    public static float minAccuracy = 0.0F;
    public static float stationPressure = 0.0F;
    /**
     * 1013.25 hPa is the standard sea-level pressure. It stays in use until a station reading
     * replaces it.
     */
    public static float seaLevelPressure = 1013.25F;
    public static boolean bodyWeightEnabled = false;
    public static boolean sensorsActive = false;
    public static boolean calibrated2 = false;
    public static float correctionFactor = 0.0F;
    public static int updateInterval = 333;
    public static short thresholdLevel = 94;
    public static long samplingPeriod = 1000L;
    public static float smoothingFactor = 0.7F;
    public static boolean recordingEnabled = false;
    public static int recordMode = 0;
    public static boolean armed = false;
    public static int directionCode = 1;
    public static float scaleFactor = 1.0F;
    public static float lowerLimit = 130.0F;
    public static float upperLimit = 160.0F;
    public static boolean alertEnabled = false;
    public static boolean soundEnabled = false;
    public static String shareDir = "/ShareViaWiFi/";
    public static String serverUrl = "https://app.example";
    public static int referenceLatitude = 0;
    public static int referenceLongitude = 0;
    public static float gaugeValue = 0.0F;
    public static float gaugeTarget = 0.0F;
    public static int elevationGain = 0;
    public static String baseFolderPath = "";
    public static short profileIndex = 0;
    public static String storageLabel = "SD";
    public static float warningThreshold = 15.0F;
    public static float alarmThreshold = 15.0F;
    public static int maxPoints = Integer.MAX_VALUE;
    public static boolean simulationMode = false;
    public static short direction = 0;
    public static int trackCount = 0;
    public static int displayMode2 = 1;
    public static short azimuthMode = 1;
    public static String currentTrackName = "";
    public static String alarmState = "Off";
    public static float lastReading = 0.0F;
    public static int roundedHeading = 0;
    public static int altitudeInt = 0;

    public static void setAccuracy(float accuracy) {
        synchronized (TelemetryUtils.lock) {
            minAccuracy = accuracy;
        }
    }

    public static String buildSensorReport(StringBuilder sb, TelemetryFrame data) {
        StringBuilder result = new StringBuilder();
        String activityCode = getActivityShortName(data.sportType);

        result.append(sb);

        // The weather name is prefixed only when illuminance exceeds 2 lux.
        if (data.getScaledValue() > 2) {
            result.append(weatherNameFr(data.weatherCode)).append(" : ");
        }
        result.append(describeSky(data.getScaledValue())).append("\n\u00c9clairement : ");
        result.append(data.getScaledValue()).append(" lux\nMagn\u00e9tisme : ");

        // Euclidean magnitude of the three raw components, in tenths of µT. For example, raw (30,
        // 40, 0) gives 50, printed as 5.0 µT.
        int magnitude = (int) Math.sqrt(data.oilRaw * data.oilRaw
                + (data.fuelLevelRaw * data.fuelLevelRaw
                + data.engineRpm * data.engineRpm));

        result.append(magnitude / 10.0F)
                .append(arrowForCode2(data.sensorFlag))
                .append(" \u00b5T\n (X : ");
        ValueFormatter.formatFloat(data.engineRpm, 10.0F, result, ", Y : ");
        ValueFormatter.formatFloat(data.fuelLevelRaw, 10.0F, result, ", Z : ");
        result.append(data.oilRaw / 10.0F)
                .append(") \u00b5T \nGravit\u00e9 : ");

        result.append(data.getGyroMagnitude()).append(arrowForCode(data.sensorFlag));
        result.append(" m/s\u00b2\n(X : ");
        ValueFormatter.formatFloat((int) (data.gyroX / 10.0F), 10.0F, result, ", Y : ");
        ValueFormatter.formatFloat((int) (data.gyroY / 10.0F), 10.0F, result, ", Z : ");
        // The raw value is truncated to an int after one division by 10, then divided by 10 again
        // for display. For example, 981 becomes 98, printed as 9.8.
        result.append((int) (data.gyroZ / 10.0F) / 10.0F).append(") m/s\u00b2\n");

        // A zero pressure, humidity or formatted temperature of "0.0°" is treated as absent and
        // its line is omitted.
        if (data.getCurrent() != 0.0F) {
            result.append("Pression Atm. : ").append(data.getCurrent())
                    .append(" hPa\n");
        }

        if (!data.formatTemperature().startsWith("0.0\u00b0")) {
            result.append("Temp\u00e9rature : ").append(data.formatTemperature()).append("\n");
        }

        if (data.getVoltage() != 0.0F) {
            result.append("Humidit\u00e9 : ").append(data.getVoltage())
                    .append(" %\n");
        }

        result.append("Bruit Ambiant : ").append((short) data.noiseLevel).append(" dB\n");

        // The signal is shown only when its rounded magnitude is at most 127, and it is always
        // printed negative. For example, −85.4 becomes 85, printed as "-85 dBm".
        if ((int) (Math.abs(data.signalStrength) + 0.5F) <= 127) {
            result.append("Signal GSM : ").append(-(int) (Math.abs(data.signalStrength) + 0.5F)).append(" dBm\n");
        }

        result.append("Alarme(s) : ").append(sportLabelForCode(data.sensorFlag))
                .append("\nMode : ").append(activityCode);

        return result.toString();
    }

    /**
     * Writes trackstart.bin. The layout is an int track count, the UTF root path, then one record
     * per track: two ints copied from offset 260 of the track, then shorts for the sorted file
     * index, the running track count and the running marked count. Returns Integer.MAX_VALUE on
     * success and when the folder cannot be listed, 0 when the index cannot be opened, and the
     * tracks counted so far on a later I/O failure.
     */
    public static int indexTrackFiles(String trackName) {
        String trajectoryList = getBaseFolder().getAbsolutePath() + "/trackstart.bin";
        String subFolder;
        // A mode starting with "R" selects the ref/ tree. Any other mode, including an empty one,
        // selects usr/.
        if (getTrackMode().startsWith("R")) {
            subFolder = "ref/";
        } else {
            subFolder = "usr/";
        }
        String selectedRoot = getBaseFolder().getAbsolutePath() + buildWkPath(trackName, subFolder);

        File[] selectionCache = new File(selectedRoot).listFiles();
        if(selectionCache != null) {
            // Sorting fixes the file order, so the stored file index stays meaningful between
            // runs.
            Arrays.sort(selectionCache);
            RandomAccessFile indexFile;
            try {
                indexFile = new RandomAccessFile(trajectoryList, "rw");
                // The count is not known yet, so a zero placeholder is written here and
                // overwritten at the end.
                indexFile.writeInt(0);
                indexFile.writeUTF(selectedRoot);
            }
            catch(IOException e) {
                e.printStackTrace();
                return 0;
            }

            int trackFileCount = 0;
            int markedCount = 0;
            try {
                for(short fileIndex = 0; fileIndex < selectionCache.length; ++fileIndex) {
                    // The name is appended with no separator, so selectedRoot must already end
                    // with one.
                    String trackPath = (selectedRoot + selectionCache[fileIndex].getName());
                    // Every .bin file counts as a track except virtual_track.bin and
                    // panoramas.bin.
                    if(trackPath.endsWith(".bin") && !trackPath.endsWith("virtual_track.bin") && (
                            !trackPath.endsWith("panoramas.bin"))) {
                        ++trackFileCount;
                        // Only names ending in -rd.bin or -fr.bin add to markedCount. It is stored
                        // cumulatively in each record.
                        if(trackPath.endsWith("-rd.bin") || trackPath.endsWith("-fr.bin")) {
                            ++markedCount;
                        }

                        // Deux entiers lus à l'offset 260 de chaque trace
                        RandomAccessFile trackIndex = new RandomAccessFile(trackPath, "r");
                        trackIndex.seek(260L);
                        indexFile.writeInt(trackIndex.readInt());
                        indexFile.writeInt(trackIndex.readInt());
                        indexFile.writeShort(fileIndex);
                        indexFile.writeShort(trackFileCount);
                        indexFile.writeShort(markedCount);
                        trackIndex.close();
                    }
                }

                // Nombre de traces écrit en tête de l'index
                indexFile.seek(0L);
                indexFile.writeInt(trackFileCount);
                indexFile.close();
                return Integer.MAX_VALUE;
            }
            catch(IOException e) {
                e.printStackTrace();
                return trackFileCount;
            }
        }

        return Integer.MAX_VALUE;
    }

    /**
     * Prefers the second external files directory when one exists. In that case it creates the ref
     * and usr wk/md entries and sets elevationGain to 1. Otherwise it uses the first directory and
     * sets elevationGain to 0. If an IOException occurs, false is returned, but baseFolderPath
     * keeps the second volume.
     */
    public static boolean prepareStorageDirs(Context activityContext) {
        boolean deviceStorages = false;
        File[] availableStorages = new File[0];

        if(activityContext.getExternalFilesDirs("") != null) {
            availableStorages = activityContext.getExternalFilesDirs("");
        }

        baseFolderPath = availableStorages[0].getPath();
        try {
            if(availableStorages.length >= 2) {
                baseFolderPath = availableStorages[1].getPath();
                String trackListFile = (baseFolderPath + "/ref/wk/");
                // The substring drops the trailing slash from each path.
                File referenceTrackFolder = new File(trackListFile.substring(0, trackListFile.length() - 1));

                trackListFile = (baseFolderPath + "/ref/md/");
                File mediaFolder = new File(trackListFile.substring(0, trackListFile.length() - 1));

                trackListFile = (baseFolderPath + "/usr/wk/");
                File wkTracks = new File(trackListFile.substring(0, trackListFile.length() - 1));

                trackListFile = (baseFolderPath + "/usr/md/");
                File mdTracks = new File(trackListFile.substring(0, trackListFile.length() - 1));
                if(!referenceTrackFolder.exists()) {
                    referenceTrackFolder.createNewFile();
                }

                if(!mediaFolder.exists()) {
                    mediaFolder.createNewFile();
                }

                if(!wkTracks.exists()) {
                    wkTracks.createNewFile();
                }

                if(!mdTracks.exists()) {
                    mdTracks.createNewFile();
                }

                elevationGain = 1;
                deviceStorages = true;
            }
            else {
                elevationGain = 0;
            }
        }
        catch(IOException e) {
        }

        return deviceStorages;
    }

    public static void setRecordState(int state) {
        synchronized(TelemetryUtils.lock) {
            TelemetryUtils.intervalCurrent = state;
        }
    }

    public static void updateSeaLevelPressure() {
        // A station pressure of exactly zero means no barometer reading, so the standard 1013.25
        // hPa is restored instead of dividing a zero.
        if(stationPressure == 0f) {
            seaLevelPressure = 1013.25f;
        }
        else {
            // Réduction barométrique au niveau de la mer
            seaLevelPressure = ((float)(stationPressure / Math.pow(1 - altitude3 * 2.255769564e-05, 5.255781)));
        }
    }

    /**
     * Maps a mode prefix to a code: HPB/HPI 1, HLL/HLG 2, HLR/HLD 3, VPF/VPI 4, VPB/VPA 5, VPL/VPG
     * 6, VPR/VPD 7, VLL/VLG 8, VLR/VLD 9. HPF and any unknown prefix both give 0.
     */
    public static int getModeCode(String mode) {
        if(mode.startsWith("HPF")) {
            return 0;
        }

        if(!mode.startsWith("HPB") && !mode.startsWith("HPI")) {
            if(!mode.startsWith("HLL") && !mode.startsWith("HLG")) {
                if(!mode.startsWith("HLR") && !mode.startsWith("HLD")) {
                    if(!mode.startsWith("VPF") && !mode.startsWith("VPI")) {
                        if(!mode.startsWith("VPB") && !mode.startsWith("VPA")) {
                            if(!mode.startsWith("VPL") && !mode.startsWith("VPG")) {
                                if(!mode.startsWith("VPR") && !mode.startsWith("VPD")) {
                                    if(!mode.startsWith("VLL") && !mode.startsWith("VLG")) {
                                        if(!mode.startsWith("VLR") && !mode.startsWith("VLD")) {
                                            return 0;
                                        }

                                        return 9;
                                    }

                                    return 8;
                                }

                                return 7;
                            }

                            return 6;
                        }

                        return 5;
                    }

                    return 4;
                }

                return 3;
            }

            return 2;
        }

        return 1;
    }

    /**
     * Codes are 1–3 when idle, 4–6 when armed (11–13 if calibrated2), and 7–9 when
     * bodyWeightEnabled, which takes priority over armed. Within each group, directionCode 1, 2 or
     * any other value picks the first, second or third code. The local variable shadows the field,
     * which is read through the class name.
     */
    public static byte getDeviceState() {
        int directionCode = 2;
        synchronized(TelemetryUtils.lock) {
            if(TelemetryUtils.bodyWeightEnabled) {
                if(TelemetryUtils.directionCode == 1) {
                    directionCode = 7;
                }
                else if(TelemetryUtils.directionCode == 2) {
                    directionCode = 8;
                }
                else {
                    directionCode = 9;
                }
            }
            else if(armed) {
                if(TelemetryUtils.directionCode == 1) {
                    directionCode = 4;
                }
                else if(TelemetryUtils.directionCode == 2) {
                    directionCode = 5;
                }
                else {
                    directionCode = 6;
                }

                if(calibrated2) {
                    directionCode += 7;
                }
            }
            else if(TelemetryUtils.directionCode == 1) {
                directionCode = 1;
            }
            else if(TelemetryUtils.directionCode == 2) {
                directionCode = 2;
            }
            else {
                directionCode = 3;
            }
        }

        return (byte) directionCode;
    }

    /**
     * Type 1 returns gsmSignal, 2 gyroSum, 3 energySum, 4 sampleTime, 5 cadenceTotal, 6
     * distanceSum, 7 lastWriteAt, 8 elapsedMillis and 9 elapsedSum. Any other type returns 0.
     */
    public static long getStatValue(int type) {
        synchronized(TelemetryUtils.lock) {
            if(type != 1) {
                if(type == 2) {
                    return gyroSum;
                }

                if(type == 3) {
                    return energySum;
                }

                if(type == 4) {
                    return sampleTime;
                }

                if(type == 5) {
                    return cadenceTotal;
                }

                if(type == 6) {
                    return distanceSum;
                }

                if(type == 7) {
                    return lastWriteAt;
                }

                if(type == 8) {
                    return elapsedMillis;
                }

                if(type == 9) {
                    return elapsedSum;
                }

                return 0L;
            }

            return gsmSignal;
        }
    }

    /**
     * 99 and above is Excellent, 95–98 is Satisfaisant, and everything below is Insuffisant.
     */
    public static String getQualityLabel(int value) {
        String result = "Insuffisant";
        if(value >= 99) {
            result = "Excellent";
        }
        else if(value >= 95) {
            result = "Satisfaisant";
        }

        return result;
    }

    public static long getLastTimestamp() {
        synchronized(TelemetryUtils.lock) {
            return lastCheckAt;
        }
    }

    public static void setChannelValue(short value, int channel) {
        synchronized(TelemetryUtils.lock) {
            if(channel == 0) {
                avgPressure = value;
            }

            if(channel == 1) {
                channel1 = value;
            }

            if(channel == 2) {
                channel2 = value;
            }

            if(channel == 3) {
                avgAltitude = value;
            }
        }
    }

    public static String getServerUrl() {
        synchronized(TelemetryUtils.lock) {
            return serverUrl;
        }
    }

    /**
     * Only values in (0, 99] pass, truncated: 42.9 gives 42. Zero, negatives, values above 99 and
     * NaN all give 0.
     */
    public static short toSafeShort(float value) {
        if(value <= 99f && value > 0) {
            return ((short) value);
        }

        return 0;
    }

    public static void setSpeed(float value) {
        synchronized(TelemetryUtils.lock) {
            altitude2 = value;
        }
    }

    public static String buildTrackReport(String reportType, StringBuilder alarmCode, TelemetryFrame data) {
        StringBuilder result = new StringBuilder();
        long startTime = 0L;
        long pauseTime = 0L;

        // The first letter of reportType picks the stat pair: T uses 1 and 7, F uses 2 and 8, U or
        // X use 3 and 9. Any other letter leaves both at 0. Only T and F also set the shared
        // direction field.
        if(reportType.startsWith("T")) {
            direction = 0;
            startTime = TelemetryUtils.getStatValue(1);
            pauseTime = TelemetryUtils.getStatValue(7);
        }

        if(reportType.startsWith("F")) {
            direction = 1;
            startTime = TelemetryUtils.getStatValue(2);
            pauseTime = TelemetryUtils.getStatValue(8);
        }

        if(reportType.startsWith("U") || reportType.startsWith("X")) {
            startTime = TelemetryUtils.getStatValue(3);
            pauseTime = TelemetryUtils.getStatValue(9);
        }

        result.append(alarmCode);

        int sequence = data.sequence;
        int activityCode = data.sportType;
        String activityName = getActivityShortName(activityCode);

        // The pause total is scaled by mode/sequence, except for "UX". Integer division applies:
        // pause 600, mode 1, sequence 3 gives 200. The zero check avoids a division by zero.
        if(sequence != 0 && !reportType.equals("UX")) {
            pauseTime = (pauseTime * data.mode) / sequence;
        }

        // Foulée moyenne
        float stride = 0f;
        if(data.stepCount != 0) {
            // This is the distance per step before scaling. For example, 1.2 km over 1500 steps
            // gives 0.08, and at the stride line that becomes 80/100 = 0.8 m. Values above 2000
            // are discarded as 0.
            stride = ((data.getSpeedKm() * 100.0F) / data.stepCount);
        }

        if(stride > 2000.0F) {
            stride = 0f;
        }

        StringBuilder distanceReport = new StringBuilder();
        StringBuilder speedReport = new StringBuilder();
        distanceReport.append(" Distance : ");

        float distanceKm = data.getSpeedKm();
        // Activity code 11 switches to nautical units: km × 0.5399568, passed as thousandths with
        // divisor 1000. For example, 10 km becomes 5399, shown as 5.399, and speed is labelled
        // kts.
        if(activityCode != 11) {
            distanceReport.append(distanceKm).append(" km \n");
            speedReport.append("Vitesse H.\u2194 : ").append(data.getLevelValue(activityCode)).append(" km/h\n");
        }
        else {
            double distance = distanceKm;
            ValueFormatter.formatFloat((int) (distance * 0.5399568 * 1000.0), 1000.0F, distanceReport, " mi \n");
            speedReport.append("Vitesse H.\u2194 : ").append(data.getLevelValue(activityCode)).append(" kts\n");
        }

        speedReport.append("Vitesse V.\u2195 : ").append((int) data.voltage).append(" m/h\n");
        result.append(" Temps de Trajet : ");
        // Only the first 8 characters of the duration are shown. StringBuilder.append throws if
        // formatDuration returns fewer than 8.
        result.append(TelemetryUtils.formatDuration(data.elapsedTime), 0, 8);
        result.append(" \n");

        if(data.timeBase != 0L) {
            result.append(" Temps de Pause : ");
            result.append(TelemetryUtils.formatDuration(data.timeBase), 0, 8);
            result.append("\n");
        }

        result.append(distanceReport);
        if(activityCode != 11) {
            result.append("\u00c9l\u00e9vation \u25b2\u25bc : (")
                    .append(data.formatRoll()).append(" /")
                    .append(data.formatPitch()).append(") m\n Cumuls \u27b9\u27b7 : (")
                    .append((int) (Math.abs(data.heading) + 0.5F) != 0.0F ? "+" : " ")
                    .append((int) (Math.abs(data.heading) + 0.5F))
                    .append(" /")
                    .append(data.getDeltaRounded() != 0.0F ? "-" : " ")
                    .append(data.getDeltaRounded()).append(") m\n");
        }

        result.append(speedReport)
                .append("Acc\u00e9l\u00e9ration : ")
                .append(data.getAccelMagnitude()).append(" m/s\u00b2\n(X : ");
        ValueFormatter.formatFloat((int) (data.accelX / 10.0F), 10.0F, result, ", Y : ");
        ValueFormatter.formatFloat((int) (data.accelY / 10.0F), 10.0F, result, ", Z : ");
        result.append((int) (data.accelZ / 10.0F) / 10.0F);
        result.append(") m/s\u00b2\nVitesse Rotation : ")
        .append(data.getRpm())
        .append(" Rpm\n(X : ");
        // Vitesses angulaires converties en tours par minute
        ValueFormatter.formatFloat((int) ((int) (data.magX / 628.31854F * 60.0F) / 10.0F * 10.0F), 10.0F, result, ", Y : ");
        ValueFormatter.formatFloat((int) ((int) (data.magY / 628.31854F * 60.0F) / 10.0F * 10.0F), 10.0F, result, ", Z : ");
        ValueFormatter.formatFloat((int) ((int) (data.magZ / 628.31854F * 60.0F) / 10.0F * 10.0F), 10.0F, result, ") Rpm");

        float energy;
        boolean isMaterialKcal;

        if(reportType.startsWith("U")) {
            // For "U" reports the energy is recomputed from active time, which is now minus start
            // minus pause. Other reports use the frame's own kcal value.
            energy = computePace(2, ((data.timestampMillis - startTime) - pauseTime));
        }
        else {
            energy = data.energyKcal;
        }

        // Step, cadence and stride lines appear only for activity codes up to 6, excluding 5.
        // Codes 5, 7 and 8 show energy alone, and higher codes show no energy. When the step block
        // is used, the mode name is already in parentheses, so the final Mode line is skipped.
        if(activityCode <= 6 && activityCode != 5) {
            result.append("\nPodom\u00e8tre : ")
                    .append(data.stepCount).append(" Pas\nCadence : ");
            result.append((int) (data.cadence + 0.5F)).append(" Pas / Minute\nFoul\u00e9e : ");
            ValueFormatter.formatFloat((int) ((stride * 1000.0F) + 0.5F), 100.0F, result, " m\n\u00c9nergie : ");
            result.append((int) energy).append(" kcal (")
                    .append(activityName)
                    .append(")");
            isMaterialKcal = false;
        }
        else {
            if(activityCode <= 8) {
                result.append("\n\u00c9nergie : ")
                        .append((int) energy).append(" kcal");
            }
            isMaterialKcal = true;
        }

        if(data.getRawByte() != 0) {
            result.append("\nCardio : ")
                    .append(data.getRawByte())
                            .append(" bpm (")
                                    .append(describeSpeed(data.getRawByte())).append(")");
        }

        if((short) data.oxygenation != 0) {
            result.append("\nOxyg\u00e9nation : ").append((short) data.oxygenation).append(" % ");
        }

        if(isMaterialKcal) {
            result.append("\nMode : ").append(activityName);
        }

        return result.toString();
    }

    public static String buildLocationReport(Context context, StringBuilder alarmCode, TelemetryFrame data) {
        StringBuilder result = new StringBuilder();
        result.append(alarmCode);

        // Pente convertie en degrés, au dixième
        float slopeDegrees = (int) (Math.atan(data.getClampedValue() / 100.0F) * 572.957795) / 10.0F;
        String gpsSource = gpsSourceLabel(data.sensorFlag);
        int activityCode = data.sportType;
        String activityName = getActivityShortName(activityCode);

        // Calcul de l'altitude via baromètre si disponible
        float computedAltitude = data.getCurrent() != 0.0F
                ? altitudeFromPressure(seaLevelPressure, data.getCurrent())
                : 0.0F;

        String azimuthLabel = (azimuthMode == 0)
                ? "Azimut : "
                : "Route GPS : ";

        StringBuilder distanceReport = new StringBuilder();
        distanceReport.append("Distance : ");
        float distanceKm = data.getSpeedKm();
        float remoteness;
        String remotenessUnit;
        if (activityCode != 11) {
            distanceReport.append(distanceKm);
            distanceReport.append(" km\n\u00c9loignement : ");
            // The distance from the reference point is rounded to an int before being formatted
            // with divisor 1000.
            remoteness = (int) (computeDistance(referenceLatitude, data.flags, referenceLongitude, data.status, 0, 0, 1) + 0.5F);
            remotenessUnit = " km\n";
        } else {
            double distance = distanceKm;
            ValueFormatter.formatFloat((int) (distance * 0.5399568 * 1000.0), 1000.0F, distanceReport, " mi\n\u00c9loignement : ");
            double cumulDistance = computeDistance(referenceLatitude, data.flags, referenceLongitude, data.status, 0, 0, 1);
            remoteness = (int) (cumulDistance * 0.5399568 + 0.5);
            remotenessUnit = " mi\n";
        }
        ValueFormatter.formatFloat(remoteness, 1000.0F, distanceReport, remotenessUnit);

        // Calculs d'inclinaison (tangage, roulis, pente)
        StringBuilder pitchLabel = new StringBuilder("Tangage ");
        StringBuilder rollLabel = new StringBuilder("Roulis ");
        StringBuilder slopeLabel = new StringBuilder("Pente ");

        // auxA and auxB are in tenths of a degree, so ±10 is a 1.0° dead band shown as level. Roll
        // uses the opposite arrows from pitch, and pitch is printed negated.
        if (data.auxB <= -10) pitchLabel.append("\u279a");
        else if (data.auxB >= 10) pitchLabel.append("\u2798");
        else pitchLabel.append("\u2799");

        if (data.auxA <= -10) rollLabel.append("\u2798");
        else if (data.auxA >= 10) rollLabel.append("\u279a");
        else rollLabel.append("\u2799");

        String slopePrefix;
        short clampedSlope = data.getClampedValue();
        if (clampedSlope <= -1) { slopeLabel.append("\u2798"); slopePrefix = ""; }
        else if (data.getClampedValue() >= 1) { slopeLabel.append("\u279a"); slopePrefix = "+"; }
        else { slopeLabel.append("\u2799"); slopePrefix = ""; }

        result.append("Latitude : ")
                .append(formatCoordinate(1, data.flags / 1E06F))
                .append("\n Longitude : ")
                .append(formatCoordinate(2, data.status / 1E06F))
                .append(" \n").append(distanceReport);

        if (activityCode != 11) {
            result.append("Altitude ");
            if (data.getCurrent() != 0.0F) {
                result.append("G/B : (").append((int) data.getDistance()).append(" / ")
                        .append((int) computedAltitude).append(") m\n");
            } else {
                result.append("GPS : ").append(data.getDistance()).append(" m\n");
            }
            result.append(slopeLabel).append(" : ").append(slopePrefix).append(data.getClampedValue())
                    .append(" % (").append(slopePrefix).append(slopeDegrees).append("\u00b0)\n");
        }

        result.append(rollLabel).append(" : ").append(data.auxA / 10.0F).append("\u00b0\n");
        result.append(pitchLabel).append(" : ");
        ValueFormatter.formatFloat(-data.auxB, 10.0F, result, "\u00b0\n");

        // Rounds tenths of a degree to whole degrees: 3595 gives 360. This and altitudeInt are
        // shared statics written without taking lock.
        roundedHeading = (data.throttle + 5) / 10;
        altitudeInt = (int) data.getDistance();

        result.append(azimuthLabel);
        ValueFormatter.formatFloat(data.throttle, 10.0F, result, "\u00b0");
        result.append(compassDirection(data.throttle / 10.0F));
        result.append("\nSource : ").append(gpsSource).append(" (S ~").append(data.counter).append(" m)\nMode : ").append(activityName);

        // Identification de l'adresse, sauf en mode d'affichage 3
        if (displayMode2 != 3) {
            result.append("\n\n- D\u00c9SIGNATION -\n\n");
            double latDouble = data.flags;
            double lonDouble = data.status;
            result.append(describeAddress(context, latDouble / 1E06, lonDouble / 1E06, 0));
        }

        return result.toString();
    }

    public static int getBatteryLevel() {
        synchronized(TelemetryUtils.lock) {
            return batteryLevel;
        }
    }

    public static void setTemperature(float value) {
        synchronized(TelemetryUtils.lock) {
            temperature = value;
        }
    }

    public static float getPressure() {
        synchronized(TelemetryUtils.lock) {
            return pressure;
        }
    }

    public static String getShareFolder() {
        synchronized(TelemetryUtils.lock) {
            return shareDir;
        }
    }
}
