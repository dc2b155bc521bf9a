package com.lorlevia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Canvas;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.location.Location;
import android.location.LocationManager;
import android.os.SystemClock;
import android.view.KeyEvent;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.TimeZone;
import java.util.concurrent.TimeUnit;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowSensorManager;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import app.listeners.AppConfig;

/**
 * Guidance along a recorded track (jobs G1-G4). The track runs north along 6°E from 45°N, ten
 * points 0.0001° (11.1 m) apart, ten seconds apart.
 */
@RunWith(RobolectricTestRunner.class)
public class GuidingActivityTest {

    static final int[] SENSOR_TYPES = {Sensor.TYPE_ACCELEROMETER, Sensor.TYPE_MAGNETIC_FIELD,
            Sensor.TYPE_LINEAR_ACCELERATION, Sensor.TYPE_LIGHT, Sensor.TYPE_GYROSCOPE,
            Sensor.TYPE_ROTATION_VECTOR, Sensor.TYPE_GRAVITY, Sensor.TYPE_STEP_DETECTOR,
            Sensor.TYPE_STEP_COUNTER};
    static final long T0 = 1_700_000_000_000L;

    Application app;

    /**
     * Writes a track in the .bin layout the guiding screens read: count at 2, summary block from
     * 64 (end date at 104, distance x10 at 112), then 74-byte records from 256, each starting with
     * the offset of the next one.
     */
    static void writeTrack(String path, int n) throws IOException {
        File file = new File(path);
        file.getParentFile().mkdirs();
        try (RandomAccessFile raf = new RandomAccessFile(file, "rw")) {
            raf.setLength(0);
            raf.writeShort(0);
            raf.writeInt(n);
            raf.seek(96);
            raf.writeLong(T0);
            raf.writeLong(T0 + (n - 1) * 10_000L);
            raf.writeInt((int) ((n - 1) * 111.2f * 10));
            for (int i = 0; i < n; i++) {
                raf.seek(256 + 74L * i);
                raf.writeInt(256 + 74 * (i + 1));
                raf.writeInt(45_000_000 + 100 * i);
                raf.writeInt(6_000_000);
                raf.writeInt((int) (i * 111.2f));
                raf.writeLong(T0 + i * 10_000L);
                raf.writeShort(500);          // altitude
                raf.writeShort(47_500);       // pressure x50
                raf.writeByte(127);
                raf.writeByte(5);             // accuracy
                raf.writeShort(125);          // heading x10: 12.5°
                raf.seek(256 + 74L * i + 68);
                raf.writeByte(1);             // source: GPS
                raf.write(new byte[5]);
            }
            raf.writeUTF("Europe/Paris");
        }
    }

    /** A device with the sensors and sounds the guiding screens use. */
    static void device(Application app) {
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION,
                Manifest.permission.RECORD_AUDIO);
        ShadowSensorManager sm = shadowOf((SensorManager) app.getSystemService(Context.SENSOR_SERVICE));
        for (int type : SENSOR_TYPES) {
            sm.addSensor(ShadowSensor.newInstance(type));
        }
        for (int raw : new int[]{R.raw.pulse_1000, R.raw.pulse_500, R.raw.starting}) {
            ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("android.resource://" + app.getPackageName() + "/" + raw),
                    new ShadowMediaPlayer.MediaInfo(300, 0));
        }
    }

    /** What the launcher leaves behind once the track "Tour" is selected in the list, on such a device. */
    static void selectTrack(Application app) throws IOException {
        device(app);
        AppConfig.prepareStorageDirs(app);
        for (String dir : new String[]{"ref/wk/REGIONS/", "ref/md/REGIONS/", "usr/wk/REGIONS/", "usr/md/REGIONS/"}) {
            new File(app.getExternalFilesDirs("")[0], dir).mkdirs();
        }
        AppConfig.setRegionsDir("REGIONS/");
        AppConfig.setDeviceName("Tour");
        AppConfig.targetDir = "Tour";
        AppConfig.directionCode = 1;
        writeTrack(AppConfig.buildFilePath(1), 10);
    }

    /** A GPS fix through the LocationManager, as the device would deliver it. */
    static void fix(Context context, double lat, double lon) {
        fix(context, lat, lon, 510);
    }

    static void fix(Context context, double lat, double lon, double altitude) {
        // Updates were asked for once a second.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(lat);
        location.setLongitude(lon);
        location.setAltitude(altitude);
        location.setAccuracy(4);
        location.setTime(System.currentTimeMillis());
        location.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
        shadowOf((LocationManager) context.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(location);
        ShadowLooper.idleMainLooper();
    }

    /** One accelerometer event; the screens refresh once a second on these. */
    static void tick(Context context) {
        ShadowSensorManager sm = shadowOf((SensorManager) context.getSystemService(Context.SENSOR_SERVICE));
        Sensor accel = ((SensorManager) context.getSystemService(Context.SENSOR_SERVICE)).getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
        sm.sendSensorEventToListeners(SensorEventBuilder.newBuilder().setSensor(accel)
                .setValues(new float[]{0f, 0f, 9.81f}).setTimestamp(System.nanoTime()).build());
        ShadowLooper.idleMainLooper();
    }

    @Before
    public void setUp() throws IOException {
        app = RuntimeEnvironment.getApplication();
        selectTrack(app);
        GuidingActivity.autoAnnounce = false;
    }

    /** The intent MainActivity sends from itemMainFourth ("Suivre le Trajet"). */
    GuidingActivity launch() {
        Intent intent = new Intent(app, GuidingActivity.class);
        intent.putExtra("Name", AppConfig.targetDir);
        intent.putExtra("Title", AppConfig.formatLabel(AppConfig.targetDir));
        intent.putExtra("Num", String.valueOf(1));
        intent.putExtra("File", "P");
        ActivityController<GuidingActivity> controller = Robolectric.buildActivity(GuidingActivity.class, intent).setup();
        return controller.get();
    }

    void step(GuidingActivity activity, double lat, double lon) {
        fix(activity, lat, lon);
        activity.lastUpdate = 0;
        tick(activity);
    }

    @Test
    public void g1_guidesAlongTheTrackAndAnnouncesArrival() {
        GuidingActivity activity = launch();
        assertEquals(10, GuidingActivity.pointTotal);

        // 7.9 m east of point 6: the reference is point 8, 22 m ahead, bearing 340.5°.
        step(activity, 45.0005, 6.0001);
        assertEquals(" Point le + Proche à 7 m - n° 6/10 ", activity.infoLine11.getText().toString());
        assertTrue(activity.infoLine12.getText().toString(), activity.infoLine12.getText().toString().startsWith(" Réf - Lat : 45°00'02."));
        assertEquals(340.5f, GuidingActivity.bearingToTarget, 0.1f);
        // The arrow view shows the reference point's heading as "Réf. Az".
        assertEquals(12.5f, AppConfig.getPressure(), 0f);

        // Automatic announcements every ten refreshes: "turn slightly left, 7 m".
        activity.onOptionsItemSelected(new RoboMenuItem(R.id.itemGuidingFifteen));
        for (int i = 0; i < 10; i++) {
            step(activity, 45.0005, 6.0001);
        }
        String[] speech = activity.getResources().getStringArray(R.array.SPEECH_FRENCH);
        String[] units = activity.getResources().getStringArray(R.array.UNIT_FRENCH);
        assertEquals(speech[8] + 7 + units[0], shadowOf(GuidingActivity.speech).getLastSpokenText());

        // Within 15 m of the last point: arrival.
        step(activity, 45.0009, 6.00001);
        assertTrue(ShadowToast.getTextOfLatestToast(), ShadowToast.getTextOfLatestToast().startsWith(" But atteint avec"));
        assertTrue(activity.running);
        // On the last point the reference is the last point itself.
        assertTrue(activity.infoLine12.getText().toString(), activity.infoLine12.getText().toString().startsWith(" Réf - Lat : 45°00'03."));

        // This track has no return file: "Azimut Inverse" keeps the loaded track.
        activity.onOptionsItemSelected(new RoboMenuItem(R.id.itemGuidingSecond));
        step(activity, 45.0009, 6.00001);
        assertEquals(10, GuidingActivity.pointTotal);
    }

    @Test
    public void g2_recordsTheFollowedSession() throws InterruptedException {
        GuidingActivity activity = launch();
        step(activity, 45.0, 6.0);

        activity.startButton.performLongClick();
        assertTrue(activity.paused2);
        assertEquals(activity.getString(R.string.button_title_guiding_5), activity.startButton.getText().toString());
        for (int i = 1; i <= 4; i++) {
            step(activity, 45.0 + 0.0002 * i, 6.0);
        }
        assertEquals(2, AppConfig.getGpsMode());
        // The timer counts the session (a second of it, within 5 s), and the noise line shows the
        // level of the running recorder.
        for (int i = 0; i < 20 && activity.infoLine17.getText().toString().startsWith(" 00:00:00 "); i++) {
            Thread.sleep(250);
            step(activity, 45.0008 + 0.00005 * (i % 2), 6.0);
        }
        assertTrue(activity.infoLine17.getText().toString(), activity.infoLine17.getText().toString().matches(" 00:00:0[1-9] \u21a4Timer\u21a6.*"));
        assertTrue(activity.infoLine19.getText().toString(), activity.infoLine19.getText().toString().endsWith(" B : 15 dB "));
        // The arrow view is in guiding mode: the direction to follow, the advance or delay, and the
        // GPS course of the last RMC sentence.
        shadowOf(SensorActivity.locationManager).simulateNmeaMessage("$GPRMC,120000,A,4500.0960,N,00600.0000,E,0.0,90.0,010124,,,A*00", 0L);
        step(activity, 45.0016, 6.0);
        Canvas canvas = new Canvas();
        activity.arrowView.layout(0, 0, 600, 600);
        activity.arrowView.draw(canvas);
        StringBuilder drawn = new StringBuilder();
        for (int i = 0; i < shadowOf(canvas).getTextHistoryCount(); i++) {
            drawn.append(shadowOf(canvas).getDrawnTextEvent(i).text).append('|');
        }
        assertTrue(drawn.toString(), drawn.toString().contains("|Direction : "));
        assertTrue(drawn.toString(), drawn.toString().contains("|\u0394T : " + activity.delta / 1000 + " s|"));
        assertTrue(drawn.toString(), drawn.toString().contains("|Route GPS : 90.0\u00b0"));

        activity.pauseButton.performLongClick();
        assertTrue(activity.stopped);
        activity.pauseButton.performLongClick();
        activity.startButton.performLongClick();
        assertTrue(!activity.paused2);
        step(activity, 45.001, 6.0);
        // The session is stored as a guided recording of the outbound way.
        Intent compress = shadowOf(activity).getNextStartedActivity();
        assertEquals(CompressActivity.class.getName(), compress.getComponent().getClassName());
        assertTrue(compress.getStringExtra("File"), compress.getStringExtra("File").endsWith("/usr/wk/REGIONS/Tour-gui-usr-to.bin"));
        assertEquals("7", compress.getStringExtra("Way"));
    }

    @Test
    public void g3_alarmsAndSharedPosition() {
        GuidingActivity activity = launch();
        step(activity, 45.0003, 6.0);

        activity.arrowView.performLongClick();
        ShadowLooper.idleMainLooper();
        assertTrue(ShadowToast.getTextOfLatestToast(), ShadowToast.getTextOfLatestToast().startsWith("Avec Alarme Vitesse - Seuil : "));

        activity.onOptionsItemSelected(new RoboMenuItem(R.id.itemGuidingTwelth));
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT), send.getStringExtra(Intent.EXTRA_TEXT).startsWith("Latitude     :  45°00'01."));

        // Alarm type: the magnetic field, which the arrow view's dials then show.
        activity.onOptionsItemSelected(new RoboMenuItem(R.id.itemGuidingTenth));
        assertEquals(1, AppConfig.getHeartRateZone());

        activity.onOptionsItemSelected(new RoboMenuItem(R.id.itemGuidingThirteen));
        ShadowLooper.idleMainLooper();
        assertEquals("Non Implémenté !", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void g4_sideScreensAndBack() throws IOException {
        GuidingActivity activity = launch();

        activity.sensorsButton.performClick();
        Intent sensorsScreen = shadowOf(activity).getNextStartedActivity();
        assertEquals(DisplayActivity.class.getName(), sensorsScreen.getComponent().getClassName());
        assertEquals("0", sensorsScreen.getStringExtra("K"));

        activity.onOptionsItemSelected(new RoboMenuItem(R.id.itemGuidingSixth));
        Intent notes = shadowOf(activity).getNextStartedActivity();
        assertEquals(NotePadActivity.class.getName(), notes.getComponent().getClassName());
        assertEquals("Tour", notes.getStringExtra("Name"));

        // Recording: the sensor screen shows the session's climb and descent from the GPS
        // altitude (counted from the tenth record on), and Back asks first.
        step(activity, 45.0, 6.0);
        activity.startButton.performLongClick();
        for (int i = 1; i <= 16; i++) {
            fix(activity, 45.0 + 0.00005 * i, 6.0, i <= 9 ? 510 : i <= 12 ? 530 : 470);
            activity.lastUpdate = 0;
            tick(activity);
        }
        activity.sensorsButton.performClick();
        tick(activity);
        ActivityController<DisplayActivity> sensors = Robolectric.buildActivity(DisplayActivity.class, shadowOf(activity).getNextStartedActivity()).setup();
        DisplayActivity.refreshTimer.cancel();
        String report = sensors.get().displayText.getText().toString();
        assertTrue(report, report.matches("(?s).*D\u00e9nivel\u00e9 Global G. \u25b2 : \\+[1-9][.0-9]* m\nD\u00e9nivel\u00e9 Global G. \u25bc : -[1-9].*"));
        sensors.destroy();
        // Back as a device sends it: the key goes down, then up.
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        AlertDialog quit = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Quitter l'Enregistrement ? ", shadowOf(quit).getTitle().toString());
        assertFalse("the screen waits for the answer", activity.isFinishing());

        // OK closes the session file (time zone after the records) and hands it on to be compressed.
        quit.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        Intent compress = shadowOf(activity).getNextStartedActivity();
        assertEquals(CompressActivity.class.getName(), compress.getComponent().getClassName());
        assertTrue(activity.isFinishing());
        try (RandomAccessFile session = new RandomAccessFile(compress.getStringExtra("File"), "r")) {
            session.seek(2);
            session.seek(256L + 74L * session.readInt());
            assertEquals(TimeZone.getDefault().getID(), session.readUTF());
        }
    }
}
