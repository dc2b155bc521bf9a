/*
 * Holds a device row's name and address views, kept in the row's tag.
 */
package app.listeners;

import android.widget.TextView;

public final class DeviceViewHolder {
	public TextView nameView;
	public TextView addressView;
}
