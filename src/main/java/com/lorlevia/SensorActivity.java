/*
 * Reads the device's motion, orientation, magnetic, pressure, light, humidity, temperature,
 * proximity and step sensors, together with platform location fixes and NMEA sentences, smooths
 * them and keeps the results in static and instance fields that it also publishes to AppConfig.
 * Each sensor event runs onSensorChanged, which updates the readings, advances pause and timer
 * state and then calls handleRecordingState, which opens, appends to or closes a binary trip file
 * according to AppConfig.getGpsMode() (1, 2 or 3). While recording, updateAltitudeReading decides
 * whether the position has moved enough, accumulates distance and filtered values, and has
 * writeSampleRecord append one 74-byte record after the 256-byte header and refresh that header
 * through writeHeader. Closing runs checkTripFile, then finishTrip, then writes closing fields at
 * fixed header offsets and the time-zone ID after the last record. buildStatusReport turns the
 * same shared state into a French text report on request.
 */
package com.lorlevia;

import text.TextFormatter;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Build;
import android.os.Bundle;
import android.telephony.CellInfo;
import android.telephony.CellInfoCdma;
import android.telephony.CellInfoGsm;
import android.telephony.CellInfoLte;
import android.telephony.CellInfoWcdma;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.Display;
import android.view.Surface;
import android.view.WindowManager;

import androidx.appcompat.app.AppCompatActivity;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.RandomAccessFile;
import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;
import java.util.Timer;
import java.util.concurrent.atomic.AtomicBoolean;

import androidx.core.content.ContextCompat;

import listeners.AppConfig;
import app.listeners.DelayedUiTask;
import app.listeners.GpsStatusListener;
import app.listeners.NmeaMessageListener;
import app.listeners.NmeaSentenceListener;
import app.listeners.SatelliteStatusCallback;
import app.listeners.SignalStrengthListener;

/**
 * Activity that is also the listener for its own sensors and location updates; most state is
 * static and is written from sensor, location and NMEA callbacks, and values published to
 * AppConfig are written under AppConfig.lock in several places.
 */
public class SensorActivity extends AppCompatActivity implements SensorEventListener, LocationListener {
    /**
     * English-locale formatter with exactly three fraction digits, set in onCreate;
     * buildStatusReport formats every sensor value with it, so it must exist before any report is
     * built.
     */
    public static NumberFormat decimalFormat;
    /**
     * HH:mm:ss formatter, with dateFormat below as dd/MM/yyyy, used by the report for the start
     * date, departure time and current time in the default time zone.
     */
    public static SimpleDateFormat timeFormat;
    public static SimpleDateFormat dateFormat;
    /**
     * Segment number of a resumed trip: read from header byte 55 and incremented, stopping at 255;
     * writeHeader stores it back only when AppConfig.langMode is non-zero, and the open toast
     * shows it plus one.
     */
    public static int segmentIndex;
    /**
     * Smoothed horizontal speed in m/s from onLocationChanged; stored in each record in hundredths
     * and shown in the report both in km/h (×3.6) and in m/s.
     */
    public static float speedMs;
    /**
     * Registered in onCreate on API 24 and later and unregistered in onDestroy; on older levels it
     * stays null and gpsStatusListener is used instead.
     */
    public static SatelliteStatusCallback gnssStatusCallback;
    public static LocationManager locationManager;
    /**
     * Path of the current trip file, built when the trip opens; checkTripFile and finishTrip test
     * its length and suffix, and it is passed to CompressActivity.
     */
    public static String tripFilePath;
    /**
     * Guard taken with compareAndSet at the start of onSensorChanged and cleared at its end; an
     * event arriving while it is set is dropped, not queued.
     */
    public static final AtomicBoolean sensorBusy = new AtomicBoolean(false);
    /**
     * GPS altitude in metres, from the NMEA GGA altitude when NMEA is valid and that value is
     * non-zero, else from the platform fix, where an altitude of 0 is replaced by prevAltitude.
     */
    public static float altitudeGps = 0.0F;
    public static double latitude = 0.0;
    public static double longitude = 0.0;
    public static float speedGps = 0.0F;
    public static float horizontalPrecision = 0.0F;
    public static float verticalPrecision = 0.0F;
    /**
     * Label of the accepted provider ("NET", "GPS" or "GPS+") or the cross mark after a rejected
     * fix; outside debug mode updateAltitudeReading writes no record while it starts with the
     * cross mark.
     */
    public static String locationSource = "\u274c";
    /**
     * Horizontal accuracy: the platform accuracy in metres, or the scaled HDOP when NMEA is valid;
     * summed into accuracySum on each record and stored as a record byte.
     */
    public static float horizontalAccuracy = 0.0F;
    /**
     * Time stamp of the latest fix: the fix time, replaced by the last GGA fix time when one
     * exists and by the wall clock in debug mode; outside debug mode it is the record time.
     */
    public static long startTimeMs = 0L;
    /**
     * Record time of the previous record, the base of the interval used for vertical speed;
     * writeSampleRecord skips the speed update when a new record has the same time.
     */
    public static long lastSampleMs = 0L;
    /**
     * Record time of the last counted barometric climb or descent step; the barometric altitude
     * filter advances only once AppConfig.intervalMillis has passed since it.
     */
    public static long lastStepMs = 0L;
    /**
     * Plays the role of lastStepMs for the GPS altitude filter: set when a GPS climb or descent
     * step is counted.
     */
    public static long lastHeadingStepMs = 0L;
    /**
     * Previous speed after correction, compared with the next platform speed to detect a repeated
     * value.
     */
    public static float lastRawSpeed = 0.0F;
    public static SensorManager sensorManager = null;
    public static Sensor magnetometer = null;
    public static Sensor gravitySensor = null;
    public static Sensor linearAccelSensor = null;
    public static Sensor lightSensor = null;
    public static Sensor humiditySensor = null;
    public static Sensor ambientTempSensor = null;
    public static Sensor barometer = null;
    public static Sensor gyroscope = null;
    public static Sensor rotationVectorSensor = null;
    public static Sensor accelerometer = null;
    public static Sensor proximitySensor = null;
    public static Sensor stepDetector = null;
    public static Sensor stepCounter = null;
    /**
     * Accelerometer, magnetometer, linear-acceleration and gyroscope vectors after alignment with
     * the screen rotation (this array and the three below); getRotationMatrix reads the first two
     * on every event.
     */
    public static final float[] accelValues = new float[3];
    public static final float[] magneticValues = new float[3];
    public static final float[] linearAccValues = new float[3];
    public static final float[] gyroValues = new float[3];
    /**
     * Rotation matrix R from getRotationMatrix; its element 8 gives the tilt of the device z axis
     * used to choose vertical or horizontal.
     */
    public static final float[] rotationMatrix = new float[9];
    /**
     * Receives the inclination matrix from getRotationMatrix; the remapped matrix is tiltMatrix.
     */
    public static final float[] remappedMatrix = new float[9];
    /**
     * Azimuth, pitch and roll in radians from getOrientation on tiltMatrix, refreshed on every
     * sensor event.
     */
    public static final float[] orientationAngles = new float[3];
    /**
     * Low-pass of the linear acceleration with factor 0.2, updated on linear-acceleration events;
     * stored in records in hundredths and shown as the acceleration field in the report.
     */
    public static final float[] gravityValues = new float[3];
    /**
     * Rotation matrix remapped for the chosen orientation mode, the source of orientationAngles.
     */
    public static final float[] tiltMatrix = new float[9];
    /**
     * Open trip file between open (mode 1) and close (mode 3); between ticks its pointer sits just
     * after the last record, and closing sets it back to null.
     */
    public static RandomAccessFile tripFile = null;
    /**
     * Holds the distance returned by AppConfig.computeDistance between the previous and current
     * positions, compared with minDistance and added to altitudeSum.
     */
    public static float computedAltitude = 0.0F;
    /**
     * Previous recorded position; 360 lies outside the valid range of both latitude and longitude.
     */
    public static double prevLatitude = 360.0;
    public static double prevLongitude = 360.0;
    /**
     * GPS altitude at the previous accepted record; resetTripCounters sets it to the current GPS
     * altitude, and onLocationChanged falls back to it when a fix has altitude 0.
     */
    public static float prevAltitude = 0.0F;
    /**
     * GPS altitude at the first record: the GPS baseline for the above/below ranges and the header
     * altitude while altitude3 is 0.
     */
    public static float firstAltitude = 0.0F;
    /**
     * Barometric altitude at the first record, the baseline for maxAltitude and minAltitude.
     */
    public static float altitudeBaseline = 0.0F;
    /**
     * Flag byte written in each record, from AppConfig.getLocStateByte(locationSource); after a
     * location loss its low three bits are cleared in the current and previous records.
     */
    public static byte recordFlags = 0;
    /**
     * Time of the first record of the trip; elapsed time is navMode minus this value.
     */
    public static long tripStartMs = 0L;
    /**
     * Holds the time of the latest record (nowMs), stored as a long in the header at offset 26.
     */
    public static long navMode = 0L;
    /**
     * Wall-clock time of the previous record or resume, the start of the interval published as the
     * time since the last record.
     */
    public static long lastTickMs = 0L;
    /**
     * Barometric (maxAltitude, minAltitude) and GPS extremes tracked from the tenth record on; the
     * minima start at 150000 so the first real value replaces them.
     */
    public static float maxAltitude = 0.0F;
    public static float maxAltitudeGps = 0.0F;
    public static float minAltitude = 150000.0F;
    public static float minAltitudeGps = 150000.0F;
    /**
     * Value returned by AppConfig.windowedAverage on each accepted move, published as
     * AppConfig.minValue and stored as a record byte.
     */
    public static float tiltAngle = 0.0F;
    /**
     * Heading low-passed with factor 0.01 after unwrapping across north, kept in [0, 360).
     */
    public static float azimuthSmoothed = 0.0F;
    /**
     * Default display, read in onCreate; onSensorChanged reads its rotation on every event, so it
     * must be set before events arrive.
     */
    public static Display display = null;
    public static float humidityValue = 0.0F;
    public static float temperatureValue = 0.0F;
    /**
     * Latest raw pressure reading; 0 means no pressure event yet, and that decides whether climbs
     * and altitudes come from the barometer or from GPS.
     */
    public static float pressureValue = 0.0F;
    /**
     * Raw pressure at the first record, with lastAltitudeValue holding it at the latest record;
     * both are stored in the header in tenths.
     */
    public static float startPressure = 0.0F;
    public static float lastAltitudeValue = 0.0F;
    public static float proximityValue = 0.0F;
    public static float magneticX = 0.0F;
    public static float magneticY = 0.0F;
    public static float magneticZ = 0.0F;
    /**
     * Field strength in µT, the length of the aligned magnetometer vector.
     */
    public static float magneticMagnitude = 0.0F;
    public static int magneticAccuracy = 0;
    /**
     * Wall-clock time taken at the start of each sensor event; the timers and debug-mode record
     * times are measured against it.
     */
    public static long nowMs = 0L;
    /**
     * nowMs at the last accepted record, used for the interval test in debug mode.
     */
    public static long lastAltitudeTimeMs = 0L;
    /**
     * Gyroscope rates in degrees per second (rad/s × 180/π).
     */
    public static float gyroXDeg = 0.0F;
    public static float gyroYDeg = 0.0F;
    public static float gyroZDeg = 0.0F;
    public static int gyroAccuracy = 0;
    public static float rollDeg = 0.0F;
    public static float pitchDeg = 0.0F;
    public static float azimuthDeg = 0.0F;
    public static int orientationAccuracy = 0;
    /**
     * "Vertical" or "Horizontal" from the tilt test in orientation mode 0, otherwise left
     * unchanged; "NC" until the first automatic decision.
     */
    public static String screenOrientation = "NC";
    /**
     * Gravity estimate (accelerometer minus linear acceleration) low-passed with factor 0.01; it
     * feeds accelSumX..Z on each record.
     */
    public static float gravitySmoothedX = 0.0F;
    public static float gravitySmoothedY = 0.0F;
    public static float gravitySmoothedZ = 0.0F;
    /**
     * Unsmoothed gravity (accelerometer minus linear acceleration), shown in the report's gravity
     * section.
     */
    public static float gravityX = 0.0F;
    public static float gravityY = 0.0F;
    public static float gravityZ = 0.0F;
    public static float gravityMagnitude = 0.0F;
    public static int gravityAccuracy = 0;
    public static float accelMagnitude = 0.0F;
    public static int accelAccuracy = 0;
    /**
     * Minimum move before a record is written and the distance filter passed to
     * requestLocationUpdates; read from AppConfig.getMode() in onStart.
     */
    public static float minDistance = 1.0F;
    public static int distanceUnit = 1;
    /**
     * Used and visible satellite counts shown in the report; this class only reads them.
     */
    public static int satellitesVisible = 0;
    public static int satellitesUsed = 0;
    public static Timer sampleTimer = null;
    /**
     * Talker ID of the last GGA sentence with a fix (characters 1–2 of the sentence, e.g. "GP"),
     * or the cross mark before one.
     */
    public static final StringBuilder satelliteSource = new StringBuilder("\u274c");
    public static TelephonyManager telephonyManager = null;
    /**
     * Cell signal as a positive magnitude, e.g. 95 for −95 dBm; 127 at start; on API 24 and later
     * refreshed through getCellSignalDbm, below that the stored value is used as is.
     */
    public static int signalDbm = 127;
    /**
     * Largest pressure rise and fall, in hundredths, counted as a step; the first record resets
     * them to 0 and 1.
     */
    public static int maxStepDelta = 0;
    public static int minStepDelta = 0;
    /**
     * Hold the largest GPS altitude rise and the largest fall between records; the first record
     * resets them to 0 and 1.
     */
    public static float maxAccelDeltaX = 0.0F;
    public static float minAccelDeltaY = 0.0F;
    /**
     * GPS altitude low-passed per record with factor 0.1; stored truncated to whole metres in each
     * record and used as the altitude when the pressure is below 314.
     */
    public float altitudeFiltered;
    /**
     * Barometric altitude low-passed per record while the step interval allows; baroAltitudeFolded
     * keeps its value from the previous record, so their difference is the change between records.
     */
    public float baroAltitudeFiltered;
    public float baroAltitudeFolded;
    /**
     * GPS altitude low-passed per record with factor 0.1; gpsAltitudeFolded keeps it from the
     * previous record and the difference drives the GPS climb and descent totals.
     */
    public float gpsAltitudeFiltered;
    public float gpsAltitudeFolded;
    public long elapsedMs = 0L;
    /**
     * Moving time: time since segmentStartMs plus time from earlier segments and from a resumed
     * trip; updated only in mode 2 and not while paused.
     */
    public long timerMs = 0L;
    /**
     * Start of the current timing segment: the first event, a trip open or the end of the last
     * pause.
     */
    public long segmentStartMs = 0L;
    /**
     * timerMs at the last resume, added back once segmentStartMs moves to the resume time.
     */
    public long pausedAdjustMs = 0L;
    /**
     * Timer read from a resumed trip's header, the base to which the new segment's time is added.
     */
    public long storedTimerMs = 0L;
    /**
     * These sums and counts hold, by the code that feeds them: magnetometer accuracy
     * (accelAccuracySum/accelCount), rotation vector (rotationSum/gyroCount), accelerometer
     * (azimuthAccuracySum/azimuthCount), gyroscope (cumulativeGyroAccuracy/gyroRecordCount) and
     * linear acceleration (gravityAccuracySum/gravityCount); writeHeader stores each average.
     */
    public int accelAccuracySum = 0;
    public int rotationSum = 0;
    public int azimuthAccuracySum = 0;
    public int cumulativeGyroAccuracy = 0;
    public int gravityAccuracySum = 0;
    /**
     * Sum and count of horizontalAccuracy over records, averaged into a header byte.
     */
    public float accuracySum = 0.0F;
    public int accelCount = 0;
    public int gyroCount = 0;
    public int azimuthCount = 0;
    public int gyroRecordCount = 0;
    public int gravityCount = 0;
    public int accuracyCount = 0;
    public int recordCount = 0;
    /**
     * Holds the trip distance accumulated from accepted moves, stored in tenths in records and
     * header.
     */
    public float altitudeSum = 0.0F;
    /**
     * Step count from the linear-acceleration peak detector, or from distance when tracking is
     * active; written to the header and used for the stride.
     */
    public int externalSteps = 0;
    /**
     * Time of the last accepted acceleration peak; peaks within 200 ms of it are ignored.
     */
    public long lastTiltEventMs = 0L;
    /**
     * True until updateAltitudeReading accepts the first record; while true, filters are seeded
     * instead of smoothed and writeHeader also writes the 192 zero bytes that bring the header to
     * 256 bytes.
     */
    public boolean firstSample = true;
    /**
     * True until the first record of a trip sets tripStartMs.
     */
    public boolean firstTripSample = true;
    /**
     * Total paused time in ms; on resume it also absorbs the time between the last stored record
     * and the reopening.
     */
    public long pauseDurationMs = 0L;
    /**
     * nowMs when the current pause began.
     */
    public long pauseStartRef = 0L;
    /**
     * Length of the pause in progress, zeroed on resume; the report adds it to pauseDurationMs.
     */
    public long pauseAccumMs = 0L;
    /**
     * Local pause state, toggled each time AppConfig.isPaused() reports a request.
     */
    public boolean paused = false;
    public boolean firstEventPending = true;
    /**
     * Set by checkTripFile for a short or stationary file; finishTrip then skips compression and
     * clears it.
     */
    public boolean tripDiscarded = false;
    /**
     * Holds the pressure low-passed with factor 0.01, seeded from the raw value while firstSample
     * is true; prevAltitudeBar is its value at the previous record.
     */
    public float altitudeBar = 0.0F;
    public float prevAltitudeBar = 0.0F;
    /**
     * Hold gyroscope rates in degrees per second low-passed per record with factor 0.1.
     */
    public float gravityFilteredX = 0.0F;
    public float gravityFilteredY = 0.0F;
    public float gravityFilteredZ = 0.0F;
    /**
     * Roll, pitch and the value from AppConfig.getRoundedValue() low-passed per record with factor
     * 0.1; X and Y are stored in every record, Z when azimuthMode is 0.
     */
    public float accelSmoothedX = 0.0F;
    public float accelSmoothedY = 0.0F;
    public float accelSmoothedZ = 0.0F;
    /**
     * Magnetic field low-passed per record with factor 0.4, stored in tenths of µT.
     */
    public float magneticSmoothedX = 0.0F;
    public float magneticSmoothedY = 0.0F;
    public float magneticSmoothedZ = 0.0F;
    /**
     * Smoothed gravity low-passed again per record with factor 0.1, stored in hundredths.
     */
    public float accelSumX = 0.0F;
    public float accelSumY = 0.0F;
    public float accelSumZ = 0.0F;
    /**
     * Light in lux low-passed with factor 0.01 per event, taken raw while firstSample is true.
     */
    public float lightIntensity = 0.0F;
    /**
     * Vertical speed in m/s low-passed per record with factor 0.1.
     */
    public float verticalSpeed = 0.0F;
    /**
     * Cell signal magnitude low-passed per record with factor 0.1 from the second record on.
     */
    public float signalAverage = 127.0F;
    /**
     * Location frame for which updates are currently requested; starting at 4 makes the first
     * onStart register for any frame other than 4.
     */
    public int locationSourceId = 4;
    /**
     * Two 17-slot arrays passed to AppConfig.windowedAverage, zeroed in onCreate.
     */
    public final short[] satIds = new short[17];
    public final short[] satAzimuths = new short[17];
    /**
     * GGA altitude in metres, converted from feet when the unit field starts with F.
     */
    public float nmeaAltitude = 0.0F;
    /**
     * Holds the RMC speed already converted from knots to m/s; once non-zero it replaces the
     * platform speed.
     */
    public float speedKnots = 0.0F;
    /**
     * RMC/RMA magnetic variation and its direction; onSensorChanged subtracts it from the azimuth
     * when the direction is E and adds it otherwise, an empty direction included.
     */
    public float magneticDeclination = 0.0F;
    public final StringBuilder declinationDirection = new StringBuilder("E");
    /**
     * RMC course over ground in degrees, shown in the report and stored in records when
     * azimuthMode is not 0.
     */
    public float gpsCourse = 0.0F;
    /**
     * Latest NMEA position in signed decimal degrees, used in place of the platform position when
     * non-zero and NMEA is valid.
     */
    public double gpsLatitude = 0.0;
    public double gpsLongitude = 0.0;
    /**
     * Time passed with the last GGA position; a gap of more than 7 s to the next one counts as a
     * location loss.
     */
    public long lastGpsFixMs = 0L;
    /**
     * GSA HDOP and VDOP multiplied by 4.5 and truncated to tenths, e.g. HDOP 1.2 gives 5.4.
     */
    public float hdop = 0.0F;
    public float vdop = 0.0F;
    /**
     * Location losses in this trip, shown in the report and stored, capped, in header byte 255 at
     * close.
     */
    public int locationLossCount = 0;
    /**
     * Set by a location loss and consumed by the next writeSampleRecord, which then clears the low
     * flag bits.
     */
    public boolean gpsFlagPending = false;
    /**
     * Sums of counted pressure falls (negative) and rises, in hundredths of the pressure unit.
     */
    public int altitudeNegSum = 0;
    public int altitudePosSum = 0;
    /**
     * Sums of counted GPS altitude rises and falls, in truncated tenths of a metre.
     */
    public float altAccumPos = 0.0F;
    public float altAccumNeg = 0.0F;
    /**
     * Listeners registered in onCreate according to the API level; onDestroy removes the pair
     * matching the same test.
     */
    private GpsStatusListener gpsStatusListener;
    private NmeaSentenceListener nmeaSentenceListener;
    private NmeaMessageListener nmeaMessageListener;

    /**
     * Returns the signal strength of the first WCDMA, GSM, LTE or CDMA cell in the list as a
     * positive magnitude, e.g. −95 dBm gives 95. A positive reading, a null manager, a null or
     * empty list, a list with none of these cell types and a SecurityException all give 0.
     */
    public static int getCellSignalDbm(TelephonyManager tm) {
        int dBm = 0;
        if (tm != null) {
            try {
                List<CellInfo> cellInfo = tm.getAllCellInfo();
                if (cellInfo != null) {
                    if (cellInfo.size() > 0) {
                        // The loop stops at the first cell of a known type, so the order of the
                        // list decides which cell is read.
                        for (int i = 0; i < cellInfo.size(); i++) {
                            if (cellInfo.get(i) instanceof CellInfoWcdma) {
                                dBm = ((CellInfoWcdma) cellInfo.get(i)).getCellSignalStrength().getDbm();
                                break;
                            } else if (cellInfo.get(i) instanceof CellInfoGsm) {
                                dBm = ((CellInfoGsm) cellInfo.get(i)).getCellSignalStrength().getDbm();
                                break;
                            } else if (cellInfo.get(i) instanceof CellInfoLte) {
                                dBm = ((CellInfoLte) cellInfo.get(i)).getCellSignalStrength().getDbm();
                                break;
                            } else if (cellInfo.get(i) instanceof CellInfoCdma) {
                                dBm = ((CellInfoCdma) cellInfo.get(i)).getCellSignalStrength().getDbm();
                                break;
                            }
                        }
                    }
                } else {
                    Log.e("SENSOR", "ERROR : No Cell List Info !");
                }
            } catch (SecurityException securityException) {
                Log.e("SENSOR", "PERMISSION_NOT_GRANTED");
                securityException.printStackTrace();
            }
        }
        return Math.abs(dBm <= 0 ? dBm : 0);
    }

    /**
     * Converts an NMEA ddmm.mmmm or dddmm.mmmm field to signed decimal degrees; degreeLen is 2 for
     * latitude and 3 for longitude. For example 4807.038 with N gives 48 + 7.038/60 = 48.1173, and
     * with S −48.1173. A successful parse marks NMEA as valid, which onLocationChanged reads; a
     * malformed field throws before the flag is set.
     */
    public static double parseCoordinate(int degreeLen, String value, String direction) {
        double degrees = Double.parseDouble(value.substring(0, degreeLen));
        double minutes = Double.parseDouble(value.substring(degreeLen)) / 60.0;
        AppConfig.nmeaValid = true;
        // Only a direction starting with S or W makes the result negative.
        if (!direction.startsWith("S") && !direction.startsWith("W")) {
            return degrees + minutes;
        }
        return -(degrees + minutes);
    }

    /**
     * Ends a trip after checkTripFile: deletes a stationary file, sets AppConfig.altitude3 to the
     * closing altitude (GPS in auto mode, otherwise barometric from the raw pressure, or 0 without
     * pressure), announces it, and starts CompressActivity with the file path unless the trip was
     * discarded.
     */
    public final void finishTrip() {
        File file = new File(tripFilePath);
        // A stationary file still exists here, so it is deleted and the toast shown; a short file
        // was already deleted in checkTripFile, so exists() fails and no toast appears.
        if (tripDiscarded && file.exists() && file.delete()) {
            AppConfig.showDelayedToast(this, "NC", 0, 0);
        }

        if (!AppConfig.autoMode) {
            if (pressureValue == 0.0F) {
                AppConfig.altitude3 = 0.0F;
            } else {
                AppConfig.altitude3 = AppConfig.altitudeFromPressure(AppConfig.seaLevelPressure, pressureValue);
            }
        } else {
            AppConfig.altitude3 = altitudeGps;
        }

        AppConfig.showDelayedToast(this, "Fermeture du Trajet ", 0, 0);
        // Adding 0.5 before the int cast rounds positive altitudes to the nearest metre, e.g.
        // 412.6 gives 413.
        AppConfig.showDelayedToast(this, TextFormatter.formatIntWithUnit(new StringBuilder("Altitude Finale : "), (int) (AppConfig.altitude3 + 0.5F), " m"), 1, 2500);

        // This runs before handleRecordingState writes the closing header fields and the time-zone
        // ID and closes the file.
        if (!tripDiscarded) {
            Intent intent = new Intent();
            intent.putExtra("Mode", "A");
            intent.putExtra("File", tripFilePath);
            intent.putExtra("Way", String.valueOf(AppConfig.getDeviceState()));
            intent.setClass(this, CompressActivity.class);
            startActivity(intent);
        } else {
            tripDiscarded = false;
        }
    }

    /**
     * Marks the trip as discarded when the file holds at most two records or has the stationary
     * suffix. The header is 256 bytes and a record 74, so 404 is 256 + 2 × 74. A short file counts
     * only if delete() succeeds; a longer file stays for finishTrip to delete when its name ends
     * with the suffix.
     */
    public final void checkTripFile() {
        // elapsedMs is refreshed from the last record time before the trip closes.
        elapsedMs = navMode - tripStartMs;
        File file = new File(tripFilePath);
        // A file holding no more than the header is deleted; a user-stationary file is discarded
        if (file.length() <= 404L ? file.exists() && file.delete() : tripFilePath.endsWith("-sta-usr-rd.bin")) {
            tripDiscarded = true;
        }
    }

    /**
     * Drives the trip file from AppConfig.getGpsMode(): 1 opens or reopens the file, 2 records a
     * tick unless paused, 3 closes it, any other value does nothing. It runs at the end of every
     * sensor event and from onDestroy, so a branch runs again on each event for as long as the
     * mode keeps that value.
     */
    public final void handleRecordingState() {
        if (AppConfig.getGpsMode() == 1) {
            /* ---- Open / initialise trip file ---- */
            try {
                // Read-write mode creates the file if absent and keeps existing content for a
                // resumed trip.
                tripFilePath = AppConfig.buildRawFilePath(1);
                tripFile = new RandomAccessFile(tripFilePath, "rw");
                AppConfig.setSelectedIndex(0);
                AppConfig.setLockIndex(2);
                // Counters are reset before the resume branch, which then overwrites the count,
                // distance, steps, timer and pause from the header.
                resetTripCounters();
                synchronized (AppConfig.lock) {
                    AppConfig.elapsedMs = 0L;
                }
                // lastTickMs starts the interval that updateAltitudeReading publishes as the time
                // since the last record.
                lastTickMs = System.currentTimeMillis();
                // langMode 0 starts a fresh trip: the file is truncated and the full 256-byte
                // header, padding included, is written because resetTripCounters set firstSample.
                if (AppConfig.langMode == 0) {
                    tripFile.setLength(0L);
                    writeHeader(tripFile);
                } else {
                    // Resume: the leading short is cleared, then fields are read in writeHeader's
                    // order: count at 2, distance in tenths at 6, steps at 10, pause at 14, timer
                    // at 18 and last record time at 26.
                    tripFile.seek(0L);
                    tripFile.writeShort(0);
                    recordCount = tripFile.readInt();
                    AppConfig.setTripDistance(altitudeSum = tripFile.readInt() / 10.0F);
                    AppConfig.setLapCount(externalSteps = tripFile.readInt());
                    pauseDurationMs = tripFile.readInt();
                    AppConfig.setStoredAltitudeMs(storedTimerMs = tripFile.readLong());
                    long storedPause = pauseDurationMs;
                    // The gap since the last stored record counts as pause, e.g. a stored pause of
                    // 60000 ms and a reopening 300000 ms after the last record give 360000 ms.
                    AppConfig.setLastFixTime(pauseDurationMs = System.currentTimeMillis() - tripFile.readLong() + storedPause);
                    // Offset 34 holds the closing altitude.
                    AppConfig.altitude3 = tripFile.readShort();
                    AppConfig.updateSeaLevelPressure();
                    tripFile.seek(55L);
                    // Header byte 55 holds the segment; it is read unsigned and incremented up to
                    // 255, where it stays.
                    int segment = AppConfig.toUnsigned(tripFile.readByte());
                    segmentIndex = segment;
                    if (segment < 255) {
                        segmentIndex = segment + 1;
                    }
                    RandomAccessFile raf = tripFile;
                    // New records are appended after the last stored one, over the time-zone ID
                    // that closing wrote there.
                    raf.seek(recordCount * 74L + 256L);
                }

                AppConfig.showDelayedToast(this, "Ouverture du Fichier Trajet ", 0, 0);

                // Segments are shown counting from 1, so segmentIndex 1 shows "Segment n° : 2".
                if (segmentIndex != 0) {
                    AppConfig.showDelayedToast(this, "Segment n\u00b0 : " + (segmentIndex + 1), 0, 2000);
                }

            } catch (IOException e) {
                // On failure tripFile keeps its previous value; the close branch also catches
                // NullPointerException for a file that never opened.
                AppConfig.showDelayedToast(this, "E/S Erreur !", 1, 0);
            }

        } else if (AppConfig.getGpsMode() == 2) {
            /* ---- Recording tick ---- */
            if (!paused) {
                // Ticks run only while not paused, so during a pause no records are written and no
                // distance is added.
                updateAltitudeReading();
            }
        } else if (AppConfig.getGpsMode() == 3) {
            /* ---- Close / finalise trip file ---- */
            checkTripFile();
            // checkTripFile must run first, since finishTrip reads the tripDiscarded flag it sets.
            finishTrip();
            try {
                // Offsets 228 and 244 lie in the zero padding written at open, which later
                // writeHeader calls leave untouched, so these closing totals survive.
                tripFile.seek(228L);
                RandomAccessFile raf;
                float cumul;
                // With a pressure reading the barometric climb and descent totals (accumX, accumY)
                // are stored; otherwise the GPS ones (accumZ, accumW).
                if (pressureValue != 0.0F) {
                    tripFile.writeShort(AppConfig.roundToShort(AppConfig.accumX));
                    tripFile.seek(244L);
                    raf = tripFile;
                    cumul = AppConfig.accumY;
                } else {
                    tripFile.writeShort(AppConfig.roundToShort(AppConfig.accumZ));
                    tripFile.seek(244L);
                    raf = tripFile;
                    cumul = AppConfig.accumW;
                }
                raf.writeShort(AppConfig.roundToShort(cumul));

                // Byte 255, the last header byte, stores the location-loss count capped at 127;
                // with azimuthMode 1 it becomes −(n + 1), so 0 is stored as −1 and 5 as −6, and a
                // negative byte marks that mode.
                tripFile.seek(255L);
                int locationLossCapped = locationLossCount;
                if (locationLossCapped > 127) {
                    locationLossCapped = 127;
                }
                if (AppConfig.azimuthMode == 1) {
                    if (locationLossCapped == 0) {
                        locationLossCapped = -1;
                    } else {
                        locationLossCapped = -locationLossCapped - 1;
                    }
                }
                tripFile.writeByte(AppConfig.roundToByte(locationLossCapped));
                // Offset 34 receives the closing altitude that finishTrip has just set.
                tripFile.seek(34L);
                tripFile.writeShort(AppConfig.roundToShort(AppConfig.altitude3));
                // The time-zone ID follows the last record; a resumed trip seeks to the same
                // offset, so new records are written over it.
                tripFile.seek(recordCount * 74L + 256L);
                tripFile.writeUTF(TimeZone.getDefault().getID());
                tripFile.close();
                // With the field null, a later close without a new open ends in the catch below.
                tripFile = null;
            } catch (IOException | NullPointerException e) {
                AppConfig.showDelayedToast(this, "E/S Erreur !", 1, 0);
            }
            AppConfig.setLockIndex(0);
        }
    }

    /**
     * Clears per-trip state before a trip opens. Minima restart at 150000, prevAltitude takes the
     * current GPS altitude, segmentStartMs the current event time, and firstSample and
     * firstTripSample are set so the next record seeds the filters. AppConfig totals and ranges
     * are zeroed too; the step extremes are reset at the first record instead.
     */
    public final void resetTripCounters() {
        segmentStartMs = nowMs;
        pausedAdjustMs = 0L;
        timerMs = 0L;
        pauseDurationMs = 0L;
        pauseStartRef = 0L;
        maxAltitude = 0.0F;
        maxAltitudeGps = 0.0F;
        minAltitude = 150000.0F;
        minAltitudeGps = 150000.0F;
        altitudeBaseline = 0.0F;
        firstAltitude = 0.0F;
        prevAltitude = altitudeGps;
        altitudeSum = 0.0F;
        recordCount = 0;
        accelAccuracySum = 0;
        rotationSum = 0;
        azimuthAccuracySum = 0;
        cumulativeGyroAccuracy = 0;
        gravityAccuracySum = 0;
        accuracySum = 0.0F;
        accelCount = 0;
        gyroCount = 0;
        azimuthCount = 0;
        gyroRecordCount = 0;
        gravityCount = 0;
        accuracyCount = 0;
        externalSteps = 0;
        firstSample = true;
        firstTripSample = true;
        altitudeFiltered = 0.0F;
        AppConfig.accumX = 0.0F;
        AppConfig.accumY = 0.0F;
        AppConfig.accumZ = 0.0F;
        AppConfig.accumW = 0.0F;
        AppConfig.setSpeed(0.0F);
        AppConfig.setAccuracy(0.0F);
        altitudeNegSum = 0;
        altitudePosSum = 0;
        altAccumPos = 0.0F;
        altAccumNeg = 0.0F;
        locationLossCount = 0;
        accelSmoothedX = 0.0F;
        accelSmoothedY = 0.0F;
        accelSmoothedZ = 0.0F;
        gravityFilteredX = 0.0F;
        gravityFilteredY = 0.0F;
        gravityFilteredZ = 0.0F;
        accelSumX = 0.0F;
        accelSumY = 0.0F;
        accelSumZ = 0.0F;
    }

    /**
     * Appends one 74-byte record at the file pointer, updates climb and descent totals, altitude
     * ranges and vertical speed, then links the previous record to this one and rewrites the
     * header. Record n (from 1) starts at (n − 1) × 74 + 256, e.g. record 3 at 404. I/O and other
     * errors are caught and shown as a toast.
     */
    public final void writeSampleRecord(RandomAccessFile raf) {
        int dbm;
        float signalStrength;
        // On API 24 and later the signal is read now; from the second record it is smoothed with
        // factor 0.1, e.g. a mean of 90 and a reading of 100 give 91.
        if (Build.VERSION.SDK_INT >= 24) {
            dbm = getCellSignalDbm(telephonyManager);
            signalDbm = dbm;
            if (recordCount > 1) {
                signalStrength = dbm * 0.100000024F + signalAverage * 0.9F;
            } else {
                signalStrength = dbm;
            }
        } else {
            dbm = signalDbm;
            signalStrength = dbm;
        }
        signalAverage = signalStrength;
        String errorMessage;
        try {
            AppConfig.debugFlag = true;
            long recordTime;
            if (AppConfig.debugEnabled) {
                recordTime = nowMs;
            } else {
                recordTime = startTimeMs;
            }
            // Starts as this record's own offset; after the record is written it also replaces the
            // first int of the previous record, so each record's first int points at the next and
            // the last one points at itself.
            int writeRecordNum = (recordCount - 1) * 74 + 256;
            raf.writeInt(writeRecordNum);
            // Coordinates are stored in millionths of a degree, truncated toward zero, e.g.
            // 48.1173 gives 48117300.
            raf.writeInt((int) (latitude * 1E06));
            raf.writeInt((int) (longitude * 1E06));
            raf.writeInt((int) (altitudeSum * 10.0F));
            raf.writeLong(recordTime);
            raf.writeShort((short) (int) altitudeFiltered);
            // Adding 0.005 rounds to hundredths. The short keeps half the hundredths and the sign
            // of the signal byte keeps the dropped parity, e.g. 1013.25 gives 101325 hundredths,
            // stored as the low 16 bits of 50662 with odd parity, and 2 × 50662 + 1 restores
            // 101325.
            float roundedPressure = altitudeBar + 0.005F;
            int oddPressure = (int) (roundedPressure * 100.0F) % 2 != 0 ? 1 : 0;
            raf.writeShort((short) (int) (roundedPressure * 50.0F));
            float altComputed;
            // Below 314, including 0 before any pressure event, the filtered GPS altitude stands
            // in for the barometric one.
            if (altitudeBar >= 314.0F) {
                altComputed = AppConfig.altitudeFromPressure(AppConfig.getSeaLevelPressure(), altitudeBar);
            } else {
                altComputed = altitudeFiltered;
            }

            long deltaTime = recordTime - lastStepMs;
            long interval = AppConfig.intervalMillis;
            float accelerationAlt;
            // The barometric filter advances only once AppConfig.intervalMillis has passed since
            // the last counted step; the change is reported from the tenth record on and is 0
            // otherwise.
            if (deltaTime >= interval) {
                float filtered = baroAltitudeFiltered = altComputed * 0.100000024F + baroAltitudeFiltered * 0.9F;
                if (recordCount >= 10) {
                    accelerationAlt = filtered - baroAltitudeFolded;
                } else {
                    accelerationAlt = 0.0F;
                }
            } else {
                accelerationAlt = 0.0F;
            }

            float accelerationGps;
            // Same rule for the GPS altitude filter, timed from the last counted GPS step.
            if (recordTime - lastHeadingStepMs >= interval) {
                float decayed = gpsAltitudeFiltered * 0.9F;
                float filtered = gpsAltitudeFiltered = altitudeGps * 0.100000024F + decayed;
                if (recordCount >= 10) {
                    accelerationGps = filtered - gpsAltitudeFolded;
                } else {
                    accelerationGps = 0.0F;
                }
            } else {
                accelerationGps = 0.0F;
            }

            int deltaStep;
            // Pressure change since the previous record in hundredths; the first record uses 0.
            if (recordCount != 1) {
                deltaStep = AppConfig.toHundredths(altitudeBar) - AppConfig.toHundredths(prevAltitudeBar);
            } else {
                deltaStep = 0;
            }
            int stepThreshold = AppConfig.activeTrackId;
            // A change of at least AppConfig.activeTrackId hundredths counts from the tenth record
            // on. Rises feed altitudePosSum and accumY, falls feed altitudeNegSum and accumX; each
            // total is the sum passed to altitudeFromPressure as an offset from the sea-level
            // pressure, truncated to tenths. The report prints accumX as the "+" total and accumY
            // as the "−" one.
            if (deltaStep >= stepThreshold && recordCount >= 10) {
                altitudePosSum += deltaStep;
                AppConfig.accumY = (int) (AppConfig.altitudeFromPressure(AppConfig.getSeaLevelPressure(), altitudePosSum / 100.0F + AppConfig.getSeaLevelPressure()) * 10.0F) / 10.0F;
                lastStepMs = recordTime;
                if (deltaStep > maxStepDelta) {
                    maxStepDelta = deltaStep;
                }
            } else if (deltaStep <= -stepThreshold && recordCount >= 10) {
                altitudeNegSum += deltaStep;
                AppConfig.accumX = (int) (AppConfig.altitudeFromPressure(AppConfig.getSeaLevelPressure(), altitudeNegSum / 100.0F + AppConfig.getSeaLevelPressure()) * 10.0F) / 10.0F;
                lastStepMs = recordTime;
                if (deltaStep < minStepDelta) {
                    minStepDelta = deltaStep;
                }
            }
            Math.abs(deltaStep);

            // The GPS change is measured against the value folded at the previous record; rises
            // beyond AppConfig.decayFactor add truncated tenths, e.g. 1.27 m adds 12 and accumZ
            // becomes the sum / 10, and falls feed altAccumNeg and accumW the same way.
            float gpsDiff = gpsAltitudeFiltered - gpsAltitudeFolded;
            float gpsThreshold = AppConfig.decayFactor;
            if (gpsDiff > gpsThreshold && recordCount >= 10) {
                AppConfig.accumZ = (altAccumPos += (float) (int) (gpsDiff * 10.0F)) / 10.0F;
                lastHeadingStepMs = recordTime;
                if (gpsDiff > maxAccelDeltaX) {
                    maxAccelDeltaX = gpsDiff;
                }
            } else if (gpsDiff < -gpsThreshold && recordCount >= 10) {
                AppConfig.accumW = (altAccumNeg += (float) (int) (gpsDiff * 10.0F)) / 10.0F;
                lastHeadingStepMs = recordTime;
                if (gpsDiff < minAccelDeltaY) {
                    minAccelDeltaY = gpsDiff;
                }
            }
            Math.abs(gpsDiff);

            int count = recordCount;
            // The first record fixes both baselines; extremes are tracked only from the tenth
            // record.
            if (count == 1) {
                altitudeBaseline = altComputed;
                firstAltitude = gpsAltitudeFiltered;
            }
            if (count >= 10) {
                if (altComputed > maxAltitude) {
                    maxAltitude = altComputed;
                }
                float gpsAltitude = gpsAltitudeFiltered;
                if (gpsAltitude > maxAltitudeGps) {
                    maxAltitudeGps = gpsAltitude;
                }
                if (altComputed < minAltitude) {
                    minAltitude = altComputed;
                }
                if (gpsAltitude < minAltitudeGps) {
                    minAltitudeGps = gpsAltitude;
                }
            }

            // The ranges above and below the start go to setSpeed and setAccuracy, barometric when
            // a pressure reading exists and GPS otherwise.
            if (pressureValue != 0.0F && count >= 10) {
                AppConfig.setSpeed(maxAltitude - altitudeBaseline);
                AppConfig.setAccuracy(minAltitude - altitudeBaseline);
            } else if (count >= 10) {
                AppConfig.setSpeed(maxAltitudeGps - firstAltitude);
                AppConfig.setAccuracy(minAltitudeGps - firstAltitude);
            }

            // Skipped when the time has not moved, where the divisor would be 0. Otherwise the
            // altitude change × 1000 / elapsed ms gives m/s, barometric when getSpeed() is
            // non-zero and GPS otherwise, then smoothed with factor 0.1.
            if (recordTime != lastSampleMs) {
                float speedRaw = AppConfig.getSpeed() != 0.0F
                        ? accelerationAlt * 1000.0F / (recordTime - lastSampleMs)
                        : accelerationGps * 1000.0F / (recordTime - lastSampleMs);
                float speedSmoothed = verticalSpeed = speedRaw * 0.100000024F + verticalSpeed * 0.9F;
                // offsetE is the speed in m/h; magnitudes under 20 become 0, e.g. 0.004 m/s gives
                // 14.4 and is zeroed while 0.01 m/s gives 36. When the magnitude is 20 or more the
                // else branch sets it from verticalSpeed, also before record 70.
                if (recordCount >= 70) {
                    AppConfig.offsetE = speedSmoothed * 3600.0F;
                }
                if (Math.abs(AppConfig.offsetE) < 20.0F) {
                    AppConfig.offsetE = 0.0F;
                } else {
                    AppConfig.offsetE = verticalSpeed * 3600.0F;
                }
            }

            // These values become the previous state for the next record; updating them before the
            // differences above would make every change 0.
            prevAltitudeBar = altitudeBar;
            lastSampleMs = recordTime;
            baroAltitudeFolded = baroAltitudeFiltered;
            gpsAltitudeFolded = gpsAltitudeFiltered;

            // The sign of the signal byte carries the parity of the rounded pressure
            raf.writeByte(oddPressure != 0 ? (int) AppConfig.roundToByte(-signalAverage) : (int) AppConfig.roundToByte(signalAverage));
            raf.writeByte(AppConfig.roundToByte(horizontalAccuracy));
            // Heading field in tenths of a degree: the smoothed value from getRoundedValue when
            // azimuthMode is 0, the GPS course otherwise.
            raf.writeShort(AppConfig.azimuthMode == 0 ? (int) AppConfig.roundToShort(accelSmoothedZ * 10.0F) : (int) AppConfig.roundToShort(gpsCourse * 10.0F));
            raf.writeShort(AppConfig.roundToShort(speedMs * 100.0F));
            // Light as ten times log10 of lux, in hundredths; lux below 1 counts as 1, so 1000 lux
            // stores 3000 and darkness 0.
            raf.writeShort(AppConfig.roundToShort((float) (Math.log10(Math.max(lightIntensity, 1.0F)) * 10.0) * 100.0F));
            raf.writeShort(AppConfig.roundToShort(humidityValue * 100.0F));
            raf.writeShort(AppConfig.roundToShort(temperatureValue * 100.0F));
            raf.writeShort(AppConfig.roundToShort(magneticSmoothedX * 10.0F));
            raf.writeShort(AppConfig.roundToShort(magneticSmoothedY * 10.0F));
            raf.writeShort(AppConfig.roundToShort(magneticSmoothedZ * 10.0F));
            raf.writeShort(AppConfig.roundToShort(accelSumX * 100.0F));
            raf.writeShort(AppConfig.roundToShort(accelSumY * 100.0F));
            raf.writeShort(AppConfig.roundToShort(accelSumZ * 100.0F));
            raf.writeShort(AppConfig.roundToShort(accelSmoothedX * 10.0F));
            raf.writeShort(AppConfig.roundToShort(accelSmoothedY * 10.0F));
            // The low-passed linear acceleration in hundredths, followed by the smoothed gyroscope
            // rates in hundredths of a degree per second.
            float[] gravity = gravityValues;
            raf.writeShort(AppConfig.roundToShort(gravity[0] * 100.0F));
            raf.writeShort(AppConfig.roundToShort(gravity[1] * 100.0F));
            raf.writeShort(AppConfig.roundToShort(gravity[2] * 100.0F));
            raf.writeShort(AppConfig.roundToShort(gravityFilteredX * 100.0F));
            raf.writeShort(AppConfig.roundToShort(gravityFilteredY * 100.0F));
            raf.writeShort(AppConfig.roundToShort(gravityFilteredZ * 100.0F));

            /* Data Byte */
            if (!gpsFlagPending) {
                raf.writeByte(recordFlags);
            } else {
                gpsFlagPending = false;
                if (recordCount >= 2) {
                    // Clear the low flag bits of this record and of the previous one
                    int bits07 = recordFlags & 7;
                    long flagPointer = raf.getFilePointer();
                    raf.writeByte(recordFlags - (byte) bits07);
                    raf.seek(flagPointer - 74L);
                    // recordFlags now holds the previous record's flags; updateAltitudeReading
                    // sets it afresh before the next record.
                    int previousBits = (recordFlags = raf.readByte()) & 7;
                    raf.seek(raf.getFilePointer() - 1L);
                    raf.writeByte(recordFlags - (byte) previousBits);
                    raf.seek(flagPointer + 1L);
                } else {
                    raf.writeByte(recordFlags);
                }
            }

            raf.writeByte(AppConfig.roundToByte(tiltAngle));
            raf.writeByte(AppConfig.roundToByte(AppConfig.getRecordingMode()));
            raf.writeByte(AppConfig.getRecordCount());
            raf.writeByte(AppConfig.getModeCode());
            raf.writeByte(AppConfig.fractionHundredths(altitudeFiltered));

            // filePtrBefore is the end of this record. The current record's link gets its own
            // offset and, from the second record, the previous record's link gets it too; the
            // header is then refreshed and the pointer returns to the end so the next record
            // appends.
            long filePtrBefore = raf.getFilePointer();
            raf.seek(filePtrBefore - 74L);
            raf.writeInt(writeRecordNum);
            if (recordCount >= 2) {
                raf.seek(filePtrBefore - 148L);
                raf.writeInt(writeRecordNum);
            }
            writeHeader(raf);
            raf.seek(filePtrBefore);
            AppConfig.debugFlag = false;
            return;
        } catch (IOException ioException) {
            ioException.printStackTrace();
            errorMessage = "E/S Erreur !";
        } catch (Exception e) {
            e.printStackTrace();
            errorMessage = "Erreur Finalisation Fichier !";
        }
        // Reached only through one of the catches, showing the message it chose.
        AppConfig.showDelayedToast(this, errorMessage, 1, 0);
    }

    /**
     * Writes the first 64 header bytes at offset 0: a zero short, count, distance in tenths,
     * steps, pause, timer and last record time; shorts from offset 34 (closing altitude, zero,
     * count, height, start and latest pressure in tenths, file size / 100, mode); bytes from 50
     * (unit, debug, activity code twice, device state, segment at 55, orientation, six averages,
     * power mode). While firstSample is true 192 zeros follow, so records start at 256.
     */
    public final void writeHeader(RandomAccessFile raf) {
        String errorMessage = "Erreur Ent\u00eate Fichier ! ";
        try {
            /* ---- Summary / Header ---- */
            raf.seek(0L);
            raf.writeShort(0);
            raf.writeInt(recordCount);
            raf.writeInt(AppConfig.roundToInt(altitudeSum * 10.0F));
            raf.writeInt(AppConfig.roundToInt(externalSteps * 1.0F));
            // The pause is cast to int milliseconds, the width the resume branch reads back.
            raf.writeInt((int) pauseDurationMs);
            raf.writeLong(timerMs);
            raf.writeLong(navMode);
            float finalAltitude = AppConfig.altitude3;
            // Until finishTrip or a resume sets altitude3, offset 34 holds the first GPS altitude.
            raf.writeShort(AppConfig.roundToShort(finalAltitude == 0.0F ? firstAltitude : finalAltitude));
            raf.writeShort(0);
            raf.writeShort(AppConfig.roundToShort(recordCount * 1.0F));
            raf.writeShort(AppConfig.roundToShort(AppConfig.getHeightMeters() * 100.0F));
            raf.writeShort(AppConfig.roundToShort(startPressure * 10.0F));
            raf.writeShort(AppConfig.roundToShort(lastAltitudeValue * 10.0F));
            raf.writeShort((short) (int) (AppConfig.lastFileSize / 100L));
            raf.writeShort(Math.abs(AppConfig.getMode()));
            raf.writeByte(AppConfig.getDistanceUnit());
            if (AppConfig.debugEnabled) {
                raf.writeByte(1);
            } else {
                raf.writeByte(0);
            }
            raf.writeByte(AppConfig.getWeatherCode());
            raf.writeByte(AppConfig.getWeatherCode());
            raf.writeByte(AppConfig.getDeviceState());
            if (AppConfig.langMode == 0) {
                raf.writeByte(0);
            } else {
                raf.writeByte(AppConfig.roundToByte(segmentIndex));
            }
            // Orientation byte: the forced mode when non-zero, else 5 when the automatic test last
            // found the screen vertical and 0 when horizontal.
            int orientationMode = AppConfig.altitudeMode;
            raf.writeByte(orientationMode != 0 ? (int) AppConfig.roundToByte(orientationMode)
                    : screenOrientation.startsWith("V") ? (int) AppConfig.roundToByte(5.0F) : (int) AppConfig.roundToByte(0.0F));
            // Each average is written as 0 when its count is 0, avoiding a division by zero.
            if (accuracyCount != 0) {
                raf.writeByte(AppConfig.roundToByte(accuracySum / accuracyCount));
            } else {
                raf.writeByte(0);
            }
            if (accelCount != 0) {
                raf.writeByte(AppConfig.roundToByte((float) accelAccuracySum / accelCount));
            } else {
                raf.writeByte(0);
            }
            if (gyroCount != 0) {
                raf.writeByte(AppConfig.roundToByte((float) rotationSum / gyroCount));
            } else {
                raf.writeByte(0);
            }
            if (gyroRecordCount != 0) {
                raf.writeByte(AppConfig.roundToByte((float) cumulativeGyroAccuracy / gyroRecordCount));
            } else {
                raf.writeByte(0);
            }
            if (gravityCount != 0) {
                raf.writeByte(AppConfig.roundToByte((float) gravityAccuracySum / gravityCount));
            } else {
                raf.writeByte(0);
            }
            if (azimuthCount != 0) {
                raf.writeByte(AppConfig.roundToByte((float) azimuthAccuracySum / azimuthCount));
            } else {
                raf.writeByte(0);
            }
            raf.writeByte(AppConfig.powerMode);
            // Only the write made while firstSample is true lays down the padding; later calls
            // leave bytes 64 to 255 as they are.
            if (firstSample) {
                for (int i = 0; i < 192; i++) {
                    raf.writeByte(0);
                }
            }
            return;
        } catch (IOException e) {
            errorMessage = "E/S Erreur !";
        } catch (Exception exception) {
        }
        AppConfig.showDelayedToast(this, errorMessage, 1, 0);
    }

    /**
     * Runs on each recording tick: measures the move since the previous recorded position and,
     * when it qualifies, updates distance, steps and filters and writes a record. Outside debug
     * mode a move qualifies when it reaches minDistance and a location source is set; in debug
     * mode when AppConfig.intervalMillis has passed since the last record, whatever the distance.
     */
    public final void updateAltitudeReading() {
        // Coordinates go to computeDistance as millionths of a degree, truncated to int.
        int currentLatIntAlt = (int) (prevLatitude * 1E06);
        int newLatIntAlt = (int) (latitude * 1E06);
        int currentLonIntAlt = (int) (prevLongitude * 1E06);
        int newLonIntAlt = (int) (longitude * 1E06);
        float altitudeCurr = altitudeGps;
        computedAltitude = AppConfig.computeDistance(currentLatIntAlt, newLatIntAlt, currentLonIntAlt, newLonIntAlt, (int) altitudeCurr, (int) (altitudeCurr - prevAltitude), distanceUnit);
        long sinceLastSample = nowMs - lastAltitudeTimeMs;
        if (!AppConfig.debugEnabled ? computedAltitude >= minDistance && !locationSource.startsWith("\u274c") : sinceLastSample >= AppConfig.intervalMillis) {
            float distance = computedAltitude;
            // Moves of 555 or more are not added, yet the previous position below still moves to
            // the new point, so such a jump is dropped rather than carried into the next move.
            if (distance < 555.0F) {
                altitudeSum += distance;
                // When tracking is active (set in onCreate when there is no gyroscope) steps are
                // estimated as distance / getRatio2() rounded and added to getLastIndex().
                if (AppConfig.isTrackingActive()) {
                    int steps = (int) (computedAltitude / AppConfig.getRatio2() + 0.5F);
                    AppConfig.setLapCount(externalSteps = AppConfig.getLastIndex() + steps);
                }
                AppConfig.setTripDistance(altitudeSum);
                // The distance is recomputed with zero altitude arguments and unit 1 for
                // windowedAverage, which also gets the pressure change in hundredths and the GPS
                // altitude change.
                computedAltitude = AppConfig.computeDistance((int) (prevLatitude * 1E06), (int) (latitude * 1E06), (int) (prevLongitude * 1E06), (int) (longitude * 1E06), 0, 0, 1);
                float tilt = tiltAngle = AppConfig.windowedAverage(satIds, satAzimuths, AppConfig.toHundredths(altitudeBar) - AppConfig.toHundredths(prevAltitudeBar), altitudeGps - prevAltitude, computedAltitude, AppConfig.toHundredths(altitudeBar), AppConfig.seaLevelPressure);
                synchronized (AppConfig.lock) {
                    AppConfig.minValue = tilt;
                }
            }
            prevLatitude = latitude;
            prevLongitude = longitude;
            prevAltitude = altitudeGps;
            // Publishes the wall-clock time since the previous record before lastTickMs moves on.
            AppConfig.setStoredAltitudeMs(System.currentTimeMillis() - lastTickMs);
            lastTickMs = System.currentTimeMillis();
            lastAltitudeTimeMs = nowMs;
            recordFlags = AppConfig.getLocStateByte(locationSource);
            // First record: stores the start pressure and altitudes, sets the origin point when
            // directionCode is 1 or 3, and seeds each per-record filter with the current reading
            // so smoothing starts from it rather than from 0; the step extremes start at 0 and 1.
            if (firstSample) {
                startPressure = pressureValue;
                firstAltitude = altitudeGps;
                altitudeBaseline = AppConfig.altitudeFromPressure(AppConfig.seaLevelPressure, startPressure);
                firstSample = false;
                int originMode = AppConfig.directionCode;
                if (originMode == 1 || originMode == 3) {
                    AppConfig.countF = (int) (latitude * 1E06);
                    AppConfig.countG = (int) (longitude * 1E06);
                }
                altitudeFiltered = altitudeGps;
                lastSampleMs = nowMs;
                maxStepDelta = 0;
                minStepDelta = 1;
                maxAccelDeltaX = 0.0F;
                minAccelDeltaY = 1.0F;
                float baroAltitude = baroAltitudeFiltered = AppConfig.altitudeFromPressure(AppConfig.seaLevelPressure, altitudeBar);
                float gpsAltitude = gpsAltitudeFiltered = altitudeGps;
                baroAltitudeFolded = baroAltitude;
                gpsAltitudeFolded = gpsAltitude;
                AppConfig.updateGravity(gravitySmoothedX, gravitySmoothedY, gravitySmoothedZ);
                accelSumX = gravitySmoothedX;
                accelSumY = gravitySmoothedY;
                accelSumZ = gravitySmoothedZ;
                magneticSmoothedX = magneticX;
                magneticSmoothedY = magneticY;
                magneticSmoothedZ = magneticZ;
                gravityFilteredX = gyroXDeg;
                gravityFilteredY = gyroYDeg;
                gravityFilteredZ = gyroZDeg;
                speedMs = speedGps;
            } else {
                // Later records smooth with factor 0.1 (0.4 for the magnetic field), e.g. a
                // filtered 100 m and a reading of 110 m give 101 m.
                lastAltitudeValue = pressureValue;
                altitudeFiltered = altitudeGps * 0.100000024F + altitudeFiltered * 0.9F;
                accelSumX = gravitySmoothedX * 0.100000024F + accelSumX * 0.9F;
                accelSumY = gravitySmoothedY * 0.100000024F + accelSumY * 0.9F;
                accelSumZ = gravitySmoothedZ * 0.100000024F + accelSumZ * 0.9F;
                magneticSmoothedX = magneticX * 0.39999998F + magneticSmoothedX * 0.6F;
                magneticSmoothedY = magneticY * 0.39999998F + magneticSmoothedY * 0.6F;
                magneticSmoothedZ = magneticZ * 0.39999998F + magneticSmoothedZ * 0.6F;
                gravityFilteredX = gyroXDeg * 0.100000024F + gravityFilteredX * 0.9F;
                gravityFilteredY = gyroYDeg * 0.100000024F + gravityFilteredY * 0.9F;
                gravityFilteredZ = gyroZDeg * 0.100000024F + gravityFilteredZ * 0.9F;
            }

            /* ---- Timer ---- */
            if (firstTripSample) {
                tripStartMs = nowMs;
                firstTripSample = false;
            }
            // navMode becomes the time of this record, and elapsed time is measured from the
            // trip's first record.
            long lastRecordMs = navMode = nowMs;
            long startMs = tripStartMs;
            elapsedMs = lastRecordMs - startMs;
            AppConfig.setTimer(3, startMs);
            AppConfig.setTimer(6, navMode);
            AppConfig.setTimestampMillis(elapsedMs);
            AppConfig.updateGravity(gravitySmoothedX, gravitySmoothedY, gravitySmoothedZ);
            // Roll, pitch and heading are smoothed on every record, the first included, starting
            // from their previous values.
            accelSmoothedX = rollDeg * 0.100000024F + accelSmoothedX * 0.9F;
            accelSmoothedY = pitchDeg * 0.100000024F + accelSmoothedY * 0.9F;
            accelSmoothedZ = AppConfig.getRoundedValue() * 0.100000024F + accelSmoothedZ * 0.9F;
            accuracySum += horizontalAccuracy;
            accuracyCount++;
            AppConfig.getRecordingMode();
            // At the cap, (recordCount − 1) × 74 + 256 is 2,147,483,512, which still fits in an
            // int.
            if (recordCount < 29020045) {
                recordCount++;
            }
            AppConfig.setTimer(9, pauseDurationMs);
            // Called with recordCount already incremented, so record n is written with n.
            writeSampleRecord(tripFile);
        }
    }

    /**
     * Builds the French status report from the shared state, section by section: position,
     * orientation, movement, rotation, acceleration, time, environment, external sensors, location
     * services and the mobile network. It also refreshes signalDbm on API 24 and later, and needs
     * decimalFormat, the date formats and telephonyManager to be set.
     */
    public final StringBuilder buildStatusReport() {
        float baroAltitude;
        // A final barometric altitude exists only when AppConfig.getSpeed() is non-zero; it is
        // computed from that value through altitudeFromPressure.
        if (AppConfig.getSpeed() != 0.0F) {
            baroAltitude = AppConfig.altitudeFromPressure(AppConfig.seaLevelPressure, AppConfig.getSpeed());
        } else {
            baroAltitude = 0.0F;
        }
        StringBuilder sb = new StringBuilder();
        String label = AppConfig.getMetricIndex() == 1 ? "(SEC)" : "(REF)";
        sb.append("\n\u00c9TAT DES SENSEURS n\u00b0 ");
        sb.append(AppConfig.endSpeed + 1);
        sb.append("\n\nPOSITION ");
        sb.append(label);
        sb.append(" n\u00b0 ");
        sb.append(AppConfig.getBatteryLevel());
        sb.append("\n\nSource : ");
        sb.append(locationSource);
        sb.append("\nSatellites (U / V) : (");
        sb.append(satellitesUsed);
        sb.append(" / ");
        sb.append(satellitesVisible);
        sb.append(") ");
        sb.append(satelliteSource.toString());
        sb.append("\nLatitude : ");
        sb.append(AppConfig.formatCoordinate(1, (float) latitude));
        sb.append("\nLongitude : ");
        sb.append(AppConfig.formatCoordinate(2, (float) longitude));
        sb.append("\nPr\u00e9cision (H / V) : ~(");
        // Network fixes show the accuracy in whole metres; other sources show the DOP-derived hdop
        // and vdop.
        if (locationSource.startsWith("NET")) {
            sb.append((int) (horizontalAccuracy + 0.5F));
            sb.append(" /-");
        } else {
            sb.append(hdop);
            sb.append(" / ");
            sb.append(vdop);
        }
        sb.append(") m\n");
        if (locationLossCount > 0) {
            sb.append("Pertes de Localisation : ");
            sb.append(locationLossCount);
            sb.append("\n");
        }
        sb.append("Distance : ");
        // Distances are passed in metres with scale 1000 under a km label; the distance from the
        // origin uses countF and countG, set at the first record when directionCode is 1 or 3.
        TextFormatter.appendScaledValue((int) AppConfig.getTripDistance(), 1000.0F, sb, " km\n \u00c9loignement : ");
        TextFormatter.appendScaledValue((int) (AppConfig.computeDistance(AppConfig.countF, (int) (latitude * 1E06), AppConfig.countG, (int) (1E06 * longitude), 0, 0, 1) + 0.5F), 1000.0F, sb,
                " km\nAltitude Initiale ");
        // Initial and final altitudes come from GPS in auto mode, from the barometer when a
        // pressure reading exists, and stay blank otherwise; values are rounded to tenths.
        if (AppConfig.autoMode) {
            sb.append("G. : ");
            sb.append((int) (firstAltitude * 10.0F + 0.5F) / 10.0F);
        } else if (pressureValue != 0.0F) {
            sb.append("B. : ");
            sb.append((int) (altitudeBaseline * 10.0F + 0.5F) / 10.0F);
        }
        sb.append(" m\nAltitude Finale ");
        if (AppConfig.autoMode) {
            sb.append("G. : ");
            sb.append((int) (altitudeGps * 10.0F + 0.5F) / 10.0F);
        } else if (pressureValue != 0.0F) {
            sb.append("B. : ");
            sb.append((int) (baroAltitude * 10.0F + 0.5F) / 10.0F);
        }
        sb.append(" m\nAltitude G. : ");
        // The sign is printed separately and 0 shows as "-"; the magnitude is rounded to tenths.
        sb.append(altitudeGps > 0.0F ? "+" : "-");
        sb.append((int) Math.abs(altitudeGps * 10.0F + 0.5F) / 10.0F);
        sb.append(" m\n");
        if (AppConfig.getSpeed() != 0.0F) {
            sb.append("Altitude B. : ");
            if (baroAltitude > 0.0F) {
                sb.append("+");
            }
            TextFormatter.appendScaledValue((int) (baroAltitude * 10.0F + 0.5F), 10.0F, sb, " m\n");
        }
        String mode = AppConfig.autoMode ? "G. " : "B. ";
        String arrow;
        // The arrow shows the sign of AppConfig.getSlope().
        if (AppConfig.getSlope() > 0.0F) {
            arrow = "\u2798";
        } else if (AppConfig.getSlope() < 0.0F) {
            arrow = "\u279a";
        } else {
            arrow = "\u2799";
        }
        sb.append("D\u00e9nivel\u00e9 Global ");
        sb.append(mode);
        sb.append("\u25b2 : +");
        sb.append(Math.abs(AppConfig.getAltitude()));
        sb.append(" m\nD\u00e9nivel\u00e9 Global ");
        sb.append(mode);
        sb.append("\u25bc : -");
        sb.append(Math.abs(AppConfig.getAccuracy()));
        sb.append(" m\n");
        if (AppConfig.getSpeed() != 0.0F) {
            sb.append("Cumuls \u27b9\u27b7 B. ");
            sb.append(arrow);
            sb.append(" :  (+");
            // Adding 0.05 before truncating to tenths rounds the positive totals; the descent
            // totals are negated so they print as magnitudes after the "-" label.
            TextFormatter.appendScaledValue((int) ((AppConfig.accumX + 0.05F) * 10.0F), 10.0F, sb, " /-");
            TextFormatter.appendScaledValue((int) ((AppConfig.accumY - 0.05F) * -10.0F), 10.0F, sb, ") m\n");
        }
        sb.append("Cumuls \u27b9\u27b7 G. ");
        sb.append(arrow);
        sb.append(" :  (+");
        TextFormatter.appendScaledValue((int) ((AppConfig.accumZ + 0.05F) * 10.0F), 10.0F, sb, " /-");
        TextFormatter.appendScaledValue((int) ((AppConfig.accumW - 0.05F) * -10.0F), 10.0F, sb,
                ") m\n\nORIENTATION\n\nPosition Angulaire : Pr\u00e9cision ");
        sb.append(AppConfig.levelLabel(orientationAccuracy));
        sb.append("\nRoulis : ");
        sb.append(decimalFormat.format(rollDeg));
        sb.append("\u00b0\nTangage : ");
        sb.append(decimalFormat.format(-pitchDeg));
        sb.append("\u00b0\nAzimut : ");
        sb.append(decimalFormat.format(azimuthDeg));
        sb.append("\u00b0");
        sb.append(AppConfig.compassDirection(AppConfig.getRoundedValue()));
        sb.append("\n");
        sb.append(AppConfig.describeSlope());
        sb.append("% (");
        float slope = AppConfig.getSlope();
        // Slope angle in tenths of a degree, atan(slope / 100) × 1800/π, e.g. 10 % gives 57 and
        // prints 5.7°; a "+" is added only from 1 % upward.
        sb.append((slope >= 1.0F ? "+" : "") + (int) (Math.atan(slope / 100.0F) * 572.957795) / 10.0F);
        sb.append("\u00b0)\nRoute GPS : ");
        sb.append(gpsCourse);
        sb.append("\u00b0");
        sb.append(AppConfig.compassDirection(gpsCourse));
        sb.append("\n");
        if (magneticDeclination != 0.0F) {
            sb.append("D\u00e9clinaison : ");
            sb.append(magneticDeclination);
            sb.append("\u00b0 ");
            sb.append(declinationDirection);
            sb.append("\n");
        }
        sb.append("Direction But : ");
        // AppConfig.lastAccuracy holds the bearing to the target set in onLocationChanged, in [0,
        // 360).
        TextFormatter.appendScaledValue((int) (AppConfig.lastAccuracy * 10.0F), 10.0F, sb, "\u00b0 \n\nOrientation \u00c9cran : ");
        sb.append(screenOrientation);
        sb.append(" (");
        sb.append(AppConfig.getPhaseCode(AppConfig.altitudeMode));
        sb.append(")\nProximit\u00e9 : ");
        sb.append((int) proximityValue);
        sb.append(" cm\n\nMOUVEMENT\n\nMode : ");
        sb.append(AppConfig.getActivityShortName(AppConfig.getWeatherCode()));
        sb.append("\nVitesse H.\u2194 : ");
        sb.append(decimalFormat.format(speedMs * 3.6F));
        sb.append(" km/h (");
        sb.append(decimalFormat.format(speedMs));
        sb.append(" m/s)\nVitesse V.\u2195: ");
        // Vertical speeds within ±20 m/h print as 0, the same threshold used for offsetE.
        float vv = verticalSpeed * 3600.0F;
        if (Math.abs(vv) <= 20.0F) {
            vv = 0.0F;
        }
        sb.append((int) vv);
        sb.append(" m/h (");
        sb.append(decimalFormat.format(vv / 3600.0F));
        sb.append(" m/s)\n");
        if (horizontalPrecision != 0.0F || verticalPrecision != 0.0F) {
            sb.append("Pr\u00e9cision (H./V.) : ~(");
            TextFormatter.appendScaledValue((int) (horizontalPrecision * 3600.0F), 1000.0F, sb, " / ");
            TextFormatter.appendScaledValue((int) (verticalPrecision * 3600.0F), 1000.0F, sb, ") km/h\n");
        }
        // The step section is left out for activity codes above 6 and for code 5.
        if (AppConfig.getWeatherCode() <= 6 && AppConfig.getWeatherCode() != 5) {
            if (AppConfig.countN != 0) {
                sb.append("Podom\u00e8tre Interne : ");
                sb.append(AppConfig.countN);
                sb.append(" Pas\n");
            }
            sb.append("Podom\u00e8tre Externe : ");
            sb.append(externalSteps);
            sb.append(" Pas\n");
            // Stride in metres with two decimals: distance × 100 / steps, e.g. 1234 m over 1600
            // steps gives 77 and prints 0.77.
            if (externalSteps != 0) {
                sb.append("Foul\u00e9e : ");
                TextFormatter.appendScaledValue((int) (AppConfig.getTripDistance() * 100.0F / externalSteps), 100.0F, sb, " m\n");
            }
            sb.append("Total (Installation \u2799) : ");
            int totalSteps;
            synchronized (AppConfig.lock) {
                totalSteps = AppConfig.stepCounterTotal;
            }
            sb.append(totalSteps);
            sb.append(" Pas\n");
        }
        sb.append("\nVitesse Rotation : Pr\u00e9cision ");
        sb.append(AppConfig.levelLabel(gyroAccuracy));
        sb.append(" \nX : ");
        sb.append(AppConfig.readSpeed(1, 3));
        sb.append(" Rpm (");
        sb.append(-AppConfig.readSpeed(1, 2));
        sb.append(" Hz)\nY : ");
        sb.append(AppConfig.readSpeed(2, 3));
        sb.append(" Rpm (");
        sb.append(AppConfig.readSpeed(2, 2));
        sb.append(" Hz)\nZ : ");
        sb.append(AppConfig.readSpeed(3, 3));
        sb.append(" Rpm (");
        sb.append(-AppConfig.readSpeed(3, 2));
        sb.append(" Hz)\n R\u00e9sultante : ");
        // 0 is NETWORK_TYPE_UNKNOWN, kept when the permission check below fails.
        int networkType = 0;
        sb.append(Math.abs(AppConfig.readSpeed(0, 3)));
        sb.append(" Rpm (");
        sb.append(AppConfig.readSpeed(0, 2));
        sb.append(" Hz)\n\n  Champ d'Acc\u00e9l\u00e9ration : Pr\u00e9cision ");
        sb.append(AppConfig.levelLabel(accelAccuracy));
        sb.append("  \nX : ");
        float[] gravity = gravityValues;
        sb.append(decimalFormat.format(gravity[0]));
        sb.append(" m/s\u00b2\nY : ");
        sb.append(decimalFormat.format(gravity[1]));
        sb.append(" m/s\u00b2\nZ : ");
        sb.append(decimalFormat.format(gravity[2]));
        sb.append(" m/s\u00b2\n Amplitude : ");
        sb.append(decimalFormat.format(accelMagnitude));
        sb.append(" m/s\u00b2 \n\nTEMPS\n\n");
        sb.append(AppConfig.pendingName);
        sb.append(" : ");
        sb.append(dateFormat.format(Long.valueOf(startTimeMs)));
        sb.append("\n Heure D\u00e9part : ");
        sb.append(timeFormat.format(Long.valueOf(tripStartMs)));
        sb.append("\n Heure Courante : ");
        sb.append(timeFormat.format(Long.valueOf(nowMs)));
        sb.append("\nTimer : ");
        sb.append(timerMs / 1000L);
        sb.append(" s / ");
        sb.append(AppConfig.timeMsToStr(timerMs));
        sb.append("\nPause : ");
        sb.append((pauseDurationMs + pauseAccumMs) / 1000L);
        sb.append(" s / ");
        sb.append(AppConfig.timeMsToStr(pauseDurationMs + pauseAccumMs));
        sb.append("\nZone Horaire : ");
        sb.append(AppConfig.getLocationText());
        sb.append("\nTemps UTC : ");
        sb.append(nowMs);
        sb.append(" ms\n(Origine : 01/01/1970)\n(\u00c9ch\u00e9ance : 19/01/2038)\n\nENVIRONNEMENT\n\nChamp Magn\u00e9tique : Pr\u00e9cision ");
        sb.append(AppConfig.levelLabel(magneticAccuracy));
        sb.append("\nX : ");
        sb.append(decimalFormat.format(magneticX));
        sb.append(" \u00b5T\nY : ");
        sb.append(decimalFormat.format(magneticY));
        sb.append(" \u00b5T\nZ : ");
        sb.append(decimalFormat.format(magneticZ));
        sb.append(" \u00b5T\n  Amplitude du Champ Magn\u00e9tique : ");
        sb.append(decimalFormat.format(magneticMagnitude));
        sb.append(" \u00b5T  \nNormal si (30\u00b5T < Amplitude < 60\u00b5T)\n\nChamp de Gravit\u00e9 : Pr\u00e9cision ");
        sb.append(AppConfig.levelLabel(gravityAccuracy));
        sb.append("\nX : ");
        sb.append(decimalFormat.format(gravityX));
        sb.append(" m/s\u00b2\nY : ");
        sb.append(decimalFormat.format(gravityY));
        sb.append(" m/s\u00b2\nZ : ");
        sb.append(decimalFormat.format(gravityZ));
        sb.append(" m/s\u00b2\nAmplitude du Champ de Gravit\u00e9 : ");
        sb.append(decimalFormat.format(gravityMagnitude));
        sb.append(" m/s\u00b2\nNormalement ~9.807 m/s\u00b2\n\nM\u00e9t\u00e9o : ");
        sb.append(AppConfig.weatherNameFr(AppConfig.getWeatherCode()));
        sb.append("\n\u00c9clairement : ");
        sb.append((int) lightIntensity);
        sb.append(" lux (");
        sb.append(AppConfig.getLightLabel((int) lightIntensity));
        sb.append(")\n");
        if (pressureValue != 0.0F) {
            sb.append("  Pression Atmosph\u00e9rique : ");
            TextFormatter.appendScaledValue((int) (pressureValue * 100.0F), 100.0F, sb, " hPa  \n  Pression Initiale (Mer) : ");
            TextFormatter.appendScaledValue((int) (AppConfig.seaLevelPressure * 100.0F), 100.0F, sb, " hPa  \n");
        }
        if (temperatureValue != 0.0F) {
            sb.append("Temp\u00e9rature Ambiante : ");
            sb.append(AppConfig.formatTemperature());
            sb.append("\n");
        }
        if (humidityValue != 0.0F) {
            sb.append("Humidit\u00e9 Relative : ");
            TextFormatter.appendScaledValue((int) (humidityValue * 10.0F), 10.0F, sb, " %\n");
        }
        sb.append("Bruit Ambiant (");
        sb.append((int) AppConfig.minAccuracy);
        sb.append(") : ");
        sb.append(AppConfig.getRecordingMode());
        sb.append(" dB\nAudio Permanent : ");
        sb.append(AppConfig.gpsState);
        sb.append("\n\nSENSEURS EXTERNES\n\n");
        if (AppConfig.getRecordCount() != 0) {
            sb.append("Cardio Rythmes : ");
            sb.append(AppConfig.getRecordCount());
            sb.append(" bpm\n");
        }
        if (AppConfig.getModeCode() != 0) {
            sb.append("Oxyg\u00e9nation : ");
            sb.append(AppConfig.getModeCode());
            sb.append(" %\n");
        }
        if (AppConfig.getRecordCount() == 0 && AppConfig.getModeCode() == 0) {
            sb.append("N\u00e9ant\n");
        }
        sb.append("\nSERVICES de Localisation\n\n");
        if (AppConfig.getFrameHeight() == 0) {
            sb.append("\u2799 GPS\nR\u00c9SEAUX\nGPS+R\u00c9SEAUX\n\n");
        } else if (AppConfig.getFrameHeight() == 1) {
            sb.append("GPS\nR\u00c9SEAUX\n\u2799 GPS+R\u00c9SEAUX\n\n");
        } else if (AppConfig.getFrameHeight() == 2) {
            sb.append("GPS\n\u2799 R\u00c9SEAUX\nGPS+R\u00c9SEAUX\n\n");
        }
        int sdk = Build.VERSION.SDK_INT;
        if (sdk >= 24) {
            signalDbm = getCellSignalDbm(telephonyManager);
        }
        StringBuilder result = sb.append("R\u00c9SEAU DE T\u00c9L\u00c9PHONIE MOBILE\n\nOp\u00e9rateur : ")
                .append(telephonyManager.getNetworkOperatorName()).append(" (");
        // Without READ_PHONE_STATE the type stays 0 and shows as unknown; below API 24
        // getNetworkType is used, otherwise getDataNetworkType.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED) {
            networkType = sdk < 24 ? telephonyManager.getNetworkType() : telephonyManager.getDataNetworkType();
        }
        String networkName;
        switch (networkType) {
            case TelephonyManager.NETWORK_TYPE_UNKNOWN: networkName = "NON CONNU"; break;
            case TelephonyManager.NETWORK_TYPE_GPRS: networkName = "GPRS-2G"; break;
            case TelephonyManager.NETWORK_TYPE_EDGE: networkName = "EDGE-2G"; break;
            case TelephonyManager.NETWORK_TYPE_UMTS: networkName = "UMTS-3G"; break;
            case TelephonyManager.NETWORK_TYPE_CDMA: networkName = "CDMA-2G"; break;
            case TelephonyManager.NETWORK_TYPE_EVDO_0: networkName = "EVDO-0-3G"; break;
            case TelephonyManager.NETWORK_TYPE_EVDO_A: networkName = "EVDO-A-3G"; break;
            case TelephonyManager.NETWORK_TYPE_1xRTT: networkName = "1xRTT-2G"; break;
            case TelephonyManager.NETWORK_TYPE_HSDPA: networkName = "HSDPA-3G"; break;
            case TelephonyManager.NETWORK_TYPE_HSUPA: networkName = "HSUPA-3G"; break;
            case TelephonyManager.NETWORK_TYPE_HSPA: networkName = "HSPA-3G"; break;
            case TelephonyManager.NETWORK_TYPE_IDEN: networkName = "IDEN-2G"; break;
            case TelephonyManager.NETWORK_TYPE_EVDO_B: networkName = "EVDO-B-3G"; break;
            case TelephonyManager.NETWORK_TYPE_LTE: networkName = "LTE-4G"; break;
            case TelephonyManager.NETWORK_TYPE_EHRPD: networkName = "eHRPD-3G"; break;
            case TelephonyManager.NETWORK_TYPE_HSPAP: networkName = "HSPAP-4G"; break;
            case TelephonyManager.NETWORK_TYPE_GSM: networkName = "GSM-3G"; break;
            case TelephonyManager.NETWORK_TYPE_TD_SCDMA: networkName = "TD-SCDMA-3G"; break;
            case TelephonyManager.NETWORK_TYPE_IWLAN: networkName = "IWLAN-3G"; break;
            case TelephonyManager.NETWORK_TYPE_NR: networkName = "NR-5G"; break;
            default: networkName = "?G"; break;
        }
        // signalDbm holds a magnitude, so it is negated for display, e.g. 95 prints as −95 dBm.
        return result.append(networkName).append(")\nNiveau : ").append(-signalDbm).append(" dBm (")
                .append(AppConfig.signalQualityLabel(signalDbm)).append(")\n\n");
    }

    /**
     * Parses one NMEA sentence, using only GGA, RMC, RMA and GSA matched on characters 3–5
     * whatever the talker. GGA with a fix gives talker, altitude and position and detects location
     * losses; RMC with status A gives speed, course and variation; RMA gives variation; GSA gives
     * scaled DOP values. Fields are taken by index after splitting on commas.
     */
    public final void parseNmeaSentence(long fixMs, String sentence) {
        String messageType = sentence.substring(3, 6);
        if (messageType.equalsIgnoreCase("GGA") || messageType.equalsIgnoreCase("RMC") || messageType.equalsIgnoreCase("RMA")
                || messageType.equalsIgnoreCase("GSA")) {
            synchronized (AppConfig.lock) {
                AppConfig.nmeaTransitRunning = true;
            }
            String[] nmeaParts = sentence.split(",");
            String msgTypeShort = nmeaParts[0].substring(3, 6);
            if (msgTypeShort.startsWith("GGA")) {
                // Field 6 is the fix quality; empty or 0 clears nmeaValid, so onLocationChanged
                // uses the platform fix.
                if (!nmeaParts[6].isEmpty() && !nmeaParts[6].equalsIgnoreCase("0")) {
                    satelliteSource.setLength(0);
                    satelliteSource.append(nmeaParts[0].substring(1, 3));
                    if (!nmeaParts[9].isEmpty()) {
                        nmeaAltitude = Float.parseFloat(nmeaParts[9]);
                    }
                    // Field 10 is the altitude unit; feet are converted with 0.3048.
                    if (!nmeaParts[10].isEmpty() && nmeaParts[10].startsWith("F")) {
                        nmeaAltitude *= 0.3048F;
                    }
                    if (!nmeaParts[2].isEmpty() && !nmeaParts[3].isEmpty()) {
                        gpsLatitude = parseCoordinate(2, nmeaParts[2], nmeaParts[3]);
                        // A position more than 7000 ms after the previous one, when not paused and
                        // once a record exists, counts as a location loss and flags the next
                        // record.
                        if (fixMs - lastGpsFixMs > 7000L && !AppConfig.isPaused() && recordCount != 0) {
                            locationLossCount++;
                            gpsFlagPending = true;
                            AppConfig.logLocationLoss(locationSource, horizontalAccuracy);
                        }
                        lastGpsFixMs = fixMs;
                    }
                    if (!nmeaParts[4].isEmpty() && !nmeaParts[5].isEmpty()) {
                        gpsLongitude = parseCoordinate(3, nmeaParts[4], nmeaParts[5]);
                    }
                } else {
                    AppConfig.nmeaValid = false;
                }
            } else if (msgTypeShort.startsWith("RMC")) {
                // RMC fields are used only when status field 2 is A.
                if (nmeaParts[2].isEmpty() || !nmeaParts[2].equalsIgnoreCase("A")) {
                    return;
                }
                if (!nmeaParts[7].isEmpty()) {
                    // Knots divided by 1.9438462 give m/s, e.g. 10 knots give about 5.14 m/s.
                    speedKnots = Float.parseFloat(nmeaParts[7]) / 1.9438462F;
                }
                if (!nmeaParts[8].isEmpty()) {
                    // The course is also published as AppConfig.heightBase.
                    AppConfig.heightBase = gpsCourse = Float.parseFloat(nmeaParts[8]);
                }
                // The direction is cleared before reading, so an empty field 11 leaves it empty
                // and onSensorChanged then adds the variation.
                declinationDirection.setLength(0);
                if (!nmeaParts[10].isEmpty()) {
                    magneticDeclination = Float.parseFloat(nmeaParts[10]);
                }
                if (nmeaParts[11].isEmpty()) {
                    return;
                }
                declinationDirection.append(nmeaParts[11]);
            } else if (msgTypeShort.startsWith("RMA")) {
                declinationDirection.setLength(0);
                if (!nmeaParts[10].isEmpty()) {
                    magneticDeclination = Float.parseFloat(nmeaParts[10]);
                }
                if (nmeaParts[11].isEmpty()) {
                    return;
                }
                declinationDirection.append(nmeaParts[11]);
            } else if (msgTypeShort.startsWith("GSA")) {
                if (!nmeaParts[16].isEmpty()) {
                    // Field 16 is HDOP, scaled by 4.5 and truncated to tenths, e.g. 1.2 gives 5.4.
                    hdop = (int) (Float.parseFloat(nmeaParts[16]) * 45.0F) / 10.0F;
                }
                // Field 17 carries VDOP followed by the checksum, so only its first three
                // characters are parsed, e.g. "1.8*3A" gives 1.8 and then 8.1.
                if (!nmeaParts[17].isEmpty() && !nmeaParts[17].startsWith("*")) {
                    vdop = (int) (Float.parseFloat(nmeaParts[17].substring(0, 3)) * 45.0F) / 10.0F;
                }
            }
        }
    }

    /**
     * Sets up formats, sensors, listeners and timers and publishes initial values. Sensor presence
     * sets two AppConfig flags: tracking is active when there is no gyroscope, recording when
     * there is a barometer. It writes the sensor description to AppConfig.dataPath, registers
     * satellite status and NMEA listeners by API level, listens to signal strength below API 31
     * and starts a DelayedUiTask after 30 s, repeating every 7 s.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
        if (wm != null) {
            display = wm.getDefaultDisplay();
        }

        // Step count and elapsed time published to AppConfig start at 0.
        AppConfig.setLapCount(0);
        AppConfig.setTimestampMillis(0L);

        // The English locale gives a dot as decimal separator in the report, e.g. 9.807.
        Locale locale = Locale.ENGLISH;
        (decimalFormat = NumberFormat.getNumberInstance(locale)).setMaximumFractionDigits(3);
        decimalFormat.setMinimumFractionDigits(3);

        NumberFormat numberFormat = NumberFormat.getNumberInstance(locale);
        numberFormat.setMaximumIntegerDigits(10);
        numberFormat.setMinimumIntegerDigits(10);

        NumberFormat.getNumberInstance(locale).setMaximumFractionDigits(8);

        timeFormat = new SimpleDateFormat("HH:mm:ss", Locale.US);
        dateFormat = new SimpleDateFormat("dd/MM/yyyy", Locale.US);

        try {
            sensorManager = (SensorManager) getSystemService(Context.SENSOR_SERVICE);
            if (sensorManager != null) {
                linearAccelSensor = sensorManager.getDefaultSensor(Sensor.TYPE_LINEAR_ACCELERATION);
                magnetometer = sensorManager.getDefaultSensor(Sensor.TYPE_MAGNETIC_FIELD);
                accelerometer = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
                gravitySensor = sensorManager.getDefaultSensor(Sensor.TYPE_GRAVITY);
                gyroscope = sensorManager.getDefaultSensor(Sensor.TYPE_GYROSCOPE);
                lightSensor = sensorManager.getDefaultSensor(Sensor.TYPE_LIGHT);
                rotationVectorSensor = sensorManager.getDefaultSensor(Sensor.TYPE_ROTATION_VECTOR);
                proximitySensor = sensorManager.getDefaultSensor(Sensor.TYPE_PROXIMITY);
                barometer = sensorManager.getDefaultSensor(Sensor.TYPE_PRESSURE);
                humiditySensor = sensorManager.getDefaultSensor(Sensor.TYPE_RELATIVE_HUMIDITY);
                ambientTempSensor = sensorManager.getDefaultSensor(Sensor.TYPE_AMBIENT_TEMPERATURE);
                stepDetector = sensorManager.getDefaultSensor(Sensor.TYPE_STEP_DETECTOR);
                stepCounter = sensorManager.getDefaultSensor(Sensor.TYPE_STEP_COUNTER);
            }

            if (gyroscope == null) {
                AppConfig.setTrackingActive(true);
            } else {
                AppConfig.setTrackingActive(false);
            }

            if (barometer == null) {
                AppConfig.setRecording(false);
            } else {
                AppConfig.setRecording(true);
            }

            // These nine sensors are registered unconditionally; the four below only when present.
            sensorManager.registerListener(this, accelerometer, SensorManager.SENSOR_DELAY_NORMAL);
            sensorManager.registerListener(this, magnetometer, SensorManager.SENSOR_DELAY_NORMAL);
            sensorManager.registerListener(this, linearAccelSensor, SensorManager.SENSOR_DELAY_NORMAL);
            sensorManager.registerListener(this, lightSensor, SensorManager.SENSOR_DELAY_NORMAL);
            sensorManager.registerListener(this, gyroscope, SensorManager.SENSOR_DELAY_NORMAL);
            sensorManager.registerListener(this, rotationVectorSensor, SensorManager.SENSOR_DELAY_NORMAL);
            sensorManager.registerListener(this, gravitySensor, SensorManager.SENSOR_DELAY_NORMAL);
            sensorManager.registerListener(this, stepDetector, SensorManager.SENSOR_DELAY_NORMAL);
            sensorManager.registerListener(this, stepCounter, SensorManager.SENSOR_DELAY_NORMAL);

            if (proximitySensor != null) {
                sensorManager.registerListener(this, proximitySensor, SensorManager.SENSOR_DELAY_NORMAL);
            }
            if (ambientTempSensor != null) {
                sensorManager.registerListener(this, ambientTempSensor, SensorManager.SENSOR_DELAY_NORMAL);
            }
            if (barometer != null) {
                sensorManager.registerListener(this, barometer, SensorManager.SENSOR_DELAY_NORMAL);
            }
            if (humiditySensor != null) {
                sensorManager.registerListener(this, humiditySensor, SensorManager.SENSOR_DELAY_NORMAL);
            }

        } catch (IllegalArgumentException e) {
            AppConfig.showDelayedToast(this, "Ill\u00e9gal Argument", 1, 0);
        }

        // Dump the device and sensor properties to the data file
        try {
            String dataPath;
            synchronized (AppConfig.lock) {
                dataPath = AppConfig.dataPath;
            }
            // The writer is closed right after printing; the same description is built again below
            // for the status label.
            FileWriter fw = new FileWriter(dataPath);
            PrintWriter pwf = new PrintWriter(fw, true);
            pwf.print(AppConfig.describeSensors(this, sensorManager));
            pwf.close();
        } catch (IOException e) {
            AppConfig.showDelayedToast(this, "E/S Erreur !", 1, 0);
        } catch (NullPointerException e) {
            AppConfig.showDelayedToast(this, "Pointeur Nul", 1, 0);
        }

        AppConfig.setStatusLabel(AppConfig.describeSensors(this, sensorManager).toString());

        if ((locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE)) != null) {
            try {
                // Below API 24 the older GPS status and NMEA listeners are used; onDestroy removes
                // them by the same test.
                if (Build.VERSION.SDK_INT < 24) {
                    locationManager.addGpsStatusListener(gpsStatusListener = new GpsStatusListener(this));
                    locationManager.addNmeaListener(nmeaSentenceListener = new NmeaSentenceListener(this));
                } else {
                    locationManager.registerGnssStatusCallback(gnssStatusCallback = new SatelliteStatusCallback(this));
                    locationManager.addNmeaListener(nmeaMessageListener = new NmeaMessageListener(this));
                }
            } catch (SecurityException e) {
                Log.e("SENSOR", "PERMISSION_NOT_GRANTED");
                e.printStackTrace();
            }
        }

        // Clears the 17 slots of both arrays passed to windowedAverage.
        for (int i = 0; i <= 16; i++) {
            satIds[i] = 0;
            satAzimuths[i] = 0;
        }

        telephonyManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
        // Below API 31 a SignalStrengthListener is attached; from API 24 getCellSignalDbm also
        // polls the cell list.
        if (Build.VERSION.SDK_INT < 31) {
            SignalStrengthListener signalListener = new SignalStrengthListener();
            TelephonyManager manager = telephonyManager;
            if (manager != null) {
                manager.listen(signalListener, PhoneStateListener.LISTEN_SIGNAL_STRENGTHS);
            }
        }

        (sampleTimer = new Timer()).schedule(new DelayedUiTask(1, this), 30000L, 7000L);
        AppConfig.locationText = TimeZone.getDefault().getID();
        AppConfig.countN = 0;
        AppConfig.setSpeed(0.0F);
        AppConfig.setAccuracy(0.0F);
        // lastLocation is the target for the bearing in onLocationChanged; its provider name is
        // the current source label.
        AppConfig.lastLocation = new Location(locationSource);
        if (AppConfig.lastLatLng != null) {
            AppConfig.lastLocation.setLatitude(AppConfig.lastLatLng.latitude);
            AppConfig.lastLocation.setLongitude(AppConfig.lastLatLng.longitude);
        }
    }

    /**
     * Closes a trip that is still recording or closing through handleRecordingState, then releases
     * sensors, the timer and location listeners. The listener removal uses the same API-level test
     * as onCreate, so each branch removes what the matching branch registered.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();

        // A trip still recording, or whose close is still pending, is closed as after a stop
        // (mode 3) before the sensors stop.
        if (AppConfig.getGpsMode() == 2 || AppConfig.getGpsMode() == 3) {
            AppConfig.setLockIndex(3);
            handleRecordingState();
        }

        // Recomputes the orientation angles from the last rotation matrix with the default axes.
        SensorManager.remapCoordinateSystem(rotationMatrix, SensorManager.AXIS_X, SensorManager.AXIS_Y, tiltMatrix);
        SensorManager.getOrientation(tiltMatrix, orientationAngles);

        AppConfig.showDelayedToast(this, "Senseurs D\u00e9sactiv\u00e9s", 0, 1000);

        sensorManager.unregisterListener(this, accelerometer);
        sensorManager.unregisterListener(this, magnetometer);
        sensorManager.unregisterListener(this, linearAccelSensor);
        sensorManager.unregisterListener(this, lightSensor);
        sensorManager.unregisterListener(this, gyroscope);
        sensorManager.unregisterListener(this, rotationVectorSensor);
        sensorManager.unregisterListener(this, gravitySensor);
        sensorManager.unregisterListener(this, stepDetector);
        sensorManager.unregisterListener(this, stepCounter);
        sensorManager.unregisterListener(this, proximitySensor);
        sensorManager.unregisterListener(this, ambientTempSensor);
        sensorManager.unregisterListener(this, barometer);
        sensorManager.unregisterListener(this, humiditySensor);
        // The final call removes this listener from every sensor it is still registered for.
        sensorManager.unregisterListener(this);

        AppConfig.altitudeMode = 0;

        Timer timer = sampleTimer;
        if (timer != null) {
            // The timer is purged and cancelled, stopping the repeating DelayedUiTask.
            timer.purge();
            sampleTimer.cancel();
        }

        locationManager.removeUpdates(this);

        if (Build.VERSION.SDK_INT >= 24) {
            locationManager.unregisterGnssStatusCallback(gnssStatusCallback);
            locationManager.removeNmeaListener(nmeaMessageListener);
        } else {
            locationManager.removeGpsStatusListener(gpsStatusListener);
            locationManager.removeNmeaListener(nmeaSentenceListener);
        }
    }

    /**
     * Accepts or rejects a fix by provider and frame, picks NMEA or platform values, computes
     * speed and time stamp and publishes them to AppConfig under the lock. Frame 0 rejects
     * network, passive and fused fixes and frame 1 rejects passive ones; a rejected fix only sets
     * the source to the cross mark, which keeps updateAltitudeReading from recording.
     */
    @Override
    public final void onLocationChanged(Location location) {
        if (location != null && location.getProvider() != null) {
            // Upper-casing lets the prefix tests match provider names such as "gps" and "network".
            String provider = location.getProvider().toUpperCase(Locale.ENGLISH);
            if (AppConfig.getFrameHeight() == 0
                    ? provider.startsWith("NET") || provider.startsWith("PAS") || provider.startsWith("FUS")
                    : AppConfig.getFrameHeight() == 1 && provider.startsWith("PAS")) {
                locationSource = "\u274c";
            } else {
                // Providers other than NET and GPS leave the previous label.
                if (provider.startsWith("NET")) {
                    locationSource = "NET";
                } else if (provider.startsWith("GPS")) {
                    locationSource = "GPS";
                }
                float corr = 0.0F;
                // While NMEA is valid, NMEA values replace the position and altitude only when
                // non-zero, so a missing field keeps the previous value.
                if (AppConfig.nmeaValid) {
                    if (provider.startsWith("GPS")) {
                        locationSource = "GPS+";
                    }
                    if (hdop != 0.0F) {
                        horizontalAccuracy = hdop;
                    }
                    if (gpsLatitude != 0.0) {
                        latitude = gpsLatitude;
                    }
                    if (gpsLongitude != 0.0) {
                        longitude = gpsLongitude;
                    }
                    if (nmeaAltitude != 0.0F) {
                        altitudeGps = nmeaAltitude;
                    }
                    // The bearing from this fix to the target is normalised to [0, 360), e.g. −45
                    // becomes 315.
                    if (AppConfig.lastLatLng != null) {
                        Location target = AppConfig.lastLocation;
                        if (target != null) {
                            AppConfig.lastAccuracy = location.bearingTo(target);
                        }
                        float bearing = AppConfig.lastAccuracy;
                        if (bearing < 0.0F) {
                            AppConfig.lastAccuracy = bearing + 360.0F;
                        }
                    }
                } else {
                    horizontalAccuracy = location.getAccuracy();
                    if (location.getLatitude() != 0.0) {
                        latitude = location.getLatitude();
                    }
                    if (location.getLongitude() != 0.0) {
                        longitude = location.getLongitude();
                    }
                    // An altitude of exactly 0 counts as missing and keeps the previous recorded
                    // altitude.
                    altitudeGps = location.getAltitude() != 0.0 ? (float) location.getAltitude() : prevAltitude;
                }

                // speedKnots is already in m/s; horizontalPrecision is hdop × 2 / 100, e.g. 5.4
                // gives 0.108.
                if (speedKnots != 0.0F) {
                    speedGps = speedKnots;
                    horizontalPrecision = hdop * 2.0F / 100.0F;
                    verticalPrecision = 0.005F;
                } else {
                    float rawSpeed = location.getSpeed();
                    speedGps = rawSpeed;
                    // A speed equal to the previous one is nudged by lateral linear acceleration ×
                    // 0.057, only between 0.3 and 8 m/s and limited to ±0.125, e.g. 1.5 m/s² adds
                    // 0.0855 and 3 m/s² adds 0.125.
                    if (rawSpeed == lastRawSpeed) {
                        float lateral = linearAccValues[1];
                        if (rawSpeed > 0.3F && rawSpeed < 8.0F) {
                            corr = lateral * 0.057F;
                        }
                        if (corr > 0.125F) {
                            corr = 0.125F;
                        } else if (corr < -0.125F) {
                            corr = -0.125F;
                        }
                        speedGps = rawSpeed + corr;
                    }
                    // lastRawSpeed stores the corrected speed, so the next fix is compared with
                    // it.
                    lastRawSpeed = speedGps;
                }

                // Speed is low-passed with factor 0.2 for activity codes up to 8; higher codes use
                // the speed as is.
                if (AppConfig.getWeatherCode() <= 8) {
                    float decayed = speedMs * 0.8F;
                    speedMs = speedGps * 0.19999999F + decayed;
                } else {
                    speedMs = speedGps;
                }

                // Record time: the fix time, replaced by the last GGA time when one exists, and by
                // the wall clock in debug mode.
                startTimeMs = location.getTime();
                long lastFix = lastGpsFixMs;
                if (lastFix != 0L) {
                    startTimeMs = lastFix;
                }
                if (AppConfig.debugEnabled) {
                    startTimeMs = System.currentTimeMillis();
                }

                // Values are copied to locals first, so the block under the lock only assigns.
                double lat = latitude;
                double lon = longitude;
                float altitude = altitudeGps;
                float speed = speedMs;
                String source = locationSource;
                float accuracy = horizontalAccuracy;
                synchronized (AppConfig.lock) {
                    AppConfig.gpsLatitude = lat;
                    AppConfig.gpsLongitude = lon;
                    AppConfig.gpsAltitude = altitude;
                    AppConfig.currentSpeed = speed;
                    AppConfig.errorLabel = source;
                    AppConfig.currentAccuracy = accuracy;
                }
            }
        }
    }

    /**
     * Handles each sensor event: aligns the vector with the screen rotation, computes orientation,
     * updates the fields for the sensor type, advances pause and timer state, smooths the heading,
     * publishes values to AppConfig and runs handleRecordingState. The whole body runs under
     * sensorBusy, so events arriving while one is processed are dropped.
     */
    @Override
    public void onSensorChanged(SensorEvent sensorEvent) {
        AtomicBoolean busy = sensorBusy;
        if (!busy.compareAndSet(false, true)) {
            return;
        }
        long now = nowMs = System.currentTimeMillis();
        synchronized (AppConfig.lock) {
            AppConfig.elapsed = now;
        }
        // The first event starts the timing segment and the tick interval.
        if (firstEventPending) {
            segmentStartMs = lastTickMs = nowMs;
            firstEventPending = false;
        }

        // Align the raw axes with the current screen rotation
        int rotation = display.getRotation();
        // For 90° the vector (x, y) becomes (y, −x), for 180° (−x, −y) and for 270° (−y, x), with
        // z kept; other sensor types are read raw below.
        switch (rotation) {
            case Surface.ROTATION_0:
                if (sensorEvent.sensor.getType() == Sensor.TYPE_MAGNETIC_FIELD) {
                    magneticValues[0] = sensorEvent.values[0];
                    magneticValues[1] = sensorEvent.values[1];
                    magneticValues[2] = sensorEvent.values[2];
                } else if (sensorEvent.sensor.getType() == Sensor.TYPE_ACCELEROMETER) {
                    accelValues[0] = sensorEvent.values[0];
                    accelValues[1] = sensorEvent.values[1];
                    accelValues[2] = sensorEvent.values[2];
                } else if (sensorEvent.sensor.getType() == Sensor.TYPE_LINEAR_ACCELERATION) {
                    linearAccValues[0] = sensorEvent.values[0];
                    linearAccValues[1] = sensorEvent.values[1];
                    linearAccValues[2] = sensorEvent.values[2];
                } else if (sensorEvent.sensor.getType() == Sensor.TYPE_GYROSCOPE) {
                    gyroValues[0] = sensorEvent.values[0];
                    gyroValues[1] = sensorEvent.values[1];
                    gyroValues[2] = sensorEvent.values[2];
                }
                break;
            case Surface.ROTATION_90:
                if (sensorEvent.sensor.getType() == Sensor.TYPE_MAGNETIC_FIELD) {
                    magneticValues[0] = sensorEvent.values[1];
                    magneticValues[1] = -sensorEvent.values[0];
                    magneticValues[2] = sensorEvent.values[2];
                } else if (sensorEvent.sensor.getType() == Sensor.TYPE_ACCELEROMETER) {
                    accelValues[0] = sensorEvent.values[1];
                    accelValues[1] = -sensorEvent.values[0];
                    accelValues[2] = sensorEvent.values[2];
                } else if (sensorEvent.sensor.getType() == Sensor.TYPE_LINEAR_ACCELERATION) {
                    linearAccValues[0] = sensorEvent.values[1];
                    linearAccValues[1] = -sensorEvent.values[0];
                    linearAccValues[2] = sensorEvent.values[2];
                } else if (sensorEvent.sensor.getType() == Sensor.TYPE_GYROSCOPE) {
                    gyroValues[0] = sensorEvent.values[1];
                    gyroValues[1] = -sensorEvent.values[0];
                    gyroValues[2] = sensorEvent.values[2];
                }
                break;
            case Surface.ROTATION_180:
                if (sensorEvent.sensor.getType() == Sensor.TYPE_MAGNETIC_FIELD) {
                    magneticValues[0] = -sensorEvent.values[0];
                    magneticValues[1] = -sensorEvent.values[1];
                    magneticValues[2] = sensorEvent.values[2];
                } else if (sensorEvent.sensor.getType() == Sensor.TYPE_ACCELEROMETER) {
                    accelValues[0] = -sensorEvent.values[0];
                    accelValues[1] = -sensorEvent.values[1];
                    accelValues[2] = sensorEvent.values[2];
                } else if (sensorEvent.sensor.getType() == Sensor.TYPE_LINEAR_ACCELERATION) {
                    linearAccValues[0] = -sensorEvent.values[0];
                    linearAccValues[1] = -sensorEvent.values[1];
                    linearAccValues[2] = sensorEvent.values[2];
                } else if (sensorEvent.sensor.getType() == Sensor.TYPE_GYROSCOPE) {
                    gyroValues[0] = -sensorEvent.values[0];
                    gyroValues[1] = -sensorEvent.values[1];
                    gyroValues[2] = sensorEvent.values[2];
                }
                break;
            case Surface.ROTATION_270:
                if (sensorEvent.sensor.getType() == Sensor.TYPE_MAGNETIC_FIELD) {
                    magneticValues[0] = -sensorEvent.values[1];
                    magneticValues[1] = sensorEvent.values[0];
                    magneticValues[2] = sensorEvent.values[2];
                } else if (sensorEvent.sensor.getType() == Sensor.TYPE_ACCELEROMETER) {
                    accelValues[0] = -sensorEvent.values[1];
                    accelValues[1] = sensorEvent.values[0];
                    accelValues[2] = sensorEvent.values[2];
                } else if (sensorEvent.sensor.getType() == Sensor.TYPE_LINEAR_ACCELERATION) {
                    linearAccValues[0] = -sensorEvent.values[1];
                    linearAccValues[1] = sensorEvent.values[0];
                    linearAccValues[2] = sensorEvent.values[2];
                } else if (sensorEvent.sensor.getType() == Sensor.TYPE_GYROSCOPE) {
                    gyroValues[0] = -sensorEvent.values[1];
                    gyroValues[1] = sensorEvent.values[0];
                    gyroValues[2] = sensorEvent.values[2];
                }
                break;
            default:
                break;
        }

        // Runs on every event with the stored accelerometer and magnetometer vectors, whichever
        // sensor fired.
        SensorManager.getRotationMatrix(rotationMatrix, remappedMatrix, accelValues, magneticValues);

        // rotationMatrix[8] is the cosine of the angle between the device z axis and vertical:
        // about 1 lying flat (0°) and about 0 held upright (90°).
        double tAmo = Math.acos(rotationMatrix[8]) * 180.0 / Math.PI;
        int orientationMode = AppConfig.altitudeMode;
        // Mode 0 decides automatically, treating 50° to 130° as vertical and remapping Y to Z;
        // modes 1–9 force a fixed remap and other values use the default axes.
        if (orientationMode == 0) {
            if (tAmo > 50.0 && tAmo < 130.0) {
                screenOrientation = "Vertical";
                SensorManager.remapCoordinateSystem(rotationMatrix, SensorManager.AXIS_X, SensorManager.AXIS_Z, tiltMatrix);
            } else {
                screenOrientation = "Horizontal";
                SensorManager.remapCoordinateSystem(rotationMatrix, SensorManager.AXIS_X, SensorManager.AXIS_Y, tiltMatrix);
            }
        } else if (orientationMode == 1) {
            SensorManager.remapCoordinateSystem(rotationMatrix, SensorManager.AXIS_MINUS_X, SensorManager.AXIS_MINUS_Y, tiltMatrix);
        } else if (orientationMode == 2) {
            SensorManager.remapCoordinateSystem(rotationMatrix, SensorManager.AXIS_Y, SensorManager.AXIS_MINUS_X, tiltMatrix);
        } else if (orientationMode == 3) {
            SensorManager.remapCoordinateSystem(rotationMatrix, SensorManager.AXIS_MINUS_Y, SensorManager.AXIS_X, tiltMatrix);
        } else if (orientationMode == 4) {
            SensorManager.remapCoordinateSystem(rotationMatrix, SensorManager.AXIS_MINUS_X, SensorManager.AXIS_Z, tiltMatrix);
        } else if (orientationMode == 5) {
            SensorManager.remapCoordinateSystem(rotationMatrix, SensorManager.AXIS_X, SensorManager.AXIS_Z, tiltMatrix);
        } else if (orientationMode == 6) {
            SensorManager.remapCoordinateSystem(rotationMatrix, SensorManager.AXIS_MINUS_Y, SensorManager.AXIS_Z, tiltMatrix);
        } else if (orientationMode == 7) {
            SensorManager.remapCoordinateSystem(rotationMatrix, SensorManager.AXIS_Y, SensorManager.AXIS_Z, tiltMatrix);
        } else if (orientationMode == 8) {
            SensorManager.remapCoordinateSystem(rotationMatrix, SensorManager.AXIS_Z, SensorManager.AXIS_Y, tiltMatrix);
        } else if (orientationMode == 9) {
            SensorManager.remapCoordinateSystem(rotationMatrix, SensorManager.AXIS_MINUS_Z, SensorManager.AXIS_Y, tiltMatrix);
        } else {
            SensorManager.remapCoordinateSystem(rotationMatrix, SensorManager.AXIS_X, SensorManager.AXIS_Y, tiltMatrix);
        }

        float[] angles = orientationAngles;
        SensorManager.getOrientation(tiltMatrix, angles);

        /* ---- Sensors Values (Raw) ---- */
        if (sensorEvent.sensor.getType() == Sensor.TYPE_MAGNETIC_FIELD) {
            float x = magneticValues[0];
            magneticX = x;
            float y = magneticValues[1];
            magneticY = y;
            float z = magneticValues[2];
            magneticZ = z;
            // Magnitude and components are published in tenths of µT as channels 0 to 3.
            AppConfig.setChannelValue(AppConfig.roundToShort((magneticMagnitude = (float) Math.sqrt(z * z + (y * y + x * x))) * 10.0F), 0);
            AppConfig.setChannelValue(AppConfig.roundToShort(magneticX * 10.0F), 1);
            AppConfig.setChannelValue(AppConfig.roundToShort(magneticY * 10.0F), 2);
            AppConfig.setChannelValue(AppConfig.roundToShort(magneticZ * 10.0F), 3);
            // Only a positive accuracy is counted in the average.
            int accuracy = AppConfig.clampIndex(sensorEvent.accuracy);
            magneticAccuracy = accuracy;
            if (accuracy > 0) {
                accelAccuracySum += accuracy;
                accelCount++;
            }
        } else if (sensorEvent.sensor.getType() == Sensor.TYPE_ACCELEROMETER) {
            float accelX = accelValues[0];
            // Gravity is the accelerometer minus the latest linear acceleration, then low-passed
            // with factor 0.01, so it follows a change over roughly a hundred events.
            float gx = gravityX = accelX - linearAccValues[0];
            float gy = gravityY = accelValues[1] - linearAccValues[1];
            float gz = gravityZ = accelValues[2] - linearAccValues[2];
            float sx = gx * 0.00999999F + gravitySmoothedX * 0.99F;
            gravitySmoothedX = sx;
            float sy = gy * 0.00999999F + gravitySmoothedY * 0.99F;
            gravitySmoothedY = sy;
            float sz = gz * 0.00999999F + gravitySmoothedZ * 0.99F;
            gravitySmoothedZ = sz;
            // Magnitude in hundredths, components in tenths.
            AppConfig.setRaw(AppConfig.roundToShort((gravityMagnitude = (float) Math.sqrt(sz * sz + (sy * sy + sx * sx))) * 100.0F), 0);
            AppConfig.setRaw(AppConfig.roundToShort(gravitySmoothedX * 10.0F), 1);
            AppConfig.setRaw(AppConfig.roundToShort(gravitySmoothedY * 10.0F), 2);
            AppConfig.setRaw(AppConfig.roundToShort(gravitySmoothedZ * 10.0F), 3);
            int accuracy = AppConfig.clampIndex(sensorEvent.accuracy);
            gravityAccuracy = accuracy;
            if (accuracy > 0) {
                azimuthAccuracySum += accuracy;
                azimuthCount++;
            }
        } else if (sensorEvent.sensor.getType() == Sensor.TYPE_LINEAR_ACCELERATION) {
            // setGpsSpeed receives the GPS speed, moving or at rest (getSignedSpeed reads it).
            AppConfig.setGpsSpeed(speedGps);
            // Low-pass of the linear acceleration, kept in gravityValues
            float[] gravity = gravityValues;
            float[] linear = linearAccValues;
            // Low-pass with factor 0.2; deltaMagnitude, the raw magnitude minus the filtered one,
            // goes to addSample in hundredths.
            float x = linear[0] * 0.19999999F + gravity[0] * 0.8F;
            gravity[0] = x;
            float y = linear[1] * 0.19999999F + gravity[1] * 0.8F;
            gravity[1] = y;
            float z = linear[2] * 0.19999999F + gravity[2] * 0.8F;
            gravity[2] = z;
            AppConfig.setSlotShort(AppConfig.roundToShort((accelMagnitude = (float) Math.sqrt(z * z + (y * y + x * x))) * 100.0F), 0);
            AppConfig.setSlotShort(AppConfig.roundToShort((linear[0] - gravity[0]) * 10.0F), 1);
            AppConfig.setSlotShort(AppConfig.roundToShort((linear[1] - gravity[1]) * 10.0F), 2);
            AppConfig.setSlotShort(AppConfig.roundToShort((linear[2] - gravity[2]) * 10.0F), 3);
            float lx = linear[0];
            float ly = linear[1];
            float lz = linear[2];
            double rawMagnitude = Math.sqrt(lz * lz + (ly * ly + lx * lx));
            float fx = gravity[0];
            float fy = gravity[1];
            float fz = gravity[2];
            float deltaMagnitude = (float) (rawMagnitude - Math.sqrt(fz * fz + (fy * fy + fx * fx)));
            AppConfig.addSample((int) (100.0F * deltaMagnitude));
            // AppConfig.heading accumulates the absolute filtered z value and bleFlags counts
            // these events.
            float movement = Math.abs(gravity[2]);
            AppConfig.heading += movement;
            AppConfig.bleFlags++;
            // A deltaMagnitude of at least AppConfig.getBodyWeight() counts as an update.
            if (deltaMagnitude >= AppConfig.getBodyWeight()) {
                AppConfig.incrementUpdates();
            }
            int accuracy = AppConfig.clampIndex(sensorEvent.accuracy);
            accelAccuracy = accuracy;
            // Here any non-zero accuracy is counted, where the other sensors count only positive
            // ones.
            if (accuracy != 0) {
                gravityAccuracySum += accuracy;
                gravityCount++;
            }
            float gx = gravity[0];
            float gy = gravity[1];
            float gz = gravity[2];
            float dotvert = (float) Math.sqrt(gz * gz + (gy * gy + gx * gx));
            float rx = linear[0];
            float ry = linear[1];
            float rz = linear[2];
            // stepForce repeats deltaMagnitude and is published in thousandths.
            float stepForce = (float) Math.sqrt(rz * rz + (ry * ry + rx * rx)) - dotvert;
            AppConfig.setCurrentPage(AppConfig.roundToShort(Math.abs(stepForce) * 1000.0F));
            // A step needs a non-zero threshold from getHeightMeters(), a force above it and 200
            // ms since the previous step; while paused the count is not advanced but is still
            // republished.
            if (AppConfig.getHeightMeters() != 0.0F && stepForce > AppConfig.getHeightMeters() && System.currentTimeMillis() - lastTiltEventMs >= 200L) {
                lastTiltEventMs = System.currentTimeMillis();
                if (!paused) {
                    externalSteps = AppConfig.getLastIndex() + 1;
                }
                AppConfig.setLapCount(externalSteps);
                if (AppConfig.getGpsMode() != 0) {
                    AppConfig.syncBarrier();
                }
            }
        } else if (sensorEvent.sensor.getType() == Sensor.TYPE_GYROSCOPE) {
            // rad/s to deg/s, e.g. π/2 rad/s gives 90.
            float x = gyroValues[0] / 3.1415927F * 180.0F;
            gyroXDeg = x;
            float y = gyroValues[1] / 3.1415927F * 180.0F;
            gyroYDeg = y;
            float z = gyroValues[2] / 3.1415927F * 180.0F;
            gyroZDeg = z;
            AppConfig.setFlagShort(AppConfig.roundToShort((float) Math.sqrt(z * z + (y * y + x * x)) * 100.0F), 0);
            AppConfig.setFlagShort(AppConfig.roundToShort(gyroXDeg * 100.0F), 1);
            AppConfig.setFlagShort(AppConfig.roundToShort(gyroYDeg * 100.0F), 2);
            AppConfig.setFlagShort(AppConfig.roundToShort(gyroZDeg * 100.0F), 3);
            int accuracy = AppConfig.clampIndex(sensorEvent.accuracy);
            gyroAccuracy = accuracy;
            if (accuracy > 0) {
                cumulativeGyroAccuracy += accuracy;
                gyroRecordCount++;
            }
        } else if (sensorEvent.sensor.getType() == Sensor.TYPE_ROTATION_VECTOR) {
            // Angles come from tiltMatrix, computed above on every event, but are copied only on
            // rotation-vector events; a negative azimuth is moved into [0, 360).
            rollDeg = angles[2] * 180.0F / 3.1415927F;
            pitchDeg = angles[1] * 180.0F / 3.1415927F;
            float azimuth = angles[0] * 180.0F / 3.1415927F;
            azimuthDeg = azimuth;
            if (azimuth < 0.0F) {
                azimuthDeg = azimuth + 360.0F;
            }
            int accuracy = AppConfig.clampIndex(sensorEvent.accuracy);
            orientationAccuracy = accuracy;
            if (accuracy > 0) {
                rotationSum += accuracy;
                gyroCount++;
            }
        } else if (sensorEvent.sensor.getType() == Sensor.TYPE_PRESSURE) {
            float value = sensorEvent.values[0];
            pressureValue = value;
            // The first reading seeds the pressure filter and later ones are low-passed with
            // factor 0.01; only while the filtered value lies between 314 and 1085 does setFilterW
            // receive the raw value.
            if (firstSample) {
                altitudeBar = value;
                prevAltitudeBar = value;
            } else {
                altitudeBar = value * 0.00999999F + altitudeBar * 0.99F;
            }
            float bar = altitudeBar;
            if (bar > 314.0F && bar < 1085.0F) {
                AppConfig.setFilterW(value);
            }
        } else if (sensorEvent.sensor.getType() == Sensor.TYPE_LIGHT) {
            float value = sensorEvent.values[0];
            lightIntensity = !firstSample ? value * 0.00999999F + lightIntensity * 0.99F : value;
            AppConfig.setTemperature(lightIntensity);
        } else if (sensorEvent.sensor.getType() == Sensor.TYPE_RELATIVE_HUMIDITY) {
            AppConfig.setHumidity(humidityValue = sensorEvent.values[0]);
        } else if (sensorEvent.sensor.getType() == Sensor.TYPE_AMBIENT_TEMPERATURE) {
            AppConfig.setCurrentTemp(temperatureValue = sensorEvent.values[0]);
        } else if (sensorEvent.sensor.getType() == Sensor.TYPE_PROXIMITY) {
            proximityValue = sensorEvent.values[0];
        } else if (sensorEvent.sensor.getType() == Sensor.TYPE_STEP_DETECTOR) {
            // Each detector event adds one to the internal step count shown in the report.
            AppConfig.countN++;
        } else if (sensorEvent.sensor.getType() == Sensor.TYPE_STEP_COUNTER) {
            AppConfig.setStepCounterTotal((int) sensorEvent.values[0]);
        }

        // AppConfig.isPaused() acts as a toggle request that setPaused(false) consumes. The first
        // request starts a pause; the next adds its length to pauseDurationMs and restarts the
        // segment with the timer so far kept in pausedAdjustMs. For example a pause from 10000 to
        // 70000 with 5000 already paused gives 65000.
        if (AppConfig.isPaused()) {
            if (paused) {
                long pausedTotal = pauseDurationMs;
                long current = nowMs;
                pauseDurationMs = current - pauseStartRef + pausedTotal;
                paused = false;
                segmentStartMs = current;
                pausedAdjustMs = timerMs;
                AppConfig.showDelayedToast(this, "Temps de Pause : " + pauseDurationMs / 1000L + " s", 2, 2500);
                pauseAccumMs = 0L;
                lastTickMs = System.currentTimeMillis();
            } else {
                paused = true;
                pauseStartRef = nowMs;
            }
            AppConfig.setPaused(false);
        } else if (!paused) {
            // The timer runs only in mode 2: time since the segment start plus the stored and
            // pre-pause time.
            if (AppConfig.getGpsMode() == 2) {
                long base = storedTimerMs + pausedAdjustMs;
                timerMs = nowMs - segmentStartMs + base;
            }
        } else {
            // While paused only the length of the current pause is tracked.
            pauseAccumMs = nowMs - pauseStartRef;
        }

        // Variation is subtracted when the direction is E and added otherwise, then the azimuth is
        // folded back into [0, 360).
        if (sensorEvent.sensor.getType() == Sensor.TYPE_ROTATION_VECTOR) {
            azimuthDeg = declinationDirection.toString().equalsIgnoreCase("E") ? azimuthDeg - magneticDeclination : azimuthDeg + magneticDeclination;
        }
        float azimuth = azimuthDeg;
        if (azimuth >= 360.0F) {
            azimuthDeg = azimuth - 360.0F;
        } else if (azimuth < 0.0F) {
            azimuthDeg = azimuth + 360.0F;
        }

        // Unwrap around north before smoothing the heading
        float smoothedAzimuth = azimuthSmoothed;
        float delta = azimuthDeg;
        // When the smoothed and new headings lie on either side of north, the lower one is raised
        // by 360 so the filter moves the short way: smoothed 350 and new 5 become 350 and 365,
        // giving 350.15; smoothed 10 and new 355 become 370 and 355, giving 369.85, then 9.85.
        if (smoothedAzimuth > 270.0F && smoothedAzimuth <= 360.0F) {
            if (delta >= 0.0F && delta < 90.0F) {
                delta += 360.0F;
            }
        } else if (delta > 270.0F && delta <= 360.0F && smoothedAzimuth >= 0.0F && smoothedAzimuth < 90.0F) {
            smoothedAzimuth += 360.0F;
        }
        float nextAzimuth = delta * 0.00999999F + smoothedAzimuth * 0.99F;
        if (nextAzimuth >= 360.0F) {
            nextAzimuth -= 360.0F;
        }
        azimuthSmoothed = nextAzimuth;
        // The smoothed heading is published in tenths of a degree.
        AppConfig.setSampleCount((int) (nextAzimuth * 10.0F));
        // The map screens (GeoMap, Street View, panoramas) read the heading in whole degrees.
        AppConfig.countR = AppConfig.getRoundedValue();
        // Roll and pitch go out in tenths of a degree (radians × 1800/π), taken from the latest
        // angles rather than the smoothed values.
        AppConfig.setCounter((int) (angles[2] * 1800.0F / 3.1415927F));
        AppConfig.setStateCode((int) (angles[1] * 1800.0F / 3.1415927F));
        AppConfig.setLastSaveTime(timerMs);
        if (AppConfig.getGpsMode() != 0) {
            AppConfig.setPendingCount(recordCount);
        }
        boolean isPaused = paused;
        long pausedTotal = pauseDurationMs;
        // The published pause time includes the pause in progress.
        if (isPaused) {
            AppConfig.setLastFixTime(nowMs - pauseStartRef + pausedTotal);
        } else {
            AppConfig.setLastFixTime(pausedTotal);
        }
        // AppConfig.active requests one report and is cleared once it is built.
        if (AppConfig.active) {
            AppConfig.setLogBuffer(buildStatusReport());
            AppConfig.active = false;
        }
        // The trip file is handled after all state for this event is updated, and the guard is
        // released only after that returns.
        handleRecordingState();
        busy.set(false);
    }

    /**
     * Accuracy is read from each event instead of from this callback.
     */
    @Override
    public final void onAccuracyChanged(Sensor sensor, int accuracy) {
    }

    /**
     * Provider and status changes are ignored; only fixes reach onLocationChanged.
     */
    @Override
    public final void onProviderDisabled(String provider) {
    }

    @Override
    public final void onProviderEnabled(String provider) {
    }

    /**
     * Reads the distance settings and, when the location frame changed since the last
     * registration, removes the current updates and requests new ones: GPS every 1000 ms for
     * frames 0 and 3, GPS plus unthrottled network updates for frame 1, network every 1000 ms for
     * frame 2. A change of minDistance alone does not re-register.
     */
    @Override
    public void onStart() {
        super.onStart();
        minDistance = AppConfig.getMode();
        distanceUnit = AppConfig.getDistanceUnit();

        if (locationSourceId != AppConfig.getFrameHeight()) {
            locationSourceId = AppConfig.getFrameHeight();

            try {
                locationManager.removeUpdates(this);

                if (AppConfig.getFrameHeight() == 0 || AppConfig.getFrameHeight() == 3) {
                    locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 1000L, minDistance, this);
                }
                if (AppConfig.getFrameHeight() == 1) {
                    locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 1000L, minDistance, this);
                    locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 0L, 0.0F, this);
                }
                if (AppConfig.getFrameHeight() == 2) {
                    locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 1000L, minDistance, this);
                }
            } catch (SecurityException e) {
                Log.e("SENSOR", "PERMISSION_NOT_GRANTED");
            }
        }
    }

    @Override
    public final void onStatusChanged(String provider, int status, Bundle extras) {
    }
}
