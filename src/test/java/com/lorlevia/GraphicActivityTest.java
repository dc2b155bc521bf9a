package com.lorlevia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.View;
import android.widget.PopupMenu;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.Arrays;
import java.util.Locale;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import app.listeners.AppConfig;
import app.listeners.VideoSeekListener;

/**
 * Graphs of a recorded track (jobs Gr1-Gr3). The outbound file climbs north along 6°E from 45°N,
 * five points 0.0001° (11.1 m) and 10 s apart, 2 m higher each; the return file comes back south
 * in four points, 1 m lower each.
 */
@RunWith(RobolectricTestRunner.class)
public class GraphicActivityTest {

    static final long T0 = 1_700_000_000_000L;
    static final long T1 = T0 + 600_000L;

    Application app;

    /**
     * A track in the .bin layout the app writes (SensorActivity.writeHeader/writeSampleRecord):
     * zero short then the count at 2, timer ms at 18, dates at 96/104, cumulated ascent and descent
     * at 228/244, then chained 74-byte records from 256 and the time zone after them.
     */
    static void writeTrack(String path, long t0, int[] lat, int[] alt, int[] speed, short ascent, short descent)
            throws IOException {
        File file = new File(path);
        file.getParentFile().mkdirs();
        int n = lat.length;
        try (RandomAccessFile raf = new RandomAccessFile(file, "rw")) {
            raf.setLength(0);
            raf.writeShort(0);
            raf.writeInt(n);
            raf.seek(18);
            raf.writeLong((n - 1) * 10_000L);
            raf.seek(96);
            raf.writeLong(t0);
            raf.writeLong(t0 + (n - 1) * 10_000L);
            raf.seek(228);
            raf.writeShort(ascent);
            raf.seek(244);
            raf.writeShort(descent);
            for (int i = 0; i < n; i++) {
                raf.seek(256 + 74L * i);
                raf.writeInt(256 + 74 * (i + 1));
                raf.writeInt(lat[i]);
                raf.writeInt(6_000_000);
                raf.writeInt(i * 111);            // distance x10
                raf.writeLong(t0 + i * 10_000L);
                raf.writeShort(alt[i]);           // altitude
                raf.writeShort(0);                // no barometer
                raf.writeByte(20);                // signal
                raf.writeByte(3 + i);             // accuracy
                raf.writeShort(0);                // heading
                raf.writeShort(speed[i]);         // speed x100
                raf.write(new byte[34]);          // light .. rotation
                raf.writeByte(1);                 // source flags: GPS
                raf.write(new byte[5]);
            }
            raf.writeUTF("Europe/Paris");
        }
    }

    @Before
    public void setUp() throws IOException {
        app = RuntimeEnvironment.getApplication();
        // What the map of a track leaves behind: storage, region and track name selected.
        AppConfig.prepareStorageDirs(app);
        AppConfig.setRegionsDir("REGIONS/");
        AppConfig.setDeviceName("tour");
        AppConfig.directionCode = 1;
        new File(AppConfig.getBaseFolder(), AppConfig.buildDataPath(AppConfig.getRegionDir())).mkdirs();
        GraphicActivity.graphicMode = 0;
        GraphicActivity.keepVideo = false;
        writeTrack(AppConfig.buildFilePath(1), T0,
                new int[]{45_000_000, 45_000_100, 45_000_200, 45_000_300, 45_000_400},
                new int[]{500, 502, 504, 506, 508}, new int[]{120, 130, 150, 140, 130}, (short) 8, (short) -2);
        writeTrack(AppConfig.buildFilePath(2), T1,
                new int[]{45_000_400, 45_000_300, 45_000_200, 45_000_100},
                new int[]{508, 507, 506, 505}, new int[]{100, 110, 90, 100}, (short) 3, (short) -6);
    }

    /** The intent GeoMapActivity sends from itemGeoMap_1; way "0" outbound, "2" both. */
    ActivityController<GraphicActivity> controller;

    GraphicActivity launch(String way) {
        Intent intent = new Intent(app, GraphicActivity.class);
        intent.putExtra("Title", "Tour");
        intent.putExtra("Way", way);
        intent.putExtra("File", "P");
        controller = Robolectric.buildActivity(GraphicActivity.class, intent).setup();
        GraphicActivity activity = controller.get();
        ShadowLooper.idleMainLooper();
        return activity;
    }

    static void key(GraphicActivity activity, int keyCode) {
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, keyCode));
    }

    @Test
    public void gr1_plotsBothWaysAndStepsTheCursor() {
        GraphicActivity activity = launch("2");
        GraphicView view = (GraphicView) activity.graphView;

        // 5 outbound points then 4 return points, drawn from the files' values.
        assertEquals(9, view.pointCount());
        assertEquals(5, view.secondStart);
        assertEquals(600, view.series[2][3]);          // 506 m - 500 m, in cm
        assertEquals(500, view.series[2][8]);          // 505 m on the way back
        assertEquals(150, view.series[3][2]);          // speed x100
        assertEquals(30_000, view.series[4][3]);       // ms since the outbound start
        assertEquals(10_000, view.series[4][6]);       // the return restarts at 0
        assertEquals(44, view.maxDistance);
        assertFalse(view.timeAxis);
        assertEquals(77.8f, view.xAxis[8], 0.2f);      // 4 steps out, 3 back

        // Statistics: speed range and mean, header totals of both files, distances, heights.
        assertEquals(90, view.seriesMin[3]);
        assertEquals(150, view.seriesMax[3]);
        assertEquals(118.9f, view.seriesAverage[3], 0.1f);
        assertEquals(11, view.winIndexTotal);
        assertEquals(-8, view.bestIndexTotal);
        assertEquals(44, view.distanceTo);
        assertEquals(33, view.distanceFrom);
        assertEquals(8, view.totalHeightTo);
        assertEquals(3, view.minAccuracyTo);
        assertEquals(7, view.maxAccuracyTo);
        assertEquals(40_000L, view.getDuration_To());
        assertEquals(T0, view.times[0]);               // departure of the outbound leg
        assertEquals(T1 + 30_000L, view.times[1]);     // arrival at the end of the return
        // 0.2 m/s filtered with weight 0.1 over four steps reaches 0.06878 m/s.
        assertEquals(247.6f, view.verticalSpeedStats[1][3], 0.5f);

        // Volume up walks the records: the cursor crosses into the return file.
        for (int i = 0; i < 6; i++) {
            key(activity, KeyEvent.KEYCODE_VOLUME_UP);
        }
        assertEquals(6, view.cursorIndex);
        assertFalse(view.aller);
        assertEquals(T1 + 10_000L, view.get_Ref_UTC_Date());
        assertEquals(10_000, AppConfig.indexOffset);

        key(activity, KeyEvent.KEYCODE_VOLUME_DOWN);
        key(activity, KeyEvent.KEYCODE_VOLUME_DOWN);
        assertEquals(4, view.cursorIndex);
        assertTrue(view.aller);
        assertEquals(T0 + 40_000L, view.get_Ref_UTC_Date());
        assertEquals(40_000, AppConfig.indexOffset);

        // The return alone departs at its own start.
        activity.onOptionsItemSelected(new RoboMenuItem(R.id.itemGraphic_2));
        assertEquals(T1, view.times[0]);
    }

    /** The graph keeps 2992 points: with 2990 outbound, only 2 return points are read. */
    @Test
    public void gr1_returnLegIsReadOnlyUpToThePointCap() throws IOException {
        int[] lat = new int[2_990];
        int[] alt = new int[2_990];
        Arrays.fill(lat, 45_000_000);
        Arrays.fill(alt, 500);
        writeTrack(AppConfig.buildFilePath(1), T0, lat, alt, new int[2_990], (short) 0, (short) 0);
        GraphicView view = (GraphicView) launch("2").graphView;
        assertEquals(2_992, view.pointCount());
        assertEquals(2, view.nbPts2);
        assertEquals(11, view.distanceFrom);            // the second return point, not the fourth
    }

    @Test
    public void gr1_barometricAltitudeItemNamesWhatItPlots() {
        GraphicActivity activity = launch("0");
        Menu menu = new PopupMenu(activity, activity.graphView).getMenu();
        activity.onCreateOptionsMenu(menu);
        activity.onOptionsItemSelected(menu.findItem(R.id.itemGraphic_12));
        ShadowLooper.idleMainLooper();
        assertEquals(12, GraphicActivity.graphicMode);
        assertEquals(ShadowToast.getTextOfLatestToast(), menu.findItem(R.id.itemGraphic_12).getTitle().toString());
    }

    @Test
    public void gr2_replaysAudioPhotoAndVideoAtTheCursor() throws IOException, InterruptedException {
        String media = AppConfig.getBaseFolder().getAbsolutePath() + AppConfig.buildDataPath(AppConfig.getRegionDir())
                + AppConfig.normalizeFileName(AppConfig.getTimeLabel()) + AppConfig.recordSuffix(1);
        new FileOutputStream(media + ".3gp").close();
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(media + ".3gp"), new ShadowMediaPlayer.MediaInfo(120_000, 0));
        // A photo taken 5 s after the third outbound point, named in local time.
        String photo = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.US).format(T0 + 25_000L);
        new FileOutputStream(new File(new File(media).getParentFile(), "tour_" + photo + ".jpg")).close();

        // Tour chosen in the main screen's list: the media menu item finds its media.
        MainActivity main = MainActivityTest.library();
        main.loadRegionsFor("R");
        MainActivityTest.trackRow(main, "Tour").performClick();
        GraphicActivity activity = launch("0");
        RoboMenu menu = new RoboMenu(activity);
        activity.onCreateOptionsMenu(menu);
        activity.onPrepareOptionsMenu(menu);
        assertTrue(menu.findItem(R.id.itemGraphic_6).isEnabled());
        GraphicView view = (GraphicView) activity.graphView;
        key(activity, KeyEvent.KEYCODE_VOLUME_UP);
        key(activity, KeyEvent.KEYCODE_VOLUME_UP);

        // Audio and photo of the cursor's moment.
        activity.onOptionsItemSelected(new RoboMenuItem(R.id.itemGraphic_6));
        ShadowLooper.idleMainLooper();
        assertTrue(activity.mediaOn);
        assertTrue(activity.audioPlayer.isPlaying());
        assertEquals(20_000, activity.audioPlayer.getCurrentPosition());
        assertTrue("photo of the cursor's moment", activity.imageView.getVisibility() == View.VISIBLE);

        // The sync timer (every 2 s) keeps the cursor on the record being heard.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        Thread.sleep(2_100);
        ShadowLooper.idleMainLooper();
        assertEquals(3, view.cursorIndex);

        // Long press on the graph resynchronises the audio on the cursor.
        key(activity, KeyEvent.KEYCODE_MENU);                 // closes the media
        key(activity, KeyEvent.KEYCODE_VOLUME_UP);
        view.performLongClick();
        ShadowLooper.idleMainLooper();
        assertEquals(40_000, activity.audioPlayer.getCurrentPosition());
        assertTrue(activity.audioPlayer.isPlaying());

        // A video of the track takes priority and starts at the cursor; the controller jumps 30 s.
        new FileOutputStream(media + ".mp4").close();
        activity.onOptionsItemSelected(new RoboMenuItem(R.id.itemGraphic_6));
        assertEquals(media + ".mp4", shadowOf(activity.videoView).getVideoPath());
        assertEquals(40_000, activity.videoView.getCurrentPosition());
        new VideoSeekListener(activity, 0).onClick(activity.videoView);
        assertEquals(70_000, activity.videoView.getCurrentPosition());
        assertEquals(1, activity.seekDirection);
        // Back closes the video and leaves the graph open.
        key(activity, KeyEvent.KEYCODE_BACK);
        assertFalse(activity.mediaOn);
        assertFalse(activity.isFinishing());
        controller.destroy();
    }

    @Test
    public void gr3_savesAScreenshotOfTheGraph() {
        GraphicActivity activity = launch("2");
        activity.onOptionsItemSelected(new RoboMenuItem(R.id.itemGraphic_32));
        File[] shots = new File(AppConfig.getBaseFolder(), AppConfig.buildDataPath(AppConfig.getRegionDir()))
                .listFiles((dir, name) -> name.startsWith("tour_") && name.endsWith(".jpg"));
        assertNotNull(shots);
        assertEquals(1, shots.length);
        assertTrue(shots[0].length() > 0);
        ShadowLooper.idleMainLooper();
        assertEquals("Copie d'Écran Effectuée", ShadowToast.getTextOfLatestToast());
    }
}
