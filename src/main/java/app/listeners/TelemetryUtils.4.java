package app.listeners;
import android.util.Log;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.Arrays;
import java.util.UUID;

import text.TextFormatter;

/**
 * Holds only static members: shared telemetry state plus file, geometry and label helpers.
 */
public abstract class TelemetryUtils {

    public static int bleRetryCount;
    /**
     * This is the standard Bluetooth Heart Rate Measurement characteristic, 0x2A37.
     */
    public static final UUID heartRateUuid = UUID.fromString("00002a37-0000-1000-8000-00805f9b34fb");


    public static String regionDir = "REGIONS/";
    public static String statusText = "";
    public static String statusText2 = "";
    public static String dataPath = "";

    public static int count = 0;

    /**
     * The accessors read and write under this lock, but the fields are public, so direct access
     * goes around it.
     */
    public static final Object lock = new Object();

    public static int sampleCount = 0;
    public static float pressure = 0;
    public static float currentSpeed = 0;
    public static int mode = 0;
    public static long lastTimestamp = 0;
    public static float avgSpeed2 = 0;
    public static float altitude4 = 0;
    public static int altitudeIndex = 0;
    public static double gpsLatitude = 0;
    public static float bearing = 0;
    public static int cursorX = 0;
    public static int cursorY = 0;
    public static int lapCount = 0;
    public static int fixCount = 0;
    public static short currentPage = 0;
    public static float marginY = 0;
    public static String lastLine = "";
    public static String deviceName = "";
    public static int format = 0;
    public static int interval = 1;
    public static int delaySeconds = 1;
    public static int coordinateMode = 0;
    public static String headerText = "";
    public static String deviceName2 = "";
    public static String extraText = "";
    public static String envText = "";
    public static short minTemp = 0;
    public static short maxTemp = 0;
    public static short avgTemp = 0;
    public static short minHumidity = 0;
    public static short axisX = 0;
    public static short avgHumidity = 0;
    public static short axisXRaw = 0;
    public static short axisMain = 0;
    public static float currentTemp = 0;
    public static float filterZ = 0;
    public static int gender = 2;
    public static boolean calibrated2 = false;
    public static float bodyWeight = 1.7f;
    public static float heading = 0;
    public static long startTime = 0;
    public static byte codeByte = (byte)'B';
    public static byte flagByte = 0;
    public static short limitA = 0;
    public static short flagShort = 0;
    public static int modeIndex = 0;
    public static short angleDeg = 180;
    public static int delay = 333;
    public static short cadence = 94;
    public static float ratio = 0.7f;
    public static int directionCode = 1;
    public static boolean calibrated = false;
    public static float alarmLevel = 160f;
    public static boolean enabledC = false;
    public static boolean debug = false;

    public static String bluetoothDir = "/bluetooth/";
    public static String downloadDir = "/Download/";
    public static String shareDir = "/ShareViaWiFi/";
    public static String serverUrl = "https://server.example";
    public static String apiKey = "API_KEY";

    public static int countD = 0;
    public static int countE = 0;

    public static float accumX = 0;
    public static float accumW = 0;
    public static float accumV = 0;
    public static int alertLevel = 0;
    public static int indexOffset = 0;

    public static short langMode = 0;
    public  static  int displayMode2 = 1;
    public static float heightBase = 0F;

    public static  short  azimuthMode = 1;

    public static  float offsetE = 0f;
    public static double homeLatitude = 48.858391;
    public static double homeLongitude = 2.294426;
    public static int minHeartRate = 2;
    public static int defaultTilt = 90;
    public static float gpsAccuracy = 15F;


    public static String initialPhase = "Phase Initiale";

    public static String errorText = "";
    public static int countO = 0;


    public static void setStatusLabel(String text) {
        synchronized (lock) {
            lastLine = text;
        }
    }

    public static String getTimeLabel() {
        synchronized (lock) {
            return deviceName;
        }
    }

    public static void setDataPath(String path) {
        synchronized (lock) {
            dataPath = path;
        }
    }

    public static void setRecording(boolean flag) {
        synchronized (lock) {
            calibrated = flag;
        }
    }

    public static float getRatio2() {
        synchronized (lock) {
            return ratio;
        }
    }

    public static long getTimestamp2() {
        synchronized (lock) {
            return lastTimestamp;
        }
    }

    public static float getScaleHeight() {
        synchronized (lock) {
            return alarmLevel;
        }
    }
    public static void markReady2() {
        synchronized (lock) {
            calibrated2 = true;
        }
    }

    public static String getStatusText() {
        synchronized (lock) {
            return statusText;
        }
    }

    /**
     * Index 1 selects limitA, and every other index gives angleDeg.
     */
    public static short getLimitShort(int index) {
        synchronized (lock) {
            if (index == 1) {
                return limitA;
            }
            return angleDeg;
        }
    }

    /**
     * An index outside 0 to 3 changes nothing.
     */
    public static void setSlotShort(short value, int index) {
        synchronized (lock) {
            if (index == 0) minTemp = value;
            if (index == 1) maxTemp = value;
            if (index == 2) avgTemp = value;
            if (index == 3) minHumidity = value;
        }
    }

    /**
     * An index outside 0 to 3 changes nothing.
     */
    public static void setFlagShort(short value, int index) {
        synchronized (lock) {
            if (index == 0) axisMain = value;
            if (index == 1) axisX = value;
            if (index == 2) avgHumidity = value;
            if (index == 3) axisXRaw = value;
        }
    }

    public static float getTempHeight() {
        synchronized (lock) {
            return filterZ;
        }
    }

    public static void setZoom2(float value) {
        synchronized (lock) {
            bodyWeight = value;
        }
    }

    public static void setTotalDistance(float value) {
        synchronized (lock) {
            bearing = value;
        }
    }

    public static void setWidth(float value) {
        synchronized (lock) {
            avgSpeed2 = value;
        }
    }

    public static void setIndexOffset(int value) {
        synchronized (lock) {
            indexOffset = value;
        }
    }

    public static int getFrameHeight() {
        synchronized (lock) {
            return altitudeIndex;
        }
    }

    public static int getStepCount() {
        synchronized (lock) {
            return format;
        }
    }

    public static void setOffsetX(float value) {
        synchronized (lock) {
            currentTemp = value;
        }
    }

    /**
     * The empty block waits for any thread holding the lock. It also makes writes done under the
     * lock visible to this thread.
     */
    public static void syncBarrier() {
        synchronized (lock) {}
    }

    public static void setRegionsDir(String value) {
        synchronized (lock) {
            regionDir = value;
        }
    }

    public static void setSampleCount(int value) {
        synchronized (lock) {
            sampleCount = value;
        }
    }

    public static void setLapCount(int value) {
        synchronized (lock) {
            lapCount = value;
        }
    }

    public static int getSelectedIndex() {
        synchronized (lock) {
            return coordinateMode;
        }
    }

    public static int getPointIndex() {
        synchronized (lock) {
            return cursorY;
        }
    }

    public static int getStartIndex() {
        synchronized (lock) {
            return cursorX;
        }
    }

    public static int getRecordCount() {
        synchronized (lock) {
            return alertLevel;
        }
    }

    public static short getVersion() {
        synchronized (lock) {
            return currentPage;
        }
    }

    public static int getPrecision() {
        synchronized (lock) {
            return gender;
        }
    }

    public static double getScaleFactor2() {
        synchronized (lock) {
            return gpsLatitude;
        }
    }

    public static void setMarginX(float value) {
        synchronized (lock) {
            altitude4 = value;
        }
    }

    public static void setMarkerCount(int value) {
        synchronized (lock) {
            fixCount = value;
        }
    }

    public static void setSpacing(float value) {
        synchronized (lock) {
            marginY = value;
        }
    }

    /**
     * Walks the chained entries of filePath to find the one nearest (lat, lng), then fills
     * destBlock from it and returns that distance.
     */
    public static int findClosestPoint(String filePath, int lat, int lng, TelemetryFrame destBlock, String secondaryPath, String flags) {
        RandomAccessFile raf;
        float bestHeading = 0;
        float bestRoll = 0;
        float bestRollFloat = 0;
        float bestPitch = 0;
        float bestVoltage = 0;
        final float[] sampleBuffer;

        int bestIdx = 0;
        int bestScore = Integer.MAX_VALUE;

        sampleBuffer = new float[]{bestHeading, bestRoll, bestRollFloat, bestPitch, bestVoltage};

        raf = openFile(filePath);
        try {
            // This read only probes the header. The count is a short, or an int when that short is
            // 0. A failure here returns Integer.MAX_VALUE before destBlock is touched.
            int magic = raf.readShort();
            if (magic == 0) {
                magic = raf.readInt();
            }
        } catch (IOException e) {
            e.printStackTrace();
            Log.e("ZZZ", "Erreur Lecture Fichier - ");
            return bestScore;
        }

        try {
            raf.seek(0L);
            int segCount = raf.readShort();
            if (segCount == 0) {
                segCount = raf.readInt();
            }
            // The returned offset is where the next link is stored. The loop seeks there after
            // reading each coordinate pair.
            int dataOffset = readDirectoryEntry(raf, 0);
            // Nearest entry by the sum of the coordinate differences
            for (int i = 0; i < segCount; i++) {
                int x = raf.readInt();
                int y = raf.readInt();
                // Manhattan distance in the file's integer units, with x compared to lat and y to
                // lng. The strict < keeps the first of several equal distances.
                int d = (lat >= x ? lat - x : x - lat) + (lng >= y ? lng - y : y - lng);
                if (d < bestScore) {
                    bestScore = d;
                    bestIdx = i;
                }
                // After each pair the pointer jumps to the stored offset. The int there is the
                // next link and the two ints after it are the next entry's coordinates, so entries
                // form a chain, not a fixed-stride array.
                raf.seek(dataOffset);
                dataOffset = raf.readInt();
            }
        } catch (IOException e2) {
            e2.printStackTrace();
        }
        int[] dirs = {bestIdx, bestScore};
        int idx = dirs[0];
        int bestScore2 = dirs[1];
        // With a count of 0 the score stays Integer.MAX_VALUE and entry 0 is still loaded below.
        int bestIdx2 = idx;
        try {
            // Names starting with R or A leave slot 0 at 0. Any other name seeds it with accumV
            // before readSamples gets the buffer.
            if (secondaryPath.startsWith("R") || secondaryPath.startsWith("A")) {
            }
            else sampleBuffer[0] = accumV;
            long timestamp = readSamples(raf, bestIdx2, flags, false, sampleBuffer);
            // The reads below must follow the stored field order exactly. RandomAccessFile reads
            // big-endian, and the fixed block is 3 ints, 1 long, 21 shorts and 8 bytes, which is
            // 70 bytes.
            readDirectoryEntry(raf, bestIdx2);
            destBlock.deviceName = secondaryPath;
            // mode counts from 1, so entry 0 becomes 1.
            destBlock.mode =  (bestIdx2 + 1);

            destBlock.flags = raf.readInt();
            destBlock.status = raf.readInt();
            destBlock.distanceRaw = raf.readInt();
            destBlock.timestampMillis = raf.readLong();
            destBlock.tenths = raf.readShort();
            destBlock.windRaw = raf.readShort();
            destBlock.byteO = raf.readByte();
            destBlock.counter = toUnsigned(raf.readByte());
            destBlock.throttle = raf.readShort();
            destBlock.pitchRaw = raf.readShort();
            destBlock.logScale = raf.readShort();
            destBlock.speedRaw = raf.readShort();
            destBlock.tempRaw = raf.readShort();
            destBlock.engineRpm = raf.readShort();
            destBlock.fuelLevelRaw = raf.readShort();
            destBlock.oilRaw = raf.readShort();
            destBlock.gyroX = raf.readShort();
            destBlock.gyroY = raf.readShort();
            destBlock.gyroZ = raf.readShort();
            destBlock.auxA = raf.readShort();
            destBlock.auxB = raf.readShort();
            destBlock.accelX = raf.readShort();
            destBlock.accelY = raf.readShort();
            destBlock.accelZ = raf.readShort();
            destBlock.magX = raf.readShort();
            destBlock.magY = raf.readShort();
            destBlock.magZ = raf.readShort();
            destBlock.sensorFlag = raf.readByte();
            destBlock.clampSource = (short) raf.readByte();
            destBlock.byteL = raf.readByte();
            destBlock.unsignedByte = raf.readByte();
            destBlock.byteN = raf.readByte();
            destBlock.byteP = raf.readByte();

            // Slot order is heading, then slot 1 to rollFloat, slot 2 to roll, then pitch and
            // voltage.
            destBlock.heading = sampleBuffer[0];
            destBlock.rollFloat = sampleBuffer[1];
            destBlock.roll = sampleBuffer[2];
            destBlock.pitch = sampleBuffer[3];
            destBlock.voltage = sampleBuffer[4];

            // This call must stay after the fixed-field reads, because it receives the file with
            // the pointer just past them.
            loadSessionHeader(raf, destBlock, flags);
            // This is the gap between the record's timestamp and the one readSamples returned,
            // truncated to int.
            bleRetryCount = (int) (destBlock.timestampMillis - timestamp);

            raf.close();
            // Returns the distance of the match, not its index. The index is destBlock.mode minus
            // 1.
            return bestScore2;
        } catch (IOException e) {
            e.printStackTrace();
            Log.e("ZZZ", "Erreur Lecture Fichier - ");
            return bestScore2;
        }

    }

    public static String padValue(float value) {
        // Adding 0.5 then truncating rounds half up for non-negative values. Negative values
        // truncate toward zero after the shift, so -1.7 becomes -1.
        int truncated = (int)(value + 0.5f);
        StringBuilder sb = new StringBuilder("  ");
        // Values under 10, negatives included, get four more spaces. So 7.6 gives "      8", while
        // 42.4 gives "  42".
        if (truncated < 10) {
            sb.append("    ");
        }
        sb.append(truncated);
        return sb.toString();
    }

    public static String rangeStatus(float value) {
        // The normal range is 833.85 to 1128.2 inclusive. NaN fails both tests and reads as
        // Normale.
        if (value < 833.85f) {
            return "Anormale";
        }
        if (value > 1128.2f) {
            return "Anormale";
        }
        return "Normale";
    }

    public static String compassDirection(float angle) {
        // Only angles down to -360 are brought into range. Exactly 360 lands in sector 32 and
        // falls to the default N.
        float normalised = (angle < 0) ? (360.0f + angle) : angle;
        // There are 32 sectors of 11.25°, and each label takes two so it is centred on its
        // bearing. For example, 100° is sector 8, which is E. N takes sectors 31 and 0. West is
        // written O.
        int sector = (int)(normalised / 11.25f);
        switch (sector) {
            case 0: case 31: return "N    ";
            case 1: case 2:  return "NNE";
            case 3: case 4:  return "NE   ";
            case 5: case 6:  return "ENE";
            case 7: case 8:  return "E    ";
            case 9: case 10: return "ESE";
            case 11: case 12:return "SE  ";
            case 13: case 14:return "SSE";
            case 15: case 16:return "S     ";
            case 17: case 18:return "SSO";
            case 19: case 20:return "SO   ";
            case 21: case 22:return "OSO";
            case 23: case 24:return "O    ";
            case 25: case 26:return "ONO";
            case 27: case 28:return "NO  ";
            case 29: case 30:return "NNO";
            default:        return "N    ";
        }
    }

    public static byte readByteAt(RandomAccessFile raf, int position) {
        try {
            // position counts from byte 206. An IOException returns 0, which cannot be told apart
            // from a stored 0.
            raf.seek(position + 206);
            return raf.readByte();
        } catch (IOException e) {
            e.printStackTrace();
            return 0;
        }
    }

    /**
     * Returns null, not an exception, when the file is missing.
     */
    public static RandomAccessFile openFile(String path) {
        RandomAccessFile raf = null;
        try {
            raf = new RandomAccessFile(path, "r");
        } catch (FileNotFoundException e) {
            Log.e("ZZZ", "Reference File Not Found : " + path);
            e.printStackTrace();
        }
        return raf;
    }

    public static String signalQualityLabel(int value) {
        // 127 is tested first. Otherwise lower values get stronger labels: 60 or less Antenne, 61
        // to 70 Fort, 71 to 80 Moyen, above 80 Faible.
        if (value == 127) {
            return "Absent";
        } else if (value <= 80) {
            if (value <= 70) {
                if (value <= 60) {
                    return "Antenne";
                }
                return "Fort";
            }
            return "Moyen";
        }
        return "Faible";
    }

    public static int computeCellSize(int screenWidth) {
        if (screenWidth <= 320) {
            return 11;
        } else if (screenWidth <= 480) {
            return 15;
        } else if (screenWidth <= 600) {
            return 18;
        } else if (screenWidth <= 800) {
            return 25;
        } else if (screenWidth <= 1080) {
            return 34;
        } else if (screenWidth <= 1400) {
            return 40;
        } else if (screenWidth <= 1600) {
            return 45;
        } else if (screenWidth <= 2560) {
            return 70;
        } else if (screenWidth <= 2960) {
            return 80;
        } else {
            // Bounds are inclusive. Widths above 3840 fall back to 34, the same as the 801 to 1080
            // band.
            return screenWidth <= 3840 ? 105 : 34;
        }
    }

    /**
     * A missing file gives an empty string, and a read error returns the lines read so far. Every
     * line is given a trailing newline, so CRLF files come back with LF only.
     */
    public static String readFileText(String filepath) {
        StringBuilder contentBuilder = new StringBuilder();
        try {
            File file = new File(filepath);
            if (!file.exists()) {
                return contentBuilder.toString();
            }
            BufferedReader reader = new BufferedReader(new FileReader(file));
            while (true) {
                String line = reader.readLine();
                if (line != null) {
                    contentBuilder.append(line).append("\n");
                } else {
                    reader.close();
                    return contentBuilder.toString();
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
            return contentBuilder.toString();
        }
    }

    public static String findTrackFileName(int trackIndex, int direction) {
        String dirPath = "";
        String indexPath = getBaseFolder().getAbsolutePath() + "/trackstart.bin";
        String trackName = "";
        String mode;

        try {
            RandomAccessFile indexFile = new RandomAccessFile(indexPath, "r");
            indexFile.readInt();
            dirPath = indexFile.readUTF();
            File[] trackFiles = new File(dirPath).listFiles();
            if (trackFiles != null) {
                // Sorting by path gives the stored short a stable position to index. When the
                // listing is null the name stays empty.
                Arrays.sort(trackFiles);
            }
            // Entries are 14 bytes wide; the index is read from the end of the entry
            long entryPos = indexFile.getFilePointer();
            // Worked example: trackIndex 1 reads the short at entryPos + 8, which is byte 8 of the
            // first 14-byte entry, so trackIndex counts from 1.
            indexFile.seek(trackIndex * 14L + entryPos - 6L);
            if (trackFiles != null) {
                trackName = trackFiles[indexFile.readShort()].getName();
            }
            indexFile.close();
        } catch (IOException e) {
            e.printStackTrace();
        }

        // Direction 1 returns a full path and records the mode in errorText, countO and
        // directionCode, which describeCode reads. Other directions only build a label and leave
        // those fields alone.
        if (direction == 1) {
            if (trackName.endsWith("-rd.bin")) {
                errorText = " TS↺";
                countO = 1;
                directionCode = 3;

                return TextFormatter.formatPair(dirPath, trackName);

            } else {
                if (trackName.endsWith("-to.bin")) {
                    errorText = " AR⇅";
                    countO = 2;
                    directionCode = 1;
                    return TextFormatter.formatPair(dirPath, trackName);

                } else {
                    errorText = " AR⇅";
                    countO = 2;
                    directionCode = 1;
                    // A name that is neither -rd nor -to is mapped to its -to counterpart and
                    // joined without formatPair.
                    String replacedTrackName = trackName.replace("-fr.bin", "-to.bin");
                    return dirPath + replacedTrackName;
                }
            }
        } else {
            if (trackName.endsWith("-rd.bin")) {
                mode = " TS↺";
            } else {
                if (trackName.endsWith("-fr.bin")) {
                    mode = " RT↓";
                } else {
                    mode = " AL↑";
                }
            }
            // Drops the last 11 characters, so "ABCDEFG0001-fr.bin" becomes "ABCDEFG RT↓". Shorter
            // names, including the empty one left by a failed lookup, throw
            // StringIndexOutOfBoundsException.
            String baseName = trackName.substring(0, trackName.length() - 11);
            return baseName + mode;
        }
    }

    public static String buildModeLabel(int i, int i2) {
        // When i2 is 0 the label is one letter, otherwise three. i == 1 picks P or PLN.
        if (i2 == 0) {
            if (i == 1) {
                return "P";
            }
            return "M";
        } else if (i == 1) {
            return "PLN";
        } else {
            return "MNT";
        }
    }

    public static byte getPlaneCode(String modeStr) {
        int selector = 2;
        int height = modeStr.length();
        if (modeStr.startsWith("GPS")) {
            selector = 0;
        } else if (modeStr.startsWith("LOST")) {
            // LOST forces the short-string path, so it yields 1 whatever follows it.
            height = 3;
            selector = 0;
        } else if (modeStr.startsWith("NET")) {
            selector = 1;
        } else if (!modeStr.startsWith("PAS")) {
            selector = 3;
        }
        byte[][] tables = new byte[][]{
                {1, 17, 33, 49, 25, 41,  57, 65, 73, 81, 89, 97,  105, 113, 121,  9},
                {2, 18, 34, 50, 26, 42,  58, 66, 74, 82, 90, 98,  106, 114, 122,  10},
                {3, 19, 35, 51, 27, 43,  59, 67, 75, 83, 91, 99,  107, 115, 123,  11},
                {4, 20, 36, 52, 28, 44,  60, 68, 76, 84, 92, 100, 108, 116, 124,  12}
        };
        int level = 0;
        if (height == 4) {
            // The level starts at character 3: one digit for length 4, two for length 5. Longer
            // strings keep level 0. A non-digit throws NumberFormatException, and a level above 15
            // falls outside the row. For example, "NET7" gives row 1, column 7, which is 66.
            level = Integer.parseInt(modeStr.substring(3, 4));
        }
        if (height == 5) {
            level = Integer.parseInt(modeStr.substring(3, 5));
        }
        // Any string of length 3 or less gives 1.
        return height > 3 ? tables[selector][level] : 1;
    }

    public static String arrowForCode2(byte code) {
        String arrow = "";
        // Ranges are inclusive and disjoint. Any other code, negative bytes included, gives an
        // empty string.
        if (code >= 16 && code <= 20) {
            arrow = "▲";
        }
        if (code >= 24 && code <= 28) {
            arrow = "▲";
        }
        if (code >= 48 && code <= 52) {
            arrow = "▲";
        }
        if (code >= 56 && code <= 60) {
            arrow = "▲";
        }
        if (code >= 80 && code <= 84) {
            arrow = "▲";
        }
        if (code >= 88 && code <= 92) {
            arrow = "▲";
        }
        if (code >= 112 && code <= 116) {
            arrow = "▲";
        }
        if (code >= 120 && code <= 124) {
            arrow = "▲";
        }
        return arrow;
    }

    public static String describeCode(int type) {
        StringBuilder borg = new StringBuilder();
        String str;
        switch (type) {
            case 1:
                str = "R_AL : ";
                break;
            case 2:
                str = "R_RT : ";
                break;
            case 3:
                // Cases 3 and 6 read directionCode, which findTrackFileName sets only for
                // direction 1. When langMode is not 0 the label is TM either way.
                if (directionCode == 3) {
                    if (langMode == 0) {
                        str = "R_TS : ";
                    } else {
                        str = "R_TM : ";
                    }
                } else if (langMode == 0) {
                    str = "R_AR : ";
                } else {
                    str = "R_TM : ";
                }
                break;
            case 4:
                str = "U_AL : ";
                break;
            case 5:
                str = "U_RT : ";
                break;
            case 6:
                if (directionCode == 3) {
                    if (langMode == 0) {
                        str = "U_TS : ";
                    } else {
                        str = "U_TM : ";
                    }
                } else if (langMode == 0) {
                    str = "U_AR : ";
                } else {
                    str = "U_TM : ";
                }
                break;
            case 7:
                str = "G_AL : ";
                break;
            case 8:
                str = "G_RT : ";
                break;
            case 9:
                str = "G_TS : ";
                break;
            case 10:
                if (langMode == 0) {
                    str = "AR : ";
                } else {
                    str = "TM : ";
                }
                break;
            case 11:
                str = "A_AL : ";
                break;
            case 12:
                str = "A_RT : ";
                break;
            case 13:
                str = "A_TS : ";
                break;
            case 17:
                str = "VR_AL : ";
                break;
            case 18:
                str = "VR_RT : ";
                break;
            case 19:
                str = "VR_TS : ";
                break;
            case 20:
                str = "VU_AL : ";
                break;
            case 21:
                str = "VU_RT : ";
                break;
            case 22:
                str = "VU_TS : ";
                break;
            // Codes 14 to 16 and any unlisted code end here.
            default:
                str = "?_   : ";
                break;
        }
        borg.append(str);
        return borg.toString();
    }

    public static float absDelta(float f, float f2) {
        // The result is |f - f2| when both arguments are non-zero, so (-3, 4) gives 7. If either
        // is zero or NaN no branch matches and it returns 0, so (0, 5) gives 0.
        if (f > 0 && f2 > 0) {
            if (f2 > f) {
                return f2 - f;
            }
            return f - f2;
        }
        if (f < 0 && f2 < 0) {
            if (f2 < f) {
                return -(f2 - f);
            }
            return -(f - f2);
        }
        if (f > 0 && f2 < 0) {
            return f - f2;
        }
        if (f < 0 && f2 > 0) {
            return f2 - f;
        }
        return 0;
    }

    // Coordinates are in 1e-7 degrees; altitude is added to the earth radius
    public static float computeDistance(int lat1, int lat2, int lng1, int lng2, int altitude, int altDelta, int flat) {
        // This is a flat-earth approximation with the longitude difference scaled by the cosine of
        // the mean latitude, and the result is in metres. 1.7453292519943295e-08 is π/180 × 1e-7.
        // On the equator a longitude difference of 10,000,000 (1°) gives about 111,195 m.
        // Arguments are lat1, lat2, lng1, lng2, not pairs.
        double dAlt = altDelta;
        double baseAlt = altitude;
        double dLngRaw = lng2 - lng1;
        double latSum = lat1 + lat2;
        double latRad = Math.cos(latSum * 1.7453292519943295e-08 / 2.0);
        double dLng = latRad * dLngRaw * 1.7453292519943295e-08;
        double dLatRaw = lat2 - lat1;
        double dLat = dLatRaw * 1.7453292519943295e-08;
        // flat == 1 drops both the vertical term and the altitude added to the radius.
        if (flat == 1) {
            dAlt = 0.0;
            baseAlt = 0.0;
        }
        double radius = baseAlt + 6371000.0;
        return (float) Math.sqrt(dAlt * dAlt + (dLat * dLat + dLng * dLng) * radius * radius);
    }

    /**
     * Inputs are in degrees and the argument order is lat1, lat2, lng1, lng2. The radius
     * multiplies both terms and cancels in atan2. The result runs clockwise from north, so equal
     * latitudes with lng2 > lng1 give 90.
     */
    public static float computeBearing(double lat1, double lat2, double lng1, double lng2) {
        double y = ((6371000 * ((Math.PI * (lng2 - lng1)) / 180.0d)) * Math.cos((Math.PI * (lat1 + lat2)) / 360.0d));
        double x = (6371000 * (Math.PI * (lat2 - lat1))) / 180.0d;
        double angle = Math.atan2(y, x) * 180.0d / Math.PI;
        if (angle < 0.0d) {
            angle += 360.0d;
        }
        // A tiny negative angle plus 360 can round to exactly 360.0. This maps it to 0, keeping
        // the result in [0, 360).
        return (float) (angle >= 360.0d ? angle - 360.0d : angle);
    }
}
