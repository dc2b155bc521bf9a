/*
 * Timer task that, when it fires on the timer thread, acts according to mode: for modes 0 and 1 it
 * hands a CodedAction, built from a code and this task, to the target activity's UI thread;
 * otherwise it may take a camera picture.
 */
package app.listeners;

import androidx.activity.CodedAction;

import com.lorlevia.SensorActivity;
import com.lorlevia.WalkingActivity;

import java.util.TimerTask;

/**
 * mode fixes the type of target: 0 TrackReportTask, 1 SensorActivity, any other value
 * WalkingActivity. A mismatch throws ClassCastException.
 */
public final class DelayedUiTask extends TimerTask {

    public final int mode;
    public final Object target;

    public DelayedUiTask(int mode, Object target) {
        this.mode = mode;
        this.target = target;
    }

    @Override
    public void run() {
        switch (mode) {
            case 0:
                Runnable gettingB = new CodedAction(12, this);
                ((TrackReportTask) target).displayActivity.runOnUiThread(gettingB);
                break;
            case 1:
                gettingB = new CodedAction(16, this);
                ((SensorActivity) target).runOnUiThread(gettingB);
                break;
            default:
                // The picture is taken only while leavingActivity is true; WalkingClickListener
                // clears that flag before it starts another screen.
                if (((WalkingActivity) target).leavingActivity) {
                    ((WalkingActivity) target).camera.takePicture(null, null,
                            WalkingActivity.walkingHelper);
                }
                break;
        }
    }
}
