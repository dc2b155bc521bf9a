package com.lorlevia;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;

import androidx.fragment.app.I_2;

import com.google.android.gms.maps.SupportStreetViewPanoramaFragment;

import d.k_2;

import maps.callbacks.j_2;

import n0.f_2;
import n0.h_2;

import app.listeners.AppConfig;
import app.listeners.PanoramaResultListener;

/**
 * Shows a Street View panorama at the point given by the launching intent. Hands back resultIntent
 * when the user saves or clears.
 */
public class PanoramaActivity extends k_2 implements j_2 {

    public static double latitude  = 43.558;
    public static double longitude = 6.927;

    public static double originLatitude;      // Starting Point
    public static double originLongitude;

    public static int panoramaCount = 0;
    public h_2 panoramaMode = h_2.b;

    public String walkName;
    public static Intent resultIntent;

    public f_2 viewState;

    public int pendingAction = -1;
    public int clearStep = 0;
    public boolean needsRedraw = true;
    public boolean chainMode = false;
    public boolean panoramaEnabled = true;
    public final short[] scratchBuffer = new short[2];

    public PanoramaActivity() {
        o(new I_2(2), new PanoramaResultListener(this));
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {

        super.onConfigurationChanged(newConfig);

        AppConfig.handleScreenRotation(this, v());
    }

    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        setContentView(R.layout.layout_panorama);

        Intent incomingIntent = getIntent();

        // The "Lat", "Lon" and "Cap" extras are required. String.valueOf turns a missing extra
        // into "null", and parseDouble or parseFloat then throws.
        latitude                  = Double.parseDouble( String.valueOf(incomingIntent.getStringExtra("Lat")));
        longitude                 = Double.parseDouble( String.valueOf(incomingIntent.getStringExtra("Lon")));
        float bearing             = Float.parseFloat(   String.valueOf(incomingIntent.getStringExtra("Cap"))); // Orientation

        // The starting point is copied here, before latitude and longitude can change.
        originLatitude  = latitude;
        originLongitude = longitude;

        walkName       = incomingIntent.getStringExtra("W"); // FileName

        String panoName =  incomingIntent.getStringExtra("T"); // Caption

        // A caption ending in one of these three arrows loses its last four characters, so such a
        // caption must be at least four characters long. "T" must be present or endsWith throws.
        if (panoName.endsWith("\u2191") || panoName.endsWith("\u2193") || panoName.endsWith("\u21ba"))
            panoName = panoName.substring(0, panoName.length() - 4);

        setTitle(this.getResources().getString(R.string.title_activity_panorama) + panoName);

        SupportStreetViewPanoramaFragment streetViewPanoramaFragment =
                (SupportStreetViewPanoramaFragment) w()
                        .C(R.id.streetviewpanorama);

        if (streetViewPanoramaFragment != null) {
            streetViewPanoramaFragment.M(this);
        }

        // This intent is static and rebuilt on every create. The save and clear items all return
        // this same intent, with "M" set to "N".
        resultIntent = new Intent();
        resultIntent.putExtra("M", "N");
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.panorama, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // Any menu item cancels chaining. Only the chained item turns it back on.
        chainMode = false;

        if (item.getItemId() == R.id.itemPanorama_1) { // Switch Interior

            String mode;

            if (panoramaMode == h_2.b) {
                panoramaMode = h_2.c;
                mode = " Ext\u00e9rieur";
            } else {
                panoramaMode = h_2.b;
                mode = " Int\u00e9rieur/Ext\u00e9rieur";
            }

            AppConfig.showDelayedToast(this, "Panorama" + mode, 0,0);

            ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);

            AppConfig.showDelayedToast(this,
                    AppConfig.formatLabel(AppConfig.describeAddress(this, latitude, longitude, 6)), 0,0);

            needsRedraw = true;

        } else if (item.getItemId() == R.id.itemPanorama_2) { // Save the View & Quit

            // Coordinates are stored as integer millionths of a degree, rounded by adding 0.5
            // before the cast: 43.558 becomes 43558000. The 1 here marks save-with-view; 0 and 2
            // below mark save-without-view and clear.
            AppConfig.showDelayedToast(this,
                    AppConfig.updatePanoramaFile(this, (int) (latitude * 1E6 + .5d), (int) (longitude * 1E6 + .5d), 0, 0, 1, walkName),0, 3000);

            setResult(RESULT_OK, resultIntent);
            finish();

        } else if (item.getItemId() == R.id.itemPanorama_3) { // Save no View & Quit

            AppConfig.showDelayedToast(this,
                    AppConfig.updatePanoramaFile(this, (int) (latitude * 1E6 + .5d), (int) (longitude * 1E6 + .5d), 0, 0, 0, walkName),0, 3000);

            setResult(RESULT_OK, resultIntent);
            finish();

        } else if (item.getItemId() == R.id.itemPanorama_4) { // Clear all Panoramas

            // Clearing takes two taps. The first only arms clearStep, which no other item resets,
            // so the second tap clears even if other items were used in between.
            if (clearStep == 0) {

                clearStep++;

                AppConfig.showDelayedToast(this, "R\u00e9p\u00e9ter l'Action pour tout Effacer !", 1,0);

            } else {
                clearStep = 0;

                AppConfig.showDelayedToast(this,
                        AppConfig.updatePanoramaFile(this, 0, 0, 0, 0, 2, walkName),0, 3000);

                setResult(RESULT_OK, resultIntent);
                finish();
            }

        } else if (item.getItemId() == R.id.itemPanorama_5) { // Chained Panoramas

            chainMode = true;

            AppConfig.showDelayedToast(this, "Cliquer pour Enchainer les Panoramas", 0,0);
        }

        // This runs after every item, as in onCreate, so the panorama is set up again with the new
        // mode and flags.
        SupportStreetViewPanoramaFragment streetViewPanoramaFragment =
                (SupportStreetViewPanoramaFragment) w()
                        .C(R.id.streetviewpanorama);

        if (streetViewPanoramaFragment != null) {
            streetViewPanoramaFragment.M(this);
        }

        return super.onOptionsItemSelected(item);
    }
}
