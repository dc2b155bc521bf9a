/*
 * Drives the walking screen through Robolectric, starting it from the intent of MainActivity's
 * itemMainSecond. It feeds the screen GPS positions with matching GGA sentences and sensor events,
 * then checks dialogs, started intents, static AppConfig state and the bytes of the recorded trip
 * file. setUp registers ten sensor types, builds the storage tree and resets the static fields
 * that outlive an activity, before each test calls start or launch. fix idles the main looper
 * before every position so the screen's once-a-second GPS request is due. recordTrip chains fix,
 * sensorTick and two long clicks into a complete recording and returns the path handed to
 * CompressActivity, which the file tests read back with RandomAccessFile.
 */
package com.lorlevia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.NotificationManager;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothProfile;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.hardware.Camera;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.location.Location;
import android.location.LocationManager;
import android.media.ExifInterface;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.Settings;
import android.view.KeyEvent;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowBluetoothDevice;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowLocationManager;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowSensorManager;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.RandomAccessFile;
import java.time.Duration;
import java.util.Locale;

import javax.imageio.ImageIO;

import app.listeners.AppConfig;
import app.listeners.WalkingDialogClickListener;

/**
 * Jobs W1-W11 of the walking screen (shared/gaps/jobs.md, section 2), started from the intent that
 * MainActivity's menu item itemMainSecond sends, with fixes, NMEA and sensor events fed through
 * Robolectric's shadows.
 */
@RunWith(RobolectricTestRunner.class)
public class WalkingActivityTest {

    /**
     * Some of these ten types are never fed by any test. Robolectric's shadow manager knows only
     * the sensors added to it, so without this list getDefaultSensor in send would find nothing.
     */
    private static final int[] TYPES = {Sensor.TYPE_ACCELEROMETER, Sensor.TYPE_MAGNETIC_FIELD, Sensor.TYPE_LINEAR_ACCELERATION,
            Sensor.TYPE_LIGHT, Sensor.TYPE_GYROSCOPE, Sensor.TYPE_ROTATION_VECTOR, Sensor.TYPE_GRAVITY,
            Sensor.TYPE_STEP_DETECTOR, Sensor.TYPE_STEP_COUNTER, Sensor.TYPE_PRESSURE};

    private Application app;
    /**
     * Kept from setUp so that send can push events to the listeners registered on the
     * application's SensorManager.
     */
    private ShadowSensorManager sensors;
    /** GPS speed of the fixes, in m/s. */
    private float speed = 0f;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // Granted before any activity is built, because setup runs the screen's start-up at once.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION,
                Manifest.permission.RECORD_AUDIO, Manifest.permission.CAMERA, Manifest.permission.READ_PHONE_STATE,
                Manifest.permission.BLUETOOTH_CONNECT, Manifest.permission.BLUETOOTH_SCAN);
        sensors = shadowOf((SensorManager) app.getSystemService(Context.SENSOR_SERVICE));
        for (int type : TYPES) sensors.addSensor(ShadowSensor.newInstance(type));
        // The storage tree that MainActivity creates on first start (job M1).
        AppConfig.prepareStorageDirs(app);
        // Builds four REGIONS folders: ref and usr, each with wk and md. The tests find trips
        // under ref/wk/REGIONS and audio and photos under ref/md/REGIONS.
        for (String lib : new String[]{"ref", "usr"})
            for (String kind : new String[]{"wk", "md"})
                new File(AppConfig.getBaseFolder(), lib + "/" + kind + "/REGIONS").mkdirs();
        // Static state outlives each test's activity.
        AppConfig.setLockIndex(0);
        // mediaRecorder must start null, because the w4 tests assert that it becomes non-null only
        // once recording starts and null again after the erase dialog.
        AppConfig.mediaRecorder = null;
        AppConfig.armed = false;
        AppConfig.audioFlag = false;
        AppConfig.ready = false;
        AppConfig.langMode = 0;
        AppConfig.nmeaValid = false;
        AppConfig.shortD = 0;
        AppConfig.gain2 = 0;
        // 360 lies outside any valid latitude or longitude, so it cannot match a real earlier
        // position.
        SensorActivity.prevLatitude = 360.0;
        SensorActivity.prevLongitude = 360.0;
        SensorActivity.locationSource = "\u274c";
        SensorActivity.sensorBusy.set(false);
        // These two screen statics are reset so that w1's editor and w6's enable request start
        // fresh.
        WalkingActivity.editorOpen = false;
        WalkingActivity.bluetoothRequested = false;
    }

    /** The intent of MainActivity's itemMainSecond (Dir "3": simple track). */
    private ActivityController<WalkingActivity> start() {
        // Name carries the base folder and Title the trip name "test", which the recorded paths
        // test-ref-rd.bin and test-rec-rd.3gp are checked against.
        Intent intent = new Intent(app, WalkingActivity.class);
        intent.putExtra("Name", AppConfig.getBaseFolder().getPath());
        intent.putExtra("Title", "test");
        intent.putExtra("Dir", "3");
        // setup runs create, start, resume and visible, but the returned controller can still
        // pause, stop and destroy the screen later, as the closing tests need.
        return Robolectric.buildActivity(WalkingActivity.class, intent).setup();
    }

    private WalkingActivity launch() {
        return start().get();
    }

    /** Records one fix per latitude and closes the trip; returns the track file path. */
    private String recordTrip(WalkingActivity act, double[] lats, long t0) {
        fix(lats[0], 6.0, 1000f, t0);
        sensorTick();                                 // sensors run before the trip starts
        startRecording(act);
        // Record i is fed at time t0 + 2000 ms × i and altitude 1000 + i m, so for i = 2 that is
        // t0 + 4000 at 1002 m. w2 reads these times back from the file.
        for (int i = 0; i < lats.length; i++) {
            fix(lats[i], 6.0, 1000f + i, t0 + 2000L * i);
            sensorTick();
        }
        act.startButton.performLongClick();          // stop
        sensorTick();                                 // the next event closes the file
        // getNextStartedActivity consumes the intent, so a later call in the same test sees only
        // activities started after this trip closed.
        Intent compress = shadowOf(act).getNextStartedActivity();
        assertEquals(CompressActivity.class.getName(), compress.getComponent().getClassName());
        // The File extra is the full track path that the file tests open with RandomAccessFile.
        return compress.getStringExtra("File");
    }

    private void send(int type, float... values) {
        // Looks the sensor up again on every call; it is one of the TYPES instances added in
        // setUp.
        Sensor sensor = ((SensorManager) app.getSystemService(Context.SENSOR_SERVICE)).getDefaultSensor(type);
        // Each event carries high accuracy and the shadow clock's elapsed time, which advances
        // only as the looper is idled. The two-argument form delivers the event to the listeners
        // of that sensor.
        sensors.sendSensorEventToListeners(SensorEventBuilder.newBuilder().setSensor(sensor).setValues(values)
                .setAccuracy(SensorManager.SENSOR_STATUS_ACCURACY_HIGH).setTimestamp(SystemClock.elapsedRealtimeNanos()).build(), sensor);
    }

    /** One second of sensor input: field, light, pressure, then the accelerometer that drives the screen. */
    private void sensorTick() {
        // The values are fixed so that the file checks can predict them: magnetic X of 20 is
        // stored as 200, 1000 lux as 3000 and 900 hPa as 45000.
        send(Sensor.TYPE_MAGNETIC_FIELD, 20f, -5f, -40f);
        send(Sensor.TYPE_LIGHT, 1000f);
        send(Sensor.TYPE_PRESSURE, 900f);
        send(Sensor.TYPE_ACCELEROMETER, 0.1f, 0.2f, 9.8f);
    }

    private static String nmea(double value, int degreeDigits) {
        // The cast truncates toward zero, which gives whole degrees for the positive coordinates
        // used here.
        int deg = (int) value;
        // Pads the degrees to degreeDigits and appends the minutes as seven characters with four
        // decimals. For example, 45.0003 with 2 digits is 45 and 0.018 minutes, giving 4500.0180,
        // and 6.0 with 3 digits gives 00600.0000.
        return String.format(Locale.US, "%0" + degreeDigits + "d%07.4f", deg, (value - deg) * 60.0);
    }

    /** A GGA sentence, then the GPS fix that LocationManager delivers with it. */
    private void fix(double lat, double lon, float alt, long utc) {
        // Uses the manager held by SensorActivity, so this may be called only after the screen has
        // been built.
        ShadowLocationManager lm = shadowOf(SensorActivity.locationManager);      // the screen's own manager
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));   // GPS updates are asked every second
        // The GGA sentence gives fix quality 1, 8 satellites, HDOP 0.9 and the altitude in metres,
        // with utc as the message time.
        lm.simulateNmeaMessage("$GPGGA,120000," + nmea(lat, 2) + ",N," + nmea(lon, 3) + ",E,1,08,0.9," + alt + ",M,46.9,M,,*47", utc);
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(lat);
        location.setLongitude(lon);
        location.setAltitude(alt);
        // Every position has 4 m accuracy and the current speed field, which stays 0 except in the
        // barometer test, where it is 1.4 m/s.
        location.setAccuracy(4f);
        location.setSpeed(speed);
        location.setTime(utc);
        // Elapsed time comes from the shadow clock, while utc is set separately by each caller.
        location.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
        lm.simulateLocation(location);
        // Runs whatever the location delivery posted to the main looper before the caller
        // continues.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void startRecording(WalkingActivity act) {
        act.startButton.performLongClick();
        // The tick after the long click gives the screen a sensor event to act on with its new
        // recording state.
        sensorTick();
    }

    @Test
    public void w1_nameFromEditorAndDuplicateDialog() throws Exception {
        // An existing colline-ref-rd.bin under ref/wk makes the name typed below a duplicate,
        // which raises the "existe déjà" dialog.
        new File(AppConfig.getBaseFolder(), "ref/wk/REGIONS/colline-ref-rd.bin").createNewFile();
        WalkingActivity act = launch();
        // The dialog the screen opens at start-up leads, through its positive button, to
        // EditActivity started for a result with M set to X.
        AlertDialog start = ShadowAlertDialog.getLatestAlertDialog();
        start.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent editIntent = shadowOf(act).getNextStartedActivityForResult().intent;
        assertEquals(EditActivity.class.getName(), editIntent.getComponent().getClassName());
        assertEquals("X", editIntent.getStringExtra("M"));

        // EditActivity is built from the captured intent. Typing the name with Enter finishes it,
        // and its result is handed back to the walking screen through receiveResult.
        EditActivity edit = Robolectric.buildActivity(EditActivity.class, editIntent).setup().get();
        ParametersActivityTest.typeEnter(edit.editor, "colline");
        assertTrue(edit.isFinishing());
        shadowOf(act).receiveResult(editIntent, Activity.RESULT_OK, shadowOf(edit).getResultIntent());

        AlertDialog duplicate = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("COLLINE existe déjà !", shadowOf(duplicate).getTitle().toString());
        duplicate.getButton(DialogInterface.BUTTON_NEUTRAL).performClick();     // "Nouveau"
        shadowOf(Looper.getMainLooper()).idle();
        // The title keeps the lower case as typed, while the duplicate dialog showed it in upper
        // case.
        assertEquals("colline", WalkingActivity.trajectoryTitle);
        assertTrue(act.getTitle().toString().toLowerCase(Locale.ROOT).contains("colline"));
    }

    @Test
    public void w2_recordedTripHoldsFedFixesAndSensorValues() throws Exception {
        WalkingActivity act = launch();
        // Four positions 0.0003° apart, about 33 m each, stored in the file as microdegrees.
        double[] lats = {45.0, 45.0003, 45.0006, 45.0009};
        long t0 = 1_700_000_000_000L;
        String path = recordTrip(act, lats, t0);
        // The trip is stored under ref/wk/REGIONS, named from the Title extra with the -ref-rd
        // suffix.
        assertTrue(path, path.endsWith("/ref/wk/REGIONS/test-ref-rd.bin"));

        try (RandomAccessFile raf = new RandomAccessFile(path, "r")) {
            // The record count is an int at byte 2 of the header.
            raf.seek(2);
            assertEquals(lats.length, raf.readInt());
            for (int i = 0; i < lats.length; i++) {
                // Guiding and StartingPoint reach record i through the offset chain.
                AppConfig.readDirectoryEntry(raf, i);
                // readDirectoryEntry leaves the pointer 4 bytes into record i, so record is the
                // record's start. From there, latitude is at 4, longitude at 8, an int at 12, time
                // at 16, pressure at 26, light at 34 and magnetic X at 40.
                long record = raf.getFilePointer() - 4;
                // The tolerance of 2 allows for rounding when degrees times 10^6 are stored as an
                // int.
                assertEquals(lats[i] * 1E6, raf.readInt(), 2);
                assertEquals(6.0 * 1E6, raf.readInt(), 2);
                // The int between longitude and time is skipped without a check.
                raf.readInt();
                assertEquals(t0 + 2000L * i, raf.readLong());
                raf.seek(record + 26);
                // 900 hPa × 50 is 45000, which is above the signed short maximum of 32767, so it
                // is read as unsigned.
                assertEquals(900f, raf.readUnsignedShort() / 50f, 0.05f);    // pressure x 50
                raf.seek(record + 34);
                // 10 log10(1000) is 30, and 30 × 100 gives 3000.
                assertEquals(3000, raf.readShort());                         // light 1000 lux as 10 log10 x 100
                raf.seek(record + 40);
                assertEquals(200, raf.readShort());                          // magnetic X x 10
            }
            // Records are 74 bytes after a 256-byte header, so with 4 records the time zone string
            // starts at byte 552.
            raf.seek(256 + 74L * lats.length);
            assertFalse(raf.readUTF().isEmpty());                            // time zone after the last record
        }
    }

    /** A screen closed while it records still closes its trip: the time zone follows the records. */
    @Test
    public void w2_tripClosedWhenTheScreenGoesWhileRecording() throws Exception {
        // The controller is kept so the screen can be taken through pause, stop and destroy
        // without the stop long click that recordTrip uses.
        ActivityController<WalkingActivity> walking = start();
        fix(45.0, 6.0, 1000f, 1_700_000_000_000L);
        sensorTick();
        startRecording(walking.get());
        for (int i = 0; i < 4; i++) {
            fix(45.0 + 0.0003 * i, 6.0, 1000f, 1_700_000_000_000L + 2000L * i);
            sensorTick();
        }
        // No stop long click or tick follows, so the destroy path itself has to start
        // CompressActivity and write the time zone.
        walking.pause().stop().destroy();
        Intent compress = shadowOf(walking.get()).getNextStartedActivity();
        try (RandomAccessFile raf = new RandomAccessFile(compress.getStringExtra("File"), "r")) {
            raf.seek(2);
            // The inner readInt returns the count, so this seek lands just past the last 74-byte
            // record.
            raf.seek(256 + 74L * raf.readInt());
            assertFalse(raf.readUTF().isEmpty());
        }
    }

    /** "Suite" appends to the stored trip: a new segment, chained after the last record, from the closing altitude. */
    @Test
    public void w1_suiteResumesTheStoredTripAsANewSegment() throws Exception {
        ActivityController<WalkingActivity> first = start();
        String path = recordTrip(first.get(), new double[]{45.0, 45.0003, 45.0006}, 1_700_000_000_000L);
        // Runs three seconds of queued looper work before the screen is torn down.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        first.pause().stop().destroy();
        short storedAltitude;
        try (RandomAccessFile raf = new RandomAccessFile(path, "r")) {
            // The header keeps the closing altitude as a short at byte 34, and the toast must
            // quote that same value.
            raf.seek(34);
            storedAltitude = raf.readShort();
        }
        assertTrue(ShadowToast.showedToast("Altitude Finale : " + storedAltitude + " m"));

        WalkingActivity act = launch();
        // statusText is static and is set to the stored trip's title before the Suite handler
        // runs.
        WalkingActivity.statusText = "test";
        // The listener is built directly with mode 2 and a null dialog, bypassing the start-up
        // dialog; BUTTON_POSITIVE is its Suite choice.
        new WalkingDialogClickListener(act, 2).onClick(null, DialogInterface.BUTTON_POSITIVE);   // "Suite"
        startRecording(act);
        assertTrue(storedAltitude != 0);
        // Recording resumes from the stored closing altitude, so altitude3 must be within half a
        // metre of the non-zero header value.
        assertEquals(storedAltitude, AppConfig.altitude3, 0.5f);
        fix(45.0009, 6.0, 1003f, 1_700_000_010_000L);
        sensorTick();
        act.startButton.performLongClick();
        sensorTick();

        try (RandomAccessFile raf = new RandomAccessFile(path, "r")) {
            raf.seek(2);
            // The three stored records plus the one fed after Suite make four in the same file.
            assertEquals(4, raf.readInt());
            // The byte at header offset 55 is 1 after one Suite and 0 for a new trip.
            raf.seek(55);
            assertEquals(1, raf.readByte());                                 // segment index
            // Record 3 is the appended one, reached through the same directory chain as the first
            // three.
            AppConfig.readDirectoryEntry(raf, 3);
            assertEquals(45.0009 * 1E6, raf.readInt(), 2);
        }

        // "Nouveau" afterwards, in the same screen: a new trip replaces the stored one.
        new WalkingDialogClickListener(act, 3).onClick(null, DialogInterface.BUTTON_NEUTRAL);
        // The same path is rewritten, so the counts below are those of the new three-position trip
        // alone.
        recordTrip(act, new double[]{46.0, 46.0003, 46.0006}, 1_700_000_100_000L);
        try (RandomAccessFile raf = new RandomAccessFile(path, "r")) {
            raf.seek(2);
            assertEquals(3, raf.readInt());
            raf.seek(55);
            assertEquals(0, raf.readByte());
            AppConfig.readDirectoryEntry(raf, 0);
            assertEquals(46.0 * 1E6, raf.readInt(), 2);
        }
    }

    @Test
    public void w3_pauseIsExcludedFromTheTimer() throws Exception {
        WalkingActivity act = launch();
        fix(45.0, 6.0, 1000f, 1_700_000_000_000L);
        startRecording(act);
        // Each long click on the pause button toggles paused, and each toggle is followed by a
        // tick so the screen acts on it.
        act.pauseButton.performLongClick();
        sensorTick();
        assertTrue(act.paused);
        // A real 30 ms sleep with no looper idling, so the assertion holds only if the pause is
        // measured with a clock that runs during it.
        Thread.sleep(30);
        act.pauseButton.performLongClick();
        sensorTick();
        assertFalse(act.paused);
        assertTrue(act.pauseDurationMs >= 30);
    }

    /** Back while recording: "Quitter l'Enregistrement ?" OK, then "Effacer le Témoin Sonore ?" OK closes the screen. */
    @Test
    public void w4_permanentAudioGoesToTheTripMediaFile() throws Exception {
        WalkingActivity act = launch();
        // powerMode is static and not reset in setUp. With value 1, menu item itemWalkingThirteen
        // arms permanent audio, giving mediaMode 1.
        AppConfig.powerMode = 1;
        act.onOptionsItemSelected(new RoboMenuItem(R.id.itemWalkingThirteen));
        assertEquals(1, act.mediaMode);
        startRecording(act);
        assertNotNull(AppConfig.mediaRecorder);
        // The shadow recorder keeps only the output path, which must be the trip's media file
        // test-rec-rd.3gp under ref/md/REGIONS.
        String out = shadowOf(AppConfig.mediaRecorder).getOutputPath();
        assertTrue(out, out.endsWith("/ref/md/REGIONS/test-rec-rd.3gp"));
        assertTrue(new File(out).createNewFile());     // what the microphone wrote

        act.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        // Answers the Quitter l'Enregistrement dialog positively; the erase question follows it.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog erase = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Effacer le Témoin Sonore ? ", shadowOf(erase).getTitle().toString());
        erase.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Erasing deletes the audio file, releases the static recorder and finishes the screen.
        assertFalse(new File(out).exists());
        assertNull(AppConfig.mediaRecorder);
        assertTrue(act.isFinishing());
    }

    /** Photo modes need the camera that arming opens. */
    @Test
    public void w4_photoModeOpensTheCameraAndStoresTripPhotos() throws Exception {
        // Declares a camera feature so that photo mode has a camera to open.
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA_ANY, true);
        WalkingActivity act = launch();
        // With powerMode 5, arming through the same menu item opens act.camera at once.
        AppConfig.powerMode = 5;
        act.onOptionsItemSelected(new RoboMenuItem(R.id.itemWalkingThirteen));
        assertNotNull(act.camera);
        act.startButton.performLongClick();
        assertNotNull(AppConfig.mediaRecorder);
        act.startButton.performLongClick();          // stop: cancels the photo timer

        // A 64 by 48 RGB image, all black by default, encoded as JPEG for onPictureTaken to save.
        BufferedImage image = new BufferedImage(64, 48, BufferedImage.TYPE_INT_RGB);
        ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
        ImageIO.write(image, "jpg", jpeg);
        // onPictureTaken takes this static GPS position for the photo's EXIF tags.
        AppConfig.gpsLatitude = 45.5;
        AppConfig.gpsLongitude = -2.25;
        WalkingActivity.walkingHelper.onPictureTaken(jpeg.toByteArray(), act.camera);
        // Photos are named from the title plus an 8-digit date and a 6-digit time, and exactly one
        // must exist.
        File[] photos = new File(AppConfig.getBaseFolder(), "ref/md/REGIONS").listFiles((dir, name) -> name.matches("test_\\d{8}_\\d{6}\\.jpg"));
        assertEquals(1, photos.length);
        // The tags survive the rotation pass; the hemisphere goes in the Ref tag only.
        ExifInterface exif = new ExifInterface(photos[0].getPath());
        assertNotNull(exif.getAttribute("DateTime"));
        // 2.25° is 2° 15' 0", written as rationals. The minus sign of -2.25 appears only as W in
        // the Ref tag.
        assertEquals("2/1,15/1,0/1000", exif.getAttribute("GPSLongitude"));
        assertEquals("W", exif.getAttribute("GPSLongitudeRef"));
    }

    /** A camera that another app holds: Camera.open throws, as on a device. */
    @Implements(Camera.class)
    public static class ShadowBusyCamera extends ShadowCamera {
        @Implementation
        protected static Camera open() {
            throw new RuntimeException("Fail to connect to camera service");
        }
    }

    /** Photo mode with a busy camera records the sound alone. */
    @Test
    @Config(shadows = ShadowBusyCamera.class)
    public void w4_busyCameraLeavesPhotoModeForAudio() {
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA_ANY, true);
        WalkingActivity act = launch();
        AppConfig.powerMode = 5;
        act.onOptionsItemSelected(new RoboMenuItem(R.id.itemWalkingThirteen));
        shadowOf(Looper.getMainLooper()).idle();
        // The camera failure shows up as a toast instead of an exception from
        // onOptionsItemSelected.
        assertTrue(ShadowToast.showedToast("Erreur Initialisation Caméra"));
        act.startButton.performLongClick();
        // Recording still starts, with audio output to a .3gp file.
        assertNotNull(AppConfig.mediaRecorder);
        assertTrue(shadowOf(AppConfig.mediaRecorder).getOutputPath().endsWith(".3gp"));
    }

    @Test
    public void w5_guidingViewSpeaksTheSpeed() {
        WalkingActivity act = launch();
        act.guidingView.performLongClick();          // speech with speed alarm
        assertTrue(act.speechEnabled);
        // A click speaks at once, and the spoken text must begin with the SPEED_LANGUAGE entry for
        // the selected language index.
        act.guidingView.performClick();
        String[] prefixes = app.getResources().getStringArray(R.array.SPEED_LANGUAGE);
        String spoken = shadowOf(WalkingActivity.speech).getLastSpokenText();
        assertNotNull(spoken);
        assertTrue(spoken, spoken.startsWith(prefixes[AppConfig.getSelectedIndex()]));
    }

    /**
     * W5 on a recorded trip: the barometric altitude from the initial altitude entered in the
     * settings, the walking speed with its alarm, the noise level, and the alarm flags of the
     * records.
     */
    @Test
    public void w5_barometerSpeedNoiseAndAlarmsOfATrip() throws Exception {
        WalkingActivity act = launch();
        fix(45.0, 6.0, 1000f, 1_700_000_000_000L);
        sensorTick();                                                    // the barometer reads 900 hPa
        act.onOptionsItemSelected(new RoboMenuItem(R.id.itemWalkingFifth));
        // The settings screen is built from the intent that itemWalkingFifth started, and its menu
        // opens InitValueActivity for each value.
        ParametersActivity params = Robolectric.buildActivity(ParametersActivity.class, shadowOf(act).getNextStartedActivity()).setup().get();
        InitValueActivity input = ParametersActivityTest.menuForResult(params, R.id.itemParamConfThird, InitValueActivity.class);
        ParametersActivityTest.typeEnter(input.valueEditor, "2352");
        ParametersActivityTest.giveBack(params, input);
        // By the barometric formula, 900 hPa at 2352 m gives about 1199 hPa at sea level. The int
        // cast in the expected toast truncates it, without rounding, to two decimals.
        float seaLevel = (float) (900 / Math.pow(1 - 2352 * 2.255769564e-05, 5.255781));
        assertEquals("Altitude : 2352 m - Pression Atm. (Mer) : " + (int) (seaLevel * 100) / 100F, ShadowToast.getTextOfLatestToast());
        input = ParametersActivityTest.menuForResult(params, R.id.itemParamConfHeight, InitValueActivity.class);
        ParametersActivityTest.typeEnter(input.valueEditor, "3");       // speed alarm over 3 km/h
        ParametersActivityTest.giveBack(params, input);
        // itemWalkingNinth switches the altitude display to the barometer and announces it with a
        // toast.
        act.onOptionsItemSelected(new RoboMenuItem(R.id.itemWalkingNinth));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Altitude Barométrique", ShadowToast.getTextOfLatestToast());

        // Walking north at 1.4 m/s; the screen refreshes once a second, showing the noise that the
        // recorder gave the second before.
        speed = 1.4f;
        // 1.4 m/s is 5.04 km/h, shown as 5.0 and above the 3 km/h alarm entered above.
        startRecording(act);
        // Runs at most 20 rounds until both views show the expected noise and speed. Each round
        // sleeps 250 ms of real time, then feeds a position 0.0001° further north and 10 s later.
        // The asserts after the loop print the view text if the values never appear.
        for (int i = 1; i <= 20 && !(act.magneticView.getText().toString().endsWith(" B : 15 dB ")
                && act.speedView.getText().toString().startsWith(" V\u2194 : 5.0 km/h")); i++) {
            Thread.sleep(250);
            fix(45.0 + 0.0001 * i, 6.0, 1000f, 1_700_000_000_000L + 10_000L * i);
            // Zero linear acceleration is sent on every round along with the usual tick.
            send(Sensor.TYPE_LINEAR_ACCELERATION, 0f, 0f, 0f);
            sensorTick();
        }
        assertTrue(act.magneticView.getText().toString(), act.magneticView.getText().toString().endsWith(" B : 15 dB "));
        assertTrue(act.speedView.getText().toString(), act.speedView.getText().toString().startsWith(" V\u2194 : 5.0 km/h"));
        // Pressure stays at 900 hPa, so the barometric altitude stays at the entered 2352 m, with
        // 2351.9 allowed for rounding.
        assertTrue(act.altitudeView.getText().toString(), act.altitudeView.getText().toString().matches(" Altitude B. : 235(1.9|2.0) m .*"));
        fix(45.003, 6.0, 1000f, 1_700_000_300_000L);                      // a record after the speed alarm
        sensorTick();
        act.startButton.performLongClick();
        sensorTick();
        String path = shadowOf(act).getNextStartedActivity().getStringExtra("File");

        // Records hold the alarms, V (0x40) for the speed and M (0x10) from the first second, whose
        // field counts as a change from 0, and the last one the noise level.
        int flags = 0;
        try (RandomAccessFile raf = new RandomAccessFile(path, "r")) {
            raf.seek(2);
            int count = raf.readInt();
            for (int i = 0; i < count; i++) {
                AppConfig.readDirectoryEntry(raf, i);
                // Byte 68 of each record holds the alarm flags and byte 69 is skipped. Byte 70
                // holds the noise level, which is checked on the last record only.
                raf.seek(raf.getFilePointer() - 4 + 68);
                flags |= raf.readByte();
                raf.readByte();
                if (i == count - 1) assertEquals(15, raf.readByte());
            }
        }
        // The flags are OR'd over every record, so bit 0x40 and bit 0x10 may come from different
        // records.
        assertEquals(0x50, flags & 0x50);
    }

    @Test
    public void w6_heartRateFromGattReachesTheRecordValue() {
        // The device address is static and set before launch, so it is in place when the screen
        // asks for Bluetooth.
        AppConfig.deviceAddress = "00:11:22:33:44:55";
        WalkingActivity act = launch();
        act.onOptionsItemSelected(new RoboMenuItem(R.id.itemWalkingEleventh));
        assertTrue(AppConfig.audioFlag);
        // The menu asks to enable Bluetooth. Answering RESULT_OK lets the screen open one GATT
        // connection to the device.
        Intent enable = shadowOf(act).getNextStartedActivityForResult().intent;
        assertEquals(BluetoothAdapter.ACTION_REQUEST_ENABLE, enable.getAction());
        shadowOf(act).receiveResult(enable, Activity.RESULT_OK, null);

        ShadowBluetoothDevice device = shadowOf(WalkingActivity.bluetoothAdapter.getRemoteDevice(AppConfig.deviceAddress));
        assertEquals(1, device.getBluetoothGatts().size());
        // A connected state reported with status 0 sets the static ready flag.
        device.simulateGattConnectionChange(0, BluetoothProfile.STATE_CONNECTED);
        assertTrue(AppConfig.ready);
        BluetoothGattCharacteristic hr = new BluetoothGattCharacteristic(AppConfig.heartRateUuid, BluetoothGattCharacteristic.PROPERTY_NOTIFY, 0);
        // After this change callback, getRecordCount must return the 72 carried in the last byte.
        hr.setValue(new byte[]{0, 72});
        shadowOf(device.getBluetoothGatts().get(0)).getGattCallback().onCharacteristicChanged(device.getBluetoothGatts().get(0), hr);
        assertEquals(72, AppConfig.getRecordCount());

        // A blood pressure cuff that sends its pulse without a time stamp.
        BluetoothGattCharacteristic bp = new BluetoothGattCharacteristic(AppConfig.bloodPressureMeasurementUuid, BluetoothGattCharacteristic.PROPERTY_INDICATE, 0);
        // After this indication, getRecordCount must still return 72.
        bp.setValue(new byte[]{4, 120, 0, 80, 0, 93, 0, 72, 0});
        shadowOf(device.getBluetoothGatts().get(0)).getGattCallback().onCharacteristicChanged(device.getBluetoothGatts().get(0), bp);
        assertEquals(72, AppConfig.getRecordCount());
    }

    /** "Retour" after an outbound walk: the green arrow turns by the bearing from each fix to the walk's start. */
    @Test
    public void w7_returnDirectionSetsTitleFileSuffixAndArrowBearing() {
        WalkingActivity act = launch();
        recordTrip(act, new double[]{45.0, 45.0003, 45.0006}, 1_700_000_000_000L);
        // itemWalkingSecond turns the screen to the return way: trajectoryDir becomes 2, the title
        // ends in Retour with an arrow, and raw files take -fr instead of -rd.
        act.onOptionsItemSelected(new RoboMenuItem(R.id.itemWalkingSecond));
        assertEquals(2, act.trajectoryDir);
        assertTrue(act.getTitle().toString().endsWith("Retour \u2193"));
        assertTrue(AppConfig.buildRawFilePath(1).endsWith("-ref-fr.bin"));
        fix(45.001, 6.001, 1000f, 1_700_000_100_000L);
        Location here = new Location(""), start = new Location("");
        here.setLatitude(45.001);
        here.setLongitude(6.001);
        start.setLatitude(45.0);
        start.setLongitude(6.0);
        // bearingTo returns -180 to 180. From 45.001, 6.001 to 45, 6 it is about -145°, and adding
        // 360 gives the 215° expected in lastAccuracy.
        assertEquals(here.bearingTo(start) + 360f, AppConfig.lastAccuracy, 0.5f);     // south-west, about 215 degrees
    }

    @Test
    public void w8_emergencyShareSendsThePosition() {
        WalkingActivity act = launch();
        fix(45.0, 6.0, 1000f, 1_700_000_000_000L);
        sensorTick();
        // itemWalkingTwelth shares through a chooser wrapping an ACTION_SEND, whose subject starts
        // with Urgence and whose text starts with Latitude.
        act.onOptionsItemSelected(new RoboMenuItem(R.id.itemWalkingTwelth));
        Intent chooser = shadowOf(act).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertTrue(send.getStringExtra(Intent.EXTRA_SUBJECT).startsWith("Urgence"));
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).startsWith("Latitude"));
    }

    @Test
    public void w9_volumeKeysSetTheScreenBrightness() throws Exception {
        WalkingActivity act = launch();
        // Both volume keys are consumed and set the system brightness to its extremes: 1023 for up
        // and 1 for down.
        assertTrue(act.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP)));
        assertEquals(1023, Settings.System.getInt(app.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS));
        assertTrue(act.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_DOWN)));
        assertEquals(1, Settings.System.getInt(app.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS));
    }

    @Test
    public void w10_sensorsButtonOpensTheSensorScreen() {
        WalkingActivity act = launch();
        // The sensors button opens DisplayActivity with K set to "0".
        act.sensorsButton.performClick();
        Intent next = shadowOf(act).getNextStartedActivity();
        assertEquals(DisplayActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("0", next.getStringExtra("K"));
    }

    @Test
    public void w11_noLedNotificationFromOreoOn() {
        WalkingActivity act = launch();
        // After a start long click, the notification manager must hold no notification with id 5.
        act.startButton.performLongClick();
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        assertNull(shadowOf(nm).getNotification(5));
    }
}
