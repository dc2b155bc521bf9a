/*
 * Timer task that moves work from the timer thread onto an activity's UI thread: kind 0 posts a
 * UiRunnable carrying this task on a GeoMapActivity, and any other kind posts a
 * ChartUpdateRunnable with data as int[] on a GraphicActivity.
 */
package app.listeners;

import com.lorlevia.GeoMapActivity;
import com.lorlevia.GraphicActivity;

import androidx.appcompat.app.AppCompatActivity;
import charts.ChartUpdateRunnable;
import ui.UiRunnable;

import java.util.TimerTask;

public final class ActivityDelayTask extends TimerTask {
    public final int kind;
    public final AppCompatActivity activity;
    public final Object data;

    public ActivityDelayTask( AppCompatActivity act, Object d, int k ) {
        kind = k;
        activity = act;
        data = d;
    }

    @Override
    public final void run( ) {
        // The activity and data passed in must match kind, or the casts below throw
        // ClassCastException.
        switch (kind) {
            case 0:
                ((GeoMapActivity) activity).runOnUiThread( new UiRunnable( 14, this ) );
                break;
            default:
                ((GraphicActivity) activity).runOnUiThread(
                        new ChartUpdateRunnable( this, 3, (int[]) data ) );
                break;
        }
    }
}
