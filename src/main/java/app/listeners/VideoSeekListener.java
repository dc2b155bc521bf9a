package app.listeners;

import android.view.View;
import android.widget.VideoView;

import com.lorlevia.GraphicActivity;

/**
 * Gère les clics sur les boutons d'avance/retour rapide (30s) dans la VideoView.
 * Direction : 0 = avancer, autre = reculer.
 */
public final class VideoSeekListener implements View.OnClickListener {

    public final GraphicActivity activity;
    public final int direction;

    public VideoSeekListener(GraphicActivity activity, int direction) {
        this.direction = direction;
        this.activity = activity;
    }

    @Override
    public final void onClick(View view) {
        // Only 0 seeks forward; every other value, negative or positive, seeks back 30000 ms from
        // the current position.
        switch (direction) {
            case 0:
                // Avancer de 30s
                activity.videoView.seekTo(activity.videoView.getCurrentPosition() + 30000);
                // Records the sign of the last jump for the activity: 1 forward, -1 back.
                activity.seekDirection = 1;
                break;
            default:
                // Reculer de 30s
                activity.videoView.seekTo(activity.videoView.getCurrentPosition() - 30000);
                activity.seekDirection = -1;
                break;
        }
    }
}
