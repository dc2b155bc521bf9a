/*
 * Runs a slideshow of one trip's photos, with a full-screen option and voice playback. onCreate
 * lists and sorts the files of the region data folder, measures the screen and shows the first
 * photo. It then starts the first recording through VoiceRecorder, installs click and long-click
 * handlers on the ViewSwitcher and posts a SlideTask after 2 s. showNextPhoto advances a static
 * file index to the next matching JPEG, rotates it from its EXIF orientation, scales it to the
 * screen and alternates it between the two ImageViews. Because fileIndex and shownCount are
 * static, a new launch resumes where the last one stopped unless that position is already past the
 * photo count.
 */
package com.lorlevia;

import text.TextFormatter;

import android.media.ExifInterface;

import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Matrix;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.util.TypedValue;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.ImageView;
import android.widget.Toast;
import android.widget.ViewSwitcher;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

import java.io.File;
import java.io.IOException;
import java.util.Arrays;
import java.util.Locale;

import app.listeners.SlideTask;
import app.listeners.ViewClickListener;
import app.listeners.LongClickHandler;
import app.listeners.AppConfig;

/**
 * Diaporama de Photos d'un Trajet - Auto & Manuel en Plein Ecran.
 * Voice Player.
 */
public class SlideShowActivity extends AppCompatActivity {

    /**
     * Sorted in File's natural order, which within one folder is by name. Null when the folder
     * cannot be listed.
     */
    public File[] photoFiles;

    public ViewSwitcher viewSwitcher = null;

    /**
     * Index in photoFiles of the photo last shown. It is -1 before the first one because
     * showNextPhoto pre-increments it. Being static, it carries over between launches.
     */
    public static short fileIndex = -1;
    /**
     * Number of photos shown in the current pass. It is compared with photoCount to wrap back to
     * the start.
     */
    public static short shownCount;

    /**
     * Working bitmap, set to null once an ImageView holds the result.
     */
    public static Bitmap currentBitmap;

    public String tripName;
    public String currentFileName = "";

    /**
     * Decides which ImageView receives the next bitmap and which way the switcher moves. It is
     * toggled before each decode.
     */
    public boolean forward = true;
    public boolean autoPlaying = false; // true : Play / pause
    public boolean soundAllowed = true; // false : Interdit
    public boolean fullScreen = false;
    public boolean loopEnabled = false;

    public int screenWidth, screenHeight, actionBarHeight;
    public int delaySeconds = 4; // secondes

    public ImageView frontImage = null;
    public ImageView backImage = null;

    /**
     * Expected number of photos, taken from the Nbr extra. While it is 0, showNextPhoto only
     * warns.
     */
    public short photoCount = 0;
    /**
     * 1-based index of the next recording for playVoice. It cycles through the count of .3gp
     * recordings.
     */
    public int soundIndex   = 1;
    public VoiceRecorder voicePlayer;

    @Override
    public void onConfigurationChanged(Configuration newConfig) {

        super.onConfigurationChanged(newConfig);

        AppConfig.showDelayedToast(this, "Changement d'Orientation", Toast.LENGTH_SHORT, 0);

        // measureScreen recomputes actionBarHeight from the theme, replacing the 0 that
        // full-screen mode sets.
        fullScreen = false;

        measureScreen();
    }

    /**
     * Fills screenWidth, screenHeight and actionBarHeight, which showNextPhoto uses as scaling
     * targets. When handleScreenRotation returns true, the two dimensions are swapped.
     */
    public void measureScreen() {

        // Gets the value of the "actionBarSize" attribute.
        TypedValue tv = new TypedValue();

        if (getTheme().resolveAttribute(android.R.attr.actionBarSize, tv, true)) {

            actionBarHeight = TypedValue.complexToDimensionPixelSize(tv.data,getResources().getDisplayMetrics());

        } else {actionBarHeight = 0;}

        // API 30 and later read the current window bounds; earlier versions use the display
        // metrics.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            screenHeight = this.getWindowManager().getCurrentWindowMetrics().getBounds().height();
            screenWidth  = this.getWindowManager().getCurrentWindowMetrics().getBounds().width();

        } else {
            screenHeight = getResources().getDisplayMetrics().heightPixels;
            screenWidth  = getResources().getDisplayMetrics().widthPixels;
        }

        if (AppConfig.handleScreenRotation(this, getSupportActionBar())) {

            int tmpH = screenWidth;
            screenWidth = screenHeight;
            screenHeight = tmpH;
        }
    }

    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        setContentView(R.layout.layout_switcher);

        findViewById(R.id.switcher_scroller).setBackgroundColor(Color.BLACK); // SlideShow

        Intent incomingIntent = getIntent();

        tripName =  incomingIntent.getStringExtra("Name");

        String nbrPhotos = incomingIntent.getStringExtra("Nbr");

        if (nbrPhotos != null) {
            // The parsed count is cast to short, which keeps only the low 16 bits. Nbr must be
            // numeric whenever it is present.
            photoCount = (short) Integer.parseInt(nbrPhotos); // short primitif

        } else photoCount = 0;

        setTitle(AppConfig.formatLabel(tripName));

        AppConfig.showDelayedToast(this,
                TextFormatter.formatCount(new StringBuilder("Toucher l'Image pour Voir "), photoCount, " Photo(s)"), Toast.LENGTH_SHORT, 4000);

        AppConfig.showDelayedToast(this, "Mode Automatique : Appui Long", Toast.LENGTH_SHORT, 6000);

        // Get the ViewSwitcher object from the layout file

        viewSwitcher = (ViewSwitcher) findViewById(R.id.switcher);
        frontImage   = (ImageView) findViewById(R.id.image1);
        backImage    = (ImageView) findViewById(R.id.image2);

        frontImage.setBackgroundColor(Color.BLACK);
        backImage.setBackgroundColor(Color.BLACK);

        // Directory with photos

        File photoFolder = new File(AppConfig.getBaseFolder(), AppConfig.buildDataPath(AppConfig.getRegionDir()));

        photoFiles = photoFolder.listFiles();

        if (photoFiles != null) Arrays.sort(photoFiles);

        // A position left by an earlier instance is kept unless it is already at or past this
        // trip's count.
        if (fileIndex >= photoCount) {fileIndex = -1; shownCount = 0;}

        measureScreen();

        // Runs after measureScreen, because showNextPhoto scales to the dimensions it fills.
        showNextPhoto();

        // First sound recording of the trip

        String soundFile = AppConfig.getBaseFolder().getAbsolutePath()
                + AppConfig.buildDataPath(AppConfig.getRegionDir())
                + AppConfig.findNthRecording(1, AppConfig.getTimeLabel());

        // Plays a .3gp recording in every case, and an .mp3 one only when the GPS mode is not 2.
        // Any other path creates no voicePlayer.
        if (soundFile.endsWith(".3gp") ||
                (soundFile.endsWith(".mp3") &&
                AppConfig.getGpsMode() != 2)) {

            voicePlayer = new VoiceRecorder(soundFile, 4);
            voicePlayer.start();
        }

        viewSwitcher.setOnClickListener(new ViewClickListener(this, 2));

        viewSwitcher.setOnLongClickListener(new LongClickHandler(this, 3));

        // Changement Automatique des Images

        final Handler handler = new Handler(Looper.getMainLooper());

        // The first automatic change is posted on the main looper 2000 ms after creation.
        handler.postDelayed(new SlideTask(this, 1), 2000L);
    }

    public void onDestroy() {

        super.onDestroy();

        autoPlaying = false; // Arrets programmateur & son.

        // The player is released whether it is playing, paused or finished.
        if (voicePlayer != null && voicePlayer.mediaPlayer != null) {

            voicePlayer.mediaPlayer.release();
            voicePlayer.mediaPlayer = null;

            if (voicePlayer.mediaPlayer != null) {

                voicePlayer.mediaPlayer.reset();

                voicePlayer.mediaPlayer.release();
            }

            voicePlayer = null;
        }
    }

    public boolean onCreateOptionsMenu(Menu menu) {    // Inflate the menu; this adds items to the action bar if it is present.

        getMenuInflater().inflate(R.menu.slide, menu);
        return true;
    }
    /**
     * Displays the next photo in the switcher
     */
    public void showNextPhoto() {

        // Warns and does nothing else when no photos are expected or the folder listing failed.
        if (photoCount == 0 || photoFiles == null) {

            AppConfig.showDelayedToast(viewSwitcher.getContext(), "Aucune Photo pour ce Trajet !", Toast.LENGTH_LONG, 0);

        } else {
            // After a full pass of photoCount photos, the position wraps back to before the first
            // file.
            if (shownCount >= photoCount) {fileIndex = -1; shownCount = 0;}

            Matrix matrix = new Matrix();
            Runtime rt = Runtime.getRuntime();

            // Set next image to bitmaps
            while (++fileIndex < photoFiles.length &&
                    (!photoFiles[fileIndex].getName().toLowerCase(Locale.ENGLISH).endsWith(".jpg") ||
                            (!photoFiles[fileIndex].getName().startsWith(tripName)) ||
                            photoFiles[fileIndex].getName().length() - 20 != tripName.length())) ;

            // The loop above skips every file that is not a .jpg in any letter case, does not
            // start with tripName, or whose name is not exactly 20 characters longer than
            // tripName. For a trip named Walk, only 24-character names beginning with Walk
            // qualify. A value below the array length means it stopped on such a file.
            if (fileIndex < photoFiles.length) {

                // forward starts as true, so the first photo goes to backImage with showPrevious,
                // the next to frontImage with showNext, and so on alternately.
                forward ^= true;

                try {
                    currentFileName = photoFiles[fileIndex].getName();

                    File fileSetting = new File(AppConfig.getBaseFolder(),
                            AppConfig.buildDataPath(AppConfig.getRegionDir()) + currentFileName);

                    currentBitmap = BitmapFactory.decodeFile(fileSetting.getAbsolutePath());

                    // A file that BitmapFactory cannot decode is turned into an IOException and
                    // handled like an EXIF read error, so no image is set.
                    if (currentBitmap == null) throw new IOException("Decode " + currentFileName);

                    ExifInterface exifWriter = new ExifInterface(photoFiles[fileIndex].getPath());

                    String orientation = exifWriter.getAttribute("Orientation");

                    float rotation = 0.0f;
                    // The target defaults to the screen width. For a 90 or 270 degree rotation the
                    // original width ends up vertical, so the target becomes the height left below
                    // the action bar.
                    float attenuZ = screenWidth; // Target width

                    if (orientation != null) {

                        if (orientation.startsWith("6")) { // Rotate 90

                            rotation = 90.0f;   attenuZ = (float) (screenHeight - actionBarHeight);

                        } else if (orientation.startsWith("8")) { // Rotate 270

                            rotation = -90.0f;  attenuZ = (float) (screenHeight - actionBarHeight);

                        } else if (orientation.startsWith("3")) { // Rotate 180

                            rotation = 180.0f;
                        }
                    }

                    matrix.postRotate(rotation);

                    // Example: a 4000-pixel-wide photo on a 1080-pixel screen scales by 0.27. A
                    // 200-pixel one would scale by 5.4 and is capped at 3.
                    float scale = (float) attenuZ / currentBitmap.getWidth();

                    if (scale > 3.0f) {scale = 3.0f;}

                    matrix.postScale(scale, scale);

                    // Builds a new filtered bitmap with the rotation and the scaling both applied.
                    currentBitmap = Bitmap.createBitmap(
                            currentBitmap, 0, 0, currentBitmap.getWidth(), currentBitmap.getHeight(),
                            matrix, true);

                    if(forward) {

                        frontImage.setImageBitmap(currentBitmap);

                    } else backImage.setImageBitmap(currentBitmap);

                    // Drops the static reference once the view holds the bitmap.
                    currentBitmap = null;

                } catch (IOException e) {e.printStackTrace();

                } catch (OutOfMemoryError e) {

                    // Free heap in kilobytes, shown so the user sees how little memory was left.
                    float original_freeKBMem = (int) (rt.freeMemory() / 1024f);

                    AppConfig.showDelayedToast(this, "M\u00e9moire Insuffisante : " + original_freeKBMem + " Ko",
                            Toast.LENGTH_LONG, 0);

                    if (currentBitmap != null) currentBitmap.recycle();
                    currentBitmap = null;

                    e.printStackTrace();
                }
                // Display photo numbers

                StringBuilder sb = new StringBuilder("Photo");

                // Accepted names are tripName plus 20 characters, so the prefix checked here
                // equals tripName. Names shorter than 20 characters are skipped, which keeps the
                // substring end from going negative.
                if (currentFileName.length() >= 20) {
                    String ext4 = currentFileName.substring(0, currentFileName.length() - 20);

                    if (ext4.endsWith("pano"))
                        sb.append(" 360\u00b0 ");
                }

                // Shows text such as Photo n° 3/12, followed by AppConfig's date formatting of the
                // file name.
                AppConfig.showDelayedToast(this, sb + " n\u00b0 "
                                + (shownCount + 1) + "/" + photoCount
                                + AppConfig.formatDate(photoFiles[fileIndex].getName()),
                        Toast.LENGTH_SHORT, 2000);
            }
            // Runs even when no further file matched. The switcher still moves and shownCount
            // still grows, so a pass still ends after photoCount calls.
            if(forward) {

                viewSwitcher.showNext();

            } else viewSwitcher.showPrevious();

            shownCount++;
        }
    }

    public boolean onOptionsItemSelected(MenuItem item) {

        int id = item.getItemId();

        if (id == R.id.action_settings) {

            // Restarts from the first photo unless the current file is a 360 panorama, in which
            // case this item does nothing.
            if (!(currentFileName.length() >= 20) ||
                    !(currentFileName.substring(0,
                            currentFileName.length() - 20).endsWith("pano"))) {

                fileIndex = -1;
                shownCount = 0; // Back to Start

                showNextPhoto();
            }

        } else if (id == R.id.itemSlideFirst) { // Period 2 seconds
            delaySeconds = 2;
            AppConfig.showDelayedToast(this, "D\u00e9lai 2 Secondes", Toast.LENGTH_SHORT, 0);

        } else if (id == R.id.itemSlideSecond) { // Period 4 seconds
            delaySeconds = 4;
            AppConfig.showDelayedToast(this, "D\u00e9lai 4 Secondes", Toast.LENGTH_SHORT, 0);

        } else if (id == R.id.itemSlideThird) { // Period 8 seconds
            delaySeconds = 8;
            AppConfig.showDelayedToast(this, "D\u00e9lai 8 Secondes", Toast.LENGTH_SHORT, 0);

        } else if (id == R.id.itemSlideFourth) { // Play Voice

            soundAllowed = false;
            playVoice();

        } else if (id == R.id.itemSlideFifth) { // Full screen

            // Entering full screen sets actionBarHeight to 0, so rotated photos can use the whole
            // height. Leaving it shows the bar again but keeps the 0 until measureScreen next
            // runs.
            if(fullScreen) {
                fullScreen = false;

                if (getSupportActionBar() != null) {
                    ActionBar holder = getSupportActionBar();

                    if (!holder.isShowing()) {
                        holder.show();
                    }
                }

                AppConfig.showDelayedToast(this, "\u00c9cran Normal", Toast.LENGTH_SHORT, 0);

            } else {
                fullScreen = true;

                if (getSupportActionBar() != null) getSupportActionBar().hide();

                actionBarHeight = 0;

                AppConfig.showDelayedToast(this, "Plein \u00c9cran", Toast.LENGTH_SHORT, 0);
            }
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Plays the recording at soundIndex through the shared MediaPlayer, then advances the index
     * cyclically.
     */
    public void playVoice() {

        // Start playback if enabled

        if (!Environment.getExternalStorageState().startsWith(Environment.MEDIA_MOUNTED)
                || AppConfig.getGpsMode() == 2) {

            // The check uses startsWith, so it also accepts the read-only mounted state, whose
            // value begins with mounted. GPS mode 2 disables playback here, as it does in
            // onCreate.
            return;
        }

        String fileVoice =
                AppConfig.getBaseFolder().getAbsolutePath() + AppConfig.buildDataPath(AppConfig.getRegionDir()) // Dir Path
                        + AppConfig.findNthRecording(soundIndex, AppConfig.getTimeLabel());

        int soundCount = AppConfig.countRecordings(AppConfig.getRegionDir(), // Dir Path
                AppConfig.getTimeLabel(), ".3gp");

        // Plays only a .3gp path whose index lies within the counted recordings; otherwise the
        // index restarts at 1. Example with 3 recordings: successive calls play 1, 2 and 3, then
        // wrap back to 1.
        if (fileVoice.endsWith(".3gp") && soundIndex <= soundCount) {

            AppConfig.showDelayedToast(this, "Sons  \u266b  n\u00b0 " + soundIndex
                    + "/" + soundCount + AppConfig.formatDate(AppConfig.findNthRecording(soundIndex, AppConfig.getTimeLabel())),
                    Toast.LENGTH_SHORT, 0);

            try {
                // reset returns the player to the idle state, which setDataSource requires after
                // earlier playback.
                voicePlayer.mediaPlayer.reset();
                voicePlayer.mediaPlayer.setDataSource(fileVoice);
                voicePlayer.mediaPlayer.prepare();
                voicePlayer.mediaPlayer.start();
            } catch (IOException e) {
                // After a failed start the error is logged, and the index still advances below.
                Log.e("RECORDER", "Start Error" + VoiceRecorder.fileName);
            }

            if (soundIndex < soundCount) { // Cyclic

                soundIndex++;

            } else soundIndex = 1;

        } else soundIndex = 1;
    }

}
