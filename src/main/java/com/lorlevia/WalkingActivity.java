/*
 * Runs the walking screen, whose data lives in AppConfig's shared static state and is read and
 * written both here and by the listener objects. onCreate resets that state, loads the
 * configuration, and builds the pulse players, the speech engine and the button listeners. onStart
 * then calls startRecording, which builds the MediaRecorder kept in AppConfig.mediaRecorder in the
 * form mediaMode selects; stopRecording tears it down. Accelerometer events drive onSensorChanged,
 * which redraws the guiding view every time and, at most once a second, rewrites the text rows and
 * buttons and checks the field, speed and bpm alarms. Leaving goes through confirmExit, and
 * onDestroy goes through releaseResources.
 */
package com.lorlevia;

import app.input.ActivityResultDispatcher;

import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.hardware.Camera;
import android.hardware.SensorEvent;
import android.media.CamcorderProfile;
import android.media.MediaPlayer;
import android.media.MediaRecorder;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.speech.tts.TextToSpeech;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;

import com.google.android.gms.maps.model.LatLng;

import androidx.appcompat.app.ActionBar;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.Objects;
import java.util.Timer;

import androidx.core.content.ContextCompat;

import core.AppConfig;
import app.listeners.CameraPreview;
import app.listeners.DelayedUiTask;
import app.listeners.DeleteConfirmListener;
import app.listeners.DialogOptionClickListener;
import app.listeners.PhotoSaveCallback;
import app.listeners.WalkingClickListener;
import app.listeners.WalkingDialogClickListener;
import app.listeners.WalkingLongClickListener;

/**
 * As a TextToSpeech.OnInitListener it receives onInit from the engine created in onCreate;
 * onSensorChanged below calls SensorActivity's version before its own work.
 */
public class WalkingActivity extends SensorActivity implements TextToSpeech.OnInitListener {

	/**
	 * Each flag is set to true just before editLauncher is launched: editorOpen for the editor and
	 * bluetoothRequested for the Bluetooth enable request, which share this one launcher.
	 */
	public static boolean editorOpen, bluetoothRequested;
    /**
     * Created in onCreate from raw resources and started by the gravity (500) and magnetic (1000)
     * alarms. releaseResources stops, releases and nulls them; being static, they are shared
     * across instances.
     */
    public static MediaPlayer pulse1000Player, pulse500Player;
    /**
     * alarmMode cycles 0 to 4 through the tenth menu item and is mirrored by setDisplayIndex2;
     * sensorIndex chooses which reading getScaledValue and getRatio give the alarm comparisons.
     */
    public static int alarmMode, sensorIndex;
	/**
	 * releaseResources shuts it down and sets it to null, which is why setSpeechLanguage checks
	 * for null.
	 */
	public static TextToSpeech speech;
	public static BluetoothAdapter bluetoothAdapter;
	/**
	 * Formatters for HH:mm:ss and dd/MM/yyyy in Locale.US, built in onCreate and applied to
	 * AppConfig.getElapsed for the date row and the emergency message subject.
	 */
	public static SimpleDateFormat timeFormat3, dateFormat3;
	public static String trajectoryTitle = "", statusText = "";
	/**
	 * One builder is reused for every row in onSensorChanged; each row is cleared with
	 * setLength(0) and passed to setText before the next row clears it.
	 */
	public static StringBuilder textBuilder;
	/**
	 * Assigned only in notifyLedFlash, so it stays null until that method has run, and both
	 * cancel(5) calls check for null.
	 */
	public static NotificationManager notificationManager;
    public static PhotoSaveCallback walkingHelper;

    public int pendingCount;
    /**
     * Bound to R.id.gView; onSensorChanged calls postInvalidate on it for every accelerometer
     * event, and onConfigurationChanged casts it to GuidingView.
     */
    public View guidingView = null;
    public TextView dateTimeView = null, latLonView = null, altitudeView = null, pressureView = null;
    public TextView magneticView = null, speedView = null, distanceView = null;
    public Button startButton = null, sensorsButton = null, positionButton = null, pauseButton = null;
    /**
     * guidingMode picks the Start label, blocks the editor and disables menu items in
     * onPrepareOptionsMenu. pauseState picks the Pause label. alarmsEnabled gates only the pulse
     * sounds, not markPending or markReady.
     */
    public boolean guidingMode = false, pauseState = false, alarmsEnabled = false;
    /**
     * Wall-clock time of the last full refresh; the starting value 0 makes the first accelerometer
     * event refresh at once.
     */
    public long lastUpdateTime = 0;
    /**
     * Readings from the previous refresh; each alarm compares the change over about one second
     * with its threshold, so the first refresh compares against 0.
     */
    public float lastMagneticValue = 0, lastGravityValue = 0;
    public String trajectoryId = null;
    /**
     * calibrated flips once, when a nonzero pressure first appears, so updateSeaLevelPressure runs
     * a single time per activity; speechEnabled gates every speak call shown here.
     */
    public boolean calibrated = false, speechEnabled = false;
    /**
     * Cycles 1 to 10 and then back to 0, once per refresh; the spoken alarms fire on particular
     * values of it.
     */
    public short tickCounter = 0;
    /**
     * Toggled by the fourth menu item; combined with AppConfig.armed it adds the " Accès " prefix
     * in setTrajectoryMode.
     */
    public boolean accessMode = false;
    /**
     * 1 is Aller, 2 Retour, any other value Simple; it comes from the "Dir" extra or the menu and
     * also goes into recordSuffix for the recording file name.
     */
    public int trajectoryDir = 1;
    /**
     * True when AppConfig.armed was false after loadConfig in onCreate; releaseResources uses it
     * to set armed back.
     */
    public boolean firstRun = false;
    public SimpleDateFormat dayFormat = null;
    public boolean recordingEnabled = false;
    /**
     * mediaMode is copied from AppConfig.powerMode when permanent recording is armed and is reset
     * to 0 on disarm or camera failure. In startRecording, 2 or less records audio, 3 and 4 record
     * video, and higher values take photos while recording audio.
     */
    public short mediaMode = 0, unusedMode = 0;
    /**
     * Opened by the thirteenth menu item for modes 3 to 7, unlocked for video by startRecording,
     * and locked and released in onDestroy.
     */
    public Camera camera = null;
    public CameraPreview cameraPreview = null;
    /**
     * Holds cameraPreview; it is hidden while video or photo capture runs, and stopRecording shows
     * it again for modes 3 and 4 only.
     */
    public FrameLayout cameraContainer = null;
	/**
	 * Created by startRecording in photo modes and cancelled by stopRecording; a cancelled Timer
	 * cannot schedule again, so each start makes a new one.
	 */
	public Timer snapshotTimer = null;
    public int captureCount = 0;
    /**
     * Set to false before the parameters screen, the notepad or the share chooser opens, and back
     * to true in onStart.
     */
    public boolean leavingActivity = true;
    public boolean audioActive = false;
    /**
     * Registered during construction because registerForActivityResult must be called before the
     * activity is started; results go to an ActivityResultDispatcher built with this activity and
     * 8.
     */
    public final ActivityResultLauncher<Intent> editLauncher = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), new ActivityResultDispatcher(this, 8));

    public WalkingActivity() {}

    /**
     * Maps AppConfig.getSelectedIndex 0 to 3 onto French, English, German and Italian, and any
     * other value to a Locale built from "spa" and "ESP". It is called from onInit and again on
     * every onStart.
     */
    public static void setSpeechLanguage() {
        if (speech != null) {
            if (AppConfig.getSelectedIndex() == 0) WalkingActivity.speech.setLanguage(Locale.FRENCH);
            else if (AppConfig.getSelectedIndex() == 1) WalkingActivity.speech.setLanguage(Locale.ENGLISH);
            else if (AppConfig.getSelectedIndex() == 2) WalkingActivity.speech.setLanguage(Locale.GERMAN);
            else if (AppConfig.getSelectedIndex() == 3) WalkingActivity.speech.setLanguage(Locale.ITALIAN);
            else WalkingActivity.speech.setLanguage(new Locale("spa", "ESP"));
        }
    }

    /**
     * Below API 26 it posts notification id 5 with a red LED lit for 40 ms and dark for 10000 ms.
     * On newer systems the call only stores the NotificationManager, which updateGuidance and
     * releaseResources use to cancel id 5.
     */
    public void notifyLedFlash()  {

        notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {

            Notification notification = new Notification();
            notification.ledARGB = Color.RED;
            notification.flags |= Notification.FLAG_SHOW_LIGHTS;
            notification.ledOnMS = 40;
            notification.ledOffMS = 10000;

            try {
                // A failed notify is printed and logged, then ignored.
                notificationManager.notify(5, notification);
            } catch (Exception x) {
                x.printStackTrace();
                Log.e("Gatt", "ERROR FLASHING !" + x);
            }
        }
    }

    /**
     * Finishes at once when getGpsMode is 0 or no .3gp file exists at the path startRecording
     * writes for the current region, time label and direction. Otherwise it asks whether to erase
     * that audio file: OK goes to DeleteConfirmListener with navLock, NON to
     * WalkingDialogClickListener case 0, and Annuler to DialogOptionClickListener 5.
     */
    public void confirmExit(final boolean navLock) {

        // This path must stay identical to the .3gp output built in startRecording, or this check
        // never finds the file.
        if (!(new File(AppConfig.getBaseFolder().getAbsolutePath() + AppConfig.buildDataPath(AppConfig.getRegionDir()) + AppConfig.getTimeLabel() + AppConfig.recordSuffix(trajectoryDir) + ".3gp").exists()) || (AppConfig.getGpsMode() == 0)) {
            // ***************************** CONFIRM EXIT ********************************************
            finish();
        } else {
            AlertDialog.Builder builder1 = new AlertDialog.Builder(this, R.style.AlertDialog);
            builder1.setTitle("Effacer le Témoin Sonore ? ");
            builder1.setPositiveButton(" OK", new DeleteConfirmListener(this, navLock));
            builder1.setNeutralButton("NON", new WalkingDialogClickListener(this, 0));
            builder1.setNegativeButton("Annuler", new DialogOptionClickListener(5));
            builder1.show();
        }
    }

    /**
     * "Quitter l'Enregistrement ?" OK (WalkingDialogClickListener 1, which has set lock index 3 so
     * that the next sensor event closes the walk): with false the capture stops as after a long
     * press on Start, then confirmExit asks whether to erase the audio witness and closes the
     * screen, whose onDestroy releases the players and speech.
     */
    public void updateGuidance(boolean recording) {
        recordingEnabled = recording;
        // The recorder is reset and released before confirmExit looks for its .3gp file.
        stopRecording();
        if (notificationManager != null) notificationManager.cancel(5);
        confirmExit(true);
    }

    /**
     * Teardown called from onDestroy with true. It frees both players, the recorder and the speech
     * engine, and passes raw file paths 1 and 2 to deleteIfEmpty. It restores armed and the
     * reference label, clears the calibration, ready and busy flags, disables Bluetooth and
     * cancels the LED notification. Then it calls confirmExit(false) and finally restores
     * brightness and clears the last position.
     */
    public void releaseResources(boolean resetAlignment) {

        // Only a true argument resets the lock index; the shown caller passes true.
        if (resetAlignment) AppConfig.setLockIndex(0);

        // Each player is nulled after release, so a second call skips it.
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

        stopRecording();

        if (speech != null) {
            speech.stop();
            speech.shutdown();
            speech = null;
        }

        AppConfig.deleteIfEmpty(AppConfig.buildRawFilePath(1));
        AppConfig.deleteIfEmpty(AppConfig.buildRawFilePath(2));

        AppConfig.debugEnabled = false;

        // armed goes back to false only if it was false when onCreate ran; the access menu item
        // may have set it in between.
        if (firstRun) AppConfig.armed = false;
        else AppConfig.armed = true;

        // Writes back the value read from getRefMode in onCreate, replacing the REF or USR label
        // set by the access toggle.
        AppConfig.setReferenceLabel(trajectoryId);

        // calibrated2 is written under AppConfig.lock here and in the access toggle, the same lock
        // onSensorChanged holds while reading avgSpeed2.
        synchronized (AppConfig.lock) {
            AppConfig.calibrated2 = false;
        }

        AppConfig.disableBluetooth(this, bluetoothAdapter);
        AppConfig.ready = false;
        AppConfig.busy = false;

        if (notificationManager != null) notificationManager.cancel(5);

        // Runs after the recorder is released; it may finish the activity or show the erase
        // dialog.
        confirmExit(false);

        AppConfig.restoreBrightness(this);

        AppConfig.displayMode2 = 1;
        AppConfig.lastAccuracy = 0;
        AppConfig.lastLatLng = null;
    }

    /**
     * Maps dir 1 and 2 to directionCode 1 and 2 and any other value, including 0, to 3, then shows
     * the label in a toast and the title. Example: dir 2 with access off gives " Retour ↓", so the
     * toast reads "Trajet Retour ↓" and the title is the formatted trajectoryTitle followed by "
     * Retour ↓".
     */
    public void setTrajectoryMode(int dir) {

        StringBuilder sb = new StringBuilder();
        // The prefix needs both AppConfig.armed and accessMode; otherwise a single space separates
        // the label.
        sb.append((AppConfig.armed && accessMode) ? " Accès " : " ");
        String label;
        if (dir == 1) {
            AppConfig.directionCode = 1;
            label = "Aller ↑";
        } else if (dir == 2) {
            AppConfig.directionCode = 2;
            label = "Retour ↓";
        } else {
            AppConfig.directionCode = 3;
            label = "Simple ↺";
        }
        sb.append(label);

        AppConfig.showDelayedToast(this, "Trajet" + sb, 0, 0);
        setTitle(AppConfig.formatLabel(trajectoryTitle) + sb);
        // Every direction change restarts the point count and a new file; "Suite" sets langMode 1
        // after this call to resume the stored one.
        AppConfig.setPointCount(0);
        AppConfig.langMode = 0;
    }

    /**
     * Builds and starts a recorder only when AppConfig.mediaRecorder is null, recordingEnabled is
     * true and powerMode is not 8. IllegalStateException shows "État Illégal", IOException shows
     * the default camera message, and other exceptions propagate. After a failure past
     * construction, the object stays in AppConfig.mediaRecorder, so later calls do nothing until
     * stopRecording releases it.
     */
    public void startRecording() {

        if (AppConfig.mediaRecorder == null) {

            String errorMsg = "Caméra non Autorisée !";

            try {
                if (recordingEnabled && (AppConfig.powerMode != 8)) {

                    // The Context constructor exists from API 31 (S); older systems use the
                    // no-argument one.
                    AppConfig.mediaRecorder = Build.VERSION.SDK_INT >= Build.VERSION_CODES.S ?
                            new MediaRecorder(this) :
                            new MediaRecorder();

                    // Modes 2 and below record audio only into a .3gp file: mode 0 uses the
                    // voice-communication source, and modes 1 and 2 use the camcorder microphone.
                    if (mediaMode == 0 || mediaMode <= 2) {

                        AppConfig.mediaRecorder.setAudioSource(mediaMode == 0 ?
                                MediaRecorder.AudioSource.VOICE_COMMUNICATION :
                                MediaRecorder.AudioSource.CAMCORDER);
                        // MediaRecorder requires this order: source, then output format, then
                        // encoder and file, then prepare. Swapping the calls raises
                        // IllegalStateException.
                        AppConfig.mediaRecorder.setOutputFormat(MediaRecorder.OutputFormat.THREE_GPP);
                        AppConfig.mediaRecorder.setAudioChannels(2);

                        // Mode 2 uses AAC at 8000 Hz and 64000 bit/s; other modes use AMR-NB with
                        // its default settings.
                        if (mediaMode == 2) {
                            AppConfig.mediaRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
                            AppConfig.mediaRecorder.setAudioSamplingRate(8000);
                            AppConfig.mediaRecorder.setAudioEncodingBitRate(64000);
                        } else {
                            AppConfig.mediaRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
                        }

                        AppConfig.mediaRecorder.setOutputFile(AppConfig.getBaseFolder().getAbsolutePath() + AppConfig.buildDataPath(AppConfig.getRegionDir()) + AppConfig.getTimeLabel() + AppConfig.recordSuffix(trajectoryDir) + ".3gp");

                    } else if (mediaMode == 3 || mediaMode == 4) {

                        // The camera must be unlocked before setCamera so the recorder can drive
                        // it; onDestroy locks it again before releasing it.
                        camera.unlock();
                        AppConfig.mediaRecorder.setCamera(camera);
                        AppConfig.mediaRecorder.setAudioSource(MediaRecorder.AudioSource.CAMCORDER);
                        AppConfig.mediaRecorder.setVideoSource(MediaRecorder.VideoSource.CAMERA);
                        // setProfile supplies the output format, encoders and frame size in one
                        // call, so no separate setOutputFormat is made; mode 3 takes QUALITY_LOW
                        // and mode 4 QUALITY_HIGH.
                        AppConfig.mediaRecorder.setProfile(mediaMode == 3 ?
                                CamcorderProfile.get(CamcorderProfile.QUALITY_LOW) :
                                CamcorderProfile.get(CamcorderProfile.QUALITY_HIGH));
                        // Video goes to .mp4, so the .3gp check in confirmExit does not see it.
                        AppConfig.mediaRecorder.setOutputFile(AppConfig.getBaseFolder().getAbsolutePath() + AppConfig.buildDataPath(AppConfig.getRegionDir()) + AppConfig.getTimeLabel() + AppConfig.recordSuffix(trajectoryDir) + ".mp4");

                        if (mediaMode == 4) {
                            // Mode 4 captures one frame per second, which gives time-lapse video.
                            AppConfig.mediaRecorder.setCaptureRate(1.0);
                        }

                        // Marks the file to be played rotated by 90 degrees.
                        AppConfig.mediaRecorder.setOrientationHint(90);
                        AppConfig.mediaRecorder.setPreviewDisplay(cameraPreview.getHolder().getSurface());

                        cameraContainer.setVisibility(View.GONE);

                    } else {

                        // Higher modes use the camera only for still pictures at 640 by 480 with
                        // stabilisation, while the recorder captures audio.
                        Camera.Parameters params = camera.getParameters();
                        params.setPictureSize(640, 480);
                        params.setVideoStabilization(true);
                        camera.setParameters(params);

                        // Mode 5 uses the voice-communication source and modes 6 and 7 the
                        // camcorder microphone; mode 7 also uses AAC, like mode 2.
                        AppConfig.mediaRecorder.setAudioSource(mediaMode == 5 ?
                                MediaRecorder.AudioSource.VOICE_COMMUNICATION :
                                MediaRecorder.AudioSource.CAMCORDER);
                        AppConfig.mediaRecorder.setOutputFormat(MediaRecorder.OutputFormat.THREE_GPP);
                        AppConfig.mediaRecorder.setAudioChannels(2);

                        if (mediaMode == 7) {
                            AppConfig.mediaRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
                            AppConfig.mediaRecorder.setAudioSamplingRate(8000);
                            AppConfig.mediaRecorder.setAudioEncodingBitRate(64000);
                        } else {
                            AppConfig.mediaRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
                        }

                        AppConfig.mediaRecorder.setOutputFile(AppConfig.getBaseFolder().getAbsolutePath() + AppConfig.buildDataPath(AppConfig.getRegionDir()) + AppConfig.getTimeLabel() + AppConfig.recordSuffix(trajectoryDir) + ".3gp");

                        cameraContainer.setVisibility(View.GONE);

                        snapshotTimer = new Timer();
                        // Runs DelayedUiTask case 2 at once and then every timeoutSeconds seconds;
                        // for example, 30 gives a period of 30000 ms. The 1000L literal keeps the
                        // product in long arithmetic.
                        snapshotTimer.schedule(new DelayedUiTask(2, this), 0, AppConfig.timeoutSeconds * 1000L);
                    }

                    // prepare must succeed before start; gpsState becomes "On" only once start has
                    // returned.
                    AppConfig.mediaRecorder.prepare();
                    AppConfig.mediaRecorder.start();
                    AppConfig.gpsState = "On";
                }
                // Reached both on success and when recording is not enabled, so the toast below
                // runs only after a caught exception.
                return;

            } catch (IllegalStateException e) {
                errorMsg = "État Illégal";
            } catch (IOException ignore) {
            }

            AppConfig.showDelayedToast(this, errorMsg, 1, 0);
        }
    }

    /**
     * Each step checks its own state, so this can run when nothing is recording. reset followed by
     * release frees the recorder, and gpsState returns to "Off".
     */
    public void stopRecording() {

        if (AppConfig.mediaRecorder != null) {
            AppConfig.mediaRecorder.reset();
            AppConfig.mediaRecorder.release();
            AppConfig.mediaRecorder = null;
            AppConfig.gpsState = "Off";
        }

        // Only the video modes bring the preview back; photo modes leave it hidden.
        if (cameraContainer != null && (mediaMode == 3 || mediaMode == 4)) {
            cameraContainer.setVisibility(View.VISIBLE);
        }

        // The timer is cancelled but the field is kept; the next startRecording in a photo mode
        // replaces it.
        if (snapshotTimer != null) {
            snapshotTimer.cancel();
        }
    }

    /**
     * Binds the views and buttons and resets AppConfig's walk state before loadConfig runs. It
     * then reads the intent extras, creates the players and speech engine, wires the listeners,
     * sets pendingName to the weekday and shows the start dialog. A missing "Dir" extra throws
     * from requireNonNull, and a non-numeric one throws from parseInt.
     */
    @Override
	public void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);
		
        setContentView(R.layout.layout_walking);
        findViewById(R.id.walking_id).setBackgroundColor(Color.BLACK);

        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setBackgroundDrawable(new ColorDrawable(ContextCompat.getColor(this, R.color.colorPrimary)));
        }

        // Kept so that releaseResources can put the reference label back.
        trajectoryId = AppConfig.getRefMode();

        guidingView = findViewById(R.id.gView);
        dateTimeView = (TextView) findViewById(R.id.text301);
        latLonView = (TextView) findViewById(R.id.text302);
        altitudeView = (TextView) findViewById(R.id.text303);
        pressureView = (TextView) findViewById(R.id.text306);
        magneticView = (TextView) findViewById(R.id.text307);
        speedView = (TextView) findViewById(R.id.text308);
        distanceView = (TextView) findViewById(R.id.text309);

        timeFormat3 = new SimpleDateFormat("HH:mm:ss",Locale.US);
        dateFormat3 = new SimpleDateFormat("dd/MM/yyyy",Locale.US);

		startButton = (Button) findViewById(R.id.buttonWalkingStart);
		sensorsButton = (Button) findViewById(R.id.buttonWalkingSensors);
		positionButton = (Button) findViewById(R.id.buttonWalkingPosition);
		pauseButton = (Button) findViewById(R.id.buttonWalkingPause);

        AppConfig.setLanguageIndex(0);
        AppConfig.setMode2(1);
        AppConfig.setFormat(0);
        AppConfig.setDisplayIndex(0);

        synchronized (AppConfig.lock) {
            // interval is written under AppConfig.lock, the same lock used for calibrated2 and
            // avgSpeed2.
            AppConfig.interval = 1;
        }

        // Trip distance, timestamps, lock index, sport code, end speed and the four accumulators
        // all start from zero for the new walk.
        AppConfig.setTripDistance(0);
        AppConfig.setFileTimestamp(0);
        AppConfig.setTimestampMillis(3);
        AppConfig.resetModeFlags();
        AppConfig.setGender(1);
        AppConfig.debugEnabled = false;
        AppConfig.altitudeMode = 0;
        AppConfig.setLockIndex(0);
        AppConfig.setDisplayIndex2(0);
        AppConfig.setSportCode((byte) 0);
        AppConfig.endSpeed = 0;
        AppConfig.accumZ = 0;
        AppConfig.accumW = 0;
        AppConfig.accumX = 0;
        AppConfig.accumY = 0;
        AppConfig.recordingActive = true;

        AppConfig.loadConfig(this, 0);

        Intent intent = getIntent();

		trajectoryTitle = intent.getStringExtra("Title");

        // armed is read after loadConfig, so firstRun reflects the loaded state.
        if (!AppConfig.armed) {
            firstRun = true;
        }

        String dirExtra = intent.getStringExtra("Dir");
        Objects.requireNonNull(dirExtra);
        trajectoryDir = Integer.parseInt(dirExtra);

        String rawFile = AppConfig.buildRawFilePath(1);

        // Runs after trajectoryTitle is read, because the title is built from it.
        setTrajectoryMode(trajectoryDir);

        // The file test comes first, so startsWith runs only when the raw file exists; titles
        // beginning with "test" skip the warning.
        if (new File(rawFile).exists() && !trajectoryTitle.startsWith("test")) {
            AppConfig.showDelayedToast(this, trajectoryTitle + " déjà présent !", 1, 0);
        }

        AppConfig.setDeviceName("test");
        AppConfig.setPaused(false);
        // resetModeFlags runs a second time, after setDeviceName and setPaused.
        AppConfig.resetModeFlags();

        // MediaPlayer.create returns null when it cannot prepare the resource.
        pulse1000Player = MediaPlayer.create(this, R.raw.pulse_1000);
        pulse500Player = MediaPlayer.create(this, R.raw.pulse_500);
        // The engine initialises asynchronously and calls onInit, which sets the language.
        speech = new TextToSpeech(this, this);
        textBuilder = new StringBuilder();

        // Click cases 0 to 3 go to the start, sensors, position and guiding view; long-click cases
        // 0 to 2 go to start, pause and the guiding view. The pause button has no plain click
        // listener.
        startButton.setOnClickListener(new WalkingClickListener(this, 0));
        startButton.setOnLongClickListener(new WalkingLongClickListener(this, 0));
        sensorsButton.setOnClickListener(new WalkingClickListener(this, 1));
        positionButton.setOnClickListener(new WalkingClickListener(this, 2));
        pauseButton.setOnLongClickListener(new WalkingLongClickListener(this, 1));
        guidingView.setOnLongClickListener(new WalkingLongClickListener(this, 2));
        guidingView.setOnClickListener(new WalkingClickListener(this, 3));

        BluetoothManager bluetoothManager = (BluetoothManager) getSystemService(Context.BLUETOOTH_SERVICE);

        // getAdapter returns null on devices without Bluetooth; a NullPointerException raised here
        // is caught and reported as "Pas de Bluetooth !".
        try {
            if (bluetoothManager != null) bluetoothAdapter = bluetoothManager.getAdapter();
            AppConfig.disableBluetooth(this, bluetoothAdapter);
        } catch (NullPointerException err) {
            err.printStackTrace();
            AppConfig.showDelayedToast(this, "Pas de Bluetooth !", 1, 0);
        }

        dayFormat = new SimpleDateFormat("EEEE", Locale.FRENCH);
        String todayStr = dayFormat.format(new Date());
        // Capitalises the first letter of the French weekday, so "lundi" becomes "Lundi".
        AppConfig.pendingName = todayStr.substring(0, 1).toUpperCase(Locale.FRENCH) + todayStr.substring(1);

        walkingHelper = new PhotoSaveCallback(this);

        AppConfig.showGpsStatus(this);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            // Keeps the screen on while this window is shown, here only from API 24.
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }

        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(this, R.style.AlertDialog);
        dialogBuilder.setTitle(getString(R.string.main_item_14));
        // OK runs WalkingDialogClickListener case 4 and Annuler runs DialogOptionClickListener 5.
        dialogBuilder.setPositiveButton(" OK", new WalkingDialogClickListener(this, 4));
        dialogBuilder.setNegativeButton("Annuler", new DialogOptionClickListener(5));
        dialogBuilder.show();
		
		// Cleared last, so that the onStart which follows onCreate finds no recorder and
		// startRecording can build one.
		AppConfig.mediaRecorder = null;
		
	}

	@Override
	public void onDestroy() {

        super.onDestroy();

        // Runs before the camera block, so the recorder is stopped and released before the camera
        // is locked and released.
        releaseResources(true);

        if (camera != null) {
            // lock takes the camera back from the recorder after the unlock in startRecording.
            camera.lock();
            camera.stopPreview();
            camera.release();
            camera = null;
        }
    }

	@Override
	public boolean onKeyDown(int code, KeyEvent event){

        // While getGpsMode is not 0, Back only opens the quit confirmation and is consumed;
        // otherwise confirmExit runs and the event still goes to super.
        if (code == KeyEvent.KEYCODE_BACK) {
            if (AppConfig.getGpsMode() != 0) {
                AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(this, R.style.AlertDialog);
                dialogBuilder.setTitle("Quitter l'Enregistrement ? ");
                dialogBuilder.setPositiveButton(" OK", new WalkingDialogClickListener(this, 1));
                dialogBuilder.setNegativeButton("Annuler", new DialogOptionClickListener(5));
                dialogBuilder.show();
                return true;
            } else {
                // ***************************** CONFIRM EXIT ********************************************
                confirmExit(true);
            }
        }
        return super.onKeyDown(code, event);
    }

    @Override
	public boolean onOptionsItemSelected(MenuItem item) {

        String msg;
        Intent intent;

        int id = item.getItemId();

        if (id == R.id.itemWalkingFirst) {

            // Direction changes are refused while getGpsMode is not 0, so a running recording
            // keeps its direction.
            if (AppConfig.getGpsMode() == 0) {
                trajectoryDir = 1;
                setTrajectoryMode(1);
            } else {
                AppConfig.showDelayedToast(this, "Enregistrement en Cours !", 1, 0);
            }

        } else if (id == R.id.itemWalkingSecond) {

            if (AppConfig.getGpsMode() == 0) {
                trajectoryDir = 2;
                setTrajectoryMode(2);
                // Dividing countF and countG by 1E6 gives degrees; for example, 48856600 gives
                // 48.8566. The return trip then sets the last position to that point.
                AppConfig.lastLatLng = new LatLng(AppConfig.countF / 1E6, AppConfig.countG / 1E6);
                AppConfig.lastLocation.setLatitude(AppConfig.lastLatLng.latitude);
                AppConfig.lastLocation.setLongitude(AppConfig.lastLatLng.longitude);
            } else {
                AppConfig.showDelayedToast(this, "Enregistrement en Cours !", 1, 0);
            }

        } else if (id == R.id.itemWalkingThird) {

            if (AppConfig.getGpsMode() == 0) {
                trajectoryDir = 3;
                setTrajectoryMode(3);
            } else {
                AppConfig.showDelayedToast(this, "Enregistrement en Cours !", 1, 0);
            }

        } else if (id == R.id.itemWalkingFourth) {

            // Reference mode clears armed, sets the label to REF, the display index to 0 and
            // calibrated2 to false; access mode sets armed, the label to USR and the display index
            // to 9, then calls markReady2. setTrajectoryMode then reruns, adding or dropping the "
            // Accès " prefix and restarting the point count.
            if (accessMode) {
                accessMode = false;
                AppConfig.armed = false;
                AppConfig.setReferenceLabel("REF");
                AppConfig.setDisplayIndex(0);
                synchronized (AppConfig.lock) {
                    AppConfig.calibrated2 = false;
                }
                msg = "Trajet de Référence";
            } else {
                accessMode = true;
                AppConfig.armed = true;
                AppConfig.setReferenceLabel("USR");
                AppConfig.setDisplayIndex(9);
                AppConfig.markReady2();
                msg = "Trajet d'Accès";
            }

            AppConfig.showDelayedToast(this, msg, 0, 0);
            setTrajectoryMode(trajectoryDir);

        } else if (id == R.id.itemWalkingFifth) {

            AppConfig.showDelayedToast(this, " Réglages des Paramètres", 0, 0);
            leavingActivity = false;

            intent = new Intent();
            intent.setClass(WalkingActivity.this, ParametersActivity.class);
            startActivity(intent);

        } else if (id == R.id.itemWalkingSixth) {

            leavingActivity = false;
            intent = new Intent();

            intent.setClass(this, NotePadActivity.class);
            intent.putExtra("Name", trajectoryTitle);
            intent.putExtra("Mode", String.valueOf(mediaMode));
            startActivity(intent);

        } else if (id == R.id.itemWalkingSeventh) {

            // Speaks form 1 of the address only when speechEnabled, and always toasts form 3.
            if (speechEnabled) {
                msg = AppConfig.describeAddress(WalkingActivity.this, AppConfig.getGpsLatitude(), AppConfig.getGpsLongitude(), 1);
                speech.speak(msg, TextToSpeech.QUEUE_FLUSH, null);
            }

            msg = AppConfig.describeAddress(WalkingActivity.this, AppConfig.getGpsLatitude(), AppConfig.getGpsLongitude(), 3);
            AppConfig.showDelayedToast(this, msg, 0, 0);

        } else if (id == R.id.itemWalkingHeight) {

            if (!alarmsEnabled) {
                AppConfig.showDelayedToast(this, "Avec Alarmes Magnétisme et Gravité", 0, 0);
                alarmsEnabled = true;
            } else {
                AppConfig.showDelayedToast(this, "Sans les Alarmes", 0, 0);
                alarmsEnabled = false;
            }

        } else if (id == R.id.itemWalkingNinth) {

            if (AppConfig.autoMode) {
                AppConfig.showDelayedToast(this, "Altitude Barométrique", 0, 0);
                AppConfig.autoMode = false;
            } else {
                AppConfig.showDelayedToast(this, "Altitude GPS", 0, 0);
                AppConfig.autoMode = true;
            }

        } else if (id == R.id.itemWalkingTenth) {

            // Cycles alarmMode 0 to 1 to 2 to 3 to 4 and back to 0; the first two toasts show the
            // getGain and getRatio thresholds truncated to int. A value outside 0 to 4 matches no
            // branch and is left as it is.
            if (alarmMode == 0) {
                AppConfig.showDelayedToast(this, "Champ Magnétique - Seuil Alarme : " + (int) AppConfig.getGain() + " µT", 0, 0);
                alarmMode = 1;
                AppConfig.setDisplayIndex2(1);
            } else if (alarmMode == 1) {
                AppConfig.showDelayedToast(this, "Champ de Gravité - Seuil Alarme : " + (int) AppConfig.getRatio() + " m/s²", 0, 0);
                alarmMode = 2;
                AppConfig.setDisplayIndex2(2);
            } else if (alarmMode == 2) {
                AppConfig.showDelayedToast(this, "Accélération 3 Axes", 0, 0);
                alarmMode = 3;
                AppConfig.setDisplayIndex2(3);
            } else if (alarmMode == 3) {
                AppConfig.showDelayedToast(this, "Vitesse Rotation 3 Axes", 0, 0);
                alarmMode = 4;
                AppConfig.setDisplayIndex2(4);
            } else if (alarmMode == 4) {
                AppConfig.showDelayedToast(this, "Orientation 3 Axes", 0, 0);
                alarmMode = 0;
                AppConfig.setDisplayIndex2(0);
            }

        } else if (id == R.id.itemWalkingEleventh) {

            // audioFlag switches the cardio sensor. Turning it off disables Bluetooth; turning it
            // on asks the system to enable Bluetooth when the adapter is missing or off, and a
            // SecurityException shows "Pas de Bluetooth !".
            if (AppConfig.audioFlag) {
                AppConfig.audioFlag = false;
                AppConfig.showDelayedToast(this, "Sans Cardio Senseur", 0, 0);
                AppConfig.disableBluetooth(this, bluetoothAdapter);
            } else {
                AppConfig.audioFlag = true;
                AppConfig.showDelayedToast(this, "Avec Cardio Senseur - Seuil : " + (int) AppConfig.getScaleHeight() + " bpm", 0, 0);

                if (bluetoothAdapter == null || !bluetoothAdapter.isEnabled()) {
                    intent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);

                    try {
                        bluetoothRequested = true;
                        editLauncher.launch(intent);
                    } catch (SecurityException err) {
                        err.printStackTrace();
                        AppConfig.showDelayedToast(this, "Pas de Bluetooth !", 1, 0);
                    }
                }
            }

        } else if (id == R.id.itemWalkingTwelth) {

            leavingActivity = false;

            intent = new Intent(Intent.ACTION_SEND);
            intent.setType("text/plain");
            intent.putExtra(Intent.EXTRA_SUBJECT, "Urgence :  " + AppConfig.pendingName + "  - " + dateFormat3.format(AppConfig.getElapsed()) + " - " + timeFormat3.format(AppConfig.getElapsed()));
            msg = "Latitude     :  " + AppConfig.formatCoordinate(1, (float) AppConfig.getGpsLatitude());
            msg += "\nLongitude  :  " + AppConfig.formatCoordinate(2, (float) AppConfig.getGpsLongitude());
            // Rounds to one decimal: 123.46 becomes 1235.1, truncated to 1235, and is shown as
            // 123.5.
            msg += "\nAltitude      :  " + (((int) (AppConfig.getSpeedLimit() * 10 + 0.5f)) / 10f) + " m";
            msg += "\n\nLieu   :  " + AppConfig.describeAddress(WalkingActivity.this, AppConfig.getGpsLatitude(), AppConfig.getGpsLongitude(), 0);

            intent.putExtra(Intent.EXTRA_TEXT, msg);

            try {
                // The chooser lists the apps that accept plain text; when none exists,
                // ActivityNotFoundException shows the toast.
                startActivity(Intent.createChooser(intent, "Envoyer Position par..."));
            } catch (ActivityNotFoundException x) {
                AppConfig.showDelayedToast(this, "Client Email Inexistant", 1, 0);
            }

        } else if (id == R.id.itemWalkingThirteen) {

            // The message describes the mode being armed; case 3 depends on storageType starting
            // with "H". Disarming replaces it with the stop message.
            switch (AppConfig.powerMode) {
                case 1:
                    msg = "Audio Permanent Qualité LOW";
                    break;
                case 2:
                    msg = "Audio Permanent Qualité HIGH";
                    break;
                case 3:
                    if (AppConfig.storageType.startsWith("H"))
                        msg = "Vidéo Permanent Time Lapse";
                    else
                        msg = "Vidéo Permanent Qualité LOW";
                    break;
                case 4:
                    msg = "Vidéo Permanent Time Lapse";
                    break;
                case 5:
                    msg = "Photo Permanent : " + AppConfig.timeoutSeconds + " Secondes";
                    break;
                case 6:
                    msg = "Photo Permanent & Audio LQ";
                    break;
                case 7:
                    msg = "Photo Permanent & Audio HQ";
                    break;
                default:
                    msg = "Normal Mode";
                    break;
            }

            // shortD toggles permanent recording. Arming copies powerMode into mediaMode and opens
            // the camera for the video and photo modes (3 to 7), which startRecording uses.
            // Recording itself starts from startRecording.
            if (AppConfig.shortD == 0) {
                AppConfig.shortD = 1;
                mediaMode = AppConfig.powerMode;

                // Modes 3 to 7 need the camera. No camera feature, a null result or an exception
                // each set mediaMode to 0, so startRecording then records audio only.
                if (mediaMode >= 3 && mediaMode <= 7) {
                    if (camera == null) {
                        if (getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA_ANY)) {
                            try {
                                // Camera.open opens the first back-facing camera and returns null
                                // when there is none.
                                camera = Camera.open();
                                if (camera == null) {
                                    AppConfig.showDelayedToast(this, " Caméra Invalide !", 1, 0);
                                    mediaMode = 0;
                                } else {
                                    cameraPreview = new CameraPreview(this, camera);
                                    cameraContainer = (FrameLayout) findViewById(R.id.camera_preview);
                                    cameraContainer.addView(cameraPreview);
                                }
                            } catch (Exception x) {
                                AppConfig.showDelayedToast(this, "Erreur Initialisation Caméra", 1, 0);
                                mediaMode = 0;
                            }
                        } else {
                            AppConfig.showDelayedToast(this, "Pas de Caméra Frontale !", 1, 0);
                            mediaMode = 0;
                        }
                    }

                    // Shows the preview again if an earlier recording hid it.
                    if (cameraContainer != null && cameraContainer.getVisibility() == View.GONE) {
                        cameraContainer.setVisibility(View.VISIBLE);
                    }
                }
            } else {
                AppConfig.shortD = 0;
                stopRecording();
                mediaMode = 0;
                if (cameraContainer != null) {
                    cameraContainer.setVisibility(View.GONE);
                }
                msg = "Arrêt Enregistrement Permanent";
            }

            AppConfig.showDelayedToast(this, msg, 0, 0);

        } else if (id == R.id.action_settings) {
            // The editor opens only outside guiding mode, with editorOpen set before launch.
            if (!guidingMode) {
                intent = new Intent(WalkingActivity.this, EditActivity.class);
                intent.putExtra("Text", "");
                intent.putExtra("M", "X");
                editorOpen = true;
                editLauncher.launch(intent);
            }
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
	public void onSensorChanged(SensorEvent event) {

		// super runs first, so SensorActivity handles the event before the display reads
		// AppConfig.
		super.onSensorChanged(event);

        // Type 1 is Sensor.TYPE_ACCELEROMETER; events from other sensors stop here, so the refresh
        // follows accelerometer events.
        if (event.sensor.getType() != 1) return;

        if (guidingView != null) {
            guidingView.postInvalidate();
        }

        // Limits the rest to one pass per second of wall-clock time, while the guiding view above
        // is redrawn on every event.
        if (System.currentTimeMillis() - lastUpdateTime >= 1000) {

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                if (AppConfig.getGpsMode() == 2) {
                    notifyLedFlash();
                }
            }

            lastUpdateTime = System.currentTimeMillis();

            // getSpeed is displayed below as pressure in hPa; its first nonzero value calls
            // updateSeaLevelPressure once.
            if (!calibrated && AppConfig.getSpeed() != 0) {
                calibrated = true;
                AppConfig.updateSeaLevelPressure();
            }

            int precision = AppConfig.getPrecision();
            // Turns elapsed milliseconds into an angle over a window of precision half-hours: with
            // precision 1 and 900000 ms, 900000 × 360 / 1800000 = 180. The next line stores the
            // same fraction without the 360, which is 0.5.
            AppConfig.setFileTimestamp(((long) (AppConfig.getLastTimestamp() * 360f)) / (precision * 30 * 60 * 1000L));
            AppConfig.setWidth(((float) AppConfig.getLastTimestamp()) / (precision * 30 * 60 * 1000));
            AppConfig.setMarginX((int) AppConfig.getTripDistance());
            AppConfig.setCurrentSpeed(0);

            textBuilder.setLength(0);
            textBuilder.append(" Lat : ").append(AppConfig.formatCoordinate(1, (float) AppConfig.getGpsLatitude())).append(" - Lon : ").append(AppConfig.formatCoordinate(2, (float) AppConfig.getGpsLongitude())).append(" ");
            latLonView.setText(textBuilder);

            textBuilder.setLength(0);
            if (AppConfig.autoMode) {
                // GPS altitude adds 0.5 before truncating and barometric altitude only truncates:
                // 123.46 shows 123.5 and 123.4 respectively.
                textBuilder.append(" Altitude G. : ").append(((int) (AppConfig.getGpsAltitude() * 10 + 0.5f)) / 10f).append(" m");
            } else {
                textBuilder.append(" Altitude B. : ").append(((int) (AppConfig.getSpeedLimit() * 10)) / 10f).append(" m");
            }

            textBuilder.append(" - Azimut : ").append(AppConfig.getValue()).append("°").append(AppConfig.compassDirection(AppConfig.getRoundedValue())).append(" - ").append(AppConfig.getErrorMark()).append(AppConfig.getAccuracyText());
            altitudeView.setText(textBuilder);

            textBuilder.setLength(0);
            // Weather codes up to 7 show km/h with pedometer, calories and ratio; code 11 shows
            // knots and a nautical distance; the other codes show km/h with distance and timer.
            if (AppConfig.getWeatherCode() <= 7) {
                // m/s × 36, truncated and divided by 10, gives km/h to one decimal: 1.39 gives
                // 50.04, then 50, shown as 5.0. getVersion divided by 1000 is shown as the
                // acceleration.
                textBuilder.append(" V↔ : ").append(((int) (AppConfig.getSignedSpeed() * 36f)) / 10f).append(" km/h - Acc : ").append(AppConfig.getVersion() / 1000f).append(" m/s²");
                if (AppConfig.getWeatherCode() != 7) {
                    // Shows getLastIndex when getHeightMeters is nonzero and countN otherwise;
                    // code 7 leaves this part out.
                    textBuilder.append(" - Pod : ").append(AppConfig.getHeightMeters() != 0 ? AppConfig.getLastIndex() : AppConfig.countN);
                }
                textBuilder.append(" - Cal : ").append(AppConfig.computePace(1, AppConfig.getLastUpdate())).append(" ");
                speedView.setText(textBuilder);

                textBuilder.setLength(0);
                textBuilder.append(" Dist (").append(AppConfig.buildModeLabel(AppConfig.getDistanceUnit(), 0)).append(") : ").append(((int) AppConfig.getTripDistance()) / 1000f).append(" km - Timer : ").append(AppConfig.timeMsToStr(AppConfig.getLastTimestamp())).append(" - Ratio : ");

                synchronized (AppConfig.lock) {
                    // avgSpeed2 is read under the lock; 0.853 shows as "85 % ".
                    textBuilder.append((int) (AppConfig.avgSpeed2 * 100)).append(" % ");
                }

            } else {
                if (AppConfig.getWeatherCode() == 11) {
                    // m/s × 19.438461 gives tenths of knots: 2 m/s gives 38.88, then 38, shown as
                    // 3.8 kts.
                    textBuilder.append(" V↔ : ").append(((int) (AppConfig.getSignedSpeed() * 19.438461f)) / 10f).append(" kts - Acc : ").append(AppConfig.getVersion() / 1000f).append(" m/s² ");
                    speedView.setText(textBuilder);

                    textBuilder.setLength(0);
                    // Metres × 0.5399568 are truncated and then divided by 1000: 10000 gives
                    // 5399.568, then 5399, shown as 5.399.
                    textBuilder.append(" Distance (SEA) : ").append(((int) (AppConfig.getTripDistance() * 0.5399568D) / 1000f)).append(" mi - Timer : ");
                } else {
                    textBuilder.append(" V↔ : ").append(((int) (AppConfig.getSignedSpeed() * 36f)) / 10f).append(" km/h - Acc : ").append(AppConfig.getVersion() / 1000f).append(" m/s² ");
                    speedView.setText(textBuilder);

                    textBuilder.setLength(0);
                    textBuilder.append(" Distance (").append(AppConfig.buildModeLabel(AppConfig.getDistanceUnit(), 0)).append(") : ").append(((int) AppConfig.getTripDistance()) / 1000f).append(" km - Timer : ");
                }

                textBuilder.append(AppConfig.timeMsToStr(AppConfig.getLastTimestamp())).append(" ");
            }

            distanceView.setText(textBuilder);

            // The pressure row changes only while a pressure exists, and otherwise keeps its last
            // text; 1013.257 is truncated to 1013.25.
            if (AppConfig.getSpeed() != 0) {
                textBuilder.setLength(0);
                textBuilder.append(" P : ").append((int) (AppConfig.getSpeed() * 100) / 100.0f).append(" hPa ");
                if (AppConfig.getHumidity() != 0) {
                    textBuilder.append("- T : ").append(AppConfig.formatTemperature()).append(" - H : ").append(((int) (AppConfig.getHumidity() * 10)) / 10f).append(" % ");
                }
                pressureView.setText(textBuilder);
            }

            textBuilder.setLength(0);
            // The displayed field values use index 0, while the alarms below use sensorIndex.
            textBuilder.append(" M : ").append(AppConfig.getRatio(0)).append(" µT - G : ").append(AppConfig.getScaledValue(0)).append(" m/s² - L : ").append(AppConfig.getTemperature()).append(" lux - B : ").append(AppConfig.getRecordingMode()).append(" dB ");
            magneticView.setText(textBuilder);

            textBuilder.setLength(0);
            textBuilder.append(" ").append(AppConfig.pendingName).append("  - ").append(dateFormat3.format(AppConfig.getElapsed())).append("  - ").append(timeFormat3.format(AppConfig.getElapsed())).append(" ");
            dateTimeView.setText(textBuilder);

            // When the gravity reading at sensorIndex moved by at least getRatio since the last
            // refresh, markPending runs, and the 500 pulse plays if alarms are on. The baseline
            // then moves to the current value, so a steady reading does not repeat the alarm.
            if (Math.abs(AppConfig.getScaledValue(sensorIndex) - lastGravityValue) >= AppConfig.getRatio()) {
                if (alarmsEnabled) pulse500Player.start();
                AppConfig.markPending();
            }
            lastGravityValue = AppConfig.getScaledValue(sensorIndex);

            // The same rule applies to the magnetic reading, with getGain as the threshold, the
            // 1000 pulse and markReady.
            if (Math.abs(AppConfig.getRatio(sensorIndex) - lastMagneticValue) >= AppConfig.getGain()) {
                if (alarmsEnabled) pulse1000Player.start();
                AppConfig.markReady();
            }
            lastMagneticValue = AppConfig.getRatio(sensorIndex);

            // Replaces the gain with the noise level of the current recorder; the next refresh
            // compares the magnetic change against this value, and the tenth menu item shows it.
            AppConfig.setGain(AppConfig.getNoiseLevel(AppConfig.mediaRecorder));

            // The counter runs 1 to 10 and then 0, eleven refreshes per cycle, so each spoken
            // alarm repeats at most about every 11 seconds. Speed speaks at 10 and bpm at 5, never
            // both in one refresh.
            tickCounter++;
            if (tickCounter > 10) tickCounter = 0;

            // Speed in km/h (× 3.6) is compared with getMaxRange; requestStop runs on every
            // refresh while the limit is exceeded.
            if (Math.abs(AppConfig.getSignedSpeed()) * 3.6f >= AppConfig.getMaxRange()) {
                AppConfig.requestStop();
                if (speechEnabled && tickCounter == 10) {
                    String alertMessage = getResources().getStringArray(R.array.SPEED_ALARM)[AppConfig.getSelectedIndex()];
                    speech.speak(alertMessage, TextToSpeech.QUEUE_FLUSH, null);
                }
            }

            // A record count above the truncated getScaleHeight, the bpm threshold shown by the
            // cardio toggle, calls markFinished; the spoken alert appends the count.
            if (AppConfig.getRecordCount() > (int) AppConfig.getScaleHeight()) {
                AppConfig.markFinished();
                if (speechEnabled && tickCounter == 5) {
                    String alertMessage = getResources().getStringArray(R.array.HRS_ALARM)[AppConfig.getSelectedIndex()];
                    speech.speak(alertMessage + AppConfig.getRecordCount(), TextToSpeech.QUEUE_FLUSH, null);
                }
            }

            // Without the cardio sensor the alert level is held at 0.
            if (!AppConfig.audioFlag) {
                AppConfig.setAlertLevel(0);
            }

            textBuilder.setLength(0);
            // The counters in the button labels are elapsed seconds on Start, endSpeed on Sensors,
            // session start seconds on Pause and battery level on Position.
            textBuilder.append(!guidingMode ? getResources().getString(R.string.button_title_guiding_3) : getResources().getString(R.string.button_title_guiding_5));
            textBuilder.append(" (").append(AppConfig.getLastTimestamp() / 1000).append(")");
            startButton.setText(textBuilder);

            textBuilder.setLength(0);
            textBuilder.append(getResources().getString(R.string.button_title_guiding_2));
            textBuilder.append(" (").append(AppConfig.endSpeed).append(")");
            sensorsButton.setText(textBuilder);

            textBuilder.setLength(0);
            textBuilder.append(!pauseState ? getResources().getString(R.string.button_title_guiding_4) : getResources().getString(R.string.button_title_guiding_6));
            textBuilder.append(" (").append(AppConfig.getSessionStartTime() / 1000).append(")");
            pauseButton.setText(textBuilder);

            textBuilder.setLength(0);
            textBuilder.append(getResources().getString(R.string.button_title_guiding_1));
            textBuilder.append(" (").append(AppConfig.getBatteryLevel()).append(")");
            positionButton.setText(textBuilder);
        }
	}

	/**
	 * On each key press on API 24 and up, the system screen for granting WRITE_SETTINGS opens
	 * until that permission is held. Volume up calls restoreBrightness and then sets 1023, and
	 * volume down calls saveBrightness and then sets 1. Both return true, so the volume itself
	 * does not change.
	 */
	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		
		boolean canWriteSettings;

        if (event.getAction() == KeyEvent.ACTION_DOWN) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                canWriteSettings = Settings.System.canWrite(getApplicationContext());
                if (!canWriteSettings) {
                    Intent intent = new Intent(Settings.ACTION_MANAGE_WRITE_SETTINGS);
                    startActivity(intent);
                }
            }

            switch (event.getKeyCode()) {
                case KeyEvent.KEYCODE_VOLUME_UP:
                    AppConfig.restoreBrightness(this);
                    AppConfig.setScreenBrightness(this, 1023);
                    return true;

                case KeyEvent.KEYCODE_VOLUME_DOWN:
                    AppConfig.saveBrightness(this);
                    AppConfig.setScreenBrightness(this, 1);
                    return true;

                default:
                    break;
            }
        }
        return super.dispatchKeyEvent(event);
    }

    @Override
	public void onConfigurationChanged(Configuration newConfig) {

        super.onConfigurationChanged(newConfig);

        // For the Simple trajectory (3), each configuration change shows the address of the
        // countF/countG point and moves the last position there.
        if (trajectoryDir == 3) {
            AppConfig.showDelayedToast(WalkingActivity.this, AppConfig.describeAddress(getApplicationContext(), AppConfig.countF / 1E6, AppConfig.countG / 1E6, 0), 0, 0);
            AppConfig.lastLatLng = new LatLng(AppConfig.countF / 1E6, AppConfig.countG / 1E6);
            AppConfig.lastLocation.setLatitude(AppConfig.lastLatLng.latitude);
            AppConfig.lastLocation.setLongitude(AppConfig.lastLatLng.longitude);
        }

		// The guiding view must be a GuidingView for this cast; it gets the landscape result of
		// handleScreenRotation.
		boolean landscape = AppConfig.handleScreenRotation(this, getSupportActionBar());

        if (landscape) {
            ((GuidingView) guidingView).set_Orientation(true);
        } else {
            ((GuidingView) guidingView).set_Orientation(false);
        }
        AppConfig.restoreBrightness(this);

    }

    @Override
	public boolean onCreateOptionsMenu(Menu menu) {

		getMenuInflater().inflate(R.menu.walking, menu);
		
		return true;
	}

    @Override
	public void onInit(int status) {
		// Sets the language whatever the status passed in.
		setSpeechLanguage();
	}

	@Override
	public void onPause() {
		
		super.onPause();
		
        // restoreBrightness also runs on each pause, as it does on rotation and in
        // releaseResources.
        AppConfig.restoreBrightness(this);
		
	}

    @Override
	public boolean onPrepareOptionsMenu(Menu menu) {

        MenuItem item1 = menu.findItem(R.id.itemWalkingFirst);
        MenuItem item2 = menu.findItem(R.id.itemWalkingSecond);
        MenuItem item3 = menu.findItem(R.id.itemWalkingThird);
        MenuItem item4 = menu.findItem(R.id.itemWalkingFourth);
        MenuItem item5 = menu.findItem(R.id.itemWalkingFifth);
        MenuItem item6 = menu.findItem(R.id.itemWalkingSixth);
        MenuItem item12 = menu.findItem(R.id.itemWalkingTwelth);
        MenuItem item13 = menu.findItem(R.id.itemWalkingThirteen);

        // Outside guiding mode, all eight looked-up items are enabled. During guiding, direction,
        // access and recording-mode items are disabled, and parameters, notepad and share are
        // disabled only in modes 3 and 4; otherwise those three keep their earlier state.
        if (!guidingMode) {
            item1.setEnabled(true);
            item2.setEnabled(true);
            item3.setEnabled(true);
            item13.setEnabled(true);
            item4.setEnabled(true);
            item5.setEnabled(true);
            item6.setEnabled(true);
            item12.setEnabled(true);
        } else {
            item1.setEnabled(false);
            item2.setEnabled(false);
            item3.setEnabled(false);
            item13.setEnabled(false);
            item4.setEnabled(false);
            if (mediaMode == 3 || mediaMode == 4) {
                item5.setEnabled(false);
                item6.setEnabled(false);
                item12.setEnabled(false);
            }
        }

		return super.onPrepareOptionsMenu(menu);
	}

	@Override
	public void onStart() {
		
		super.onStart();
		
		// Runs on the first start and on each return from another screen; startRecording does
		// nothing while a recorder already exists.
		tickCounter = 0;
		leavingActivity = true;
		startRecording();
		setSpeechLanguage();
		AppConfig.countH = 0 ;
	}

}
