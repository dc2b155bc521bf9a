package app.listeners;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.location.Address;
import android.location.Geocoder;
import android.media.AudioAttributes;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.MediaRecorder;
import android.os.Build;
import android.os.Debug;
import android.util.Log;
import android.widget.PopupWindow;
import android.widget.Toast;
import com.lorlevia.R;
import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.List;
import java.util.Locale;

/**
 * Holds process-wide telemetry state in static fields. The accessors synchronize on lock, but
 * direct field access from elsewhere does not.
 */
public abstract class TelemetryUtils {

    public static String regionDir = "REGIONS/";

    /**
     * Monitor for all accessors in this class. Java monitors are reentrant, so one locked accessor
     * can call another.
     */
    public static final Object lock = new Object();

    public static int sampleCount = 0;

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

    public static int countA2 = 0, mode = 0;
    /**
     * minValue starts at -256, the value getSlope and describeSlope treat as "no slope".
     */
    public static float minValue = -256.0f, avgSpeed2 = 0.0f, bearing = 0.0f;

    public static String errorLabel = "\u274c";
    public static float altitude = 0.0f;

    public static int lapCount = 0;
    public static long lastStamp = 0, cadenceTotal = 0, elapsedMillis = 0, energySum = 0, distanceSum = 0, elapsedSum = 0, elapsed = 0;

    public static final short[] sampleBuffer = new short[2992];

    public static StringBuilder logBuilder = new StringBuilder();

    public static String deviceName = "";
    public static long endTime = 0;
    public static boolean paused = false;

    public static short axisX = 0, avgHumidity = 0, axisXRaw = 0, axisMain = 0;
    public static short avgSpeed = 0;
    public static short smoothedSpeedV2 = 0;
    public static float filterX = 0.0f, currentTemp = 0.0f, filterZ = 0.0f, filterW = 0.0f;

    /**
     * 1013.25 is the standard sea-level pressure in hPa. heightMeters and heightCm have separate
     * setters, and neither setter updates the other field.
     */
    public static float seaLevelPressure = 1013.25f, heightMeters = 1.7f;
    public static int heightCm = 170;
    public static boolean bodyWeightEnabled = false, gpsEnabled = false, calibrated2 = false;
    public static float heading = 0.0f;
    public static int delay = 333;

    public static short cadence = 94;
    public static int altitudeMode = 0;
    public static String refMode = "REF";
    public static final int[] frameHistogram = new int[2992];
    public static final int[] rawValuesB = new int[2992];

    public static float scaleFactor = 1.0f;

    public static boolean flagA = false, calibrated = false, debugMode = false;

    public static int countA = 0, errorCount = 0;

    public static float accumX = 0.0f, maxSpeed = 0.0f;

    public static String description = "", deviceAddress = "";
    public static byte byteCode = 0;

    public static boolean active = true;
    public static short endSpeed = 0;
    public static int countI = 0;
    public static boolean doneFlag = false;
    public static short displayMode = 0;
    public static int countJ = 0;
    public static short direction = 0;
    public static boolean autoMode2 = true;
    public static TelemetryFrame currentRecord = null;
    public static String errorText = "";
    public static boolean keepScreenOn = false;
    public static boolean audioFlag = false, guiFlag = false;
    public static map.MapMarker recorder = null;
    public static boolean allowFlag = true;
    public static MediaRecorder mediaRecorder = null;
    public static int bitrate = 0, countR = 0, altitudeInt = 0;
    public static PopupWindow popup;
    public static Toast toast;

    public static void dismissPopup() {
        // Clearing the field makes a second call a no-op.
        if (popup != null) {
            popup.dismiss();
            popup = null;
        }
    }

    /**
     * Turns one raw short reading into a float; connectOption picks the scaling (1, 2, or anything
     * else).
     */
    public static float readSpeed(int categorySelector, int connectOption) {
        synchronized (lock) {

            // Selector 0 or any unknown selector reads axisMain, 1 reads axisX, 2 avgHumidity, 3
            // axisXRaw; only selector 0 can have its sign flipped.
            int sax = axisMain;
            if (categorySelector == 0 && connectOption >= 2 && axisXRaw >= 0) {
                // At the edge of the short range, negating -32768 gives 32768, which the cast
                // wraps back to -32768.
                sax = (short) -axisMain;
            }

            if (categorySelector == 1) sax = axisX;
            if (categorySelector == 2) sax = avgHumidity;
            if (categorySelector == 3) sax = axisXRaw;

            if (connectOption == 1) {
                // Two implied decimals: 1234 returns 12.34.
                return sax / 100.0f;
            }
            if (connectOption == 2) {
                // Multiplying by 10 keeps tenths before the int cast truncates toward zero: sax =
                // 5000 gives 13.89, cast to 13, returned as 1.3.
                float speedSource = (1f * sax * 10f / 3600f);
                return (int) (speedSource ) / 10.0f;
            }
            // Conversion for every other connectOption; 628.31854 is 200π, and the +0.5 rounds
            // before the int cast truncates. sax = 1000 gives 95.49 + 0.5 = 95.99, cast to 95,
            // returned as 9.5; sax = -1000 gives -94.99, cast to -94, returned as -9.4.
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

        // This check only picks which toast is shown; the code goes on to the connection attempt
        // either way.
        if (!activity.getPackageManager().hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE)) {
            showDelayedToast(activity, "BLE Non Supporté !", 1, 2000);
        } else {
            showDelayedToast(activity, "Bluetooth Connecté !", 2, 2000);
        }

        final GattCallback mGattCallback = new GattCallback(activity, mAdapter);

        // An empty or malformed deviceAddress stops here, before getRemoteDevice, which throws
        // IllegalArgumentException for a bad address.
        if (!BluetoothAdapter.checkBluetoothAddress(deviceAddress)) {
            showDelayedToast(activity, "Adresse Bluetooth Invalide : " + deviceAddress, 1, 0);
            return;
        }
        BluetoothDevice device = mAdapter.getRemoteDevice(deviceAddress);
        try {
            // autoConnect false asks for a direct connection rather than a background one. A
            // missing Bluetooth permission shows up as SecurityException, and the method then
            // returns before the device toast and the log line.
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
        // The distance bands end at 6000, 12000 and 18000, scaled by 5 when mode2 is 5 (30000,
        // 60000, 90000). Only sex 0 takes totalAscent into account; any other value gets one fixed
        // label per band.
        if (distance < 6000.0f * f) {
            // For sex 0 in the shortest band, an ascent under 500 falls to the outer else and
            // gives "Facile". A NaN ascent passes this test but matches no inner branch, so it
            // returns "?".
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
                // The two longer bands use ascent steps of 350, 700 and 1050 instead of 500, 1000
                // and 1500.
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
        // Reached only for a NaN distance, since every comparison with NaN is false.
        return "?";
    }

    public static void setPaused(boolean value) {
        synchronized (lock) {
            paused = value;
        }
    }

    public static void cancelToast() {
        // Clearing the field makes a second call a no-op.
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
            // API 21 and below set the legacy stream type; newer versions describe the content
            // through AudioAttributes.
            if (Build.VERSION.SDK_INT <= 21) {
                mp.setAudioStreamType(AudioManager.STREAM_MUSIC);
            } else {
                mp.setAudioAttributes(new AudioAttributes.Builder()
                        .setContentType(AudioAttributes.CONTENT_TYPE_SPEECH)
                        .build());
            }
            // A missing file returns a player with no data source that is not prepared; only an
            // IOException returns null, so callers must handle both cases.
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

        // Inverse of parseWeather for codes 0 to 7; any other code gives "NC".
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
        // Mode 3 keeps "-rec-rd", the same suffix as mode 0.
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
            // Returns the shared static builder itself; only the flag and the counter change under
            // lock.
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
            // Rounds to the nearest ten for non-negative counts: 14 gives 1 and 15 gives 2.
            // Integer division truncates toward zero, so -15 gives -1.
            return (sampleCount + 5) / 10;
        }
    }

    public static float getSlope() {
        synchronized (lock) {
            // -256 marks "no slope value". The 0.278 speed gate is about 1 km/h (0.278 × 3.6 =
            // 1.0), so the slope reads 0 when slow or moving backwards. Calling getSignedSpeed
            // while holding lock works because Java monitors are reentrant.
            if (minValue != -256.0f && getSignedSpeed() > 0.278f) {
                // Truncates toward zero to one decimal: 2.37 gives 2.3 and -2.37 gives -2.3.
                return (int) (10.0f * minValue) / 10.0f;
            }
            return 0.0f;
        }
    }

    public static String describeAddress(Context context, double latitude, double longitude, int addressMode) {
        String displayText = "Position Invalide !";
        // A latitude or longitude of exactly zero counts as no fix, so points on the equator or
        // the prime meridian are rejected too.
        if (latitude == 0.0 || longitude == 0.0) return displayText;
        Geocoder geocoder2 = new Geocoder(context, Locale.getDefault());
        try {
            List<Address> addresses2 = geocoder2.getFromLocation(latitude, longitude, 1);
            // An empty result keeps "Position Invalide !"; a geocoder IOException returns "Pas de
            // Service !" instead.
            if (addresses2 != null && addresses2.size() > 0) {

                Address address2 = addresses2.get(0);

                String street = "";
                String addressLine = "";
                if (address2.getAddressLine(0) != null) {
                    // Keeps only the text before the first comma of the first address line.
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
                    // With an empty street the text starts with " ,"; dropping two characters
                    // turns " , Paris " into " Paris ".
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
                    // When both parts are empty only a single space is left, which the length test
                    // catches.
                    if (displayText.contains("Unnamed") || displayText.length() <= 2) displayText = "Sans Légende";
                } else {
                    // Modes 4 and 7 or higher end up here; each missing field shows its slot digit
                    // 1 to 5 instead of text.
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
        // This is a prefix match, so "RAINY 12" still parses as 3. Unknown text returns 0, the
        // same as SUNNY, so the "NC" from weatherName comes back as 0. A null string throws
        // NullPointerException.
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
            // One implied decimal: 123 gives 12.3.
            return sampleCount / 10.0f;
        }
    }

    public static String describeSlope() {
        synchronized (lock) {
            StringBuilder descriptionBuilder = new StringBuilder("Pente ");
            if (minValue != -256.0f && getSignedSpeed() > 0.278f) {
                // The first indicator is used at or below -1, the second at or above 1, and the
                // third for anything between.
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
            return bodyWeightEnabled;
        }
    }

    // the package name's hash must match the stored value, and no debugger may be attached
    public static boolean checkPackage(Context context) {

        boolean flag = true;

        // File.hashCode depends only on the path string, here the bare package name, so this
        // compares a hash of that name with a number kept in resources.
        File file = new File(context.getApplicationInfo().packageName);
        long sign = file.hashCode();
        // parseLong throws NumberFormatException if the resource text is not a plain decimal long.
        long code = Long.parseLong(context.getResources().getString(R.string.main_name));
        if (sign != code) {
            showDelayedToast(context, "Package Non Identifié : " + file.hashCode(), 1, 15000);
            flag = false;
        }
        // An attached debugger fails the check even when the hash matches, and no toast is shown
        // in that case.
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
            int currentSpeed = (int) (3.6f * bearing);
            // The cast truncates: 1.38 m/s is 4.97 km/h, cast to 4, so the colour stays white; 15
            // m/s is 54 km/h, green. Negative values also stay white.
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
            // altitudeMode 1 or 4 reverses the sign, which also decides whether the speed gate in
            // getSlope and describeSlope passes.
            return (altitudeMode == 1 || altitudeMode == 4) ? -bearing : bearing;
        }
    }

    public static float maxOf(float a, float b) {
        return Math.max(a, b);
    }

    public static void setFilterW(float value) {
        synchronized (lock) {
            filterW = value;
        }
    }

    public static String buildAccPath(int recordMode3) {
        synchronized (lock) {
            final String fileSuffix;
            if (recordMode3 == 1) fileSuffix = "-acc-usr-to.bin";
            else if (recordMode3 == 2) fileSuffix = "-acc-usr-fr.bin";
            else fileSuffix = "-acc-usr-rd.bin";
            // The path is the base folder, then "/usr/wk/", the region dir and deviceName, then
            // the suffix, e.g. ".../usr/wk/REGIONS/<deviceName>-acc-usr-rd.bin". Modes other than
            // 1 and 2 use "rd". getRegionDir takes lock again, which the reentrant monitor allows.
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
            // Same layout as buildAccPath, with "gui" in the suffix.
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

        // Locale.US keeps the date digits ASCII whatever the device locale; format takes the Long
        // millis as a Number.
        final SimpleDateFormat formatDate = new SimpleDateFormat("dd/MM/yyyy", Locale.US);

        List<Sensor> deviceSensors = mSensorManager.getSensorList(Sensor.TYPE_ALL);
        // Sensors are numbered from 1, in list order.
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

            // Unmatched types, including vendor types above TYPE_DEVICE_PRIVATE_BASE, fall back to
            // the sensor's own name in upper case.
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

            // getMinDelay is in microseconds, and 0 marks a sensor that reports only on change.
            // Integer division truncates: 20000 gives 20 ms and 500 gives 0 ms.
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

}
