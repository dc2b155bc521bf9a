/*
 * Tests SelectFileActivity on a folder tree of ref and usr, each with wk and md, each holding a
 * REGIONS folder. setUp writes two tracks into ref/wk/REGIONS, points the status text at that
 * region and opens the reference library. The tests pick list rows, fire menu items, confirm
 * dialogs and hand back child results by hand, then check the files on disk. The list shows the
 * part of each name before "-ref", so Lac-ref-to.bin appears as Lac.
 */
package com.lorlevia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.Menu;
import android.view.View;
import android.widget.ListView;
import android.widget.PopupMenu;

import java.io.File;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlertDialog;

import app.listeners.AppConfig;

/** The file manager (F1-F5) on tracks made under the app's external files dir. */
@RunWith(RobolectricTestRunner.class)
public class SelectFileActivityTest {
    final Application app = RuntimeEnvironment.getApplication();
    String wk;

    @Before
    public void setUp() throws Exception {
        AppConfig.prepareStorageDirs(app);
        for (String tree : new String[]{"ref/wk/", "ref/md/", "usr/wk/", "usr/md/"}) {
            // All four trees get the region folder, as f5 expects the app to make them for a new
            // region.
            new File(AppConfig.baseFolderPath + "/" + tree + "REGIONS").mkdirs();
        }
        wk = AppConfig.baseFolderPath + "/ref/wk/";
        // Two tracks give the list two rows, with Lac at 0 and Tour at 1.
        CompressActivityTest.writeRaw(new File(wk + "REGIONS/Lac-ref-to.bin"), 3);
        CompressActivityTest.writeRaw(new File(wk + "REGIONS/Tour-ref-rd.bin"), 3);
        // The status text selects the region folder that the list shows. f3 and f5 set it to
        // something else before opening.
        AppConfig.setStatusText("REGIONS/");
    }

    /** The intent of MainActivity's itemMainHeigth (reference library). */
    SelectFileActivity open() {
        // In=PT and Dir=ref/ open the reference library.
        Intent intent = new Intent(app, SelectFileActivity.class).putExtra("In", "PT").putExtra("Dir", "ref/");
        return Robolectric.buildActivity(SelectFileActivity.class, intent).setup().get();
    }

    static void select(SelectFileActivity a, int position) {
        ListView list = a.listView;
        // A row view is built and passed as the clicked view, and the position also serves as the
        // row id.
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
    }

    static void menu(SelectFileActivity a, int id) {
        a.onOptionsItemSelected(new RoboMenuItem(id));
    }

    static void confirm() {
        // Confirms the last dialog shown and runs what its handler posts.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    static void waitCopy(SelectFileActivity a) throws InterruptedException {
        // Polls up to 3000 × 10 ms, about 30 s, while the progress bar shows, idling the looper so
        // that the copy's main-thread updates run. A timeout ends the wait silently, and the
        // length check then fails.
        for (int i = 0; i < 3000 && a.findViewById(R.id.transfert_pbar_id).getVisibility() == View.VISIBLE; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    @Test
    public void f1_browseSelectDeleteRename() {
        SelectFileActivity a = open();
        assertEquals(2, a.listView.getAdapter().getCount());
        select(a, 0);
        // Selecting a row sets the result's Text and AppConfig's time label to the short name.
        assertEquals("Lac", shadowOf(a).getResultIntent().getStringExtra("Text"));
        assertEquals("Lac", AppConfig.getTimeLabel());
        // itemSelectingFirst deletes the selected file after confirmation, and the list shrinks to
        // one row.
        menu(a, R.id.itemSelectingFirst);
        confirm();
        assertFalse(new File(wk + "REGIONS/Lac-ref-to.bin").exists());
        assertEquals(1, a.listView.getAdapter().getCount());

        // Row 0 is now Tour. itemSelectingSecond opens an editor with M set to "N".
        select(a, 0);
        menu(a, R.id.itemSelectingSecond);
        Intent edit = shadowOf(a).getNextStartedActivityForResult().intent;
        assertEquals("N", edit.getStringExtra("M"));
        shadowOf(a).receiveResult(edit, Activity.RESULT_OK, new Intent().putExtra("Text", "Boucle"));
        // Renaming keeps the "-ref-rd.bin" suffix and replaces only the short name.
        assertTrue(new File(wk + "REGIONS/Boucle-ref-rd.bin").exists());
    }

    @Test
    public void f1_menuLabelsSayWhatTheItemsDo() {
        SelectFileActivity a = open();
        // A PopupMenu supplies a real Menu for onCreateOptionsMenu to fill.
        Menu menu = new PopupMenu(a, a.listView).getMenu();
        a.onCreateOptionsMenu(menu);
        assertEquals("Compresser", menu.findItem(R.id.itemSelectingThird).getTitle().toString());
        assertEquals("Effacer la Sélection", menu.findItem(R.id.itemSelectingFourth).getTitle().toString());
        assertEquals("Partager", menu.findItem(R.id.itemSelectingSixth).getTitle().toString());
        assertEquals("Voir le Fichier", menu.findItem(R.id.itemSelectingEleventh).getTitle().toString());
        assertEquals("Copier vers le Classeur Destination", menu.findItem(R.id.itemSelectingThirteen).getTitle().toString());
        assertEquals("Réseau Social", menu.findItem(R.id.itemSelectingFourteen).getTitle().toString());
    }

    @Test
    public void f2_shareSendsACopyThenDeletesIt() {
        SelectFileActivity a = open();
        select(a, 1);
        menu(a, R.id.itemSelectingSixth);
        // Sharing starts for result and sends a content URI to a copy at the root of the external
        // files dir. The copy is deleted once the result comes back.
        Intent send = shadowOf(a).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_SEND, send.getAction());
        Uri stream = send.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("content", stream.getScheme());
        File copy = new File(a.getExternalFilesDir(""), "Tour-ref-rd.bin");
        assertTrue(copy.exists());
        shadowOf(a).receiveResult(send, Activity.RESULT_OK, null);
        assertFalse(copy.exists());
    }

    @Test
    public void f3_copiesARegionFileToRegions() throws Exception {
        // A third track in ALPES, with the status text switched to that region, makes Col row 0.
        CompressActivityTest.writeRaw(new File(wk + "ALPES/Col-ref-to.bin"), 3);
        AppConfig.setStatusText("ALPES/");
        SelectFileActivity a = open();
        select(a, 0);
        menu(a, R.id.itemSelectingTenth);
        // itemSelectingTenth copies in the background, so the test waits before comparing file
        // lengths.
        waitCopy(a);
        assertEquals(new File(wk + "ALPES/Col-ref-to.bin").length(), new File(wk + "REGIONS/Col-ref-to.bin").length());
    }

    @Test
    public void f4_convertsSingleTripToReturnAndCompresses() {
        SelectFileActivity a = open();
        select(a, 1);
        // After confirmation itemSelectingFifteen writes Tour-ref-fr.bin next to the source. It
        // then starts CompressActivity, not for result, with Mode "A", the new path and Way "2".
        menu(a, R.id.itemSelectingFifteen);
        confirm();
        File converted = new File(wk + "REGIONS/Tour-ref-fr.bin");
        assertTrue(converted.exists());
        Intent compress = shadowOf(a).getNextStartedActivity();
        assertEquals(CompressActivity.class.getName(), compress.getComponent().getClassName());
        assertEquals("A", compress.getStringExtra("Mode"));
        assertEquals(converted.getPath(), compress.getStringExtra("File"));
        assertEquals("2", compress.getStringExtra("Way"));
    }

    @Test
    public void f5_createsARegionInTheFourTrees() {
        // An empty status text means no region is selected, and itemSelectingSeventeen asks for a
        // name with M set to "G".
        AppConfig.setStatusText("");
        SelectFileActivity a = open();
        menu(a, R.id.itemSelectingSeventeen);
        Intent edit = shadowOf(a).getNextStartedActivityForResult().intent;
        assertEquals("G", edit.getStringExtra("M"));
        shadowOf(a).receiveResult(edit, Activity.RESULT_OK, new Intent().putExtra("Text", "alpes"));
        // The name "alpes" becomes the folder ALPES in all four trees.
        for (String tree : new String[]{"ref/wk/", "ref/md/", "usr/wk/", "usr/md/"}) {
            assertTrue(tree, new File(AppConfig.baseFolderPath + "/" + tree + "ALPES").isDirectory());
        }
    }
}
