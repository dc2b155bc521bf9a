/*
 * Handles dialog button clicks for WalkingActivity: the action fixed at construction picks the
 * effect, and the clicked button is ignored. Some actions close the screen, stop guidance, set the
 * trajectory title from static status text or open EditActivity through the activity's launcher.
 */
package app.listeners;

import android.content.DialogInterface;
import android.content.Intent;

import com.lorlevia.EditActivity;
import com.lorlevia.WalkingActivity;

public final class WalkingDialogClickListener implements DialogInterface.OnClickListener {
    /**
     * Fixed per listener instance; the `which` argument never changes the outcome.
     */
    public final int action;
    public final WalkingActivity activity;

    public WalkingDialogClickListener(WalkingActivity activity, int action) {
        this.action = action;
        this.activity = activity;
    }

    @Override
    public final void onClick(final DialogInterface dialogInterface, final int which) {
        WalkingActivity activity = this.activity;
        // 0 closes the activity, 1 stops recording and leaves the screen, 2 and 3 apply the status text as the
        // trajectory title, and any other value opens the editor.
        switch (action) {
            case 1 : {
                activity.startButton.setTextColor(-16711936);
                // Clears guiding mode and sets lock index 3 before updateGuidance(false), so
                // guidance is updated after both are set.
                activity.guidingMode = false;
                AppConfig.setLockIndex(3);
                activity.updateGuidance(false);
                return;
            }
            case 2 : {
                // Copies the static status text into the static title, which is shared by all
                // WalkingActivity instances, before formatting it for the window title.
                WalkingActivity.trajectoryTitle = WalkingActivity.statusText;
                activity.setTitle(AppConfig.formatLabel(WalkingActivity.trajectoryTitle));
                activity.setTrajectoryMode(activity.trajectoryDir);
                // Setting langMode (resume the stored file) is the only difference from action 3.
                AppConfig.langMode = 1;
                return;
            }
            case 3 : {
                WalkingActivity.trajectoryTitle = WalkingActivity.statusText;
                activity.setTitle(AppConfig.formatLabel(WalkingActivity.trajectoryTitle));
                activity.setTrajectoryMode(activity.trajectoryDir);
                return;
            }
            case 0 : {
                activity.finish();
                return;
            }
            default : {
                final Intent intent = new Intent(activity.getApplicationContext(), EditActivity.class);
                intent.putExtra("Text", "");
                intent.putExtra("M", "X");
                // The static flag is raised before the editor is launched.
                WalkingActivity.editorOpen = true;
                activity.editLauncher.launch(intent);
                return;
            }
        }
    }
}
