/*
 * Handles long presses on StartingPointActivity. clickType 0 toggles the static voice-announcement
 * flag, and any other value toggles the guiding mode that also drives StartingPointClickListener's
 * label and its User_Track choice. Each branch returns true, consuming the press.
 */
package app.listeners;

import android.graphics.Color;
import android.view.View;
import android.widget.Toast;

import com.lorlevia.R;
import com.lorlevia.StartingPointActivity;

public final class StartingPointLongClickListener implements View.OnLongClickListener {
    public final StartingPointActivity activity;

    public final int clickType;

    public StartingPointLongClickListener(StartingPointActivity startingPointActivity, int clickType) {
        this.clickType = clickType;
        this.activity = startingPointActivity;
    }

    @Override
    public final boolean onLongClick(View view) {
        String message;
        StartingPointActivity startingPointActivity = this.activity;
        switch (clickType) {
            case 0:
                /* canal vocal */
                boolean launchingInit = StartingPointActivity.launchingInit;
                // voiceEnabled is static, so the choice applies to every StartingPointActivity
                // instance.
                if (StartingPointActivity.voiceEnabled) {
                    StartingPointActivity.voiceEnabled = false;
                    message = "Sans Annonce Vocale";
                    AppConfig.showDelayedToast(
                            startingPointActivity, message, Toast.LENGTH_SHORT, 0);
                    return true;
                }
                StartingPointActivity.voiceEnabled = true;
                message = "Avec Annonce Vocale";
                AppConfig.showDelayedToast(
                        startingPointActivity, message, Toast.LENGTH_SHORT, 0);
                return true;
            default:
                // Turning the mode on shows button_title_guiding_5 in red, marks a start as
                // pending, and resets the pending count, lap count and trip distance, with lock
                // index 1.
                if (!startingPointActivity.alternateGuidingLabel) {
                    startingPointActivity.startButton.setText(R.string.button_title_guiding_5);
                    startingPointActivity.startButton.setTextColor(Color.RED);
                    startingPointActivity.alternateGuidingLabel = true;
                    startingPointActivity.hasPendingStart = true;
                    AppConfig.setPendingCount(0);
                    AppConfig.setLapCount(0);
                    AppConfig.setTripDistance(0.0F);
                    AppConfig.setLockIndex(1);
                } else {
                    // Turning the mode off only recolours the button green, and the text set when
                    // switching on stays. Lock index becomes 3 and the pending count is cleared,
                    // while lap count and trip distance keep their values.
                    startingPointActivity.startButton.setTextColor(
                            Color.GREEN);
                    startingPointActivity.alternateGuidingLabel = false;
                    startingPointActivity.hasPendingStart = false;
                    AppConfig.setLockIndex(3);
                    AppConfig.setPendingCount(0);
                }
                return true;
        }
    }

}
