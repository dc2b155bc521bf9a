package charts;

import android.bluetooth.BluetoothDevice;

import com.lorlevia.GraphicActivity;
import com.lorlevia.GraphicView;

import app.listeners.ActivityDelayTask;
import app.listeners.AppConfig;
import app.listeners.BleScanCallback;
import app.listeners.DeviceListAdapter;

/**
 * UI-thread steps posted by background callers. Code 3 (ActivityDelayTask, every 2 s): moves the
 * graph cursor of GraphicActivity to the record of the time being replayed, the audio position
 * when audio is synchronised, else the replay time kept in data[0]. Code 4
 * (BleScanCallback): adds the advertised device to ScanBleActivity's list.
 */
public final class ChartUpdateRunnable implements Runnable {
    public final Object owner;
    public final int code;
    public final Object data;

    public ChartUpdateRunnable(Object owner, int code, Object data) {
        this.owner = owner;
        this.code = code;
        this.data = data;
    }

    @Override
    public final void run() {
        switch (code) {
            case 3: {
                GraphicActivity activity = (GraphicActivity) ((ActivityDelayTask) owner).activity;
                int[] ticks = (int[]) data;
                GraphicView view = (GraphicView) activity.graphView;
                long target = view.aller ? activity.startTimeTo : activity.startTimeFrom;
                if (activity.audioSynced && activity.audioPlayer != null) {
                    target += activity.audioPlayer.getCurrentPosition();
                } else {
                    // data[0]: replay time in ms from the start of the way, taken from the cursor
                    // offset at the first tick, then 2 s more at each tick.
                    if (ticks[0] == 0) {
                        synchronized (AppConfig.lock) {
                            ticks[0] = AppConfig.indexOffset;
                        }
                    }
                    target += ticks[0];
                    ticks[0] += 2000;
                }
                // Step forward until the cursor record reaches the target time or stops moving.
                long time = view.get_Ref_UTC_Date(), previous;
                do {
                    if (time >= target) break;
                    previous = time;
                    view.navigate(activity.primaryPath, 0, activity.secondaryPath, false);
                    time = view.get_Ref_UTC_Date();
                } while (time != previous);
                view.postInvalidate();
                if (GraphicActivity.keepVideo) {
                    activity.showVideoIfAvailable();
                }
                break;
            }
            default: {
                DeviceListAdapter adapter = ((BleScanCallback) owner).activity.deviceAdapter;
                BluetoothDevice device = (BluetoothDevice) data;
                if (!adapter.devices.contains(device)) {
                    adapter.devices.add(device);
                    adapter.notifyDataSetChanged();
                }
                break;
            }
        }
    }
}
