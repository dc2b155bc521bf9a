/*
 * Drives slideshow timing on the main looper. Type 0 shows the next photo and reschedules itself
 * every delaySeconds while autoPlaying is set. Any other type polls the voice player every two
 * seconds and calls playVoice when playback has stopped.
 */
package app.listeners;

import android.os.Handler;
import android.os.Looper;

import com.lorlevia.SlideShowActivity;
import com.lorlevia.VoiceRecorder;

public final class SlideTask implements Runnable {
    public final SlideShowActivity activity;

    public final int taskType;

    public SlideTask(SlideShowActivity slideShowActivity, int taskType) {
        this.taskType = taskType;
        this.activity = slideShowActivity;
    }

    @Override
    public final void run() {
        SlideShowActivity ssa = this.activity;
        switch(taskType) {
            case 0:
                ssa.showNextPhoto();
                // autoPlaying is read after the photo changes, so clearing it stops the chain but
                // the pending run still advances once; delaySeconds 5 gives a 5000 ms wait.
                if (ssa.autoPlaying) {
                    new Handler(Looper.getMainLooper()).postDelayed(
                        new SlideTask(ssa, 0), 1000L * ssa.delaySeconds
                    );
                }
                return;
            default:
                SlideShowActivity activity = this.activity;
                VoiceRecorder voiceRecorder = activity.voicePlayer;
                // The voice loop ends as soon as voicePlayer is null or soundAllowed is false.
                if (voiceRecorder != null) {
                    if (activity.soundAllowed) {
                        if (!voiceRecorder.mediaPlayer.isPlaying()) {
                            activity.playVoice();
                        }
                        new Handler(Looper.getMainLooper()).postDelayed(
                            new SlideTask(activity, 1), 2000L
                        );
                        return;
                    }
                    return;
                }
        }
    }
}
