/*
 * Opens DisplayActivity with each K value that the other screens send, and checks the text it
 * shows. 0 gives sensor state and raw-track dumps, H gives the first help entry with the action
 * bar hidden, and F gives a file's contents. open stores the controller, and tearDown destroys it
 * after each test.
 */
package com.lorlevia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.view.View;

import java.io.File;
import java.util.Collections;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowScanResult;
import org.robolectric.shadows.ShadowToast;

import app.listeners.AppConfig;

/** Text screens (D1-D3), opened with the "K" extra that the other screens send. */
@RunWith(RobolectricTestRunner.class)
public class DisplayActivityTest {
    final Application app = RuntimeEnvironment.getApplication();
    ActivityController<DisplayActivity> controller;

    DisplayActivity open(String k) {
        controller = Robolectric.buildActivity(DisplayActivity.class, new Intent(app, DisplayActivity.class).putExtra("K", k)).setup();
        return controller.get();
    }

    @After
    public void tearDown() {
        controller.destroy();
    }

    @Test
    public void d1_sensorScreenShowsWifiLevel() {
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_WIFI_STATE);
        WifiManager wifi = (WifiManager) app.getSystemService(Context.WIFI_SERVICE);
        // A single scan result, level -50 on 2412 MHz, is what produces "Fréquences : 1" and the
        // expected level line.
        shadowOf(wifi).setScanResults(Collections.singletonList(ShadowScanResult.newInstance("net", "00:11:22:33:44:55", "", -50, 2412)));
        DisplayActivity a = open("0");
        assertEquals("État des Senseurs", a.getTitle().toString());
        // The click refreshes the text, and the Wi-Fi section must appear after it.
        a.findViewById(R.id.display_view).performClick();
        String text = a.displayText.getText().toString();
        assertTrue(text, text.contains(" RÉSEAUX WIFI LOCAUX\n\nNiveau : 0.707 mV\n"));
        assertTrue(text, text.contains("Fréquences : 1"));
    }

    @Test
    public void d2_dumpsTheRawTrack() throws Exception {
        AppConfig.prepareStorageDirs(app);
        AppConfig.setRegionsDir("REGIONS/");
        AppConfig.setDeviceName("Tour");
        // Three records: the last one, record 2, has time T0 + 20 s, altitude 500 + 2 = 502 and
        // distance 400 dm, shown as 40.0.
        CompressActivityTest.writeRaw(new File(AppConfig.buildRawFilePath(1)), 3);
        DisplayActivity a = open("0");
        dump(a);
        String text = a.displayText.getText().toString();
        assertTrue(text, text.contains("SEQ=3\n  UTC=" + (CompressActivityTest.T0 + 20_000L)));
        assertTrue(text, text.contains("ALT=502\n"));
        assertTrue(text, text.contains("DST=40.0\n"));

        // A recording without a point yet is dumped without a read error.
        CompressActivityTest.writeRaw(new File(AppConfig.buildRawFilePath(1)), 0);
        dump(a);
        // String.valueOf turns a missing toast into "null", so the test also passes when no toast
        // was shown.
        assertFalse(String.valueOf(ShadowToast.getTextOfLatestToast()).startsWith("ERREUR"));
    }

    private static void dump(DisplayActivity a) throws InterruptedException {
        a.onOptionsItemSelected(new RoboMenuItem(R.id.itemDisplayThird));
        // Polls up to 3000 times at 10 ms each while the dump's progress bar is visible.
        for (int i = 0; i < 3000 && a.findViewById(R.id.display_pbar_id).getVisibility() == View.VISIBLE; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // A dump that is still running fails here, before any check reads partial text.
        assertEquals("the dump finished", View.GONE, a.findViewById(R.id.display_pbar_id).getVisibility());
    }

    @Test
    public void d3_helpTextWithoutActionBar() {
        DisplayActivity a = open("H");
        assertEquals(a.getResources().getStringArray(R.array.help)[0], a.displayText.getText().toString());
        assertFalse(a.getSupportActionBar().isShowing());
    }

    @Test
    public void d3_fileTextStaysThroughTheRefresh() throws Exception {
        File note = new File(app.getFilesDir(), "note.txt");
        java.nio.file.Files.write(note.toPath(), "Bonjour".getBytes());
        // statusText2 carries the path of the file that mode F shows.
        AppConfig.statusText2 = note.getPath();
        DisplayActivity a = open("F");
        // Waits 1.5 s of real time, then idles, so a later refresh has run and the text must still
        // be the file's.
        Thread.sleep(1500);
        shadowOf(Looper.getMainLooper()).idle();
        // The file holds no newline, but the shown text ends with one.
        assertEquals("Bonjour\n", a.displayText.getText().toString());
    }
}
