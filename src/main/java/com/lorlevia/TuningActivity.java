/*
 * Runs a tuning screen whose value is adjusted and then saved through AppConfig. onCreate warns
 * when isTrackingActive is true and resets the shared buffer. It also posts CodedAction 18 on the
 * main looper after 10 ms, wires the up and down buttons to SettingsClickListener2 with codes 16
 * and 15, creates a TuningView and records the static start time. The menu items restart the
 * measurements, move the value by 0.05 through setZoom2, or confirm it into heightCm and
 * setAntennaHeight before finishing. A long press on the layout clears the buffer again.
 */
package com.lorlevia;

import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import androidx.activity.CodedAction;

import androidx.appcompat.app.AppCompatActivity;

import app.listeners.AppConfig;
import app.listeners.SettingsClickListener2;

public class TuningActivity extends AppCompatActivity implements View.OnLongClickListener {

    public View tuningLayout = null;

    public TuningView tuningView;

    public static final int initialLevel = 0;

    public int pendingLevel = initialLevel;

    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        setContentView(R.layout.layout_tuning);

        // Gyroscope (Orientation Level)

        if(AppConfig.isTrackingActive()) {

            // Only a warning is shown in that case; the screen still opens.
            AppConfig.showDelayedToast(this, "Gyroscope non Support\u00e9 !", Toast.LENGTH_LONG, 0);
        }

        tuningLayout = findViewById(R.id.tuning_view);

        tuningLayout.setBackgroundColor(Color.BLACK); // interdit le blanc

        // 10 millisecondes
        new Handler(Looper.getMainLooper()).postDelayed(new CodedAction(18, this), 10);

        tuningLayout.setOnLongClickListener(this);  // Reset

        AppConfig.resetBuffer(); // static

        Button increaseLevel = (Button) findViewById(R.id.button_level_up);
        Button decreaseLevel = (Button) findViewById(R.id.button_level_down);

        increaseLevel.setOnClickListener(new SettingsClickListener2(16));
        decreaseLevel.setOnClickListener(new SettingsClickListener2(15));

        tuningView = new TuningView(this);

        // startTime is static, so this launch time is shared by every TuningView.
        TuningView.startTime = System.currentTimeMillis(); // static

        AppConfig.setZoom2(AppConfig.getHeightMeters());
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.tuning, menu);
        return true;
    }

    public boolean onOptionsItemSelected(MenuItem item) {

        int id = item.getItemId();

        if (id == R.id.itemHeartFirst) { // Start Measurements

            AppConfig.showDelayedToast(this,"D\u00e9marrer les Mesures", Toast.LENGTH_SHORT, 0);

            AppConfig.resetBuffer(); // static

            AppConfig.heading = 0;
            AppConfig.bleFlags = 0;

            // Written through the instance, but the field is static, so this resets the shared
            // start time.
            tuningView.startTime = System.currentTimeMillis();

        } else if (id == R.id.itemHeartSecond) { // Level up

            AppConfig.showDelayedToast(this, "\u00c9lever le Seuil", Toast.LENGTH_SHORT, 0);

            // Passes the current getBodyWeight value plus 0.05 to setZoom2. The next item passes
            // it minus 0.05.
            AppConfig.setZoom2(AppConfig.getBodyWeight() + .05f);

        } else if (id == R.id.itemHeartThird) { // Level down

            AppConfig.showDelayedToast(this, "Baisser le Seuil", Toast.LENGTH_SHORT, 0);

            AppConfig.setZoom2(AppConfig.getBodyWeight() - .05f);

        } else if (id == R.id.itemHeartFourth) { // Confirm

            AppConfig.showDelayedToast(this, "Seuil Appliqu\u00e9", Toast.LENGTH_SHORT, 0);

            // heightCm is written while holding AppConfig.lock. Example: 1.757 is stored as 175,
            // truncated to whole hundredths, and setAntennaHeight then receives 1.75.
            synchronized (AppConfig.lock) {
                AppConfig.heightCm = (int) (AppConfig.getBodyWeight() * 100);
            }

            AppConfig.setAntennaHeight((int) (AppConfig.getBodyWeight() * 100) / 100f);

            finish();
        }

        return super.onOptionsItemSelected(item);
    }

    // OnLongClickListener callbacks

    public boolean onLongClick(View vb) {

        AppConfig.showDelayedToast(this, "Effacement Historique", Toast.LENGTH_SHORT, 0);

        AppConfig.resetBuffer(); // Static

        // Returning false leaves the long press unconsumed.
        return false;
    }
}
