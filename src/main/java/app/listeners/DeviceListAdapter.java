/*
 * Backs a list view of Bluetooth devices. Rows are inflated once from a device layout, and their
 * two text views are cached in a DeviceViewHolder stored as the row's tag. Reused rows are
 * refilled with the device's name and address. Nothing here adds to devices, so callers fill that
 * public list.
 */
package app.listeners;

import android.bluetooth.BluetoothDevice;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.lorlevia.R;

import java.util.ArrayList;

public final class DeviceListAdapter extends BaseAdapter {
	public final LayoutInflater inflater;
	/**
	 * Untyped list. getView casts each entry to BluetoothDevice, so any other object stored here
	 * throws ClassCastException when its row is drawn.
	 */
	public final ArrayList devices = new ArrayList();
	
	public DeviceListAdapter(LayoutInflater from) {
		inflater = from;
	}
	
	@Override
	public int getCount() {
		return devices.size();
	}
	
	@Override
	public Object getItem(int rank) {
		return devices.get(rank);
	}
	
	@Override
	public long getItemId(int rank) {
		// Ids are positions, so they shift when entries are inserted or removed.
		return rank;
	}
	
	@Override
	public View getView(int rank, View recycledView, ViewGroup container) {
		DeviceViewHolder holder;
		View rowView;
		if(recycledView == null) {
			// Because a root is given, inflate attaches the layout to the new LinearLayout and
			// returns that wrapper as the row. The text views are looked up and colored once here,
			// and the tagged holder lets recycled rows skip findViewById.
			rowView = inflater.inflate(R.layout.layout_ble_device, new LinearLayout(container.getContext()));
            holder = new DeviceViewHolder();
            holder.addressView = (TextView) rowView.findViewById(R.id.device_address);
            holder.nameView = (TextView) rowView.findViewById(R.id.device_name);
			holder.nameView.setTextColor(Color.YELLOW);
			holder.addressView.setTextColor(Color.CYAN);
			rowView.setTag(holder);
		} else {
			rowView = recycledView;
			holder = (DeviceViewHolder) recycledView.getTag();
		}
		BluetoothDevice device = (BluetoothDevice) devices.get(rank);
		try {
			String deviceName = device.getName();
            // A null or empty name falls back to a fixed label, so unnamed sensors still get a
            // visible line.
            if(deviceName == null || deviceName.length() == 0) deviceName = "Senseur Inconnu";
            holder.nameView.setText(deviceName);
			holder.addressView.setText(device.getAddress());
		} catch(SecurityException exc) {
			exc.printStackTrace();
			TelemetryUtils.showDelayedToast(rowView.getContext(), "Pas de Bluetooth !", Toast.LENGTH_LONG, 0);
		}
		return rowView;
	}
}
