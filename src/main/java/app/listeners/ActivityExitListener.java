package app.listeners;

import android.content.DialogInterface;
import android.graphics.Color;

import com.lorlevia.GuidingActivity;
import com.lorlevia.MainActivity;
import com.lorlevia.StartingPointActivity;
import androidx.appcompat.app.AppCompatActivity;

// Dialog button handlers that close the hosting activity:
// mode 0: GuidingActivity; mode 1: MainActivity; other modes: StartingPointActivity.
public final class ActivityExitListener implements DialogInterface.OnClickListener {

    public final int mode;
    public final AppCompatActivity host;

    public ActivityExitListener(AppCompatActivity host, int mode) {
        this.mode = mode;
        this.host = host;
    }

    /**
     * The pressed button is ignored, so any click closes the activity. The host must be the type
     * that matches the mode, or the cast throws ClassCastException.
     */
    @Override
    public final void onClick(DialogInterface dialog, int which) {
        AppCompatActivity host = this.host;
        switch (mode) {
            // Resets the start button, paused2 and the lock index the same way the long-press stop
            // does, and closes the session as the next sensor event would, before stopGuiding()
            // (which returns the lock index to 0) and finish().
            case 0:
                GuidingActivity guiding = (GuidingActivity) host;
                guiding.startButton.setTextColor(Color.GREEN);
                guiding.paused2 = false;
                AppConfig.setLockIndex(3);
                guiding.handleRecordingState();
                guiding.stopGuiding();
                guiding.finish();
                return;
            case 1:
                MainActivity main = (MainActivity) host;
                main.finish();
                return;
            default:
                StartingPointActivity start = (StartingPointActivity) host;
                start.startButton.setTextColor(Color.GREEN);
                start.alternateGuidingLabel = false;
                start.hasPendingStart = false;
                AppConfig.setLockIndex(3);
                start.releaseResources(false);
                start.finish();
        }
    }
}
