/*
 * Steps the static VideoShowActivity.speedIndex through 1..maxIndex with wrap-around, up for
 * actionType 0 and down otherwise, then refreshes the playback speed.
 */
package app.listeners;

import android.view.View;

import com.lorlevia.VideoShowActivity;

public final class VideoSpeedClickListener implements View.OnClickListener {
    public final VideoShowActivity activity;
    public final int actionType;

    public VideoSpeedClickListener(VideoShowActivity videoShowActivity, int actionType) {
        this.actionType = actionType;
        this.activity = videoShowActivity;
    }

    @Override
    public final void onClick(View view) {
        VideoShowActivity vsa = this.activity;
        switch (actionType) {
            case 0:
                short si = VideoShowActivity.speedIndex;
                // Stepping up from maxIndex wraps to 1; with maxIndex 4, 3→4 and then 4→1.
                VideoShowActivity.speedIndex = si != VideoShowActivity.maxIndex ? (short) (si + 1) : (short) 1;
                vsa.refreshSpeed();
                return;
            default:
                short i = VideoShowActivity.speedIndex;
                // Stepping down from 1 or below wraps to maxIndex, so 1→4 when maxIndex is 4.
                VideoShowActivity.speedIndex = i > 1 ? (short) (i - 1) : VideoShowActivity.maxIndex;
                vsa.refreshSpeed();
        }
    }

}
