/*
 * Turns each Bluetooth LE scan result into a ChartUpdateRunnable, built from this callback, the
 * fixed code 4 and the found device, and queues it on the activity's UI thread. The signal
 * strength and the scan record are dropped.
 */
package app.listeners;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;

import com.lorlevia.ScanBleActivity;

import charts.ChartUpdateRunnable;

public final class BleScanCallback implements BluetoothAdapter.LeScanCallback {
	public final ScanBleActivity activity;
	public BleScanCallback(ScanBleActivity context) {
		activity = context;
	};
	
	@Override
	public void onLeScan(BluetoothDevice device, int rssi_unused, byte[] scanRecord_unused) {
		// mettre un runnable dans le MainLooper de l'UI Thread
        ChartUpdateRunnable command = new ChartUpdateRunnable((BleScanCallback) this, 4, device);
		activity.runOnUiThread(command);
	}
}
