/*
 * Robolectric tests drive ComposerActivity through its listeners, dialogs and menu items, then
 * check what it leaves behind: markers, binary files under the base folder, started intents and
 * toasts. setUp points AppConfig at the app's external files folder, creates the region
 * subfolders, builds the activity and idles the main looper so the static googleMap exists before
 * any tap. Map taps call the long-click handler directly. Some state read here is static on
 * ComposerActivity and outlives each activity, so requestType is reset after every test.
 */
package com.lorlevia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileWriter;
import java.io.RandomAccessFile;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import app.listeners.AppConfig;
import app.listeners.ComposerListener;
import app.listeners.ComposerMenuClickListener;
import app.listeners.ElevationHandler;
import elevation.ElevationServer;

/** Jobs C1-C4 of the composer screen, on the stand-in map. */
@RunWith(RobolectricTestRunner.class)
public class ComposerActivityTest {
    private ActivityController<ComposerActivity> controller;
    private ComposerActivity activity;
    /**
     * Working folder where the C1 test expects virtual_track.bin to be written.
     */
    private File wk;

    @Before
    public void setUp() {
        File base = RuntimeEnvironment.getApplication().getExternalFilesDirs("")[0];
        AppConfig.baseFolderPath = base.getPath();
        // Creates wk and md folders for the current region under both the ref and usr trees, so
        // that file writes in the tests find their parent folders.
        for (String dir : new String[] {"ref/wk/", "ref/md/", "usr/wk/", "usr/md/"}) new File(base, dir + AppConfig.getRegionDir()).mkdirs();
        // Uses ref/ when getRefMode() starts with R and usr/ otherwise.
        wk = new File(base, AppConfig.buildWkPath(AppConfig.getRegionDir(), AppConfig.getRefMode().startsWith("R") ? "ref/" : "usr/"));
        controller = Robolectric.buildActivity(ComposerActivity.class).setup();
        activity = controller.get();
        shadowOf(Looper.getMainLooper()).idle(); // the map fragment hands the map to onMapReady
        assertNotNull(ComposerActivity.googleMap);
    }

    @After
    public void tearDown() {
        // requestType is static, so clearing it stops one test's pending request from carrying
        // into the next.
        ComposerActivity.requestType = 0;
    }

    private void tap(double lat, double lon) {
        // Sends a point as if it were long-pressed on the map, using a new listener bound to the
        // current activity.
        new ComposerListener(activity).onMapLongClick(new LatLng(lat, lon));
    }

    // C1: points tapped on the map become markers, and leaving the screen writes virtual_track.bin
    @Test
    public void tappedPointsAreWrittenToTheVirtualTrack() throws Exception {
        tap(45.0, 6.0);
        tap(45.01, 6.0);
        assertEquals(2, activity.markers.size());
        assertEquals("Position n°2", activity.markers.get(1).getTitle());
        assertEquals(1112, (int) activity.totalDistance, 5); // about 1.11 km northwards
        // Pausing, stopping and destroying the activity is the leaving of the screen that writes
        // the file, so the read below must come after it.
        controller.pause().stop().destroy();

        try (DataInputStream in = new DataInputStream(new FileInputStream(new File(wk, "virtual_track.bin")))) {
            assertEquals(2, in.readShort());
            assertEquals(111, in.readShort()); // speed 0.001111 m/ms x 1e5
            // After the count and the speed short, 12 bytes are skipped. Then the second point's
            // latitude and longitude follow as degrees times 1e6, so 45.01 becomes 45010000.
            in.skipBytes(12);
            assertEquals(45010000, in.readInt());
            assertEquals(6000000, in.readInt());
            assertEquals(0, in.readShort()); // azimuth due north
        }
    }

    // C2: the altitude of a point, asked from the elevation service (stand-in server on this machine)
    @Test
    public void altitudeComesFromTheElevationService() throws Exception {
        File grid = File.createTempFile("grid", ".txt");
        try (FileWriter w = new FileWriter(grid)) {
            w.write("45 6 0.1 2 2\n100 200\n300 400\n");
        }
        // The URL below is built from whatever port getPort reports, not from the 0 passed here.
        ElevationServer server = new ElevationServer(grid.getPath(), 0);
        try {
            tap(45.05, 6.05);
            ComposerActivity.selectedIndex = 1;
            // Sends elevation requests to the local server; the location query is added after this
            // prefix.
            ComposerActivity.elevationUrl = "http://localhost:" + server.getPort() + "/v1/aster30m?locations=";
            activity.requestElevation(45.05, 6.05);
            // Polls up to 400 times at 50 ms each, about 20 s in total. Each pass idles the main
            // looper so the reply posted to it is handled. An elevation of 0 means no answer has
            // arrived yet.
            for (int i = 0; i < 400 && activity.pointElevations.get(0) == 0; i++) {
                Thread.sleep(50);
                shadowOf(Looper.getMainLooper()).idle();
            }
            // 250 is the mean of the four grid heights 100, 200, 300 and 400, which is the value
            // expected for 45.05, 6.05.
            assertEquals(250, (int) activity.pointElevations.get(0));
        } finally {
            // Stopping the server in finally releases its port even when an assertion fails.
            server.stop();
        }
    }

    // C2: a reply that is not OK keeps the altitude and says so; the evaluation build refuses the request
    @Test
    public void badReplyAndEvaluationBuildLeaveTheAltitude() {
        tap(45.05, 6.05);
        ComposerActivity.altitude = 7;
        // The handler gets an HTTP 200 whose JSON status is INVALID_REQUEST. The altitude must
        // stay at 7, and a toast must report the invalid request.
        new ElevationHandler(activity).onSuccess(200, null, "{\"status\":\"INVALID_REQUEST\"}".getBytes());
        new ComposerMenuClickListener(activity, 1).onClick(null, DialogInterface.BUTTON_POSITIVE);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(7, ComposerActivity.altitude);
        // The tapped point's elevation stays 0, the value it had right after the tap.
        assertEquals(0, (int) activity.pointElevations.get(0));
        assertTrue(ShadowToast.showedToast("Requête Invalide !"));
        assertTrue(ShadowToast.showedToast("Non Autorisé en Version Evaluation"));
    }

    // C3: saved as a real track, then handed to compression
    @Test
    public void savedTrackHoldsTheRecordsAndGoesToCompression() throws Exception {
        tap(45.0, 6.0);
        // The second point is at the same latitude, 0.01 degrees further east.
        tap(45.0, 6.01);
        ComposerActivity.trackName = "essai-vrt";
        String path = ComposerActivity.buildTrackPath(1);
        activity.saveTrackFile(1, path);
        try (RandomAccessFile f = new RandomAccessFile(path, "r")) {
            // Offset 2 holds the record count as an int, and offset 54 must hold the byte 0x11.
            f.seek(2);
            assertEquals(2, f.readInt());
            f.seek(54);
            assertEquals(0x11, f.readByte());
            // Records start at 256 and are 74 bytes long, so 256 + 74 is the second record. Its
            // first 4 bytes are the link to the next record, and its latitude and longitude
            // follow.
            f.seek(256 + 74 + 4);
            assertEquals(45000000, f.readInt());
            assertEquals(6010000, f.readInt());
        }
        // Saving also starts CompressActivity in mode A with the saved path. The intent that ends
        // a recording has the same shape.
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(CompressActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(path, next.getStringExtra("File"));
        assertEquals("A", next.getStringExtra("Mode"));
    }

    /** A tap on an intermediate point opens Street View; coming back, "Adopter ce Panorama ?" OK stores it. */
    private void adopt(Marker point) {
        new ComposerListener(activity).onMarkerClick(point);
        // The marker tap starts Street View for a result. It is answered with RESULT_CANCELED, and
        // the adoption question must still appear.
        Intent streetView = shadowOf(activity).getNextStartedActivityForResult().intent;
        shadowOf(activity).receiveResult(streetView, Activity.RESULT_CANCELED, null);
        // OK adopts the panorama. Idling then runs the work and toasts it posted.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    // C4: an adopted panorama is stored once in panoramas.bin, with the heading and altitude of its
    // point, and deleting the last one consulted leaves the others
    @Test
    public void adoptedPanoramasKeepHeadingAndAltitudeAndTheLastConsultedIsDeleted() throws Exception {
        tap(45.0, 6.0);
        tap(45.0, 6.01);                                  // heading east
        tap(45.01, 6.01);
        tap(45.01, 6.02);
        // Menu item 4 opens an altitude dialog. Its negative button chooses manual entry, which
        // starts an activity for a result, answered below with ALT = 745.
        activity.onOptionsItemSelected(new RoboMenuItem(R.id.itemComposer_4));
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();   // "Report Manuel"
        shadowOf(Looper.getMainLooper()).idle();
        Intent ask = shadowOf(activity).getNextStartedActivityForResult().intent;
        shadowOf(activity).receiveResult(ask, Activity.RESULT_OK, new Intent().putExtra("ALT", "745"));
        adopt(activity.markers.get(1));
        // Adopting the same marker a second time must not add a second entry; it shows the
        // already-exists toast instead.
        adopt(activity.markers.get(1));
        assertTrue(ShadowToast.showedToast("Ce Panorama existe déjà !"));
        adopt(activity.markers.get(0));
        // Markers 0 and 2 raise the stored count to three.
        adopt(activity.markers.get(2));
        String panoramas = AppConfig.getBaseFolder() + AppConfig.buildDataPath(AppConfig.getRegionDir()) + "/panoramas.bin";
        try (DataInputStream in = new DataInputStream(new FileInputStream(panoramas))) {
            // Layout: an int count, then for each panorama an int latitude, an int longitude, a
            // short heading and a short altitude, 12 bytes each.
            assertEquals(3, in.readInt());
            assertEquals(45000000, in.readInt());
            assertEquals(6010000, in.readInt());
            assertEquals(89, in.readShort());             // the point's heading, 89.99 truncated
            assertEquals(745, in.readShort());            // its altitude
        }
        assertEquals(3, ComposerActivity.panoramaList.size());

        // "Effacer des Panorama(s) ?" - "Dernier Consulté": the third one goes, two are left.
        activity.onOptionsItemSelected(new RoboMenuItem(R.id.itemComposer_7));
        // The positive button is "Dernier Consulté", which removes the panorama adopted last, from
        // marker 2.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        try (DataInputStream in = new DataInputStream(new FileInputStream(panoramas))) {
            assertEquals(2, in.readInt());
        }
        // A 4-byte count plus two 12-byte entries makes 28 bytes. This shows the file was
        // rewritten shorter, not only that its count changed.
        assertEquals(4 + 2 * 12, new File(panoramas).length());
        assertEquals(2, ComposerActivity.panoramaList.size());
    }
}
