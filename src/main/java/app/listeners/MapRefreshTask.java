/*
 * Timer task that bundles values, points and two labels for a GeoMapActivity and, when the timer
 * fires, posts a UiRunnable carrying itself onto that activity's UI thread.
 */
package app.listeners;

import com.lorlevia.GeoMapActivity;

import ui.UiRunnable;

import java.util.TimerTask;

public final class MapRefreshTask extends TimerTask {
    public final GeoMapActivity activity;
    public final float[] values;
    public final int[][] points;
    public final String title;
    public final String text;

    public MapRefreshTask( GeoMapActivity act, float[] vals, int[][] ll, String label, String label2 ) {
        activity = act;
        values = vals;
        points = ll;
        title = label;
        text = label2;
    }

    @Override
    public final void run( ) {
        activity.runOnUiThread( new UiRunnable( 12, this ) );
    }
}
