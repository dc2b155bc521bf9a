/*
 * Plays one after another the .mp4 files of the trip's data folder whose names start with the trip
 * name and have one of two accepted lengths, up to the count passed in the intent. onCreate lists
 * and sorts the folder and starts the first video. Each onCompletion clears the player reference
 * and calls showNextVideo, while onPrepared keeps the new MediaPlayer so that refreshSpeed can
 * apply the speed chosen with the two buttons. Only the first video starts at
 * AppConfig.indexOffset, read under AppConfig.lock.
 */
package com.lorlevia;

import android.content.Intent;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.Bundle;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.VideoView;

import androidx.appcompat.app.AppCompatActivity;

import java.io.File;
import java.util.Arrays;
import java.util.Locale;

import app.listeners.AppConfig;
import app.listeners.LongClickHandler;
import app.listeners.VideoSpeedClickListener;

/**
 * Diaporama Vidéo d'un Trajet : les vidéos (.mp4) du trajet à la suite, vitesse réglable.
 */
public class VideoShowActivity extends AppCompatActivity
        implements MediaPlayer.OnPreparedListener, MediaPlayer.OnCompletionListener {

    /** Nom de la vidéo en cours */
    public static String currentVideo = "";

    /** Vitesse de lecture : libellé, rang (1..maxIndex) dans speeds */
    public static String speedLabel = "x1.0";
    /**
     * 1-based: refreshSpeed reads speeds[speedIndex − 1], so 3 gives 1.0. A value outside 1..5
     * throws; maxIndex equals speeds.length.
     */
    public static short speedIndex = 3;
    public static short maxIndex = 5;
    public static final float[] speeds = {0.25f, 0.5f, 1.0f, 2.0f, 4.0f};

    public File[] videoFiles;
    public String tripName;
    public short videoCount = 0;
    /**
     * Counts the videos started; playback stops once it reaches videoCount.
     */
    public short shownCount = 0;
    /**
     * Starts at −1 so that the first pre-increment examines index 0; each search resumes after the
     * last played file.
     */
    public int fileIndex = -1;

    public VideoView videoView = null;
    public TextView speedText = null;
    public MediaPlayer mediaPlayer = null;

    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        setContentView(R.layout.layout_video);

        findViewById(R.id.video_ll).setBackgroundColor(Color.BLACK);

        Intent incomingIntent = getIntent();

        tripName = incomingIntent.getStringExtra("Name");

        String nbrVideos = incomingIntent.getStringExtra("Nbr");

        // Without "Nbr", videoCount stays 0 and showNextVideo only shows the no-video toast; a
        // non-numeric value makes parseInt throw.
        if (nbrVideos != null) videoCount = (short) Integer.parseInt(nbrVideos);

        setTitle(AppConfig.formatLabel(tripName));

        videoView = (VideoView) findViewById(R.id.video_view);
        speedText = (TextView) findViewById(R.id.speed_text);

        videoView.setOnPreparedListener(this);
        videoView.setOnCompletionListener(this);
        videoView.setOnLongClickListener(new LongClickHandler(this, 4));

        findViewById(R.id.speedUpButton).setOnClickListener(new VideoSpeedClickListener(this, 0));
        findViewById(R.id.speedDownButton).setOnClickListener(new VideoSpeedClickListener(this, 1));

        // Vidéos du trajet, dans l'ordre des noms (donc des dates)
        File videoFolder = new File(AppConfig.getBaseFolder(), AppConfig.buildDataPath(AppConfig.getRegionDir()));

        videoFiles = videoFolder.listFiles();

        // A missing or unreadable folder gives null and is replaced by an empty array. Sorting by
        // path puts timestamped names in chronological order.
        if (videoFiles != null) Arrays.sort(videoFiles); else videoFiles = new File[0];

        // No player is prepared yet, so this only sets the speed label.
        refreshSpeed();

        showNextVideo();
    }

    public void onDestroy() {

        super.onDestroy();

        videoView.stopPlayback();
        mediaPlayer = null;
    }

    /**
     * Lance la vidéo suivante du trajet : nom = trajet + 20 caractères (_yyyyMMdd_HHmmss.mp4,
     * bloc-notes) ou trajet + 11 caractères (-rec-xx.mp4, enregistrement permanent).
     */
    public void showNextVideo() {

        // Reaching the announced count ends the show even if more files match.
        if (videoCount == 0 || shownCount >= videoCount) {

            AppConfig.showDelayedToast(this, videoCount == 0 ? "Aucune Vidéo pour ce Trajet !" : "Fin des Vidéos", Toast.LENGTH_SHORT, 0);
            return;
        }

        String name;

        // The loop body is empty: it skips files that are not .mp4 (case-insensitive), that do not
        // start with the trip name, or whose name is neither exactly 20 characters longer nor 11
        // characters longer and containing "-rec-". For a 5-character trip name, 25-character
        // names pass, and 16-character names pass only with "-rec-".
        while (++fileIndex < videoFiles.length &&
                (!(name = videoFiles[fileIndex].getName()).toLowerCase(Locale.ENGLISH).endsWith(".mp4") ||
                        !name.startsWith(tripName) ||
                        name.length() - 20 != tripName.length() &&
                                (name.length() - 11 != tripName.length() || !name.contains("-rec-")))) ;

        if (fileIndex >= videoFiles.length) {

            AppConfig.showDelayedToast(this, "Fin des Vidéos", Toast.LENGTH_SHORT, 0);
            return;
        }

        currentVideo = videoFiles[fileIndex].getName();

        AppConfig.showDelayedToast(this, "Vidéo n\u00b0 " + (shownCount + 1) + "/" + videoCount
                + AppConfig.formatDate(currentVideo), Toast.LENGTH_SHORT, 0);

        videoView.setVideoPath(videoFiles[fileIndex].getAbsolutePath());

        // La première vidéo part de la position indexOffset (remise à 0 par le bloc-notes)
        if (shownCount == 0) {
            synchronized (AppConfig.lock) {
                videoView.seekTo(AppConfig.indexOffset);
            }
        }

        videoView.start();

        shownCount++;
    }

    /**
     * Applique la vitesse de rang speedIndex à la vidéo en cours et l'affiche.
     */
    public void refreshSpeed() {

        // The label uses Float.toString, e.g. "x0.25" or "x4.0".
        float speed = speeds[speedIndex - 1];

        speedLabel = "x" + speed;

        speedText.setText(speedLabel);

        // setPlaybackParams exists only from API 23 (M); below that, only the label changes.
        if (mediaPlayer != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            try {
                mediaPlayer.setPlaybackParams(mediaPlayer.getPlaybackParams().setSpeed(speed));
            } catch (IllegalStateException | IllegalArgumentException e) {
                AppConfig.showDelayedToast(this, "Vitesse Non Supportée", Toast.LENGTH_SHORT, 0);
            }
        }
    }

    @Override
    public void onPrepared(MediaPlayer mp) {
        // Reapplying the speed on each prepare makes every following video keep the chosen speed.
        mediaPlayer = mp;
        refreshSpeed();
    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        // Cleared first so that a speed change while the next file loads does not touch the
        // finished player.
        mediaPlayer = null;
        showNextVideo();
    }
}
