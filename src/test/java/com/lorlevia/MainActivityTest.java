/*
 * Robolectric tests for the main screen: they launch MainActivity with an ACTION_MAIN intent, and
 * because that launch finishes the activity at the trial check, they set up by hand what follows
 * that check (the library root in AppConfig.baseFolderPath and the regionList view). The helpers
 * build on each other: launch, then library, then openLibrary, which writes three track files.
 * trackRow, marker and popupText then find the rows, markers and popup text that a test drives.
 * Static fields of MainActivity and AppConfig carry over from test to test, so setUp resets them
 * before each one. The tests call menu items, map listener methods and key events directly, then
 * check toasts, started intents, static fields and written files.
 */
package com.lorlevia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.RandomAccessFile;
import java.nio.file.Files;
import java.time.Duration;

import app.listeners.AppConfig;
import app.listeners.IntegrityCheckTask;
import app.listeners.MainMapListener;
import app.listeners.TrackListAdapter;

/**
 * Jobs M1-M9 of the main screen (shared/gaps/jobs.md, section 1). The launcher run ends at the
 * trial check; the jobs behind it are driven by setting up what the code behind the check sets up
 * (storage folder, region list) and calling the screen's own code.
 */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    /**
     * Static so that helpers and tests reach the activity launched last; m6 pauses and resumes it
     * around the settings screen, and m9 destroys it to trigger the save.
     */
    static ActivityController<MainActivity> controller;

    @Before
    public void setUp() {
        // A null map lets m2 show that the launch itself creates it; the flags are cleared so that
        // no track chosen in an earlier test carries over.
        MainActivity.googleMap = null;
        AppConfig.baseFolderPath = "";
        AppConfig.editFlag = false;
        AppConfig.flagF = false;
        AppConfig.doneFlag = false;
        MainActivity.returningFromSettings = false;
        AppConfig.setReferenceLabel("REF");
    }

    static MainActivity launch() {
        // setup() runs create, start and resume; idling the main looper afterwards runs the work
        // posted during launch, such as the terms dialog and toasts, before any assertion.
        controller = Robolectric.buildActivity(MainActivity.class, new Intent(Intent.ACTION_MAIN)).setup();
        shadowOf(Looper.getMainLooper()).idle();
        return controller.get();
    }

    static boolean toasted(String text) {
        // Twenty seconds of looper time let delayed posts run before ShadowToast is queried, so a
        // toast scheduled after a delay still counts; one posted later than that would not be
        // seen.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(20));
        return ShadowToast.showedToast(text);
    }

    /** What the code behind the trial check sets up for internal storage. */
    static MainActivity library() {
        MainActivity a = launch();
        // Entry 0 of the external files dirs serves as the library root; m1 shows that the ref/
        // and usr/ trees are created under it.
        AppConfig.baseFolderPath = a.getExternalFilesDirs("")[0].getPath();
        // The launch stops before the screen binds its list, so the expandable view is bound here;
        // loadRegionsFor and trackRow both need it.
        a.regionList = a.findViewById(R.id.expandableView);
        return a;
    }

    /** The library with three tracks: Balade (outbound and return) and Tour (single). */
    static MainActivity openLibrary() throws Exception {
        MainActivity a = library();
        // The second argument is the point count, which m4 confirms for Tour (5 points). The -to
        // and -fr pair forms one outbound and return track, so these three files count as two
        // tracks in m3.
        String wk = AppConfig.baseFolderPath + "/ref/wk/REGIONS/";
        GuidingActivityTest.writeTrack(wk + "balade-ref-to.bin", 4);
        GuidingActivityTest.writeTrack(wk + "balade-ref-fr.bin", 3);
        GuidingActivityTest.writeTrack(wk + "tour-ref-rd.bin", 5);
        return a;
    }

    /** Expands the first region of the list on screen and gives the row of the named track. */
    static TextView trackRow(MainActivity a, String name) {
        // The first region must be expanded before its child can be built; that child is itself an
        // ExpandableListView whose groups are the walks.
        a.regionList.expandGroup(0);
        // Passing a null convertView makes the adapter build a fresh child view, and that view's
        // own adapter lists the tracks.
        ExpandableListView tracks = (ExpandableListView) ((TrackListAdapter) a.regionList.getExpandableListAdapter())
                .getChildView(0, 0, true, null, a.regionList);
        ExpandableListAdapter walks = tracks.getExpandableListAdapter();
        // Returns the first header whose text contains the name; if no header matches, the
        // AssertionError names the missing track.
        for (int i = 0; i < walks.getGroupCount(); i++) {
            TextView row = walks.getGroupView(i, false, null, tracks).findViewById(R.id.lblListHeader);
            if (row.getText().toString().contains(name)) {
                return row;
            }
        }
        throw new AssertionError(name + " not listed");
    }

    static Marker marker(GoogleMap map, String snippet, String title) throws Exception {
        // Takes the first marker in GeoMapActivityTest.markers order whose snippet matches, and
        // also whose title matches when a title is given; a null title matches on the snippet
        // alone.
        for (Marker marker : GeoMapActivityTest.markers(map)) {
            if (snippet.equals(marker.getSnippet()) && (title == null || title.equals(marker.getTitle()))) {
                return marker;
            }
        }
        throw new AssertionError(snippet + " not on the map");
    }

    static String popupText() {
        // Reads the popup that the last marker or info-window click opened; if no popup has been
        // opened yet, AppConfig.popup is null and this throws NullPointerException.
        return ((TextView) AppConfig.popup.getContentView().findViewById(R.id.popup_textview)).getText().toString();
    }

    @Test
    public void m1_termsDialogStorageTreeAndSettingsAtStart() {
        // Nothing grants permissions here, so the launch shows the terms dialog, creates the four
        // ref/usr × wk/md trees and config-data.txt, and toasts the refusal.
        MainActivity a = launch();
        AlertDialog terms = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("En continuant, vous acceptez les Conditions !", shadowOf(terms).getTitle().toString());
        File ext = a.getExternalFilesDirs("")[0];
        for (String dir : new String[]{"ref/wk/REGIONS", "ref/md/REGIONS", "usr/wk/REGIONS", "usr/md/REGIONS"}) {
            assertTrue(dir, new File(ext, dir).isDirectory());
        }
        assertTrue(new File(ext, "ref/md/config-data.txt").exists());
        assertTrue(toasted("Permissions non Accordées"));
        // The neutral button opens the conditions in DisplayActivity, with K set to "P"; m7 shows
        // that the help opens the same screen with "H".
        terms.getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent conditions = shadowOf(a).getNextStartedActivity();
        assertEquals(DisplayActivity.class.getName(), conditions.getComponent().getClassName());
        assertEquals("P", conditions.getStringExtra("K"));
    }

    @Test
    public void m2_launcherRunEndsAtTheTrialCheck() throws Exception {
        // The map exists by the time the activity finishes, which is why googleMap is non-null
        // while isFinishing() is true.
        MainActivity a = launch();
        assertTrue(MainActivity.googleMap != null);
        assertTrue(a.isFinishing());
        assertTrue(toasted("Temps Expiré !"));
        // Behind the trial check: the package check refuses this package.
        assertFalse(AppConfig.checkPackage(a));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(20));
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Package Non Identifié"));
        // Behind the package check: a cache whose APK byte sum no longer matches stops the app.
        MainActivity.cachePath = a.getFilesDir() + "/.a.b";
        // Both tasks run the same a() then d() sequence; the two runs differ only in the cache
        // bytes changed between them.
        IntegrityCheckTask first = new IntegrityCheckTask(a, a);
        first.a();
        first.d();
        // Overwrites the long at byte 4 with the complement of apkChecksum + 1, so the cache's
        // byte sum no longer matches and the second run toasts integrity fault 1.
        try (RandomAccessFile cache = new RandomAccessFile(MainActivity.cachePath, "rw")) {
            cache.seek(4);
            cache.writeLong(~(first.apkChecksum + 1));
        }
        IntegrityCheckTask second = new IntegrityCheckTask(a, a);
        second.a();
        second.d();
        assertTrue(toasted("Défaut Intégrité n° 1"));
    }

    @Test
    public void m3_regionsAndTracksListedAndATrackChosen() throws Exception {
        MainActivity a = openLibrary();
        String wk = AppConfig.baseFolderPath + "/ref/wk/";
        // An empty region folder shows up as a group with 0 tracks.
        new File(wk + "Alpes").mkdirs();
        // Three files and two tracks: balade-ref-to and balade-ref-fr count as one track and
        // tour-ref-rd as another.
        assertEquals(2, MainActivity.countTracks(wk, "REGIONS"));
        // A short name beside the tracks, such as a gallery's marker file, is not listed.
        new File(wk + "REGIONS/.nomedia").createNewFile();
        // The .nomedia file created just above sits beside the tracks; the counts below stay at 2,
        // which shows it is not listed.
        a.loadRegionsFor("R");
        ExpandableListAdapter regions = a.regionList.getExpandableListAdapter();
        // Group labels end with " (" and the track count; the populated REGIONS sorts first and
        // the empty Alpes second.
        assertEquals("Alpes (0", regions.getGroup(1));
        assertEquals("REGIONS (2", regions.getGroup(0));
        assertTrue(toasted("2 Trajet(s) soit 1 km(s)"));
        TextView row = trackRow(a, "Balade");
        assertEquals("REGIONS", a.getTitle().toString());
        // A short tap chooses the track: editFlag turns on, targetDir takes the lowercase name,
        // and errorText takes the outbound-return mark because Balade has both files.
        row.performClick();
        assertTrue(AppConfig.editFlag);
        assertEquals("balade", AppConfig.targetDir);
        assertEquals(" AR⇅", AppConfig.errorText);
        // A long tap opens GeoMapActivity for the chosen track; m8 shows that the menu sends the
        // same "2" in User_Track.
        row.performLongClick();
        Intent map = shadowOf(a).getNextStartedActivity();
        assertEquals(GeoMapActivity.class.getName(), map.getComponent().getClassName());
        assertEquals("2", map.getStringExtra("User_Track"));
    }

    /**
     * Tour chosen in the list and on the map: the map tap marks its start, its start marker gives
     * its popup, its points and the pages of a record, and it is followed. Its header and third
     * record hold what the recorder writes there: 5 points, 60 steps, 10 s of pause, activity Trek
     * (3), weather Venteux (2); light 1000 lux, signal -85 dBm (its sign carries the pressure's
     * low bit), noise 42 dB, SpO2 96 %.
     */
    @Test
    public void m4_markersPopupsAndMapType() throws Exception {
        MainActivity a = openLibrary();
        GoogleMap map = MainActivity.googleMap;
        MainMapListener listener = new MainMapListener(a);
        AppConfig.minHeartRate = 2;
        // A long press on the map switches it to type 4, GoogleMap.MAP_TYPE_HYBRID, and toasts the
        // hybrid mode.
        listener.onMapLongClick(new LatLng(45.0, 6.0));
        assertEquals(4, map.getMapType());
        assertTrue(toasted("Mode Hybride"));
        // A marker whose title starts with "Panorama" is handled by the click: it returns false
        // and starts a view intent on a panorama URL built from the marker position 45.5, 6.25.
        Marker panorama = map.addMarker(new MarkerOptions().position(new LatLng(45.5, 6.25)).title("Panorama n°1"));
        assertFalse(listener.onMarkerClick(panorama));
        assertEquals("https://www.google.com/maps/@?api=1&map_action=pano&viewpoint=45.5,6.25&heading=0&pitch=0&fov=90",
                shadowOf(a).getNextStartedActivity().getDataString());

        try (RandomAccessFile tour = new RandomAccessFile(AppConfig.baseFolderPath + "/ref/wk/REGIONS/tour-ref-rd.bin", "rw")) {
            tour.seek(38);
            tour.writeShort(5);
            tour.seek(53);
            tour.writeByte(3);
            tour.seek(64);
            tour.writeInt(60);
            tour.seek(128);
            // The pause is stored in milliseconds, so 10_000 appears as Temps de Pause 00:00:10.
            tour.writeInt(10_000);
            tour.seek(209);
            tour.writeByte(2);
            // Records follow a 256-byte header at 74 bytes each, so the record at index 2 (the
            // third, numbered 3 on screen) starts at 256 + 148 = 404.
            long third = 256 + 74 * 2;
            tour.seek(third + 28);
            tour.writeByte(-85);
            tour.seek(third + 34);
            tour.writeShort(3000);
            tour.seek(third + 70);
            tour.writeByte(42);
            tour.seek(third + 72);
            tour.writeByte(96);
        }
        // Reloads the list so that the track list is built again after the header edits.
        a.loadRegionsFor("R");
        trackRow(a, "Tour").performClick();
        int before = GeoMapActivityTest.markers(map).size();
        // With Tour chosen, a map tap adds exactly one marker (its start) and no invalid-position
        // toast.
        listener.onMapClick(new LatLng(45.0, 6.0));
        assertEquals(before + 1, GeoMapActivityTest.markers(map).size());
        assertFalse(toasted("Position Invalide"));

        // The start marker's snippet joins the region, the track name and the single-track mark;
        // its title carries the track number.
        Marker start = marker(map, "REGIONS/Tour TS↺", "Trajet n°2");
        listener.onInfoWindowClick(start);
        listener.onMarkerClick(start);
        assertTrue(popupText(), popupText().contains("\n(Tour)\n"));
        // The long click on the info window draws the track's points on a posted task, hence the
        // 100 ms idle; points carry snippet T or F, and their count matches the 5 written in the
        // header.
        listener.onInfoWindowLongClick(start);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        int points = 0;
        for (Marker marker : GeoMapActivityTest.markers(map)) {
            points += "T".equals(marker.getSnippet()) || "F".equals(marker.getSnippet()) ? 1 : 0;
        }
        assertEquals(5, points);

        // Opening record "3" centres homeLatitude on its latitude, 45.0002, and shows its PERF
        // page first.
        listener.onInfoWindowClick(marker(map, "T", "3"));
        assertEquals(45.0002, AppConfig.homeLatitude, 1e-9);
        String perf = popupText();
        View page = AppConfig.popup.getContentView().findViewById(R.id.popup_textview);
        // Each tap on the popup text moves to the next page; from PERF, two taps reach ENV and a
        // third reaches DÉTAIL.
        page.performClick();
        page.performClick();
        String env = popupText();
        page.performClick();
        String detail = popupText();
        for (String shown : new String[]{"LIEU  ALLER  n° 3 (PERF)", "Temps de Trajet : 00:00:20", "Temps de Pause : 00:00:10",
                "Podomètre : 28 Pas", "Cadence : 120 Pas / Minute", "Oxygénation : 96 %"}) {
            assertTrue(shown + " in " + perf, perf.contains(shown));
        }
        for (String shown : new String[]{"n° 3 (ENV)", "Venteux : ", "Pression Atm. : 950.01 hPa", "Bruit Ambiant : 42 dB",
                "Signal GSM : -85 dBm", "Mode :   Trek  "}) {
            assertTrue(shown + " in " + env, env.contains(shown));
        }
        for (String shown : new String[]{"n° 3 (DÉTAIL)", " : 12.5°", "Oxygénation : 96 %", "(S ~5.0 m)"}) {
            assertTrue(shown + " in " + detail, detail.contains(shown));
        }

        // Followed as chosen on the map: the guiding screen opens on Tour's file.
        GuidingActivityTest.device(a.getApplication());
        // The fourth menu item starts the guiding screen for the track chosen on the map; building
        // that screen from the started intent exposes the file it loaded.
        shadowOf(a).clickMenuItem(R.id.itemMainFourth);
        Robolectric.buildActivity(GuidingActivity.class, shadowOf(a).getNextStartedActivity()).setup();
        assertEquals(AppConfig.baseFolderPath + "/ref/wk/REGIONS/tour-ref-rd.bin", GuidingActivity.guidingFilePath);
    }

    @Test
    public void m5_volumeKeysStepThroughTheRecords() throws Exception {
        MainActivity a = openLibrary();
        // With no track loaded, a volume-up press is still consumed (dispatchKeyEvent returns
        // true).
        MainActivity.trackCount = 0;
        assertTrue(a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP)));
        a.loadRegionsFor("R");
        trackRow(a, "Tour");
        MainMapListener listener = new MainMapListener(a);
        listener.onInfoWindowClick(marker(MainActivity.googleMap, "REGIONS/Tour TS↺", null));
        // Records are 0.0001° of latitude apart, so opening record 1 at 45.0 lets each volume-up
        // step move forward: 45.0001, then 45.0002.
        listener.onInfoWindowClick(MainActivity.googleMap.addMarker(new MarkerOptions()
                .position(new LatLng(45.0, 6.0)).title("1").snippet("T")));
        assertTrue(a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP)));
        assertEquals(45.0001, AppConfig.homeLatitude, 1e-9);
        assertTrue(a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP)));
        assertEquals(45.0002, AppConfig.homeLatitude, 1e-9);
        // The camera follows each step, not just homeLatitude.
        assertEquals(45.0002, MainActivity.googleMap.getCameraPosition().target.latitude, 1e-9);
        // Volume-down steps back by one record, from 45.0002 to 45.0001.
        assertTrue(a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_DOWN)));
        assertEquals(45.0001, AppConfig.homeLatitude, 1e-9);
    }

    /**
     * Map view and region list, the region's panoramas; then the secondary library, chosen in the
     * settings screen, with its own panorama and track, which is followed.
     */
    @Test
    public void m6_mapListToggleAndPanoramas() throws Exception {
        MainActivity a = openLibrary();
        a.loadRegionsFor("R");
        // The first menu item toggles between the map, where the list has no adapter and the map
        // title shows, and the reference list.
        shadowOf(a).clickMenuItem(R.id.itemMainFirst);
        assertEquals(a.getString(R.string.title_main_map), a.getTitle().toString());
        assertNull(a.regionList.getExpandableListAdapter());
        shadowOf(a).clickMenuItem(R.id.itemMainFirst);
        assertEquals(a.getString(R.string.title_main_ref), a.getTitle().toString());
        writePanoramas(new File(AppConfig.baseFolderPath, "ref/md/REGIONS/panoramas.bin"), 2);
        // The seventh menu item loads panoramas.bin from the current library's md/REGIONS and
        // shows 2 entries; pressing it again hides them and removes every marker titled
        // "Panorama".
        shadowOf(a).clickMenuItem(R.id.itemMainSeventh);
        assertEquals(2, MainActivity.panoramaList.size());
        shadowOf(a).clickMenuItem(R.id.itemMainSeventh);
        assertTrue(toasted("2 Panorama(s) Masqué(s)"));
        for (Marker marker : GeoMapActivityTest.markers(MainActivity.googleMap)) {
            assertFalse(String.valueOf(marker.getTitle()).startsWith("Panorama"));
        }

        GuidingActivityTest.writeTrack(AppConfig.baseFolderPath + "/usr/wk/REGIONS/foret-usr-rd.bin", 3);
        writePanoramas(new File(AppConfig.baseFolderPath, "usr/md/REGIONS/panoramas.bin"), 1);
        shadowOf(a).clickMenuItem(R.id.itemMainTenth);
        // The main screen is paused while settings is in front and resumed after the secondary
        // library is picked, so its resume path reloads the usr list and title.
        controller.pause();
        ParametersActivity settings = Robolectric.buildActivity(ParametersActivity.class, shadowOf(a).getNextStartedActivity()).setup().get();
        settings.findViewById(R.id.parameter_sec).performClick();
        controller.resume();
        assertEquals(a.getString(R.string.title_main_usr), a.getTitle().toString());
        trackRow(a, "Foret").performClick();
        shadowOf(a).clickMenuItem(R.id.itemMainSeventh);
        assertEquals(1, MainActivity.panoramaList.size());
        GuidingActivityTest.device(a.getApplication());
        shadowOf(a).clickMenuItem(R.id.itemMainFourth);
        Robolectric.buildActivity(GuidingActivity.class, shadowOf(a).getNextStartedActivity()).setup();
        assertEquals(AppConfig.baseFolderPath + "/usr/wk/REGIONS/foret-usr-rd.bin", GuidingActivity.guidingFilePath);
    }

    /**
     * Writes the panorama file: an int count, then count entries of two ints and two shorts (12
     * bytes each); the entries differ only in the first int, which steps by 1000.
     */
    static void writePanoramas(File file, int count) throws Exception {
        try (DataOutputStream out = new DataOutputStream(new FileOutputStream(file))) {
            out.writeInt(count);
            for (int i = 0; i < count; i++) {
                out.writeInt(45_100_000 + i * 1000);
                out.writeInt(6_100_000);
                out.writeShort(90);
                out.writeShort(0);
            }
        }
    }

    /** The online guide is the web address kept in the settings. */
    @Test
    public void m7_help() {
        MainActivity a = launch();
        // The eleventh item opens help in DisplayActivity with K set to "H"; the twelfth opens the
        // web guide address from settings as a text/html view intent.
        shadowOf(a).clickMenuItem(R.id.itemMainEleventh);
        Intent help = shadowOf(a).getNextStartedActivity();
        assertEquals(DisplayActivity.class.getName(), help.getComponent().getClassName());
        assertEquals("H", help.getStringExtra("K"));
        shadowOf(a).clickMenuItem(R.id.itemMainTwelve);
        Intent html = shadowOf(a).getNextStartedActivity();
        assertEquals("text/html", html.getType());
        assertEquals("https://app.example/index.html", html.getDataString());
    }

    @Test
    public void m8_menuItemsStartTheOtherScreens() throws Exception {
        MainActivity a = openLibrary();
        // A chosen track is set directly, so the screens that need one open and get the name in
        // their extras.
        AppConfig.editFlag = true;
        AppConfig.targetDir = "balade";
        int[] items = {R.id.itemMainSecond, R.id.itemMainThird, R.id.itemMainFourth, R.id.itemMainFifth,
                R.id.itemMainSixth, R.id.itemMainHeigth, R.id.itemMainNinth, R.id.itemMainTenth};
        Class<?>[] screens = {WalkingActivity.class, StartingPointActivity.class, GuidingActivity.class, ComposerActivity.class,
                GeoMapActivity.class, SelectFileActivity.class, SelectFileActivity.class, ParametersActivity.class};
        Intent[] sent = new Intent[items.length];
        for (int i = 0; i < items.length; i++) {
            // getNextStartedActivity takes each intent off the queue, so it is read right after
            // its own click and never mixed up with another.
            shadowOf(a).clickMenuItem(items[i]);
            sent[i] = shadowOf(a).getNextStartedActivity();
            assertEquals(screens[i].getName(), sent[i].getComponent().getClassName());
        }
        assertEquals("balade", sent[0].getStringExtra("Title"));
        assertEquals("balade", sent[2].getStringExtra("Name"));
        assertEquals("2", sent[4].getStringExtra("User_Track"));
        // The eighth and ninth items both open SelectFileActivity; Dir tells them apart: "ref/"
        // for one and "md/" for the other.
        assertEquals("ref/", sent[5].getStringExtra("Dir"));
        assertEquals("md/", sent[6].getStringExtra("Dir"));
    }

    @Test
    public void m9_quitSavesTheSettingsFile() throws Exception {
        MainActivity a = launch();
        a.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        AlertDialog quit = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("QUITTER ?", shadowOf(quit).getTitle().toString());
        // Confirming the quit dialog finishes the activity; the settings file is written only
        // later, during destroy.
        quit.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(a.isFinishing());
        AppConfig.recordingActive = true;
        MainActivity.googleMap.moveCamera(CameraUpdateFactory.newCameraPosition(new CameraPosition(new LatLng(45.0, 6.0), 14.5f, 0, 0)));
        File settings = new File(a.getExternalFilesDirs("")[0], "ref/md/config-data.txt");
        // Deleting the file first shows that the lines read below come from the save at destroy;
        // the camera zoom of 14.5 set just above must appear there.
        settings.delete();
        controller.pause().stop().destroy();
        assertTrue(Files.readAllLines(settings.toPath()).contains("14.5"));
    }

    /** A GPS fix of the guiding screen (4 m accuracy) leaves the map zoom of the settings (line 40) as it was. */
    @Test
    public void m9_settingsSavedAfterAFixKeepTheMapZoom() throws Exception {
        MainActivity a = launch();
        // A track is selected before the guiding screen opens, so it starts on that track and can
        // take the fix.
        GuidingActivityTest.selectTrack(a.getApplication());
        AppConfig.editFlag = true;
        shadowOf(a).clickMenuItem(R.id.itemMainFourth);
        ActivityController<GuidingActivity> guiding = Robolectric.buildActivity(GuidingActivity.class, shadowOf(a).getNextStartedActivity()).setup();
        GuidingActivityTest.fix(guiding.get(), 45.0, 6.0);
        GuidingActivityTest.tick(guiding.get());
        // Destroying the guiding screen ends the run in which the 4 m fix was taken, before the
        // settings are saved.
        guiding.pause().stop().destroy();
        shadowOf(a).clickMenuItem(R.id.itemMainTenth);
        ParametersActivity params = Robolectric.buildActivity(ParametersActivity.class, shadowOf(a).getNextStartedActivity()).setup().get();
        // This settings menu item writes the preferences file and toasts the confirmation.
        shadowOf(params).clickMenuItem(R.id.itemParamConfSixteen);
        assertTrue(toasted("Préférences Sauvegardées"));
        File settings = new File(a.getExternalFilesDirs("")[0], "ref/md/config-data.txt");
        // Index 39 is zero-based, so it reads the zoom entry named above; it must still hold 15.0
        // after the fix.
        assertEquals("15.0", Files.readAllLines(settings.toPath()).get(39));
    }
}
