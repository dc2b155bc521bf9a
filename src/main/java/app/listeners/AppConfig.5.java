package app.listeners;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.provider.Settings;
import android.util.Log;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.Toast;
import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.Arrays;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.UUID;
import text.TextFormatter;

public abstract class AppConfig {
    public static int timeOffset;
    public static Toast toast;
    public static PopupWindow popup;
    public static int cursorX;
    public static int cursorY;
    public static final UUID HEART_RATE_MEASUREMENT_UUID = UUID.fromString("00002a37-0000-1000-8000-00805f9b34fb");
    public static final String[] timeLabels = {"0:30", "1:00", "1:30", "2:00", "2:30", "3:00", "3:30", "4:00", "4:30", "5:00",
            "5:30", "6:00", "6:30", "7:00", "7:30", "8:00", "8:30", "9:00", "9:30", "10:00", ""};
    public static int count = 0;
    // Lock guarding the shared state below
    public static final Object objet = new Object();
    public static int sampleCount = 0;
    public static float averageSpeed = 0.0F;
    public static int stepCount = 0;
    public static int lapCount = 0;
    public static int errorCount = 0;
    public static float minValue = -256.0F;
    public static long startTimeMillis = 0L;
    public static long endTimeMillis = 0L;
    public static float currentSpeed = 0.0F;
    public static double altitudeMeters = 0.0;
    public static float gpsAccuracy = 0.0F;
    public static int rangeStart = 0;
    public static int rangeEnd = 0;
    public static float gpsAltitude = 0.0F;
    public static long lastTimestamp = 0L;
    /**
     * The capacity must match the 2992 bound in addSample.
     */
    public static final short[] sampleBuffer = new short[2992];
    public static int bufferPos = 0;
    public static String fileName = "";
    public static int directionCode = 1;
    public static int sessionCode = 0;
    public static int referenceSessionCode = 0;
    public static String headerText = "";
    public static String dateText = "";
    public static String detailText = "";
    public static String lastSummary = "";
    public static String exportPath = "";
    public static String importPath = "";
    public static String deviceAddress = "";
    public static String deviceName = "";
    public static int distanceUnit = 1;
    public static long elapsedMs = 0L;
    public static short avgTemp = 0;
    public static short avgPressure = 0;
    public static short channel1 = 0;
    public static short channel2 = 0;
    public static short avgAltitude = 0;
    public static short flag2 = 0;
    public static short flag3 = 0;
    public static short avgSpeed = 0;
    public static short packetCounter = 0;
    public static float temperature = 0.0F;
    public static float pressure = 0.0F;
    /**
     * Standard sea-level pressure in hPa, used as the reference for every pressure-to-altitude
     * conversion.
     */
    public static float seaLevelPressure = 1013.25F;
    public static int gender = 2;
    public static boolean calibrated = false;
    public static float bodyWeight = 1.7F;
    public static int bleFlags = 0;
    public static float heading = 0.0F;
    public static byte flagByte = 0;
    public static short flagShort = 0;
    public static int sampleRate = 333;
    public static int samplePeriod = 333;
    public static int delay = 333;
    public static int checkInterval = 333;
    public static int intervalStart = 681;
    public static int intervalCurrent = 681;
    public static short sampleLimit = 209;
    public static short slopeThreshold = 2240;
    public static short cadence = 94;
    public static float speedRatio = 0.7F;
    public static int fileFormat = 1;
    public static int selectedIndex = 0;
    public static int lastTapY = 0;
    public static int activeTrackId = 0;
    public static float gain = 4.0F;
    public static float headerWidth = 130.0F;
    public static float alarmLevel = 160.0F;
    public static boolean enabled = false;
    public static boolean debug = false;
    public static boolean ready = false;
    public static String bluetoothDir = "/bluetooth/";
    public static String apiKey = "API_KEY";
    public static int startIndex = 0;
    public static int endIndex = 0;
    public static int currentIndex = 0;
    public static float accumX = 0.0F;
    public static float accumY = 0.0F;
    public static float accumZ = 0.0F;
    public static float accumW = 0.0F;
    public static float accumV = 0.0F;
    public static short gainOffset = 0;
    public static boolean connected = false;
    public static TelemetryFrame currentRecord = null;
    public static float decayFactor = 0.015F;
    public static int pressureThreshold = 0;
    public static short hrZone = 0;
    public static String locationText = "";
    public static short azimuthMode = 1;
    public static String notes = "";
    public static String deviceLabel = "";
    public static String errorText = "";
    public static float defaultZoom = 13.0F;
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
            // A failed read returns 0, the same as a stored zero.
            readInt = 0;
        }
        return readInt;
    }

    public static String getAccuracyText() {
        synchronized (objet) {
            float accuracy = gpsAccuracy;
            // Zero accuracy means no fix yet. Below 10 m one decimal is kept by truncation (7.86
            // shows 7.8). From 10 m it is rounded to whole meters (12.5 shows 13).
            if (accuracy != 0.0F) {
                if (accuracy < 10.0F) {
                    return " (" + (int) (gpsAccuracy * 10.0F) / 10.0F + " m) ";
                }
                return " (" + (int) (gpsAccuracy + 0.5F) + " m) ";
            }
        }
        return " (...) ";
    }

    public static String getLocationText() {
        synchronized (objet) {
            return locationText;
        }
    }

    /**
     * Near the reference (under 10 apart), the delta runs to next from current, or from previous
     * when current jumped. Otherwise it is reference minus current, e.g. current 30 and reference
     * 10 give -20.
     */
    public static short computeDelta(float current, float previous, float next, float reference) {
        float delta;
        if (absDifference(current, reference) < 10.0F) {
            if (absDifference(current, previous) < 10.0F) {
                delta = next - current;
            } else {
                delta = next - previous;
            }
        } else {
            delta = absDifference(reference, current);
            if (current > reference) {
                delta = -delta;
            }
        }
        return roundToShort(delta);
    }

    public static void setEndTimeMillis(long value) {
        synchronized (objet) {
            endTimeMillis = value;
            return;
        }
    }

    public static void setCount(int value) {
        synchronized (objet) {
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
        // The short is sign-extended into the int.
        return readShort;
    }

    public static int getSessionCode() {
        synchronized (objet) {
            return sessionCode;
        }
    }

    public static byte computeZoomLevel(int latitude1, int latitude2, int longitude1, int longitude2, int maxZoom,
                                        boolean normalOrientation) {
        int width;
        int height;
        // cursorX and cursorY serve as the view size in pixels. The flag swaps them for the other
        // orientation.
        if (normalOrientation) {
            width = AppConfig.cursorX;
            height = AppConfig.cursorY;
        } else {
            width = AppConfig.cursorY;
            height = AppConfig.cursorX;
        }
        // Spans are widened by 20% so the track keeps a margin.
        int heightMeters = (int) (computeDistance(latitude1, latitude2, longitude1, longitude1, 0, 0, 1) * 1.2F);
        int widthMeters = (int) (computeDistance(latitude1, latitude1, longitude1, longitude2, 0, 0, 1) * 1.2F);
        int heightZoom = 0;
        // Meters per pixel at zoom level 0, halved for each further level
        int heightScale = 156542;
        int widthScale = 156542;
        int zoom = 0;
        // Each halving of meters per pixel is one zoom level. A zero span stops once the scale
        // reaches 0, after 18 halvings.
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
        // The smaller level lets both the width and the height fit.
        if (heightZoom < zoom) {
            zoom = heightZoom;
        }
        // Past the maximum, the level drops by 3 rather than to maxZoom itself.
        if (zoom > maxZoom) {
            zoom -= 3;
            zoom = (byte) zoom;
        }
        return (byte) zoom;
    }

    public static String getIntensityLabel(int value) {
        // Thresholds are fractions of alarmLevel. With the default 160 they are 160, 136, 112 and
        // 80.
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

    public static void setSelectedIndex(int value) {
        synchronized (objet) {
            selectedIndex = value;
            return;
        }
    }

    // Appends a sample; when the buffer is full the position restarts at 0
    public static void addSample(int value) {
        synchronized (objet) {
            int position = bufferPos;
            if (position < 2992) {
                short[] buffer = sampleBuffer;
                bufferPos = position + 1;
                buffer[position] = (short) value;
            } else {
                // The call that finds the buffer full only rewinds, so its own sample is dropped.
                bufferPos = 0;
            }
        }
    }

    public static long readDate(RandomAccessFile file, int which) {
        int offset;
        // which 1 reads at 40 + 64 = 104, anything else at 32 + 64 = 96.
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
        synchronized (objet) {
            return altitudeMeters;
        }
    }

    public static int getActiveTrackId() {
        synchronized (objet) {
            return activeTrackId;
        }
    }

    /**
     * Splits the absolute value into degrees, minutes and seconds, with thousandths of a second
     * truncated. Axis 2 adds O or E, axis 1 adds S or N, and any other axis adds no letter. For
     * example, 1.5 on axis 1 gives 01°30'00.0'' and N.
     */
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
        synchronized (objet) {
            distanceUnit = value;
            return;
        }
    }

    public static void setRange(int start, int end) {
        synchronized (objet) {
            rangeStart = start;
            rangeEnd = end;
            return;
        }
    }

    public static String readSessionCode(RandomAccessFile file, int which) {
        String label;
        try {
            // Byte 53 is absolute, not offset by the 64-byte header. which 1 updates sessionCode
            // and anything else updates referenceSessionCode. On failure neither changes and an
            // empty label is returned.
            file.seek(53L);
            byte readByte;
            if (which == 1) {
                readByte = file.readByte();
                sessionCode = readByte;
            } else {
                readByte = file.readByte();
                referenceSessionCode = readByte;
            }
            label = getSessionLabel(readByte);
        } catch (IOException e) {
            Log.e("ZZZ", "E/S Erreur !");
            e.printStackTrace();
            label = "";
        }
        return label;
    }

    public static int getTemperature() {
        synchronized (objet) {
            return (int) temperature;
        }
    }

    // Uses the barometric altitude when a pressure reading is available, else the GPS altitude
    public static float getAltitude() {
        float altitude;
        synchronized (objet) {
            float currentPressure = pressure;
            // The default pressure of 0, and any reading at or below 314, fall back to the GPS
            // altitude.
            if (!(currentPressure <= 314.0F)) {
                return pressureToAltitude(seaLevelPressure, currentPressure);
            }
            altitude = gpsAltitude;
        }
        return altitude;
    }

    public static String getLightLabel(int lux) {
        // Only exactly 0 counts as night. Negative values fall into "Sombre".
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
        synchronized (objet) {
            headerText = value;
            return;
        }
    }

    public static void setSpeedRatio(float value) {
        synchronized (objet) {
            speedRatio = value;
            return;
        }
    }

    public static String readWeather(RandomAccessFile file) {
        String label;
        try {
            // Absolute byte 209, not offset by the 64-byte header.
            file.seek(209L);
            label = getWeatherLabel(file.readByte());
        } catch (IOException e) {
            Log.e("ZZZ", "Error Reading Weather");
            e.printStackTrace();
            label = "";
        }
        return label;
    }

    public static float getChannelValue(int channel) {
        float value;
        synchronized (objet) {
            // Values are stored in tenths, so 125 reads as 12.5. An unknown channel gives 0.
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
        synchronized (objet) {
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
        // Sorted by name, so the first matching photo in name order wins.
        Arrays.sort(files);
        for (int index = 0; index < files.length; index++) {
            String name = files[index].getName();
            if (name.startsWith(getTimeLabel()) && name.endsWith(".jpg")) {
                int length = name.length();
                // The last 19 characters hold yyyyMMdd, one separator, HHmmss and ".jpg". At least
                // 21 characters are required.
                if (length >= 21) {
                    int monthEnd = length - 15;
                    int year = Integer.parseInt(name.substring(length - 19, monthEnd));
                    int dayStart = length - 13;
                    // Calendar months start at 0.
                    int month = Integer.parseInt(name.substring(monthEnd, dayStart)) - 1;
                    int day = Integer.parseInt(name.substring(dayStart, length - 11));
                    int minuteStart = length - 8;
                    int hour = Integer.parseInt(name.substring(length - 10, minuteStart));
                    int secondStart = length - 6;
                    int minute = Integer.parseInt(name.substring(minuteStart, secondStart));
                    length -= 4;
                    int second = Integer.parseInt(name.substring(secondStart, length));
                    // The name is read in the device's default time zone.
                    Calendar calendar = new GregorianCalendar(year, month, day, hour, minute, second);
                    if (Math.abs(currentRecord.timestamp - calendar.getTimeInMillis()) < 30000L) {
                        try {
                            view.setImageBitmap(BitmapFactory.decodeFile(files[index].getAbsolutePath()));
                        } catch (OutOfMemoryError e) {
                            showDelayedToast(view.getContext(),
                                    "M\u00e9moire Insuffisante : " + (int) (runtime.freeMemory() / 1024.0F) / 1000.0F
                                    + " Ko", 1, 0);
                        }
                        // bleFlags holds the index of the last announced photo, so the same one is
                        // not toasted twice in a row.
                        if (showToast && index != bleFlags) {
                            showDelayedToast(view.getContext(), "Photo" + formatDate(files[index].getName()), 0, 0);
                            bleFlags = index;
                        }
                        // Returns true even when decoding ran out of memory.
                        return true;
                    }
                }
            }
        }
        return false;
    }

    public static void setDateText(String value) {
        synchronized (objet) {
            dateText = value;
            return;
        }
    }

    public static void setStartTimeMillis(long value) {
        synchronized (objet) {
            startTimeMillis = value;
            return;
        }
    }

    public static void readRecord(String path, TelemetryFrame frame, int index, String type, boolean fromStart) {
        // These stay zero when fewer than 10 records precede the index.
        float[] stats = {0.0F, 0.0F, 0.0F, 0.0F, 0.0F};
        RandomAccessFile file = openFile(path);
        try {
            // This must run before seekRecord because it moves the file pointer. The record is
            // then read from its own position.
            long firstTimestamp = computeClimbStats(file, index, type, fromStart, stats);
            seekRecord(file, index);
            frame.index = index;
            frame.recordType = type;
            frame.nextOffset = file.readInt();
            frame.previousOffset = file.readInt();
            frame.dataOffset = file.readInt();
            frame.timestamp = file.readLong();
            frame.altitude = file.readShort();
            frame.pressure = file.readShort();
            frame.pressureLowBit = file.readByte();
            // Heart rate is read unsigned, 0 to 255.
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
            readRecordExtras(file, frame, type);
            // Milliseconds since the first record read by computeClimbStats. As an int it holds
            // spans up to about 24.8 days.
            timeOffset = (int) (frame.timestamp - firstTimestamp);
            file.close();
        } catch (IOException e) {
            e.printStackTrace();
            Log.e("ZZZ", "Erreur Lecture Fichier -  Index : " + index);
        }
    }

    public static float getGain() {
        synchronized (objet) {
            return gain;
        }
    }

    public static String getFolderName() {
        synchronized (objet) {
            return bluetoothDir;
        }
    }

    // Fills stats with ascent, descent, max gain, max loss and vertical speed up to the given record;
    // returns the timestamp of the first record read
    public static long computeClimbStats(RandomAccessFile file, int index, String type, boolean fromStart,
                                         float[] stats) {
        // Pressure steps within plus or minus this threshold are ignored. Type "UX" counts every
        // nonzero step.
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
                    // Skips the three 4-byte link ints (12 bytes), so the next read gets the first
                    // record's timestamp.
                    file.seek(file.getFilePointer() + 12L);
                } else {
                    // Other file formats keep the first record's timestamp at the fixed byte 272.
                    file.seek(272L);
                    recordCount = index;
                    firstIndex = 0;
                }
                // Only the last 40 records feed the smoothed rate. Earlier samples set it to the
                // raw rate.
                smoothingStart = recordCount - 40;
                firstTimestamp = file.readLong();
                // Altitude is stored in whole meters. Scaling by 100 puts it in the centimeter
                // units used below.
                startAltitude = file.readShort() * 100;
                // Pressure is stored as a halved short. Doubling it, and adding 131072 (2 × 65536)
                // when negative, reads it as unsigned. For example, a stored -1 becomes 131070.
                startPressure = file.readShort() * 2;
                if (startPressure < 0) {
                    startPressure += 131072;
                }
            } catch (IOException e) {
                error = e;
                break readFailed;
            }
            try {
                // The sign bit of the next byte supplies the lowest bit, giving a 17-bit pressure
                // value.
                if (file.readByte() < 0) {
                    startPressure++;
                }
                // With fewer than 10 records the stats array is left as the caller passed it.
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
                        // Only even records are sampled. Odd ones are only followed through their
                        // link.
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
                            // A nonzero starting pressure selects pressure mode. Otherwise the
                            // centimeter altitudes are used.
                            if (startPressure != 0) {
                                pressureDelta = pressureValue - previousPressure;
                                if (pressureValue < minPressure) {
                                    minPressure = pressureValue;
                                } else if (pressureValue > maxPressure) {
                                    maxPressure = pressureValue;
                                }
                                // Falling pressure means climbing
                                if (pressureDelta > threshold) {
                                    // climb collects negative deltas and descent positive ones,
                                    // both in raw pressure units.
                                    descent += pressureDelta;
                                } else if (pressureDelta < -threshold) {
                                    climb += pressureDelta;
                                }
                                previousAltitude = altitudeValue;
                            } else {
                                file.seek(offset + 73);
                                // The signed byte at offset+73 adds hundredths of a meter to the
                                // whole-meter altitude.
                                int altitudeCm = altitudeValue * 100 + file.readByte();
                                altitudeDelta = altitudeCm - previousAltitude;
                                if (altitudeCm > maxAltitude) {
                                    maxAltitude = altitudeCm;
                                } else if (altitudeCm < minAltitude) {
                                    minAltitude = altitudeCm;
                                }
                                float delta = altitudeDelta;
                                // The limit is in centimeters. The default 0.015 gives 1.5, so
                                // only steps of 2 cm or more count.
                                float limit = decayFactor * 100.0F;
                                if (delta > limit) {
                                    climb += altitudeDelta;
                                } else if (delta < -limit) {
                                    descent += altitudeDelta;
                                }
                                previousAltitude = altitudeCm;
                            }
                            // The rate is only recomputed when time moves forward. Equal
                            // timestamps never divide by zero and keep the previous rate.
                            if (time > previousTime) {
                                if (startPressure != 0) {
                                    // Times are in milliseconds, so scaling by 1000 gives a rate
                                    // per second.
                                    rate = pressureDelta * 1000.0F / (time - previousTime);
                                } else {
                                    rate = altitudeDelta * 1000.0F / (time - previousTime);
                                }
                            }
                            // Exponential smoothing with weights 0.1 and 0.9, which add up to one.
                            smoothedRate = recordIndex > smoothingStart ? 0.100000024F * rate + smoothedRate * 0.9F : rate;
                            previousTime = time;
                            previousPressure = pressureValue;
                            lastPressure = previousPressure;
                        }
                        // The first int of each record links to the next one
                        file.seek(offset);
                        offset = file.readInt();
                    }
                    // The last sampled pressure decides whether the sums go through the barometric
                    // conversion or are read as centimeters.
                    if (lastPressure != 0) {
                        float climbReference = seaLevelPressure;
                        // climb is negative, so the pressure lies below the reference and the
                        // altitude comes out positive.
                        stats[0] = pressureToAltitude(climbReference, climb / 100.0F + climbReference);
                        float descentReference = seaLevelPressure;
                        // descent is positive. Subtracting it and negating the result keeps the
                        // descent a positive height.
                        stats[1] = -pressureToAltitude(descentReference, descentReference - descent / 100.0F);
                        if (minPressure < startPressure) {
                            float gainReference = seaLevelPressure;
                            stats[2] = pressureToAltitude(gainReference, (minPressure - startPressure) / 100.0F + gainReference);
                        } else {
                            stats[2] = 0.0F;
                        }
                        float lossReference = seaLevelPressure;
                        stats[3] = pressureToAltitude(lossReference, (maxPressure - startPressure) / 100.0F + lossReference);
                        float rateReference = seaLevelPressure;
                        // smoothedRate is per second, so multiplying by 3600 gives a rate per
                        // hour.
                        stats[4] = pressureToAltitude(rateReference, smoothedRate / 100.0F + rateReference) * 3600.0F;
                    } else {
                        stats[0] = climb / 100.0F;
                        stats[1] = descent / 100.0F;
                        if (maxAltitude > startAltitude) {
                            stats[2] = (maxAltitude - startAltitude) / 100.0F;
                        } else {
                            stats[2] = 0.0F;
                        }
                        // The minimum altitude never exceeds the start, so the loss is zero or
                        // negative.
                        stats[3] = (minAltitude - startAltitude) / 100.0F;
                        // Centimeters per second times 36 gives meters per hour: 1 cm/s is 36 m/h.
                        stats[4] = smoothedRate * 36.0F;
                    }
                }
                return firstTimestamp;
            } catch (IOException e) {
                error = e;
                result = firstTimestamp;
            }
        }
        // If the first reads fail this returns 0. If a later read fails it returns the first
        // timestamp. The stats array is written only after the loop, so it stays as passed in.
        error.printStackTrace();
        Log.e("ZZZ", "Erreur Lecture Fichier -  Index : " + index);
        firstTimestamp = result;
        return firstTimestamp;
    }

    public static void setDirectionCode(int value) {
        synchronized (objet) {
            directionCode = value;
            return;
        }
    }

    public static void setFileName(String value) {
        synchronized (objet) {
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
        // Adding 50 rounds to the nearest tenth. A rounded 10 carries into the seconds, so 59999
        // ms gives "00:01:00.0".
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
        // Hours are padded to two digits but not capped.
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
        synchronized (objet) {
            return elapsedMs;
        }
    }

    public static String getApiKey() {
        synchronized (objet) {
            return apiKey;
        }
    }

    public static void showGpsStatus(Context context) {
        try {
            // location_mode 0 is off and 3 is high accuracy in the platform's Settings.Secure
            // values.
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
        synchronized (objet) {
            // Indexes 0 to 3 map to flag2, flag3, avgSpeed and packetCounter. Any other index is
            // ignored.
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
        synchronized (objet) {
            gender = value;
            return;
        }
    }
}
