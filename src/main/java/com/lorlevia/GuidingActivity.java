/*
 * Guides the user along a recorded track kept in a binary random-access file, comparing live GPS
 * readings with the stored points once a second. onCreate resets many shared TelemetryUtils
 * settings, picks the track file from TelemetryUtils.directionCode and calls loadTrack, which
 * reads the header and copies every point's micro-degree coordinates into
 * TelemetryUtils.frameHistogram and rawValuesB. Accelerometer events reaching onSensorChanged
 * redraw the arrow and, at most once per second, find the nearest stored point, read a target
 * point ahead of it, derive distance, relative bearing and schedule gap, refresh the text lines
 * and buttons, test arrival within 15 metres and sound or speak alarms. Most state lives in static
 * fields here and in TelemetryUtils, so stopGuiding, run from onDestroy, releases the players,
 * recorder and speech engine and resets those shared flags. onStart prepares the audio recorder
 * that the noise level and recording depend on.
 */
package com.lorlevia;

import app.input.ActivityResultDispatcher;

import android.app.AlertDialog;
import android.app.NotificationManager;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.media.MediaPlayer;
import android.media.MediaRecorder;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.speech.tts.TextToSpeech;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import androidx.activity.result.ActivityResultLauncher;
import androidx.appcompat.app.ActionBar;
import androidx.core.content.ContextCompat;
import androidx.activity.result.contract.ActivityResultContracts;

import com.google.android.gms.maps.model.LatLng;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.Objects;

import app.listeners.ActivityExitListener;
import app.listeners.DialogOptionClickListener;
import app.listeners.GuidingActionListener;
import app.listeners.GuidingLongClickListener;
import app.listeners.TelemetryUtils;

public class GuidingActivity extends SensorActivity implements TextToSpeech.OnInitListener {

    /**
     * Path of the track file opened by loadTrack in onCreate; the menu items reload from a freshly
     * built path without updating this field.
     */
    public static String guidingFilePath;   // Fichier du Trajet de Guidage
    /**
     * Built in onStart only when a new recorder is created; stopGuiding passes it to
     * TelemetryUtils.deleteIfEmpty.
     */
    public static String recordingFilePath;  // Fichier Enregistrement Audio
    /**
     * Static so the open handle outlives a single method; loadTrack closes any previous handle
     * before replacing it, and onDestroy closes it and sets it to null.
     */
    public static RandomAccessFile trackFile;  // Acces Fichier des Trajets
    /**
     * Both formats are created in onCreate and used only for the subject line of the emergency
     * email.
     */
    public static SimpleDateFormat timeFormat2;
    public static SimpleDateFormat dateFormat2;
    public static String trackName;
    public static String trackTitle;
    /**
     * Starts as "TO" and is replaced in onCreate and by the first two menu items with "TS", "AL"
     * or "RT" plus an arrow symbol, then appended to the title.
     */
    public static String trackType = "TO";
    /**
     * Micro-degrees: the stored int divided by 1E06 gives degrees, so 48856600 becomes 48.8566.
     */
    public static int originLatMicro;   // Latitude de Reference (micro-degres)
    public static int originLonMicro;  // Longitude de Reference (micro-degres)
    public static long startTime;  // Heure-date Reference
    /**
     * Read from the nearest point's record on each update; tripRemaining and the schedule gap are
     * computed from it.
     */
    public static long currentTime;    // Timestamp du Point le + Proche (ms)
    public static long elapsedTime2; // Timestamp

    // Coordonnees Point Suivant
    public static int refLatMicro;
    public static int refLonMicro;
    /**
     * Holds the nearest point's stored speed divided by 10 only briefly: onSensorChanged
     * overwrites it with pointHeading a few lines later in the same update.
     */
    public static float currentSpeed;
    /**
     * Unsigned byte read from the target point's record, shown in brackets with ".0m" on the
     * reference line.
     */
    public static int pointAltitude;
    public static float pointHeading; // Azimut du Point de Reference
    /**
     * Read as a raw short from the target point's record and shown after "Altitude G." on the
     * reference line, truncated to one decimal.
     */
    public static float pointSpeed;

    /**
     * Set from the source byte of the first point in loadTrack and then from the target point's
     * record on each update.
     */
    public static String pointLabel = "";
    public static int pointTotal;    // Nombre de Points
    public static float distanceToPoint;    // Distance au Point le + Proche

    public static MediaPlayer pulse1000Player; // bip sonore de 1000 Hz
    public static MediaPlayer pulse500Player;   // bip sonore de 500 Hz

    public static TextToSpeech speech;
    public static boolean autoAnnounce;    // True si Annonces Vocales Automatiques
    /**
     * Chosen in onSensorChanged: 1 when the nearest point is more than 1000 m away, otherwise 0;
     * it indexes the unit word in announceDirection.
     */
    public static int distanceUnitIndex;    // 0= mètre, 1= km
    /**
     * Whole metres or whole kilometres, truncated: 1850 m gives 1 with unit index 1, and exactly
     * 1000 m stays 1000 with unit index 0.
     */
    public static int distanceValue; // Formatage Distance
    /**
     * Ends each update as the bearing to the target point relative to the current heading, kept in
     * [0, 360), and that value is what announceDirection speaks.
     */
    public static float bearingToTarget;   // Azimut Vers le But
    /**
     * Index passed to getScaledValue and getRatio for the gravity and magnetism alarms.
     */
    public static int alarmIndex;
    public static NotificationManager notificationManager;
    /**
     * Shared buffer for every displayed line; each block clears it with setLength(0) before
     * appending, so the order of the blocks in onSensorChanged matters.
     */
    public static StringBuilder textBuilder;   // Construction affichage
    public static BluetoothAdapter bluetoothAdapter; // Recuperation Adapter
    /**
     * Set just before the Bluetooth enable request is launched from the menu.
     */
    public static boolean bluetoothRequested;

    public View rootView;
    public View arrowView;

    public TextView infoLine11;
    public TextView infoLine12;
    public TextView infoLine13;
    public TextView infoLine14;
    public TextView infoLine15;
    public TextView infoLine17;
    public TextView infoLine18;
    public TextView infoLine19;
    public TextView infoLine16;
    public TextView infoLine20;

    public Button startButton;
    public Button sensorsButton;
    public Button positionButton;
    public Button pauseButton;

    public String trackFileName;
    /**
     * Incremented once per one-second update and reset to 0 after the tenth, so it cycles 1..10;
     * the speed alarm speaks only at 0 and the heart-rate alarm only at 5.
     */
    public int counter = 0;
    /**
     * Total track length from the file header; progress is getTripDistance divided by this, and
     * the remaining distance is this minus the distance covered.
     */
    public float distTot = 0;    // Longueur du Trajet en Metres
    /**
     * Schedule gap as a percentage of the expected elapsed time; a negative value means the user
     * is ahead of the recorded pace.
     */
    public byte pourCent = 0;    // % de l'ecart / Duree du trajet
    /**
     * Short, so indexes above 32767 cannot be held; it keeps its last value when a search finds no
     * points.
     */
    public short nearest = 0;  // Index du Point le + PROCHE
    /**
     * Header int at byte 64, subtracted from the whole-trip duration in the arrival check.
     */
    public long offset = 0;
    /**
     * Long at byte 104 of the file, treated as a timestamp: tripRemaining is this minus the
     * nearest point's timestamp.
     */
    public long tripDuration = 0;
    public long tripRemaining = 0;
    /**
     * Chooses the start button label and disables the track switch items in onPrepareOptionsMenu.
     */
    public boolean paused2 = false;  // Appui sur Pause
    public boolean stopped = false;
    /**
     * Once true, the arrival test in onSensorChanged is skipped on later updates, so the arrival
     * message is shown once.
     */
    public boolean running = false;    // True si l'USAGER est arrivé au But
    /**
     * Gap in milliseconds between the actual elapsed time and the elapsed time stored in the
     * track; positive means later than recorded.
     */
    public long delta = 0;  // Ecart en Ms
    public boolean isAlarmOn = false;
    /**
     * Time of the last full update, used to limit the display work to one pass per 1000 ms.
     */
    public long lastUpdate = 0;
    /**
     * Cycles 0, 1, 2, 3, 4 and back to 0 through the alarm-type menu item; each new value is
     * passed to setDisplayIndex2.
     */
    public int alarmMode = 0;
    /**
     * Previous magnetism reading; an alarm fires when the next reading differs from it by at least
     * getGain.
     */
    public float oriSample = 0;    // Echantillonnage Magnetisme
    /**
     * Previous gravity reading; an alarm fires when the next reading differs from it by at least
     * getRatio.
     */
    public float pressureSample = 0;   // Echantillonnage Gravite
    /**
     * Becomes true on the first update where getSpeed is nonzero, and that moment is when
     * updateSeaLevelPressure is called, once.
     */
    public boolean startFlag = false;    // True si Demarrage
    public SimpleDateFormat dayFormat = null;
    /**
     * onStart starts the prepared recorder only when this is true.
     */
    public boolean recordState = false;  // True si Demarrage Enregistrement automatique
    /**
     * Not read or written by the methods here.
     */
    public short gpsStatus = 0;
    public boolean alarmSilenced = false;

    /**
     * Registered as a field initializer because the AndroidX result API requires registration
     * before the activity reaches STARTED; results are handed to ActivityResultDispatcher with
     * mode 2.
     */
    public final ActivityResultLauncher<Intent> launcher =
            registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), new ActivityResultDispatcher(this, 2));

    /*
     * Arret Capteurs
     */
    public final void stopGuiding() {
        // Both paths are handed to deleteIfEmpty before any player or recorder is released.
        TelemetryUtils.deleteIfEmpty(guidingFilePath);
        TelemetryUtils.deleteIfEmpty(recordingFilePath);

        // Returns the lock index to 0, the same value onCreate sets.
        TelemetryUtils.setLockIndex(0); // Valeur Par Defaut
        stopped = false;

        // Each player is stopped, released and set to null so a second stopGuiding skips it and
        // later alarm code finds no released instance.
        if (pulse1000Player != null) {

            pulse1000Player.stop();
            pulse1000Player.release();
            pulse1000Player = null;

        }

        if (pulse500Player != null) {

            pulse500Player.stop();
            pulse500Player.release();
            pulse500Player = null;

        }

        // The recorder is reset before release and nulled so onStart creates a new one next time;
        // gpsState goes back to "Off", the counterpart of "On" set when onStart starts recording.
        if (TelemetryUtils.mediaRecorder != null) {

            TelemetryUtils.mediaRecorder.reset();
            TelemetryUtils.mediaRecorder.release();
            TelemetryUtils.mediaRecorder = null;
            TelemetryUtils.gpsState = "Off";

        }

        // stop cancels any utterance in progress and shutdown frees the engine; the field is
        // nulled so the engine is not reused.
        if (speech != null) {

            speech.stop();
            speech.shutdown();
            speech = null;

        }

        // The raw files built with indexes 1 and 2 get the same deleteIfEmpty treatment; index 1
        // is the file whose existence triggers the warning dialog in onCreate.
        TelemetryUtils.deleteIfEmpty(TelemetryUtils.buildRawFilePath(1));
        TelemetryUtils.deleteIfEmpty(TelemetryUtils.buildRawFilePath(2));
        TelemetryUtils.resetFlags();

        // armed is cleared only when the reference mode starts with "R"; other modes keep its
        // current value.
        if (TelemetryUtils.getRefMode().startsWith("R")) TelemetryUtils.armed = false;

        TelemetryUtils.debugEnabled = false;
        // connectBluetooth is called again with the adapter found in onCreate, which may be null.
        TelemetryUtils.connectBluetooth(this, bluetoothAdapter);
        TelemetryUtils.ready = false;

        // Supprimer Notification si Existante
        if (notificationManager != null) notificationManager.cancel(5);

        // Brightness is restored, undoing any change made through the volume keys in
        // dispatchKeyEvent.
        TelemetryUtils.restoreBrightness(this);

        // Shared display and location state goes back to defaults, including lastLatLng, so the
        // next screen does not start from this activity's values.
        TelemetryUtils.displayMode2 = 1;
        TelemetryUtils.editFlag = false;
        TelemetryUtils.lastAccuracy = 0;
        TelemetryUtils.lastLatLng = null;
        TelemetryUtils.guiFlag = false;

    }

    /**
     * Turns a relative bearing into one of nine sector codes and, when flag is true, speaks the
     * sector phrase followed by distanceValue and a unit word, in the language chosen by
     * getSelectedIndex. The sector code indexes the language's SPEECH array and distanceUnitIndex
     * its UNIT array. For example 90 degrees gives code 2 and, with 350 m, the phrase is SPEECH[2]
     * + "350" + UNIT[0]. Degrees below 20, negative, or 360 and above leave code 0.
     */
    public final void announceDirection(float degree, final boolean flag) {

        int codeAlert = 0;

        // The rate is set before the flag test, so it is applied even when nothing is spoken.
        speech.setSpeechRate(0.9f);

        // The ranges do not overlap, so at most one branch sets the code: 20 to 45 is 1, 45 to 100
        // is 2, and so on up to 340 to 360 as 8.
        if (degree >= 20 && degree < 45) {
            codeAlert = 1;
        }

        if (degree >= 45 && degree < 100) {
            codeAlert = 2;
        }

        if (degree >= 100 && degree < 160) {
            codeAlert = 3;
        }

        if (degree >= 160 && degree < 200) {
            codeAlert = 4;
        }

        if (degree >= 200 && degree < 260) {
            codeAlert = 5;
        }

        if (degree >= 260 && degree < 315) {
            codeAlert = 6;
        }

        if (degree >= 315 && degree < 340) {
            codeAlert = 7;
        }

        if (degree >= 340 && degree < 360) {
            codeAlert = 8;
        }

        final String distText;

        if (flag) {

            // Indexes 0 to 3 select French, English, German and Italian; any other value falls
            // through to the Spanish locale built from "spa" and "ESP".
            if (TelemetryUtils.getSelectedIndex() == 0) {

                speech.setLanguage(Locale.FRENCH);

                // The string array must hold at least nine entries for codes 0 to 8, and the unit
                // array at least two for indexes 0 and 1.
                distText = this.getResources().getStringArray(R.array.SPEECH_FRENCH)[codeAlert] + distanceValue + this.getResources().getStringArray(R.array.UNIT_FRENCH)[distanceUnitIndex];

            } else if (TelemetryUtils.getSelectedIndex() == 1) {

                speech.setLanguage(Locale.ENGLISH);
                distText = this.getResources().getStringArray(R.array.SPEECH_ENGLISH)[codeAlert] + distanceValue + this.getResources().getStringArray(R.array.UNIT_ENGLISH)[distanceUnitIndex];

            } else if (TelemetryUtils.getSelectedIndex() == 2) {

                speech.setLanguage(Locale.GERMAN);
                distText = this.getResources().getStringArray(R.array.SPEECH_GERMAN)[codeAlert] + distanceValue + this.getResources().getStringArray(R.array.UNIT_GERMAN)[distanceUnitIndex];

            } else if (TelemetryUtils.getSelectedIndex() == 3) {

                speech.setLanguage(Locale.ITALIAN);
                distText = this.getResources().getStringArray(R.array.SPEECH_ITALIAN)[codeAlert] + distanceValue + this.getResources().getStringArray(R.array.UNIT_ITALIAN)[distanceUnitIndex];

            } else {

                speech.setLanguage(new Locale("spa", "ESP"));
                distText = this.getResources().getStringArray(R.array.SPEECH_SPANISH)[codeAlert] + distanceValue + this.getResources().getStringArray(R.array.UNIT_SPANISH)[distanceUnitIndex];

            }

            // QUEUE_FLUSH drops any utterance still queued, so a new announcement replaces an
            // unfinished one.
            speech.speak(distText, TextToSpeech.QUEUE_FLUSH, null);

        }

    }

    /*
     * Lecture du Fichier de Trajet
     */
    public final void loadTrack(final String file) {
        // The open, every read and the loop share one try, so any IOException stops loading at
        // that point and fields already read keep their new values.
        try {
            // The new file is opened before the old handle is closed, so a failed open leaves the
            // previous track open and in use.
            final RandomAccessFile opened = TelemetryUtils.openFile(file);
            if (opened == null) throw new IOException("Pas de Fichier");
            if (trackFile != null) trackFile.close();
            trackFile = opened;
            trackFile.seek(0);
            // Nombre de Points
            pointTotal = trackFile.readShort();
            if (pointTotal == 0) pointTotal = trackFile.readInt();

            // Duree Du Trajet
            long duration = 0;
            // The duration is read in its own try, so a file too short to hold byte 104 leaves
            // tripDuration at 0 while loading continues.
            try {
                trackFile.seek(104);
                duration = trackFile.readLong();
            } catch (final IOException e) {
                e.printStackTrace();
            }
            tripDuration = duration;

            // offset and distTot come from header ints at bytes 64 and 48, read through
            // readHeaderInt.
            offset = TelemetryUtils.readHeaderInt(trackFile, 64);
            distTot = TelemetryUtils.readHeaderInt(trackFile, 48) / 10; // En Metres
            // This call places the file pointer at point 0's record; the reads below take
            // latitude, longitude, a skipped int and the start timestamp from there.
            TelemetryUtils.readDirectoryEntry(trackFile, 0);

            // Latitude, Longitude et Heure de Depart
            originLatMicro = trackFile.readInt();
            originLonMicro = trackFile.readInt();
            trackFile.readInt();
            startTime = trackFile.readLong();
            // The start point is also stored in degrees as the home position.
            TelemetryUtils.homeLatitude = originLatMicro / 1E06;
            TelemetryUtils.homeLongitude = originLonMicro / 1E06;
            // Source Localisation
            trackFile.seek(trackFile.getFilePointer() + 44);
            pointLabel = TelemetryUtils.gpsSourceLabel(trackFile.readByte());

            // Calcul Azimut au Depart
            final float bearing = TelemetryUtils.computeBearing(TelemetryUtils.getGpsLatitude(), originLatMicro / 1E06,
                    TelemetryUtils.getGpsLongitude(), originLonMicro / 1E06) - TelemetryUtils.getRoundedValue();
            TelemetryUtils.setCurrentSpeed(bearing >= 360 ? bearing - 360 : bearing);

            // Coordonnees de tous les Points
            int pos = TelemetryUtils.readDirectoryEntry(trackFile, 0);
            for (int i = 0; i < pointTotal; i++) {
                TelemetryUtils.frameHistogram[i] = trackFile.readInt();
                TelemetryUtils.rawValuesB[i] = trackFile.readInt();
                trackFile.seek(pos);
                pos = trackFile.readInt();
            }
        } catch (final IOException e) {
            // Any read failure, including a missing file, ends in this toast.
            TelemetryUtils.showDelayedToast(this, " Pas de Fichier !", 1, 0);
        }
    }

    /**
     * Builds the screen, resets a long list of shared TelemetryUtils settings to their defaults,
     * reads the intent extras, chooses and loads the track, wires the listeners, warns when the
     * raw file already exists, and sets up Bluetooth. loadTrack depends on directionCode and on
     * textBuilder being allocated, so those steps come first.
     */
    @Override
    public final void onCreate(final Bundle savedState) {

        super.onCreate(savedState);
        setContentView(R.layout.layout_guiding);
        rootView = findViewById(R.id.guiding_ll);
        // The black background goes on the root layout behind the compass and text lines.
        rootView.setBackgroundColor(Color.BLACK);

        // Charger Couleur Barre Actions
        final ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setBackgroundDrawable(new ColorDrawable(ContextCompat.getColor(this, R.color.colorPrimary)));
        }

        // Boussole
        arrowView = findViewById(R.id.arrow1);
        infoLine11 = findViewById(R.id.text11);
        infoLine12 = findViewById(R.id.text12);
        infoLine13 = findViewById(R.id.text13);
        infoLine14 = findViewById(R.id.text14);
        infoLine15 = findViewById(R.id.text15);
        infoLine16 = findViewById(R.id.text16);
        infoLine17 = findViewById(R.id.text17);
        infoLine18 = findViewById(R.id.text18);
        infoLine19 = findViewById(R.id.text19);
        infoLine20 = findViewById(R.id.text20);

        // Clearing the shared recorder here makes onStart create and prepare a fresh one for this
        // activity.
        TelemetryUtils.mediaRecorder = null;

        timeFormat2 = new SimpleDateFormat("HH:mm:ss", Locale.US);
        dateFormat2 = new SimpleDateFormat("dd/MM/yyyy", Locale.US);

        TelemetryUtils.setSelectedIndex(0);
        TelemetryUtils.setMode2(1);
        TelemetryUtils.setFormat(0);
        TelemetryUtils.setDisplayIndex(0);
        // interval is written under TelemetryUtils.lock, the same monitor onSensorChanged uses for
        // pressure.
        synchronized (TelemetryUtils.lock) {
            TelemetryUtils.interval = 1;
        }
        TelemetryUtils.setTripDistance(0);
        TelemetryUtils.setFileTimestamp(0);
        TelemetryUtils.setGender(3);
        TelemetryUtils.altitudeMode = 0;
        TelemetryUtils.setUserMode();
        TelemetryUtils.lastFileSize = 0;
        TelemetryUtils.setLockIndex(0);
        TelemetryUtils.setDisplayIndex2(0);
        TelemetryUtils.setSportCode((byte) 0);
        TelemetryUtils.endSpeed = 0;
        TelemetryUtils.gravityX = 0;
        TelemetryUtils.gravityY = 0;
        TelemetryUtils.accumX = 0;
        TelemetryUtils.accumY = 0;
        TelemetryUtils.recordingActive = true;
        // loadConfig runs after all the defaults above have been set.
        TelemetryUtils.loadConfig(this, 0);

        // MediaPlayer.create returns null when the resource cannot be prepared, which is why
        // stopGuiding checks each player for null.
        pulse1000Player = MediaPlayer.create(this, R.raw.pulse_1000);
        pulse500Player = MediaPlayer.create(this, R.raw.pulse_500);
        // The engine starts asynchronously and reports through onInit; speak calls made before
        // that callback are not heard.
        speech = new TextToSpeech(this, this);

        // Recuperer Donnees d'Entree
        final Intent input = getIntent();
        // The Title extra is required: requireNonNull throws if it is missing, before the title is
        // formatted.
        trackName = input.getStringExtra("Name");
        trackTitle = TelemetryUtils.formatLabel(Objects.requireNonNull(input.getStringExtra("Title")));
        final String recordCount = input.getStringExtra("Num");
        trackFileName = input.getStringExtra("File");
        // The parsed number is discarded, but parsing still throws NumberFormatException when
        // "Num" is missing, since String.valueOf(null) gives "null", or not numeric.
        Integer.parseInt(String.valueOf(recordCount));

        // directionCode 3 selects file 3 with type TS, 1 selects file 1 with type AL, and any
        // other value file 2 with type RT.
        if (TelemetryUtils.directionCode == 3) {
            guidingFilePath = TelemetryUtils.buildFilePath(3);
            trackType = "TS\u21BA";
        } else if (TelemetryUtils.directionCode == 1) {
            guidingFilePath = TelemetryUtils.buildFilePath(1);
            trackType = "AL\u21C8";
        } else {
            guidingFilePath = TelemetryUtils.buildFilePath(2);
            trackType = "RT\u21CA";
        }

        setTitle(trackTitle + " " + trackType);

        // A name ending in "-vrt" has those four characters removed, so "trail-vrt" becomes
        // "trail"; guiFlag is then set and armed follows getMetricIndex, while other names are
        // always armed.
        if (trackName.endsWith("-vrt")) {

            TelemetryUtils.setDeviceName(trackName.substring(0, trackName.length() - 4));
            TelemetryUtils.guiFlag = true;
            if (TelemetryUtils.getMetricIndex() == 0) {

                TelemetryUtils.armed = false;

            } else {

                TelemetryUtils.armed = true;

            }

        } else {

            TelemetryUtils.setDeviceName(trackName);
            TelemetryUtils.guiFlag = false;
            TelemetryUtils.armed = true;

        }

        TelemetryUtils.setActive(false);
        TelemetryUtils.debugEnabled = false;

        textBuilder = new StringBuilder();
        loadTrack(guidingFilePath);

        // The arrow, start, sensors and position views share GuidingActionListener with modes 2,
        // 3, 0 and 1; the pause button only reacts to long clicks.
        arrowView.setOnClickListener(new GuidingActionListener(this, 2));
        arrowView.setOnLongClickListener(new GuidingLongClickListener(this, 1));
        startButton = findViewById(R.id.buttonGuidingStart);
        startButton.setOnClickListener(new GuidingActionListener(this, 3));
        startButton.setOnLongClickListener(new GuidingLongClickListener(this, 2));
        sensorsButton = findViewById(R.id.buttonGuidingSensors);
        sensorsButton.setOnClickListener(new GuidingActionListener(this, 0));
        positionButton = findViewById(R.id.buttonGuidingPosition);
        positionButton.setOnClickListener(new GuidingActionListener(this, 1));
        pauseButton = findViewById(R.id.buttonGuidingPause);
        pauseButton.setOnLongClickListener(new GuidingLongClickListener(this, 0));

        // When raw file 1 already exists, a dialog warns that the track exists; it only offers OK
        // and does not stop the activity.
        if (new File(TelemetryUtils.buildRawFilePath(1)).exists()) {

            final AlertDialog.Builder builder = new AlertDialog.Builder(this,
                    R.style.AlertDialog);
            builder.setTitle("Ce Trajet existe déjà !");
            builder.setPositiveButton("OK",
                    new DialogOptionClickListener(1));

            builder.show();

        }

        // getSystemService can return null on devices without the service; the
        // NullPointerException catch turns a missing adapter into a toast instead of a crash.
        final BluetoothManager bluetoothManager = (BluetoothManager) getSystemService(Context.BLUETOOTH_SERVICE);
        try {
            if (bluetoothManager != null) {
                bluetoothAdapter = bluetoothManager.getAdapter();
            }

            TelemetryUtils.connectBluetooth(this, bluetoothAdapter);

        } catch (final NullPointerException m) {
            m.printStackTrace();
            TelemetryUtils.showDelayedToast(this, "Pas de Bluetooth !", 1, 0);
        }

        // Jour de la Semaine
        dayFormat = new SimpleDateFormat("EEEE", Locale.FRENCH);
        final String day = dayFormat.format(new Date());
        TelemetryUtils.pendingName = day.substring(0, 1).toUpperCase(Locale.FRENCH) + day.substring(1);

        TelemetryUtils.showGpsStatus(this);

        // Anti-Veille a partir d'Android 7
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }
        TelemetryUtils.autoMode = true; // Altitude GPS

    }

    /**
     * Back during recording (getGpsMode not 0) asks for confirmation and consumes the key,
     * otherwise it finishes and the key is passed to super.
     */
    @Override
    public final boolean onKeyDown(final int paramInt, final KeyEvent paramKeyEvent) {

        if (paramInt == KeyEvent.KEYCODE_BACK) {

            // During recording the dialog's OK button exits through ActivityExitListener mode 0
            // and Annuler uses DialogOptionClickListener(1); returning true keeps the key from
            // reaching super.
            if (TelemetryUtils.getGpsMode() != 0) {   // Si Enregistrement Actif

                final AlertDialog.Builder builder = new AlertDialog.Builder(this,
                        R.style.AlertDialog);
                builder.setTitle("Quitter l'Enregistrement ? ");

                builder.setPositiveButton(" OK",
                        new ActivityExitListener(this, 0));

                builder.setNegativeButton("Annuler",
                        new DialogOptionClickListener(1));

                builder.show();
                return true;

            } else {

                // Sortie de l'Activite
                finish();

            }

        }

        // After finish, the back key still goes to super.
        return super.onKeyDown(paramInt, paramKeyEvent);

    }

    /**
     * Dispatches on the item id; every path, handled or not, falls through to super at the end.
     * The two track items refuse to switch files while recording, and several items simply toggle
     * a flag and show a toast naming the new state.
     */
    @Override
    public final boolean onOptionsItemSelected(final MenuItem menuItem) {

        final int itemId = menuItem.getItemId();
        String errorMark;
        String displayString;

        if (itemId == R.id.itemGuidingFirst) {
            // Azimut Simple
            TelemetryUtils.setPendingCount(0);
            // getGpsMode is nonzero while recording, and switching tracks is then refused.
            if (TelemetryUtils.getGpsMode() != 0) {

                TelemetryUtils.showDelayedToast(this, "Enregistrement en Cours !", 1, 0);

            } else {

                // A loop track (code 3) stays selected whichever direction item is chosen;
                // otherwise this item selects the outbound file 1.
                if (TelemetryUtils.directionCode == 3) {

                    TelemetryUtils.directionCode = 3;
                    trackType = "TS\u21BA";
                    displayString = TelemetryUtils.buildFilePath(3);

                } else {

                    trackType = "AL\u21C8";
                    TelemetryUtils.directionCode = 1;
                    displayString = TelemetryUtils.buildFilePath(1);

                }

                // loadTrack replaces the point arrays and header fields in place; nearest, running
                // and the other per-trip fields are not reset here.
                loadTrack(displayString);
                TelemetryUtils.showDelayedToast(this, "TRAJET " + trackType, 0, 0);
                setTitle(trackTitle + " " + trackType);

            }

        } else if (itemId == R.id.itemGuidingSecond) {
            // Azimut Inverse
            TelemetryUtils.setPendingCount(0);
            if (TelemetryUtils.getGpsMode() != 0) {

                TelemetryUtils.showDelayedToast(this, "Enregistrement en Cours !", 1, 0);

            } else {

                // As with the first item, code 3 keeps the loop track; otherwise this item selects
                // the return file 2 and sets directionCode to 2.
                if (TelemetryUtils.directionCode == 3) {

                    TelemetryUtils.directionCode = 3;
                    trackType = "TS\u21BA";
                    displayString = TelemetryUtils.buildFilePath(3);

                } else {
                    // Retour
                    trackType = "RT\u21CA";
                    TelemetryUtils.directionCode = 2;
                    displayString = TelemetryUtils.buildFilePath(2);

                }

                loadTrack(displayString);
                TelemetryUtils.showDelayedToast(this, "TRAJET " + trackType, 0, 0);
                setTitle(trackTitle + " " + trackType);

            }

        } else if (itemId == R.id.itemGuidingFifth) {

            TelemetryUtils.showDelayedToast(this, " Réglages des Paramètres", 0, 0);
            final Intent saisie = new Intent();
            saisie.setClass(this, ParametersActivity.class);
            startActivity(saisie);

        } else if (itemId == R.id.itemGuidingSixth) {

            // Ajout de Remarques
            final Intent saisie = new Intent();
            saisie.setClass(this, NotePadActivity.class);
            saisie.putExtra("Name", trackName);
            saisie.putExtra("Mode", String.valueOf(0));
            startActivity(saisie);

        } else if (itemId == R.id.itemGuidingSeventh) {
            // Lire L'Adresse

            final String textMessage = TelemetryUtils.describeAddress(this, TelemetryUtils.getGpsLatitude(), TelemetryUtils.getGpsLongitude(),
                    1); // Adresse Tronquee
            speech.speak(textMessage, TextToSpeech.QUEUE_FLUSH, null);
            displayString = TelemetryUtils.describeAddress(this, TelemetryUtils.getGpsLatitude(), TelemetryUtils.getGpsLongitude(), 3); // Adresse Complete
            TelemetryUtils.showDelayedToast(this, displayString, 0, 0);

        } else if (itemId == R.id.itemGuidingHeight) {

            // This flag only decides whether the beeps sound; markPending and markReady in
            // onSensorChanged run either way.
            if (!isAlarmOn) {

                TelemetryUtils.showDelayedToast(this, "Avec Alarmes Magnétisme et Gravité", 0, 0);
                isAlarmOn = true;

            } else {

                TelemetryUtils.showDelayedToast(this, "Sans les Alarmes", 0, 0);
                isAlarmOn = false;

            }

        } else if (itemId == R.id.itemGuidingNinth) {

            // Source Altitude
            if (TelemetryUtils.autoMode) {

                TelemetryUtils.showDelayedToast(this, "Altitude Barométrique", 0, 0);
                TelemetryUtils.autoMode = false;

            } else {

                TelemetryUtils.showDelayedToast(this, "Altitude GPS", 0, 0);
                TelemetryUtils.autoMode = true;

            }

        } else if (itemId == R.id.itemGuidingTenth) {

            // Type d'Alarme
            if (alarmMode == 0) {
                errorMark = "Champ Magnétique  - Seuil Alarme : " + (int) TelemetryUtils.getGain() + " µT";
                TelemetryUtils.showDelayedToast(this, errorMark, 0, 0);
                alarmMode = 1;
                TelemetryUtils.setDisplayIndex2(alarmMode);

            } else if (alarmMode == 1) {

                errorMark = "Champ de Gravité  - Seuil Alarme : " + (int) TelemetryUtils.getRatio() + " m/s²";
                TelemetryUtils.showDelayedToast(this, errorMark, 0, 0);
                alarmMode = 2;
                TelemetryUtils.setDisplayIndex2(alarmMode);

            } else if (alarmMode == 2) {

                displayString = "Accélération 3 Axes";
                TelemetryUtils.showDelayedToast(this, displayString, 0, 0);
                alarmMode = 3;
                TelemetryUtils.setDisplayIndex2(alarmMode);

            } else if (alarmMode == 3) {

                displayString = "Rotation 3 Axes";
                TelemetryUtils.showDelayedToast(this, displayString, 0, 0);
                alarmMode = 4;
                TelemetryUtils.setDisplayIndex2(alarmMode);

            } else if (alarmMode == 4) {

                displayString = "Orientation 3 Axes";
                TelemetryUtils.showDelayedToast(this, displayString, 0, 0);
                alarmMode = 0;
                TelemetryUtils.setDisplayIndex2(alarmMode);

            }

        } else if (itemId == R.id.itemGuidingEleventh) {
            // Commutation Cardio-Senseur

            if (TelemetryUtils.audioFlag) {

                TelemetryUtils.audioFlag = false;
                TelemetryUtils.showDelayedToast(this, "Sans Cardio Senseur", 0, 0);
                TelemetryUtils.connectBluetooth(this, bluetoothAdapter); // Parametrage Cardio-Senseur

            } else {

                TelemetryUtils.audioFlag = true;
                errorMark = "Avec Cardio Senseur - Seuil : " + (int) TelemetryUtils.getScaleHeight() + " bpm";
                TelemetryUtils.showDelayedToast(this, errorMark, 0, 0);
                if (bluetoothAdapter == null || !bluetoothAdapter.isEnabled()) {

                    final Intent enableBluetooth = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
                    try {
                        bluetoothRequested = true;
                        // The request goes through the registered launcher, so the result is
                        // handled by ActivityResultDispatcher mode 2; a SecurityException from
                        // launch is caught and shown as a toast.
                        launcher.launch(enableBluetooth);

                    } catch (final SecurityException e) {

                        e.printStackTrace();
                        TelemetryUtils.showDelayedToast(this, "Pas de Bluetooth !", 1, 0);

                    }

                }

            }

        } else if (itemId == R.id.itemGuidingTwelth) {
            // Envoyer Position au Client Email Local
            final Intent intent = new Intent(Intent.ACTION_SEND);
            intent.setType("text/plain");

            // Preparer le Contenu...
            intent.putExtra(Intent.EXTRA_SUBJECT, "Urgence :  " + dateFormat2.format(TelemetryUtils.getElapsed()) + " - " + timeFormat2.format(TelemetryUtils.getElapsed()));
            // Altitude is rounded to one decimal: 123.46 becomes (int)(1234.6 + 0.5) = 1235, then
            // 123.5 m.
            final String message = "Latitude     :  " + TelemetryUtils.formatCoordinate(1, (float) TelemetryUtils.getGpsLatitude()) + "\n" + "Longitude  :  "
                    + TelemetryUtils.formatCoordinate(2, (float) TelemetryUtils.getGpsLongitude()) + "\n"
                    + "Altitude     :  " + (int) (TelemetryUtils.getGpsAltitude() * 10.0f + 0.5f) / 10.0f + " m\n"
                    + "\n" + "Lieu   :  " + TelemetryUtils.describeAddress(this, TelemetryUtils.getGpsLatitude(), TelemetryUtils.getGpsLongitude(),
                    0); // Adresse Longue

            intent.putExtra(Intent.EXTRA_TEXT, message);

            // Afficher la liste de client email...
            try {

                // The chooser lets the user pick any app accepting text/plain; when none can, the
                // ActivityNotFoundException leads to a toast.
                startActivity(Intent.createChooser(intent, "Envoyer Position par..."));

            } catch (final ActivityNotFoundException ex) {

                TelemetryUtils.showDelayedToast(this, "Client Email Inexistant", 1, 0);

            }

        } else if (itemId == R.id.itemGuidingThirteen) {

            TelemetryUtils.showDelayedToast(this, "Non Implémenté !", 1, 0);

        } else if (itemId == R.id.itemGuidingFifteen) {

            // autoAnnounce is the flag announceDirection receives every tenth update, so off means
            // no automatic speech.
            if (!autoAnnounce) {
                autoAnnounce = true;
                displayString = "Annonces Vocales Automatiques";
            } else {
                autoAnnounce = false;
                displayString = "Annonces Vocales sur Demande";
            }
            TelemetryUtils.showDelayedToast(this, displayString, 0, 0);

        }

        return super.onOptionsItemSelected(menuItem);

    }

    /********************************************************
     *  Affichage au-dessus de la boussole
     ********************************************************
     */
    @Override
    public final void onSensorChanged(final SensorEvent event) {
        // super.onSensorChanged runs before the readings below are taken.
        super.onSensorChanged(event);

        final int vals = event.sensor.getType();
        // Starts true and becomes false only when the arrival test finds the last point more than
        // 15 m away.
        boolean arrived = true;
        // Only accelerometer events do any work here; their frequent arrival acts as the clock for
        // the once-a-second update.
        if (vals == Sensor.TYPE_ACCELEROMETER) {

            if (arrowView != null) {
                arrowView.postInvalidate();
            }

            // Mise a Jour une fois par seconde
            if ((System.currentTimeMillis() - lastUpdate) >= 1000) {

                lastUpdate = System.currentTimeMillis();

                // Attendre Demarrage du Trajet par l'USAGER
                if (!startFlag && TelemetryUtils.getSpeed() != 0f) {

                    startFlag = true;
                    TelemetryUtils.updateSeaLevelPressure();
                }

                counter++;

                // The fix is truncated to micro-degrees to match the stored points: 48.8566
                // becomes 48856600.
                final int latMicro = (int) (TelemetryUtils.getGpsLatitude() * 1E06);
                final int lonMicro = (int) (TelemetryUtils.getGpsLongitude() * 1E06);
                int minGap = Integer.MAX_VALUE;

                try {

                    // Trouver le Point le Plus Proche
                    for (short i = 0; i < pointTotal; i++) {

                        final int gap = Math.abs(TelemetryUtils.frameHistogram[i] - latMicro) + Math.abs(TelemetryUtils.rawValuesB[i] - lonMicro);
                        if (gap < minGap) {
                            nearest = i;
                            minGap = gap;
                        }
                    }

                    // Se placer Directement sur le Point le Plus Proche
                    if (trackFile == null) throw new IOException("Pas de Fichier");
                    // The nearest record is read as latitude, longitude, a skipped int, a long
                    // timestamp, a short distance, two skipped shorts and a short speed in tenths.
                    TelemetryUtils.readDirectoryEntry(trackFile, nearest);
                    final int pointLat = trackFile.readInt();
                    final int pointLon = trackFile.readInt();
                    trackFile.readInt();
                    // Timestamp Point le Plus Proche
                    currentTime = trackFile.readLong();
                    final short distanceMeters = trackFile.readShort();
                    trackFile.readShort();
                    trackFile.readShort();
                    currentSpeed = trackFile.readShort() / 10.0f;

                    distanceToPoint = TelemetryUtils.computeDistance(pointLat, latMicro, pointLon,
                            lonMicro, distanceMeters, 0, 1);

                    // Temps Restant jusqu'a la FIN
                    tripRemaining = (tripDuration - currentTime);

                    // Point Suivant, sans Depasser le Dernier Point
                    final int valueY;
                    // Aims two points ahead of the nearest one. Within the last two points it aims
                    // only one ahead, never past the last. With 10 points, nearest 5 reads point 7
                    // and nearest 8 and 9 read point 9.
                    if (nearest < (pointTotal - 2)) {
                        valueY = nearest + 2;
                    } else {
                        final int lastIndex = pointTotal - 1;
                        valueY = Math.min(nearest + 1, lastIndex);
                    }

                    // The target record is read in the same layout as loadTrack's start point:
                    // after the timestamp come a short shown as altitude, a skipped short and
                    // byte, an unsigned byte, the heading in tenths, 36 skipped bytes and the
                    // source byte.
                    TelemetryUtils.readDirectoryEntry(trackFile, (short) valueY);
                    // Latitude
                    refLatMicro = trackFile.readInt();
                    // Longitude
                    refLonMicro = trackFile.readInt();
                    trackFile.readInt();
                    // Timestamp
                    trackFile.readLong();
                    pointSpeed = trackFile.readShort();
                    trackFile.readShort();
                    trackFile.readByte();
                    pointAltitude = TelemetryUtils.toUnsigned(trackFile.readByte());
                    // Azimut
                    pointHeading = trackFile.readShort() / 10.0f;
                    trackFile.seek(trackFile.getFilePointer() + 36);
                    // Source Localisation
                    pointLabel = TelemetryUtils.gpsSourceLabel(trackFile.readByte());

                } catch (final IOException e) {
                    e.printStackTrace();
                }

                final short valueITT = nearest;
                final String valueGTT;
                // Above 1000 m the distance is shown in whole kilometres, otherwise in whole
                // metres; the same choice feeds the spoken unit.
                if (distanceToPoint > 1000) {

                    distanceValue = (int) (distanceToPoint / 1000);
                    distanceUnitIndex = 1;   // en Kms
                    valueGTT = " km";

                } else {

                    distanceValue = (int) distanceToPoint;
                    distanceUnitIndex = 0;
                    valueGTT = " m";

                }

                // Azimut Vers le Point Suivant
                final float targetBearing = TelemetryUtils.computeBearing(TelemetryUtils.getGpsLatitude(), refLatMicro / 1E06,
                        TelemetryUtils.getGpsLongitude(), refLonMicro / 1E06);
                float azimuth = targetBearing - TelemetryUtils.getRoundedValue();
                if (azimuth >= 360)
                    azimuth -= 360;
                if (azimuth < 0)
                    azimuth += 360;
                // From here on, currentSpeed holds the next point's heading, not the speed read
                // above. That heading is what pressure (read by getPressure) receives under the lock.
                currentSpeed = pointHeading;
                // setCurrentSpeed receives the relative azimuth.
                TelemetryUtils.setCurrentSpeed(azimuth);
                // bearingToTarget briefly holds the absolute bearing; it is replaced by the
                // relative azimuth further down before anything reads it.
                bearingToTarget = targetBearing;
                final float valueAverage = currentSpeed;
                synchronized (TelemetryUtils.lock) {
                    TelemetryUtils.pressure = valueAverage;
                }

                // Afficher Distance au Point le Plus Proche
                textBuilder.setLength(0);
                // The point index is shown 1-based: nearest 0 of 50 points appears as "1/50".
                textBuilder.append(" Point le + Proche à ").append(distanceValue).append(valueGTT).append(" - n° ").append(valueITT + 1).append("/").append(pointTotal).append(" ");
                infoLine11.setText(textBuilder);

                // Afficher Position Courante
                textBuilder.setLength(0);
                textBuilder.append(" Ici - Lat : ").append(TelemetryUtils.formatCoordinate(1, (float) TelemetryUtils.getGpsLatitude()))
                        .append(" - Lon : ").append(TelemetryUtils.formatCoordinate(2, (float) TelemetryUtils.getGpsLongitude())).append(" ");
                infoLine14.setText(textBuilder);

                textBuilder.setLength(0);
                textBuilder.append(" Altitude ");

                final float altitude;
                if (TelemetryUtils.autoMode) {

                    textBuilder.append("G. : ");
                    altitude = TelemetryUtils.getGpsAltitude();

                } else {

                    textBuilder.append("B. : ");
                    altitude = TelemetryUtils.getSpeedLimit();

                }

                // Rounded to one decimal the same way as the email altitude.
                textBuilder.append((int) (altitude * 10.0f + 0.5f) / 10.0f);
                textBuilder.append(" m - Azimut : ").append(TelemetryUtils.getValue()).append("°").append(TelemetryUtils.compassDirection(TelemetryUtils.getRoundedValue()))
                        .append(" - ").append(TelemetryUtils.getErrorMark()).append(TelemetryUtils.getAccuracyText());
                infoLine15.setText(textBuilder);

                // The relative azimuth is already in [0, 360) here, so the two checks keep it
                // there unchanged.
                bearingToTarget = azimuth;

                if (bearingToTarget >= 360) bearingToTarget -= 360;
                if (bearingToTarget < 0)    bearingToTarget += 360;

                // Afficher Position REFERENCE
                textBuilder.setLength(0);
                textBuilder.append(" Réf - Lat : ").append(TelemetryUtils.formatCoordinate(1, refLatMicro / 1E06F))
                        .append(" - Lon : ").append(TelemetryUtils.formatCoordinate(2, refLonMicro / 1E06F)).append(" ");
                infoLine12.setText(textBuilder);

                textBuilder.setLength(0);
                textBuilder.append(" Altitude G. : ");
                textBuilder.append((int) (pointSpeed * 10.0f) / 10.0f).append(" m - Azimut : ");
                textBuilder.append(pointHeading).append("°").append(TelemetryUtils.compassDirection(pointHeading))
                        .append(" - ").append(pointLabel).append(" (").append(pointAltitude).append(".0m) ");
                infoLine13.setText(textBuilder);

                textBuilder.setLength(0);

                if (TelemetryUtils.getWeatherCode() != 11) {
                    // Trajet deja Parcouru et Restant
                    textBuilder.append(" ");
                    // Shown as thousandths: 2345 gives 2.345 km. The remaining part is distTot
                    // less the integer part of getTripDistance.
                    textBuilder.append((int) TelemetryUtils.getTripDistance() / 1000.0f).append(" km \u21a4Distance\u21a6 ");
                    textBuilder.append((distTot - (int) TelemetryUtils.getTripDistance()) / 1000.0f).append(" km ");
                } else {    // MODE MARIN
                    textBuilder.append(" ");
                    // The 0.5399568 factor turns metres into thousandths of a nautical mile: 10000
                    // m gives 5399, shown as 5.399 mi.
                    textBuilder.append((int) (TelemetryUtils.getTripDistance() * 0.5399568) / 1000.0f).append(" mi \u21a4Distance\u21a6 ");
                    textBuilder.append((int) ((distTot - (int) TelemetryUtils.getTripDistance()) * 0.5399568) / 1000.0f).append(" mi ");
                }

                infoLine18.setText(textBuilder);
                infoLine18.setTextColor(Color.WHITE);

                textBuilder.setLength(0);
                textBuilder.append(" M : ").append(TelemetryUtils.getRatio(0)).append(" µT - G : ").append(TelemetryUtils.getScaledValue(0))
                        .append(" m/s² - L : ").append(TelemetryUtils.getTemperature()).append(" lux - B : ").append(TelemetryUtils.getRecordingMode())
                        .append(" dB ");
                infoLine19.setText(textBuilder);
                infoLine19.setTextColor(Color.WHITE);

                textBuilder.setLength(0);
                // The pressure part appears only when getSpeed is nonzero and the temperature part
                // only when getHumidity is nonzero; when both are zero infoLine20 keeps its
                // earlier text.
                if (TelemetryUtils.getSpeed() != 0) {

                    textBuilder.append(" P : ").append((int) (TelemetryUtils.getSpeed() * 100.0f) / 100.0f).append(" hPa ");

                }

                if (TelemetryUtils.getHumidity() != 0) {

                    textBuilder.append("- T : ").append(TelemetryUtils.formatTemperature()).append(" - H : ")
                            .append((int) (TelemetryUtils.getHumidity() * 10.0f) / 10.0f).append(" % ");

                }

                if (TelemetryUtils.getSpeed() != 0 || TelemetryUtils.getHumidity() != 0) {

                    infoLine20.setText(textBuilder);
                    infoLine20.setTextColor(Color.WHITE);

                }

                // Ligne des Temps
                textBuilder.setLength(0);
                // Both times are cut to their first eight characters, so timeMsToStr must return
                // at least eight characters.
                textBuilder.append(" ").append(TelemetryUtils.timeMsToStr(TelemetryUtils.getTimestamp2()).substring(0, 8)).append(" \u21a4Timer\u21a6 ")
                        .append(TelemetryUtils.timeMsToStr(tripRemaining).substring(0, 8)).append(" ");
                infoLine17.setText(textBuilder);
                infoLine17.setTextColor(Color.WHITE);

                // Ligne Vitesse
                textBuilder.setLength(0);
                // Codes up to 7 get the full speed line, with the "Pod" field left out for code 7;
                // code 11 shows knots; any other code shows speed and slope only.
                if (TelemetryUtils.getWeatherCode() <= 7) {

                    // m/s times 36 then divided by 10 gives km/h to one decimal: 5 m/s gives 180,
                    // shown as 18.0.
                    textBuilder.append(" V\u2194 : ").append((int) (TelemetryUtils.getSignedSpeed() * 36.0f) / 10.0f).append(" km/h - Pente : ").append(TelemetryUtils.getSlope()).append(" % - Cal : ")
                            .append(TelemetryUtils.computePace(1, TelemetryUtils.getLastUpdate()));

                    if (TelemetryUtils.getWeatherCode() != 7) {
                        textBuilder.append(" - Pod : ").append(TelemetryUtils.getLastIndex());
                    }
                    textBuilder.append(" ");

                } else if (TelemetryUtils.getWeatherCode() == 11) {   // MODE MARIN

                    // m/s times 19.438461 then divided by 10 gives knots to one decimal: 5 m/s
                    // gives 97, shown as 9.7 kts.
                    textBuilder.append(" V\u2194 : ").append((int) (TelemetryUtils.getSignedSpeed() * 19.438461f) / 10.0f).append(" kts ");

                } else {

                    textBuilder.append(" V\u2194 : ").append((int) (TelemetryUtils.getSignedSpeed() * 36.0f) / 10.0f).append(" km/h - Pente : ").append(TelemetryUtils.getSlope()).append(" % ");

                }

                infoLine16.setText(textBuilder);
                infoLine16.setTextColor(Color.WHITE);

                // Pourcentage via Distance Parcourue
                TelemetryUtils.setWidth(TelemetryUtils.getTripDistance() / distTot);

                // setMarginX receives the distance to the nearest point.
                TelemetryUtils.setMarginX(distanceToPoint);

                // Ecart Heure Reelle - Heure Theorique
                if (TelemetryUtils.getTimestamp2() != 0) {

                    elapsedTime2 = (currentTime - startTime);
                    delta = (TelemetryUtils.getTimestamp2() - TelemetryUtils.getStatValue(9)) - elapsedTime2;

                } else {

                    delta = 0;

                }

                // Integer division turns the gap into whole seconds, dropping the fraction.
                TelemetryUtils.setFileTimestamp(delta / 1000);

                // The percentage is only recomputed when the expected time is nonzero, which
                // avoids division by zero; otherwise it keeps its last value.
                if (elapsedTime2 != 0) {

                    pourCent = TelemetryUtils.roundToByte(delta * 100.0f / elapsedTime2); // en %

                }

                // Arrivee au But si Distance au Dernier Point Inferieure a 15 METRES
                if (!running) {

                    elapsedTime2 = (tripDuration - startTime - offset);
                    delta = (TelemetryUtils.getTimestamp2() - TelemetryUtils.getStatValue(9)) - elapsedTime2;

                    if (elapsedTime2 != 0) {
                        pourCent = TelemetryUtils.roundToByte(delta * 100.0f / elapsedTime2); // en %
                    }

                    // Derniere position consideree
                    final double currentLatitude = TelemetryUtils.getGpsLatitude();
                    final double currentLongitude = TelemetryUtils.getGpsLongitude();

                    // The index of the last point is clamped to 0..2991: 0 points checks index 0,
                    // and 5000 points checks index 2991.
                    int labelIndex8 = pointTotal;
                    if (labelIndex8 > 2992)
                        labelIndex8 = 2992;
                    else if (labelIndex8 < 1)
                        labelIndex8 = 1;
                    final int labelIndex9 = labelIndex8 - 1;
                    if (TelemetryUtils.computeDistance((int) (currentLatitude * 1E06), TelemetryUtils.frameHistogram[labelIndex9],
                            (int) (currentLongitude * 1E06), TelemetryUtils.rawValuesB[labelIndex9], 0, 0, 1) <= 15) {

                        TelemetryUtils.lastFileSize = delta;

                        // A negative percentage means ahead of the recorded time and gives the
                        // early-arrival message; zero or positive gives the late one, both showing
                        // delta in whole seconds.
                        if (pourCent < 0) {

                            TelemetryUtils.showDelayedToast(this, " But atteint avec Avance de " + (delta / 1000) + " s", 2, 0);

                        } else {
                            // Retard
                            TelemetryUtils.showDelayedToast(this, " But atteint avec Retard de " + (delta / 1000) + " s", 2, 0);

                        }

                    } else {

                        arrived = false;

                    }
                    // arrived is true only on a hit, so running stays false and the test repeats
                    // every second until the user comes within 15 m.
                    running = arrived;

                }

                textBuilder.setLength(0);
                // The button labels show a state word plus a live counter in brackets, two of them
                // divided by 1000 to show seconds.
                if (!paused2) {
                    textBuilder.append(rootView.getResources().getString(R.string.button_title_guiding_3));
                } else {
                    textBuilder.append(rootView.getResources().getString(R.string.button_title_guiding_5));
                }
                textBuilder.append(" (").append(TelemetryUtils.getLastTimestamp() / 1000).append(")");
                startButton.setText(textBuilder);

                textBuilder.setLength(0);
                textBuilder.append(rootView.getResources().getString(R.string.button_title_guiding_2));
                textBuilder.append(" (").append(TelemetryUtils.endSpeed).append(")");
                sensorsButton.setText(textBuilder);

                textBuilder.setLength(0);
                if (!stopped) {
                    textBuilder.append(rootView.getResources().getString(R.string.button_title_guiding_4));
                } else {
                    textBuilder.append(rootView.getResources().getString(R.string.button_title_guiding_6));
                }
                textBuilder.append(" (").append(TelemetryUtils.getSessionStartTime() / 1000).append(")");
                pauseButton.setText(textBuilder);

                textBuilder.setLength(0);
                textBuilder.append(rootView.getResources().getString(R.string.button_title_guiding_1)).append(" (")
                        .append(TelemetryUtils.getBatteryLevel()).append(")");
                positionButton.setText(textBuilder);

                // Annonces Vocales toutes les 10 Mises a Jour
                if (counter >= 10) {

                    announceDirection(bearingToTarget, autoAnnounce);
                    counter = 0;

                }

                // Alarme Gravite
                if (Math.abs(TelemetryUtils.getScaledValue(alarmIndex) - pressureSample) >= TelemetryUtils.getRatio()) {

                    if (isAlarmOn)
                        pulse500Player.start(); // Sonner Alarme

                    TelemetryUtils.markPending();
                }

                pressureSample = TelemetryUtils.getScaledValue(alarmIndex);

                // Alarme Magnetisme
                if (Math.abs(TelemetryUtils.getRatio(alarmIndex) - oriSample) >= TelemetryUtils.getGain()) {

                    if (isAlarmOn) pulse1000Player.start(); // Sonner Alarme

                    TelemetryUtils.markReady();
                }

                oriSample = TelemetryUtils.getRatio(alarmIndex);

                // Vitesse Maxi Atteinte
                if ((Math.abs(TelemetryUtils.getSignedSpeed()) * 3.6f) >= TelemetryUtils.getMaxRange()) {
                    TelemetryUtils.requestStop();
                    // Alarme Vocale
                    if (counter == 0) {
                        speech.speak(this.getResources().getStringArray(R.array.SPEED_ALARM)[TelemetryUtils.getSelectedIndex()], TextToSpeech.QUEUE_FLUSH, null);
                    }
                }

                // Alarme Frequence Cardiaque
                if (TelemetryUtils.getRecordCount() > (int) TelemetryUtils.getScaleHeight()) {   // bpm
                    TelemetryUtils.markFinished();
                    if (counter == 5) {
                        speech.speak(this.getResources().getStringArray(R.array.HRS_ALARM)[TelemetryUtils.getSelectedIndex()] + TelemetryUtils.getRecordCount(), TextToSpeech.QUEUE_FLUSH, null);
                    }
                }

                if (!TelemetryUtils.audioFlag) TelemetryUtils.setAlertLevel(0);

                // The noise level is taken from the shared recorder, which is null when onStart
                // did not create one.
                TelemetryUtils.setGain(TelemetryUtils.getNoiseLevel(TelemetryUtils.mediaRecorder));

            }

        }

    }

    /**
     * Creates and prepares the shared recorder when none exists and powerMode is not 8; recording
     * itself begins here only when recordState is true. countH is reset on every start, even when
     * the recorder already exists.
     */
    @Override
    public final void onStart() {
        super.onStart();

        if (TelemetryUtils.mediaRecorder == null && TelemetryUtils.powerMode != 8) {

            try {

                // From Android 12 the recorder is built with the activity as its context.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                    // Android 12
                    TelemetryUtils.mediaRecorder = new MediaRecorder(this);

                } else {

                    TelemetryUtils.mediaRecorder = new MediaRecorder();

                }

                // MediaRecorder requires this order: source, then output format, then encoder and
                // output file, then prepare, and prepare before start.
                TelemetryUtils.mediaRecorder.setAudioSource(MediaRecorder.AudioSource.VOICE_COMMUNICATION);

                TelemetryUtils.mediaRecorder.setAudioChannels(2); // 2 Canaux
                TelemetryUtils.mediaRecorder.setOutputFormat(1);   // THREE GPP
                TelemetryUtils.mediaRecorder.setAudioEncoder(1);   // AMR NB

                // Creation du Fichier Audio
                recordingFilePath = TelemetryUtils.getBaseFolder().getAbsolutePath() + TelemetryUtils.buildDataPath(TelemetryUtils.getRegionDir())
                        + TelemetryUtils.getTimeLabel() + TelemetryUtils.recordSuffix(TelemetryUtils.directionCode) + ".3gp";

                TelemetryUtils.mediaRecorder.setOutputFile(recordingFilePath);

                TelemetryUtils.mediaRecorder.prepare();

                if (recordState) {

                    TelemetryUtils.mediaRecorder.start();
                    TelemetryUtils.gpsState = "On";

                }

            } catch (final IOException e) {
                // A failed prepare is only logged; the recorder stays assigned, so a later onStart
                // does not build a new one.
                e.printStackTrace();
            }
        }
        TelemetryUtils.countH = 0;
    }

    /**
     * Every key press checks the permission to write system settings and opens the settings screen
     * when it is missing. Volume up restores brightness and then sets it to 1023; volume down
     * saves it and sets it to 1. Both return true, so the volume itself does not change.
     */
    @Override
    public final boolean dispatchKeyEvent(final KeyEvent event) {

        if (event.getAction() == KeyEvent.ACTION_DOWN) {

            // Autorisation de Modifier les Parametres Systeme
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N && !Settings.System.canWrite(getApplicationContext())) {
                startActivity(new Intent(Settings.ACTION_MANAGE_WRITE_SETTINGS));
            }

            final int keyCode = event.getKeyCode();
            if (keyCode == KeyEvent.KEYCODE_VOLUME_UP) {
                TelemetryUtils.restoreBrightness(this);
                TelemetryUtils.setScreenBrightness(this, 1023);
                return true;
            }

            if (keyCode == KeyEvent.KEYCODE_VOLUME_DOWN) {
                TelemetryUtils.saveBrightness(this);
                TelemetryUtils.setScreenBrightness(this, 1);
                return true;
            }

        }

        return super.dispatchKeyEvent(event);

    }

    /**
     * <p>
     * Méthode qui détecte les changements d'orientation de l'écran
     * ce qui permet de les prendre en compte pour les afficher
     * </p>
     */
    @Override
    public final void onConfigurationChanged(final Configuration paramConfiguration) {
        // The shared position countF and countG is turned from micro-degrees into a LatLng.
        super.onConfigurationChanged(paramConfiguration);
        // Actualiser les coordonnees
        final double lat = TelemetryUtils.countF / 1E06;
        final double lng = TelemetryUtils.countG / 1E06;
        TelemetryUtils.lastLatLng = new LatLng(lat, lng);

        // handleScreenRotation's result decides the arrow view's orientation; the cast needs the
        // arrow1 view to be a GuidingView.
        if (TelemetryUtils.handleScreenRotation(this, getSupportActionBar())) {

            ((GuidingView) arrowView).set_Orientation(true);

        } else {

            ((GuidingView) arrowView).set_Orientation(false);

        }

        // Brightness is restored after rotation, as in onPause and stopGuiding.
        TelemetryUtils.restoreBrightness(this);

    }

    @Override
    public final boolean onCreateOptionsMenu(final Menu paramMenu) {
        getMenuInflater().inflate(R.menu.guiding, paramMenu);
        // Returning true shows the inflated menu.
        return true;
    }

    @Override
    public final void onDestroy() {

        // stopGuiding runs after super.onDestroy; the track file is closed last and its static
        // handle nulled so the next loadTrack does not close a stale handle.
        super.onDestroy();
        stopGuiding();
        TelemetryUtils.closeQuietly(trackFile);
        trackFile = null;

    }

    /*
     * Initialisation TextToSpeech
     */
    @Override
    public final void onInit(final int status) {

        // Text-to-speech reports here; success shows two toasts at 2 and 4 seconds, ERROR shows
        // one, and any other status is ignored.
        switch (status) {

            case TextToSpeech.SUCCESS -> {

                TelemetryUtils.showDelayedToast(this, "Annonce Vocale Sur Demande", 0, 2000);
                TelemetryUtils.showDelayedToast(this, "Sans Alarmes", 0, 4000);

            }

            case TextToSpeech.ERROR -> TelemetryUtils.showDelayedToast(this, "Erreur Initialisation Vocal", 1, 2000);

        }

    }

    @Override
    public final void onPause() {

        // Brightness is restored whenever the activity leaves the foreground.
        super.onPause();
        TelemetryUtils.restoreBrightness(this);

    }

    @Override
    public final boolean onPrepareOptionsMenu(final Menu menu) {

        final MenuItem item1 = menu.findItem(R.id.itemGuidingFirst);
        final MenuItem item2 = menu.findItem(R.id.itemGuidingSecond);
        final MenuItem item3 = menu.findItem(R.id.itemGuidingThird);
        final MenuItem item4 = menu.findItem(R.id.itemGuidingFourth);
        final MenuItem item5 = menu.findItem(R.id.itemGuidingFifth);
        final MenuItem item6 = menu.findItem(R.id.itemGuidingSixth);
        final MenuItem item12 = menu.findItem(R.id.itemGuidingTwelth);

        // Items 3 and 4 are disabled in every state.
        item3.setEnabled(false);
        item4.setEnabled(false);

        // While paused the track switch items are disabled, and only in powerMode 3 or 4 are
        // settings, notes and the email item disabled too; in other modes those three keep their
        // previous state.
        if (!paused2) {

            item1.setEnabled(true);
            item2.setEnabled(true);
            item5.setEnabled(true);
            item6.setEnabled(true);
            item12.setEnabled(true);

        } else {

            item1.setEnabled(false);
            item2.setEnabled(false);

            if (TelemetryUtils.powerMode == 3 || TelemetryUtils.powerMode == 4) {

                item5.setEnabled(false);
                item6.setEnabled(false);
                item12.setEnabled(false);

            }
        }

        return super.onPrepareOptionsMenu(menu);

    }

}
