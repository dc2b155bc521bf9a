/*
 * Android screen that lists which motion and environment sensors the device has, builds input and
 * output track paths from intent extras, menu choices and a returned file name, and starts a
 * CompressTask whose progress comes back through updateProgress. Nearly all state lives in public
 * static fields that the task and other code read and write through the static getters, setters
 * and accumulators below. resetState must run before each run, because it zeroes the counters and
 * points both paths back at the base folder. A "Mode" extra starting with "A" runs at once;
 * otherwise menu choices and activity results set the paths and trigger runAnalysis.
 */
package com.lorlevia;

import text.TextFormatter;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Bundle;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.lang.ref.Reference;
import java.lang.ref.WeakReference;
import java.text.NumberFormat;
import java.util.Locale;

import app.listeners.CompressTask;
import app.listeners.TelemetryUtils;
import app.listeners.TextUpdater;

@SuppressWarnings("ALL")
public class CompressActivity extends Activity implements View.OnClickListener {

    @Override
    public final void onCreate(Bundle instance) {
        super.onCreate(instance);
        setContentView(R.layout.layout_compress);
        // Static weak references let the static updateProgress reach these views without keeping
        // them alive after the activity goes away; get() then returns null, which updateProgress
        // checks for the progress bar.
        statusRef = new WeakReference<>((TextView) findViewById(R.id.compress_bar));
        progressRef = new WeakReference<>((ProgressBar) findViewById(R.id.compress_pbar_id));
        final Intent intentFile = getIntent();
        final ScrollView scrolview = (ScrollView) findViewById(R.id.id_compress_scroller);
        scrolview.setBackgroundColor(Color.BLACK);
        final TextView tvSupport = (TextView) findViewById(R.id.compress_line);
        tvSupport.setBackgroundColor(0x60FFFFFF);
        tvSupport.setTextColor(Color.BLACK);
        final Button quiter = (Button) findViewById(R.id.buttonCompressFile);
        quiter.setOnClickListener(this);
        quiter.setBackgroundColor(0xFF808080);
        quiter.setTextColor(Color.GREEN);
        NumberFormat.getNumberInstance(Locale.ENGLISH).setMaximumFractionDigits(8);
        final SensorManager sensorManager = (SensorManager) getSystemService(SENSOR_SERVICE);
        if (sensorManager != null) {
            sensorsInfo = new StringBuilder("\n\n\n\n\n\n\n LISTE DES SENSEURS SUPPORTÉS \n\n");
            sensorsNone = new StringBuilder("\n\n LISTE DES SENSEURS NON SUPPORTÉS \n\n");
            // The app name follows the supported-list header, so it appears above the first
            // supported sensor.
            sensorsInfo.append(getResources().getString(R.string.app_name)).append("\n\n\n");
            (sensorManager.getDefaultSensor(Sensor.TYPE_GYROSCOPE_UNCALIBRATED) != null ? sensorsInfo : sensorsNone).append("Gyroscope Non Calibré\n\n");
            (sensorManager.getDefaultSensor(Sensor.TYPE_GEOMAGNETIC_ROTATION_VECTOR) != null ? sensorsInfo : sensorsNone).append("Rotation Géomagnétique\n\n");
            (sensorManager.getDefaultSensor(Sensor.TYPE_MAGNETIC_FIELD_UNCALIBRATED) != null ? sensorsInfo : sensorsNone).append("Magnétisme Non Calibré\n\n");
            (sensorManager.getDefaultSensor(Sensor.TYPE_STEP_DETECTOR) != null ? sensorsInfo : sensorsNone).append("Détecteur de Pas\n\n");
            (sensorManager.getDefaultSensor(Sensor.TYPE_STEP_COUNTER) != null ? sensorsInfo : sensorsNone).append("Compteur de Pas\n\n");
            (sensorManager.getDefaultSensor(Sensor.TYPE_SIGNIFICANT_MOTION) != null ? sensorsInfo : sensorsNone).append("Mouvement Significatif\n\n");
            (sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER) != null ? sensorsInfo : sensorsNone).append("Accéléromètre\n\n");
            (sensorManager.getDefaultSensor(Sensor.TYPE_MAGNETIC_FIELD) != null ? sensorsInfo : sensorsNone).append("Champ Magnétique\n\n");
            (sensorManager.getDefaultSensor(Sensor.TYPE_GRAVITY) != null ? sensorsInfo : sensorsNone).append("Champ de Gravité\n\n");
            // This label is appended to the supported list without any sensor query, so it shows
            // on every device that has a sensor manager.
            sensorsInfo.append("Champ Sonore\n\n");
            (sensorManager.getDefaultSensor(Sensor.TYPE_LIGHT) != null ? sensorsInfo : sensorsNone).append("Éclairement\n\n");
            (sensorManager.getDefaultSensor(Sensor.TYPE_GYROSCOPE) != null ? sensorsInfo : sensorsNone).append("Gyroscope\n\n");
            (sensorManager.getDefaultSensor(Sensor.TYPE_ROTATION_VECTOR) != null ? sensorsInfo : sensorsNone).append("Rotation\n\n");
            (sensorManager.getDefaultSensor(Sensor.TYPE_PRESSURE) != null ? sensorsInfo : sensorsNone).append("Pression Atmosphérique\n\n");
            (sensorManager.getDefaultSensor(Sensor.TYPE_AMBIENT_TEMPERATURE) != null ? sensorsInfo : sensorsNone).append("Température Ambiante\n\n");
            (sensorManager.getDefaultSensor(Sensor.TYPE_RELATIVE_HUMIDITY) != null ? sensorsInfo : sensorsNone).append("Humidité Relative\n\n");
            (TelemetryUtils.ready ? sensorsInfo : sensorsNone).append("Cardio Senseur\n\n");
            (sensorManager.getDefaultSensor(Sensor.TYPE_PROXIMITY) != null ? sensorsInfo : sensorsNone).append("Proximité\n\n");
        }

        // Must come before the intent extras are read, because resetState overwrites inputPath and
        // outputPath with the base folder path; the direct mode below then replaces inputPath with
        // the "File" extra.
        resetState();
        tvSupport.setGravity(Gravity.CENTER_HORIZONTAL);
        tvSupport.setBackgroundColor(Color.BLACK);
        tvSupport.setTextColor(Color.YELLOW);
        tvSupport.setText(sensorsInfo.toString() + sensorsNone.toString());
        modeName = intentFile.getStringExtra("Mode");
        dirName = intentFile.getStringExtra("Dir");
        // Only a mode starting with "A" runs straight away; any other mode waits for the menu and
        // an activity result to build the paths.
        if (modeName.startsWith("A")) {
            inputPath = intentFile.getStringExtra("File");
            final String strKey = intentFile.getStringExtra("Way");
            // Short.parseShort throws NumberFormatException when the "Way" extra is not a whole
            // number in short range.
            wayCode = Short.parseShort(strKey);
            fileName = TelemetryUtils.getTimeLabel();
            // The way code is shifted for guided and accelerometer recordings
            if (fileName.endsWith("-gui")) {
                // Example: a reference code of 2 becomes 8 and a secondary code of 5 also becomes
                // 8. The shift therefore folds codes 1 to 3 and 4 to 6 onto 7 to 9 for "-gui", and
                // onto 11 to 13 for "-acc" on the next line.
                wayCode = (short) (wayCode <= 3 ? wayCode + 6 : wayCode + 3);
            } else if (fileName.endsWith("-acc")) {
                wayCode = (short) (wayCode <= 3 ? wayCode + 10 : wayCode + 7);
            } else
                if (fileName.endsWith("-vrt")) {

                }
            outputPath = inputPath;
            // Swaps the last four characters for ".bin", so "track.txt" becomes "track.bin"; a
            // path shorter than four characters makes substring throw.
            outputPath = outputPath.substring(0, outputPath.length() - 4) + ".bin";
            runAnalysis();
        } else {
            // No run starts on this path; the user has to pick a trip type from the menu first.
            TelemetryUtils.showDelayedToast(CompressActivity.this, " Sélectionner Type et Compresser le Fichier", 2, 0);
        }

    }

    /**
     * Each button press starts a run from zeroed counters. Because resetState puts both paths back
     * to the base folder, the run uses those paths with the current fileName and wayCode.
     */
    @Override
    public void onClick(View view) {
        resetState();
        runAnalysis();
    }

    @Override
    public final boolean onCreateOptionsMenu(Menu menu) {
        final MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.compress, menu);
        return true;
    }

    /**
     * Items 1 to 3 pick the trip direction. A dirName starting with "r" gives reference codes 1 to
     * 3 with "-ref-" suffixes, and anything else gives secondary codes 4 to 6 with "-usr-"
     * suffixes. Item 4 flips the extensions that onActivityResult uses, and item 5 asks
     * InitValueActivity for a new resolution under request code 1.
     */
    @Override
    public final boolean onMenuItemSelected(int featureId, MenuItem item) {
        final int id = item.getItemId();
        String str;
        if (id == R.id.itemCompress_1) {
            if (dirName.startsWith("r")) {
                wayCode = 1;
                str = "Trajet Référence Aller";
                suffix = "-ref-to";
            } else {
                wayCode = 4;
                str = "Trajet Secondaire Aller";
                suffix = "-usr-to";
            }
            TelemetryUtils.showDelayedToast(CompressActivity.this, str, Toast.LENGTH_SHORT, 0);
        } else if (id == R.id.itemCompress_2) {
            if (dirName.startsWith("r")) {
                wayCode = 2;
                str = "Trajet Référence Retour";
                suffix = "-ref-fr";
            } else {
                wayCode = 5;
                str = "Trajet Secondaire Retour";
                suffix = "-usr-fr";
            }
            TelemetryUtils.showDelayedToast(CompressActivity.this, str, Toast.LENGTH_SHORT, 0);
        } else if (id == R.id.itemCompress_3) {
            if (dirName.startsWith("r")) {
                wayCode = 3;
                str = "Trajet Référence Simple";
                suffix = "-ref-rd";
            } else {
                wayCode = 6;
                str = "Trajet Secondaire Simple";
                suffix = "-usr-rd";
            }
            TelemetryUtils.showDelayedToast(CompressActivity.this, str, Toast.LENGTH_SHORT, 0);
        } else if (id == R.id.itemCompress_4) {
            // Toggles on each selection. The field is per instance, so a new activity starts
            // without binary conversion.
            if (binaryConversion) {
                binaryConversion = false;
                str = "Pas de Conversion Binaire";
            } else {
                binaryConversion = true;
                str = "Conversion Binaire";
            }
            TelemetryUtils.showDelayedToast(CompressActivity.this, str, Toast.LENGTH_SHORT, 0);
        } else if (id == R.id.itemCompress_5) {
            TelemetryUtils.showDelayedToast(CompressActivity.this, "Changer la Résolution Spatiale", Toast.LENGTH_SHORT, 0);
            Intent intent = new Intent();
            intent.putExtra("In", "RES");
            intent.setClass(CompressActivity.this, InitValueActivity.class);
            // Request code 1 is handled in onActivityResult, which stores the returned value in
            // scaleFactor.
            startActivityForResult(intent, 1);
        }

        // Passing the item on lets the default menu handling run after the local choices are
        // applied.
        return super.onMenuItemSelected(featureId, item);
    }

    @Override
    public final void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A request-code-0 result carries the chosen track name in the "Text" extra and leads to a
        // run when the built input file exists.
        if (requestCode == 0) {
            String str;
            if (resultCode == RESULT_OK) {
                fileName = data.getStringExtra("Text");
                String modelCode = TelemetryUtils.buildWkPath("", "usr/");
                // The folder is chosen from wayCode before the gui or acc shift below. After that
                // shift every code is above 3, so doing this afterwards would always pick "usr/".
                if (wayCode <= 3) {
                    modelCode = TelemetryUtils.buildWkPath("", "ref/");
                }
                // Input file is inputPath plus "ref/" or "usr/", the returned name, the trip
                // suffix and ".bin"; the output below uses the same parts with ".cmp". With binary
                // conversion the input is the track's text dump (".txt") and the output its ".bin".
                inputPath = TextFormatter.joinParts(new StringBuilder().append(inputPath).append(modelCode).append(fileName), suffix, binaryConversion ? ".txt" : ".bin");
                // Same shift as in onCreate. For example, wayCode 1 with name "x-gui" becomes 7
                // after the input path is built, and the output path below uses the same parts
                // with the other extension.
                if (fileName.endsWith("-gui")) {
                    wayCode = (short) (wayCode <= 3 ? wayCode + 6 : wayCode + 3);
                } else if (fileName.endsWith("-acc")) {
                    wayCode = (short) (wayCode <= 3 ? wayCode + 10 : wayCode + 7);
                }
                outputPath = TextFormatter.joinParts(new StringBuilder().append(outputPath).append(modelCode).append(fileName), suffix, binaryConversion ? ".bin" : ".cmp");
                // Runs only when the built input file is on disk; otherwise the toast shows the
                // name joined with the missing-file text.
                if (new File(inputPath).exists()) {
                    TelemetryUtils.showDelayedToast(CompressActivity.this, "Fichier : " + inputPath, Toast.LENGTH_SHORT, 0);
                    runAnalysis();
                } else {
                    str = TextFormatter.joinParts(new StringBuilder(), fileName, " :  Pas de Fichier !");
                    TelemetryUtils.showDelayedToast(CompressActivity.this, str, Toast.LENGTH_LONG, 0);
                }
            } else if (resultCode == RESULT_CANCELED) {
                str = " Pas de Fichier !";
                TelemetryUtils.showDelayedToast(CompressActivity.this, str, Toast.LENGTH_LONG, 0);
            }
        } else if (requestCode == 1) {
            if (resultCode == RESULT_OK) {
                final String str = data.getStringExtra("RES");
                TelemetryUtils.showDelayedToast(CompressActivity.this, TextFormatter.concat("Nouvelle Résolution : ", str, " m"), Toast.LENGTH_SHORT, 0);
                resolutionSet = true;
                // Integer.parseInt throws on a value that is not a whole number. A value such as
                // "5" sets scaleFactor to 5.0, which stays in force across later runs because
                // resetState does not touch it.
                scaleFactor = Integer.parseInt(str);
            } else {
                TelemetryUtils.showDelayedToast(CompressActivity.this, "Résolution Invalide !", Toast.LENGTH_LONG, 0);
                resolutionSet = false;
                // Any result other than OK puts the resolution back to the 1.0 default and clears
                // resolutionSet.
                scaleFactor = 1f;
            }
            // super.onActivityResult is called only for request code 1.
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    public final void runAnalysis() {
        // Each one-element array is a mutable slot handed to CompressTask; whatever the task
        // stores in one is read back through the same array, which a plain local long could not
        // offer.
        final byte[] running = {0};
        final long[] total = {0L};
        final long[] dataSize = {0L};
        final long[] lines = {0L};
        final long[] counter = {0L};
        final int[] stage = {0};

        // With fileName "x-gui" the status line reads "Analyse x-gui. Attendre SVP !".
        final StringBuilder builder = new StringBuilder("Analyse ");
        ((TextView) statusRef.get()).setVisibility(View.VISIBLE);
        ((TextView) statusRef.get()).setBackgroundColor(Color.GRAY);
        ((TextView) statusRef.get()).setTextColor(Color.BLUE);
        ((TextView) statusRef.get()).setText(builder.append(fileName).append(". Attendre SVP !"));

        ((ProgressBar) progressRef.get()).setBackgroundColor(0x80FFFFFF);
        ((ProgressBar) progressRef.get()).setVisibility(View.VISIBLE);

        // The activity is passed twice, as "this" and as "CompressActivity.this", which are the
        // same object.
        new CompressTask(this, CompressActivity.this, lines, running, stage, dataSize, total, counter).execute();

    }

    /**
     * Builds the status line and posts it to the UI thread through a TextUpdater. For example,
     * i=250, length=1000 and result=25 give "Compression  x : 250 / 1000 lignes - 25 %", with
     * result also set on the progress bar. Any exception becomes a long toast instead of reaching
     * the caller.
     */
    public static void updateProgress(CompressActivity compressActivity, long i, long length, int result) {
        final StringBuilder sb = new StringBuilder("Compression  ");
        try {
            final Reference reference = progressRef;
            if (reference != null && reference.get() != null)
                ((ProgressBar) progressRef.get()).setProgress(result);

            sb.append(fileName).append(" : ").append(i).append(" / ").append(length)
                    .append(" lignes - ").append(result).append(" %");
            compressActivity.runOnUiThread(new TextUpdater(sb, 0));

        } catch (Exception e) {
            TelemetryUtils.showDelayedToast(compressActivity, " IO Error onProgressUpdate", Toast.LENGTH_LONG, 0);
        }
    }

    /**
     * speedRatio, timeStart, timeLast, baseAltitude, ratioA, ratioB, lapB and the scale fields are
     * not assigned in this class and not cleared by resetState, so their values carry over between
     * runs.
     */
    public static float getSpeedRatio() {
        return speedRatio;
    }

    public static long getTimeStart() {
        return timeStart;
    }

    public static long getTimeLast() {
        return timeLast;
    }

    public static float getBaseAltitude() {
        return baseAltitude;
    }

    /**
     * scaleFactor starts at 1.0 and changes only through the resolution result or setScaleFactor.
     */
    public static float getScaleFactor() {
        return scaleFactor;
    }

    public static void setScaleFactor(float scaleFactor) {
        CompressActivity.scaleFactor = scaleFactor;
    }

    public static float getRatioA() {
        return ratioA;
    }

    public static float getRatioB() {
        return ratioB;
    }

    public static int getSampleCount() {
        return sampleCount;
    }

    /**
     * The add methods accumulate onto the static totals; only resetState brings these counters
     * back to zero.
     */
    public static void addSampleCount(int sampleCount) {
        CompressActivity.sampleCount += sampleCount;
    }

    /**
     * Returns the path set in onCreate or onActivityResult, or the base folder path right after
     * resetState.
     */
    public static String getOutputPath() {
        return outputPath;
    }

    public static float getTotalDistance() {
        return totalDistance;
    }

    public static int getTotalCount() {
        return totalCount;
    }

    public static void addTotalCount(int totalCount) {
        CompressActivity.totalCount += totalCount;
    }

    /**
     * Returns 1 to 6 as set from the menu or intent, or a value shifted by the "-gui" or "-acc"
     * rules.
     */
    public static short getWayCode() {
        return wayCode;
    }

    public static float getMinLimit() {
        return minLimit;
    }

    public static int getCycleCount() {
        return cycleCount;
    }

    public static void addCycleCount(int cycleCount) {
        CompressActivity.cycleCount += cycleCount;
    }

    public static float getLapB() {
        return lapB;
    }

    /**
     * resetState sets this to 1013.25, the standard sea-level pressure in hectopascals.
     */
    public static float getSeaLevelPressure() {
        return seaLevelPressure;
    }

    public static void addSlopeB(float slopeB) {
        CompressActivity.slopeB += slopeB;
    }

    public static float getScaleA() {
        return scaleA;
    }

    public static int getLimitRef() {
        return limitRef;
    }

    public static float getScaleB() {
        return scaleB;
    }

    /**
     * resetState sets active to false, and nothing in this class sets it to true.
     */
    public static boolean getActive() {
        return active;
    }

    public static void setLastSpeed(float lastSpeed) {
        CompressActivity.lastSpeed = lastSpeed;
    }

    public static float getAltJ() {
        return altJ;
    }

    public static void setAltJ(float altJ) {
        CompressActivity.altJ = altJ;
    }

    public static float getPressureA() {
        return pressureA;
    }

    public static float getScaleC() {
        return scaleC;
    }

    public static int getFrameTotal() {
        return frameTotal;
    }

    /**
     * frameTotal is not cleared by resetState, so this method or the caller is the only way to
     * zero it between runs.
     */
    public static void resetFrameTotal() {
        frameTotal = 0;
    }

    public static void addFrameTotal(int frameTotal) {
        CompressActivity.frameTotal += frameTotal;
    }

    public static long getElapsedTotal() {
        return elapsedTotal;
    }

    public static void setElapsedTotal(long total) {
        CompressActivity.elapsedTotal = total;
    }

    public static int getEventCount() {
        return eventCount;
    }

    /**
     * eventCount is also zeroed by resetState; this method clears it alone without touching the
     * other counters.
     */
    public static void resetEventCount() {
        CompressActivity.eventCount = 0;
    }

    public static float getMaxAlt() {
        return maxAlt;
    }

    public static int getIndexB() {
        return indexB;
    }

    public static void addIndexB(int indexB) {
        CompressActivity.indexB += indexB;
    }

    public static float getAltitudeRef() {
        return altitudeRef;
    }

    public static void incrementEventsA() {
        CompressActivity.eventsA += 1;
    }

    public static void incrementIndex() {
        CompressActivity.index += 1;
    }

    public static void setAltE(float altE) {
        CompressActivity.altE = altE;
    }

    public static void addAltE(float altE) {
        CompressActivity.altE += altE;
    }

    public static void setAltG(float altG) {
        CompressActivity.altG = altG;
    }

    public static void incrementEventsC() {
        CompressActivity.eventsC += 1;
    }

    public static void incrementEventsD() {
        CompressActivity.eventsD += 1;
    }

    public static void incrementEventsE() {
        CompressActivity.eventsE += 1;
    }

    public static float getSlopeA() {
        return slopeA;
    }

    public static void setIndex(int index) {
        CompressActivity.index = index;
    }

    public static void incrementEventsF() {
        CompressActivity.eventsF += 1;
    }

    public static void incrementEventsG() {
        CompressActivity.eventsG += 1;
    }

    public static void incrementLoop() {
        CompressActivity.loopCount += 1;
    }

    public static void incrementPhase() {
        CompressActivity.phase++;
    }

    /**
     * Sets phase to 8, while resetState sets it to 0, so the two resets leave different starting
     * phases.
     */
    public static void resetPhase() {
        CompressActivity.phase = 8;
    }

    public static int getStepsDone() {
        return stepsDone;
    }

    public static void addSteps(int stepsDone) {
        CompressActivity.stepsDone += stepsDone;
    }

    public static int getStepTotal() {
        return stepTotal;
    }

    public static void addStepTotal(int stepTotal) {
        CompressActivity.stepTotal += stepTotal;
    }

    /**
     * Like frameTotal, stepTotal is missing from resetState and is cleared only here.
     */
    public static void resetStepTotal() {
        stepTotal = 0;
    }

    public static float getDistanceRun() {
        return distanceRun;
    }

    public static void addDistance(float distanceRun) {
        CompressActivity.distanceRun += distanceRun;
    }

    /**
     * The four acc fields start at 360000000 after resetState.
     */
    public static int getAccA() {
        return accA;
    }

    public static void setAccA(int accA) {
        CompressActivity.accA = accA;
    }

    public static int getAccB() {
        return accB;
    }

    public static void setAccB(int accB) {
        CompressActivity.accB = accB;
    }

    public static int getAccC() {
        return accC;
    }

    public static void setAccC(int accC) {
        CompressActivity.accC = accC;
    }

    public static int getAccD() {
        return accD;
    }

    public static void setAccD(int accD) {
        CompressActivity.accD = accD;
    }

    public static float getFracA() {
        return fracA;
    }

    public static int getSampleLimit() {
        return sampleLimit;
    }

    public static void setLatB(double latB) {
        CompressActivity.latB = latB;
    }

    public static void setLatC(double latC) {
        CompressActivity.latC = latC;
    }

    public static void setLonA(double lonA) {
        CompressActivity.lonA = lonA;
    }

    public static void setLatA(double latA) {
        CompressActivity.latA = latA;
    }

    public static void setPressureC(float pressureC) {
        CompressActivity.pressureC = pressureC;
    }

    public static void setPressureB(float pressureB) {
        CompressActivity.pressureB = pressureB;
    }

    public static void setAltI(float altI) {
        CompressActivity.altI = altI;
    }

    public static void setPressureD(float pressureD) {
        CompressActivity.pressureD = pressureD;
    }

    public static void addPressureB(float pressureB) {
        CompressActivity.pressureB += pressureB;
    }

    // Restores every counter, bound and path to its starting value before a new run
    public static void resetState() {
        // keepGoing and the two flags start true, while active starts false.
        active = false;
        keepGoing = true;
        flagF = true;
        flagG = true;
        lastSpeed = 0f;
        speedAvg = 0f;
        loopCount = 0;
        phase = 0;
        index = 0;
        eventCount = 0;
        // The coordinate fields start at 360.0, a value outside the range any real latitude or
        // longitude takes, so a stored coordinate can always be told apart from this start value.
        lonA = 360.0D;
        latA = 360.0D;
        latB = 360.0D;
        latC = 360.0D;
        accA = 360000000;
        accB = 360000000;
        accC = 360000000;
        accD = 360000000;
        distanceRun = 0f;
        sumE = 0f;
        sumF = 0f;
        lat = 0.0D;
        lon = 0.0D;
        speedRef = 0f;
        speedSum = 0f;
        sumA = 0f;
        altA = 0f;
        altB = 0f;
        altC = 0f;
        altD = 0f;
        altF = 0f;
        altH = 0f;
        slopeB = 0f;
        slopeC = 0f;
        sumB = 0f;
        sumC = 0f;
        sumD = 0f;
        sampleCount = 0;
        stepsDone = 0;
        totalCount = 0;
        cycleCount = 0;
        indexB = 0;
        fracB = 0f;
        avgTempA = 0f;
        slopeA = 0f;
        pressureB = 0f;
        altE = 0f;
        eventsA = 0;
        eventsC = 0;
        eventsG = 0;
        eventsE = 0;
        eventsD = 0;
        eventsH = 0;
        // Several fields start at 100000 while their neighbours start at 0, so the first compared
        // or accumulated value replaces the start value.
        bestMin = 100000.0f;
        minSpeed = 0.0f;
        minAlt = 100000.0F;
        tempBias = 0.0F;
        tempJ = 100000.0F;
        humidityA = 0.0F;
        pressureE = 100000.0F;
        humidityB = 0.0F;
        humidityC = 100000.0F;
        segmentA = 0.0F;
        lapA = 100000.0F;
        seaLevelPressure = 1013.25F;
        distanceA = 0.0F;
        distanceC = 100000.0F;
        speedB = 0.0F;
        speedD = 100000.0F;
        heightA = 0.0F;
        heightC = 100000.0F;
        rateB = 0.0F;
        rateD = 100000.0F;
        rateF = 0.0F;
        rateG = 100000.0F;
        rateI = 0.0F;
        tempD = 100000.0F;
        tempE = 0.0F;
        tempA = 100000.0F;
        tempC = 0.0F;
        minLimit = 100000.0F;
        totalDistance = 0.0F;
        speedA = 0.0F;
        tempF = 100000.0F;
        tempH = 0.0F;
        tempI = 100000.0F;
        signedSpeedA = 0.0F;
        pressureC = 100000.0F;
        pressureD = 0.0F;
        altG = 100000.0F;
        altI = 0.0F;
        eventsF = 0;
        countA = 0;
        countB = 0;
        fracA = 0.0F;
        countC = 0;
        rawScale = 0.0F;
        inputPath = "";
        // Both paths end up as the base folder's absolute path; the empty string set just above is
        // overwritten straight away.
        outputPath = inputPath = TelemetryUtils.getBaseFolder().getAbsolutePath();
        // The bound i <= 16 visits indexes 0 to 16, which covers all 17 entries of both buffers.
        for (int i = 0; i <= 16; i++) {
            shortBufferA[i] = 0;
            shortBufferB[i] = 0;
        }
        // scaleFactor, resolutionSet, wayCode, suffix, fileName, frameTotal, stepTotal and the
        // time fields are left as they were.
        elapsedTotal = 0L;
    }

    /**
     * binaryConversion is an instance field, so it is lost when the activity is recreated, unlike
     * the static state below.
     */
    public boolean binaryConversion = false;
    public static boolean resolutionSet;
    /**
     * Default code 4 is the secondary outbound trip, matching the "-usr-to" default suffix.
     */
    public static short wayCode = 4;
    /**
     * These are raw WeakReferences, so every use casts get() to TextView or ProgressBar.
     */
    public static WeakReference progressRef;
    public static WeakReference statusRef;
    /**
     * Rebuilt in onCreate only when a sensor manager is available; otherwise they keep their
     * previous contents.
     */
    public static StringBuilder sensorsInfo, sensorsNone;
    public static String fileName;
    public static String modeName;
    public static String suffix = "-usr-to";
    public static String dirName = "ref/";
    public static String inputPath, outputPath;
    public static long timeStart, timeMid, timeLast;
    public static long elapsedTotal;
    public static boolean active, keepGoing, flagF, flagG;
    /**
     * Counters without an initializer start at 0 until resetState or the accumulators change them.
     */
    public static int loopCount, phase, index, eventCount, accA, accB, accC, accD, countA, countB, countC,
            sampleCount, stepsDone, totalCount, cycleCount, indexB, eventsA, eventsC, eventsD, eventsE, eventsF,
            eventsG, eventsH, limitRef, sampleLimit, stepTotal, frameTotal;
    public static double latA, lonA, lat, lon, latB, latC;
    /**
     * Same value that resetState restores.
     */
    public static float minLimit = 100000.0F;
    /**
     * Same value that an invalid resolution result restores.
     */
    public static float scaleFactor = 1.0F;
    public static float speedRatio, bestMin, segmentA, segmentB, tempSum, scaleA, scaleB, scaleC, altA, altB, altC, altD,
            altE, altF, altG, altH, altI, altJ, speedD, altitudeRef, humidityA, humidityB, humidityC, baseAltitude, maxAlt,
            minAlt, speedA, speedB, speedC, speedE, heightA, heightB, heightC, heightD, seaLevelPressure, speedSum, sumA,
            sumB, sumC, sumD, sumE, sumF, avgTempA, distanceRun, totalDistance, pressureA, pressureB, pressureC,
            pressureD, pressureE, slopeA, slopeB, slopeC, lastSpeed, distanceA, distanceB, distanceC, distanceD, tempA,
            tempB, tempC, tempD, tempE, tempF, tempH, tempI, tempJ, ratioA, ratioB, ratioC, ratioD, speedRef, tempBias,
            signedSpeedA, speedAvg, lapA, lapB, fracA, fracB, rawScale, minSpeed, rateB, rateD, rateF, rateG, rateI,
            rangeA, rangeB, offsetA, offsetB, offsetC, offsetD;
    /**
     * 100 slots that stay null until written; final fixes the array itself, but its entries stay
     * writable.
     */
    public static final String[] textLines = new String[100];
    /**
     * 17 entries each, cleared one by one in resetState rather than reallocated, because the
     * arrays are final.
     */
    public static final short[] shortBufferA = new short[17];
    public static final short[] shortBufferB = new short[17];

}
