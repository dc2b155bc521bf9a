/*
 * Dialog button handler that removes the recording for the current time label and trajectory
 * direction and, when asked, finishes the walking activity.
 */
package app.listeners;

import android.content.DialogInterface;

import com.lorlevia.WalkingActivity;

import java.io.File;

/**
 * Handles confirmation when deleting the walk's .3gp recording.
 */
public final class DeleteConfirmListener implements DialogInterface.OnClickListener {
    public final WalkingActivity activity;
    public final boolean finishOnDelete;

    public DeleteConfirmListener(WalkingActivity activity, boolean shouldFinish) {
        this.activity = activity;
        this.finishOnDelete = shouldFinish;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // The path joins the base folder, the region data path, the time label and the suffix for
        // trajectoryDir; the pressed button is not checked.
        String filePath = AppConfig.getBaseFolder().getAbsolutePath()
                + AppConfig.buildDataPath(AppConfig.getRegionDir())
                + AppConfig.getTimeLabel() + AppConfig.recordSuffix(activity.trajectoryDir) + ".3gp";
        File target = new File(filePath);
        if (target.exists()) {
            boolean deleted = target.delete();
            // A missing file or a failed delete leaves the activity open.
            if (deleted && finishOnDelete) {
                activity.finish();
            }
        }
    }
}
