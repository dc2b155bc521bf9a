/*
 * Shows a Street View panorama at the coordinates passed in the launching Intent, and lets the
 * user save or clear stored panoramas from the menu. onCreate parses the extras into the static
 * latitude and longitude fields and asks the fragment for its panorama asynchronously.
 * onStreetViewPanoramaReady then takes one of two paths: free navigation with a timed series of
 * camera turns, or, in chainMode, a search for the origin in a binary panorama file whose result
 * goes in scratchBuffer to TelemetryUtils.cyclePanoramaPosition. Every menu selection clears
 * chainMode, applies its own action and requests the panorama again, so the ready callback runs
 * once more with the new mode and source. The static coordinates and resultIntent belong to the
 * class, so they outlive any single instance.
 */
package com.lorlevia;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;

import androidx.activity.result.contract.ActivityResultContracts;
import androidx.appcompat.app.AppCompatActivity;

import com.google.android.gms.maps.OnStreetViewPanoramaReadyCallback;
import com.google.android.gms.maps.StreetViewPanorama;
import com.google.android.gms.maps.SupportStreetViewPanoramaFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.StreetViewPanoramaCamera;
import com.google.android.gms.maps.model.StreetViewPanoramaLocation;
import com.google.android.gms.maps.model.StreetViewSource;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;

import app.listeners.AppConfig;
import app.listeners.PanoramaCameraTimer;
import app.listeners.PanoramaHolder;
import app.listeners.PanoramaResultListener;
import app.listeners.TelemetryUtils;

public class PanoramaActivity extends AppCompatActivity implements OnStreetViewPanoramaReadyCallback {

    /**
     * Current panorama point in decimal degrees. onCreate replaces these initial values with the
     * Lat and Lon extras, and chain mode replaces them again with each position returned by
     * cyclePanoramaPosition. The save items convert them to rounded millionths of a degree.
     */
    public static double latitude  = 43.558;
    public static double longitude = 6.927;

    /**
     * Launch point copied once in onCreate. Chain mode compares it against the stored records, so
     * it must keep the first point even after latitude and longitude have moved.
     */
    public static double originLatitude;      // Starting Point
    public static double originLongitude;

    public static int distance = 0;       // Metres from the requested point to the panorama found
    /**
     * Source filter passed to every setPosition call. The first menu item toggles it between
     * DEFAULT and OUTDOOR.
     */
    public StreetViewSource panoramaMode = StreetViewSource.DEFAULT;

    public String walkName;
    /**
     * Result returned with RESULT_OK by the save and clear items. onCreate builds a fresh one
     * carrying M=N on each launch.
     */
    public static Intent resultIntent;

    public StreetViewPanoramaLocation viewState;

    /**
     * Sign of the next quarter turn in free navigation. onStreetViewPanoramaReady negates it
     * before use.
     */
    public int pendingAction = -1;
    /**
     * Counts presses of the clear item. The first press only arms it, and only the second press
     * resets it to 0, so the armed state survives any other menu item chosen in between.
     */
    public int clearStep = 0;
    public boolean needsRedraw = true;
    public boolean chainMode = false;
    public boolean panoramaEnabled = true;
    /**
     * Final, so this one two-slot array stays the one handed to cyclePanoramaPosition and passed
     * on by PanoramaHolder.
     */
    public final short[] scratchBuffer = new short[2];

    // Duration of the camera turns (animateTo).
    public static final long CAMERA_DURATION = 1000L;

    /**
     * Registers a StartActivityForResult contract handled by a PanoramaResultListener. AndroidX
     * requires this registration during initialization, before the activity is started, so it sits
     * in the constructor.
     */
    public PanoramaActivity() {
        registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), new PanoramaResultListener(this));
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {

        super.onConfigurationChanged(newConfig);

        AppConfig.handleScreenRotation(this, getSupportActionBar());
    }

    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        setContentView(R.layout.layout_panorama);

        Intent incomingIntent = getIntent();

        // String.valueOf turns a missing extra into the text null, which makes the parse throw
        // NumberFormatException. Lat, Lon and Cap must all be present and numeric.
        latitude                  = Double.parseDouble( String.valueOf(incomingIntent.getStringExtra("Lat")));
        longitude                 = Double.parseDouble( String.valueOf(incomingIntent.getStringExtra("Lon")));
        float bearing             = Float.parseFloat(   String.valueOf(incomingIntent.getStringExtra("Cap"))); // Orientation

        originLatitude  = latitude;
        originLongitude = longitude;

        // Name of the walk whose panorama file chain mode opens. An empty string selects the
        // region-wide panoramas.bin instead.
        walkName       = incomingIntent.getStringExtra("W"); // FileName

        String panoName =  incomingIntent.getStringExtra("T"); // Caption

        // endsWith is called directly on the T extra, so it must be present. A caption ending in
        // one of the three arrow characters loses its last four characters; any other caption is
        // used whole.
        if (panoName.endsWith("\u2191") || panoName.endsWith("\u2193") || panoName.endsWith("\u21ba"))
            panoName = panoName.substring(0, panoName.length() - 4);

        setTitle(this.getResources().getString(R.string.title_activity_panorama) + panoName);

        SupportStreetViewPanoramaFragment streetViewPanoramaFragment =
                (SupportStreetViewPanoramaFragment) getSupportFragmentManager()
                        .findFragmentById(R.id.streetviewpanorama);

        // The panorama arrives later through onStreetViewPanoramaReady. If the fragment is absent
        // from the layout, nothing is requested.
        if (streetViewPanoramaFragment != null) {
            streetViewPanoramaFragment.getStreetViewPanoramaAsync(this);
        }

        resultIntent = new Intent();
        resultIntent.putExtra("M", "N");
    }

    /**
     * Without chainMode, free navigation at the stored point: the change listener reports the
     * panorama found, and the camera turns a quarter turn. With chainMode, the stored panorama file
     * is stepped through by taps (PanoramaHolder); a long click flips the direction.
     */
    @Override
    public void onStreetViewPanoramaReady(StreetViewPanorama panorama) {
        if (!chainMode) {
            panorama.setUserNavigationEnabled(true);
            // Uses the static point, which chain mode may have moved, so leaving chain mode
            // resumes at the last chained position.
            LatLng baseCoord = new LatLng(PanoramaActivity.latitude, PanoramaActivity.longitude);
            panorama.setPosition(baseCoord, panoramaMode);

            PanoramaResultListener changeListener = new PanoramaResultListener(this);
            // The change listener is handed over before the camera is turned,
            // so changes caused by the turn already reach it.
            panorama.setOnStreetViewPanoramaChangeListener(changeListener);
            // Flips the sign on each ready call. Starting from -1, the first call turns +90
            // degrees, the second -90 and the third +90, so repeated menu selections swing the
            // view back and forth.
            pendingAction = -pendingAction;
            // getPanoramaCamera is called once per field, so the three values come from
            // three separate reads.
            float zoom = panorama.getPanoramaCamera().zoom;
            float tilt = panorama.getPanoramaCamera().tilt;
            // Example: with a current bearing of 30 and pendingAction at 1, the camera animates to
            // a bearing of 120 over CAMERA_DURATION, keeping its zoom and tilt.
            float heading = panorama.getPanoramaCamera().bearing+(pendingAction)*90;
            panorama.animateTo(new StreetViewPanoramaCamera(zoom, tilt, heading), CAMERA_DURATION);
            // Starts three PanoramaCameraTimer instances with 5000, 10000 and 15000 ms, each given
            // this activity and the panorama. A new set is started on every free-navigation ready
            // call.
            for (int i3 = 1; i3 <= 3; i3++) {
                new PanoramaCameraTimer(this, i3*5000, panorama).start();
            }

        } else {
            // Navigation is off, so position changes in this mode come only from the
            // taps handled by PanoramaHolder.
            panorama.setUserNavigationEnabled(false);

            panorama.setStreetNamesEnabled(false);

            panorama.setPanningGesturesEnabled(true);

            // With no walk name, the title shows the region directory in place of the caption.
            if (walkName.isEmpty()) {
                setTitle(getResources().getString(R.string.title_activity_panorama) + TelemetryUtils.getRegionDir());
            }
            // The origin is multiplied by 1E6 and truncated to match the int coordinates in the
            // file, whereas the save items round instead. These locals shadow the static fields
            // for the rest of the block.
            int originLatitude = (int) (PanoramaActivity.originLatitude*1E6);
            int originLongitude = (int) (PanoramaActivity.originLongitude*1E6);
            String walkName = this.walkName;
            // A walk name selects that walk's own file, named walkName followed by -panoramas.bin.
            // Without one, the shared panoramas.bin in the same region data folder is used.
            String panoramaPath = !walkName.isEmpty() ? TelemetryUtils.getBaseFolder().getAbsolutePath()+TelemetryUtils.buildDataPath(TelemetryUtils.getRegionDir())+walkName+"-panoramas.bin" : TelemetryUtils.getBaseFolder().getAbsolutePath()+TelemetryUtils.buildDataPath(TelemetryUtils.getRegionDir())+"/panoramas.bin";
            try {
                if (new File(panoramaPath).exists()) {
                    // The file holds an int record count followed by fixed 12-byte records: an int
                    // latitude, an int longitude, then two shorts that this search reads past.
                    RandomAccessFile panoramaFile = new RandomAccessFile(panoramaPath, "r");
                    int panoramaCount;
                    try {
                        panoramaCount = panoramaFile.readInt();
                    } catch (IOException e) {
                        panoramaFile.close();
                        throw e;
                    }
                    // scratchBuffer[0] holds the 1-based current index and scratchBuffer[1] the record
                    // count. Both are shorts, so only values up to 32767 fit.
                    scratchBuffer[0] = (short) 0;
                    scratchBuffer[1] = (short) panoramaCount;

                    int total = panoramaCount;
                    int ilnc = 1;
                    // Finds the first stored panorama within 15 millionths of a degree of the origin
                    while (ilnc <= total) {
                        try {
                            int lati = panoramaFile.readInt();
                            int longi = panoramaFile.readInt();
                            panoramaFile.readShort();
                            panoramaFile.readShort();

                            if (Math.abs(originLatitude - lati) + Math.abs(originLongitude - longi) <= 15) {
                                break;
                            }
                        } catch (IOException e7) {
                            e7.printStackTrace();
                        }
                        ilnc++;
                    }

                    // When no record matches, the index falls back to the last record. Example:
                    // total 5 with no match gives 5, while a match on the third record gives 3. A
                    // count of 0 leaves the index at 0.
                    if (ilnc > total) {
                        ilnc = 0;
                    }
                    if (ilnc == 0) {
                        scratchBuffer[0] = (short) total;
                    } else {
                        scratchBuffer[0] = (short) ilnc;
                    }

                    panoramaFile.close();
                } else {
                    scratchBuffer[0] = (short) 0;
                    scratchBuffer[1] = 0;
                    // Both slots are zeroed, so cyclePanoramaPosition sees an empty set.
                    TelemetryUtils.showDelayedToast(this, " Pas de Fichier !", 1, 0);
                }
            } catch (IOException e5) {
                // If reading the count fails, scratchBuffer keeps whatever it held before.
                TelemetryUtils.showDelayedToast(this, " Pas de Fichier !", 1, 0);
                e5.printStackTrace();
            }

            // Receives scratchBuffer, the same array that PanoramaHolder passes on every later tap.
            LatLng coord1 = TelemetryUtils.cyclePanoramaPosition(this, scratchBuffer, this.walkName, panoramaEnabled);
            if (coord1 != null) {
                // Stores the chained point statically, so the save items and a later
                // free-navigation redraw use it.
                PanoramaActivity.latitude = coord1.latitude;
                PanoramaActivity.longitude = coord1.longitude;
                panorama.setPosition(coord1, panoramaMode);

                PanoramaHolder clickListener = new PanoramaHolder(this, panorama);
                // A tap on this panorama comes back to PanoramaHolder.
                panorama.setOnStreetViewPanoramaClickListener(clickListener);
                // The long click toggles panoramaEnabled, which PanoramaHolder passes to
                // cyclePanoramaPosition on each tap.
                PanoramaResultListener longClickListener = new PanoramaResultListener(this);
                // Long-click listener
                panorama.setOnStreetViewPanoramaLongClickListener(longClickListener);
            }
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.panorama, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // Every selection first leaves chain mode. Only the chained item sets it back, and the
        // request at the end of this method rebuilds the panorama in the resulting mode.
        chainMode = false;

        if (item.getItemId() == R.id.itemPanorama_1) { // Switch Interior

            String mode;

            if (panoramaMode == StreetViewSource.DEFAULT) {
                panoramaMode = StreetViewSource.OUTDOOR;
                mode = " Ext\u00e9rieur";
            } else {
                panoramaMode = StreetViewSource.DEFAULT;
                mode = " Int\u00e9rieur/Ext\u00e9rieur";
            }

            AppConfig.showDelayedToast(this, "Panorama" + mode, 0,0);

            // Also shows the address of the current point, built by AppConfig.describeAddress and
            // formatted by formatLabel.
            AppConfig.showDelayedToast(this,
                    AppConfig.formatLabel(AppConfig.describeAddress(this, latitude, longitude, 6)), 0,0);

            needsRedraw = true;

        } else if (item.getItemId() == R.id.itemPanorama_2) { // Save the View & Quit

            // Saves the current point as rounded millionths of a degree into the walk's panorama
            // data, passing 1 where the next item passes 0. It then shows the returned text and
            // closes with RESULT_OK.
            AppConfig.showDelayedToast(this,
                    AppConfig.updatePanoramaFile(this, (int) Math.round(latitude * 1E6), (int) Math.round(longitude * 1E6), 0, 0, 1, walkName),0, 3000);

            setResult(RESULT_OK, resultIntent);
            finish();

        } else if (item.getItemId() == R.id.itemPanorama_3) { // Save no View & Quit

            AppConfig.showDelayedToast(this,
                    AppConfig.updatePanoramaFile(this, (int) Math.round(latitude * 1E6), (int) Math.round(longitude * 1E6), 0, 0, 0, walkName),0, 3000);

            setResult(RESULT_OK, resultIntent);
            finish();

        } else if (item.getItemId() == R.id.itemPanorama_4) { // Clear all Panoramas

            // A single press only warns. The second consecutive press of this item does the
            // clearing.
            if (clearStep == 0) {

                clearStep++;

                AppConfig.showDelayedToast(this, "R\u00e9p\u00e9ter l'Action pour tout Effacer !", 1,0);

            } else {
                clearStep = 0;

                // Passes zero coordinates with the value 2 to updatePanoramaFile for the current
                // walk.
                AppConfig.showDelayedToast(this,
                        AppConfig.updatePanoramaFile(this, 0, 0, 0, 0, 2, walkName),0, 3000);

                setResult(RESULT_OK, resultIntent);
                finish();
            }

        } else if (item.getItemId() == R.id.itemPanorama_5) { // Chained Panoramas

            chainMode = true;

            AppConfig.showDelayedToast(this, "Cliquer pour Enchainer les Panoramas", 0,0);
        }

        // Requested for every item, including those that have just called finish, so the ready
        // callback runs again with the updated chainMode and panoramaMode.
        SupportStreetViewPanoramaFragment streetViewPanoramaFragment =
                (SupportStreetViewPanoramaFragment) getSupportFragmentManager()
                        .findFragmentById(R.id.streetviewpanorama);

        if (streetViewPanoramaFragment != null) {
            streetViewPanoramaFragment.getStreetViewPanoramaAsync(this);
        }

        return super.onOptionsItemSelected(item);
    }
}
