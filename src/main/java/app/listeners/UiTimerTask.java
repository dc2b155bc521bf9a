/*
 * Timer task for DisplayActivity that, on each run on the timer thread, moves work to the
 * activity's UI thread by posting a CodedAction with code 10 when mode is 0 and code 11 for any
 * other mode.
 */
package app.listeners;

import androidx.activity.CodedAction;

import com.lorlevia.DisplayActivity;

import java.util.TimerTask;

public final class UiTimerTask extends TimerTask {

    public final DisplayActivity activity;
    public final int mode;

    public UiTimerTask(DisplayActivity activity, int mode) {
        this.mode = mode;
        this.activity = activity;
    }

    @Override
    public void run() {
        switch (mode) {
            case 0:
                Runnable task = new CodedAction(10, this);
                activity.runOnUiThread(task);
                break;
            default:
                task = new CodedAction(11, this);
                activity.runOnUiThread(task);
                break;
        }
    }
}
