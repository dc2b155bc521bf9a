package app.listeners;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.content.Context;
import android.location.Location;
import android.media.MediaRecorder;
import android.os.Build;
import android.provider.Settings;
import android.util.Log;
import android.widget.PopupWindow;
import android.widget.Toast;
import com.google.android.gms.maps.model.LatLng;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.RandomAccessFile;
import java.util.Locale;
import java.util.Objects;
import java.util.UUID;
import maps.markers.MapMarker;

/**
 * Holds app-wide state as static fields and is never instantiated. Reads and writes that go
 * through lock are serialized against each other; fields touched directly are not.
 */
@SuppressWarnings("all")
public abstract class AppConfig {

    /**
     * Bluetooth SIG 16-bit assigned numbers placed into the Bluetooth base UUID. fromString
     * ignores case, so the capital F in the pulse oximetry value parses the same as a lowercase
     * one.
     */
    public final static UUID HEART_RATE_MEASUREMENT = UUID.fromString("00002a37-0000-1000-8000-00805f9b34fb");
    public final static UUID BLOOD_MEASUREMENT = UUID.fromString("00002a35-0000-1000-8000-00805f9b34fb");
    public final static UUID PULSEOX_MEASUREMENT = UUID.fromString("00002a5F-0000-1000-8000-00805f9b34fb");
    /**
     * Client Characteristic Configuration descriptor. enableNotifications writes to it to switch
     * notifications or indications on at the remote device.
     */
    public final static UUID CLIENT_CHARACTERISTIC_CONFIG = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");
    /**
     * 37 steps of 0.1 from 0 to 3.6, so entry i holds i / 10; for example, index 25 is 2.5.
     */
    public static final float[] speedLevels = {0, 0.1f, 0.2f, 0.3f, 0.4f, 0.5f, 0.6f, 0.7f, 0.8f, 0.9f, 1, 1.1f,
            1.2f, 1.3f, 1.4f, 1.5f, 1.6f, 1.7f, 1.8f, 1.9f, 2, 2.1f, 2.2f, 2.3f, 2.4f, 2.5f, 2.6f, 2.7f, 2.8f, 2.9f,
            3, 3.1f, 3.2f, 3.3f, 3.4f, 3.5f, 3.6f};
    /**
     * The label at index i is (i + 1) * 30 seconds, so index 3 is "2:00". The last entry is an
     * empty label after "10:00".
     */
    public static final String[] timeLabels = {"0:30", "1:00", "1:30", "2:00", "2:30", "3:00", "3:30", "4:00", "4:30", "5:00",
            "5:30", "6:00", "6:30", "7:00", "7:30", "8:00", "8:30", "9:00", "9:30", "10:00", ""};
    /**
     * The order matches getPhaseCode, whose three letters are the initials of these names: index
     * 0, "Horizontal Portrait Frontal", gives "HPF".
     */
    public static final String[] bodyPositions = {"Horizontal Portrait Frontal", "Horizontal Portrait Inverse", "Horizontal Landscape Gauche",
            "Horizontal Landscape Droite", "Vertical Portrait Inverse", "Vertical Portrait Arrière", "Vertical Portrait Gauche",
            "Vertical Portrait Droite", "Vertical Landscape Gauche", "Vertical Landscape Droite"};
    public static String regionDir = "REGIONS/";
    public static String statusText = "";
    public static String statusText2 = "";
    public static String dataPath = "";
    public static int count = 0;
    /**
     * Shared monitor for the synchronized accessors below.
     */
    public static final Object lock = new Object();
    public static int sampleCount = 0;
    public static float pressure = 0f;
    public static float currentSpeed = 0f;
    public static int countA2 = 0;
    public static int countB = 0;
    public static int mode = 0;
    public static float minValue = -256f;
    public static long lastTimestamp = 0L;
    public static long endTimeMillis = 0L;
    public static float avgSpeed2 = 0f;
    public static float altitude4 = 0f;
    public static int altitudeIndex = 0;
    public static double gpsLatitude = 0.0;
    public static double altitudeMeters = 0.0;
    public static float bearing = 0f;
    public static String errorLabel = "\u274C";
    public static float altitude = 0f;
    public static int cursorX = 0;
    public static int cursorY = 0;
    public static float cadence2 = 0f;
    public static boolean autoMode = true;
    public static float altitude2 = 0f;
    public static float accuracy = 0f;
    public static float altitude3 = 0f;
    public static int lapCount = 0;
    public static int fixCount = 0;
    public static short currentPage = 0;
    public static long gsmSignal = 0L;
    public static long gyroSum = 0L;
    public static long lastWriteAt = 0L;
    public static long lastSampleTime = 0L;
    public static long cadenceTotal = 0L;
    public static long elapsedMillis = 0L;
    public static long energySum = 0L;
    public static long distanceSum = 0L;
    public static long elapsedSum = 0L;
    public static long elapsed = 0L;
    /**
     * This array and the two int arrays further down share the same fixed length, so an index
     * valid in one is valid in the others.
     */
    public static final short[] sampleBuffer = new short[2992];
    public static int bufferPos = 0;
    public static float marginY = 0f;
    public static StringBuilder logBuilder = new StringBuilder();
    public static String lastLine = "";
    public static String deviceName = "";
    public static int distanceUnit = 1;
    public static int format = 0;
    public static int displayIndex = 0;
    public static int intervalCurrent = 0;
    public static int interval = 1;
    public static int delaySeconds = 1;
    public static int coordinateMode = 0;
    public static String headerText = "";
    public static String dateText = "";
    public static String deviceName2 = "";
    public static String extraText = "";
    public static String envText = "";
    public static String detailText = "";
    public static String lastSummary = "";
    public static String exportPath = "";
    public static String importPath = "";
    public static String deviceAddress2 = "";
    public static String deviceName3 = "";
    public static int displayFlag = 1;
    public static int burstCount = 1;
    public static long lastCheckAt = 0L;
    public static long endTime = 0L;
    public static long elapsedMs = 0L;
    public static int batteryLevel = 0;
    public static boolean paused = false;
    public static short minTemp = 0;
    public static short maxTemp = 0;
    public static short avgTemp = 0;
    public static short minHumidity = 0;
    public static short axisX = 0;
    public static short avgHumidity = 0;
    public static short axisXRaw = 0;
    public static short axisMain = 0;
    public static short avgPressure = 0;
    public static short channel1 = 0;
    public static short channel2 = 0;
    public static short avgAltitude = 0;
    public static short flag2 = 0;
    public static short flag3 = 0;
    public static short avgSpeed = 0;
    public static short packetCounter = 0;
    public static float filterX = 0f;
    public static float currentTemp = 0f;
    public static float filterZ = 0f;
    public static float filterW = 0f;
    /**
     * Standard atmospheric pressure at sea level, in hectopascals.
     */
    public static float seaLevelPressure = 1013.25f;
    /**
     * The default height is given twice, in meters and in centimeters (1.7 m = 170 cm). Nothing in
     * this class updates one from the other.
     */
    public static float heightMeters = 1.7f;
    public static int heightCm = 170;
    public static int modeFlagA = 2;
    public static boolean modeFlagB = true;
    public static boolean cadence = false;
    public static boolean thresholdB = false;
    public static boolean thresholdC = false;
    public static float thresholdD = 1.7f;
    public static int maxPages = 0;
    public static int maxCount = 0;
    public static float levelValue = 0f;
    public static long eventTime = 0L;
    public static byte commandCode = 66;
    public static byte responseCode = 0;
    public static short startValue = 0;
    public static short endValue = 0;
    public static int sampleIndex = 0;
    public static short angleLimit = 180;
    public static int boxLeft = 333;
    public static int boxTop = 333;
    public static int boxRight = 333;
    public static int boxBottom = 333;
    public static int frameWidth = 681;
    public static int frameHeight = 681;
    public static short thumbWidth = 209;
    public static short thumbHeight = 209;
    public static short screenLength = 2240;
    public static float zoomFactor = 1.0f;
    public static short offsetX = 0;
    public static short offsetY = 0;
    public static short iconWidth = 94;
    public static short iconHeight = 94;
    public static short labelWidth = 78;
    public static short labelHeight = 78;
    public static short maxPercent = 99;
    public static short panelHeight = 377;
    public static boolean isConnected = false;
    public static long intervalMillis = 1000L;
    public static float ratio = 0.7f;
    public static boolean debugEnabled = false;
    public static int altitudeMode = 0;
    public static boolean armed = false;
    public static boolean accMode = false;
    public static int directionCode = 1;
    public static long lastFileSize = 0L;
    public static String refMode = "REF";
    public static final int[] frameHistogram = new int[2992];
    public static final int[] rawValuesB = new int[2992];
    public static float scaleFactor = 1.0f;
    public static boolean flagA = false;
    public static boolean calibrated = false;
    public static boolean debugMode = false;
    public static int countA = 0;
    public static int errorCount = 0;
    public static int countC = 0;
    public static float gain = 4.0f;
    public static float maxDelta = 2.0f;
    public static float headerWidth = 130.0f;
    public static float alarmLevel = 160.0f;
    public static boolean ready2 = false;
    public static boolean enabledB = false;
    public static boolean enabledC = false;
    public static boolean debug = false;
    public static String bluetoothDir = File.separator + "bluetooth" + File.separator;
    public static String downloadDir = File.separator + "Download" + File.separator;
    public static String shareDir = File.separator + "ShareViaWiFi" + File.separator;
    public static String serverUrl = "https://app.example";
    public static String apiKey = "API_KEY";
    public static int countD = 0;
    public static int countE = 0;
    public static int countF = 0;
    public static int countG = 0;
    public static float accumX = 0f;
    public static float accumY = 0f;
    public static float accumZ = 0f;
    public static float accumW = 0f;
    public static float accumV = 0f;
    public static int elevationGain = 0;
    public static String baseFolderPath = "";
    public static short gain2 = 0;
    public static int alertLevel = 0;
    public static String description = "";
    public static String deviceAddress = "";
    public static boolean ready = false;
    public static boolean busy = false;
    public static byte byteCode = 0;
    public static boolean active = true;
    public static String pendingName = "";
    public static int indexOffset = 0;
    public static String storageType = "SD";
    public static float maxLevel = 15.0f;
    public static float minAccuracy = 15.0f;
    /**
     * Starts at the largest int so that any measured time is lower.
     */
    public static int bestSeconds = Integer.MAX_VALUE;
    public static float offsetC = 0f;
    public static int countH = 0;
    public static short langMode = 0;
    public static short endSpeed = 0;
    public static int countI = 0;
    public static float maxSpeed = 0f;
    public static boolean doneFlag = false;
    public static short displayMode = 0;
    public static int countJ = 0;
    public static short direction = 0;
    public static boolean autoMode2 = true;
    public static TelemetryFrame currentRecord = null;
    public static long timeoutSeconds = 60L;
    public static short shortD = 0;
    public static float decayFactor = 0.015f;
    public static int activeTrackId = 0;
    public static boolean debugFlag = false;
    public static int displayMode2 = 1;
    public static short hrZone = 0;
    public static String locationText = "";
    public static float heightBase = 0f;
    public static short azimuthMode = 1;
    public static float offsetE = 0f;
    public static double homeLatitude = 48.858391;
    public static double homeLongitude = 2.294426;
    public static int minHeartRate = 2;
    public static int defaultTilt = 90;
    public static float gpsAccuracy = 15f;
    public static String initialPhase = "Phase Initiale";
    public static String notes = "";
    public static String filePath = "";
    public static String sourceDir = "";
    public static float defaultZoom = 13.0f;
    public static int buttonState = 0;
    public static boolean recordingActive = false;
    public static int pageState = 1;
    public static int countM = 0;
    public static short powerMode = 0;
    public static boolean editFlag = false;
    public static String targetDir = "";
    public static String targetDir2 = "";
    public static boolean cancelled = false;
    public static int countN = 0;
    public static int countO = 0;
    public static String gpsState = "Off";
    public static float declination = 0f;
    public static int countP = 0;
    public static LatLng lastLatLng = null;
    public static float lastAccuracy = 0f;  // gps accuracy in meters
    public static Location lastLocation = null;
    public static boolean keepScreenOn = false;
    public static boolean audioFlag = false;
    public static boolean guiFlag = false;
    public static MapMarker recorder = null;
    public static boolean allowFlag = true;
    public static MediaRecorder mediaRecorder = null;
    public static int  bitrate =  0;
    public static int countR = 0;
    public static int altitudeInt = 0;
    public static boolean fileReady = false;
    public static boolean flagE = false;
    public static boolean flagF = false;
    public static boolean autoSave = true;
    public static boolean busy2 = false;
    public static boolean finished = false;

    /**
     * Maps a signed byte to 0..255. Non-negative values pass through and negative ones get 256
     * added, so -1 becomes 255 and -128 becomes 128.
     */
    public static int toUnsigned(byte x) {
        synchronized (lock) {
            if (x >= 0)
                return x;
            else
                return ((int) x) + 256;
        }
    }

    /**
     * Only values strictly below 300 or above 600 are "Anormal". 300 and 600 themselves count as
     * "Normal", and so does NaN, because both comparisons are false.
     */
    public static String classifyValue(float value) {
        String string = "Normal";
        if (value < 300)
            string = "Anormal";
        else if (value > 600)
            string = "Anormal";
        return string;
    }

    public static void setUpperLimit(float upperLimit) {
        synchronized (lock) {
            alarmLevel = upperLimit;
        }
    }

    public static boolean isPaused() {
        synchronized (lock) {
            return paused;
        }
    }

    public static long getEndTime() {
        synchronized (lock) {
            return endTime;
        }
    }

    public static void setBluetoothFolder(String string) {
        synchronized (lock) {
            bluetoothDir = string;
        }
    }

    public static void setDownloadFolder(String string) {
        synchronized (lock) {
            downloadDir = string;
        }
    }

    public static void setLastValue(float value) {
        synchronized (lock) {
            filterZ = value;
        }
    }

    public static int getMetricIndex() {
        // autoSave on gives 0 and off gives 1. saveSettings writes this value as one of its lines.
        if (autoSave)
            return 0;
        else {
            return 1;
        }
    }

    /**
     * mode is kept in tenths, so 25 returns 2.5.
     */
    public static float getValueTenths() {
        synchronized (lock) {
            return ((float) mode) / 10f;
        }
    }

    public static float getHeightMeters() {
        synchronized (lock) {
            return heightMeters;
        }
    }

    public static int getHeightCm() {
        synchronized (lock) {
            return heightCm;
        }
    }

    public static float getSeaLevelPressure() {
        return seaLevelPressure;
    }

    public static byte roundToByte(float x) {
        // Rounds half away from zero and clamps to the byte range: 2.5 gives 3 and -2.5 gives -3.
        // Anything from 126.5 up becomes 127, and anything from -127.5 down becomes -128.
        float result0 = x >= 0 ? x < 126.5f ? x + 0.5f : 127 : x > -127.5f ? x - 0.5f : -128;
        return (byte) result0;
    }

    public static void setScreenBrightness(Context context, int value) {
        // The mode is forced to manual first because under automatic brightness the
        // SCREEN_BRIGHTNESS value is not what the screen shows. Writing system settings needs the
        // WRITE_SETTINGS grant; without it putInt throws and the failure is only logged.
        try {
            android.provider.Settings.System.putInt(context.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS_MODE, Settings.System.SCREEN_BRIGHTNESS_MODE_MANUAL);
            android.provider.Settings.System.putInt(context.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS, value);
        } catch (Exception ex) {
            ex.printStackTrace();
            Log.e("ZZZ", Objects.requireNonNull(ex.getMessage()));
        }
    }

    public static void setAlertLevel(int alertLevel) {
        synchronized (lock) {
            AppConfig.alertLevel = alertLevel;
        }
    }

    public static void enableNotifications(BluetoothGatt bluetoothGatt, BluetoothGattCharacteristic characteristic) {
        // get the CCC descriptor for the characteristic
        try {
            // This only turns on local delivery of changes to the callback. The descriptor write
            // below is what asks the device to start sending them.
            bluetoothGatt.setCharacteristicNotification(characteristic, true);
            BluetoothGattDescriptor descriptor = characteristic.getDescriptor(CLIENT_CHARACTERISTIC_CONFIG);
            // The test is exact equality, so only a characteristic whose properties are exactly
            // PROPERTY_NOTIFY gets the notification value. Any other set, including notify
            // combined with read, gets the indication value.
            if (characteristic.getProperties() == BluetoothGattCharacteristic.PROPERTY_NOTIFY)
                descriptor.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
            else
                descriptor.setValue(BluetoothGattDescriptor.ENABLE_INDICATION_VALUE);
            Log.i("BLE", "DESCRIPTOR_WRITE : " + descriptor.getUuid().toString());
            // The write is asynchronous; its outcome arrives through the GATT callback, not here.
            bluetoothGatt.writeDescriptor(descriptor);
        } catch (SecurityException exc) {
            exc.printStackTrace();
            Log.i("BLE", "Security Error");
        }
    }

    public static File getBaseFolder() {
        return new File(baseFolderPath);
    }

    public static void markFinished() {
        synchronized (lock) {
            debug = true;
        }
    }

    public static int parseActivityType(String string) {
        int result = 0;
        // Case-sensitive prefix match, checked in this order. "HIKE" and any unrecognised text
        // both give 0, and a null string throws.
        if (string.startsWith("HIKE"))
            result = 0;
        else if (string.startsWith("JOGG"))
            result = 1;
        else if (string.startsWith("CROSS"))
            result = 2;
        else if (string.startsWith("TREK"))
            result = 3;
        else if (string.startsWith("SNOW"))
            result = 4;
        else if (string.startsWith("SKI"))
            result = 5;
        else if (string.startsWith("SKATE"))
            result = 6;
        else if (string.startsWith("BIKE"))
            result = 7;
        else if (string.startsWith("SWIM"))
            result = 8;
        else if (string.startsWith("CAR"))
            result = 9;
        else if (string.startsWith("TRAIN"))
            result = 10;
        else if (string.startsWith("BOAT"))
            result = 11;
        else if (string.startsWith("FLY"))
            result = 12;
        else if (string.startsWith("MOTO"))
            result = 13;
        return result;
    }

    public static String getPhaseCode(int index) {
        // Index 0 and any index outside 1..9 give "HPF".
        String string = "HPF";
        if (index == 1)
            string = "HPI";
        else if (index == 2)
            string = "HLG";
        else if (index == 3)
            string = "HLD";
        else if (index == 4)
            string = "VPI";
        else if (index == 5)
            string = "VPA";
        else if (index == 6)
            string = "VPG";
        else if (index == 7)
            string = "VPD";
        else if (index == 8)
            string = "VLG";
        else if (index == 9)
            string = "VLD";
        return string;
    }

    public static String getPainLevelLabel(float value) {
        String string = "Douloureux";
        // The bands are: below 20 Faible, below 50 Moyen, below 80 Fort, below 100 Extrême. 100
        // and above, and NaN, fall through to "Douloureux".
        if (value < 20)
            string = "Faible";
        else if (value < 50)
            string = "Moyen";
        else if (value < 80)
            string = "Fort";
        else if (value < 100)
            string = "Extrême";
        return string;
    }

    public static int clampIndex(int index) {
        // Out-of-range indexes fall back to 0 rather than to the nearest bound, so 5 gives 0, not
        // 3.
        if (index < 0 || index > 3)
            return 0;
        return index;
    }

    public static void setStatusText(String value) {
        synchronized (lock) {
            statusText = value;
        }
    }

    public static int roundToInt(float x) {
        // Same half-away-from-zero rounding as roundToByte, saturating at the int limits: 1.5
        // gives 2 and -1.5 gives -2.
        float result = x >= 0 ? x < 2147483647F ? x + 0.5f : Integer.MAX_VALUE : x > -2147483647F
                ? x - 0.5f : Integer.MIN_VALUE;
        return (int) result;
    }

    public static short roundToShort(float x) {
        // Half away from zero, clamped to the short range: 32766.5 and above give 32767, and
        // -32767.5 and below give -32768.
        float result = x >= 0 ? x < 32766.5F ? x + 0.5f : 32767 : x > -32767.5F ? x - 0.5f : -32768;
        return (short) result;
    }

    // follows the chain of offsets starting at position 256 and reads the entry at the given index
    public static int readDirectoryEntry(RandomAccessFile rvf, int index) {
        try {
            rvf.seek(256);
            int counter = 1;
            // Runs exactly index times. Index 0 (or less) reads the int at 256 itself, while index
            // 2 follows two links. Each int is read big-endian, as RandomAccessFile.readInt does.
            while (counter++ <= index) {
                // repositionne le curseur
                long offset = rvf.readInt();
                rvf.seek(offset);
            }
            // lit la position souhaitée
            return rvf.readInt();
        } catch (IOException exc) {
            Log.e("ZZZ", "Direct Access Exception");
            exc.printStackTrace();
        }
        // On any read error the caller gets 256, the same value as the chain's start offset.
        return 256;
    }

    public static String buildRawFilePath(int activityType) {
        StringBuilder sb = new StringBuilder(getBaseFolder().getAbsolutePath()).append("/").
                append(AppConfig.armed ? "usr/" : "ref/").append("wk/").append(getRegionDir());
        String string3 = deviceName;
        // Only a trailing "-vrt" is stripped, so "abc-vrt" becomes "abc".
        if (string3.endsWith("-vrt"))
            string3 = string3.substring(0, string3.length() - 4);
        sb.append(string3);
        // "-gui" wins over "-acc" when both conditions hold, and "-acc" is only added when armed.
        if (cadence && !guiFlag)
            sb.append("-gui");
        else if (thresholdC && AppConfig.armed)
            sb.append("-acc");
        sb.append(AppConfig.armed ? "-usr" : "-ref");
        // thresholdB forces "-rd" whatever directionCode is. Otherwise 1 gives "-to", 2 gives
        // "-fr" and anything else gives "-rd".
        if (!thresholdB) {
            if (AppConfig.directionCode == 1)
                sb.append("-to");
            else if (AppConfig.directionCode == 2)
                sb.append("-fr");
            else
                sb.append("-rd");
        } else
            sb.append("-rd");
        // 1 gives .bin, 2 gives .txt, and every other value gives .src.
        sb.append(activityType == 1 ? ".bin" : activityType == 2 ? ".txt" : ".src");
        return sb.toString();
    }

    public static String findRecordingFile(String prefix, String term) {
        File[] listFile = new File(getBaseFolder(), buildDataPath(prefix)).listFiles();
        // A missing or unreadable folder makes listFiles return null, which is handled as zero
        // entries.
        int count = listFile != null ? listFile.length : 0;
        boolean ok = false;
        int index = 0;
        while (index < count) {
            // Names shorter than 20 characters cannot carry the suffix and are skipped. The 20
            // trailing characters include the ".txt" extension.
            if (listFile[index].getName().length() >= 20) {
                if (listFile[index].getName().toLowerCase(Locale.ENGLISH).endsWith(".txt")) {
                    // name without its 20-character suffix
                    String name = listFile[index].getName().substring(0, listFile[index].getName().length() - 20);
                    // Together, these two checks mean the stem must equal term exactly.
                    if (name.startsWith(term) && name.length() == term.length()) {
                        ok = true;
                        // The first match wins. listFiles gives no particular order, so with
                        // several matches, which one is returned is not fixed.
                        break;
                    }
                }
            }
            index++;
        }
        String result = "";
        if (ok) {
            result = listFile[index].getAbsolutePath();
        }
        // Empty string when nothing matched.
        return result;
    }

    public static void disableBluetooth(Context context, BluetoothAdapter adapter) {
        // Through API level 31 the adapter is switched off here; on later versions the user is
        // asked to do it with a toast instead.
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.S) {
            if (adapter != null) {
                try {
                    adapter.disable();
                } catch (SecurityException exc) {
                    exc.printStackTrace();
                    Log.e("ZZZ", "ERROR BLE Adapter ! : " + exc);
                }
            }
        } else
            showDelayedToast(context, "Arrêter le Bluetooth", Toast.LENGTH_LONG, 0);
    }

    public static int selectionIndex;
    public static Toast toast = null;
    public static PopupWindow popup = null;
    public static int touchX;
    public static int touchY;

    public static String findNthRecording(int modulus, String prefix) {
        File[] listFile = new File(getBaseFolder(), buildDataPath(AppConfig.getRegionDir())).listFiles();
        int count = listFile != null ? listFile.length : 0;
        int index = 0;
        String result = "";
        // The folder comes from getRegionDir, not from prefix. prefix is matched against the
        // lowercased name, so it must be lowercase to match anything. modulus counts matches from
        // 1: 1 picks the first .3gp file found, and 0 or less returns "". The order follows
        // listFiles.
        for (int i = 0; i < count; i++) {
            if (listFile[i].getName().toLowerCase(Locale.ENGLISH).endsWith(".3gp") && listFile[i].getName().toLowerCase(Locale.ENGLISH).startsWith(prefix))
                if (++index == modulus)
                    result = listFile[i].getName().toLowerCase(Locale.ENGLISH);
        }
        // The result is the lowercased file name, not a path.
        return result;
    }

    public static String findUserRecording(int variant) {
        StringBuilder sb = new StringBuilder(getBaseFolder().getAbsolutePath());
        sb.append("/usr/wk/");
        sb.append(getRegionDir());
        sb.append(deviceName);
        // variant 2 or less uses "-acc-usr"; 3 and above uses "-gui-usr".
        sb.append(variant <= 2 ? "-acc-usr" : "-gui-usr");
        String directedPath;
        // Variants 1 and 3 look for "-to" and all others for "-fr"; for example, variant 4 gives
        // "<name>-gui-usr-fr.bin".
        if (variant != 1 && variant != 3)
            directedPath = sb + "-fr.bin";
        else
            directedPath = sb + "-to.bin";
        // Fallback used when the direction-specific file is missing. If neither file exists, the
        // result is "".
        String roundPath = sb + "-rd.bin";
        if (new File(directedPath).exists())
            return directedPath;
        if (new File(roundPath).exists())
            return roundPath;
        return "";
    }

    public static boolean saveSettings(String settingsPath) {
        boolean ok = true;
        PrintWriter pw;
        try {
            // FileWriter truncates an existing file. PrintWriter never throws IOException once
            // constructed, so ok becomes false only when opening the file fails.
            pw = new PrintWriter(new FileWriter(settingsPath), false);
            // One value per line, with no keys: a line's position is its meaning. Reordering,
            // adding or removing a line shifts every value after it for the code that reads the
            // file back.
            pw.println(altitudeMode);
            pw.println(getHeightCm());
            pw.println(getPrecision());
            pw.println(getDistanceUnit());
            pw.println(getStepCount());
            pw.println(getWeatherCode());
            pw.println(getMode());
            // Stored in whole seconds; integer division drops the remainder, so 1500 ms is written
            // as 1.
            pw.println(intervalMillis / 1000);
            pw.println(getTemperatureUnit());
            pw.println(getBodyWeight());
            pw.println(getRatio2());
            pw.println(altitude3);
            pw.println(getSelectedIndex());
            pw.println(getRatio());
            pw.println(getGain());
            pw.println(getMaxRange());
            pw.println(getScaleHeight());
            pw.println(elevationGain);
            pw.println(description);
            pw.println(deviceAddress);
            pw.println(maxLevel);
            pw.println(storageType);
            pw.println(displayMode);
            pw.println(timeoutSeconds);
            pw.println(decayFactor);
            pw.println(hrZone);
            pw.println(azimuthMode);
            pw.println(getServerUrl());
            pw.println(getFolderName());
            String folder;
            // downloadDir is read under lock to match setDownloadFolder.
            synchronized (lock) {
                folder = downloadDir;
            }
            pw.println(folder);
            pw.println(getShareFolder());
            pw.println(getApiKeyName());
            pw.println(getMetricIndex());
            // Written inverted: autoMode2 true is stored as 0.
            if (autoMode2)
                pw.println(0);
            else
                pw.println(1);
            pw.println(powerMode);
            pw.println(homeLatitude);
            pw.println(homeLongitude);
            pw.println(minHeartRate);
            pw.println(defaultTilt);
            pw.println(gpsAccuracy);
            // reset current session if file does not exist
            if (!new File(filePath).exists()) {
                initialPhase = "Phase Initiale";
                notes = "";
                filePath = "";
            }
            pw.println(initialPhase);
            pw.println(notes);
            pw.println(filePath);
            pw.close();
        }
        catch (IOException exc) {
            exc.printStackTrace();
            ok = false;
        }
        return ok;
    }

}
