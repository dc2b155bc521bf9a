/*
 * Builds synthetic raw recordings in the layout SensorActivity leaves and runs CompressActivity on
 * them in automatic mode A and manual mode M. The result is then checked through the screens that
 * read it: the compression toast, GuidingActivity's loaded points, the main list's distance total,
 * and a text dump converted back to binary. writeRaw, T0 and fixes are static so that
 * DisplayActivityTest can reuse them. Compression finishes asynchronously, so each run is awaited
 * by polling the progress bar while idling the main looper.
 */
package com.lorlevia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import app.listeners.AppConfig;

/**
 * Track compression (K1, F4): a raw recording becomes the track that the main list and the
 * guidance screens read.
 */
@RunWith(RobolectricTestRunner.class)
public class CompressActivityTest {
    /**
     * Base time in milliseconds; record i is stamped T0 + i × 10 s.
     */
    static final long T0 = 1_700_000_000_000L;

    /**
     * Cumulative distance in decimetres: i = 0, 1, 2, 3 give 0, 5, 400, 405. For n = 60, the last
     * record (i = 59) is at 29 × 400 + 5 = 11605 dm.
     */
    static int dist(int i) {
        return (i / 2) * 400 + (i % 2) * 5; // decimetres: pairs of fixes 0.5 m apart, 40 m between pairs
    }

    /**
     * A recording as SensorActivity leaves it: 0 at offset 0, the record count at 2, steps at 10,
     * pause at 14, then 74-byte records each linked to the next, the zone ID after the last.
     */
    static void writeRaw(File file, int n) throws IOException {
        // Creates the folders above the file so that RandomAccessFile can open it.
        file.getParentFile().mkdirs();
        try (RandomAccessFile raf = new RandomAccessFile(file, "rw")) {
            // Truncating removes any longer earlier file, so stale records beyond the new end
            // cannot remain.
            raf.setLength(0);
            raf.writeShort(0);
            raf.writeInt(n);
            // Offset 6 holds the final distance, dist(n - 1). When n = 0 this is dist(-1) = -5,
            // because Java's / and % truncate toward zero.
            raf.writeInt(dist(n - 1));
            raf.writeInt(1500);
            raf.writeInt(20_000);
            for (int i = 0; i < n; i++) {
                // Record i sits at 256 + 74·i; for example, record 2 is at 404.
                raf.seek(256 + 74L * i);
                // Each record begins with the offset of the next one. min(i + 1, n - 1) makes the
                // last record link to its own offset.
                raf.writeInt(256 + 74 * Math.min(i + 1, n - 1));
                // Latitude in microdegrees rises by 360 per pair and by 4 within a pair. Record 59
                // is 45,000,000 + 360 × 29 + 4 = 45,010,444.
                raf.writeInt(45_000_000 + 360 * (i / 2) + 4 * (i % 2));
                raf.writeInt(6_000_000);
                raf.writeInt(dist(i));
                raf.writeLong(T0 + i * 10_000L);
                raf.writeShort(500 + i);      // altitude
                raf.writeShort(50_650);       // 1013.0 hPa x50
                raf.writeByte(127);
                raf.writeByte(5);
                raf.writeShort(0);
                raf.writeShort(400);          // 4 m/s
                // The fields above take 4+4+4+4+8+2+2+1+1+2+2 = 34 bytes, and these 40 zero bytes
                // fill the record to 74.
                raf.write(new byte[40]);
            }
            // Written right after the last record, at 256 + 74·n. When n = 0 no record is written
            // and the zone ID lands at offset 18, just after the header.
            raf.writeUTF("Europe/Paris");
        }
    }

    static void waitForTask(CompressActivity a) throws InterruptedException {
        View bar = a.findViewById(R.id.compress_pbar_id);
        // Polls up to 3000 times at 10 ms each, about 30 s, while the progress bar is visible.
        for (int i = 0; i < 3000 && bar.getVisibility() == View.VISIBLE; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // The extra simulated second lets delayed toasts and callbacks posted at the end of the
        // task run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    @Test
    public void k1_recordingCompressedIntoTheListedAndGuidedTrack() throws Exception {
        // MainActivity is built with an empty base path and doneFlag false. The external folder is
        // set only afterwards, for the files this test writes.
        AppConfig.baseFolderPath = "";
        AppConfig.doneFlag = false;
        MainActivity main = Robolectric.buildActivity(MainActivity.class, new Intent(Intent.ACTION_MAIN)).setup().get();
        AppConfig.baseFolderPath = main.getExternalFilesDirs("")[0].getPath();
        main.regionList = main.findViewById(R.id.expandableView);
        File track = new File(AppConfig.baseFolderPath + "/ref/wk/REGIONS/Tour-ref-rd.bin");
        writeRaw(track, 60);
        AppConfig.setDeviceName("Tour");

        // The intent SensorActivity.finishTrip sends at the end of a recording.
        Intent intent = new Intent(main, CompressActivity.class);
        intent.putExtra("Mode", "A");
        intent.putExtra("File", track.getPath());
        intent.putExtra("Way", "3");
        CompressActivity a = Robolectric.buildActivity(CompressActivity.class, intent).setup().get();
        // The sensor list is already shown before compression is awaited.
        assertTrue(((TextView) a.findViewById(R.id.compress_line)).getText().toString().contains("LISTE DES SENSEURS SUPPORTÉS"));
        waitForTask(a);
        // 31 of 60 points are kept: the first fix of each of the 30 pairs plus the final fix.
        assertTrue(ShadowToast.showedToast("Fichier Compressé : 31 / 60 Points"));

        // Guidance reads the 31 kept points (the 0.5 m steps dropped) through the record chain.
        GuidingActivity guiding = Robolectric.buildActivity(GuidingActivity.class).get();
        guiding.loadTrack(track.getPath());
        assertEquals(31, GuidingActivity.pointTotal);
        // Index 1 holds record 2's latitude, 45,000,360, and index 30 holds record 59's,
        // 45,010,444.
        assertEquals(45_000_360, AppConfig.frameHistogram[1]);
        assertEquals(45_010_444, AppConfig.frameHistogram[30]);
        // The last record's distance of 11605 dm is 1160.5 m, which the int cast reduces to 1160.
        assertEquals(1160, (int) guiding.distTot);

        // The main list sums the compressed track's distance.
        main.loadRegionsFor("R");
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(20));
        // The 1160 m of the single track is reported as 1 km.
        assertTrue(ShadowToast.showedToast("1 Trajet(s) soit 1 km(s)"));
    }

    @Test
    public void k1_manualModeAsksForTheTrackNameThenWritesTheCompressedCopy() throws Exception {
        AppConfig.baseFolderPath = RuntimeEnvironment.getApplication().getExternalFilesDirs("")[0].getPath();
        // Mode M looks in ref/, set by the Dir extra, and the base of the file name is the name
        // typed later.
        writeRaw(new File(AppConfig.baseFolderPath + "/ref/wk/Tour-ref-to.bin"), 60);
        // The intent SelectFileActivity sends when no file is selected.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CompressActivity.class).putExtra("Mode", "M").putExtra("Dir", "ref/");
        CompressActivity a = Robolectric.buildActivity(CompressActivity.class, intent).setup().get();
        a.onMenuItemSelected(0, new RoboMenuItem(R.id.itemCompress_1)); // Trajet Référence Aller
        Button button = a.findViewById(R.id.buttonCompressFile);
        assertEquals("Compresser le Fichier", button.getText().toString());
        button.performClick();
        waitForTask(a);
        // Compression pauses to ask for a name through EditActivity with request code 0. Only
        // after the answer Text = Tour is the .cmp copy written.
        ShadowActivity.IntentForResult ask = shadowOf(a).getNextStartedActivityForResult();
        assertEquals(EditActivity.class.getName(), ask.intent.getComponent().getClassName());
        assertEquals(0, ask.requestCode);

        shadowOf(a).receiveResult(ask.intent, Activity.RESULT_OK, new Intent().putExtra("Text", "Tour"));
        waitForTask(a);
        assertTrue(ShadowToast.showedToast("Fichier Compressé : 31 / 60 Points"));
        assertTrue(new File(AppConfig.baseFolderPath + "/ref/wk/Tour-ref-to.cmp").isFile());
    }

    /** The record count, then latitude, longitude, distance and time of each record along the chain. */
    static List<Long> fixes(File track) throws IOException {
        List<Long> out = new ArrayList<>();
        try (RandomAccessFile raf = new RandomAccessFile(track, "r")) {
            // The count is read as a short from offset 0.
            int n = raf.readShort();
            out.add((long) n);
            // at starts at the first record, 256. Each link read moves it to the next record, so
            // records are taken in chain order, not file order.
            for (int i = 0, at = 256; i < n; i++) {
                raf.seek(at);
                at = raf.readInt();
                // After the link come three ints (latitude, longitude, distance), then the 8-byte
                // time.
                for (int k = 0; k < 3; k++) out.add((long) raf.readInt());
                out.add(raf.readLong());
            }
        }
        return out;
    }

    @Test
    public void k1_textDumpOfARecordedTrackConvertsBackToTheTrack() throws Exception {
        // A recording compressed at its end (Mode A), then dumped as text by the track screen (D2).
        AppConfig.prepareStorageDirs(RuntimeEnvironment.getApplication());
        AppConfig.setRegionsDir("REGIONS/");
        AppConfig.setDeviceName("Tour");
        File track = new File(AppConfig.buildRawFilePath(1));
        // Eight records keep records 0, 2, 4, 6 and 7 after compression, which is why the
        // conversion later reports 5 / 5.
        writeRaw(track, 8);
        Intent auto = new Intent(RuntimeEnvironment.getApplication(), CompressActivity.class)
                .putExtra("Mode", "A").putExtra("File", track.getPath()).putExtra("Way", "3");
        waitForTask(Robolectric.buildActivity(CompressActivity.class, auto).setup().get());
        ActivityController<DisplayActivity> shown = Robolectric.buildActivity(DisplayActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), DisplayActivity.class).putExtra("K", "0")).setup();
        DisplayActivity display = shown.get();
        display.onOptionsItemSelected(new RoboMenuItem(R.id.itemDisplayThird));
        // Idles for up to 30 s of wall time while the dump's progress bar is visible.
        for (long end = System.currentTimeMillis() + 30_000L; System.currentTimeMillis() < end
                && display.findViewById(R.id.display_pbar_id).getVisibility() == View.VISIBLE; ) {
            shadowOf(Looper.getMainLooper()).idle();
        }
        File dump = new File(AppConfig.baseFolderPath + "/ref/wk/Tour-ref-rd.txt");
        // Saves the dump under ref/wk/ with the name whose .bin the conversion is then expected to
        // rebuild.
        Files.write(dump.toPath(), display.displayText.getText().toString().getBytes(StandardCharsets.UTF_8));
        shown.destroy();

        // Manual mode: binary conversion, single trip, the track's name asked for.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CompressActivity.class).putExtra("Mode", "M").putExtra("Dir", "ref/");
        CompressActivity a = Robolectric.buildActivity(CompressActivity.class, intent).setup().get();
        a.onMenuItemSelected(0, new RoboMenuItem(R.id.itemCompress_4)); // Conversion Binaire
        a.onMenuItemSelected(0, new RoboMenuItem(R.id.itemCompress_3)); // Trajet Référence Simple
        a.findViewById(R.id.buttonCompressFile).performClick();
        waitForTask(a);
        ShadowActivity.IntentForResult ask = shadowOf(a).getNextStartedActivityForResult();
        shadowOf(a).receiveResult(ask.intent, Activity.RESULT_OK, new Intent().putExtra("Text", "Tour"));
        waitForTask(a);
        assertTrue(ShadowToast.showedToast("Fichier Compressé : 5 / 5 Points"));
        // Latitude, longitude, distance and time of each record, in chain order, must match
        // between the compressed recording and the file rebuilt from its text.
        assertEquals(fixes(track), fixes(new File(AppConfig.baseFolderPath + "/ref/wk/Tour-ref-rd.bin")));
    }
}
