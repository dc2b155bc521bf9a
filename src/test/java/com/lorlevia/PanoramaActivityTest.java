/*
 * Drives PanoramaActivity under Robolectric and checks the binary file of saved panoramas in the
 * region's data folder. setUp points AppConfig at the app's external files dir and works out where
 * walk-panoramas.bin lives. open launches the activity with fixed extras and drains the main
 * looper, and read parses the head of the file. The first test saves the current view and then
 * clears it with two taps of one menu item. The second writes a two-entry file by hand, switches
 * to chain mode and steps through the entries by clicking the panorama, reading the static
 * PanoramaActivity.latitude and longitude after each step.
 */
package com.lorlevia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import com.google.android.gms.maps.StreetViewPanorama;
import com.google.android.gms.maps.SupportStreetViewPanoramaFragment;
import com.google.android.gms.maps.model.StreetViewPanoramaOrientation;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;

import app.listeners.AppConfig;
import app.listeners.PanoramaHolder;

/** PA1: Street View panoramas of a walk saved, cleared and chained, opened with the extras GeoMapActivity sends. */
@RunWith(RobolectricTestRunner.class)
public class PanoramaActivityTest {
    final Application app = RuntimeEnvironment.getApplication();
    File walkPanoramas;

    @Before
    public void setUp() {
        // baseFolderPath is a static on AppConfig, so it is set here before the data path below is
        // built from AppConfig.
        AppConfig.baseFolderPath = app.getExternalFilesDirs("")[0].getPath();
        File md = new File(AppConfig.getBaseFolder() + AppConfig.buildDataPath(AppConfig.getRegionDir()));
        // Only the folders are made and not the file, so each test either writes the file itself
        // or lets the activity write it.
        md.mkdirs();
        walkPanoramas = new File(md, "walk-panoramas.bin");
    }

    PanoramaActivity open(String lat, String lon) {
        // Lat and Lon travel as decimal strings such as "45.1". Every test uses the same Cap, W
        // and T.
        Intent intent = new Intent(app, PanoramaActivity.class).putExtra("Lat", lat).putExtra("Lon", lon)
                .putExtra("Cap", "30").putExtra("W", "walk").putExtra("T", "Trajet");
        PanoramaActivity activity = Robolectric.buildActivity(PanoramaActivity.class, intent).setup().get();
        // Runs the tasks that were posted to the main looper during setup, so the activity has
        // settled before any assertion reads it.
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    /**
     * Returns {0} for an empty file, and otherwise {count, first latitude, first longitude}. Only
     * the first entry is read, even when count is greater than 1.
     */
    int[] read() throws Exception {
        try (DataInputStream in = new DataInputStream(new FileInputStream(walkPanoramas))) {
            int count = in.readInt();
            return count == 0 ? new int[] {0} : new int[] {count, in.readInt(), in.readInt()};
        }
    }

    @Test
    public void viewIsSavedThenClearedWithTwoTaps() throws Exception {
        PanoramaActivity saving = open("45.1", "6.2");
        // itemPanorama_2 stores the view, finishes with RESULT_OK and puts "N" in the result's M
        // extra.
        saving.onOptionsItemSelected(new RoboMenuItem(R.id.itemPanorama_2));
        assertTrue(saving.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(saving).getResultCode());
        assertEquals("N", shadowOf(saving).getResultIntent().getStringExtra("M"));
        // Coordinates are stored as degrees times 1,000,000, so 45.1 becomes 45100000 and 6.2
        // becomes 6200000.
        int[] saved = read();
        assertEquals(1, saved[0]);
        assertEquals(45100000, saved[1]);
        assertEquals(6200000, saved[2]);

        PanoramaActivity clearing = open("45.1", "6.2");
        clearing.onOptionsItemSelected(new RoboMenuItem(R.id.itemPanorama_4));
        assertFalse(clearing.isFinishing()); // the first tap only arms the clearing
        // After the first tap the saved entry is still on disk.
        assertEquals(1, read()[0]);
        clearing.onOptionsItemSelected(new RoboMenuItem(R.id.itemPanorama_4));
        assertTrue(clearing.isFinishing());
        // Passes if the file is gone or if its count is 0. The && stops read from being called on
        // a missing file.
        assertFalse(walkPanoramas.exists() && read()[0] != 0);
    }

    @Test
    public void chainedPanoramasStepOnEachTap() throws Exception {
        // Writes the layout that read parses: an int count, then for each entry the latitude and
        // longitude as ints and two shorts, here 0.
        try (DataOutputStream out = new DataOutputStream(new FileOutputStream(walkPanoramas))) {
            out.writeInt(2);
            for (int[] p : new int[][] {{45100000, 6200000}, {45200000, 6300000}}) {
                out.writeInt(p[0]);
                out.writeInt(p[1]);
                out.writeShort(0);
                out.writeShort(0);
            }
        }
        PanoramaActivity activity = open("45.1", "6.2");
        // itemPanorama_5 turns on chain mode. Idling lets its posted work finish before the
        // statics are read.
        activity.onOptionsItemSelected(new RoboMenuItem(R.id.itemPanorama_5));
        shadowOf(Looper.getMainLooper()).idle();
        // ready in chain mode: starts after the stored panorama at the requested point
        assertEquals(45.2, PanoramaActivity.latitude, 1e-9);
        // The first slot of scratchBuffer holds 2, the entry count written above.
        assertEquals(2, activity.scratchBuffer[0]);

        // The panorama arrives through a callback, so a one-element array carries it out of the
        // lambda. The idle below is needed to deliver it.
        StreetViewPanorama[] panorama = new StreetViewPanorama[1];
        ((SupportStreetViewPanoramaFragment) activity.getSupportFragmentManager().findFragmentById(R.id.streetviewpanorama))
                .getStreetViewPanoramaAsync(p -> panorama[0] = p);
        shadowOf(Looper.getMainLooper()).idle();
        // The holder ties the click to the activity. From the second entry the next step wraps
        // round to the first, which is 45.1, 6.2.
        new PanoramaHolder(activity, panorama[0]).onStreetViewPanoramaClick(new StreetViewPanoramaOrientation(0f, 90f));
        assertEquals(45.1, PanoramaActivity.latitude, 1e-9); // wraps round to the first
        assertEquals(6.2, PanoramaActivity.longitude, 1e-9);
    }
}
