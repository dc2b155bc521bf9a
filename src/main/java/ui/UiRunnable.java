package ui;

import app.listeners.ActivityDelayTask;
import app.listeners.MapRefreshTask;

import com.lorlevia.GeoMapActivity;

/**
 * Map work posted to GeoMapActivity's UI thread by its timer tasks: code 12 shows the position
 * that MapRefreshTask carries, code 14 the live screen's current position (ActivityDelayTask).
 */
public final class UiRunnable implements Runnable {
    public final int code;
    public final Object task;

    public UiRunnable(int code, Object task) {
        this.code = code;
        this.task = task;
    }

    @Override
    public final void run() {
        switch (code) {
            case 12:
                MapRefreshTask refresh = (MapRefreshTask) task;
                refresh.activity.showPosition(refresh.values, refresh.points, refresh.title, refresh.text);
                break;
            default:
                ActivityDelayTask delay = (ActivityDelayTask) task;
                ((GeoMapActivity) delay.activity).refreshPosition((String) delay.data);
                break;
        }
    }
}
