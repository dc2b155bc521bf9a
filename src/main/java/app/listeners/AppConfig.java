/*
 * Keeps the app's settings and its live sensor, GPS and recording state in static fields, most of
 * them read and written under the shared monitor lock. Static helpers read binary track, panorama
 * and track-start files, place Google Maps markers and build French report texts. saveSettings and
 * loadConfig write and read one value per line in the same fixed order, so the two must always
 * change together. Track records are reached by following the link chain that starts at byte 256
 * (readDirectoryEntry, seekRecord): computeClimbStats walks that chain for climb statistics,
 * loadRecord copies one record into a TelemetryFrame, readTrackHeader adds header-based summaries,
 * and showRecordPopup drives this for a chosen record before handing the frame to the four report
 * builders. Many getters and setters pair up under unrelated names (setMode writes errorCount,
 * getMode reads interval), so a value has to be traced through its field rather than through the
 * method name.
 */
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
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import androidx.appcompat.app.ActionBar;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.RandomAccessFile;
import java.util.Locale;
import java.util.Objects;
import java.util.UUID;
import com.google.android.gms.maps.model.CameraPosition;
import java.util.ArrayList;
import java.util.Arrays;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;
import android.os.Handler;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.Surface;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import com.lorlevia.R;
import scanner.ToastRunnable;
import android.graphics.BitmapFactory;
import android.widget.ImageView;
import java.util.Calendar;
import java.util.GregorianCalendar;
import text.TextFormatter;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.view.Gravity;
import android.widget.TextView;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.Paths;
import android.bluetooth.BluetoothDevice;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.location.Address;
import android.location.Geocoder;
import android.media.AudioAttributes;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Debug;
import java.util.List;
import java.io.BufferedReader;
import java.io.Closeable;
import java.io.FileNotFoundException;
import java.io.FileReader;

/**
 * All members shown here are static, so the class serves as a global holder, and being abstract it
 * cannot be created directly. A few methods synchronize on TelemetryUtils.lock and write
 * TelemetryUtils fields instead of lock, so code that must see those writes has to use the same
 * monitor.
 */
@SuppressWarnings("all")
public abstract class AppConfig {


    /**
     * The four Bluetooth UUID values here are repeated under other names further down
     * (heartRateUuid, heartRateUUID, HEART_RATE_MEASUREMENT_UUID and the others);
     * enableNotifications looks up CLIENT_CHARACTERISTIC_CONFIG on a characteristic to find the
     * descriptor it writes.
     */
    public final static UUID HEART_RATE_MEASUREMENT = UUID.fromString("00002a37-0000-1000-8000-00805f9b34fb");
    public final static UUID BLOOD_MEASUREMENT = UUID.fromString("00002a35-0000-1000-8000-00805f9b34fb");
    public final static UUID PULSEOX_MEASUREMENT = UUID.fromString("00002a5F-0000-1000-8000-00805f9b34fb");
    public final static UUID CLIENT_CHARACTERISTIC_CONFIG = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");
    /**
     * Thirty-seven steps from 0 to 3.6 in tenths, so entry i holds i / 10; entry 15 is 1.5.
     */
    public static final float[] speedLevels = {0, 0.1f, 0.2f, 0.3f, 0.4f, 0.5f, 0.6f, 0.7f, 0.8f, 0.9f, 1, 1.1f,
            1.2f, 1.3f, 1.4f, 1.5f, 1.6f, 1.7f, 1.8f, 1.9f, 2, 2.1f, 2.2f, 2.3f, 2.4f, 2.5f, 2.6f, 2.7f, 2.8f, 2.9f,
            3, 3.1f, 3.2f, 3.3f, 3.4f, 3.5f, 3.6f};
    /**
     * Twenty-one entries: label i is (i + 1) half-minutes, from 0:30 up to 10:00, followed by one
     * empty entry. durationLabels and DURATION_CHOICES hold the same list.
     */
    public static final String[] timeLabels = {"0:30", "1:00", "1:30", "2:00", "2:30", "3:00", "3:30", "4:00", "4:30", "5:00",
            "5:30", "6:00", "6:30", "7:00", "7:30", "8:00", "8:30", "9:00", "9:30", "10:00", ""};
    /**
     * Ten position names in the same order as the three-letter codes of getPhaseCode, so
     * bodyPositions[i] and getPhaseCode(i) describe one position (index 5, Vertical Portrait
     * Arrière, is VPA); getModeCode turns the code back into the index.
     */
    public static final String[] bodyPositions = {"Horizontal Portrait Frontal", "Horizontal Portrait Inverse", "Horizontal Landscape Gauche",
            "Horizontal Landscape Droite", "Vertical Portrait Inverse", "Vertical Portrait Arrière", "Vertical Portrait Gauche",
            "Vertical Portrait Droite", "Vertical Landscape Gauche", "Vertical Landscape Droite"};
    /**
     * Ends with a slash because it is appended straight into paths; the toasts that show it as a
     * region name cut the last character off.
     */
    public static String regionDir = "REGIONS/";
    public static String statusText = "";
    public static String statusText2 = "";
    public static String dataPath = "";
    public static int count = 0;
    /**
     * Monitor for most getters and setters below; a field is only reliably shared between threads
     * when both the writer and the reader synchronize on it.
     */
    public static final Object lock = new Object();
    public static int sampleCount = 0;
    public static float pressure = 0f;
    public static float currentSpeed = 0f;
    public static int countA2 = 0;
    public static int countB = 0;
    public static int mode = 0;
    /**
     * -256 is a sentinel: getSlope and describeSlope show no slope while minValue still holds it.
     */
    public static float minValue = -256f;
    public static long endTimeMillis = 0L;
    public static float avgSpeed2 = 0f;
    public static float altitude4 = 0f;
    public static int altitudeIndex = 0;
    public static double gpsLatitude = 0.0;
    public static double altitudeMeters = 0.0;
    public static float gpsSpeed = 0f;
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
    public static int stepCounterTotal = 0;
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
     * Buffer of 2992 samples filled by addSample from index bufferPos; resetBuffer clears it
     * together with bufferPos and gpsFixCount.
     */
    public static final short[] sampleBuffer = new short[2992];
    public static int bufferPos = 0;
    public static float tripDistance = 0f;
    /**
     * beginLog hands out this same builder, not a copy, and setLogBuffer replaces it.
     */
    public static StringBuilder logBuilder = new StringBuilder();
    public static String lastLine = "";
    public static String deviceName = "";
    public static int distanceUnit = 1;
    /**
     * Display format 0 to 7, returned by getStepCount and saved as the 5th settings value.
     */
    public static int format = 0;
    /**
     * Activity code returned by getWeatherCode; code 11 switches the reports to nautical units,
     * and computePace in mode 1 reads it as a rhythm code.
     */
    public static int displayIndex = 0;
    /**
     * Loaded together with displayIndex by loadConfig; computePace in mode 2 and the live report
     * paths read it.
     */
    public static int intervalCurrent = 0;
    /**
     * Returned by getMode as a short; loadConfig turns a saved 0 into 1.
     */
    public static int interval = 1;
    public static int delaySeconds = 1;
    /**
     * loadConfig accepts 0 to 4 and resets any other value to 0; getSelectedIndex returns it.
     */
    public static int languageIndex = 0;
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
    /**
     * Report page shown by showRecordPopup: 1 detail, 2 performance, 3 position, 4 environment,
     * anything else a placeholder.
     */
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
    public static float humidity = 0f;
    public static float filterW = 0f;
    /**
     * Standard sea-level pressure in hPa; updateSeaLevelPressure replaces it with the reading
     * reduced to sea level, and every altitudeFromPressure call in the reports uses it as
     * reference.
     */
    public static float seaLevelPressure = 1013.25f;
    /**
     * heightMeters and heightCm describe the same height; loadConfig sets both from the centimetre
     * value (cm / 100) unless it is the default 170.
     */
    public static float heightMeters = 1.7f;
    public static int heightCm = 170;
    public static int modeFlagA = 2;
    public static boolean modeFlagB = true;
    /**
     * When set, buildRawFilePath always uses the round-trip suffix, whatever directionCode holds.
     */
    public static boolean thresholdB = false;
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
    /**
     * Written to the settings file in whole seconds (intervalMillis / 1000); loadConfig multiplies
     * back by 1000 and turns a saved 0 into 1 s.
     */
    public static long intervalMillis = 1000L;
    /**
     * Returned by getRatio2 and written by setTolerance; saved as the 11th settings value.
     */
    public static float ratio = 0.7f;
    public static boolean debugEnabled = false;
    public static int altitudeMode = 0;
    /**
     * Selects usr/ over ref/ and allows the -acc suffix in buildRawFilePath, and gives codes 4 to
     * 6 (or 11 to 13) in getDeviceState.
     */
    public static boolean armed = false;
    public static boolean accMode = false;
    /**
     * 1 means outward, 2 return and any other value round trip, as buildRawFilePath and
     * getDeviceState read it.
     */
    public static int directionCode = 1;
    public static long lastFileSize = 0L;
    /**
     * Strings starting with R select the ref/ folders and strings starting with U the usr/ folders
     * in the path builders.
     */
    public static String refMode = "REF";
    public static final int[] frameHistogram = new int[2992];
    public static final int[] rawValuesB = new int[2992];
    public static float scaleFactor = 1.0f;
    /**
     * Read and written through isTrackingActive and setTrackingActive.
     */
    public static boolean flagA = false;
    public static boolean calibrated = false;
    public static boolean debugMode = false;
    public static int countA = 0;
    public static int errorCount = 0;
    public static int countC = 0;
    /**
     * Written by setZoom, returned by getGain and saved as the 15th settings value.
     */
    public static float gain = 4.0f;
    /**
     * Returned by getMaxRange and saved as the 16th settings value.
     */
    public static float headerWidth = 130.0f;
    public static float alarmLevel = 160.0f;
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
    public static float lastAccuracy = 0f;  // bearing in degrees from the last fix to the target (0-360)
    public static Location lastLocation = null;
    public static boolean keepScreenOn = false;
    public static boolean audioFlag = false;
    public static boolean guiFlag = false;
    public static Marker recorder = null;
    public static boolean allowFlag = true;
    public static MediaRecorder mediaRecorder = null;
    public static int  regionCount =  0;
    public static int countR = 0;
    public static int altitudeInt = 0;
    public static boolean fileReady = false;
    public static boolean flagE = false;
    public static boolean flagF = false;
    public static boolean autoSave = true;
    public static boolean busy2 = false;
    public static boolean finished = false;

    public static int toUnsigned(byte x) {
        synchronized (lock) {
            if (x >= 0)
                return x;
            else
                return ((int) x) + 256;
        }
    }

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

    // The clock that notes, media names and messages are dated with.
    public static long getElapsed() {
        return System.currentTimeMillis();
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

    public static void setHumidity(float value) {
        synchronized (lock) {
            humidity = value;
        }
    }

    public static int getMetricIndex() {
        if (autoSave)
            return 0;
        else {
            return 1;
        }
    }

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
        float result0 = x >= 0 ? x < 126.5f ? x + 0.5f : 127 : x > -127.5f ? x - 0.5f : -128;
        return (byte) result0;
    }

    public static void setScreenBrightness(Context context, int value) {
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
            bluetoothGatt.setCharacteristicNotification(characteristic, true);
            BluetoothGattDescriptor descriptor = characteristic.getDescriptor(CLIENT_CHARACTERISTIC_CONFIG);
            // The test checks the notify bit, so any characteristic that supports notifications,
            // alone or combined with other properties such as read, gets the notification value.
            // Any other set gets the indication value.
            if ((characteristic.getProperties() & BluetoothGattCharacteristic.PROPERTY_NOTIFY) != 0)
                descriptor.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
            else
                descriptor.setValue(BluetoothGattDescriptor.ENABLE_INDICATION_VALUE);
            Log.i("BLE", "DESCRIPTOR_WRITE : " + descriptor.getUuid().toString());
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
        float result = x >= 0 ? x < 2147483647F ? x + 0.5f : Integer.MAX_VALUE : x > -2147483647F
                ? x - 0.5f : Integer.MIN_VALUE;
        return (int) result;
    }

    public static short roundToShort(float x) {
        float result = x >= 0 ? x < 32766.5F ? x + 0.5f : 32767 : x > -32767.5F ? x - 0.5f : -32768;
        return (short) result;
    }

    // follows the chain of offsets starting at position 256 and reads the entry at the given index
    public static int readDirectoryEntry(RandomAccessFile rvf, int index) {
        try {
            rvf.seek(256);
            int counter = 1;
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
        return 256;
    }

    public static String buildRawFilePath(int activityType) {
        StringBuilder sb = new StringBuilder(getBaseFolder().getAbsolutePath()).append("/").
                append(AppConfig.armed ? "usr/" : "ref/").append("wk/").append(getRegionDir());
        String string3 = deviceName;
        if (string3.endsWith("-vrt"))
            string3 = string3.substring(0, string3.length() - 4);
        sb.append(string3);
        if (bodyWeightMode2 && !guiFlag)
            sb.append("-gui");
        else if (gpsEnabled && AppConfig.armed)
            sb.append("-acc");
        sb.append(AppConfig.armed ? "-usr" : "-ref");
        if (!thresholdB) {
            if (AppConfig.directionCode == 1)
                sb.append("-to");
            else if (AppConfig.directionCode == 2)
                sb.append("-fr");
            else
                sb.append("-rd");
        } else
            sb.append("-rd");
        sb.append(activityType == 1 ? ".bin" : activityType == 2 ? ".txt" : ".src");
        return sb.toString();
    }

    public static String findRecordingFile(String prefix, String term) {
        File[] listFile = new File(getBaseFolder(), buildDataPath(prefix)).listFiles();
        int count = listFile != null ? listFile.length : 0;
        boolean ok = false;
        int index = 0;
        while (index < count) {
            if (listFile[index].getName().length() >= 20) {
                if (listFile[index].getName().toLowerCase(Locale.ENGLISH).endsWith(".txt")) {
                    // name without its 20-character suffix
                    String name = listFile[index].getName().substring(0, listFile[index].getName().length() - 20);
                    if (name.startsWith(term) && name.length() == term.length()) {
                        ok = true;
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
        return result;
    }

    public static void disableBluetooth(Context context, BluetoothAdapter adapter) {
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
        for (int i = 0; i < count; i++) {
            if (listFile[i].getName().toLowerCase(Locale.ENGLISH).endsWith(".3gp") && listFile[i].getName().toLowerCase(Locale.ENGLISH).startsWith(prefix))
                if (++index == modulus)
                    result = listFile[i].getName().toLowerCase(Locale.ENGLISH);
        }
        return result;
    }

    public static String findUserRecording(int variant) {
        StringBuilder sb = new StringBuilder(getBaseFolder().getAbsolutePath());
        sb.append("/usr/wk/");
        sb.append(getRegionDir());
        sb.append(deviceName);
        sb.append(variant <= 2 ? "-acc-usr" : "-gui-usr");
        String directedPath;
        if (variant != 1 && variant != 3)
            directedPath = sb + "-fr.bin";
        else
            directedPath = sb + "-to.bin";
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
            pw = new PrintWriter(new FileWriter(settingsPath), false);
            pw.println(altitudeMode);
            pw.println(getHeightCm());
            pw.println(getPrecision());
            pw.println(getDistanceUnit());
            pw.println(getStepCount());
            pw.println(getWeatherCode());
            pw.println(getMode());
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
            synchronized (lock) {
                folder = downloadDir;
            }
            pw.println(folder);
            pw.println(getShareFolder());
            pw.println(getApiKey());
            pw.println(getMetricIndex());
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


    public static final UUID heartRateUuid = UUID.fromString("00002a37-0000-1000-8000-00805f9b34fb");

    public static final UUID pulseOximeterUuid = UUID.fromString("00002a5F-0000-1000-8000-00805f9b34fb");

    public static final UUID bloodPressureMeasurementUuid = UUID.fromString("00002a35-0000-1000-8000-00805f9b34fb");

    public static final UUID clientConfigUuid = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");

    public static final String[] durationLabels = {"0:30", "1:00", "1:30", "2:00", "2:30", "3:00", "3:30", "4:00", "4:30", "5:00",
            "5:30", "6:00", "6:30", "7:00", "7:30", "8:00", "8:30", "9:00", "9:30", "10:00", ""};
    public static long startTime = 0L;
    public static String subtitleText = "";
    public static short pointIndex = 0;
    public static short pageCount = 0;
    public static float filteredSpeed = 0.0F;
    public static boolean recording = false;
    public static boolean gpsEnabled = false;
    public static float speedFactor = 1.7F;
    public static int refreshDelay = 333;
    public static short wheelCircumference = 2240;
    public static short lowThreshold = 94;
    public static short highThreshold = 99;
    public static short calibrationValue = 377;
    public static float minSpeed = 4.0F;
    public static float lowLimit = 130.0F;
    public static float highLimit = 160.0F;
    public static boolean cleaned = false;
    public static boolean recordMode = false;
    public static String shareFolder = "/ShareViaWiFi/";
    public static byte statusCode = 0;
    public static boolean firstLaunch = true;
    public static String regionName = "";
    public static short tripNumber = 0;
    public static boolean collectMode = false;
    public static short unitMode = 1;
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

    public static void setLanguageIndex(int index) {
        synchronized (lock) {
            languageIndex = index;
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

                return (int) (accuracy * 10 + 0.5f) / 10f;
            }
            return (int) (accuracy * 10 + -0.5f) / 10f;
        }
    }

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

        if (prefix.isEmpty()) {
            panoramas = getBaseFolder().getAbsolutePath() + buildDataPath(getRegionDir()) + "/panoramas.bin";
            dist = 30;
        } else {
            panoramas = getBaseFolder().getAbsolutePath() + buildDataPath(getRegionDir()) + prefix + "-panoramas.bin";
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
                            if (computeDistance(latitude, pan.readInt(), longitude, pan.readInt(), 0, 0, 1) < dist) {
                                pan.readInt();
                                pan.close();
                                return "Ce Panorama existe déjà !";
                            }
                            pan.readInt(); //getting to the next record
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }

                    pan.seek(4);
                }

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
                                if (computeDistance(latitude, pan.readInt(), longitude, pan.readInt(), 0, 0, 1) < dist) {
                                    pan.readInt();
                                    dejaPosed = true;
                                    apos = r;
                                    break;
                                }
                                pan.readInt();
                            }
                            int currentPos = bPrints - apos;
                            if (!dejaPosed) {
                                pan.close();
                            } else if (currentPos != 0) {
                                int strLat, strLon;
                                short strCay, strDax;
                                // move each following record one place back
                                for (int i = 0; i < currentPos; i++) {
                                    strLat = pan.readInt();
                                    strLon = pan.readInt();
                                    strCay = pan.readShort();
                                    strDax = pan.readShort();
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
                                bPrints--;
                                pan.writeInt(bPrints);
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

        return bPrints + " Panorama(s)";
    }

    // part 1 centres the camera on the panoramas, part 2 fits them in view
    public static void loadPanoramas(Context context, GoogleMap mapController, String time,
                                            ArrayList mapObjects, int part) {
        int bPoints = 0;
        LatLngBounds.Builder worldBoundsBuilder = new LatLngBounds.Builder();
        String fileName, mapDir1;
        mapObjects.clear();

        if (time.isEmpty()) {
            fileName = "/panoramas.bin";
            mapDir1 = getBaseFolder().getAbsolutePath() + buildDataPath(getRegionDir()) + fileName;
        } else {
            fileName = "-panoramas.bin";
            mapDir1 = getBaseFolder().getAbsolutePath() + buildDataPath(getRegionDir()) + time + fileName;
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
                        pan.readShort();

                        latPan += latE6;
                        lonPan += lonE6;
                        double strLat = latE6 / 1E06;
                        double strLon = lonE6 / 1E06;
                        String id = formatLabel(describeAddress(context, strLat, strLon, 5));
                        if (id.endsWith("!")) {
                            id = "";
                        }
                        LatLng nearLocation = new LatLng(strLat, strLon);

                        MarkerOptions markerOptions = new MarkerOptions();
                        markerOptions.alpha(1f);
                        markerOptions.position(nearLocation);
                        markerOptions.title("Panorama n°" + ni);
                        markerOptions.snippet(getRegionDir() + id);
                        markerOptions.alpha(0.7f);
                        markerOptions.zIndex(1f);
                        markerOptions.rotation(strAlti);
                        markerOptions.icon(BitmapDescriptorFactory.defaultMarker(210f));
                        mapObjects.add(mapController.addMarker(markerOptions));

                        worldBoundsBuilder.include(nearLocation);

                    }
                    double averageLatMarkers = latPan / 1E06 / (float) bPoints;
                    double averageLonMarkers = lonPan / 1E06 / (float) bPoints;
                    LatLng center = new LatLng(averageLatMarkers, averageLonMarkers);
                    if (part == 2) {
                        mapController.animateCamera(CameraUpdateFactory.newLatLngBounds(worldBoundsBuilder.build(), 0));
                    } else if (part == 1) {
                        mapController.animateCamera(
                                CameraUpdateFactory.newCameraPosition(new CameraPosition(center, mapController.getCameraPosition().zoom, defaultTilt, 0.0F)));
                    }
                } else {
                    new LatLng(homeLatitude, homeLongitude);
                }
            }

            pan.close();
        } catch (SecurityException | IOException e) {
            e.printStackTrace();
        }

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
            mapDir1 = getBaseFolder().getAbsolutePath() + buildDataPath(getRegionDir()) + fileName;
        } else {
            fileName = "-panoramas.bin";
            mapDir1 = getBaseFolder().getAbsolutePath() + buildDataPath(getRegionDir()) + time + fileName;
        }
        LatLng nearLocation = null;
        try {
            File fileInfo = new File(mapDir1);
            if (fileInfo.exists()) {
                pan = new RandomAccessFile(mapDir1, "r");
                if (nextBtn) {
                    if (psl[0] < psl[1]) psl[0] = (short) (psl[0] + 1);
                    else psl[0] = 1;
                } else {
                    if (psl[0] > 1) psl[0] = (short) (psl[0] - 1);
                    else psl[0] = psl[1];
                }
                pan.seek((psl[0] - 1) * 12 + 4);//go to current Panorama
                strLat = pan.readInt();
                strLon = pan.readInt();
                pan.readShort();
                pan.readShort();
                double latitude = strLat / 1E06;
                double longitude = strLon / 1E06;
                nearLocation = new LatLng(latitude, longitude);
                String currentSpotName = formatLabel(describeAddress(context, latitude, longitude, 6));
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
        return nearLocation;
    }

    // places a marker for each recorded track start and returns their mean position
    public static LatLng loadTrajetCenter(Context context, GoogleMap mapController, String prefix, boolean windowMess) {
        BitmapDescriptor iconDraw = BitmapDescriptorFactory.defaultMarker(30.0F);
        String mapDir1 = getBaseFolder().getAbsolutePath() + "/trackstart.bin";
        long latSum = 0L, lonSum = 0L;
        int trackCount = 0;
        LatLngBounds.Builder worldBoundsBuilder = null;
        if (new File(mapDir1).exists()) {
            try {
                RandomAccessFile rti = new RandomAccessFile(mapDir1, "r");
                // bounds of the track starts, in microdegrees
                int minLat = 180000000, maxLat = -180000000, minLon = 180000000, maxLon = -180000000;
                if (rti.length() != 0) {
                    trackCount = rti.readInt();
                    // trackstart.bin holds an int count, then a UTF track directory (also stored
                    // in trackDirectory), then 14-byte records. Each record is an int lat and an
                    // int lon in microdegrees, a short index into the sorted directory listing,
                    // the track's 1-based position (the marker tag that findTrackFileName reads
                    // back) and a short trip number.
                    String trackDir = trackDirectory = rti.readUTF();
                    File[] trajetsList = new File(trackDir).listFiles();
                    worldBoundsBuilder = new LatLngBounds.Builder();
                    if (trajetsList != null) {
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

                            if (loc >= trajetsList.length) continue;

                            String name = trajetsList[loc].getName();
                            String nip = name.substring(0, name.length() - 11);
                            String at = "";
                            if (name.endsWith("-to.bin")) {
                                at = " AL↑"; //montée
                                iconDraw = BitmapDescriptorFactory.defaultMarker(0.0F);
                            } else if (name.endsWith("-fr.bin")) {
                                at = " RT↓";
                                iconDraw = BitmapDescriptorFactory.defaultMarker(240.0F);
                            } else if (name.endsWith("-rd.bin")) {
                                at = " TS↺";
                                iconDraw = BitmapDescriptorFactory.defaultMarker(30.0F);
                            }
                            if (nip.endsWith("-vrt")) {
                                iconDraw = BitmapDescriptorFactory.defaultMarker(300.0F);
                            }

                            LatLng trajetCenter = new LatLng(strLat / 1E06, strLon / 1E06);
                            MarkerOptions markerOptions = new MarkerOptions();
                            markerOptions.alpha(1f);
                            markerOptions.icon(iconDraw);
                            markerOptions.position(trajetCenter);
                            markerOptions.title("Trajet n°" + strTrip);
                            markerOptions.snippet(prefix + formatLabel(nip) + at);
                            Marker marker = mapController.addMarker(markerOptions);
                            worldBoundsBuilder.include(trajetCenter);
                            if (marker != null) {
                                marker.setTag(strHead);
                            }
                        }
                    }
                }
                rti.close();
                trajetZoom = computeZoomLevel(minLat, maxLat, minLon, maxLon, 3, false);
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
            if (worldBoundsBuilder != null) {
                try {
                    worldBoundsBuilder.build();
                } catch (IllegalStateException e) {
                    e.printStackTrace();
                }
            }
            return new LatLng(latSum / 1E06 / (float) trackCount, lonSum / 1E06 / (float) trackCount);
        }
        return null;
    }
    public static float lastX = 0.0F;
    public static float lastY = 0.0F;
    public static int lastIndex = 0;
    public static float referenceValue = -256.0F;
    public static long lastTime = 0L;
    public static float speed = 0.0F;
    public static String detailReport = "";
    public static String summaryText = "";
    public static byte flags = 0;
    public static int minInterval = 333;
    public static int maxInterval = 333;
    public static int slopeMode = 1;
    public static int selectedIndex = 0;
    public static int itemCount = 0;
    public static float distance = 0.0F;
    public static float minDistance = 15.0F;
    public static short lastSlope = 0;
    public static short slope = 0;
    public static short step = 1;
    public static double calibrationFactor = 2.294426;
    public static String firstFileName = "";
    public static String secondFileName = "";
    public static float textSize = 13.0F;
    public static boolean firstBarometric = false;
    public static boolean secondBarometric = false;

    // Reads the headers of two trip files (outward and return) and builds the detailed and global reports.
    public static void compareTripFiles(Context context, String filePath1, String filePath2) {
        RandomAccessFile raf1 = openFile(filePath1);
        RandomAccessFile raf2 = openFile(filePath2);
        try {
            firstBarometric = false;
            secondBarometric = false;
            raf2.length();
            // 1 when both paths name the same file, 2 for an outward and a return trip
            int tripCount = filePath1.equalsIgnoreCase(filePath2) ? 1 : 2;

            int pointCount1Short = raf1.readShort();
            int pointCount1 = pointCount1Short == 0 ? raf1.readInt() : pointCount1Short;
            int pointCount2Short = raf2.readShort();
            int pointCount2 = pointCount2Short == 0 ? raf2.readInt() : pointCount2Short;

            // First file header
            raf1.seek(64L);
            int steps1 = raf1.readInt();
            raf1.readShort();
            raf1.readInt();
            raf1.readInt();
            int altitude1 = raf1.readInt();
            int minAltitude1 = raf1.readInt();
            int maxAltitude1 = raf1.readInt();
            short elevationDelta1 = raf1.readShort();
            short averageSpeed1 = raf1.readShort();
            byte maxSlope1 = raf1.readByte();
            byte minSlope1 = raf1.readByte();
            long startTime1 = raf1.readLong();
            long endTime1 = raf1.readLong();
            float distance1 = raf1.readInt() / 10.0F;
            raf1.readInt();
            int energy1 = raf1.readInt();
            int cadence1 = raf1.readInt();
            int pauseTime1 = raf1.readInt();
            setTimer(1, startTime1);
            setTimer(4, endTime1);
            setTimer(7, pauseTime1);
            setTimer(7, readHeaderInt(raf1, 64));
            syncBarrier();
            syncBarrier();
            int acceleration1 = readHeaderShort(raf1, 100);
            String mode1 = readSessionCode(raf1, 1);
            float resolution1 = readHeaderShort(raf1, 142) / 10.0F;
            float totalStride = 0.0F;
            String distanceType1;
            int distanceTypeIndex1;
            if (resolution1 < 0.0F) {
                resolution1 = -resolution1;
                distanceType1 = "P";
                distanceTypeIndex1 = 1;
            } else {
                distanceType1 = "M";
                distanceTypeIndex1 = 0;
            }
            String nature1 = describeCode(readByteAt(raf1, 5));
            String weather = readWeather(raf1);
            int climb1 = readHeaderShort(raf1, 164);
            int descent1 = readHeaderShort(raf1, 180);
            int heartRate1 = readHeaderShort(raf1, 174);
            short oxygen1 = toSafeShort(readByteAt(raf1, 41));
            raf1.seek(18L);
            long duration1 = raf1.readLong();
            raf1.seek(51L);
            byte resolutionType1 = raf1.readByte();
            raf1.seek(42L);
            if (raf1.readShort() != 0) {
                firstBarometric = true;
            }
            raf1.seek(252L);
            float descentRate1 = Math.abs(raf1.readShort() / 10.0F);
            float climbRate1 = Math.abs(raf1.readShort() / 10.0F);

            // Second file header
            raf2.seek(64L);
            int steps2 = raf2.readInt();
            raf2.readShort();
            raf2.readInt();
            raf2.readInt();
            raf2.readInt();
            int minAltitude2 = raf2.readInt();
            int maxAltitude2 = raf2.readInt();
            short elevationDelta2 = raf2.readShort();
            short averageSpeed2 = raf2.readShort();
            byte maxSlope2 = raf2.readByte();
            byte minSlope2 = raf2.readByte();
            long startTime2 = raf2.readLong();
            long endTime2 = raf2.readLong();
            float distance2 = raf2.readInt() / 10.0F;
            raf2.readInt();
            int energy2 = raf2.readInt();
            int cadence2 = raf2.readInt();
            int pauseTime2 = raf2.readInt();
            setTimer(2, startTime2);
            setTimer(5, endTime2);
            setTimer(8, pauseTime2);
            setTimer(8, readHeaderInt(raf2, 64));
            syncBarrier();
            syncBarrier();
            int acceleration2 = readHeaderShort(raf2, 100);
            String mode2 = readSessionCode(raf2, 1);
            float resolution2 = readHeaderShort(raf2, 142) / 10.0F;
            String distanceType2;
            int distanceTypeIndex2;
            if (resolution2 < 0.0F) {
                resolution2 = -resolution2;
                distanceType2 = "P";
                distanceTypeIndex2 = 1;
            } else {
                distanceType2 = "M";
                distanceTypeIndex2 = 0;
            }
            String nature2 = describeCode(readByteAt(raf2, 5));
            int climb2 = readHeaderShort(raf2, 164);
            int descent2 = readHeaderShort(raf2, 180);
            int heartRate2 = readHeaderShort(raf2, 174);
            short oxygen2 = toSafeShort(readByteAt(raf2, 41));
            raf2.seek(18L);
            long duration2 = raf2.readLong();
            raf2.seek(51L);
            byte resolutionType2 = raf2.readByte();
            raf2.seek(42L);
            if (raf2.readShort() != 0) {
                secondBarometric = true;
            }
            raf2.seek(252L);
            float descentRate2 = Math.abs(raf2.readShort() / 10.0F);
            float climbRate2 = Math.abs(raf2.readShort() / 10.0F);

            Locale locale = Locale.FRENCH;
            DateFormat dayFormat = new SimpleDateFormat("EEEE", locale);
            Date date = new Date(endTime1);
            String dayName = dayFormat.format(date).substring(0, 1).toUpperCase(locale) + dayFormat.format(date).substring(1);

            String distanceText1;
            String distanceText2;
            if (getWeatherCode() != 11) {
                distanceText1 = (int) distance1 / 1000.0F + " km\n";
                distanceText2 = (int) distance2 / 1000.0F + " km\n";
            } else {
                distanceText1 = (double) distance1 * 0.0005399568 + " mi\n";
                distanceText2 = (double) distance2 * 0.0005399568 + " mi\n";
            }

            int maxAltitude = Math.max(maxAltitude1, maxAltitude2);
            int minAltitude = Math.min(minAltitude1, minAltitude2);
            int minSlope;
            if (slopeMode == 3) {
                minSlope = minSlope1;
            } else {
                if (maxSlope2 > maxSlope1) {
                    maxSlope1 = maxSlope2;
                }
                minSlope = Math.min(minSlope2, minSlope1);
            }

            String maxSlopeText = String.valueOf(maxSlope1);
            String minSlopeText = String.valueOf(minSlope);
            String maxSlopeArrow;
            if (maxSlope1 <= -1) {
                maxSlopeArrow = "\u2798";
            } else if (maxSlope1 >= 1) {
                maxSlopeText = "+" + (int) maxSlope1;
                maxSlopeArrow = "\u279a";
            } else {
                maxSlopeArrow = "\u2799";
            }
            String minSlopeArrow;
            if (minSlope <= -1) {
                minSlopeArrow = "\u2798";
            } else if (minSlope >= 1) {
                minSlopeText = "+" + minSlope;
                minSlopeArrow = "\u279a";
            } else {
                minSlopeArrow = "\u2799";
            }

            SimpleDateFormat timeFormat = new SimpleDateFormat("HH:mm:ss", Locale.US);
            SimpleDateFormat dateFormat = new SimpleDateFormat("dd/MM/yyyy", Locale.US);
            timeFormat.setTimeZone(TimeZone.getTimeZone(getLocationText()));
            dateFormat.setTimeZone(TimeZone.getTimeZone(getLocationText()));
            String durationText1 = timeMsToStr(duration1).substring(0, 8);
            String durationText2 = timeMsToStr(duration2).substring(0, 8);
            float stride1;
            if (steps1 != 0) {
                stride1 = distance1 * 100.0F / steps1;
            } else {
                stride1 = 0.0F;
            }
            float stride2;
            if (steps2 != 0) {
                stride2 = distance2 * 100.0F / steps2;
            } else {
                stride2 = 0.0F;
            }

            String speedText1;
            String speedText2;
            if (getWeatherCode() != 11) {
                speedText1 = (int) (averageSpeed1 * 0.36F) / 10.0F + " km/h\n";
                speedText2 = (int) (averageSpeed2 * 0.36F) / 10.0F + " km/h\n";
            } else {
                speedText1 = (int) (averageSpeed1 * 0.19438462F) / 10.0F + " kts\n";
                speedText2 = (int) (averageSpeed2 * 0.19438462F) / 10.0F + " kts\n";
            }

            // Detailed report: one line per direction
            StringBuilder detail = new StringBuilder("  SYNTH\u00c8SE TRAJET (D\u00c9TAIL)  \n\n");
            detail.append(dayName);
            detail.append(" : ");
            detail.append(dateFormat.format(Long.valueOf(startTime1)));
            detail.append("\n(");
            detail.append(formatLabel(targetDir));
            detail.append(")\n\nDistance (");
            detail.append(distanceType1);
            detail.append(") \u2192 ");
            detail.append(distanceText1);
            detail.append("Distance (");
            detail.append(distanceType2);
            detail.append(") \u2190 ");
            detail.append(distanceText2);
            detail.append("Temps de Trajet \u2192 ");
            detail.append(durationText1);
            detail.append("\nTemps de Trajet \u2190 ");
            detail.append(durationText2);
            detail.append("\n");
            if (getWeatherCode() != 11) {
                detail.append("Altitude ");
                detail.append(firstBarometric ? "B" : "G");
                detail.append(" \u21a1\u219f \u2192 (");
                detail.append(minAltitude1);
                detail.append(" / ");
                detail.append(maxAltitude1);
                detail.append(") m\nAltitude ");
                detail.append(secondBarometric ? "B" : "G");
                detail.append(" \u21a1\u219f \u2190 (");
                detail.append(minAltitude2);
                detail.append(" / ");
                detail.append(maxAltitude2);
                detail.append(") m\n");
                String deltaSign1 = elevationDelta1 > 0 ? "+" : "";
                String deltaSign2 = elevationDelta2 >= 0 ? "+" : "";
                if (Math.abs(elevationDelta1) >= 10) {
                    detail.append("D\u00e9nivel\u00e9 Global ");
                    detail.append("\u25b2\u2192 ");
                    detail.append(deltaSign1);
                    detail.append(elevationDelta1);
                } else {
                    detail.append("D\u00e9nivel\u00e9 Total ");
                    detail.append("\u25b2\u2192 +");
                    detail.append(maxAltitude1 - minAltitude1);
                }
                detail.append(" m\n");
                if (Math.abs(elevationDelta2) >= 10) {
                    detail.append("D\u00e9nivel\u00e9 Global ");
                    detail.append("\u25bc\u2190 ");
                    detail.append(deltaSign2);
                    detail.append(elevationDelta2);
                } else {
                    detail.append("D\u00e9nivel\u00e9 Total ");
                    detail.append("\u25b2\u2190 +");
                    detail.append(maxAltitude2 - minAltitude2);
                }
                detail.append(" m\n");
                String climbPrefix1 = climb1 != 0 ? " (+" : " (";
                String climbPrefix2 = climb2 != 0 ? " (+" : " (";
                detail.append(" Cumuls \u27b9\u27b7 \u2192");
                detail.append(climbPrefix1);
                detail.append(climb1);
                detail.append(" /");
                detail.append(descent1);
                detail.append(") m \n Cumuls \u27b9\u27b7 \u2190");
                detail.append(climbPrefix2);
                detail.append(climb2);
                detail.append(" /");
                detail.append(descent2);
                detail.append(") m \nPente ");
                detail.append(maxSlopeArrow);
                detail.append(minSlopeArrow);
                detail.append(" (");
                detail.append(maxSlopeText);
                detail.append("/");
                detail.append(minSlopeText);
                detail.append(") %\n");
            }
            detail.append("Heure D\u00e9part  \u2192");
            detail.append(timeFormat.format(Long.valueOf(startTime1)));
            detail.append("\nHeure Arriv\u00e9e \u2190");
            detail.append(timeFormat.format(Long.valueOf(endTime2)));
            detail.append("\nVitesse H.\u2194 \u2192 ");
            detail.append(speedText1);
            detail.append("Vitesse H.\u2194 \u2190 ");
            detail.append(speedText2);
            detail.append("Vitesse V.\u2195 \u2192 (+");
            detail.append((int) (climbRate1 + 0.5F));
            detail.append(" /");
            detail.append((int) (-descentRate1 - 0.5F));
            detail.append(") m/h\nVitesse V.\u2195 \u2190 (+");
            detail.append((int) (climbRate2 + 0.5F));
            detail.append(" /");
            detail.append((int) (-descentRate2 - 0.5F));
            detail.append(") m/h\nAcc\u00e9l\u00e9ration \u2192 ");
            detail.append(acceleration1 / 100.0F);
            detail.append(" m/s\u00b2\nAcc\u00e9l\u00e9ration \u2190 ");
            detail.append(acceleration2 / 100.0F);
            detail.append(" m/s\u00b2\n");
            // 1: pedometer data shown, 2: energy only, 0: neither
            int detailLevel;
            if (getWeatherCode() <= 6 && getWeatherCode() != 5) {
                detail.append("Podom\u00e8tre \u2192 ");
                detail.append(steps1);
                detail.append(" Pas\nPodom\u00e8tre \u2190 ");
                detail.append(steps2);
                detail.append(" Pas\nCadence \u2192 ");
                detail.append(cadence1);
                detail.append(" Pas / Minute\nCadence \u2190 ");
                detail.append(cadence2);
                detail.append(" Pas / Minute\nFoul\u00e9e \u2192 ");
                detail.append((int) (stride1 + 0.5F) / 100.0F);
                detail.append(" m\nFoul\u00e9e \u2190 ");
                detail.append((int) (stride2 + 0.5F) / 100.0F);
                detail.append(" m\n");
                detailLevel = 1;
            } else if (getWeatherCode() <= 8) {
                detailLevel = 2;
            } else {
                detailLevel = 0;
            }
            if (detailLevel != 0) {
                detail.append("\u00c9nergie \u2192 ");
                detail.append(energy1);
                detail.append(" kcal\n\u00c9nergie \u2190 ");
                detail.append(energy2);
                detail.append(" kcal\n");
            }
            if (heartRate1 != 0 || heartRate2 != 0) {
                detail.append("Cardio \u2192 ");
                detail.append(heartRate1);
                detail.append(" bpm (");
                detail.append(getIntensityLabel(heartRate1));
                detail.append(")\nCardio \u2190 ");
                detail.append(heartRate2);
                detail.append(" bpm (");
                detail.append(getIntensityLabel(heartRate2));
                detail.append(")\n");
            }
            if (oxygen1 != 0 || oxygen2 != 0) {
                detail.append("Oxyg\u00e9nation \u2192 ");
                detail.append(oxygen1);
                detail.append(" %\nOxyg\u00e9nation \u2190 ");
                detail.append(oxygen2);
                detail.append(" %\n");
            }
            if (detailLevel == 1) {
                detail.append("Niveau \u2192 ");
                int activityType = getWeatherCode();
                float altitudeRange = maxAltitude - minAltitude;
                detail.append(difficultyLabel(distanceTypeIndex1, activityType, distance1, altitudeRange));
                detail.append("\nNiveau \u2190 ");
                detail.append(difficultyLabel(distanceTypeIndex2, getWeatherCode(), distance2, altitudeRange));
                detail.append("\n");
            }
            detail.append(resolutionType1 == 0 ? "R\u00e9solution (S) \u2192 " : "R\u00e9solution (T) \u2192 ");
            detail.append(resolution1);
            if (resolutionType1 == 0) {
                detail.append(" m\n");
            } else {
                detail.append(" s\n");
            }
            detail.append(resolutionType2 == 0 ? "R\u00e9solution (S) \u2190 " : "R\u00e9solution (T) \u2190 ");
            detail.append(resolution2);
            if (resolutionType2 == 0) {
                detail.append(" m\n");
            } else {
                detail.append(" s\n");
            }
            detail.append("Mode \u2192 ");
            detail.append(mode1);
            detail.append(" (");
            detail.append(pointCount1);
            detail.append(" Pts)\nMode \u2190 ");
            detail.append(mode2);
            detail.append(" (");
            detail.append(pointCount2);
            detail.append(" Pts)\nNature \u21c6 ");
            detail.append(describeSource(nature1, nature2));

            float totalDistance = distance1 + distance2;
            String totalSpeedText;
            String totalDistanceText;
            if (getWeatherCode() != 11) {
                totalSpeedText = (int) ((averageSpeed1 + averageSpeed2) * 0.36F) / 20.0F + " km/h\n";
                totalDistanceText = (int) totalDistance / 1000.0F + " km";
            } else {
                totalSpeedText = (int) ((averageSpeed1 + averageSpeed2) * 1.9438462F / 10.0F) / 20.0F + " kts\n";
                totalDistanceText = (int) ((double) totalDistance * 0.5399568) / 1000.0F + " mi";
            }

            String totalDurationText = timeMsToStr(duration1 + duration2).substring(0, 8);
            int totalSteps = steps2 + steps1;
            String arrivalText = timeFormat.format(Long.valueOf(endTime2));
            if (tripCount == 2) {
                distance1 = totalDistance;
                steps1 = totalSteps;
            } else {
                // Same file twice: the global report covers only the first trip
                totalDurationText = timeMsToStr(duration1).substring(0, 8);
                arrivalText = timeFormat.format(Long.valueOf(endTime1));
                if (getWeatherCode() != 11) {
                    totalDistanceText = (int) distance1 / 1000.0F + " km";
                } else {
                    totalDistanceText = (int) ((double) distance1 * 0.5399568) / 1000.0F + " mi";
                }
            }
            if (totalSteps != 0) {
                totalStride = totalDistance * 100.0F / totalSteps;
            }
            if (tripCount != 2) {
                pointCount2 = 0;
                pauseTime2 = 0;
                climb2 = 0;
                descent2 = 0;
            }

            // Global report: both directions combined
            long firstEndTime = endTime1;
            StringBuilder summary = new StringBuilder("  SYNTH\u00c8SE TRAJET (GLOBAL)  \n\n");
            summary.append(dayName);
            summary.append(" : ");
            summary.append(dateFormat.format(Long.valueOf(startTime1)));
            summary.append("\n(");
            summary.append(formatLabel(targetDir));
            summary.append(")\n\nM\u00e9t\u00e9o : ");
            summary.append(weather);
            summary.append("\nDistance (");
            summary.append(distanceType1);
            summary.append(") : ");
            summary.append(totalDistanceText);
            summary.append("\nTemps de Trajet : ");
            summary.append(totalDurationText);
            summary.append("\n");
            if (getWeatherCode() != 11) {
                summary.append("Altitude ");
                summary.append(firstBarometric ? "B" : "G");
                summary.append(" \u21a1\u219f : (");
                summary.append(altitude1);
                summary.append(" / ");
                summary.append(maxAltitude);
                summary.append(") m\n Cumuls \u27b9\u27b7 : ");
                int totalClimb = climb1 + climb2;
                summary.append(totalClimb != 0 ? "(+" : "(");
                if (tripCount == 2) {
                    summary.append(totalClimb);
                    summary.append(" /");
                    summary.append(descent1 + descent2);
                } else {
                    summary.append(climb1);
                    summary.append(" /");
                    summary.append(descent1);
                }
                summary.append(") m \n");
                summary.append("Pente ");
                summary.append(maxSlopeArrow);
                summary.append(minSlopeArrow);
                summary.append(" : (");
                summary.append(maxSlopeText);
                summary.append(" /");
                summary.append(minSlopeText);
                summary.append(") %\n");
            }
            summary.append("Heure D\u00e9part  : ");
            summary.append(timeFormat.format(Long.valueOf(startTime1)));
            summary.append("\nHeure Arriv\u00e9e : ");
            summary.append(arrivalText);
            summary.append("\n");
            long pauseTime;
            if (tripCount != 2) {
                pauseTime = pauseTime1 + pauseTime2;
            } else {
                // Includes the break between the end of the first trip and the start of the second
                pauseTime = pauseTime2 + pauseTime1 + (startTime2 - firstEndTime);
            }
            if (pauseTime != 0L) {
                summary.append("Temps de Pause : ");
                summary.append(timeMsToStr(pauseTime), 0, 8);
                summary.append("\n");
            }
            summary.append("Vitesse H.\u2194 : ");
            summary.append(totalSpeedText);
            summary.append("Vitesse V.\u2195 : (+");
            summary.append(roundedAverage(climbRate1, climbRate2));
            summary.append(" /");
            summary.append(-roundedAverage(descentRate1, descentRate2));
            summary.append(") m/h\nAcc\u00e9l\u00e9ration : ");
            summary.append((acceleration1 + acceleration2 + 1) / 2 / 100.0F);
            summary.append(" m/s\u00b2\n");
            int summaryLevel;
            if (getWeatherCode() <= 6 && getWeatherCode() != 5) {
                summary.append("Podom\u00e8tre : ");
                summary.append(steps1);
                summary.append(" Pas\nCadence : ");
                summary.append((cadence1 + cadence2) / 2);
                summary.append(" Pas / Minute\nFoul\u00e9e : ");
                summary.append((int) (totalStride + 0.5F) / 100.0F);
                summary.append(" m\n");
                summaryLevel = 1;
            } else if (getWeatherCode() <= 8) {
                summaryLevel = 2;
            } else {
                summaryLevel = 0;
            }
            if (summaryLevel != 0) {
                summary.append("\u00c9nergie : ");
                if (tripCount != 2) {
                    summary.append(energy1);
                } else {
                    summary.append(energy1 + energy2);
                }
                summary.append(" kcal\n");
            }
            if (heartRate1 != 0 || heartRate2 != 0) {
                summary.append("Cardio : ");
                String heartRateZone;
                if (heartRate2 == 0) {
                    summary.append(heartRate1);
                    heartRateZone = getIntensityLabel(heartRate1);
                } else if (heartRate1 == 0) {
                    summary.append(heartRate2);
                    heartRateZone = getIntensityLabel(heartRate2);
                } else {
                    int heartRateSum = heartRate1 + heartRate2;
                    summary.append(heartRateSum / 2);
                    heartRate1 = heartRateSum / 2;
                    heartRateZone = getIntensityLabel(heartRate1);
                }
                summary.append(" bpm (");
                summary.append(heartRateZone);
                summary.append(")\n");
            }
            if (oxygen1 != 0 && oxygen2 != 0) {
                summary.append("Oxyg\u00e9nation : ");
                summary.append((oxygen1 + oxygen2) / 2);
                summary.append(" %\n");
            }
            if (summaryLevel == 1) {
                summary.append("Niveau : ");
                summary.append(difficultyLabel(distanceTypeIndex1, getWeatherCode(), distance1, maxAltitude - minAltitude));
                summary.append("\n");
            }
            String resolutionLabel;
            if (resolutionType1 == 0) {
                resolutionLabel = "R\u00e9solution (S) : ";
            } else {
                resolutionLabel = "R\u00e9solution (T) : ";
            }
            if (tripCount == 2) {
                summary.append(resolutionLabel);
                summary.append("(");
                summary.append(resolution1);
                summary.append("/");
                summary.append(resolution2);
                summary.append(")");
            } else {
                summary.append(resolutionLabel);
                summary.append(resolution1);
            }
            summary.append(resolutionType1 != 0 ? " s\n" : " m\n");
            summary.append("Mode : ");
            if (mode1.equalsIgnoreCase(mode2)) {
                summary.append(mode1);
            } else {
                summary.append(mode1);
                summary.append("/");
                summary.append(mode2);
            }
            summary.append(" (");
            summary.append(pointCount1 + pointCount2);
            summary.append(" Pts)\nNature : ");
            summary.append(describeSource(nature1, nature2));

            String summaryResult;
            if (tripCount == 2) {
                String detailResult = detail.toString();
                synchronized (lock) {
                    detailReport = detailResult;
                }
                summaryResult = summary.toString();
            } else {
                setHeaderText(summary.toString());
                summaryResult = summary.toString();
            }
            setDateText(summaryResult);
            raf1.close();
            raf2.close();
        } catch (IOException e) {
            e.printStackTrace();
            closeQuietly(raf1);
            closeQuietly(raf2);
            showDelayedToast(context, "E/S Erreur !", 1, 0);
        }
    }

    public static final UUID heartRateUUID =  UUID.fromString("00002a37-0000-1000-8000-00805f9b34fb");
    public static final UUID pressureUUID =  UUID.fromString("00002a35-0000-1000-8000-00805f9b34fb");
    public static final UUID spo2UUID =  UUID.fromString("00002a5F-0000-1000-8000-00805f9b34fb");
    public static final UUID clientConfigUUID = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");

    public static int gpsMode = 0;

    public static int refreshRate = 0;

    public static float lastHeading = -256.0F;

    public static int pointCount = 0;

    public static long lastUpdateTime = 0L;

    public static long pauseTime = 0L;

    public static int trackIndex = 0;

     public static int temperatureUnit = 1;

     public static String deviceLabel = "";

    public static int pendingCount = 0;

    public static float defaultBodyWeight = 1.7F;

    public static int gender = 2;

    public static boolean actifBanner = true;

    public static float bodyWeight = 1.7f;

    public static int gpsFixCount = 0;

    public static float heading = 0f;

    public static byte codeByte = (byte) 0x42;
    public static byte flagByte = 0;

    public static short angleDeg = 180;

    public static short thresholdValue = 94;

    public static boolean loggingEnabled = false;

    public static boolean primaryEnabled = false;

    public static boolean secondaryEnabled = false;

    public static int heartRateZone = 0;

    public static int zoneCount = 0;

    public static int alertCount = 0;

    public static boolean alarmEnabled = false;

    public static boolean soundEnabled = false;

    public static byte packetType = 0;

    public static int currentIndex = 0;

    public static int repeatCount = 1;

    public static String timeZoneId = "";
    public static boolean isRunning = false;
    public static boolean endRunnable = false;
    public static boolean isBusy = true;
    public static boolean regexOnly = false;


    public static String formatDate(String raw) {
        StringBuilder sb = new StringBuilder();

        if (raw.length() > 19) {
            String l = raw.substring(raw.length() - 19);
            if (l.startsWith("20")) {
                sb.append(" du ").append(l, 6, 8).append("/").append(l, 4, 6).append("/").append(l, 0, 4)
                        .append("  ⌚ ").append(l, 9, 11).append(":").append(l, 11, 13).append(":").append(l, 13, 15);
            }
        }
        return sb.toString();
    }

    public static float getCurrentTemp() {
        synchronized (lock) {
            return currentTemp;
        }
    }

    public static void showDelayedToast(Context context, String text, int duration, int delayMillis) {
        new Handler().postDelayed(new ToastRunnable( context, duration, text,1 ) , delayMillis);
    }

    public static String normalizeFileName(String name) {
        String lower = name.toLowerCase(Locale.ENGLISH);
        if (lower.endsWith("-gui") || lower.endsWith("-acc")) {
            return lower.substring(0, lower.length() - 4);
        }
        return lower;
    }

    public static void setLastSaveTime(long value) {
        synchronized (lock) {
            lastCheckAt = value;
        }
    }

    // Reads the track file header and fills the summary values of the record.
    public static void readTrackHeader(RandomAccessFile file, TelemetryFrame record, String kind) {
        try {
            file.seek(0L);
            int count = file.readShort();
            if (count == 0) {
                count = file.readInt();
            }
            file.seek(64L);
            int sampleTotal = file.readInt();
            // skipped header fields
            file.readShort();
            file.readInt();
            file.readInt();
            file.readInt();
            file.readInt();
            file.readInt();
            file.readShort();
            file.readShort();
            file.readByte();
            file.readByte();
            long firstTime = file.readLong();
            long lastTime = file.readLong();
            file.readInt();
            file.readInt();
            file.readInt();
            file.readInt();
            long pause = file.readInt();
            setTimer(1, firstTime);
            setTimer(4, lastTime);
            setTimer(7, pause);
            setTimer(7, readIntAt(file, 64));
            syncBarrier();
            syncBarrier();
            readHeaderShort(file, 100);
            readSessionCode(file, 1);
            readHeaderShort(file, 142);
            describeCode(readByteAt(file, 5));
            file.seek(209L);
            int source = file.readByte();
            readHeaderShort(file, 164);
            readHeaderShort(file, 180);
            readHeaderShort(file, 174);
            readByteAt(file, 41);
            int level = readByteAt(file, -153);
            if (kind.startsWith("U") || kind.startsWith("X")) {
                firstTime = getStatValue(3);
                lastTime = getStatValue(6);
                pause = getStatValue(9);
            }
            record.weatherCode = kind.startsWith("U") || kind.startsWith("UX") || kind.startsWith("X") ? getStepCount() : source;
            record.timeBase = pause;
            long activeTime = lastTime - firstTime - pause;
            if (count != 0 && !kind.equals("UX")) {
                pause = pause * record.mode / count;
            }
            int total;
            float perMinute;
            if (activeTime > 0L) {
                if (!kind.equals("UX") && !kind.equals("U")) {
                    total = (int) ((record.timestampMillis - firstTime - pause) * sampleTotal / activeTime);
                } else {
                    long liveCount = getLastIndex();
                    total = (int) ((record.timestampMillis - firstTime - pause) * liveCount / activeTime);
                }
                if (total != 0) {
                    perMinute = (long) total / ((record.timestampMillis - firstTime - pause) / 60000.0F);
                } else {
                    perMinute = 0.0F;
                }
            } else {
                total = 0;
                perMinute = 0.0F;
            }
            if (kind.startsWith("X") || kind.startsWith("UX") || kind.startsWith("U")) {
                total = getLastIndex();
                synchronized (lock) {
                    level = intervalCurrent;
                }
            }
            float pace = kind.startsWith("U") ? computePace(2, record.timestampMillis - firstTime - pause)
                    : computePace(1, record.timestampMillis - firstTime - pause);
            record.sequence = count;
            record.stepCount = total;
            record.cadence = perMinute;
            record.elapsedTime = !kind.startsWith("X") && !kind.startsWith("UX") ? record.timestampMillis - firstTime
                    : System.currentTimeMillis() - firstTime;
            if (kind.startsWith("U") && (isGpsEnabled() || hasFix()) && getGpsMode() == 2) {
                record.mode = count;
            }
            record.energyKcal = pace;
            record.unitMode = level;
        } catch (IOException e) {
            e.printStackTrace();
            Log.e("ZZZ", "Erreur Lecture Fichier -  Way kind : " + kind);
        }
    }

    public static float getDistance() {
        synchronized (lock) {
            return distance;
        }
    }

    public static String formatTemperature() {
        if (temperatureUnit == 1) {
            return ""+( (int) (getCurrentTemp() * 10 ))/ 10.0f+"°C";
        } else {
            float fa = getCurrentTemp();
            float tt = (fa * 1.80f) + 32;
            return ""+ ( (int) (tt *10))/10.0f+"°F";
        }

    }

    public static boolean isBannerActive() {
        synchronized (lock) {
            return actifBanner;
        }
    }

    public static int countRecordFiles(int type, String name) {
        String path = TextFormatter.join(getRefMode().startsWith("R") ? type == 1 ? "/ref/wk/" : "/ref/md/"
                : type == 1 ? "/usr/wk/" : "/usr/md/", name);
        File[] files = new File(getBaseFolder(), path).listFiles();
        return files != null ? files.length : 0;
    }

    public static void setPendingCount(int value) {
        synchronized (lock) {
            batteryLevel = value;
        }
    }

    public static float computePace(final int mode, final long refDiff) {
        int rhythm;
        if (mode == 1)  {
            rhythm = displayIndex;
        } else {
            rhythm = intervalCurrent;
        }
        final long minutes = refDiff / 60000L;
        final long rest = refDiff - 60000L * minutes;
        final int rythm = switch (rhythm) {
            case 1 -> 10;
            case 2 -> 7;
            case 3 -> 5;
            case 4 -> 9;
            case 6 -> 8;
            case 7 -> 9;
            case 8 -> 7;
            default -> 4;
        };
        return  (int) ((rest / 60000.0f + minutes) * rythm * 10.0f) / 10.0f;
    }

    public static long getStartTime() {
        synchronized (lock) {
            return startTime;
        }
    }

    public static long getTimestamp() {
        synchronized (lock) {
            return endTimeMillis;
        }
    }

    public static String levelLabel(int v) {
        if (v == 1) return "BASSE";
        else if (v == 2) return "MOYENNE";
        else if (v == 3) return "HAUTE";
        else return "NC";
    }

    public static void showRecordPopup(final Context context, final int indexMove, final String way, final View anchorView, final String position, final String setPosition, final int moveUp, final int moveDown) {

        final SimpleDateFormat timeFormat = new SimpleDateFormat("HH:mm:ss", Locale.US);
        final SimpleDateFormat dateFormat = new SimpleDateFormat("dd/MM/yyyy", Locale.US);
        final SimpleDateFormat dayFormat = new SimpleDateFormat("EEEE", Locale.FRENCH);
        final StringBuilder txt = new StringBuilder();
        final TelemetryFrame record = new TelemetryFrame();
        currentRecord = record;
        final boolean show = !position.equalsIgnoreCase(setPosition);
        if (toast != null) {
            toast.cancel();
            AppConfig.cancelToast();
        }
        AppConfig.dismissPopup();

        int newIndexMove = indexMove + moveDown;
        String theme3;
        int newNum;
        if (way.startsWith("T")) {
            AppConfig.direction = (short) 0;
            theme3 = " LIEU  ALLER";
            if (newIndexMove >= 0) {
                newNum = newIndexMove;
            } else {
                newIndexMove = 0;
                newNum = 0;
            }
        } else {
            theme3 = "";
            newNum = 0;
        }

        String source;
        if (way.startsWith("F")) {
            AppConfig.direction = 1;
            if (AppConfig.directionCode != 3) {
                newNum = newIndexMove - moveUp;
            } else {
                newNum = newIndexMove;
            }

            theme3 = " LIEU  RETOUR";
            if (newNum < 0) {
                newIndexMove = indexMove - moveDown;
                newNum = 0;
            }
            source = setPosition;
        } else {
            source = position;
        }

        AppConfig.countJ = newIndexMove;
        if (way.startsWith("T") || way.startsWith("F") ) {

            AppConfig.loadRecord(source, record, newNum , way, false);

            AppConfig.homeLatitude = (double) record.flags/1000000;
            AppConfig.homeLongitude = (double) record.status/1000000;


            final String dateAbbr = dateFormat.format( record.timestampMillis);
            final Date date = new Date(record.timestampMillis);
            final String dayAbbr = dayFormat.format(date).substring(0, 1).toUpperCase(Locale.FRENCH) + dayFormat.format(date).substring(1);
            final String dateCode = dayAbbr + " : "
                    + dateAbbr
                    + "\n"
                    + "Heure : "
                    + timeFormat.format( record.timestampMillis)
                    + "\n\n";

            deviceName2 = AppConfig.buildTrackReport(way, new StringBuilder().append(theme3).append("  n° ").append(record.mode).append(" (PERF)\n\n").append(dateCode), record);

            extraText = AppConfig.buildLocationReport(context, new StringBuilder().append(theme3).append("  n° ").append(record.mode).append(" (POS)\n\n").append(dateCode), record);

            envText = AppConfig.buildSensorReport(new StringBuilder().append(theme3).append("  n° ").append(record.mode).append(" (ENV)\n\n").append(dateCode), record);

            detailText = AppConfig.buildReport(way, new StringBuilder().append(theme3).append("  n° ").append(record.mode).append(" (DÉTAIL)\n\n").append(dateCode), record);

            pageState = 2;

        }

        if (pageState != 1) {
            txt.setLength(0);
            if (burstCount == 1)  txt.append(detailText);
            else if (burstCount == 2)     txt.append(deviceName2);
            else if (burstCount == 3)   txt.append(extraText);
            else if (burstCount == 4)   txt.append(envText);
            else txt.append(" …") ;
        }


        if (show) {
            if (AppConfig.busy2) AppConfig.showDelayedToast(anchorView.getContext(), txt.toString(), 0, 0);
            else AppConfig.showDelayedToast(anchorView.getContext(), txt.toString(), 0, 0);
        } else {
                LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                View view = inflater.inflate(R.layout.layout_popup, (ViewGroup) anchorView, false);

                if (!AppConfig.busy2) AppConfig.showPopup(view, txt.toString());
                else AppConfig.showDelayedToast(anchorView.getContext(), txt.toString(), 0, 0);
        }
    }

    public static void deleteIfEmpty(String filePath) {
        File file = new File(filePath);

        if (file.exists() && file.length() == 0) {
            file.delete();
        }
    }

    // The alarm sensor mode (0 to 4) that the guidance view draws.
    public static void setDisplayIndex2(int mode) {
        synchronized (lock) {
            heartRateZone = mode;
        }
    }

    public static int getHeartRateZone() {
        synchronized (lock) {
            return heartRateZone;
        }
    }

    public static float getBodyWeight() {
        synchronized (lock) {
            return bodyWeight;
        }
    }

    public static boolean handleScreenRotation(Context context, ActionBar drawerHolder) {
        boolean forceLandscape;
        Display defaultDisplay;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) defaultDisplay = context.getDisplay();
        else defaultDisplay = ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        switch (defaultDisplay.getRotation()) {
            case Surface.ROTATION_0:
            case Surface.ROTATION_180:
                if (drawerHolder != null && !drawerHolder.isShowing()) {
                    drawerHolder.show();
                }
                forceLandscape = false;
                break;
            case  Surface.ROTATION_90:
                if (drawerHolder != null) drawerHolder.hide();
                forceLandscape = true;
                break;
            case Surface.ROTATION_270:
                if (drawerHolder != null) drawerHolder.hide();
                forceLandscape = true;
                break;
            default:
                forceLandscape = false;
        }
        return forceLandscape;
    }

    public static String getRefMode() {
        synchronized (lock) {
            return refMode;
        }
    }

    public static void setRefreshRate(int value) {
        synchronized (lock) {
            refreshRate = value;
        }
    }

    // Reads the time zone id stored after the record table; falls back to the device time zone.
    public static void readTimeZone(RandomAccessFile file) {
        try {
            file.seek(2L);
            file.seek(file.readInt() * 74L + 256L);
            if (file.getFilePointer() < file.length()) {
                TimeZone.getTimeZone(timeZoneId = file.readUTF());
            } else {
                timeZoneId = TimeZone.getDefault().getID();
            }
        } catch (IOException e) {
            e.printStackTrace();
            timeZoneId = TimeZone.getDefault().getID();
        }
    }

    public static int getDistanceUnit() {
        synchronized (lock) {
            return distanceUnit;
        }
    }

    public static int getTemperatureUnit() {
        synchronized (lock) {
            return temperatureUnit;
        }
    }

    // Altitude from the reference pressure and the measured pressure.
    public static float altitudeFromPressure(float referencePressure, float pressure) {
        return (float) ((1.0 - Math.pow(pressure / referencePressure, 0.19026667968090757)) / 2.255769564e-05);
    }

    public static int refreshItems(ArrayList list) {
        int i;
        for (i = 0; i < list.size(); i++) {
            ((Marker) list.get(i)).remove();
        }
        return i;
    }

    public static void setHeaderWidth(float value) {
        synchronized (lock) {
            headerWidth = value;
        }
    }

    public static String arrowForCode(byte code) {
        if (code >= 0x30 && code <= 0x34) return "▲";
        if (code >= 0x38 && code <= 0x3C) return "▲";
        if (code >= 0x70 && code <= 0x74) return "▲";
        if (code >= 0x78 && code <= 0x7C) return "▲";
        return "";
    }

    public static String getDeviceLabel() {
        synchronized (lock) {
            return deviceLabel;
        }
    }

    public static byte getCodeByte() {
        synchronized (lock) {
            return codeByte;
        }
    }

    // Rounded half sum of both values; a zero value leaves the other one rounded alone.
    public static int roundedAverage(float first, float second) {
        if (second == 0.0F) {
            if (first >= 0.0F) {
                return (int) (first + 0.5F);
            }
            return (int) (first - 0.5F);
        }
        if (first == 0.0F) {
            if (second >= 0.0F) {
                return (int) (second + 0.5F);
            }
            return (int) (second - 0.5F);
        }
        float sum = first + second;
        if (sum >= 0.0F) {
            return (int) (sum / 2.0F + 0.5F);
        }
        if (sum < 0.0F) {
            return (int) ((-first - second) / 2.0F + 0.5F);
        }
        return 0;
    }

    public static void resetBuffer() {
        synchronized (lock) {
            for (int i = 0; i < sampleBuffer.length; i++) {
                sampleBuffer[i] = 0;
            }
            bufferPos = 0;
            gpsFixCount = 0;
        }
    }

    public static void requestStop() {
        synchronized (lock) {
            enabledC = true;
        }
    }

    public static String sportLabelForCode(byte code) {
        if (code >= 0x08 && code <= 0x0C) return "Cardio";
        if (code >= 0x10 && code <= 0x14) return "Magnétisme";
        if (code >= 0x18 && code <= 0x1C) return "M+C";
        if (code >= 0x20 && code <= 0x24) return "Gravité";
        if (code >= 0x28 && code <= 0x2C) return "G+C";
        if (code >= 0x30 && code <= 0x34) return "M+G";
        if (code >= 0x38 && code <= 0x3C) return "M+G+C";
        if (code >= 0x40 && code <= 0x44) return "Vitesse";
        if (code >= 0x48 && code <= 0x4C) return "V+C";
        if (code >= 0x50 && code <= 0x54) return "M+V";
        if (code >= 0x58 && code <= 0x5C) return "M+V+C";
        if (code >= 0x60 && code <= 0x64) return "G+V";
        if (code >= 0x68 && code <= 0x6C) return "G+V+C";
        if (code >= 0x70 && code <= 0x74) return "M+G+V";
        if (code >= 0x78 && code <= 0x7C) return "M+G+V+C";
        return "∅ (Vide)";
    }

    public static int getDisplayMode() {
        synchronized (lock) {
            return displayMode;
        }
    }

    public static float getAltitude() {
        synchronized (lock) {
            return altitude2;
        }
    }

    public static int toHundredths(float value) {
        return (int) (value * 100 + 0.5f);
    }

    public static void restoreBrightness(Context context) {
        try {
            if (buttonState != 0) {
                Settings.System.putInt(context.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS_MODE,
                        Settings.System.SCREEN_BRIGHTNESS_MODE_MANUAL);
                Settings.System.putInt(context.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS, buttonState);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void setPacketType(byte value) {
        synchronized (lock) {
            packetType = value;
        }
    }

    public static String gpsSourceLabel(byte value) {
        String s = "❌";
        for (int i = 0; i < 16; i++) {
            if (value == i * 8)            { s = "❌"; } else
                if (value == i * 8 + 1)  { s = "GPS"; } else
                    if (value == i * 8 + 2)  { s = "NET"; } else
                        if (value == i * 8 + 4)  { s = "GPS+"; }
                }
        return s;
    }

    public static float getScaledValue(int index) {
        synchronized (lock) {
            float val = 0;
            if (index == 0)  val = (float) flag2 / 100.0f;
            if (index == 1)  val = (float) flag3 / 10.0f;
            if (index == 2)  val = (float) avgSpeed / 10.0f;
            if (index == 3)  val = (float) packetCounter / 10.0f;
            return val;
        }
    }

    public static int getGpsMode() {
        synchronized (lock) {
            return gpsMode;
        }
    }

    // Fractional part of the value in hundredths, rounded away from zero.
    public static int fractionHundredths(float value) {
        return (int) ((value - (int) value) * 100.0F + (value > 0.0F ? 0.5F : -0.5F));
    }

    public static void saveBrightness(Context context) {
        try {
            if (buttonState == 0  ) {
                buttonState = Settings.System.getInt(context.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS);
            }
        } catch (Exception e) {
            e.printStackTrace();
            Log.e("ZZZ",e.getMessage());
        }
    }

    public static void setLogBuffer(StringBuilder txt) {
        synchronized (lock) {
            logBuilder = txt;
        }
    }

    public static int firstFlagBit(byte value) {
        final int mask = value & 0xff;
        if ((mask & 1) != 0) return 1;
        if ((mask & 2) != 0) return 2;
        if ((mask & 4) != 0) return 4;
        return 0;
    }

    public static byte getFlags() {
        synchronized (lock) {
            return flagByte;
        }
    }

    public static int timeOffset;
    public static final UUID HEART_RATE_MEASUREMENT_UUID = UUID.fromString("00002a37-0000-1000-8000-00805f9b34fb");
    public static float averageSpeed = 0.0F;
    public static int stepCount = 0;
    public static long startTimeMillis = 0L;
    public static int rangeStart = 0;
    public static int rangeEnd = 0;
    public static float gpsAltitude = 0.0F;
    public static String fileName = "";
    public static int sessionCode = 0;
    public static int referenceSessionCode = 0;
    public static float temperature = 0.0F;
    public static int bleFlags = 0;
    public static short flagShort = 0;
    public static int sampleRate = 333;
    public static int samplePeriod = 333;
    public static int delay = 333;
    public static int checkInterval = 333;
    public static int intervalStart = 681;
    public static short sampleLimit = 209;
    public static short slopeThreshold = 2240;
    public static float speedRatio = 0.7F;
    public static int fileFormat = 1;
    public static int lastTapY = 0;
    public static boolean enabled = false;
    public static int startIndex = 0;
    public static int endIndex = 0;
    public static short gainOffset = 0;
    public static boolean connected = false;
    public static int pressureThreshold = 0;
    public static String errorText = "";
    public static int intervalEnd = 0;

    // Header fields start 64 bytes into the file
    public static int readHeaderInt(RandomAccessFile file, int offset) {
        long position = offset + 64;
        int readInt;
        try {
            file.seek(position);
            readInt = file.readInt();
        } catch (IOException e) {
            e.printStackTrace();
            readInt = 0;
        }
        return readInt;
    }

    public static String getAccuracyText() {
        synchronized (lock) {
            float accuracy = currentAccuracy;
            if (accuracy != 0.0F) {
                if (accuracy < 10.0F) {
                    return " (" + (int) (currentAccuracy * 10.0F) / 10.0F + " m) ";
                }
                return " (" + (int) (currentAccuracy + 0.5F) + " m) ";
            }
        }
        return " (...) ";
    }

    public static String getLocationText() {
        synchronized (lock) {
            return locationText;
        }
    }

    public static short computeDelta(float current, float previous, float next, float reference) {
        float delta;
        if (absDelta(current, reference) < 10.0F) {
            if (absDelta(current, previous) < 10.0F) {
                delta = next - current;
            } else {
                delta = next - previous;
            }
        } else {
            delta = absDelta(reference, current);
            if (current > reference) {
                delta = -delta;
            }
        }
        return roundToShort(delta);
    }

    public static void setEndTimeMillis(long value) {
        synchronized (lock) {
            endTimeMillis = value;
            return;
        }
    }

    public static void setCount(int value) {
        synchronized (lock) {
            count = value;
            return;
        }
    }

    public static int readHeaderShort(RandomAccessFile file, int offset) {
        long position = offset + 64;
        short readShort;
        try {
            file.seek(position);
            readShort = file.readShort();
        } catch (IOException e) {
            e.printStackTrace();
            readShort = 0;
        }
        return readShort;
    }

    public static int getSessionCode() {
        synchronized (lock) {
            return sessionCode;
        }
    }

    public static byte computeZoomLevel(int latitude1, int latitude2, int longitude1, int longitude2, int maxZoom,
                                        boolean normalOrientation) {
        int width;
        int height;
        if (normalOrientation) {
            width = AppConfig.cursorX;
            height = AppConfig.cursorY;
        } else {
            width = AppConfig.cursorY;
            height = AppConfig.cursorX;
        }
        int heightMeters = (int) (computeDistance(latitude1, latitude2, longitude1, longitude1, 0, 0, 1) * 1.2F);
        int widthMeters = (int) (computeDistance(latitude1, latitude1, longitude1, longitude2, 0, 0, 1) * 1.2F);
        int heightZoom = 0;
        // Meters per pixel at zoom level 0, halved for each further level
        int heightScale = 156542;
        int widthScale = 156542;
        int zoom = 0;
        while (widthScale * width > widthMeters) {
            widthScale /= 2;
            zoom++;
            zoom = (byte) zoom;
        }
        while (heightScale * height > heightMeters) {
            heightScale /= 2;
            heightZoom++;
            heightZoom = (byte) heightZoom;
        }
        if (heightZoom < zoom) {
            zoom = heightZoom;
        }
        if (zoom > maxZoom) {
            zoom -= 3;
            zoom = (byte) zoom;
        }
        return (byte) zoom;
    }

    public static String getIntensityLabel(int value) {
        float maxValue = AppConfig.alarmLevel;
        if (value >= (int) maxValue) {
            return "Critique";
        }
        if (value >= (int) (0.85F * maxValue)) {
            return "Excessif";
        }
        if (value >= (int) (0.7F * maxValue)) {
            return "Rapide";
        }
        if (value >= (int) (maxValue * 0.5F)) {
            return "Normal";
        }
        return "Lent";
    }

    // Appends a sample; when the buffer is full the position restarts at 0
    public static void addSample(int value) {
        synchronized (lock) {
            int position = bufferPos;
            if (position < 2992) {
                short[] buffer = sampleBuffer;
                bufferPos = position + 1;
                buffer[position] = (short) value;
            } else {
                bufferPos = 0;
            }
        }
    }

    public static long readDate(RandomAccessFile file, int which) {
        int offset;
        if (which == 1) {
            offset = 40;
        } else {
            offset = 32;
        }
        offset += 64;
        long position = offset;
        long readLong;
        try {
            file.seek(position);
            readLong = file.readLong();
        } catch (IOException e) {
            Log.e("ZZZ", "Error Reading Date");
            e.printStackTrace();
            readLong = 0L;
        }
        return readLong;
    }

    public static double getAltitudeMeters() {
        synchronized (lock) {
            return altitudeMeters;
        }
    }

    public static int getActiveTrackId() {
        synchronized (lock) {
            return activeTrackId;
        }
    }

    public static String formatCoordinate(int axis, float value) {
        int degrees = (int) Math.abs(value);
        float minutesValue = (Math.abs(value) - degrees) * 60.0F;
        int minutes = (int) minutesValue;
        float secondsValue = (minutesValue - minutes) * 60.0F;
        int seconds = (int) secondsValue;
        float fraction = secondsValue - seconds;
        StringBuilder builder = new StringBuilder();
        if (degrees < 10) {
            builder.append("0");
        }
        builder.append(degrees);
        builder.append("\u00b0");
        if (minutes < 10) {
            builder.append("0");
        }
        builder.append(minutes);
        builder.append("'");
        if (seconds < 10) {
            builder.append("0");
        }
        return TextFormatter.concat(builder.append(seconds).append(".").append((int) (fraction * 1000.0F)), "''",
                axis == 2 ? value < 0.0F ? "O" : "E" : axis == 1 ? value < 0.0F ? "S" : "N" : "");
    }

    public static void setDistanceUnit(int value) {
        synchronized (lock) {
            distanceUnit = value;
            return;
        }
    }

    public static void setRange(int start, int end) {
        synchronized (lock) {
            rangeStart = start;
            rangeEnd = end;
            return;
        }
    }

    public static String readSessionCode(RandomAccessFile file, int which) {
        String label;
        try {
            file.seek(53L);
            byte readByte;
            if (which == 1) {
                readByte = file.readByte();
                sessionCode = readByte;
            } else {
                readByte = file.readByte();
                referenceSessionCode = readByte;
            }
            label = getActivityShortName(readByte);
        } catch (IOException e) {
            Log.e("ZZZ", "E/S Erreur !");
            e.printStackTrace();
            label = "";
        }
        return label;
    }

    public static int getTemperature() {
        synchronized (lock) {
            return (int) temperature;
        }
    }

    // Uses the barometric altitude when a pressure reading is available, else the GPS altitude
    public static float getSpeedLimit() {
        float altitude;
        synchronized (lock) {
            float currentPressure = filteredSpeed;
            if (!(currentPressure <= 314.0F)) {
                return altitudeFromPressure(seaLevelPressure, currentPressure);
            }
            altitude = gpsAltitude;
        }
        return altitude;
    }

    public static String getLightLabel(int lux) {
        if (lux == 0) {
            return "Nocturne";
        }
        if (lux < 100) {
            return "Sombre";
        }
        if (lux < 398) {
            return "Couvert";
        }
        if (lux < 19952) {
            return "Clair";
        }
        if (lux < 39810) {
            return "Ombrag\u00e9";
        }
        return "D\u00e9gag\u00e9";
    }

    public static void setHeaderText(String value) {
        synchronized (lock) {
            headerText = value;
            return;
        }
    }

    public static void setSpeedRatio(float value) {
        synchronized (lock) {
            speedRatio = value;
            return;
        }
    }

    public static String readWeather(RandomAccessFile file) {
        String label;
        try {
            file.seek(209L);
            label = weatherNameFr(file.readByte());
        } catch (IOException e) {
            Log.e("ZZZ", "Error Reading Weather");
            e.printStackTrace();
            label = "";
        }
        return label;
    }

    public static float getChannelValue(int channel) {
        float value;
        synchronized (lock) {
            value = channel == 0 ? avgPressure / 10.0F : 0.0F;
            if (channel == 1) {
                value = channel1 / 10.0F;
            }
            if (channel == 2) {
                value = channel2 / 10.0F;
            }
            if (channel == 3) {
                value = avgAltitude / 10.0F;
            }
        }
        return value;
    }

    public static float getGpsAltitude() {
        synchronized (lock) {
            return gpsAltitude;
        }
    }

    // Shows the photo whose timestamp in the file name is within 30 s of the current record
    public static boolean showMatchingPhoto(ImageView view, boolean showToast) {
        Runtime runtime = Runtime.getRuntime();
        File folder = getBaseFolder();
        String dataPath = buildDataPath(getRegionDir());
        File[] files = new File(folder, dataPath).listFiles();
        if (files == null) {
            return false;
        }
        Arrays.sort(files);
        for (int index = 0; index < files.length; index++) {
            String name = files[index].getName();
            if (name.startsWith(getTimeLabel()) && name.endsWith(".jpg")) {
                int length = name.length();
                if (length >= 21) {
                    int monthEnd = length - 15;
                    int year = Integer.parseInt(name.substring(length - 19, monthEnd));
                    int dayStart = length - 13;
                    int month = Integer.parseInt(name.substring(monthEnd, dayStart)) - 1;
                    int day = Integer.parseInt(name.substring(dayStart, length - 11));
                    int minuteStart = length - 8;
                    int hour = Integer.parseInt(name.substring(length - 10, minuteStart));
                    int secondStart = length - 6;
                    int minute = Integer.parseInt(name.substring(minuteStart, secondStart));
                    length -= 4;
                    int second = Integer.parseInt(name.substring(secondStart, length));
                    Calendar calendar = new GregorianCalendar(year, month, day, hour, minute, second);
                    if (Math.abs(currentRecord.timestampMillis - calendar.getTimeInMillis()) < 30000L) {
                        try {
                            view.setImageBitmap(BitmapFactory.decodeFile(files[index].getAbsolutePath()));
                        } catch (OutOfMemoryError e) {
                            showDelayedToast(view.getContext(),
                                    "M\u00e9moire Insuffisante : " + (int) (runtime.freeMemory() / 1024.0F)
                                    + " Ko", 1, 0);
                        }
                        if (showToast && index != bleFlags) {
                            showDelayedToast(view.getContext(), "Photo" + formatDate(files[index].getName()), 0, 0);
                            bleFlags = index;
                        }
                        return true;
                    }
                }
            }
        }
        return false;
    }

    public static void setDateText(String value) {
        synchronized (lock) {
            dateText = value;
            return;
        }
    }

    public static void setStartTimeMillis(long value) {
        synchronized (lock) {
            startTimeMillis = value;
            return;
        }
    }

    public static void readRecord(String path, TelemetryFrame frame, int index, String type, boolean fromStart) {
        float[] stats = {0.0F, 0.0F, 0.0F, 0.0F, 0.0F};
        RandomAccessFile file = openFile(path);
        try {
            long firstTimestamp = computeClimbStats(file, index, type, fromStart, stats);
            seekRecord(file, index);
            frame.index = index;
            frame.recordType = type;
            frame.nextOffset = file.readInt();
            frame.previousOffset = file.readInt();
            frame.dataOffset = file.readInt();
            frame.timestampMillis = file.readLong();
            frame.altitude = file.readShort();
            frame.pressure = file.readShort();
            frame.pressureLowBit = file.readByte();
            frame.heartRate = toUnsigned(file.readByte());
            frame.speed = file.readShort();
            frame.heading = file.readShort();
            frame.distance = file.readShort();
            frame.temperature = file.readShort();
            frame.humidity = file.readShort();
            frame.accelX = file.readShort();
            frame.accelY = file.readShort();
            frame.accelZ = file.readShort();
            frame.gyroX = file.readShort();
            frame.gyroY = file.readShort();
            frame.gyroZ = file.readShort();
            frame.luminosity = file.readShort();
            frame.battery = file.readShort();
            frame.magX = file.readShort();
            frame.magY = file.readShort();
            frame.magZ = file.readShort();
            frame.pitch = file.readShort();
            frame.roll = file.readShort();
            frame.yaw = file.readShort();
            frame.weather = file.readByte();
            frame.satellites = (short) file.readByte();
            frame.zone = file.readByte();
            frame.mode = file.readByte();
            frame.status = file.readByte();
            frame.flags = file.readByte();
            frame.ascent = stats[0];
            frame.descent = stats[1];
            frame.maxGain = stats[2];
            frame.maxLoss = stats[3];
            frame.verticalSpeed = stats[4];
            readTrackHeader(file, frame, type);
            timeOffset = (int) (frame.timestampMillis - firstTimestamp);
            file.close();
        } catch (IOException e) {
            e.printStackTrace();
            Log.e("ZZZ", "Erreur Lecture Fichier -  Index : " + index);
        }
    }

    public static float getGain() {
        synchronized (lock) {
            return gain;
        }
    }

    public static String getFolderName() {
        synchronized (lock) {
            return bluetoothDir;
        }
    }

    // Fills stats with ascent, descent, max gain, max loss and vertical speed up to the given record;
    // returns the timestamp of the first record read
    public static long computeClimbStats(RandomAccessFile file, int index, String type, boolean fromStart,
                                         float[] stats) {
        int threshold;
        if (!type.equals("UX")) {
            threshold = AppConfig.pressureThreshold;
        } else {
            threshold = 0;
        }
        long result = 0L;
        Throwable error;
        long firstTimestamp;
        readFailed: {
            int firstIndex;
            int smoothingStart;
            int startAltitude;
            int startPressure;
            int recordCount;
            try {
                if (fileFormat == 3) {
                    int configuredStart = AppConfig.startIndex;
                    if (index > configuredStart && !fromStart) {
                        seekRecord(file, configuredStart);
                        firstIndex = AppConfig.startIndex;
                        recordCount = index - firstIndex;
                        if (recordCount < 0) {
                            recordCount = index;
                            firstIndex = 0;
                        }
                    } else {
                        seekRecord(file, 0);
                        recordCount = index;
                        firstIndex = 0;
                    }
                    file.seek(file.getFilePointer() + 12L);
                } else {
                    file.seek(272L);
                    recordCount = index;
                    firstIndex = 0;
                }
                smoothingStart = recordCount - 40;
                firstTimestamp = file.readLong();
                startAltitude = file.readShort() * 100;
                startPressure = file.readShort() * 2;
                if (startPressure < 0) {
                    startPressure += 131072;
                }
            } catch (IOException e) {
                error = e;
                break readFailed;
            }
            try {
                if (file.readByte() < 0) {
                    startPressure++;
                }
                if (recordCount >= 10) {
                    int offset = seekRecord(file, firstIndex);
                    int minPressure = startPressure;
                    int previousPressure = minPressure;
                    int maxPressure = previousPressure;
                    long previousTime = firstTimestamp;
                    int maxAltitude = startAltitude;
                    int minAltitude = maxAltitude;
                    int previousAltitude = minAltitude;
                    int climb = 0;
                    int descent = 0;
                    int lastPressure = 0;
                    float rate = 0.0F;
                    int altitudeDelta = 0;
                    int pressureDelta = 0;
                    float smoothedRate = 0.0F;
                    for (int recordIndex = 0; recordIndex < recordCount; recordIndex++) {
                        if (recordIndex % 2 == 0) {
                            file.seek(offset + 16);
                            long time = file.readLong();
                            short altitudeValue = file.readShort();
                            int pressureValue = file.readShort() * 2;
                            if (pressureValue < 0) {
                                pressureValue += 131072;
                            }
                            if (file.readByte() < 0) {
                                pressureValue++;
                            }
                            if (startPressure != 0) {
                                pressureDelta = pressureValue - previousPressure;
                                if (pressureValue < minPressure) {
                                    minPressure = pressureValue;
                                } else if (pressureValue > maxPressure) {
                                    maxPressure = pressureValue;
                                }
                                // Falling pressure means climbing
                                if (pressureDelta > threshold) {
                                    descent += pressureDelta;
                                } else if (pressureDelta < -threshold) {
                                    climb += pressureDelta;
                                }
                                previousAltitude = altitudeValue;
                            } else {
                                file.seek(offset + 73);
                                int altitudeCm = altitudeValue * 100 + file.readByte();
                                altitudeDelta = altitudeCm - previousAltitude;
                                if (altitudeCm > maxAltitude) {
                                    maxAltitude = altitudeCm;
                                } else if (altitudeCm < minAltitude) {
                                    minAltitude = altitudeCm;
                                }
                                float delta = altitudeDelta;
                                float limit = decayFactor * 100.0F;
                                if (delta > limit) {
                                    climb += altitudeDelta;
                                } else if (delta < -limit) {
                                    descent += altitudeDelta;
                                }
                                previousAltitude = altitudeCm;
                            }
                            if (time > previousTime) {
                                if (startPressure != 0) {
                                    rate = pressureDelta * 1000.0F / (time - previousTime);
                                } else {
                                    rate = altitudeDelta * 1000.0F / (time - previousTime);
                                }
                            }
                            smoothedRate = recordIndex > smoothingStart ? 0.100000024F * rate + smoothedRate * 0.9F : rate;
                            previousTime = time;
                            previousPressure = pressureValue;
                            lastPressure = previousPressure;
                        }
                        // The first int of each record links to the next one
                        file.seek(offset);
                        offset = file.readInt();
                    }
                    if (lastPressure != 0) {
                        float climbReference = seaLevelPressure;
                        stats[0] = altitudeFromPressure(climbReference, climb / 100.0F + climbReference);
                        float descentReference = seaLevelPressure;
                        stats[1] = -altitudeFromPressure(descentReference, descentReference - descent / 100.0F);
                        if (minPressure < startPressure) {
                            float gainReference = seaLevelPressure;
                            stats[2] = altitudeFromPressure(gainReference, (minPressure - startPressure) / 100.0F + gainReference);
                        } else {
                            stats[2] = 0.0F;
                        }
                        float lossReference = seaLevelPressure;
                        stats[3] = altitudeFromPressure(lossReference, (maxPressure - startPressure) / 100.0F + lossReference);
                        float rateReference = seaLevelPressure;
                        stats[4] = altitudeFromPressure(rateReference, smoothedRate / 100.0F + rateReference) * 3600.0F;
                    } else {
                        stats[0] = climb / 100.0F;
                        stats[1] = descent / 100.0F;
                        if (maxAltitude > startAltitude) {
                            stats[2] = (maxAltitude - startAltitude) / 100.0F;
                        } else {
                            stats[2] = 0.0F;
                        }
                        stats[3] = (minAltitude - startAltitude) / 100.0F;
                        stats[4] = smoothedRate * 36.0F;
                    }
                }
                return firstTimestamp;
            } catch (IOException e) {
                error = e;
                result = firstTimestamp;
            }
        }
        error.printStackTrace();
        Log.e("ZZZ", "Erreur Lecture Fichier -  Index : " + index);
        firstTimestamp = result;
        return firstTimestamp;
    }

    public static void setDirectionCode(int value) {
        synchronized (lock) {
            directionCode = value;
            return;
        }
    }

    public static void setFileName(String value) {
        synchronized (lock) {
            fileName = value;
            return;
        }
    }

    // Formats a duration in milliseconds as hh:mm:ss.t
    public static String timeMsToStr(long millis) {
        long hours = millis / 3600000L;
        long secondsInHour = millis / 1000L - 3600L * hours;
        long minutes = secondsInHour / 60L;
        long seconds = secondsInHour - minutes * 60L;
        long tenths = (millis - 1000L * seconds - 3600000L * hours - 60000L * minutes + 50L) / 100L;
        if (tenths == 10L) {
            seconds += 1L;
            if (seconds == 60L) {
                minutes += 1L;
                if (minutes == 60L) {
                    hours += 1L;
                    tenths = 0L;
                    seconds = 0L;
                    minutes = 0L;
                } else {
                    tenths = 0L;
                    seconds = 0L;
                }
            } else {
                tenths = 0L;
            }
        }
        StringBuilder builder = new StringBuilder();
        if (hours < 10L) {
            builder.append("0");
        }
        builder.append(hours);
        builder.append(":");
        if (minutes < 10L) {
            builder.append("0");
        }
        builder.append(minutes);
        builder.append(":");
        if (seconds < 10L) {
            builder.append("0");
        }
        return builder.append(seconds).append(".").append(tenths).toString();
    }

    public static long getElapsedMs() {
        synchronized (lock) {
            return elapsedMs;
        }
    }

    public static String getApiKey() {
        synchronized (lock) {
            return apiKey;
        }
    }

    public static void showGpsStatus(Context context) {
        try {
            if (Settings.Secure.getInt(context.getContentResolver(), "location_mode") == 0) {
                showDelayedToast(context, "Pas de Localisation GPS", 1, 6000);
            } else {
                StringBuilder builder = new StringBuilder("Localisation GPS");
                if (Settings.Secure.getInt(context.getContentResolver(), "location_mode") == 3) {
                    builder.append(" : Haute Pr\u00e9cision");
                }
                showDelayedToast(context, builder.toString(), 0, 1000);
            }
        } catch (Settings.SettingNotFoundException e) {
            e.printStackTrace();
        }
    }

    public static void setRaw(short value, int index) {
        synchronized (lock) {
            if (index == 0) {
                flag2 = value;
            }
            if (index == 1) {
                flag3 = value;
            }
            if (index == 2) {
                avgSpeed = value;
            }
            if (index == 3) {
                packetCounter = value;
            }
        }
    }

    public static void setGender(int value) {
        synchronized (lock) {
            gender = value;
            return;
        }
    }


    public static int pendingAction;
    public static final UUID BLOOD_PRESSURE_MEASUREMENT_UUID = UUID.fromString("00002a35-0000-1000-8000-00805f9b34fb");
    public static final String[] DURATION_CHOICES = {"0:30", "1:00", "1:30", "2:00", "2:30", "3:00", "3:30", "4:00", "4:30", "5:00",
            "5:30", "6:00", "6:30", "7:00", "7:30", "8:00", "8:30", "9:00", "9:30", "10:00", ""};
    public static String statusMessage = "";
    public static int sensorStatus = 0;
    public static float filteredValue = 0.0F;
    public static int alarmCount = 0;
    public static int alarmMask = 0;
    public static long sampleTime = 0L;
    public static short minChannelValue = 0;
    public static short maxChannelValue = 0;
    public static boolean sensorsActive = false;
    public static boolean calibrated2 = false;
    public static float correctionFactor = 0.0F;
    public static int updateInterval = 333;
    public static short thresholdLevel = 94;
    public static long samplingPeriod = 1000L;
    public static float smoothingFactor = 0.7F;
    public static boolean recordingEnabled = false;
    public static float lowerLimit = 130.0F;
    public static float upperLimit = 160.0F;
    public static boolean alertEnabled = false;
    public static int referenceLatitude = 0;
    public static int referenceLongitude = 0;
    public static float gaugeValue = 0.0F;
    public static float gaugeTarget = 0.0F;
    public static short profileIndex = 0;
    public static String storageLabel = "SD";
    public static float warningThreshold = 15.0F;
    public static float alarmThreshold = 15.0F;
    public static int maxPoints = Integer.MAX_VALUE;
    public static boolean simulationMode = false;
    public static int trackCount = 0;
    public static String currentTrackName = "";
    public static String alarmState = "Off";
    public static float lastReading = 0.0F;
    public static int roundedHeading = 0;

    public static void setAccuracy(float accuracy) {
        synchronized (TelemetryUtils.lock) {
            AppConfig.accuracy = accuracy;
        }
    }

    public static String buildSensorReport(StringBuilder sb, TelemetryFrame data) {
        StringBuilder result = new StringBuilder();
        String activityCode = getActivityShortName(data.unitMode);

        result.append(sb);

        if (data.getScaledValue() > 2) {
            result.append(weatherNameFr(data.weatherCode)).append(" : ");
        }
        result.append(getLightLabel(data.getScaledValue())).append("\n\u00c9clairement : ");
        result.append(data.getScaledValue()).append(" lux\nMagn\u00e9tisme : ");

        int magnitude = (int) Math.sqrt(data.oilRaw * data.oilRaw
                + (data.fuelLevelRaw * data.fuelLevelRaw
                + data.engineRpm * data.engineRpm));

        result.append(magnitude / 10.0F)
                .append(arrowForCode2(data.sensorFlag))
                .append(" \u00b5T\n (X : ");
        TextFormatter.formatFloat(data.engineRpm, 10.0F, result, ", Y : ");
        TextFormatter.formatFloat(data.fuelLevelRaw, 10.0F, result, ", Z : ");
        result.append(data.oilRaw / 10.0F)
                .append(") \u00b5T \nGravit\u00e9 : ");

        result.append(data.getGyroMagnitude()).append(arrowForCode(data.sensorFlag));
        result.append(" m/s\u00b2\n(X : ");
        TextFormatter.formatFloat((int) (data.gyroX / 10.0F), 10.0F, result, ", Y : ");
        TextFormatter.formatFloat((int) (data.gyroY / 10.0F), 10.0F, result, ", Z : ");
        result.append((int) (data.gyroZ / 10.0F) / 10.0F).append(") m/s\u00b2\n");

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

        if ((int) (Math.abs(data.signalStrength) + 0.5F) <= 127) {
            result.append("Signal GSM : ").append(-(int) (Math.abs(data.signalStrength) + 0.5F)).append(" dBm\n");
        }

        result.append("Alarme(s) : ").append(sportLabelForCode(data.sensorFlag))
                .append("\nMode : ").append(activityCode);

        return result.toString();
    }

    public static int indexTrackFiles(String trackName) {
        String trajectoryList = getBaseFolder().getAbsolutePath() + "/trackstart.bin";
        String subFolder;
        if (getRefMode().startsWith("R")) {
            subFolder = "ref/";
        } else {
            subFolder = "usr/";
        }
        String selectedRoot = getBaseFolder().getAbsolutePath() + buildWkPath(trackName, subFolder);

        File[] selectionCache = new File(selectedRoot).listFiles();
        if(selectionCache != null) {
            Arrays.sort(selectionCache);
            RandomAccessFile indexFile;
            try {
                indexFile = new RandomAccessFile(trajectoryList, "rw");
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
                    String trackPath = (selectedRoot + selectionCache[fileIndex].getName());
                    if(trackPath.endsWith(".bin") && !trackPath.endsWith("virtual_track.bin") && (
                            !trackPath.endsWith("panoramas.bin"))) {
                        ++trackFileCount;
                        if(trackPath.endsWith("-rd.bin") || trackPath.endsWith("-fr.bin")) {
                            ++markedCount;
                        }

                        // Deux entiers lus à l'offset 260 de chaque trace
                        RandomAccessFile trackIndex = new RandomAccessFile(trackPath, "r");
                        try {
                            trackIndex.seek(260L);
                            indexFile.writeInt(trackIndex.readInt());
                            indexFile.writeInt(trackIndex.readInt());
                            indexFile.writeShort(fileIndex);
                            indexFile.writeShort(trackFileCount);
                            indexFile.writeShort(markedCount);
                        } finally {
                            trackIndex.close();
                        }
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
                closeQuietly(indexFile);
                return trackFileCount;
            }
        }

        return Integer.MAX_VALUE;
    }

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
                File referenceTrackFolder = new File(trackListFile.substring(0, trackListFile.length() - 1));

                trackListFile = (baseFolderPath + "/ref/md/");
                File mediaFolder = new File(trackListFile.substring(0, trackListFile.length() - 1));

                trackListFile = (baseFolderPath + "/usr/wk/");
                File wkTracks = new File(trackListFile.substring(0, trackListFile.length() - 1));

                trackListFile = (baseFolderPath + "/usr/md/");
                File mdTracks = new File(trackListFile.substring(0, trackListFile.length() - 1));
                if(!referenceTrackFolder.exists()) {
                    if(!referenceTrackFolder.mkdirs()) throw new IOException(referenceTrackFolder.getPath());
                }

                if(!mediaFolder.exists()) {
                    if(!mediaFolder.mkdirs()) throw new IOException(mediaFolder.getPath());
                }

                if(!wkTracks.exists()) {
                    if(!wkTracks.mkdirs()) throw new IOException(wkTracks.getPath());
                }

                if(!mdTracks.exists()) {
                    if(!mdTracks.mkdirs()) throw new IOException(mdTracks.getPath());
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
        // A barometer pressure (setFilterW) of exactly zero means no reading, so the standard
        // 1013.25 hPa is restored instead of dividing a zero.
        if(filteredSpeed == 0f) {
            seaLevelPressure = 1013.25f;
        }
        else {
            // Réduction barométrique au niveau de la mer
            seaLevelPressure = ((float)(filteredSpeed / Math.pow(1 - altitude3 * 2.255769564e-05, 5.255781)));
        }
    }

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
     * Codes are 1–3 when idle, 4–6 when armed (11–13 if calibrated2), and 7–9 when guiding
     * (bodyWeightMode2), which takes priority over armed. Within each group, directionCode 1, 2 or
     * any other value picks the first, second or third code. The local variable shadows the field,
     * which is read through the class name.
     */
    public static byte getDeviceState() {
        int directionCode = 2;
        synchronized(TelemetryUtils.lock) {
            if(TelemetryUtils.bodyWeightMode2) {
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
        int activityCode = data.unitMode;
        String activityName = getActivityShortName(activityCode);

        if(sequence != 0 && !reportType.equals("UX")) {
            pauseTime = (pauseTime * data.mode) / sequence;
        }

        // Foulée moyenne
        float stride = 0f;
        if(data.stepCount != 0) {
            stride = ((data.getSpeedKm() * 100.0F) / data.stepCount);
        }

        if(stride > 2000.0F) {
            stride = 0f;
        }

        StringBuilder distanceReport = new StringBuilder();
        StringBuilder speedReport = new StringBuilder();
        distanceReport.append(" Distance : ");

        float distanceKm = data.getSpeedKm();
        if(activityCode != 11) {
            distanceReport.append(distanceKm).append(" km \n");
            speedReport.append("Vitesse H.\u2194 : ").append(data.getLevelValue(activityCode)).append(" km/h\n");
        }
        else {
            double distance = distanceKm;
            TextFormatter.formatFloat((int) (distance * 0.5399568 * 1000.0), 1000.0F, distanceReport, " mi \n");
            speedReport.append("Vitesse H.\u2194 : ").append(data.getLevelValue(activityCode)).append(" kts\n");
        }

        speedReport.append("Vitesse V.\u2195 : ").append((int) data.voltage).append(" m/h\n");
        result.append(" Temps de Trajet : ");
        result.append(TelemetryUtils.timeMsToStr(data.elapsedTime), 0, 8);
        result.append(" \n");

        if(data.timeBase != 0L) {
            result.append(" Temps de Pause : ");
            result.append(TelemetryUtils.timeMsToStr(data.timeBase), 0, 8);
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
        TextFormatter.formatFloat((int) (data.accelX / 10.0F), 10.0F, result, ", Y : ");
        TextFormatter.formatFloat((int) (data.accelY / 10.0F), 10.0F, result, ", Z : ");
        result.append((int) (data.accelZ / 10.0F) / 10.0F);
        result.append(") m/s\u00b2\nVitesse Rotation : ")
        .append(data.getRpm())
        .append(" Rpm\n(X : ");
        // Vitesses angulaires converties en tours par minute
        TextFormatter.formatFloat((int) ((int) (data.magX / 628.31854F * 60.0F) / 10.0F * 10.0F), 10.0F, result, ", Y : ");
        TextFormatter.formatFloat((int) ((int) (data.magY / 628.31854F * 60.0F) / 10.0F * 10.0F), 10.0F, result, ", Z : ");
        TextFormatter.formatFloat((int) ((int) (data.magZ / 628.31854F * 60.0F) / 10.0F * 10.0F), 10.0F, result, ") Rpm");

        float energy;
        boolean isMaterialKcal;

        if(reportType.startsWith("U")) {
            energy = computePace(2, ((data.timestampMillis - startTime) - pauseTime));
        }
        else {
            energy = data.energyKcal;
        }

        if(activityCode <= 6 && activityCode != 5) {
            result.append("\nPodom\u00e8tre : ")
                    .append(data.stepCount).append(" Pas\nCadence : ");
            result.append((int) (data.cadence + 0.5F)).append(" Pas / Minute\nFoul\u00e9e : ");
            TextFormatter.formatFloat((int) ((stride * 1000.0F) + 0.5F), 100.0F, result, " m\n\u00c9nergie : ");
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
                                    .append(getIntensityLabel(data.getRawByte())).append(")");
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
        int activityCode = data.unitMode;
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
            remoteness = (int) (computeDistance(referenceLatitude, data.flags, referenceLongitude, data.status, 0, 0, 1) + 0.5F);
            remotenessUnit = " km\n";
        } else {
            double distance = distanceKm;
            TextFormatter.formatFloat((int) (distance * 0.5399568 * 1000.0), 1000.0F, distanceReport, " mi\n\u00c9loignement : ");
            double cumulDistance = computeDistance(referenceLatitude, data.flags, referenceLongitude, data.status, 0, 0, 1);
            remoteness = (int) (cumulDistance * 0.5399568 + 0.5);
            remotenessUnit = " mi\n";
        }
        TextFormatter.formatFloat(remoteness, 1000.0F, distanceReport, remotenessUnit);

        // Calculs d'inclinaison (tangage, roulis, pente)
        StringBuilder pitchLabel = new StringBuilder("Tangage ");
        StringBuilder rollLabel = new StringBuilder("Roulis ");
        StringBuilder slopeLabel = new StringBuilder("Pente ");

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
        TextFormatter.formatFloat(-data.auxB, 10.0F, result, "\u00b0\n");

        roundedHeading = (data.throttle + 5) / 10;
        altitudeInt = (int) data.getDistance();

        result.append(azimuthLabel);
        TextFormatter.formatFloat(data.throttle, 10.0F, result, "\u00b0");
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
	
	public static short 
	
    headingSource = 1,
    baseLimit = 2240;
	
	public static long 
	
	tripTime = 0,
	prevTs = 0;
		
	public static boolean 
	active2 = true,
	inWater = false;
	
	public static int 
	
	bestLevel = Integer.MAX_VALUE,
	error_count = 0;

	public static short getMode() {
        synchronized (lock) {
            return (short) interval;
        }
    }

    public static void setZoom(float zoom) {
        synchronized (lock) {
            gain = zoom;
        }
    }

    public static void setServerUrl(String mUrl) {
        synchronized (lock) {
            serverUrl = mUrl;
        }
    }

	// ====================== METHODES UTILITAIRES ======================
    public static String buildReport(String regionCode, StringBuilder regionName,
			TelemetryFrame data) {
		StringBuilder report = new StringBuilder();

		long diffBase = 0;

		if (regionCode.startsWith("T")) {
			diffBase = getStatValue(7);
		}
		if (regionCode.startsWith("F")) {
			diffBase = getStatValue(8);
		}
		if (regionCode.startsWith("U") ||regionCode.startsWith("X")) {
			diffBase = getStatValue(9);
		}

		report.append(regionName).append("Temps de Trajet : ")
				.append(timeMsToStr(data.elapsedTime), 0, 8).append("\n");

		if (diffBase != 0) {
			report.append("Temps de Pause : ").append(timeMsToStr(diffBase), 0, 8)
					.append("\n");
		}

		setCursor(data.flags, data.status);

		// Slope angle in degrees, truncated to one decimal
		float slopeAngle = (int) (Math.atan(data.getClampedValue() / 100.0F) * 1800.0 / 3.1415927410125732) / 10.0F;
		float altFromPressure = 0.0f;

		if (data.getCurrent() != 0) {
			altFromPressure = TelemetryUtils.altitudeFromPressure(seaLevelPressure,
					data.getCurrent());
		}

		StringBuilder distanceInfo = new StringBuilder();
		StringBuilder speedInfo = new StringBuilder();

		int unitOffset = data.unitMode;

		distanceInfo.append(" Distance : ");
		if (unitOffset != 11) {
			distanceInfo.append(data.getSpeedKm());
			distanceInfo.append(" km");

			if (data.unitMode <= 6 && data.unitMode != 5) {
				distanceInfo.append(" (");
				distanceInfo.append(data.stepCount).append(" Pas) ");
			}

			distanceInfo.append("\nÉloignement : ");
			int awayDist = (int) (computeDistance(countF, data.flags, countG,
					data.status, 0, 0, 1) + 0.5F);
			TextFormatter.appendScaled(awayDist, 1000.0F, distanceInfo, " km\n");

			speedInfo.append("Vitesse H.↔ : ");
			speedInfo.append(data.getLevelValue(data.unitMode)).append(" km/h\n");
		} else {
			// Nautical units: kilometres converted to nautical miles
			double distanceKm = data.getSpeedKm();
			int distanceM = (int) (distanceKm * 0.5399568 * 1000.0);
			TextFormatter.appendScaled(distanceM, 1000.0F, distanceInfo, " mi \nÉloignement : ");

			double awayKm = computeDistance(countF, data.flags, countG,
					data.status, 0, 0, 1);
			int awayDist = (int) (awayKm * 0.5399568);
			TextFormatter.appendScaled(awayDist, 1000.0F, distanceInfo, " mi\n");

			speedInfo.append("Vitesse H.↔ : ");
			speedInfo.append(data.getLevelValue(data.unitMode)).append(" kts\n");
		}

		StringBuilder pitchInfo = new StringBuilder("Tangage ");
		StringBuilder rollInfo = new StringBuilder("Roulis ");
		StringBuilder slopeInfo = new StringBuilder("Pente ");
		String headingLabel = "Route GPS : ";
		String sign = "";

		if (headingSource == 0) {
			headingLabel = "Azimut : ";
		}

		if (data.auxB <= -10) {
			pitchInfo.append("➚");
		} else {
			if (data.auxB >= 10) {
				pitchInfo.append("➘");
			} else {
				pitchInfo.append("➙");
			}
		}

		if (data.auxA <= -10) {
			rollInfo.append("➘");
		} else {
			if (data.auxA >= 10) {
				rollInfo.append("➚");
			} else {
				rollInfo.append("➙");
			}
		}

		if (data.getClampedValue() <= -1) {
			slopeInfo.append("➘");
		} else {
			if (data.getClampedValue() >= 1) {
				slopeInfo.append("➚");
				sign = "+";
			} else {
				slopeInfo.append("➙");
			}
		}

		speedInfo.append("Vitesse V.↕ : ").append((int) data.voltage).append(" m/h\n");

		report.append(distanceInfo);

        if (data.unitMode != 11) {
            report.append("Altitude ");
            if (data.getCurrent() != 0) {
                report.append("G/B : (").append((int) data.getDistance()).append(" / ");
                report.append((int) altFromPressure).append(") m\n");
            } else {
                report.append("GPS : ").append(data.getDistance()).append(" m\n");
            }

            String upSign = "";
            String downSign = "";
            int upVal = (int) (Math.abs(data.heading) + 0.5F);
            if (upVal != 0) {
                upSign = "+";
            } else {
                upSign = " ";
            }
            if (data.getDeltaRounded() != 0) {
                downSign = "-";
            } else {
                downSign = " ";
            }

            report.append("Élévation ▲▼ : (").append(data.formatRoll()).append(" /")
                    .append(data.formatPitch()).append(") m\n Cumuls ➹➷ : (");
            report.append(upSign).append(upVal);
            report.append(" /").append(downSign).append(data.getDeltaRounded()).append(") m\n");
        }

		report.append(speedInfo);
		if (data.unitMode != 11) {
			report.append(slopeInfo).append(" : ").append(sign)
					.append(data.getClampedValue()).append(" % (").append(sign)
					.append(slopeAngle).append("°)\n");
		}

		report.append("Accélération : ").append(data.getAccelMagnitude())
				.append(" m/s²\n");
		report.append("(X : ");
		int xAccerel = (int)(data.accelX / 10F);
        TextFormatter.appendScaled(xAccerel, 10.0F, report, ", Y : ");
        int yAccerel = (int)(data.accelY / 10F);
        TextFormatter.appendScaled(yAccerel, 10.0F, report,", Z : ");
        int zAccerel = (int)(data.accelZ / 10F);
        report.append(zAccerel / 10.0F).append(") m/s²\n");
		report.append("Vitesse Rotation : ")
				.append(data.getRpm()).append(" Rpm\n");
        // Angular speed converted to tenths of rpm, rounded down to whole rpm
        int magX = (int) ((int) (data.magX / 628.31854F * 60.0F) / 10.0F * 10.0F);
        int magY = (int) ((int) (data.magY / 628.31854F * 60.0F) / 10.0F * 10.0F);
        int magZ = (int) ((int) (data.magZ / 628.31854F * 60.0F) / 10.0F * 10.0F);
		report.append("(X : ");
        TextFormatter.appendScaled(magX, 10.0F, report,", Y : ");
        TextFormatter.appendScaled(magY, 10.0F, report,", Z : ");
		report.append(magZ / 10.0F).append(") Rpm\n");

		report.append(rollInfo).append(" : ").append(data.auxA / 10F).append("°\n");
		report.append(pitchInfo).append(" : ").append(-data.auxB / 10F).append("°\n");
		report.append(headingLabel);
		TextFormatter.appendScaled(data.throttle, 10.0F, report, "°");
		report.append(compassDirection(data.throttle / 10.0F)).append("\n");

		if (data.getCurrent() != 0) {
			report.append("Pression Atm. : ").append(data.getCurrent()).append(" hPa\n");
		}

		if (!data.formatTemperature().startsWith("0.0°")) {
			report.append("Température : ").append(data.formatTemperature()).append("\n");
		}

		if (data.getVoltage() != 0) {
			report.append("Humidité : ").append(data.getVoltage()).append(" %\n");
		}

		report.append("Bruit Ambiant : ").append((short) data.noiseLevel).append(" dB\n");
		report.append("Éclairement : ").append(data.getScaledValue()).append(" lux\n");
		float strength = (int) Math.sqrt(
				data.oilRaw * data.oilRaw 
				+ (data.fuelLevelRaw * data.fuelLevelRaw 
				+ data.engineRpm * data.engineRpm)) / 10F;
		report.append("Magnétisme : ").append(strength).append(arrowForCode2(data.sensorFlag))
				.append(" µT\n");
		report.append("(X : ");
        TextFormatter.appendScaled(data.engineRpm, 10.0F, report,", Y : ");
        TextFormatter.appendScaled(data.fuelLevelRaw, 10.0F, report,", Z : ");
        TextFormatter.appendScaled(data.oilRaw, 10.0F, report,") µT\nAlarme(s) : ");
		report.append(sportLabelForCode(data.sensorFlag)).append("\n");
		report.append("Gravité : ").append(data.getGyroMagnitude())
				.append(arrowForCode(data.sensorFlag)).append(" m/s²\n");
		report.append("(X : ");
		int xGyro = (int)(data.gyroX / 10F);
        TextFormatter.appendScaled(xGyro, 10.0F, report,", Y : ");
        int yGyro = (int)(data.gyroY / 10F);
        TextFormatter.appendScaled(yGyro, 10.0F, report,", Z : ");
        int zGyro = (int)(data.gyroZ / 10F);
        TextFormatter.appendScaled(zGyro, 10.0F, report,") m/s²\n");

		if ((int) (Math.abs(data.signalStrength) + 0.5F) <= 127) {
			report.append("Signal GSM : ").append(-(int) (Math.abs(data.signalStrength) + 0.5F))
					.append(" dBm\n");
		}

		if (data.getRawByte() != 0) {
			report.append("Cardio : ").append(data.getRawByte()).append(" bpm (")
					.append(getIntensityLabel(data.getRawByte())).append(")\n");
		}

		if ((short) data.oxygenation != 0) {
			report.append("Oxygénation : ").append((short) data.oxygenation).append(" % \n");
		}

		report.append("Latitude : ");
		report.append(formatCoordinate(1, (float) (data.flags / 1E06))).append("\n");
		report.append("Longitude : ");
		report.append(formatCoordinate(2, (float) (data.status / 1E06))).append("\n");
		report.append("Source : ").append(gpsSourceLabel(data.sensorFlag))
				.append(" (S ~");
		return TextFormatter.appendAndBuild(report, data.counter, ".0 m)");
	}

    public static String describeSource(String selectedCode, String defaultCode) {
        StringBuilder label = new StringBuilder();
        if (selectedCode.startsWith("R")) {
            label.append("Référence");
        } else if (selectedCode.startsWith("G")) {
            label.append("Guidé");
        } else if (selectedCode.startsWith("A")) {
            label.append("Accès");
        } else if (selectedCode.startsWith("U")) {
            label.append("Secondaire");
        } else if (selectedCode.startsWith("V")) {
            label.append("Virtuel");
        }else {
            label.append("?");
        }

        if (selectedCode.equalsIgnoreCase(defaultCode)) {
            if (langMode == 0) {
                label.append(" (TS\u21ba)");
            } else {
                label.append(" (TM\u21ba)");
            }
        } else {
            if (langMode == 0) {
                label.append(" (TC\u21c5)");
            } else {
                label.append(" (TM\u21c5)");
            }
        }

        return label.toString();
    }

    public static void markReady() {
        synchronized (lock) {
            populated = true;
        }
    }

    public static float getReading(int sensorType) {
        float value;
        synchronized (lock) {
            value = 0;
            if (sensorType == 0) {
                value = minTemp / 100F;
            }
            if (sensorType == 1) {
                value = maxTemp / 10F;
            }
            if (sensorType == 2) {
                value = avgTemp / 10F;
            }
            if (sensorType == 3) {
                value = minHumidity / 10F;
            }
        }
        return value;
    }

    public static void setGain(short n) {
        synchronized (lock) {
            gain2 = n;
        }
    }

    public static float getTenths() {
        synchronized (lock) {
            return countB / 10F;
        }
    }

    public static String buildWkPath(String regionDir, String kind) {
        return "/" + kind + "wk/" + regionDir;
    }

    public static String formatLabel(String label) {
        StringBuilder out = new StringBuilder();
        char prev = '-';
        for (int i = 0; i < label.length(); i++) {
            char curr = label.charAt(i);
            String word;
            if (curr != '-') {
                if (prev == '-') {
                    String upper = String.valueOf(curr).toUpperCase(Locale.ENGLISH);
                    out.append(upper);
                } else {
                    out.append(curr);
                }
            } else {
                word = " ";
                out.append(word);
            }
            prev = curr;
        }
        String suffix = "gui";
        String gui = "Gui";
        String acc = "acc";
        String accu = "Acc";
        String vert = "vrt";
        String verti = "Vrt";
        // Drop a trailing mode suffix together with its separator
        if (out.toString().endsWith(gui)
    	|| out.toString().endsWith(suffix)
        || out.toString().endsWith(acc)
        || out.toString().endsWith(accu)
        || out.toString().endsWith(vert)
        || out.toString().endsWith(verti)) {
            out = new StringBuilder(out.substring(0, out.toString().length() - 4));
        }
        return out.toString();
    }

    public static void setSharePath(String str) {
        synchronized (lock) {
            shareDir = str;
        }
    }

    public static void incrementUpdates() {
        synchronized (lock) {
            gpsFixCount++;
        }
    }

    public static void setTimer(int timer, long val) {
        synchronized (lock) {
            switch (timer) {
                case 1:
                case 4:
                case 2:
                case 3:
                    if (timer == 1) {
                        gsmSignal = val;
                        break;
                    } else
                    if (timer == 2) {
                        gyroSum = val;
                        break;
                    } else
                    if (timer == 3) {
                        energySum = val;
                        break;
                    } else if (timer == 4) {
                        tripTime = val;
                        break;
                    }
                    break;
                case 5:
                    cadenceTotal = val;
                    break;
                case 6:
                    distanceSum = val;
                    break;
                case 7:
                    lastWriteAt = val;
                    break;
                case 8:
                    elapsedMillis = val;
                    break;
                case 9:
                    elapsedSum = val;
                    break;
                default:
                    break;
            }
        }
    }

    public static void addElapsed(long bytesRead) {
        synchronized (lock) {
            elapsedMs += bytesRead;
        }
    }

    public static float getLevel() {
        float levelValue;
        synchronized (lock) {
            levelValue = currentSpeed;
        }
        return levelValue;
    }

    public static float getMaxRange() {
        float maxRange;
        synchronized (lock) {
            maxRange = headerWidth;
        }
        return maxRange;
    }

    public static boolean copyFile(File sourceFile, File destFile) {
        byte[] buffer = new byte[1024];
        boolean err = false;
        try {
            InputStream fis;
            OutputStream fos;
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
                fis = new FileInputStream(sourceFile.getAbsoluteFile());
                fos = new FileOutputStream(destFile.getAbsoluteFile());
            } else {
                fis = Files.newInputStream(Paths.get(sourceFile.getAbsolutePath()));
                fos = Files.newOutputStream(Paths.get(destFile.getAbsolutePath()));
            }
            int length;
            while ((length = fis.read(buffer)) != -1) {
                fos.write(buffer, 0, length);
            }
            fis.close();
            fos.flush();
            fos.close();
        } catch (IOException e) {
            e.printStackTrace();
            err = true;
        }
        return err;
    }

    public static int probeFile(int fileType) {
        StringBuilder path;
        if (fileType == 1) {
            path = getRefMode().startsWith("R")
                    ? new StringBuilder(getBaseFolder().getAbsolutePath()
                    + buildWkPath(getRegionDir(), "ref/") + "virtual_track.bin")
                    : new StringBuilder(getBaseFolder().getAbsolutePath()
                    + buildWkPath(getRegionDir(), "usr/") + "virtual_track.bin");
        } else {
            path = new StringBuilder(getBaseFolder().getAbsolutePath()
                    + buildDataPath(getRegionDir()) + "panoramas.bin");
        }
        File file = new File(path.toString());
        if (file.exists()) {
            if (file.length() == 0L) {
                file.delete();
                return 0;
            }
            if (fileType == 2) {
                try {
                    RandomAccessFile raf = new RandomAccessFile(path.toString(), "r");
                    int value = raf.readInt();
                    raf.close();
                    return value;
                } catch (SecurityException | IOException e) {
                    e.printStackTrace();
                    return 0;
                }
            }
            return 1;
        }
        return 0;
    }

    public static float windowedAverage(short[] values, short[] weights, int newValue,
			float limit, float baseValue, int mode, float reference) {
        int weightSum = 0;
        int next;

		// Shift both 17-slot windows one step to make room for the newest sample
		for (int i = 0; i < 16; i = next) {
			next = i + 1;
			values[i] = values[next];
			weights[i] = weights[next];
		}

        float avgVal = 0.0f;
        if (mode != 0) {
            values[16] = (short) newValue;
        } else {
            values[16] = (short) (int) (limit * 100.0F
				+ (limit > 0.0F ? 0.5F : limit < 0.0F ? -0.5F : 0.0F));
        }
        weights[16] = (short) (int) (baseValue * 100.0F + 0.5F);

        int valueSum = 0;
		for (int i = 1; i <= 16; i++) {
			valueSum += values[i];
			weightSum += weights[i];
		}

        if (weightSum != 0) {
            float total = valueSum;
            avgVal = mode != 0
                    ? altitudeFromPressure(reference, total / 100.0F + reference) * 100.0F / (weightSum / 100.0F)
                    : total / weightSum * 100.0F;
        }

        return avgVal;
    }

    public static void resetFlags() {
        synchronized (lock) {
            active2 = false;
            bodyWeightMode2 = false;
            gpsEnabled = false;
        }
    }

    public static void showPopup(View rootView, String text) {
        PopupWindow current = popup;
        if (current != null) {
	        current.dismiss();
        }

        TextView popupText = (TextView) rootView.findViewById(com.lorlevia.R.id.popup_textview);
        popup = new PopupWindow(rootView, -2, -2, true);
        popup.setAnimationStyle(com.lorlevia.R.style.popupAnimationStyle);
        popup.setOutsideTouchable(true);
        popup.showAtLocation(rootView, Gravity.CENTER, 0, 0);
        popupText.setText(text);
        popup.update();
        rootView.setOnTouchListener(new PopupDismissTouchListener());
        popupText.setOnLongClickListener(new PopupDismissLongClickListener());
        popupText.setOnClickListener(new SettingsClickListener2(0));
        popupText.setOnKeyListener(new KeyDismissListener());
    }

    // Ambient noise in dB relative to the reference level, from the recorder's peak amplitude
    public static short getNoiseLevel(MediaRecorder recorder) {
        int amplitude = 0;
        if (recorder != null) {
            try {
                amplitude = recorder.getMaxAmplitude();
                float previous = offsetC;
                if (previous != 0.0F) {
                    offsetC = amplitude * 0.19999999F + previous * 0.8F;
                } else {
                    offsetC = amplitude;
                }
            } catch (IllegalStateException e) {
                e.printStackTrace();
            }
            if (amplitude < bestLevel) {
                if (amplitude >= 1) {
                    bestLevel = amplitude;
                }
                int lowest = bestLevel;
                if (lowest != Integer.MAX_VALUE) {
                    minAccuracy = lowest;
                }
            }
            float level = amplitude;
            float referenceLevel = maxLevel;
            return (short) (level >= referenceLevel
                    ? (int) (Math.log10(offsetC / referenceLevel) * 20.0 + 0.5)
                    : (int) referenceLevel);
        }
        return 0;
    }

    public static void saveScreenshot(View view, boolean flag) {
        View captureRoot = view.getRootView();
        long currentTime = System.currentTimeMillis();
        StringBuilder datePart = new StringBuilder(new SimpleDateFormat("yyyyMMdd", Locale.US).format(currentTime));
        StringBuilder timePart = new StringBuilder(new SimpleDateFormat("HHmmss", Locale.US).format(currentTime));
        datePart.insert(0, "_");
        timePart.insert(0, "_");
        StringBuilder timestamp = new StringBuilder(datePart + timePart.toString());
        captureRoot.setDrawingCacheEnabled(true);
        captureRoot.buildDrawingCache(true);
        Bitmap bitmap;
        if (flag) {
            Bitmap originalBitmap = captureRoot.getDrawingCache();
            int origWidth = originalBitmap.getWidth();
            int origHeight = originalBitmap.getHeight();
            int newWidth = 480;
            int newHeight = 640;
            float scaleX = newWidth / (float) origWidth;
            float scaleY = newHeight / (float) origHeight;
            Matrix matrix = new Matrix();
            matrix.postScale(scaleX, scaleY);
            Bitmap scaledBitmap = Bitmap.createBitmap(originalBitmap, 0, 0, origWidth, origHeight, matrix, false);
            bitmap = scaledBitmap;
        } else {
            bitmap = Bitmap.createBitmap(captureRoot.getDrawingCache());
        }
        captureRoot.setDrawingCacheEnabled(false);
        File outputFile = new File(getBaseFolder().getAbsolutePath()
            + buildDataPath(getRegionDir()) + getTimeLabel()
			+ timestamp.toString() +".jpg");
        try {
            OutputStream os = new FileOutputStream(outputFile);
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, os);
            os.flush();
            os.close();
            TelemetryUtils.showDelayedToast(view.getContext(), 
					"Copie d'Écran Effectuée",Toast.LENGTH_SHORT,0);
        } catch (IOException e) {
            TelemetryUtils.showDelayedToast(view.getContext(), "Erreur Copie d'Écran",1,0);
            e.printStackTrace();
        }
        captureRoot.destroyDrawingCache();
    }

    public static void setTrackingActive(boolean value) {
        synchronized (lock) {
            flagA = value;
        }
    }

    public static boolean isTrackingActive() {
        synchronized (lock) {
            return flagA;
        }
    }
    public static long lastStamp = 0;
    public static short smoothedSpeedV2 = 0;

    public static void dismissPopup() {
        if (popup != null) {
            popup.dismiss();
            popup = null;
        }
    }

    public static float readSpeed(int categorySelector, int connectOption) {
        synchronized (lock) {

            int sax = axisMain;
            if (categorySelector == 0 && connectOption >= 2 && axisXRaw >= 0) {
                sax = (short) -axisMain;
            }

            if (categorySelector == 1) sax = axisX;
            if (categorySelector == 2) sax = avgHumidity;
            if (categorySelector == 3) sax = axisXRaw;

            if (connectOption == 1) {
                return sax / 100.0f;
            }
            if (connectOption == 2) {
                float speedSource = (1f * sax * 10f / 3600f);
                return (int) (speedSource ) / 10.0f;
            }
            float speedSource = (60f * sax / 628.31854f + 0.5f);
            return (int) (speedSource ) / 10.0f;
        }
    }

    public static byte getModeCode() {
        synchronized (lock) {
            return byteCode;
        }
    }

    public static void connectBluetooth(final Context activity, BluetoothAdapter mAdapter) {

        if (!activity.getPackageManager().hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE)) {
            showDelayedToast(activity, "BLE Non Supporté !", 1, 2000);
        } else {
            showDelayedToast(activity, "Bluetooth Connecté !", 2, 2000);
        }

        final GattCallback mGattCallback = new GattCallback(activity, mAdapter);

        if (!BluetoothAdapter.checkBluetoothAddress(deviceAddress)) {
            showDelayedToast(activity, "Adresse Bluetooth Invalide : " + deviceAddress, 1, 0);
            return;
        }
        BluetoothDevice device = mAdapter.getRemoteDevice(deviceAddress);
        try {
            device.connectGatt(activity, false, mGattCallback);
        } catch (SecurityException e) {
            e.printStackTrace();
            showDelayedToast(activity, "Pas de Bluetooth !", 1, 0);
            return;
        }

        showDelayedToast(activity, description + " : " + deviceAddress, 0, 0);

        Log.d("BT", "Connect to GATT Server : " + description + " - " + deviceAddress);

    }

    public static String difficultyLabel(int sex, int mode2, float distance, float totalAscent) {
        float f = 1.0f;
        if (mode2 == 5) {
            f = 5;
        }
        if (distance < 6000.0f * f) {
            if (sex == 0 && !(totalAscent < 500f)) {
                if (totalAscent >= 500f && totalAscent < 1000f) return "Modéré";
                else if (totalAscent >= 1000f && totalAscent < 1500f) return "Éprouvant";
                else if (totalAscent >= 1500f) return "Défi";
                else return "?";
            } else return "Facile";
        } else if (distance >= 6000.0f * f && distance < 12000.0f * f) {
            if (sex == 0) {
                if (totalAscent < 500) return "Modéré";
                else if (totalAscent >= 500f && totalAscent < 1000f) return "Éprouvant";
                else if (totalAscent >= 1000f && totalAscent < 1500f) return "Défi";
                else if (totalAscent >= 1500f) return "Défi";
                else return "?";
            } else return "Modéré";
        } else if (distance >= 12000.0f * f && distance < 18000.0f * f) {
            if (sex == 0) {
                if (totalAscent < 350) return "Modéré";
                else if (totalAscent >= 350f && totalAscent < 700f) return "Éprouvant";
                else if (totalAscent >= 700f && totalAscent < 1050f) return "Défi";
                else if (totalAscent >= 1050f) return "Défi";
                else return "?";
            } else return "Éprouvant";
        } else if (distance >= 18000.0f * f) {
            if (sex == 0) {
                if (totalAscent < 350) return "Éprouvant";
                else if (totalAscent >= 350f && totalAscent < 700f) return "Défi";
                else if (totalAscent >= 700f && totalAscent < 1050f) return "Défi";
                else if (totalAscent >= 1050f) return "Défi";
                else return "?";
            } else return "Défi";
        }
        return "?";
    }

    public static void setPaused(boolean value) {
        synchronized (lock) {
            paused = value;
        }
    }

    public static void cancelToast() {
        if (toast != null) {
            toast.cancel();
            toast = null;
        }
    }

    public static float getSpeed2() {
        synchronized (lock) {
            return avgSpeed2;
        }
    }

    public static float getScaleFactor() {
        synchronized (lock) {
            return scaleFactor;
        }
    }

    public static MediaPlayer createPlayer(String filePath) {
        MediaPlayer mp = new MediaPlayer();
        try {
            if (Build.VERSION.SDK_INT <= 21) {
                mp.setAudioStreamType(AudioManager.STREAM_MUSIC);
            } else {
                mp.setAudioAttributes(new AudioAttributes.Builder()
                        .setContentType(AudioAttributes.CONTENT_TYPE_SPEECH)
                        .build());
            }
            if (new File(filePath).exists()) {
                mp.setDataSource(filePath);
                mp.prepare();
            }
        } catch (IOException e) {
            e.printStackTrace();
            mp = null;
        }
        return mp;
    }

    public static String weatherName(int weatherMode) {

        final String SUNNY = "SUNNY";
        final String CLOUDY = "CLOUDY";
        final String WINDY = "WINDY";
        final String RAINY = "RAINY";
        final String STORMY = "STORMY";
        final String MISTY = "MISTY";
        final String SNOWY = "SNOWY";
        final String FROSTY = "FROSTY";

        if (weatherMode == 0) return SUNNY;
        if (weatherMode == 1) return CLOUDY;
        if (weatherMode == 2) return WINDY;
        if (weatherMode == 3) return RAINY;
        if (weatherMode == 4) return STORMY;
        if (weatherMode == 5) return MISTY;
        if (weatherMode == 6) return SNOWY;
        if (weatherMode == 7) return FROSTY;
        return "NC";

    }

    public static void setLastFixTime(long currentTimeMillis) {
        synchronized (lock) {
            endTime = currentTimeMillis;
        }
    }

    public static String recordSuffix(int recordMode2) {

        String currentRecordMode = "-rec-rd";
        if (recordMode2 == 1) currentRecordMode = "-rec-to";
        if (recordMode2 == 2) currentRecordMode = "-rec-fr";
        // modes other than 0 to 3 use an underscore
        if (recordMode2 != 0 && recordMode2 != 1 && recordMode2 != 2 && recordMode2 != 3) currentRecordMode = "-rec_rd";

        return currentRecordMode;
    }

    public static String getRegionDir() {
        synchronized (lock) {
            return regionDir;
        }
    }

    public static StringBuilder beginLog() {
        synchronized (lock) {
            active = true;
            // counter wraps back to 0 after 999
            if (endSpeed != 999) {
                endSpeed++;
            } else {
                endSpeed = 0;
            }
            return logBuilder;
        }
    }

    public static boolean isCalibrated() {
        synchronized (lock) {
            return calibrated;
        }
    }

    public static String weatherNameFr(int weatherMode) {

        final String SUNNY = "Ensoleillé";
        final String CLOUDY = "Nuageux";
        final String WINDY = "Venteux";
        final String RAINY = "Pluvieux";
        final String STORMY = "Orageux";
        final String MISTY = "Brumeux";
        final String SNOWY = "Neigeux";
        final String FROSTY = "Glacial";
        if (weatherMode == 0) return SUNNY;
        if (weatherMode == 1) return CLOUDY;
        if (weatherMode == 2) return WINDY;
        if (weatherMode == 3) return RAINY;
        if (weatherMode == 4) return STORMY;
        if (weatherMode == 5) return MISTY;
        if (weatherMode == 6) return SNOWY;
        if (weatherMode == 7) return FROSTY;
        return "NC";
    }

    public static void setAntennaHeight(float antennaHeight) {
        synchronized (lock) {
            heightMeters = antennaHeight;
        }
    }

    public static int getRoundedValue() {
        synchronized (lock) {
            return (sampleCount + 5) / 10;
        }
    }

    public static float getSlope() {
        synchronized (lock) {
            if (minValue != -256.0f && getSignedSpeed() > 0.278f) {
                return (int) (10.0f * minValue) / 10.0f;
            }
            return 0.0f;
        }
    }

    public static String describeAddress(Context context, double latitude, double longitude, int addressMode) {
        String displayText = "Position Invalide !";
        if (latitude == 0.0 || longitude == 0.0) return displayText;
        Geocoder geocoder2 = new Geocoder(context, Locale.getDefault());
        try {
            List<Address> addresses2 = geocoder2.getFromLocation(latitude, longitude, 1);
            if (addresses2 != null && addresses2.size() > 0) {

                Address address2 = addresses2.get(0);

                String street = "";
                String addressLine = "";
                if (address2.getAddressLine(0) != null) {
                    street = address2.getAddressLine(0).split(",")[0];
                    addressLine = street + "\n";
                }
                String postcode = "";
                if (address2.getPostalCode() != null) postcode = address2.getPostalCode();
                String locality = "";
                if (address2.getLocality() != null) locality = address2.getLocality();
                String subLocality = "";
                if (address2.getSubAdminArea() != null) subLocality = address2.getSubAdminArea() + "\n";
                String adminArea = "";
                if (address2.getAdminArea() != null) adminArea = address2.getAdminArea() + "\n";
                String countryName = address2.getCountryName();
                String countryCode = "(" + address2.getCountryCode() + ")";

                if (addressMode == 1) {
                    displayText = " " + street + ", " + locality + " ";
                    if (displayText.startsWith(" ,")) {
                        displayText = displayText.substring(2);
                    }
                } else if (addressMode == 2) {
                    displayText = postcode + "  " + countryName + "  " + countryCode;
                } else if (addressMode == 3) {
                    displayText = " " + street + ", " + locality + ", " + postcode + ", " + countryName + ", " + address2.getCountryCode();
                    if (displayText.startsWith(" ,")) {
                        displayText = displayText.substring(2);
                    }
                } else if (addressMode == 0) {
                    String postcodeLine = address2.getPostalCode() != null ? postcode + " " : "";
                    String localityLine = address2.getLocality() != null ? locality + "\n" : "";
                    displayText = " " + addressLine + " " + postcodeLine + " " + localityLine + " " + subLocality + " " + adminArea + " " + countryName + " " + countryCode + "  ";
                } else if (addressMode == 5) {
                    displayText = "" + locality;
                } else if (addressMode == 6) {
                    String adrName = "";
                    if (address2.getThoroughfare() != null) adrName = address2.getThoroughfare();
                    String adrPremises = "";
                    if (address2.getPremises() != null) adrPremises = address2.getPremises();
                    displayText = adrName + " " + adrPremises;
                    if (displayText.contains("Unnamed") || displayText.length() <= 2) displayText = "Sans Légende";
                } else {
                    String premises = "1";
                    if (address2.getPremises() != null) premises = address2.getPremises() + "\n";
                    String extras = "2";
                    if (address2.getExtras() != null) extras = address2.getExtras() + "\n";
                    String subThoroughfare = "3";
                    if (address2.getSubThoroughfare() != null)
                        subThoroughfare = address2.getSubThoroughfare() + "\n";
                    String featureName = "4";
                    if (address2.getFeatureName() != null) featureName = address2.getFeatureName() + "\n";
                    String subLocality2 = "5";
                    if (address2.getSubLocality() != null) subLocality2 = address2.getSubLocality() + "\n";
                    displayText = " " + premises + " " + extras + " " + subThoroughfare + " " + featureName + " " + subLocality2 + " ";
                }
            }
        } catch (IOException e) {
            return "Pas de Service !";
        }
        return displayText;
    }

    public static int parseWeather(String weatherStr) {

        int code = 0;
        if (weatherStr.startsWith("SUNNY")) return 0;
        if (weatherStr.startsWith("CLOUDY")) return 1;
        if (weatherStr.startsWith("WINDY")) return 2;
        if (weatherStr.startsWith("RAINY")) return 3;
        if (weatherStr.startsWith("STORMY")) return 4;
        if (weatherStr.startsWith("MISTY")) return 5;
        if (weatherStr.startsWith("SNOWY")) return 6;
        if (weatherStr.startsWith("FROSTY")) return 7;
        return code;

    }

    public static void setHeightCm(int heightCm) {
        synchronized (lock) {
            TelemetryUtils.heightCm = heightCm;
        }
    }

    public static float getValue() {
        synchronized (lock) {
            return sampleCount / 10.0f;
        }
    }

    public static String describeSlope() {
        synchronized (lock) {
            StringBuilder descriptionBuilder = new StringBuilder("Pente ");
            if (minValue != -256.0f && getSignedSpeed() > 0.278f) {
                String slopeIndicator = minValue <= -1.0f ? "\u2798" : minValue >= 1.0f ? "\u279a" : "\u2799";
                descriptionBuilder.append(slopeIndicator).append(" ").append((int) (10.0f * minValue) / 10.0f);
            } else {
                descriptionBuilder.append(": 0");
            }
            return descriptionBuilder.toString();
        }
    }

    public static boolean hasFix() {
        synchronized (lock) {
            return bodyWeightMode2;
        }
    }

    // the package name's hash must match the stored value, and no debugger may be attached
    public static boolean checkPackage(Context context) {

        boolean flag = true;

        File file = new File(context.getApplicationInfo().packageName);
        long sign = file.hashCode();
        long code = Long.parseLong(context.getResources().getString(R.string.main_name));
        if (sign != code) {
            showDelayedToast(context, "Package Non Identifié : " + file.hashCode(), 1, 15000);
            flag = false;
        }
        if (Debug.isDebuggerConnected()) {
            flag = false;
        }
        return flag;
    }

    public static void setStateCode(int value) {
        synchronized (lock) {
            mode = value;
        }
    }

    public static int getSpeedColor() {
        synchronized (lock) {
            int speedColor = Color.WHITE;
            // m/s to km/h
            int currentSpeed = (int) (3.6f * gpsSpeed);
            if (currentSpeed >= 5) {
                if (currentSpeed < 12) speedColor = Color.GRAY;
                else if (currentSpeed < 50) speedColor = Color.YELLOW;
                else if (currentSpeed < 90) speedColor = Color.GREEN;
                else if (currentSpeed < 110) speedColor = Color.BLUE;
                else if (currentSpeed < 130) speedColor = Color.MAGENTA;
                else speedColor = Color.RED;
            }
            return speedColor;
        }
    }

    public static float getSignedSpeed() {
        synchronized (lock) {
            return (altitudeMode == 1 || altitudeMode == 4) ? -gpsSpeed : gpsSpeed;
        }
    }

    public static float maxOf(float a, float b) {
        return Math.max(a, b);
    }

    public static void setFilterW(float value) {
        synchronized (lock) {
            filteredSpeed = value;
        }
    }

    public static String buildAccPath(int recordMode3) {
        synchronized (lock) {
            final String fileSuffix;
            if (recordMode3 == 1) fileSuffix = "-acc-usr-to.bin";
            else if (recordMode3 == 2) fileSuffix = "-acc-usr-fr.bin";
            else fileSuffix = "-acc-usr-rd.bin";
            return new StringBuilder(getBaseFolder().getAbsolutePath())
                    .append("/usr/wk/")
                    .append(getRegionDir())
                    .append(deviceName)
                    .append(fileSuffix)
                    .toString();
        }
    }

    public static int getCounter() {
        synchronized (lock) {
            return countA2;
        }
    }

    public static boolean isGpsEnabled() {
        synchronized (lock) {
            return gpsEnabled;
        }
    }

    public static float minOf(float a, float b) {
        return Math.min(a, b);
    }

    public static void setErrorLabel(String label, float altitude2) {
        synchronized (lock) {
            errorLabel = label;
            altitude = altitude2;
        }
    }

    public static String buildGuiPath(int recordMode3) {
        synchronized (lock) {
            final String fileSuffix;
            if (recordMode3 == 1) fileSuffix = "-gui-usr-to.bin";
            else if (recordMode3 == 2) fileSuffix = "-gui-usr-fr.bin";
            else fileSuffix = "-gui-usr-rd.bin";
            return new StringBuilder(getBaseFolder().getAbsolutePath())
                    .append("/usr/wk/")
                    .append(getRegionDir())
                    .append(deviceName)
                    .append(fileSuffix)
                    .toString();
        }
    }

    public static int getLastIndex() {
        synchronized (lock) {
            return lapCount;
        }
    }

    public static StringBuilder describeSensors(Context context, SensorManager mSensorManager) {

        final SimpleDateFormat formatDate = new SimpleDateFormat("dd/MM/yyyy", Locale.US);

        List<Sensor> deviceSensors = mSensorManager.getSensorList(Sensor.TYPE_ALL);
        int sno2 = 0;

        StringBuilder mdt5 = new StringBuilder();
        mdt5.append("\n  SENSEURS SUPPORTÉS DU ")
                .append(Build.MANUFACTURER.toUpperCase(Locale.ENGLISH))
                .append(" ").append(Build.MODEL.toUpperCase(Locale.ENGLISH))
                .append("\n\n  (API ").append(Build.VERSION.SDK_INT).append(" - Version : ")
                .append(Build.VERSION.RELEASE).append(")\n\n  ").append(context.getResources().getString(R.string.app_name)).append(" : ")
                .append(formatDate.format(System.currentTimeMillis()))
                .append("\n\n");
        for (Sensor sensor2 : deviceSensors) {

            sno2++;
            String sensorType = "";

            int typeInt = sensor2.getType();
            String nameStr = sensor2.getName();

            if (typeInt == Sensor.TYPE_ACCELEROMETER) sensorType = "ACCÉLÉROMÈTRE";
            else if (typeInt == Sensor.TYPE_GRAVITY) sensorType = "GRAVITÉ";
            else if (typeInt == Sensor.TYPE_GYROSCOPE) sensorType = "GYROSCOPE";
            else if (typeInt == Sensor.TYPE_GYROSCOPE_UNCALIBRATED) sensorType = "GYROSCOPE NON CALIBRÉ";
            else if (typeInt == Sensor.TYPE_LIGHT) sensorType = "ÉCLAIREMENT";
            else if (typeInt == Sensor.TYPE_LINEAR_ACCELERATION) sensorType = "ACCÉLÉRATION LINÉAIRE";
            else if (typeInt == Sensor.TYPE_MAGNETIC_FIELD) sensorType = "CHAMP MAGNÉTIQUE";
            else if (typeInt == Sensor.TYPE_MAGNETIC_FIELD_UNCALIBRATED) sensorType = "CHAMP MAGNÉTIQUE NON CALIBRÉ";
            else if (typeInt == Sensor.TYPE_GEOMAGNETIC_ROTATION_VECTOR) sensorType = "ROTATION GÉOMAGNÉTIQUE";
            else if (typeInt == Sensor.TYPE_PRESSURE) sensorType = "PRESSION ATMOSPHÉRIQUE";
            else if (typeInt == Sensor.TYPE_PROXIMITY) sensorType = "PROXIMITÉ";
            else if (typeInt == Sensor.TYPE_ROTATION_VECTOR) sensorType = "VITESSE DE ROTATION";
            else if (typeInt == Sensor.TYPE_AMBIENT_TEMPERATURE) sensorType = "TEMPÉRATURE";
            else if (typeInt == Sensor.TYPE_RELATIVE_HUMIDITY) sensorType = "HUMIDITÉ RELATIVE";
            else if (typeInt == Sensor.TYPE_STEP_COUNTER) sensorType = "COMPTEUR DE PAS";
            else if (typeInt == Sensor.TYPE_STEP_DETECTOR) sensorType = "DÉTECTEUR DE PAS";
            else if (typeInt == Sensor.TYPE_SIGNIFICANT_MOTION) sensorType = "MOUVEMENT";
            else if (typeInt == Sensor.TYPE_GAME_ROTATION_VECTOR) sensorType = "ROTATION JEU";
            else if (typeInt == Sensor.TYPE_ORIENTATION) sensorType = "ORIENTATION";
            else if (typeInt == Sensor.TYPE_HEART_RATE) sensorType = "FRÉQUENCE_CARDIAQUE";
            else if (typeInt == Sensor.TYPE_HEART_BEAT) sensorType = "BATTEMENT DU COEUR";
            else if (typeInt == Sensor.TYPE_ACCELEROMETER_UNCALIBRATED) sensorType = "ACCÉLÉROMÈTRE NON CALIBRÉ";
            else if (typeInt == Sensor.TYPE_MOTION_DETECT) sensorType = "DÉTECTION MOUVEMENT";
            else if (typeInt == Sensor.TYPE_POSE_6DOF) sensorType = "DÉTECTION PAUSE";
            else if (typeInt == Sensor.TYPE_DEVICE_PRIVATE_BASE) sensorType = "COMPOSANT PRIVÉ";
            else if (typeInt == Sensor.TYPE_STATIONARY_DETECT) sensorType = "DÉTECTION DE STATIONNARITÉ";
            else if (typeInt == Sensor.TYPE_LOW_LATENCY_OFFBODY_DETECT) sensorType = "DÉTECTION HORS DU CORPS";
            else sensorType = nameStr.toUpperCase(Locale.FRANCE);

            final String separator = "  ";

            mdt5.append("\n  SENSEUR  n° ").append(sno2)
                    .append(" : ")
                    .append(sensorType)
                    .append(separator).append("\n\n  ")
                    .append(sensor2.getName())
                    .append(separator).append("\n  Fabricant : ")
                    .append(sensor2.getVendor())
                    .append("\n  Version : ")
                    .append(sensor2.getVersion())
                    .append("\n  Résolution (Unité Senseur) : ")
                    .append(sensor2.getResolution())
                    .append(" \n  Courant Absorbé : ")
                    .append(sensor2.getPower())
                    .append(" ma\n  Dynamique (Unité Senseur) : ")
                    .append(sensor2.getMaximumRange())
                    .append("\n");

            if (sensor2.getMinDelay() != 0) {
                mdt5.append("  Cadence : ")
                        .append(sensor2.getMinDelay() / 1000)
                        .append(" ms\n\n");
            } else {
                mdt5.append("  Cadence : Asynchrone \n\n");
            }
        }

        return mdt5;
    }

    public static float magnitude(float x, float y, float z) {
        return (float) Math.sqrt(x * x + y * y + z * z);
    }

    public static void setReferenceLabel(String referenceLabel) {
        synchronized (lock) {
            refMode = referenceLabel;
        }
    }


    public static int bleRetryCount;
    public static short limitA = 0;
    public static int modeIndex = 0;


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
            return timestampMillis;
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

    public static short getLimitShort(int index) {
        synchronized (lock) {
            if (index == 1) {
                return limitA;
            }
            return angleDeg;
        }
    }

    public static void setSlotShort(short value, int index) {
        synchronized (lock) {
            if (index == 0) minTemp = value;
            if (index == 1) maxTemp = value;
            if (index == 2) avgTemp = value;
            if (index == 3) minHumidity = value;
        }
    }

    public static void setFlagShort(short value, int index) {
        synchronized (lock) {
            if (index == 0) axisMain = value;
            if (index == 1) axisX = value;
            if (index == 2) avgHumidity = value;
            if (index == 3) axisXRaw = value;
        }
    }

    public static float getHumidity() {
        synchronized (lock) {
            return humidity;
        }
    }

    public static void setZoom2(float value) {
        synchronized (lock) {
            bodyWeight = value;
        }
    }

    public static void setGpsSpeed(float value) {
        synchronized (lock) {
            gpsSpeed = value;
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

    public static void setCurrentTemp(float value) {
        synchronized (lock) {
            currentTemp = value;
        }
    }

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
            return languageIndex;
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

    public static double getGpsLatitude() {
        synchronized (lock) {
            return gpsLatitude;
        }
    }

    public static void setMarginX(float value) {
        synchronized (lock) {
            altitude4 = value;
        }
    }

    public static void setStepCounterTotal(int value) {
        synchronized (lock) {
            stepCounterTotal = value;
        }
    }

    public static void setTripDistance(float value) {
        synchronized (lock) {
            tripDistance = value;
        }
    }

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
            int dataOffset = readDirectoryEntry(raf, 0);
            // Nearest entry by the sum of the coordinate differences
            for (int i = 0; i < segCount; i++) {
                int x = raf.readInt();
                int y = raf.readInt();
                int d = (lat >= x ? lat - x : x - lat) + (lng >= y ? lng - y : y - lng);
                if (d < bestScore) {
                    bestScore = d;
                    bestIdx = i;
                }
                raf.seek(dataOffset);
                dataOffset = raf.readInt();
            }
        } catch (IOException e2) {
            e2.printStackTrace();
        }
        int[] dirs = {bestIdx, bestScore};
        int idx = dirs[0];
        int bestScore2 = dirs[1];
        int bestIdx2 = idx;
        loadRecord(raf, destBlock, bestIdx2, secondaryPath, flags, false, sampleBuffer);
        return bestScore2;
    }

    // Loads record index of a track file into record, with the climb statistics up to it
    public static void loadRecord(String path, TelemetryFrame record, int index, String way, boolean fromStart) {
        loadRecord(openFile(path), record, index, way, way, fromStart, new float[5]);
    }

    public static void loadRecord(RandomAccessFile raf, TelemetryFrame destBlock, int bestIdx2, String secondaryPath, String flags, boolean fromStart, float[] sampleBuffer) {
        try {
            if (secondaryPath.startsWith("R") || secondaryPath.startsWith("A")) {
            }
            else sampleBuffer[0] = accumV;
            long timestamp = computeClimbStats(raf, bestIdx2, flags, fromStart, sampleBuffer);
            readDirectoryEntry(raf, bestIdx2);
            destBlock.deviceName = secondaryPath;
            destBlock.mode =  (bestIdx2 + 1);

            destBlock.flags = raf.readInt();
            destBlock.status = raf.readInt();
            destBlock.distanceRaw = raf.readInt();
            destBlock.timestampMillis = raf.readLong();
            destBlock.tenths = raf.readShort();
            destBlock.windRaw = raf.readShort();
            destBlock.signalStrength = raf.readByte();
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
            destBlock.noiseLevel = raf.readByte();
            destBlock.unsignedByte = raf.readByte();
            destBlock.oxygenation = raf.readByte();
            destBlock.fractionByte = raf.readByte();

            destBlock.heading = sampleBuffer[0];
            destBlock.rollFloat = sampleBuffer[1];
            destBlock.roll = sampleBuffer[2];
            destBlock.pitch = sampleBuffer[3];
            destBlock.voltage = sampleBuffer[4];

            readTrackHeader(raf, destBlock, flags);
            bleRetryCount = (int) (destBlock.timestampMillis - timestamp);

            raf.close();
        } catch (IOException e) {
            e.printStackTrace();
            Log.e("ZZZ", "Erreur Lecture Fichier - ");
        }

    }

    public static String padValue(float value) {
        int truncated = (int)(value + 0.5f);
        StringBuilder sb = new StringBuilder("  ");
        if (truncated < 10) {
            sb.append("    ");
        }
        sb.append(truncated);
        return sb.toString();
    }

    public static String rangeStatus(float value) {
        if (value < 833.85f) {
            return "Anormale";
        }
        if (value > 1128.2f) {
            return "Anormale";
        }
        return "Normale";
    }

    public static String compassDirection(float angle) {
        float normalised = (angle < 0) ? (360.0f + angle) : angle;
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
            raf.seek(position + 206);
            return raf.readByte();
        } catch (IOException e) {
            e.printStackTrace();
            return 0;
        }
    }

    public static void closeQuietly(Closeable closeable) {
        if (closeable == null) {
            return;
        }
        try {
            closeable.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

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
            return screenWidth <= 3840 ? 105 : 34;
        }
    }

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
                Arrays.sort(trackFiles);
            }
            // Entries are 14 bytes wide; the index is read from the end of the entry
            long entryPos = indexFile.getFilePointer();
            indexFile.seek(trackIndex * 14L + entryPos - 6L);
            if (trackFiles != null) {
                trackName = trackFiles[indexFile.readShort()].getName();
            }
            indexFile.close();
        } catch (IOException e) {
            e.printStackTrace();
        }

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
            String baseName = trackName.substring(0, trackName.length() - 11);
            return baseName + mode;
        }
    }

    public static String buildModeLabel(int i, int i2) {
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
            level = Integer.parseInt(modeStr.substring(3, 4));
        }
        if (height == 5) {
            level = Integer.parseInt(modeStr.substring(3, 5));
        }
        return height > 3 ? tables[selector][level] : 1;
    }

    public static String arrowForCode2(byte code) {
        String arrow = "";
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
            default:
                str = "?_   : ";
                break;
        }
        borg.append(str);
        return borg.toString();
    }

    public static float absDelta(float f, float f2) {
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
        double dAlt = altDelta;
        double baseAlt = altitude;
        double dLngRaw = lng2 - lng1;
        double latSum = lat1 + lat2;
        double latRad = Math.cos(latSum * 1.7453292519943295e-08 / 2.0);
        double dLng = latRad * dLngRaw * 1.7453292519943295e-08;
        double dLatRaw = lat2 - lat1;
        double dLat = dLatRaw * 1.7453292519943295e-08;
        if (flat == 1) {
            dAlt = 0.0;
            baseAlt = 0.0;
        }
        double radius = baseAlt + 6371000.0;
        return (float) Math.sqrt(dAlt * dAlt + (dLat * dLat + dLng * dLng) * radius * radius);
    }

    public static float computeBearing(double lat1, double lat2, double lng1, double lng2) {
        double y = ((6371000 * ((Math.PI * (lng2 - lng1)) / 180.0d)) * Math.cos((Math.PI * (lat1 + lat2)) / 360.0d));
        double x = (6371000 * (Math.PI * (lat2 - lat1))) / 180.0d;
        double angle = Math.atan2(y, x) * 180.0d / Math.PI;
        if (angle < 0.0d) {
            angle += 360.0d;
        }
        return (float) (angle >= 360.0d ? angle - 360.0d : angle);
    }

  public static short countHzB = 209, countHzC = 2240, bodyWeightMode = 94;

  public static int pressureIndex = 0, initialIndex = 0, intervalCounter = 0, fps = 1, gpsSatellites = 0, recordingCount = 0, missionSeconds = Integer.MAX_VALUE, altitudePressure = 0, defaultInclination = 90, recordingType = 0;
   
  public static float baseElevation = 0, altitudeFactor = 1, locationAccuracy = 15;

  public static double  gpsLongitude = 0;

  public static long modePeriod = 0, timeLapsePeriod = 0, recordingPeriod = 1000L, timeOut2 = 60L;

  public static boolean  bodyWeightMode2 = false, gpsCheckMode = false,
   populated = false, timeLapseEnabled = false, modalHandled = false;

/*====================================================================================================*/
// Code la source de localisation (GPS=1, réseau=2, GPS+NET=4) et ajoute les drapeaux en attente (8, 16, 32, 64)
public static byte getLocStateByte(String locProvider)
{ int state = 0;
 
  if (locProvider.startsWith("GPS") && !locProvider.startsWith("GPS+")) state += 1;      // GPS pur
  else if (locProvider.startsWith("NET"))       state += 2;                               // réseau
  else if (locProvider.startsWith("GPS+"))      state += 4;                               // GPS+NET
  synchronized (lock)
  { if (debug) {debug = false; state += 8;}
    if (populated) {populated = false; state += 16;}
    if (enabledB) {enabledB = false; state += 32;}
    if (enabledC) {enabledC = false; state += 64;}
  }
  return (byte)state;
}

/*====================================================================================================*/
// Retourne le nombre de fichiers .bin du dossier /usr/wk/<dir> commençant par filePrefix.
// withAccel != 0 : compte aussi les fichiers accéléro.
// Suffixes GUI : "-gui-usr-to.bin", "-gui-usr-rd.bin", "-gui-usr-fr.bin"
// Suffixes accéléro : "-acc-usr-to.bin", "-acc-usr-rd.bin", "-acc-usr-fr.bin"
public static int countUserFiles(int withAccel, String dir, String filePrefix)
{ int total = 0;
  String prefix  = TextFormatter.join("/usr/wk/", dir);
  File   checkDir = new File(AppConfig.getBaseFolder(), prefix);
  File[] files    = checkDir.listFiles();
  int    nFiles   = files != null ? files.length : 0;
  String fn;
  for (int k = 0; k < nFiles; k++)
  { fn = files[k].getName().toLowerCase(Locale.ENGLISH);
    if (withAccel != 0 && fn.startsWith(filePrefix))
    { if (fn.endsWith("-acc-usr-to.bin")) total++;
      if (fn.endsWith("-acc-usr-rd.bin")) total++;
      if (fn.endsWith("-acc-usr-fr.bin")) total++;
    }
    if (fn.startsWith(filePrefix))
    { if (fn.endsWith("-gui-usr-to.bin")) total++;
      if (fn.endsWith("-gui-usr-rd.bin")) total++;
      if (fn.endsWith("-gui-usr-fr.bin")) total++;
    }
  }
  // Aucun fichier trouvé : suffixes sans préfixe "gui"/"acc"
  if (total == 0 && withAccel != 0)
  { for (int k = 0; k < nFiles; k++)
    { fn = files[k].getName().toLowerCase(Locale.ENGLISH);
      if (fn.startsWith(filePrefix))
      { if (fn.endsWith("-usr-to.bin")) total++;
        if (fn.endsWith("-usr-rd.bin")) total++;
        if (fn.endsWith("-usr-fr.bin")) total++;
      }
    }
  }
  return total;
}

/*====================================================================================================*/
// Retourne le nombre d'enregistrements associés à une note (vidéo/audio/texte).
public static int countRecordings(String dir, String noteID, String mediaExt)
{ int    total = 0;
  File   checkDir = new File(AppConfig.getBaseFolder(), buildDataPath(dir));
  File[] files    = checkDir.listFiles();
  int    nFiles   = files != null ? files.length : 0;
  String fn;

  for (int k = 0; k < nFiles; k++)
  {
    fn = files[k].getName().toLowerCase(Locale.ENGLISH);

    if (fn.startsWith(noteID))
    {
      int len = fn.length();
      // Format avec 20 caractères après l'ID
      boolean longForm = len > 20 ? fn.substring(0, len - 20).equalsIgnoreCase(noteID) : false;

      if (mediaExt.equals(".3gp"))
      {
        // Format "-rec-xx.3gp" : 11 caractères après l'ID
        if (fn.endsWith("-rec-to.3gp") || fn.endsWith("-rec-fr.3gp") || fn.endsWith("-rec-rd.3gp"))
        { if (len <= 11) continue;
          if (len - 11 != noteID.length()) continue;
        }
        else if (len <= 20 || !fn.endsWith(mediaExt) || !longForm)
        { continue; }
      }
      else if (mediaExt.equals(".txt") && len > 11)
      {
        if (!fn.endsWith(".txt")) continue;
      }
      else if (len >= 20)
      {
        // 20 caractères après l'ID, sinon format "-rec-xx.mp4" (11 caractères après l'ID)
        if (!fn.endsWith(mediaExt) || fn.length() - 20 != noteID.length())
        { if (len - 11 != noteID.length()
              || !fn.endsWith("-rec-rd.mp4") && !fn.endsWith("-rec-to.mp4") && !fn.endsWith("-rec-fr.mp4")) continue;
        }
      }
      else if (len - 11 != noteID.length()
          || !fn.endsWith("-rec-rd.mp4") && !fn.endsWith("-rec-to.mp4") && !fn.endsWith("-rec-fr.mp4"))
      { continue; }

      total++;
    }
  }
  return total;
}

/*====================================================================================================*/
// Accesseurs synchronisés
public static short getRecordingMode()  { synchronized (lock) { return gain2;   } }
public static int   getRecordingCount(){ synchronized (lock) { return errorCount;     } }
public static int   getSensorState()   { synchronized (lock) { return gpsSatellites;    } }
/*====================================================================================================*/
// Méthodes d'affichage des préférences
public static String getRecordingTypeName(int val)
{ return val == 0 ? "Bruit" : val == 1 ? "Audio LQ" : val == 2 ? "Audio HQ" :
         val == 3 ? "Vidéo SD" : val == 4 ? "Time Lapse" : val == 5 ? "Photo Récurrente" :
         val == 6 ? "Photo R. + Audio LQ" : val == 7 ? "Photo R. + Audio HQ" : val == 8 ? "Rien" : "";
}

public static String getActivityName(int val)
{ return val == 0 ? "HIKE" : val == 1 ? "JOGG" : val == 2 ? "CROSS" : val == 3 ? "TREK" :
         val == 4 ? "SNOW" : val == 5 ? "SKI" : val == 6 ? "SKATE" : val == 7 ? "BIKE" : val == 8 ? "SWIM" :
         val == 9 ? "CAR" : val == 10 ? "TRAIN" : val == 11 ? "BOAT" : val == 12 ? "FLY" : val == 13 ? "MOTO" : "NC";
}

public static String getActivityShortName(int val) 
{ return val == 0 ? "Rando" : val == 1 ? "  Jogg  " : val == 2 ? " Cross " : val == 3 ? "  Trek  " : 
         val == 4 ? " Snow " : val == 5 ? "   Ski   " : val == 6 ? " Skate " : val == 7 ? " Vélo " : val == 8 ? " Nage " : 
         val == 9 ? " Voiture " : val == 10 ? "Train" : val == 11 ? "Naval" : val == 12 ? "   Fly   " : val == 13 ? " Moto " : "NC";
}

/*====================================================================================================*/
public static void setUserMode()
{ synchronized (lock) { active2 = false; bodyWeightMode2 = true; gpsEnabled = false; }
}

/*====================================================================================================*/
// Méthodes de mutation des préférences
public static void setFormat(int val)
{ synchronized (lock) { format = val; }
}

public static void setPageIndex (int val)
{ synchronized (lock) { indexOffset = val; }
}

public static void setScaleFactor(float mod)
{ synchronized (lock) { scaleFactor = mod; }
}

public static void markPending()
{ synchronized (lock) { enabledB = true; }
}

public static void resetModeFlags()
{ synchronized (lock) { active2 = true; bodyWeightMode2 = false; gpsEnabled = false; }
}

/*====================================================================================================*/
// Charge les préférences depuis config-data.txt (créé s'il n'existe pas)
// mode == 1 : lit aussi autoSave et les champs de fin de fichier
// Retourne 0=OK, 1=FileNotFoundException, 2=IOException, 3=NumberFormatException

public static int loadConfig(Context ctx, int mode)
{ int result = 0;

  File[] dirs = ctx.getExternalFilesDirs("");
  String fPath = dirs[0].getPath() + "/ref/md/config-data.txt";

  BufferedReader br = null;
  try
  {

    if (!new File(fPath).exists()) saveSettings(fPath);

    br = new BufferedReader(new FileReader(fPath));
    String ligne;
    int max = 10, max2 = 20;

    int altMode = Integer.parseInt(br.readLine()); if (altMode < max && altMode >= 0) altitudeMode = altMode;

    int cm = Integer.parseInt(br.readLine());
    if (cm != 170) { heightCm = cm; float hm = cm / 100.f; synchronized (lock) { heightMeters = hm; } }

    int gen = Integer.parseInt(br.readLine()); if (gen <= max2 && gen >  0) gender = gen;
    int du  = Integer.parseInt(br.readLine()); if (du  >= 0   && du  <= 1) distanceUnit = du;
    int fmt = Integer.parseInt(br.readLine()); if (fmt >= 0   && fmt <= 7) format = fmt;

    intervalCurrent = displayIndex = Integer.parseInt(br.readLine());
    int ni = Integer.parseInt(br.readLine()); interval      = ni == 0 ? 1 : ni;
    int nd = Integer.parseInt(br.readLine()); intervalMillis = (nd == 0 ? 1 : nd) * 1000L;
    temperatureUnit = Integer.parseInt(br.readLine());

    bodyWeight = Float.parseFloat(br.readLine());
    ratio      = Float.parseFloat(br.readLine());
    altitude3  = cadence2 = Float.parseFloat(br.readLine()); updateSeaLevelPressure();

    languageIndex = Integer.parseInt(br.readLine());
    if (languageIndex < 0 || languageIndex > 4) languageIndex = 0;

    setGravityThreshold (Float.parseFloat(br.readLine()));
    setZoom    (Float.parseFloat(br.readLine()));
    setHeaderWidth(Float.parseFloat(br.readLine()));
    setUpperLimit(Float.parseFloat(br.readLine()));

    elevationGain = (int) Float.parseFloat(br.readLine());
	
	ligne = br.readLine(); description    = ligne;
    ligne = br.readLine(); deviceAddress = ligne;

	maxLevel    = Float.parseFloat(br.readLine());

    missionSeconds = Integer.MAX_VALUE;

    ligne = br.readLine(); storageType = ligne;

    int dm = Integer.parseInt(br.readLine()); if (dm >= 0 && dm <= 5) displayMode = (short) dm;

    timeoutSeconds       = Integer.parseInt(br.readLine());
    decayFactor           = Float.parseFloat(br.readLine());
    activeTrackId = (int) Math.abs(altitudeToPressure(decayFactor * 1000) - 1013.25f);

    hrZone  = Short.parseShort(br.readLine());
    azimuthMode = Short.parseShort(br.readLine());
	
	ligne = br.readLine();
    setServerUrl(ligne);
	ligne = br.readLine();
    setBluetoothFolder(ligne);
	ligne = br.readLine();
    setDownloadFolder(ligne);
	ligne = br.readLine();
    setSharePath(ligne);
	ligne = br.readLine();
    setApiKey(ligne);
	
    if (mode == 1)
    { int as = Integer.parseInt(br.readLine()); 
      if (as == 0) autoSave = true; 
      else         autoSave = false; 
    } 
	else                         br.readLine();
	
    int am = Short.parseShort(br.readLine()); if (am == 0) autoMode2 = true; else autoMode2 = false;

    powerMode = Short.parseShort(br.readLine()); 
	
    if (mode == 1)
    { homeLatitude         = Float.parseFloat(br.readLine());
      homeLongitude         = Float.parseFloat(br.readLine());
      minHeartRate          = Integer.parseInt(br.readLine());
      defaultTilt          = Integer.parseInt(br.readLine());
      gpsAccuracy    = Float.parseFloat(br.readLine());
	  ligne = br.readLine(); initialPhase = ligne;
	  ligne = br.readLine(); notes = ligne;
	  ligne = br.readLine(); filePath = ligne; 		
    }
    br.close();
  }

  catch (FileNotFoundException e)
  { Log.e("ZZZ", " FileNotFoundException : ", e); e.printStackTrace(); result = 1; }
  catch (IOException         e)
  { Log.e("ZZZ", " IOException : ", e); e.printStackTrace(); result = 2; }
  catch (NumberFormatException | NullPointerException e)
  { Log.e("ZZZ", " NumberFormatException : ", e); e.printStackTrace(); result = 3; }
  finally
  { closeQuietly(br); }

  return result;
}

/*====================================================================================================*/
// Retourne le texte de statut.
public static String getStatus()
{ synchronized (lock) { return statusText2; }
}

/*====================================================================================================*/
// Retourne le sous-chemin du dossier de données selon le mode actuel.
// Mode REF : /ref/md/ | Mode USR : /usr/md/
public static String buildDataPath(String type2)
{ StringBuilder sb = new StringBuilder("/");
  // "ref/" is used only when the library starts with "R" and both mode flags are off. setUserMode
  // switches to "usr/" and resetModeFlags switches back.
  if (getRefMode().startsWith("R") && !bodyWeightMode2 && !gpsEnabled) sb.append("ref/"); else sb.append("usr/");
  return TextFormatter.appendToString(sb, "md/", type2);
}
	public static float cadenceRate = 0f;
	public static boolean autoAltitude = true;
	public static long elapsedTime = 0;
	public static String listLabels = "";
	public static String strTrackData = "";
	public static short parsedNmeaRate = 0;
	public static boolean permissionsGranted = false;
	public static boolean toggleGps = false;
	public static int locationUpdateInterval = 333;
	public static short stepRate = 94;
	public static boolean toggleBLE = false;
	public static boolean connectionActive = false;
	public static int dataGraphId = 0;
	public static int journeyDuration = 0;
	public static boolean dataGraphy = false;
	public static String dataSeries = "Phase Initiale";
	public static String strCalGpsTitle = "";
	public static int defaultField = 0;

	public static void loadRouteMarkers(
			Context context,
			GoogleMap viewModel,
			boolean moveCamera) {

		String fileTo = AppConfig.filePath;
		String fileFrom = fileTo;
		BitmapDescriptor redCircle = BitmapDescriptorFactory.fromResource(com.lorlevia.R.drawable.ic_red_circle);
		BitmapDescriptor blueCircle = BitmapDescriptorFactory.fromResource(com.lorlevia.R.drawable.ic_blue_circle);
		int markerId = 0;
		// When set, both legs are read from the TO file
		boolean singleFile = false;
		if (moveCamera) {
			viewModel.clear();
			loadTrajetCenter(context, viewModel, AppConfig.strCalGpsTitle, false);
		}

		if (AppConfig.initialPhase.endsWith("\u2191")) {
			fileFrom = fileTo.replace("-to.bin", "-fr.bin");
			singleFile = fileTo.equals(fileFrom);
		}
		else if (AppConfig.initialPhase.endsWith("\u21ba")) {
			singleFile = true;
		}
		else if (AppConfig.initialPhase.endsWith("\u2193")) {
			fileFrom = fileTo.replace("-to.bin", "-fr.bin");
		}
		else if (AppConfig.initialPhase.endsWith("-fr.bin")) {
			// Do nothing
		}

		RandomAccessFile raf_to = openFile(fileTo);
		RandomAccessFile raf_fr = openFile(fileFrom);

		LatLngBounds.Builder boundsBuilder = new LatLngBounds.Builder();
		int tp_count, nextPosition;
		short firstLegCount;

		try {
			raf_to.seek(0);
			tp_count = raf_to.readShort();

			if (tp_count == 0)
				tp_count = raf_to.readInt();

			raf_to.seek(38);  // point count of the first leg when both legs share one file
			firstLegCount = raf_to.readShort();
			raf_to.seek(0);

			if (singleFile)
				tp_count = firstLegCount;

			AppConfig.countD = firstLegCount;
			nextPosition = readDirectoryEntry(raf_to, 0); // read first offset
		} catch (IOException e) {
			e.printStackTrace();
			return;
		} catch (NullPointerException ex) {
			ex.printStackTrace();
			return;
		}

		try {
			while (tp_count-- != 0) {
				double LatTo = raf_to.readInt();
				LatTo = LatTo / 1E6;
				double LngTo = raf_to.readInt();
				LngTo = LngTo / 1E6;
				LatLng latLng1 = new LatLng(LatTo, LngTo);
				MarkerOptions icon1 = new MarkerOptions();
				icon1.position(latLng1);
				icon1.title(String.valueOf(++markerId));
				icon1.snippet("T");
				icon1.icon(redCircle);
				viewModel.addMarker(icon1).showInfoWindow();
				boundsBuilder.include(latLng1);
				raf_to.seek(nextPosition);
				nextPosition = raf_to.readInt();
			}

			raf_fr.seek(0);
			int fr_count = raf_fr.readShort();

			if (fr_count == 0)
				fr_count = raf_fr.readInt();

			if (singleFile)
				fr_count -= firstLegCount;
			else
				nextPosition = readDirectoryEntry(raf_fr, 0);

			RandomAccessFile raf_return = singleFile ? raf_to : raf_fr;

			while (fr_count-- != 0) {
				double LatFr = raf_return.readInt();
				LatFr = LatFr / 1E6;
				double LngFr = raf_return.readInt();
				LngFr = LngFr / 1E6;
				LatLng latLng2 = new LatLng(LatFr, LngFr);
				MarkerOptions icon2 = new MarkerOptions();
				icon2.position(latLng2);
				icon2.title(String.valueOf(++markerId));
				icon2.snippet("F");
				icon2.icon(blueCircle);
				viewModel.addMarker(icon2).showInfoWindow();
				boundsBuilder.include(latLng2);
				raf_return.seek(nextPosition);
				nextPosition = raf_return.readInt();
			}

			raf_to.close();
			raf_fr.close();

			compareTripFiles(context, fileTo, fileFrom);

			viewModel.moveCamera(CameraUpdateFactory.newLatLngBounds(boundsBuilder.build(), 0));
		} catch (IOException e) {
			e.printStackTrace();
		} catch (NullPointerException ex) {
			ex.printStackTrace();
		}
	}

	public static String buildFilePath(int caseSwitch) {
		String pathFileName;
		synchronized (lock) {
			StringBuilder stringBuilder = new StringBuilder(getBaseFolder().getAbsolutePath()).append("/");

			if (hasFix()) {
				if (AppConfig.refMode.startsWith("U")) {
					stringBuilder.append("usr/wk/");
					stringBuilder.append(getRegionDir())
							.append(AppConfig.deviceName).append("-usr");
				} else {
					stringBuilder.append("ref/wk/");
					stringBuilder.append(getRegionDir())
							.append(AppConfig.deviceName).append("-ref");
				}
			} else {
				if (isMetricEnabled()) {
					if (AppConfig.refMode.startsWith("R")) {
						stringBuilder.append("ref/wk/");
						stringBuilder.append(getRegionDir())
								.append(AppConfig.deviceName).append("-ref");
					} else {
						stringBuilder.append("usr/wk/");
						stringBuilder.append(getRegionDir())
								.append(AppConfig.deviceName).append("-usr");
					}
				} else {
					if (AppConfig.refMode.startsWith("U")) {
						stringBuilder.append("usr/wk/");
						stringBuilder.append(getRegionDir())
								.append(AppConfig.deviceName).append("-usr");
					} else {
						stringBuilder.append("ref/wk/");
						stringBuilder.append(getRegionDir())
								.append(AppConfig.deviceName).append("-ref");
					}
				}
			}
			switch (caseSwitch) {
				case 1:
					pathFileName = stringBuilder.append("-to.bin").toString();
					break;
				case 2:
					pathFileName = stringBuilder.append("-fr.bin").toString();
					break;
				default:
					pathFileName = stringBuilder.append("-rd.bin").toString();
					break;
			}
		}
		return pathFileName;
	}

	public static float getAltitude2() {
		synchronized (AppConfig.lock) {
			float rounded = (int) ((AppConfig.altitude2 * 10f) + 0.5f);
			return (float) rounded / 10;
		}
	}

	// Standard atmosphere barometric formula, result in hPa
	public static float altitudeToPressure(float referenceAltitude) {
		double p0 = 1013.25;
		double T  = 288.15;
		double L  = 0.0065;    // Temperature lapse rate
		double exponent = 5.255781;
		return (float) (Math.pow(1.0 - (double) referenceAltitude * L / T, exponent) * p0);
	}

	public static void setDisplayIndex(int index) {
		synchronized(AppConfig.lock) {
			AppConfig.displayIndex = index;
		}
	}

	public static int readIntAt(RandomAccessFile raf, int index) {
		long casted = index;

		try {
			raf.seek(casted);
			return raf.readInt();
		} catch (IOException e) {
			Log.e("ZZZ", "Next Access Exception");
			e.printStackTrace();
		}
		return 256;
	}

    /** Gravity-field alarm threshold in m/s² (settings line 14, request code 5). */
    public static float gravityThreshold = 2.0f;
    /** Fields published by SensorActivity and the other screens. */
    public static float gravityX = 0f;
    public static float gravityY = 0f;
    public static float gravityZ = 0f;
    public static long timestampMillis = 0L;
    /** Accuracy in metres of the last GPS fix (gpsAccuracy is the map zoom). */
    public static float currentAccuracy = 0f;
    public static long storedAltitudeMs = 0L;
    public static int mode2 = 1;
    public static boolean nmeaValid = false;
    public static boolean nmeaTransitRunning = false;
    public static int bufferSize = 0;
    public static UUID appUuid = null;
    public static int cumulativeHeaderSize = 0;
    public static int initialAltitude = 0;
    public static float trackOffset = 0f;
    public static float pendingTrackOffset = 0f;
    public static String currentNotePath = "";
    public static boolean flagReceptionGps = false;

    public static double getGpsLongitude() {
        synchronized (lock) {
            return gpsLongitude;
        }
    }

    public static float getTripDistance() {
        synchronized (lock) {
            return tripDistance;
        }
    }

    // Activity mode code (settings line 6); 11 is the marine mode.
    public static byte getWeatherCode() {
        synchronized (lock) {
            return (byte) displayIndex;
        }
    }

    public static float getRatio() {
        synchronized (lock) {
            return gravityThreshold;
        }
    }

    public static void setGravityThreshold(float value) {
        synchronized (lock) {
            gravityThreshold = value;
        }
    }

    // Magnetic field by channel (0 magnitude, 1 to 3 the axes), stored in tenths of µT by setChannelValue.
    public static float getRatio(int channel) {
        return getChannelValue(channel);
    }

    public static boolean isMetricEnabled() {
        synchronized (lock) {
            return active2;
        }
    }

    public static long getLastUpdate() {
        synchronized (lock) {
            return timestampMillis;
        }
    }

    public static void setTimestampMillis(long value) {
        synchronized (lock) {
            timestampMillis = value;
        }
    }

    public static long getSessionStartTime() {
        synchronized (lock) {
            return storedAltitudeMs;
        }
    }

    public static void setStoredAltitudeMs(long value) {
        synchronized (lock) {
            storedAltitudeMs = value;
        }
    }

    public static void setFileTimestamp(long value) {
        synchronized (lock) {
            endTimeMillis = value;
        }
    }

    public static void setLockIndex(int value) {
        synchronized (lock) {
            gpsMode = value;
        }
    }

    public static void setMode2(int value) {
        synchronized (lock) {
            mode2 = value;
        }
    }

    public static void setPointCount(int value) {
        synchronized (lock) {
            pointCount = value;
        }
    }

    public static void setActive(boolean value) {
        setPaused(value);
    }

    public static void setCounter(int value) {
        synchronized (lock) {
            countB = value;
        }
    }

    public static void setCurrentSpeed(float value) {
        synchronized (lock) {
            currentSpeed = value;
        }
    }

    public static void setCursor(int x, int y) {
        synchronized (lock) {
            cursorX = x;
            cursorY = y;
        }
    }

    public static void setDeviceName(String value) {
        synchronized (lock) {
            deviceName = value;
        }
    }

    public static void setDisplayMode(int value) {
        synchronized (lock) {
            displayFlag = value;
        }
    }

    public static int getDisplayFlag() {
        synchronized (lock) {
            return displayFlag;
        }
    }

    public static int getPopupMode() {
        return getDisplayFlag();
    }

    public static String getPopupText() {
        synchronized (lock) {
            return dateText;
        }
    }

    public static String getSportLabel() {
        synchronized (lock) {
            return detailReport;
        }
    }

    public static void setTolerance(float value) {
        synchronized (lock) {
            ratio = value;
        }
    }

    // SpO2 in percent, read back by getModeCode.
    public static void setSportCode(byte value) {
        synchronized (lock) {
            byteCode = value;
        }
    }

    public static void updateGravity(float x, float y, float z) {
        synchronized (lock) {
            gravityX = x;
            gravityY = y;
            gravityZ = z;
        }
    }

    public static void logLocationLoss(String source, float accuracy) {
        Log.w("ZZZ", "Perte Localisation " + source + " (" + accuracy + " m)");
    }

    // The online guide is found at the web address kept in the settings (line 28).
    public static String getHelpDir() {
        return getServerUrl();
    }

    // Seeks to the record found through the directory chain and returns its offset.
    public static int seekRecord(RandomAccessFile file, int index) {
        int offset = readDirectoryEntry(file, index);
        try {
            file.seek(offset);
        } catch (IOException e) {
            e.printStackTrace();
        }
        return offset;
    }
}
