package com.lorlevia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.view.KeyEvent;

import java.io.IOException;
import java.util.concurrent.TimeUnit;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSensorManager;
import org.robolectric.shadows.ShadowToast;

import app.listeners.AppConfig;
import app.listeners.MapActionListener;

/**
 * Guidance to point N of a track with the compass (jobs S1-S3), on the track of
 * GuidingActivityTest: ten points north along 6°E from 45°N, 11.1 m apart.
 */
@RunWith(RobolectricTestRunner.class)
public class StartingPointActivityTest {

    Application app;

    @Before
    public void setUp() throws IOException {
        app = RuntimeEnvironment.getApplication();
        GuidingActivityTest.selectTrack(app);
        StartingPointActivity.speech = false;
        StartingPointActivity.voiceEnabled = true;
        // The heading that a test turns the phone to outlives its activity.
        SensorActivity.azimuthDeg = 0f;
        SensorActivity.azimuthSmoothed = 0f;
    }

    /** The intent MainActivity sends from itemMainThird ("Chercher le Trajet"). */
    StartingPointActivity launch() {
        Intent intent = new Intent(app, StartingPointActivity.class);
        intent.putExtra("Name", AppConfig.targetDir);
        intent.putExtra("Title", AppConfig.targetDir);
        intent.putExtra("Num", String.valueOf(1));
        intent.putExtra("File", "P");
        return Robolectric.buildActivity(StartingPointActivity.class, intent).setup().get();
    }

    static void step(StartingPointActivity activity, double lat, double lon) {
        GuidingActivityTest.fix(activity, lat, lon);
        GuidingActivityTest.tick(activity);
    }

    @Test
    public void s1_guidesToPointN() {
        StartingPointActivity activity = launch();
        assertEquals(45.0, StartingPointActivity.homeLatitude, 1e-9);

        // 55.6 m south of point 1, heading straight north to it.
        step(activity, 44.9995, 6.0);
        String line = activity.distanceView.getText().toString();
        assertTrue(line, line.startsWith(" Position n° 1/10 à 55 m  - Direction :       0°N"));

        // Point 4 chosen through InitValueActivity: 0.0008° north, 88 m.
        activity.onOptionsItemSelected(new RoboMenuItem(R.id.itemStartingTenth));
        Intent ask = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals("PT", ask.getStringExtra("In"));
        shadowOf(activity).receiveResult(ask, Activity.RESULT_OK, new Intent().putExtra("PT", "4"));
        assertEquals(45.0003, StartingPointActivity.homeLatitude, 1e-9);
        step(activity, 44.9995, 6.0);
        line = activity.distanceView.getText().toString();
        assertTrue(line, line.startsWith(" Position n° 4/10 à 88 m  - Direction : "));
    }

    @Test
    public void s2_approachVoice() {
        StartingPointActivity activity = launch();
        String[] speech = activity.getResources().getStringArray(R.array.SPEECH_FRENCH);
        String[] units = activity.getResources().getStringArray(R.array.UNIT_FRENCH);

        activity.compassView.performLongClick();
        ShadowLooper.idleMainLooper();
        assertEquals("Sans Annonce Vocale", ShadowToast.getTextOfLatestToast());
        activity.compassView.performLongClick();
        ShadowLooper.idleMainLooper();
        assertEquals("Avec Annonce Vocale", ShadowToast.getTextOfLatestToast());

        // Automatic voice and the approach beep: the next refresh speaks "straight ahead, 55 m".
        activity.onOptionsItemSelected(new RoboMenuItem(R.id.itemStartingEleventh));
        activity.onOptionsItemSelected(new RoboMenuItem(R.id.itemStartingHeigth));
        step(activity, 44.9995, 6.0);
        assertEquals(speech[0] + 55 + units[0], shadowOf(StartingPointActivity.tts).getLastSpokenText());
        // The beep comes back after 50 ms per metre.
        assertEquals(2779, StartingPointActivity.repeatIntervalMs, 1);
        ShadowLooper.idleMainLooper(StartingPointActivity.repeatIntervalMs, TimeUnit.MILLISECONDS);
        assertTrue(StartingPointActivity.mediaPlayer2.isPlaying());
        // It goes on at that interval while the beep is on, and stops with it.
        ShadowLooper.idleMainLooper(400, TimeUnit.MILLISECONDS);
        assertFalse(StartingPointActivity.mediaPlayer2.isPlaying());
        ShadowLooper.idleMainLooper(StartingPointActivity.repeatIntervalMs - 400, TimeUnit.MILLISECONDS);
        assertTrue(StartingPointActivity.mediaPlayer2.isPlaying());
        activity.onOptionsItemSelected(new RoboMenuItem(R.id.itemStartingHeigth));
        ShadowLooper.idleMainLooper(2 * StartingPointActivity.repeatIntervalMs, TimeUnit.MILLISECONDS);
        assertFalse(StartingPointActivity.mediaPlayer2.isPlaying());

        // A tap on the compass speaks at once, whatever the automatic setting.
        StartingPointActivity.speech = false;
        shadowOf(StartingPointActivity.tts).clearLastSpokenText();
        activity.compassView.performClick();
        assertEquals(speech[0] + 55 + units[0], shadowOf(StartingPointActivity.tts).getLastSpokenText());
    }

    @Test
    public void s3_recordsFromTheStartPointAndOpensTheMap() throws InterruptedException {
        StartingPointActivity activity = launch();
        activity.onOptionsItemSelected(new RoboMenuItem(R.id.itemStartingFourth));     // access track
        step(activity, 45.0, 6.0);
        // The phone lies flat, its top to the east: the field points north, to its left, and down.
        // The orientation events then turn the smoothed heading to it.
        SensorManager manager = (SensorManager) app.getSystemService(Context.SENSOR_SERVICE);
        ShadowSensorManager sensors = shadowOf(manager);
        sensors.sendSensorEventToListeners(SensorEventBuilder.newBuilder().setSensor(manager.getDefaultSensor(Sensor.TYPE_MAGNETIC_FIELD))
                .setValues(new float[]{-22f, 0f, -42f}).setTimestamp(System.nanoTime()).build());
        for (int i = 0; i < 700; i++) {
            sensors.sendSensorEventToListeners(SensorEventBuilder.newBuilder().setSensor(manager.getDefaultSensor(Sensor.TYPE_ROTATION_VECTOR))
                    .setValues(new float[]{0f, 0f, 0f, 1f}).setTimestamp(System.nanoTime()).build());
        }

        activity.startButton.performLongClick();
        assertTrue(activity.alternateGuidingLabel);
        assertEquals(Color.RED, activity.startButton.getCurrentTextColor());
        for (int i = 1; i <= 4; i++) {
            step(activity, 45.0 + 0.0002 * i, 6.0);
        }
        assertEquals(2, AppConfig.getGpsMode());

        activity.endButton.performClick();
        Intent map = shadowOf(activity).getNextStartedActivity();
        assertEquals(GeoMapActivity.class.getName(), map.getComponent().getClassName());
        assertEquals("1", map.getStringExtra("User_Track"));
        assertEquals(String.valueOf(AppConfig.getGpsLatitude()), map.getStringExtra("Lat"));
        // In azimuth orientation the map turns with the phone, east, at its next refresh.
        GeoMapActivity geoMap = Robolectric.buildActivity(GeoMapActivity.class, map).setup().get();
        new MapActionListener(geoMap).onMyLocationButtonClick();
        for (int i = 0; i < 40 && GeoMapActivity.map.getCameraPosition().bearing != 90f; i++) {
            Thread.sleep(100);
            ShadowLooper.idleMainLooper();
        }
        geoMap.timer.cancel();
        assertEquals(90f, GeoMapActivity.map.getCameraPosition().bearing, 0f);

        activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertEquals("Quitter l'Enregistrement ? ", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
        // Stopped, the recording is stored as the access track of the outbound way.
        activity.startButton.performLongClick();
        step(activity, 45.001, 6.0);
        Intent compress = shadowOf(activity).getNextStartedActivity();
        assertEquals(CompressActivity.class.getName(), compress.getComponent().getClassName());
        assertTrue(compress.getStringExtra("File"), compress.getStringExtra("File").endsWith("/usr/wk/REGIONS/Tour-acc-usr-to.bin"));
        assertEquals("11", compress.getStringExtra("Way"));
    }
}
