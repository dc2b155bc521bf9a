/*
 * Guides the user back to a stored reference point. The point comes from a binary route file
 * chosen by AppConfig.directionCode and is read into static fields. Each accelerometer event then
 * compares it with the current GPS readings held in AppConfig, redraws the compass, rewrites the
 * reference and current-position lines and the distance and direction line, and now and then
 * speaks the direction through TextToSpeech. onCreate must select the route mode before loading
 * the point, and it starts a microphone recording into a .3gp file. releaseResources, called from
 * onDestroy, stops the recorder, speech and sound player, then deletes that recording.
 */
package com.lorlevia;

import app.input.ActivityResultDispatcher;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.hardware.SensorEvent;
import android.media.MediaPlayer;
import android.media.MediaRecorder;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.speech.tts.TextToSpeech;
import android.util.Log;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.appcompat.app.ActionBar;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.text.NumberFormat;
import java.util.Locale;
import java.util.Objects;

import androidx.core.content.ContextCompat;

import app.listeners.ActivityExitListener;
import app.listeners.AppConfig;
import app.listeners.DialogOptionClickListener;
import app.listeners.StartingPointClickListener;
import app.listeners.StartingPointLongClickListener;

public class StartingPointActivity extends SensorActivity implements TextToSpeech.OnInitListener {
    /**
     * Last pair of address lines shown for the start point; loadStartPoint falls back to them when
     * a new lookup is not usable, and setRouteMode resets both to " Adresse Inconnue ! ".
     */
    public static String savedRouteLabel1 = "";
    public static String savedRouteLabel2 = "";
    public static MediaPlayer mediaPlayer2;
    /**
     * Delay for scheduleRepeat; onSensorChanged recomputes it as 50 ms per metre of remaining
     * distance.
     */
    public static long repeatIntervalMs = 1000L;
    /**
     * Counts accelerometer events; at 1000 or more it is reset to 0 and a direction announcement
     * is made.
     */
    public static int sensorTicks;
    public static TextToSpeech tts;
    /**
     * Speech is produced only when both voiceEnabled and speech are true; speech is toggled from
     * the menu and cleared by releaseResources.
     */
    public static boolean voiceEnabled = true;
    public static boolean speech;
    public static String unitUsed = "";
    public static String[] unitValues;
    /**
     * 0 selects the metre unit string in unitValues and 1 the kilometre one.
     */
    public static int unitIndex;
    public static int distance;
    /**
     * Direction to the reference point relative to the current heading, kept in [0, 360) by
     * onSensorChanged.
     */
    public static float angle;
    public static String[] speech_sentences;
    public static int pointCount;
    /**
     * Reused buffer for the distance line and the two button labels; onSensorChanged clears it
     * before each use, and it must exist before the first sensor event.
     */
    public static StringBuilder stringBuilder;
    public static boolean launchingInit;
    public static String startFile;
    public static String pointNameValue;
    public static String titleValue;
    public static String startMode;
    public static double homeLatitude;
    public static double homeLongitude;
    public static float altitude;
    public static float bearing;
    public static String latitudeLabel;
    public static String longitudeLabel;
    public static String altitudeLabel;
    public static String short_START_ADDRESS;
    public static int refHeightMeters;
    public TextView distanceView;
    public TextView refrenceView1;
    public TextView referenceView2;
    public TextView referenceView3;
    public TextView currentView1;
    public TextView startView2;
    public TextView startView1;
    public TextView startView3;
    public View compassView;
    public int actionBarHeight;
    public Button startButton = null;
    public Button endButton = null;
    public boolean specialIcon = false;
    /**
     * 1-based number of the point read from the route file; shown as "n/pointCount" in the
     * distance line.
     */
    public int pointIndex = 1;
    /**
     * Set once the speed first becomes non-zero, so the sea-level pressure update runs only once
     * per activity instance.
     */
    public boolean navigating = false;
    public boolean hasPendingStart = false;
    public boolean alternateGuidingLabel = false;
    /**
     * True while the menu has switched to the access trip ("ACC" title prefix) instead of the
     * reference trip.
     */
    public boolean restored = false;
    /**
     * Results of InitValueActivity are routed to ActivityResultDispatcher with code 7; the
     * launcher is registered as a field so it exists before the activity is started.
     */
    public final ActivityResultLauncher<Intent> initValueLauncher = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), new ActivityResultDispatcher(this, 7));

    /**
     * Builds the second line of a reference or current block; the float parameter is printed after
     * "Azimut" with its compass direction, and the speedKmh string is printed before " m".
     */
    public static String formatAltitudeLine(float altitude, String speedKmh, String style) {
        return " Altitude G. : " + speedKmh + " m - Azimut : " + altitude + "°" + AppConfig.compassDirection(altitude) + " - " + style;
    }

    /**
     * Example: (" Réf -", "48.1", "2.3") gives " Réf - Lat : 48.1 - Lon : 2.3 ".
     */
    public static String formatLatLonLine(String label, String latitude, String longitude) {
        return label + " Lat : " + latitude + " - Lon : " + longitude + " ";
    }

    /**
     * Sizes the compass view to fit around the text rows. If the theme attribute does not resolve,
     * actionBarHeight keeps its previous value (0 at first).
     */
    public final void updateCompassHeight() {
        TypedValue tv = new TypedValue();
        if (this.getTheme().resolveAttribute(android.R.attr.actionBarSize, tv, true)) {
            int pixelHolderHeight = TypedValue.complexToDimensionPixelSize(tv.data, this.getResources().getDisplayMetrics());
            this.actionBarHeight = pixelHolderHeight;
        }

        // Example: startView3 at 50 px and an action bar of 168 px give 8 × 50 + 168 = 568 px.
        // During onCreate the views are not laid out yet, so startView3 reports 0 and only the
        // action bar height counts.
        if (AppConfig.handleScreenRotation(this, this.getSupportActionBar())) {
            ((CompassView) this.compassView).set_Height(this.startView3.getHeight() * 8 + this.actionBarHeight);
        } else {
            ((CompassView) this.compassView).set_Height(0);
        }
    }

    /**
     * Tears down what onCreate started. onDestroy passes true, which sets lock index 0; false sets
     * 3. All steps share one try block, so an exception at any step skips the rest, including the
     * editFlag and mode-flag resets.
     */
    public final void releaseResources(boolean timeout) {
        if (timeout) {
            AppConfig.setLockIndex(0);
        } else {
            AppConfig.setLockIndex(3);
        }
        this.specialIcon = false;
        speech = false;
        try {
            if (AppConfig.mediaRecorder != null) {
                // reset() comes before release(), so a recording still in progress is stopped
                // first.
                AppConfig.mediaRecorder.reset();
                AppConfig.mediaRecorder.release();
                AppConfig.mediaRecorder = null;
            }

            AppConfig.deleteIfEmpty(StartingPointActivity.startFile);

            if (StartingPointActivity.tts != null) {
                StartingPointActivity.tts.stop();
                StartingPointActivity.tts.shutdown();
            }

            if (StartingPointActivity.mediaPlayer2 != null) {
                StartingPointActivity.mediaPlayer2.stop();
                StartingPointActivity.mediaPlayer2.release();
                StartingPointActivity.mediaPlayer2 = null;
            }

            // Same path that onCreate gives the recorder, so the recording made while on this
            // screen is removed here.
            File file0 = new File(AppConfig.getBaseFolder().getAbsolutePath() + AppConfig.buildDataPath(AppConfig.getRegionDir()) + AppConfig.getTimeLabel() + AppConfig.recordSuffix(0) + ".3gp");
            if (file0.exists()) {
                file0.delete();
            }

            AppConfig.editFlag = false;
            AppConfig.resetModeFlags();
        } catch (Exception e) {
            Log.e("onDestroy", "Exception");
        }

    }

    /**
     * Loads the speech sentences and unit names for the language chosen in AppConfig (0 French, 1
     * English, 2 German, 3 Italian, any other value Spanish). It then maps the relative direction
     * to one of nine sentences and speaks it only when the boolean is true.
     */
    public final void announceDirection(float selectedIndex, boolean angle) {
        if (AppConfig.getSelectedIndex() == 0) {
            speech_sentences = this.getResources().getStringArray(R.array.SPEECH_FRENCH);
            unitValues = this.getResources().getStringArray(R.array.UNIT_FRENCH);
            tts.setLanguage(Locale.FRENCH);
        } else if (AppConfig.getSelectedIndex() == 1) {
            speech_sentences = this.getResources().getStringArray(R.array.SPEECH_ENGLISH);
            unitValues = this.getResources().getStringArray(R.array.UNIT_ENGLISH);
            tts.setLanguage(Locale.ENGLISH);
        } else if (AppConfig.getSelectedIndex() == 2) {
            speech_sentences = this.getResources().getStringArray(R.array.SPEECH_GERMAN);
            unitValues = this.getResources().getStringArray(R.array.UNIT_GERMAN);
            tts.setLanguage(Locale.GERMAN);
        } else if (AppConfig.getSelectedIndex() == 3) {
            speech_sentences = this.getResources().getStringArray(R.array.SPEECH_ITALIAN);
            unitValues = this.getResources().getStringArray(R.array.UNIT_ITALIAN);
            tts.setLanguage(Locale.ITALIAN);
        } else {
            speech_sentences = this.getResources().getStringArray(R.array.SPEECH_SPANISH);
            unitValues = this.getResources().getStringArray(R.array.UNIT_SPANISH);
            tts.setLanguage(new Locale("spa", "ESP"));
        }

        // unitIndex was set by the last onSensorChanged, so the spoken unit matches the distance
        // computed there.
        unitUsed = unitValues[unitIndex];
        tts.setSpeechRate(0.9F);
        // Pick the spoken direction sentence for the relative bearing sector
        int speech_flag = 0;
        if (selectedIndex >= 20.0F && selectedIndex < 45.0F) {
            speech_flag = 1;
        }

        if (selectedIndex >= 45.0F && selectedIndex < 100.0F) {
            speech_flag = 2;
        }

        if (selectedIndex >= 100.0F && selectedIndex < 160.0F) {
            speech_flag = 3;
        }

        if (selectedIndex >= 160.0F && selectedIndex < 200.0F) {
            speech_flag = 4;
        }

        if (selectedIndex >= 200.0F && selectedIndex < 260.0F) {
            speech_flag = 5;
        }

        if (selectedIndex >= 260.0F && selectedIndex < 315.0F) {
            speech_flag = 6;
        }

        if (selectedIndex >= 315.0F && selectedIndex < 340.0F) {
            speech_flag = 7;
        }

        if (selectedIndex >= 340.0F && selectedIndex < 360.0F) {
            speech_flag = 8;
        }

        if (angle) {
            // Queue mode 0 (QUEUE_FLUSH) drops any sentence still queued. Example: sentence 4 +
            // 250 + metre unit is spoken as one string.
            tts.speak(speech_sentences[speech_flag] + StartingPointActivity.distance + unitUsed, 0, null);
        }

    }

    /**
     * Reads the header and the entry for pointIndex from the route file into the static reference
     * fields, then fills the start address views. Fields are read in a fixed order with skipped
     * values, so the sequence must match the file layout byte for byte.
     */
    public final void loadStartPoint(String filePath) {
        RandomAccessFile DataInputFile = AppConfig.openFile(filePath);

        try {
            pointCount = DataInputFile.readShort();
            // A short count of 0 means the count is stored in a following int instead.
            if (pointCount == 0) pointCount = DataInputFile.readInt();
            // pointIndex is 1-based and the directory entry index is 0-based, so point 1 reads entry
            // 0.
            AppConfig.readDirectoryEntry(DataInputFile, pointIndex - 1);
            int point_entry1 = DataInputFile.readInt();
            // Coordinates are stored as integer microdegrees: 48123456 becomes 48.123456.
            homeLatitude = point_entry1 / 1000000.0;
            homeLongitude = DataInputFile.readInt() / 1000000.0;
            AppConfig.homeLatitude = homeLatitude;
            AppConfig.homeLongitude = homeLongitude;
            AppConfig.initialPhase = AppConfig.normalizeFileName(AppConfig.getTimeLabel()) + " AL↑";
            AppConfig.notes = AppConfig.getRegionDir();
            AppConfig.filePath = filePath;
            DataInputFile.readInt();
            DataInputFile.readLong();
            altitude = DataInputFile.readShort();
            DataInputFile.readShort();
            DataInputFile.readByte();
            refHeightMeters = AppConfig.toUnsigned(DataInputFile.readByte());
            // Stored in tenths of a degree: 1234 becomes 123.4.
            bearing = DataInputFile.readShort() / 10.0F;
            // Skips 36 bytes of the entry to reach the GPS source byte.
            DataInputFile.seek(DataInputFile.getFilePointer() + 36L);
            short_START_ADDRESS = AppConfig.gpsSourceLabel(DataInputFile.readByte());
            latitudeLabel = AppConfig.formatCoordinate(1, (float) homeLatitude);
            longitudeLabel = AppConfig.formatCoordinate(2, (float) homeLongitude);
            // Truncates to one decimal: 123.47 → 1234.7 → 1234 → 123.4.
            altitudeLabel = String.valueOf((int) (altitude * 10.0F) / 10.0F);
            DataInputFile.close();
            // The file is already closed here, so a failing address lookup does not leave it open.
            String string1 = AppConfig.describeAddress(this, homeLatitude, homeLongitude, 1);
            String string2 = AppConfig.describeAddress(this, homeLatitude, homeLongitude, 2);
            // A lookup result starting with "S" or "P" is not shown; the saved labels from the
            // previous successful lookup (or from setRouteMode) are shown in 12sp text instead.
            if (!string1.startsWith("S") && !string1.startsWith("P")) {
                this.startView2.setText(string2);
                this.startView1.setText(string1);
                savedRouteLabel1 = string1;
                savedRouteLabel2 = string2;
            } else {
                this.startView1.setText(savedRouteLabel1);
                this.startView1.setTextSize(12.0F);
                this.startView2.setText(savedRouteLabel2);
                this.startView2.setTextSize(12.0F);
            }
        } catch (IOException e) {
            // On any read error the file is closed and " Pas de Fichier !" is shown, while the
            // reference fields keep whatever was read before the error.
            AppConfig.closeQuietly(DataInputFile);
            this.startView1.setText(savedRouteLabel1);
            this.startView1.setTextSize(12.0F);
            this.startView2.setText(" Pas de Fichier !");
            this.startView2.setTextSize(12.0F);
        }

        this.startView3.setText(" Adresse Recherchée ");
        this.startView3.setTextColor(-3355444);
    }

    /**
     * Sets the route file, the title suffix and AppConfig.directionCode from the mode: 3 for
     * "TS↺", 1 for "AL↑", any other value for "RT↓" (stored as code 2).
     */
    public final void setRouteMode(int value) {
        this.getResources().getStringArray(R.array.START_ADDRESSES);
        if (value == 3) {
            startFile = AppConfig.buildFilePath(3);
            startMode = "TS↺ ";
            AppConfig.directionCode = 3;
        } else if (value == 1) {
            startFile = AppConfig.buildFilePath(1);
            startMode = "AL↑ ";
            AppConfig.directionCode = 1;
        } else {
            startFile = AppConfig.buildFilePath(2);
            startMode = "RT↓ ";
            this.getResources().getStringArray(R.array.END_ADDRESSES);
            AppConfig.directionCode = 2;
        }

        AppConfig.getRefMode().startsWith("REF");

        savedRouteLabel1 = " Adresse Inconnue ! ";
        savedRouteLabel2 = " Adresse Inconnue ! ";
    }

    /**
     * Posts a delayed action on the main thread after the current repeatIntervalMs; each call
     * posts a new one, so calls add up rather than replace each other.
     */
    public final void scheduleRepeat() {
        (new Handler(Looper.getMainLooper())).postDelayed(new androidx.activity.CodedAction(17, this), repeatIntervalMs);
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        // Start-up resets the GPS, trip and lock state in AppConfig, then loads the reference
        // point and starts sound, speech, recording and listeners.
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.layout_starting);
        this.findViewById(R.id.starting_ll).setBackgroundColor(Color.BLACK);
        ActionBar actionBarHolder = this.getSupportActionBar();
        if (actionBarHolder != null) {
            actionBarHolder.setBackgroundDrawable(new ColorDrawable(ContextCompat.getColor(this, R.color.colorPrimary)));
        }

        this.distanceView = this.findViewById(R.id.text1);
        this.refrenceView1 = this.findViewById(R.id.text2);
        this.referenceView2 = this.findViewById(R.id.text3);
        this.referenceView3 = this.findViewById(R.id.text4);
        this.currentView1 = this.findViewById(R.id.text5);
        this.startView2 = this.findViewById(R.id.text6);
        this.startView1 = this.findViewById(R.id.text7);
        this.startView3 = this.findViewById(R.id.text8);
        this.compassView = this.findViewById(R.id.compass);
        this.startButton = this.findViewById(R.id.button_start);
        this.endButton = this.findViewById(R.id.button_end);
        Intent intent = this.getIntent();
        pointNameValue = intent.getStringExtra("Name");
        String title = intent.getStringExtra("Title");
        Objects.requireNonNull(title);
        titleValue = AppConfig.formatLabel(title);
        Integer.parseInt(String.valueOf(intent.getStringExtra("Num")));
        NumberFormat nf1 = NumberFormat.getNumberInstance(Locale.ENGLISH);
        NumberFormat nf2 = NumberFormat.getNumberInstance(Locale.ENGLISH);
        NumberFormat nf3 = NumberFormat.getNumberInstance(Locale.ENGLISH);
        nf1.setMaximumFractionDigits(5);
        nf3.setMaximumIntegerDigits(5);
        nf3.setMaximumFractionDigits(1);
        nf3.setMinimumFractionDigits(1);
        nf2.setMaximumIntegerDigits(3);
        nf2.setMaximumFractionDigits(3);
        nf2.setMinimumFractionDigits(3);
        AppConfig.setSelectedIndex(0);
        AppConfig.setTripDistance(0.0F);
        AppConfig.setTimestampMillis(0L);
        AppConfig.setDisplayIndex(0);
        AppConfig.setLockIndex(0);
        AppConfig.altitudeMode = 0;
        // These three flags are changed under AppConfig.lock, the same lock onSensorChanged and
        // the menu use for the values they share.
        synchronized (AppConfig.lock) {
            AppConfig.active2 = false;
            AppConfig.bodyWeightMode2 = false;
            AppConfig.gpsEnabled = true;
        }
        AppConfig.recordingActive = true;
        // This must run before setTitle and loadStartPoint, which use startMode and startFile.
        this.setRouteMode(AppConfig.directionCode);
        this.setTitle(titleValue + " " + startMode);

        // The player is created before scheduleRepeat posts its delayed action.
        mediaPlayer2 = MediaPlayer.create(this, R.raw.starting);
        this.scheduleRepeat();
        // Passing this as listener makes onInit report whether the engine started; until then
        // speak calls may not be heard.
        tts = new TextToSpeech(this, this);
        // French arrays are the default until announceDirection reloads them for the chosen
        // language; unitUsed starts as the metre unit.
        speech_sentences = this.getResources().getStringArray(R.array.SPEECH_FRENCH);
        unitValues = this.getResources().getStringArray(R.array.UNIT_FRENCH);
        unitUsed = unitValues[0];
        this.updateCompassHeight();
        stringBuilder = new StringBuilder();
        this.loadStartPoint(startFile);
        // Listener codes 0, 1 and 2 tell the shared click classes whether the compass, the start
        // button or the end button was touched.
        this.compassView.setOnClickListener(new StartingPointClickListener(this, 0));
        this.compassView.setOnLongClickListener(new StartingPointLongClickListener(this, 0));
        AppConfig.mediaRecorder = null;

        // No recording is started when powerMode is 8. If setup fails, a toast is shown and the
        // recorder reference stays set, so releaseResources still releases it.
        if (AppConfig.powerMode != 8) {
            try {
                if (Build.VERSION.SDK_INT >= 31) {
                    AppConfig.mediaRecorder = new MediaRecorder(this);
                } else {
                    AppConfig.mediaRecorder = new MediaRecorder();
                }

                // Audio source 7 is voice communication; output format 1 is 3GPP and encoder 1 is
                // AMR narrowband, which matches the .3gp file name.
                AppConfig.mediaRecorder.setAudioSource(7);
                AppConfig.mediaRecorder.setOutputFormat(1);
                AppConfig.mediaRecorder.setAudioEncoder(1);
                AppConfig.mediaRecorder.setOutputFile(AppConfig.getBaseFolder().getAbsolutePath() + AppConfig.buildDataPath(AppConfig.getRegionDir()) + AppConfig.getTimeLabel() + AppConfig.recordSuffix(0) + ".3gp");
                AppConfig.mediaRecorder.prepare();
                AppConfig.mediaRecorder.start();
            } catch (Exception e) {
                AppConfig.showDelayedToast(this, "E/S Erreur !", 1, 0);
            }
        }

        AppConfig.showGpsStatus(this);

        if (Build.VERSION.SDK_INT >= 24) {
            // Flag 128 keeps the screen on while this activity is visible.
            this.getWindow().addFlags(128);
        }

        this.startButton.setOnClickListener(new StartingPointClickListener(this, 1));
        this.startButton.setOnLongClickListener(new StartingPointLongClickListener(this, 1));
        this.endButton.setOnClickListener(new StartingPointClickListener(this, 2));
    }

    @Override
    public final boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back key (code 4): while the GPS mode is non-zero it asks before leaving and consumes
        // the key; otherwise the activity finishes.
        if (keyCode == 4) {
            if (AppConfig.getGpsMode() != 0) {
                AlertDialog.Builder builder0 = new AlertDialog.Builder(this, R.style.AlertDialog);
                builder0.setTitle("Quitter l'Enregistrement ? ");
                builder0.setPositiveButton(" OK", new ActivityExitListener(this, 2));
                builder0.setNegativeButton("Annuler", new DialogOptionClickListener(4));
                builder0.show();
                return true;
            } else {
                this.finish();
            }
        }

        return super.onKeyDown(keyCode, event);
    }

    /**
     * Each route item reloads the point from the first entry and rewrites the title with the
     * current startMode. The access/reference item toggles restored and always reloads the circuit
     * or "AL↑" file, never the "RT↓" file.
     */
    @Override
    public final boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        StringBuilder stringBuilder0;
        if (id == R.id.itemStartingFirst) {
            // A circuit route (code 3) stays a circuit; any other route switches to mode 1.
            if (AppConfig.directionCode == 3) {
                this.setRouteMode(3);
            } else {
                this.setRouteMode(1);
            }

            this.pointIndex = 1;
            this.restored = false;
            String string02;
            if (AppConfig.directionCode == 3) {
                startMode = "TS↺ ";
                string02 = AppConfig.buildFilePath(3);
            } else {
                string02 = AppConfig.buildFilePath(1);
            }

            this.loadStartPoint(string02);
            stringBuilder0 = new StringBuilder();
            this.setTitle(stringBuilder0.append(titleValue).append(" ").append(startMode).toString());
        } else if (id == R.id.itemStartingSecond) {
            if (AppConfig.directionCode == 3) {
                this.setRouteMode(3);
            } else {
                // The "RT↓" route also clears the trip distance.
                this.setRouteMode(2);
            }

            AppConfig.setTripDistance(0.0F);
            this.pointIndex = 1;
            this.restored = false;
            String string1;
            if (AppConfig.directionCode == 3) {
                startMode = "TS↺ ";
                string1 = AppConfig.buildFilePath(3);
            } else {
                string1 = AppConfig.buildFilePath(2);
            }

            this.loadStartPoint(string1);
            stringBuilder0 = new StringBuilder();
            this.setTitle(stringBuilder0.append(titleValue).append(" ").append(startMode).toString());
        } else if (id == R.id.itemStartingThird) {
        } else if (id == R.id.itemStartingFourth) {
            String string2;
            // Going back to the reference trip disarms, resets the display index and clears the
            // calibration flag under the lock; going to the access trip arms, sets display index 9
            // and marks ready.
            if (this.restored) {
                this.restored = false;
                AppConfig.armed = false;
                AppConfig.setDisplayIndex(0);
                synchronized (AppConfig.lock) {
                    AppConfig.calibrated2 = false;
                }
                AppConfig.showDelayedToast(this, "Trajet Référence", 0, 0);
                if (AppConfig.directionCode == 3) {
                    startMode = "TS↺ ";
                } else if (AppConfig.directionCode == 1) {
                    startMode = "AL↑ ";
                } else {
                    startMode = "RT↓ ";
                }
            } else {
                this.restored = true;
                AppConfig.armed = true;
                AppConfig.setDisplayIndex(9);
                AppConfig.markReady2();
                AppConfig.showDelayedToast(this, "Trajet d'Accès", 0, 0);
                if (AppConfig.directionCode == 3) {
                    startMode = "ACC TS↺ ";
                } else if (AppConfig.directionCode == 1) {
                    startMode = "ACC AL↑ ";
                } else {
                    startMode = "ACC RT↓ ";
                }
            }

            if (AppConfig.directionCode == 3) {
                string2 = AppConfig.buildFilePath(3);
            } else {
                string2 = AppConfig.buildFilePath(1);
            }

            this.loadStartPoint(string2);
            stringBuilder0 = new StringBuilder();
            this.setTitle(stringBuilder0.append(titleValue).append(" ").append(startMode).toString());
        } else if (id == R.id.itemStartingFifth) {
            AppConfig.showDelayedToast(this, " Réglages des Paramètres", 0, 0);
            Intent intent0 = new Intent();
            intent0.setClass(this, ParametersActivity.class);
            this.startActivity(intent0);
        } else if (id == R.id.itemStartingSixth) {
            Intent intent1 = new Intent();
            intent1.setClass(this, NotePadActivity.class);
            intent1.putExtra("Name", pointNameValue);
            intent1.putExtra("Mode", "0");
            this.startActivity(intent1);
        } else if (id == R.id.itemStartingSeventh) {
            String address1 = AppConfig.describeAddress(
                    this,
                    AppConfig.getGpsLatitude(),
                    AppConfig.getGpsLongitude(),
                    3
            );

            AppConfig.showDelayedToast(this, address1, 0, 0);
            // A current-position lookup starting with "P" puts the start address views back;
            // otherwise the address in form 1 is spoken.
            if (address1.startsWith("P")) {
                this.startView3.setText(" Adresse Recherchée ");
                this.startView1.setText(savedRouteLabel1);
                this.startView2.setText(savedRouteLabel2);
            } else {
                tts.speak(AppConfig.describeAddress(this, AppConfig.getGpsLatitude(), AppConfig.getGpsLongitude(), 1), 0, null);
            }
        } else if (id == R.id.itemStartingHeigth) {
            // Turning the beep on sets sensorTicks to 1000 and the interval to 1 s, so the next
            // accelerometer event triggers an announcement and a scheduleRepeat.
            if (!this.specialIcon) {
                AppConfig.showDelayedToast(this, "Avec Beep d'Approche", 0, 0);
                this.specialIcon = true;
                sensorTicks = 1000;
                repeatIntervalMs = 1000L;
            } else {
                AppConfig.showDelayedToast(this, "Sans Beep d'Approche", 0, 0);
                this.specialIcon = false;
            }
        } else if (id == R.id.itemStartingEleventh) {
            String string4;
            // Switches between automatic announcements and announcements only on demand;
            // announceDirection speaks only when this is true.
            if (!speech) {
                speech = true;
                string4 = "Annonces Vocales Automatiques";
            } else {
                speech = false;
                string4 = "Annonces Vocales sur Demande";
            }

            AppConfig.showDelayedToast(this, string4, 0, 0);
        } else if (id == R.id.itemStartingTenth) {
            // Marks that InitValueActivity is being launched from this screen, with "PT" as its
            // input tag.
            launchingInit = true;
            Intent intent2 = new Intent(this, InitValueActivity.class);
            intent2.putExtra("In", "PT");
            this.initValueLauncher.launch(intent2);
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Runs on accelerometer events only (type 1), using the GPS values and heading kept in
     * AppConfig, not the event values.
     */
    @Override
    public final void onSensorChanged(SensorEvent event) {
        super.onSensorChanged(event);
        if (event.sensor.getType() == 1) {
            if (this.compassView != null) {
                this.compassView.postInvalidate();
            }

            ++sensorTicks;
            if (!this.navigating && AppConfig.getSpeed() != 0.0F) {
                this.navigating = true;
                AppConfig.updateSeaLevelPressure();
            }

            String valueStr1 = AppConfig.formatCoordinate(1, (float) AppConfig.getGpsLatitude());
            String valueStr2 = AppConfig.formatCoordinate(2, (float) AppConfig.getGpsLongitude());
            String speedKmh = String.valueOf((int) (AppConfig.getGpsAltitude() * 10.0F) / 10.0F);
            String style = String.valueOf(AppConfig.getErrorMark());
            // Reference lines come from loadStartPoint and change only when a point is reloaded;
            // the current lines come from AppConfig's live GPS values.
            String refLine1 = formatLatLonLine(" Réf -", latitudeLabel, longitudeLabel);
            this.refrenceView1.setText(refLine1);
            String refLine2 = formatAltitudeLine(bearing, altitudeLabel, short_START_ADDRESS + " (" + refHeightMeters + "m) ");
            this.referenceView2.setText(refLine2);
            String currentLine1 = formatLatLonLine(" Ici -", valueStr1, valueStr2);
            this.referenceView3.setText(currentLine1);
            String currentLine2 = formatAltitudeLine(AppConfig.getValue(), speedKmh, style + AppConfig.getAccuracyText());
            this.currentView1.setText(currentLine2);
            // Positions are passed as integer microdegrees, so precision is limited to 1e-6
            // degrees.
            float distanceMeters = AppConfig.computeDistance((int) (homeLatitude * 1000000.0), (int) (AppConfig.getGpsLatitude() * 1000000.0), (int) (homeLongitude * 1000000.0), (int) (AppConfig.getGpsLongitude() * 1000000.0), (int) altitude, (int) (altitude - AppConfig.getGpsAltitude()), 1);
            float computedBearing = AppConfig.computeBearing(AppConfig.getGpsLatitude(), homeLatitude, AppConfig.getGpsLongitude(), homeLongitude);
            // Rounds half up: 123.6 + 0.5 = 124.1, which becomes 124.
            int displayedBearing = (int) (0.5F + computedBearing);
            synchronized (AppConfig.lock) {
                AppConfig.countA2 = displayedBearing;
            }

            // Example: 40 m gives 40 × 1000 / 20 = 2000 ms before the next scheduled repeat.
            repeatIntervalMs = (long) (distanceMeters * 1000.0F / 20.0F);
            stringBuilder.setLength(0);
            stringBuilder.append(" Position n° " + this.pointIndex + "/" + pointCount + " à ");
            // 1000 m or more is shown in whole kilometres, so 1999 m reads "1 km".
            if (distanceMeters >= 1000.0F) {
                stringBuilder.append((int) (distanceMeters / 1000.0F) + " km - Direction : " + AppConfig.padValue(computedBearing) + "°" + AppConfig.compassDirection(computedBearing) + " ");
                this.distanceView.setText(stringBuilder);
            } else {
                stringBuilder.append((int) distanceMeters + " m  - Direction : " + AppConfig.padValue(computedBearing) + "°" + AppConfig.compassDirection(computedBearing) + " ");
                this.distanceView.setText(stringBuilder);
                // This check comes before the tick reset below, so the hint appears together with
                // each announcement while within 1 km.
                if (sensorTicks >= 1000) {
                    AppConfig.showDelayedToast(this, " Essayez le Guidage Automatique ! ", 2, 0);
                }
            }

            // Nothing in this method changes the background back once it has turned cyan.
            if (distanceMeters < 100.0F) {
                this.distanceView.setBackground(ContextCompat.getDrawable(this, R.drawable.background_cyan));
            }

            // Here only distances over 1000 m switch to km, so exactly 1000 m is displayed as "1
            // km" but spoken as 1000 in metres.
            if (distanceMeters > 1000.0F) {
                distance = (int) (distanceMeters / 1000.0F);
                unitIndex = 1;
            } else {
                distance = (int) distanceMeters;
                unitIndex = 0;
            }

            unitUsed = unitValues[unitIndex];
            // Direction relative to the current heading, wrapped once each way. Example: bearing
            // 30 and heading 350 give -320, then +360 = 40, which is sector 1.
            float layerOrder = computedBearing - AppConfig.getRoundedValue();
            angle = layerOrder;
            if (layerOrder >= 360.0F) {
                angle = angle - 360.0F;
            }

            if (angle < 0.0F) {
                angle = angle + 360.0F;
            }

            if (sensorTicks >= 1000) {
                sensorTicks = 0;
                this.announceDirection(angle, voiceEnabled && speech);
                this.scheduleRepeat();
            }

            // Reads the noise level from the recorder started in onCreate, which may be null when
            // powerMode is 8.
            AppConfig.setGain(AppConfig.getNoiseLevel(AppConfig.mediaRecorder));
            stringBuilder.setLength(0);
            StringBuilder stringBuilder0 = stringBuilder;
            Resources resources0 = this.getResources();
            int full0;
            if (!this.alternateGuidingLabel) {
                full0 = R.string.button_title_guiding_3;
            } else {
                full0 = R.string.button_title_guiding_5;
            }
            stringBuilder0.append(resources0.getString(full0));

            // The start button shows the last timestamp in whole seconds, and the end button shows
            // the battery level.
            stringBuilder.append(" (").append(AppConfig.getLastTimestamp() / 1000L).append(")");
            this.startButton.setText(stringBuilder);
            stringBuilder.setLength(0);
            stringBuilder.append(this.getResources().getString(R.string.button_title_guiding_1)).append(" (").append(AppConfig.getBatteryLevel()).append(")");
            this.endButton.setText(stringBuilder);
        }

    }

    @Override
    public final boolean dispatchKeyEvent(KeyEvent event) {
        // On key down, volume up (24) sets full brightness and volume down (25) saves the current
        // brightness and then dims the screen to 1. Both are consumed, so the media volume does
        // not change.
        if (event.getAction() == 0) {
            int code = event.getKeyCode();
            if (code == 24) {
                AppConfig.restoreBrightness(this);
                AppConfig.setScreenBrightness(this, 1023);
                return true;
            }

            if (code == 25) {
                AppConfig.saveBrightness(this);
                AppConfig.setScreenBrightness(this, 1);
                return true;
            }
        }

        return super.dispatchKeyEvent(event);
    }

    @Override
    public final void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // The compass size depends on orientation and row heights, so it is recomputed after each
        // configuration change.
        this.updateCompassHeight();
        AppConfig.restoreBrightness(this);
    }

    @Override
    public final boolean onCreateOptionsMenu(final Menu menu) {
        this.getMenuInflater().inflate(R.menu.starting, menu);
        return true;
    }

    @Override
    public final void onDestroy() {
        super.onDestroy();
        // Passes true, so the lock index ends at 0.
        this.releaseResources(true);
    }

    @Override
    public final void onInit(int status) {
        // 0 is TextToSpeech.SUCCESS and -1 is ERROR; the second success toast is given a delay of
        // 3000.
        if (status == 0) {
            AppConfig.showDelayedToast(this, "Annonce Vocale Sur Demande", 0, 0);
            AppConfig.showDelayedToast(this, "Sans Beep", 0, 3000);
        } else if (status == -1) {
            AppConfig.showDelayedToast(this, "Erreur Initialisation Vocal", 1, 0);
        }

    }

    @Override
    public final void onPause() {
        super.onPause();
        AppConfig.restoreBrightness(this);
    }

    @Override
    public final boolean onPrepareOptionsMenu(Menu menu) {
        // The third menu item does nothing in onOptionsItemSelected and is always shown disabled.
        menu.findItem(R.id.itemStartingThird).setEnabled(false);
        menu.findItem(R.id.itemStartingFourth).setEnabled(true);
        return super.onPrepareOptionsMenu(menu);
    }
}
