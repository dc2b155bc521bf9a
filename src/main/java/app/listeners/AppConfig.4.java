package app.listeners;
import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.provider.Settings;
import android.util.Log;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.Surface;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Toast;
import com.lorlevia.R;
import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;
import java.util.UUID;
import model.ListItem;
import scanner.ToastRunnable;
import ui.ActionBarHolder;
import util.PathUtils;

public abstract class AppConfig {

    public static Toast toast;

    /**
     * 16-bit Bluetooth assigned numbers placed on the Bluetooth base UUID. fromString ignores hex
     * case, so the uppercase F in spo2UUID parses to the same value.
     */
    public static final UUID heartRateUUID =  UUID.fromString("00002a37-0000-1000-8000-00805f9b34fb");
    public static final UUID pressureUUID =  UUID.fromString("00002a35-0000-1000-8000-00805f9b34fb");
    public static final UUID spo2UUID =  UUID.fromString("00002a5F-0000-1000-8000-00805f9b34fb");
    /**
     * The client characteristic configuration descriptor, which is written to turn on
     * notifications.
     */
    public static final UUID clientConfigUUID = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");

            /**
             * Twenty half-minute steps from 0:30 to 10:00, followed by an empty last entry.
             */
            public static final String[] timeLabels = {
                        "0:30","1:00","1:30","2:00","2:30",
                "3:00","3:30","4:00","4:30","5:00",
                    "5:30","6:00","6:30","7:00","7:30",
                "8:00","8:30","9:00","9:30","10:00",
                    ""
            };

    public static String regionDir = "REGIONS/";

    public static int gpsMode = 0;

    public static final Object lock = new Object();

    public static float upperBound = 0;

    public static int sampleCount = 0;

    public static int refreshRate = 0;

    public static float lastHeading = -256.0F;

    public static long startTime = 0L;

    public static float distance = 0.0F;

    public static float maxSpeed = 0.0F;

    public static int lapCount = 0;

    public static int pointCount = 0;

    public static short cadence  = 0;

    public static long lastUpdateTime = 0L;

    public static long pauseTime = 0L;

    public static long endTimeMillis = 0;

    /**
     * Holds 3001 - 9 = 2992 samples.
     */
    public static final short[] sampleBuffer = new short[3001 - 9];

    public static int bufferPos = 0;

    public static float altitude = 0.0F;

     public static StringBuilder logBuilder = new StringBuilder();
     public static String lastLine = "";
     public static String deviceName = "";

    public static int displayMode = 1;

    public static int trackIndex = 0;

            public static int displayIndex = 0;

    public static int intervalCurrent = 0;

     public static int temperatureUnit = 1;

     public static String deviceLabel = "";

    public static String deviceName2 = "";
   public static String extraText = "";
    public static String envText = "";
    public static String detailText = "";

     public static int distanceUnit = 1;
    public static int burstCount = 1;

    public static long lastCheckAt = 0L;

    public static int pendingCount = 0;

    public static short flag2 = 0;
    public static short flag3 = 0;
    public static short avgSpeed = 0;
    public static short packetCounter = 0;

    public static float currentTemp = 0;

    public static float defaultBodyWeight = 1.7F;

    public static int heightCm = 170;

    public static int gender = 2;

    public static boolean actifBanner = true;

    public static boolean calibrated = false;

    public static boolean debugMode = false;

     public static boolean gpsEnabled = false;

    public static float bodyWeight = 1.7f;

    public static int gpsFixCount = 0;

    public static int fixCount = 0;

    public static float heading = 0f;

    public static byte codeByte = (byte) 0x42;
    public static byte flagByte = 0;

    public static short angleDeg = 180;

    public static int refreshDelay = 333;

    public static short thresholdValue = 94;

    public static boolean loggingEnabled = false;

    public static int directionCode = 1;

    public static String refMode = "REF";

    public static boolean primaryEnabled = false;

    public static boolean secondaryEnabled = false;

    public static int heartRateZone = 0;

    public static int zoneCount = 0;

    public static int alertCount = 0;

    public static float gain = 4;

    public static float maxDelta = 2;

    public static float headerWidth = 130;

    public static float alarmLevel = 160;

    public static boolean alarmEnabled = false;

    public static boolean soundEnabled = false;

    public static boolean stopRequested = false;

    public static boolean ready = false;

    public static String downloadDir = "/Download/";

    public static String shareDir = "/ShareViaWiFi/";

    public static byte packetType = 0;

    public static int currentIndex = 0;

    public static short direction = 0;

     public static TelemetryFrame currentRecord = null;

    public static long timeoutSeconds = 60;

    public static short currentPage = 0;

    public static float decayFactor = 0.015f;

    public static int lastIndex = 0;

    public static boolean finished = false;

    public static int repeatCount = 1;

    public static short hrZone = 0;

    public static String timeZoneId = "";

    public static double homeLatitude = 48.858391;

    public static double homeLongitude = 2.294426;

    public static int buttonState = 0;

    public static int pageState = 1;

    public static boolean active = false;
    public static boolean isRunning = false;
    public static boolean endRunnable = false;
    public static boolean isBusy = true;

    public static boolean busy2 = false;
    public static boolean regexOnly = false;


    /**
     * Works only when the input is longer than 19 characters and its last 19 start with "20".
     * Within those, positions 0-3 are the year, 4-5 the month, 6-7 the day, 9-10 the hour, 11-12
     * the minute and 13-14 the second, shown day first. Any other input returns an empty string.
     */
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
        // new Handler() binds to the calling thread's Looper, so this must run on a thread that
        // has one.
        new Handler().postDelayed(new ToastRunnable( context, duration, text,1 ) , delayMillis);
    }

    public static String normalizeFileName(String name) {
        // Lower-cases with a fixed locale so the result does not depend on the device language,
        // then strips one "-gui" or "-acc" suffix: "Track-GUI" gives "track".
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
            // The record count is a short at offset 0. When that short is zero, the real count is
            // the int that follows it at offset 2.
            int count = file.readShort();
            if (count == 0) {
                count = file.readInt();
            }
            // The sample total sits at byte 64. The fixed-width fields after it are skipped up to
            // the first and last timestamps.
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
            setTimeValue(1, firstTime);
            setTimeValue(4, lastTime);
            setTimeValue(7, pause);
            setTimeValue(7, readIntAt(file, 64));
            updateState();
            updateState();
            readWordAt(file, 100);
            readStringAt(file, 1);
            readWordAt(file, 142);
            describeValue(readByteAt(file, 5));
            file.seek(209L);
            int source = file.readByte();
            readWordAt(file, 164);
            readWordAt(file, 180);
            readWordAt(file, 174);
            readByteAt(file, 41);
            int level = readByteAt(file, -153);
            // Kinds starting with "U" or "X" take their times from the live values instead of the
            // file header.
            if (kind.startsWith("U") || kind.startsWith("X")) {
                firstTime = getTimeValue(3);
                lastTime = getTimeValue(6);
                pause = getTimeValue(9);
            }
            record.sourceValue = kind.startsWith("U") || kind.startsWith("UX") || kind.startsWith("X") ? getLiveLevel() : source;
            // The pause is stored here before it is scaled, and activeTime below also uses the
            // unscaled pause.
            record.pauseMillis = pause;
            long activeTime = lastTime - firstTime - pause;
            // Scales the pause by record.mode out of count: 60000 ms with mode 2 of 4 gives 30000
            // ms. A count of 0 skips this so the long division cannot throw.
            if (count != 0 && !kind.equals("UX")) {
                pause = pause * record.mode / count;
            }
            int total;
            float perMinute;
            // Extrapolates the sample total to the record time. With 1200 samples over 600000 ms
            // active and 300000 ms elapsed, total is 600 and perMinute is 600 / 5 = 120. A
            // non-positive activeTime leaves both at zero.
            if (activeTime > 0L) {
                if (!kind.equals("UX") && !kind.equals("U")) {
                    total = (int) ((record.timestampMillis - firstTime - pause) * sampleTotal / activeTime);
                } else {
                    long liveCount = getLiveCount();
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
            // Live kinds replace the extrapolated total and the level with current values, read
            // under the lock.
            if (kind.startsWith("X") || kind.startsWith("UX") || kind.startsWith("U")) {
                total = getLiveCount();
                synchronized (lock) {
                    level = intervalCurrent;
                }
            }
            float pace = kind.startsWith("U") ? computePace(2, record.timestampMillis - firstTime - pause)
                    : computePace(1, record.timestampMillis - firstTime - pause);
            record.recordCount = count;
            record.computedCount = total;
            record.ratePerMinute = perMinute;
            // X and UX kinds measure elapsed time to the wall clock rather than to the record
            // timestamp.
            record.elapsedMillis = !kind.startsWith("X") && !kind.startsWith("UX") ? record.timestampMillis - firstTime
                    : System.currentTimeMillis() - firstTime;
            // record.mode is overwritten only after it has been used to scale the pause above.
            if (kind.startsWith("U") && (isPrimaryEnabled() || isSecondaryEnabled()) && getGpsMode() == 2) {
                record.mode = count;
            }
            record.scoreValue = pace;
            record.levelValue = level;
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
        // Unit 1 shows Celsius and any other value shows Fahrenheit. Both are truncated to one
        // decimal, so 21.67 shows as 21.6°C or 71.0°F.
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
        // A ref mode starting with "R" reads under /ref/, otherwise under /usr/. Type 1 selects wk
        // and anything else selects md. A missing directory makes listFiles return null, which
        // counts as 0.
        String path = PathUtils.join(getRefMode().startsWith("R") ? type == 1 ? "/ref/wk/" : "/ref/md/"
                : type == 1 ? "/usr/wk/" : "/usr/md/", name);
        File[] files = new File(getBaseDir(), path).listFiles();
        return files != null ? files.length : 0;
    }

    public static void setPendingCount(int value) {
        synchronized (lock) {
            pendingCount = value;
        }
    }

    /**
     * Mode 1 takes the rhythm code from displayIndex, and any other mode takes it from
     * intervalCurrent. The duration in minutes is multiplied by the code's factor and truncated to
     * one decimal: 90000 ms with code 1 gives 1.5 × 10 = 15.0. Codes 0, 5 and any unlisted code
     * use 4.
     */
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

    /**
     * Loads a record and builds four report pages into static fields. It then shows the page
     * chosen by burstCount as a toast when position and setPosition differ ignoring case, or as an
     * inflated popup when they match.
     */
    public static void showRecordPopup(final Context context, final int indexMove, final String way, final View anchorView, final String position, final String setPosition, final int moveUp, final int moveDown) {

        final SimpleDateFormat timeFormat = new SimpleDateFormat("HH:mm:ss", Locale.US);
        final SimpleDateFormat dateFormat = new SimpleDateFormat("dd/MM/yyyy", Locale.US);
        final SimpleDateFormat dayFormat = new SimpleDateFormat("EEEE", Locale.FRENCH);
        final StringBuilder txt = new StringBuilder();
        final TelemetryFrame record = new TelemetryFrame();
        currentRecord = record;
        final boolean show = !position.equalsIgnoreCase(setPosition);
        // Closes any toast and popup already showing, so only one is on screen at a time.
        if (toast != null) {
            toast.cancel();
            AppConfig.cancelToast();
        }
        AppConfig.dismissPopup();

        int newIndexMove = indexMove + moveDown;
        String theme3;
        int newNum;
        // "T" ways set direction 0 and clamp a negative index to 0.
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
        // "F" ways set direction 1 and step back by moveUp unless directionCode is 3. If that goes
        // below zero, the index falls back to indexMove - moveDown and the record number to 0.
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

        AppConfig.currentIndex = newIndexMove;
        // Ways starting with neither letter load nothing and keep the page texts and pageState
        // from the previous call.
        if (way.startsWith("T") || way.startsWith("F") ) {

            AppConfig.loadRecord(source, record, newNum , way, false);

            // flags and status hold microdegrees, so 48858391 becomes 48.858391.
            AppConfig.homeLatitude = (double) record.flags/1000000;
            AppConfig.homeLongitude = (double) record.status/1000000;


            final String dateAbbr = dateFormat.format( record.timestampMillis);
            final Date date = new Date(record.timestampMillis);
            // Capitalises the first letter of the French weekday name.
            final String dayAbbr = dayFormat.format(date).substring(0, 1).toUpperCase(Locale.FRENCH) + dayFormat.format(date).substring(1);
            final String dateCode = dayAbbr + " : "
                    + dateAbbr
                    + "\n"
                    + "Heure : "
                    + timeFormat.format( record.timestampMillis)
                    + "\n\n";

            deviceName2 = AppConfig.buildTrackReport(way, new StringBuilder().append(theme3).append("  n° ").append(record.mode + 1).append(" (PERF)\n\n").append(dateCode), record);

            extraText = AppConfig.buildLocationReport(context, new StringBuilder().append(theme3).append("  n° ").append(record.mode + 1).append(" (POS)\n\n").append(dateCode), record);

            envText = AppConfig.buildSensorReport(new StringBuilder().append(theme3).append("  n° ").append(record.mode + 1).append(" (ENV)\n\n").append(dateCode), record);

            detailText = AppConfig.buildReport(way, new StringBuilder().append(theme3).append("  n° ").append(record.mode + 1).append(" (DÉTAIL)\n\n").append(dateCode), record);

            pageState = 2;

        }

        // burstCount 1 to 4 selects the detail, performance, position or environment page. Any
        // other value shows an ellipsis.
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

    public static void setUpperBound(float value) {
        synchronized (lock) {
            upperBound = value;
        }
    }

    public static void deleteIfEmpty(String filePath) {
        File file = new File(filePath);

        // Only zero-length files are removed, and the result of delete is ignored.
        if (file.exists() && file.length() == 0) {
            file.delete();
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

    public static boolean handleScreenRotation(Context context, ActionBarHolder drawerHolder) {
        boolean forceLandscape;
        Display defaultDisplay;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) defaultDisplay = context.getDisplay();
        else defaultDisplay = ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        // Both landscape rotations enter full screen and return true. Portrait leaves full screen
        // only if it is on, and drawerHolder may be null.
        switch (defaultDisplay.getRotation()) {
            case Surface.ROTATION_0:
            case Surface.ROTATION_180:
                if (drawerHolder != null && drawerHolder.fullScreen) {
                    drawerHolder.fullScreen = false;
                    drawerHolder.setFullScreen(false);
                }
                forceLandscape = false;
                break;
            case  Surface.ROTATION_90:
                if (drawerHolder != null) drawerHolder.enterFullScreen();
                forceLandscape = true;
                break;
            case Surface.ROTATION_270:
                if (drawerHolder != null) drawerHolder.enterFullScreen();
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
            // The int at offset 2 is the record count. Records are 74 bytes each after a 256-byte
            // header, so 10 records put the zone id at byte 996.
            file.seek(file.readInt() * 74L + 256L);
            if (file.getFilePointer() < file.length()) {
                // readUTF expects a two-byte length followed by modified UTF-8. A truncated string
                // throws EOFException and falls back to the device zone. An id read from the file
                // is kept as read, even if TimeZone does not know it.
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
        // Standard-atmosphere barometric formula. Both pressures must be in the same unit, and the
        // result is in metres. Equal pressures give 0, and 900 against 1013.25 gives about 989 m.
        return (float) ((1.0 - Math.pow(pressure / referencePressure, 0.19026667968090757)) / 2.255769564e-05);
    }

    public static int refreshItems(ArrayList list) {
        int i;
        // Every element must be a ListItem, or a ClassCastException stops the loop. Returns the
        // list size.
        for (i = 0; i < list.size(); i++) {
            ((ListItem) list.get(i)).refresh();
        }
        return i;
    }

    /**
     * Every getter and setter in this class reads or writes under this monitor, so a value written
     * by one thread is seen by other threads that also take it.
     */
    public static void setHeaderWidth(float value) {
        synchronized (lock) {
            headerWidth = value;
        }
    }

    /**
     * Matches exactly the ranges that sportLabelForCode labels with both M and G set.
     */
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
        // A zero operand returns the other one rounded, not halved, so (0, 7) gives 7 while (3, 4)
        // gives 4. A NaN sum reaches the last return and gives 0.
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
            // Clears the samples, the position and the fix count in one locked block, so locked
            // readers never see them half reset.
            for (int i = 0; i < sampleBuffer.length; i++) {
                sampleBuffer[i] = 0;
            }
            bufferPos = 0;
            gpsFixCount = 0;
        }
    }

    public static void requestStop() {
        synchronized (lock) {
            stopRequested = true;
        }
    }

    /**
     * Bits 3 to 6 pick the combination (0x08 C, 0x10 M, 0x20 G, 0x40 V), and the low three bits
     * must be 0 to 4. For example, 0x5A is 0x40|0x10|0x08 with low bits 2, which gives "M+V+C".
     * Bytes from 0x80 up are negative and get the empty label.
     */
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
            return altitude;
        }
    }

    public static int toHundredths(float value) {
        // The added half rounds non-negative values to the nearest hundredth, so 1.236 gives 124.
        return (int) (value * 100 + 0.5f);
    }

    public static void restoreBrightness(Context context) {
        try {
            // Switches to manual mode before writing the saved level, and any failure is only
            // printed. buttonState is not reset here, so saveBrightness will not capture again.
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

    /**
     * For codes 0 to 127, only the low three bits matter: 1 is GPS, 2 is NET and 4 is GPS+. The
     * values 0, 3, 5, 6 and 7, and any negative byte, stay "❌". For example, 0x2A gives "NET".
     */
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
            // flag2 is stored in hundredths and the other three in tenths. An unknown index gives
            // 0.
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
        // The added half absorbs float error. 2.3 gives 30 even though 2.3 - 2 is slightly below
        // 0.3, and -3.456 gives -46.
        return (int) ((value - (int) value) * 100.0F + (value > 0.0F ? 0.5F : -0.5F));
    }

    public static void saveBrightness(Context context) {
        try {
            // buttonState 0 means no brightness has been saved. Only the first call records a
            // value, so later calls do not overwrite the original.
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

    /**
     * Returns the lowest set bit among bits 0 to 2, so 6 gives 2. Higher bits alone give 0.
     */
    public static int firstFlagBit(byte value) {
        final int mask = value & 0xff;
        if ((mask & 1) != 0) return 1;
        if ((mask & 2) != 0) return 2;
        if ((mask & 4) != 0) return 4;
        return 0;
    }

    public static float getMaxDelta() {
        synchronized (lock) {
            return maxDelta;
        }
    }

    public static byte getFlags() {
        synchronized (lock) {
            return flagByte;
        }
    }

}
