/*
 * Long-press handler shared by several screens, where kind picks both the activity type that
 * target is cast to and the action. Kind 0 switches display refresh between manual and automatic,
 * 1 restarts audio or time scanning on the graph, 2 switches the file name style, 3 starts or
 * stops the slide show, and any other value only reports an unimplemented function. A target of
 * the wrong type for kind throws ClassCastException, and a false result leaves the long press
 * unconsumed.
 */
package app.listeners;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

import com.lorlevia.DisplayActivity;
import com.lorlevia.GraphicActivity;
import com.lorlevia.GraphicView;
import com.lorlevia.SelectFileActivity;
import com.lorlevia.SlideShowActivity;
import com.lorlevia.VideoShowActivity;

import androidx.appcompat.app.AppCompatActivity;

import java.io.File;
import java.util.Timer;

public final class LongClickHandler implements View.OnLongClickListener {

    public final AppCompatActivity target;
    public final int kind;

    public LongClickHandler(AppCompatActivity target, int discriminator) {
        this.kind = discriminator;
        this.target = target;
    }

    @Override
    public boolean onLongClick(View v) {
        switch (kind) {
            case 0: {
                DisplayActivity activity = (DisplayActivity) target;
                // Display mode 5 always takes the manual branch, even when refresh is already off.
                if (activity.refreshEnabled || activity.displayMode == 5) {
                    AppConfig.showDelayedToast(activity.getApplicationContext(),
                            "Manuel", 0, 0);
                    // refreshTimer is static, so every DisplayActivity shares it; a cancelled
                    // Timer cannot be rescheduled, which is why the automatic branch creates a new
                    // one.
                    if (DisplayActivity.refreshTimer != null) {
                        DisplayActivity.refreshTimer.purge();
                        DisplayActivity.refreshTimer.cancel();
                    }
                    activity.refreshEnabled = false;
                } else {
                    AppConfig.showDelayedToast(activity.getApplicationContext(),
                            "Automatique", 0, 0);
                    activity.refreshEnabled = true;
                    DisplayActivity.refreshTimer = new Timer();
                    // Runs a UiTimerTask in mode 0 at once and then every 1000 ms.
                    DisplayActivity.refreshTimer.schedule(
                            new UiTimerTask(activity, 0), 0, 1000);
                }
                return true;
            }
            case 1: {
                GraphicActivity activity = (GraphicActivity) target;
                // Any running scan timer and any playback are stopped before a new scan is set up.
                if (activity.syncTimer != null) {
                    activity.syncTimer.purge();
                    activity.syncTimer.cancel();
                }
                if (activity.audioPlayer != null) {
                    activity.audioPlayer.stop();
                }
                // The rest runs only when a player object exists; the player is released and
                // replaced only if the recording file is found.
                if (activity.audioPlayer != null) {
                    int offsetMillis;
                    // indexOffset is read while holding AppConfig.lock, and only the local copy is
                    // used from then on.
                    synchronized (AppConfig.lock) {
                        offsetMillis = AppConfig.indexOffset;
                    }
                    GraphicView graphView = (GraphicView) activity.graphView;
                    // Forward (aller) gives suffix mode 3 when trackIndex is 3 and 1 otherwise,
                    // and the backward direction gives 2; for example aller with trackIndex 0
                    // selects 1.
                    int mode = graphView.aller
                            ? (GraphicActivity.trackIndex == 3 ? 3 : 1)
                            : 2;
                    activity.videoPath = AppConfig.getBaseFolder().getAbsolutePath()
                            + AppConfig.buildDataPath(AppConfig.getRegionDir())
                            + AppConfig.normalizeFileName(AppConfig.getTimeLabel())
                            + AppConfig.recordSuffix(mode) + ".3gp";
                    File audioFile = new File(activity.videoPath);
                    boolean inRange;
                    if (audioFile.exists()) {
                        activity.audioPlayer.release();
                        activity.audioPlayer = AppConfig.createPlayer(activity.videoPath);
                        // Modes 1 and 3 compare the graph's To duration and mode 2 its From
                        // duration; the track is playable only when that value is below the audio
                        // length.
                        inRange = (mode == 1 || mode == 3)
                                ? ((GraphicView) activity.graphView).getDuration_To() < activity.audioPlayer.getDuration()
                                : ((GraphicView) activity.graphView).getDuration_From() < activity.audioPlayer.getDuration();
                    } else {
                        inRange = false;
                    }
                    if (audioFile.exists() && inRange) {
                        int duration = activity.audioPlayer.getDuration();
                        // An offset past the end, say 90000 ms on a 60000 ms recording, is reset
                        // to 0 with a warning, so playback starts at the beginning.
                        if (offsetMillis > duration) {
                            AppConfig.showDelayedToast(activity,
                                    "Audio Non Synchronisable !", 0, 0);
                            offsetMillis = 0;
                        }
                        activity.audioPlayer.seekTo(offsetMillis);
                        activity.audioPlayer.start();
                        StringBuilder buf = new StringBuilder("Audio Locale : ");
                        Context ctx;
                        // Both branches build the same text except for the start time: startTimeTo
                        // for the forward direction, startTimeFrom otherwise, each plus the
                        // offset.
                        if (((GraphicView) activity.graphView).aller) {
                            ctx = v.getContext();
                            buf.append(AppConfig.declination).append(" % à ");
                            buf.append(activity.timeFormat.format(
                                    activity.startTimeTo + offsetMillis));
                        } else {
                            ctx = v.getContext();
                            buf.append(AppConfig.declination).append(" % à ");
                            buf.append(activity.timeFormat.format(
                                    activity.startTimeFrom + offsetMillis));
                        }
                        AppConfig.showDelayedToast(ctx, buf.toString(), 0, 0);
                        AppConfig.showDelayedToast(v.getContext(), "Scanner Audio", 2, 3000);
                        // With audio synced the screen may turn off; the time-only scans below
                        // keep it on.
                        activity.audioSynced = true;
                        AppConfig.keepScreenOn = false;
                        activity.startSyncTimer();
                    } else if (activity.audioSyncState == 1) {
                        AppConfig.showDelayedToast(v.getContext(),
                                "Scanner Temporel", 2, 3000);
                        AppConfig.keepScreenOn = true;
                        activity.audioSynced = false;
                        activity.startSyncTimer();
                    } else if (activity.audioSyncState == 2) {
                        AppConfig.keepScreenOn = true;
                        activity.audioSynced = false;
                        activity.startSyncTimer();
                    }
                    activity.graphView.postInvalidate();
                }
                return false;
            }
            case 2: {
                SelectFileActivity activity = (SelectFileActivity) target;
                // The toast names the mode being switched to, because it is chosen before fullNameMode
                // flips.
                AppConfig.showDelayedToast(activity.getApplicationContext(),
                        activity.fullNameMode ? "Avec Nom Réduit" : "Avec Nom Complet", 0, 0);
                activity.fullNameMode = !activity.fullNameMode;
                return true;
            }
            case 3: {
                SlideShowActivity activity = (SlideShowActivity) target;
                // Names of at least 20 characters are checked for "pano" just before their last 20
                // characters, as in "xpano" followed by 20 characters; shorter names skip the
                // check.
                if (activity.currentFileName.length() >= 20
                        && activity.currentFileName.substring(0,
                        activity.currentFileName.length() - 20).endsWith("pano")) {
                    AppConfig.showDelayedToast(v.getContext(),
                            "Fonction Non Implémentée !", 0, 0);
                    return false;
                }
                if (!activity.autoPlaying) {
                    activity.autoPlaying = true;
                    // The counters restart, with fileIndex at -1, before the first SlideTask runs.
                    SlideShowActivity.shownCount = 0;
                    SlideShowActivity.fileIndex = -1;
                    AppConfig.showDelayedToast(v.getContext(),
                            "Appui Long : Retour en Manuel", 0, 0);
                    // The first slide change is posted on the main thread after delaySeconds,
                    // computed as long milliseconds, so 5 seconds gives 5000.
                    new Handler(Looper.getMainLooper()).postDelayed(
                            new SlideTask(activity, 0), activity.delaySeconds * 1000L);
                } else {
                    // Leaving automatic mode also turns looping on and leaves full screen.
                    activity.autoPlaying = false;
                    activity.loopEnabled = true;
                    AppConfig.showDelayedToast(v.getContext(),
                            "Fin Mode Automatique", 0, 0);
                    activity.fullScreen = false;
                }
                return false;
            }
            default: {
                VideoShowActivity activity = (VideoShowActivity) target;
                AppConfig.showDelayedToast(activity, "Fonction Non Implémentée !", 0, 0);
                return false;
            }
        }
    }
}
