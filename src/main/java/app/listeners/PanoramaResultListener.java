package app.listeners;

import android.content.Intent;

import androidx.activity.result.a_2;
import androidx.activity.result.b;

import com.lorlevia.PanoramaActivity;

public final class PanoramaResultListener implements b {

    public final PanoramaActivity activity;

    public PanoramaResultListener(PanoramaActivity activity) {
        this.activity = activity;
    }

    // The returned result is not used
    @Override
    public void e(Object result) {
        // The cast throws ClassCastException for any other result type.
        a_2 activityResult = (a_2) result;
        Intent intent = PanoramaActivity.resultIntent;
        activity.getClass();
    }

}
