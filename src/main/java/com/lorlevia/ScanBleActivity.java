/*
 * Scans for Bluetooth Low Energy devices and returns the one the user taps to the calling
 * activity. onCreate checks for BLE support and gets the adapter from BluetoothManager, finishing
 * at once when none is available. Otherwise it launches the system enable request through
 * enableBluetoothLauncher, whose result goes to an ActivityResultDispatcher. A scan starts only
 * from the menu: a fresh DeviceListAdapter is attached, BleScanCallback receives the results, and
 * a CodedAction is posted on scanHandler to run 10 s later. A tap stops the scan, returns the
 * device address and name as the UUID and NAME extras, disables Bluetooth and finishes.
 */
package com.lorlevia;

import app.input.ActivityResultDispatcher;

import text.TextFormatter;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothManager;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import androidx.activity.CodedAction;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.appcompat.app.AppCompatActivity;

import app.listeners.BleScanCallback;
import app.listeners.DeviceListAdapter;
import app.listeners.AppConfig;

/**
 * Bluetooth Low Energy
 */
public class ScanBleActivity extends AppCompatActivity implements AdapterView.OnItemClickListener {

    public BluetoothAdapter bluetoothAdapter;
    public Handler scanHandler;
    public LayoutInflater layoutInflater;
    public ListView deviceList;
    public DeviceListAdapter deviceAdapter;
    /**
     * Final, so the same callback object goes to both startLeScan and stopLeScan. Stopping a scan
     * requires the instance that started it.
     */
    public final BleScanCallback scanCallback = new BleScanCallback(this);
    /**
     * Registered as a field initializer, so registration happens before the activity starts. The
     * result is dispatched with code 5.
     */
    public final ActivityResultLauncher enableBluetoothLauncher = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), new ActivityResultDispatcher(this, 5));
    public static final int defaultFlag = 0;

    private static final int scanPeriod = 10000; // Millisecs.

    /**
     * Starts or stops an LE scan and rebuilds the options menu either way. A SecurityException is
     * printed and reported by a toast instead of propagating.
     */
    public void setScanning (boolean start) {

        if (start) {

            // Posted before startLeScan is called, so CodedAction 15 is queued for scanPeriod even
            // when the scan then throws.
            scanHandler.postDelayed(new CodedAction(15, this), scanPeriod); // ScanPeriod 10 s.

            try {
                bluetoothAdapter.startLeScan(scanCallback);
            } catch (SecurityException e){e.printStackTrace();
                AppConfig.showDelayedToast(this.getApplicationContext(),"Pas de Bluetooth !", Toast.LENGTH_LONG, 0);
            }

        } else {

            try {
                bluetoothAdapter.stopLeScan(scanCallback);
            } catch (SecurityException e) {e.printStackTrace();
                AppConfig.showDelayedToast(this.getApplicationContext(),"Pas de Bluetooth !", Toast.LENGTH_LONG, 0);
            }
        }

        invalidateOptionsMenu();
    }

    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        setContentView(R.layout.layout_ble_scan);

        findViewById(R.id.ble_layout).setBackgroundColor(Color.BLACK); // BLE

        layoutInflater = getLayoutInflater();

        deviceList = (ListView) findViewById(R.id.list_ble);

        AppConfig.showDelayedToast(this, "Bluetooth Scan en Cours", 0, 8000);

        scanHandler = new Handler();

        // Both branches begin with a null adapter. The adapter is set only when BLE is supported,
        // the BluetoothManager exists and getAdapter returns one.
        if (! getPackageManager().hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE)) {

            bluetoothAdapter = null;

            AppConfig.showDelayedToast(this, "Bluetooth Low Energy non Support\u00e9 !", Toast.LENGTH_LONG, 2000);

        } else {

            bluetoothAdapter = null;

            AppConfig.showDelayedToast(this, "Bluetooth Low Energy Support\u00e9", 2, 2000);

            BluetoothManager BManager = (BluetoothManager) getSystemService(BLUETOOTH_SERVICE);

            if (BManager != null) {
                try {

                    // Initializes Bluetooth adapter.
                    bluetoothAdapter = BManager.getAdapter();

                } catch (NullPointerException e) {
                    e.printStackTrace();

                    AppConfig.showDelayedToast(this,"Pas de Bluetooth !", Toast.LENGTH_LONG, 0);
                }
            }
        }

        // Checks if Bluetooth is supported on the device.
        if (bluetoothAdapter == null) {
                // Without an adapter the activity ends at once and never asks to enable Bluetooth.
                finish();
                return;
        } else {
            // Ensures Bluetooth is enabled on the device.  If Bluetooth is not currently enabled,
            // fire an intent to display a dialog asking the user to grant permission to enable it.

            Intent enableBluetoothIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);

            try { // SecurityException
                // The system dialog's outcome goes to the ActivityResultDispatcher registered with
                // enableBluetoothLauncher. Scanning itself waits for a menu item.
                enableBluetoothLauncher.launch(enableBluetoothIntent);

            } catch (SecurityException e) {e.printStackTrace();
                AppConfig.showDelayedToast(this,"Pas de Bluetooth !", Toast.LENGTH_LONG, 0);
            }
        }
    }
    // On Select Item
    public void onItemClick(AdapterView parent, View view, int position, long id) {

        // The tapped position indexes the adapter's devices list. A null entry ends the tap
        // without producing any result.
        final BluetoothDevice pairedDevice = (BluetoothDevice) deviceAdapter.devices.get(position);

        if (pairedDevice == null) return;

        // The scan is stopped and all pending handler work, including the CodedAction posted by
        // setScanning, is removed before the result is built. scanHandler is then cleared, and
        // onDestroy checks for that.
        setScanning(false);

        if (scanHandler != null) scanHandler.removeCallbacksAndMessages(null);
        scanHandler = null;

        String deviceName = "";

        try { // SecurityException
            // getName can throw SecurityException or return null. After an exception the name
            // stays empty; after a null the preferences toast below is skipped.
            deviceName = pairedDevice.getName();

        } catch (SecurityException e) {
            e.printStackTrace();
            AppConfig.showDelayedToast(this.getApplicationContext(), "Pas de Bluetooth !", Toast.LENGTH_LONG, 0);
        }

        Intent select = new Intent();
        // The device address is sent under the key UUID, and the name under NAME.
        select.putExtra("UUID", pairedDevice.getAddress());
        select.putExtra("NAME", deviceName);

        AppConfig.showDelayedToast(this, TextFormatter.formatName(new StringBuilder(), deviceName," S\u00e9lectionn\u00e9"),
                Toast.LENGTH_SHORT, 0);

        if (deviceName != null)
            AppConfig.showDelayedToast(this, "\u00e0 Sauver dans les Pr\u00e9f\u00e9rences",
                    Toast.LENGTH_LONG, 2000);

        setResult(RESULT_OK, select);
        AppConfig.disableBluetooth(this, bluetoothAdapter);

        finish();
    }

    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.scan_ble, menu);

        return true;
    }

    public void onDestroy() {

        super.onDestroy();

        // Pending handler work is cancelled first. setScanning then stops any scan, which also
        // invalidates the menu.
        if (scanHandler != null) scanHandler.removeCallbacksAndMessages(null);

        if (bluetoothAdapter != null) setScanning(false);

        AppConfig.disableBluetooth(this, bluetoothAdapter);
   }

    public boolean onOptionsItemSelected(MenuItem item) {

        int id = item.getItemId();

        // Both ids start a scan. Any running scan is stopped before the list gets a new empty
        // adapter, then scanning restarts and taps are routed to onItemClick.
        if (id == R.id.action_settings || id == R.id.itemParamBleFirst) {

            AppConfig.showDelayedToast(this, "Recherche de Senseurs", Toast.LENGTH_SHORT, 0);

            setScanning(false);

            deviceAdapter = new DeviceListAdapter(layoutInflater);
            deviceList.setAdapter(deviceAdapter);

            setScanning(true);

            deviceList.setOnItemClickListener(this);

        } else if (id == R.id.itemParamBleSecond) {

            AppConfig.disableBluetooth(this, bluetoothAdapter);
            finish();
        }

        return super.onOptionsItemSelected(item);
    }
}
