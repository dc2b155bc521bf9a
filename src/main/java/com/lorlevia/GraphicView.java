/*
 * Collects the points of one or two recorded track files into shared parallel arrays, derives a
 * horizontal axis and per-series min, max and average from them, and draws three curves, a cursor
 * and a statistics panel. For each file the loader calls appendMode, then setSeriesValue and
 * setPosition per point plus the header setters, then onDataLoaded. onDataLoaded has to come after
 * the points so that recomputeSeries and the cursor clamp see the full count. The cursor moves
 * through navigate or showPrevious, or through the resetRequested and searchRequested flags that
 * onDraw consumes. Each move re-reads the record under the cursor from the outbound or return
 * file.
 */
package com.lorlevia;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import java.io.IOException;
import java.io.RandomAccessFile;
import java.text.SimpleDateFormat;
import java.util.Locale;

import app.listeners.AppConfig;

/**
 * Graphe d'un trajet enregistré (layout_graphic, id graph1). GraphicActivity.readTrack y verse les
 * points et les statistiques d'en-tête du fichier aller (fileFlag 1) puis du fichier retour
 * (fileFlag 2). Séries : 1 état×10 ou magnétisme, 2 variation d'altitude en cm, 3 la grandeur
 * choisie par graphicMode (setSensorKind), 4 temps écoulé en ms depuis le premier point du
 * fichier. L'axe horizontal est la distance parcourue, ou le temps quand le trajet ne bouge pas.
 * Le curseur avance et recule avec les touches de volume; l'enregistrement sous le curseur est
 * relu dans son fichier pour la date UTC (photos) et son temps écoulé est l'offset audio.
 */
public class GraphicView extends View {

    /** Unités et diviseurs de la série 3, par dataType (GraphicActivity.readTrack). */
    public static final String[] KIND_LABELS = {"Vitesse", "Bruit", "Pression", "Température", "Humidité",
            "Angle Latéral", "Angle Longitudinal", "Azimut", "Vitesse Verticale", "Magnétisme", "Éloignement",
            "Distance", "Altitude Baro", "Précision", "Accélération", "Gravité", "Rotation", "Alarmes",
            "Éclairement", "Cardio", "Latitude", "Longitude", "GSM", "SpO2"};
    /**
     * Parallel to KIND_LABELS and KIND_DIVISORS: all three have 24 entries indexed by sensorKind,
     * and index 17 (Alarmes) has an empty unit.
     */
    public static final String[] KIND_UNITS = {"km/h", "dB", "hPa", "°", "%", "°", "°", "°", "m/h", "µT", "m",
            "m", "m", "m", "m/s²", "m/s²", "°/s", "", "dB", "bpm", "°", "°", "dBm", "%"};
    /**
     * kindValue divides the raw series-3 integer by the entry at sensorKind, e.g. Pression (index
     * 2) raw 101325 / 100.0 = 1013.25 hPa.
     */
    public static final float[] KIND_DIVISORS = {27.777779F, 1.0F, 100.0F, 100.0F, 100.0F, 10.0F, 10.0F, 10.0F,
            1.0F, 10.0F, 1.0F, 1.0F, 100.0F, 1.0F, 100.0F, 100.0F, 10.0F, 1.0F, 100.0F, 1.0F, 1000000.0F,
            1000000.0F, 100.0F, 100.0F};

    /**
     * Only read here, in the panel line as "Éloignement max"; it is assigned from outside the
     * class.
     */
    public int maxDistance = 0;
    public int headerIntTo = 0;
    public int headerIntFrom = 0;
    public int recordIntTo = 0;
    public int recordIntFrom = 0;
    public long startTimeTo = 0L;
    public long endTimeTo = 0L;
    public int minAccuracyTo = 0;
    public int maxAccuracyTo = 0;
    public int minAccuracyFrom = 0;
    public int maxAccuracyFrom = 0;
    /**
     * Printed as the positive elevation gain; bestIndexTotal goes through Math.abs, so it prints
     * as a descent magnitude whatever its sign.
     */
    public int winIndexTotal = 0;
    public int bestIndexTotal = 0;
    /** true quand le curseur est sur le trajet aller (ou le trajet simple). */
    public boolean aller = true;
    /**
     * Index into the combined outbound-then-return arrays; onDataLoaded sets it back to 0 when it
     * falls beyond pointCount.
     */
    public int cursorIndex = 0;
    /** true après un pas en avant, false après un pas en arrière. */
    public boolean navigationFlag = true;
    public boolean resetRequested = false;
    public boolean searchRequested = false;

    /** series[1..4][point] */
    public int[][] series = new int[5][2992];
    /** positions[0] latitude×1e6, positions[1] longitude×1e6 */
    public int[][] positions = new int[2][2992];
    /** abscisse de chaque point : distance cumulée (m) ou temps cumulé (s) */
    public float[] xAxis = new float[2992];
    /**
     * Set by recomputeSeries when the total cumulated distance is under 1 m; it switches the axis
     * label, the cursor unit and the time-based xAxis.
     */
    public boolean timeAxis = false;
    /**
     * Declared total from the loader; pointCount caps it with loadedCount. nbPts1 and nbPts2 are
     * only printed as the per-file split.
     */
    public int nbPts = 0;
    public int nbPts1 = 0;
    public int nbPts2 = 0;
    /** points réellement lus; index du premier point du fichier retour (-1 sans retour) */
    public int loadedCount = 0;
    /**
     * appendMode(2) sets it to loadedCount at that moment, so return points follow the outbound
     * ones in the same arrays.
     */
    public int secondStart = -1;
    public int sensorKind = 0;
    /** min, max et moyenne de chaque série, calculés par recomputeSeries */
    public int[] seriesMin = new int[5];
    public int[] seriesMax = new int[5];
    public float[] seriesAverage = new float[5];

    /**
     * Indexed by fileFlag through appendMode; only modeLabel[1] is printed in the panel.
     */
    public String[] modeLabel = {"", "", ""};
    public String way = "0";
    public String weather = "";
    public float seaPressure = 0.0F;
    public float pressureInit = 0.0F;
    public float altInitGps = 0.0F;
    public float resolution = 0.0F;
    public int distanceTo = 0;
    public int distanceFrom = 0;
    public long durationTo = 0L;
    public long durationFrom = 0L;
    public int segmentsTo = 0;
    public int segmentsFrom = 0;
    public int spatialModeTo = 0;
    public int spatialModeFrom = 0;
    public int totalHeightTo = 0;
    public int totalHeightFrom = 0;
    public int heightPosTo = 0;
    public int heightPosFrom = 0;
    public int finalAltitude = 0;
    public int screenPosition = 0;
    public int pedoThr = 0;
    public int winTime = 0;
    public boolean barometerValid = true;
    /**
     * [0] departure, [1] arrival in ms, written through setTime and formatted with dateFormat when
     * non-zero.
     */
    public long[] times = new long[2];
    public int[] sensorCounters = new int[5];
    /** headerStats[fileFlag][offset de l'en-tête][slot] */
    public int[][][] headerStats = new int[3][256][5];
    /** [fileFlag][slot] : 1 descente max, 2 montée moyenne, 3 montée max, 4 descente moyenne (m/h) */
    public float[][] verticalSpeedStats = new float[3][5];
    /**
     * Written by recordPrecision as [fileFlag][slot].
     */
    public int[][] precisions = new int[3][8];

    /** enregistrement relu sous le curseur */
    public long refUtcDate = 0L;
    /**
     * Kept so that onDraw can re-read the record after a reset or a search; while it is null,
     * those re-reads are skipped.
     */
    public String lastPrimaryPath = null;
    public String lastSecondaryPath = null;

    /**
     * Shared by every drawing step, so each step sets its own color and stroke width before
     * drawing.
     */
    public final Paint paint = new Paint();
    /**
     * Locale.US fixes the digit formatting; SimpleDateFormat uses the default time zone, so
     * refUtcDate and times are shown in device local time.
     */
    public final SimpleDateFormat timeFormat = new SimpleDateFormat("HH:mm:ss", Locale.US);
    public final SimpleDateFormat dateFormat = new SimpleDateFormat("dd/MM/yy HH:mm", Locale.US);

    public GraphicView(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
        paint.setAntiAlias(true);
    }

    /* ---------------------------------------------------------------- données */

    public void setPts(int total) {
        nbPts = total;
    }

    public void setNbPts_1(int count) {
        nbPts1 = count;
    }

    public void setNbPts_2(int count) {
        nbPts2 = count;
    }

    /** Début d'un fichier : 1 aller (tout est remis à zéro), 2 retour (ajouté à la suite). */
    public void appendMode(int fileFlag, String label) {
        // File 1 clears loadedCount and secondStart so points from an earlier load no longer
        // count. Any other flag marks the return start: after 120 outbound points, secondStart
        // becomes 120, and isOutbound and readCursorRecord treat every index from 120 upward as
        // return record index − 120.
        if (fileFlag == 1) {
            loadedCount = 0;
            secondStart = -1;
        } else {
            secondStart = loadedCount;
        }
        // A fileFlag outside 0..2 throws ArrayIndexOutOfBoundsException.
        modeLabel[fileFlag] = label;
    }

    public void setSeriesValue(int value, int pointIndex, int serie) {
        series[serie][pointIndex] = value;
        // loadedCount becomes the highest index written plus one, whatever the series, so skipped
        // indices still count as points.
        if (pointIndex >= loadedCount) {
            loadedCount = pointIndex + 1;
        }
    }

    public void setPosition(int latitude, int longitude, int pointIndex) {
        positions[0][pointIndex] = latitude;
        positions[1][pointIndex] = longitude;
    }

    /** Un dataType inconnu (série 3 à 0) prend le libellé sans unité des Alarmes. */
    public void setSensorKind(int dataType) {
        // An out-of-range type, for example 24 or −1, falls back to 17 so the KIND_* lookups stay
        // in bounds.
        sensorKind = dataType >= 0 && dataType < KIND_LABELS.length ? dataType : 17;
    }

    /** Fin de lecture d'un fichier : échelles recalculées, curseur gardé dans la plage. */
    public void onDataLoaded() {
        // Statistics are recomputed before the clamp, and the clamp uses the same pointCount, so
        // cursorIndex is valid for the aller and offset updates that follow.
        recomputeSeries();
        if (cursorIndex >= pointCount()) {
            cursorIndex = 0;
        }
        aller = isOutbound(cursorIndex);
        AppConfig.setIndexOffset(series[4][cursorIndex]);
    }

    /** Abscisses (distance ou temps cumulés) et min, max, moyenne des séries. */
    public void recomputeSeries() {
        // Cumulates the AppConfig.computeDistance result between consecutive positions (latitudes
        // first, then longitudes), so xAxis[i] is the distance from point 0 to point i.
        int count = pointCount();
        float distance = 0.0F;
        for (int i = 0; i < count; i++) {
            if (i > 0) {
                distance += AppConfig.computeDistance(positions[0][i - 1], positions[0][i], positions[1][i - 1], positions[1][i], 0, 0, 1);
            }
            xAxis[i] = distance;
        }
        // sans déplacement l'axe est le temps; celui du retour repart de 0 et suit l'aller
        timeAxis = distance < 1.0F;
        if (timeAxis) {
            float elapsed = 0.0F;
            for (int i = 0; i < count; i++) {
                if (i > 0 && i != secondStart) {
                    elapsed += (series[4][i] - series[4][i - 1]) / 1000.0F;
                }
                xAxis[i] = elapsed;
            }
        }
        // Series 1 to 4. The sum is a double so that large ints cannot overflow; with no points,
        // min, max and average are all 0 instead of the sentinel extremes.
        for (int s = 1; s < 5; s++) {
            int min = Integer.MAX_VALUE;
            int max = Integer.MIN_VALUE;
            double sum = 0.0;
            for (int i = 0; i < count; i++) {
                int value = series[s][i];
                if (value < min) min = value;
                if (value > max) max = value;
                sum += value;
            }
            seriesMin[s] = count > 0 ? min : 0;
            seriesMax[s] = count > 0 ? max : 0;
            seriesAverage[s] = count > 0 ? (float) (sum / count) : 0.0F;
        }
    }

    public int pointCount() {
        // Example: nbPts 100 with 150 points written gives 100; nbPts 200 with 150 written gives
        // 150.
        return Math.min(nbPts, loadedCount);
    }

    /** Le premier fichier est l'aller sauf en mode retour seul (way "1"). */
    public boolean isOutbound(int index) {
        // Points at or after secondStart are always return points; the rest are outbound unless
        // way is "1", in which case every point reads as return.
        if (secondStart >= 0 && index >= secondStart) {
            return false;
        }
        return !"1".equals(way);
    }

    /* ---------------------------------------------------------------- en-tête et statistiques */

    public void setSeaPressure(float value) {
        seaPressure = value;
    }

    public void setPressureInit(float value) {
        pressureInit = value;
    }

    public void setDistanceTo(int value) {
        distanceTo = value;
    }

    public void setDistanceFrom(int value) {
        distanceFrom = value;
    }

    public void setAltInitGps(float value) {
        altInitGps = value;
    }

    public void setReferenceWeather(String value) {
        weather = value;
    }

    public void setReferenceResolution(float value) {
        resolution = value;
    }

    public void setReferenceFinalAltitude(int value) {
        finalAltitude = value;
    }

    public void setStatAt40(int value, int slot, int fileFlag) {
        headerStats[fileFlag][40][slot] = value;
    }

    public void setStatAt43(int value, int slot, int fileFlag) {
        headerStats[fileFlag][43][slot] = value;
    }

    public void setStatAt56(int value, int fileFlag) {
        headerStats[fileFlag][56][0] = value;
    }

    public void setStatAt60(int value, int fileFlag) {
        headerStats[fileFlag][60][0] = value;
    }

    public void setStatAt68(int value, int slot, int fileFlag) {
        headerStats[fileFlag][68][slot] = value;
    }

    public void setStatAt74(int value, int slot, int fileFlag) {
        headerStats[fileFlag][74][slot] = value;
    }

    public void setStatAt80(int value, int slot, int fileFlag) {
        headerStats[fileFlag][80][slot] = value;
    }

    public void setStatAt86(int value, int slot, int fileFlag) {
        headerStats[fileFlag][86][slot] = value;
    }

    public void setStatAt98(int value, int slot, int fileFlag) {
        headerStats[fileFlag][98][slot] = value;
    }

    public void setStatAt104(int value, int slot, int fileFlag) {
        headerStats[fileFlag][104][slot] = value;
    }

    public void setStatAt110(int value, int slot, int fileFlag) {
        headerStats[fileFlag][110][slot] = value;
    }

    public void setStatAt116(int value, int slot, int fileFlag) {
        headerStats[fileFlag][116][slot] = value;
    }

    public void setStatAt122(int value, int slot, int fileFlag) {
        headerStats[fileFlag][122][slot] = value;
    }

    public void setStatAt128(int value, int slot, int fileFlag) {
        headerStats[fileFlag][128][slot] = value;
    }

    public void setStatAt132(int value, int slot, int fileFlag) {
        headerStats[fileFlag][132][slot] = value;
    }

    public void setStatAt136(int value, int slot, int fileFlag) {
        headerStats[fileFlag][136][slot] = value;
    }

    public void setStatAt166(int value, int slot, int fileFlag) {
        headerStats[fileFlag][166][slot] = value;
    }

    public void setStatAt172(int value, int slot, int fileFlag) {
        headerStats[fileFlag][172][slot] = value;
    }

    public void setVerticalSpeedStat(float value, int slot, int fileFlag) {
        verticalSpeedStats[fileFlag][slot] = value;
    }

    public void setScreenPosition(int value) {
        screenPosition = value;
    }

    /**
     * 0 heure de départ, 1 heure d'arrivée. Après la remise à zéro, le départ est celui du premier
     * fichier lu (l'aller quand les deux sont tracés) et l'arrivée celle du dernier.
     */
    public void setTime(int which, long value) {
        // The arrival is always overwritten. The departure is written only when the value is 0 (a
        // reset) or no departure is set yet, so after setTime(0,0) the first non-zero start sticks
        // and later ones are ignored.
        if (which == 1 || value == 0L || times[0] == 0L) times[which] = value;
    }

    public void setSensorCounter(int count, int slot) {
        sensorCounters[slot] = count;
    }

    public void setWay(String value) {
        way = value;
    }

    public void recordPrecision(int value, int slot, int fileFlag) {
        precisions[fileFlag][slot] = value;
    }

    public void setPedoThr(int value) {
        pedoThr = value;
    }

    public void setWinTime(int value) {
        winTime = value;
    }

    public void setDuration_To(long value) {
        durationTo = value;
    }

    public void setDuration_From(long value) {
        durationFrom = value;
    }

    public long getDuration_To() {
        return durationTo;
    }

    public long getDuration_From() {
        return durationFrom;
    }

    public void setNbr_Segments_To(int value) {
        segmentsTo = value;
    }

    public void setNbr_Segments_From(int value) {
        segmentsFrom = value;
    }

    public void setSpatial_Mode_To(int value) {
        spatialModeTo = value;
    }

    public void setSpatial_Mode_From(int value) {
        spatialModeFrom = value;
    }

    public void setTotalHeightTo(int value) {
        totalHeightTo = value;
    }

    public void setTotalHeightFr(int value) {
        totalHeightFrom = value;
    }

    public void setGlobalHeightPosTo(int value) {
        heightPosTo = value;
    }

    public void setGlobalHeightPosFr(int value) {
        heightPosFrom = value;
    }

    public void set_Barometer_Valid(boolean value) {
        barometerValid = value;
    }

    /* ---------------------------------------------------------------- curseur */

    /** Date UTC (ms) de l'enregistrement sous le curseur. */
    public long get_Ref_UTC_Date() {
        return refUtcDate;
    }

    /** Touche volume haut : le curseur avance d'un point. */
    public void navigate(String primaryPath, int step, String secondaryPath, boolean backward) {
        // Clamped at both ends: backward stops at 0, forward stops at the last point. The record
        // is re-read even when the index did not move.
        if (backward) {
            if (cursorIndex > 0) cursorIndex--;
        } else if (cursorIndex < pointCount() - 1) {
            cursorIndex++;
        }
        navigationFlag = !backward;
        readCursorRecord(primaryPath, secondaryPath);
    }

    /** Touche volume bas : l'activité a déjà reculé cursorIndex. */
    public void showPrevious(String primaryPath, String secondaryPath) {
        readCursorRecord(primaryPath, secondaryPath);
    }

    /**
     * Relit l'enregistrement du curseur dans son fichier (aller ou retour) : position, distance et
     * date UTC. Le temps écoulé du point devient l'offset de l'audio synchronisé.
     */
    public void readCursorRecord(String primaryPath, String secondaryPath) {
        // Stored before the range check, so a later reset or search in onDraw can still re-read
        // with these paths.
        lastPrimaryPath = primaryPath;
        lastSecondaryPath = secondaryPath;
        if (cursorIndex >= pointCount()) {
            return;
        }
        aller = isOutbound(cursorIndex);
        // The offset is pushed before the file is opened, so it follows the cursor even if the
        // read fails.
        AppConfig.setIndexOffset(series[4][cursorIndex]);
        String path = primaryPath;
        int record = cursorIndex;
        // Maps the combined index to a record in the return file: with secondStart 120, cursor 130
        // reads record 10 of secondaryPath.
        if (secondStart >= 0 && cursorIndex >= secondStart) {
            path = secondaryPath;
            record = cursorIndex - secondStart;
        }
        try {
            RandomAccessFile file = new RandomAccessFile(path, "r");
            try {
                // suit la chaîne des enregistrements jusqu'à celui du curseur
                AppConfig.readDirectoryEntry(file, record);
                // latitude, longitude et distance précèdent la date
                file.skipBytes(12);
                // RandomAccessFile.readLong reads 8 big-endian bytes.
                refUtcDate = file.readLong();
            } finally {
                file.close();
            }
        } catch (IOException e) {
            // On any I/O failure the date is cleared, so the cursor line omits the clock time.
            refUtcDate = 0L;
            e.printStackTrace();
        }
    }

    /* ---------------------------------------------------------------- dessin */

    public float scaleY(int value, int serie, float top, float height) {
        // Linear mapping, with the series min at the bottom and its max at the top: min 0, max
        // 200, top 100, height 400 and value 50 give 100 + 400 − 50·400/200 = 400. A flat series
        // is drawn mid-height to avoid dividing by zero.
        int range = seriesMax[serie] - seriesMin[serie];
        if (range == 0) {
            return top + height / 2.0F;
        }
        return top + height - (value - seriesMin[serie]) * height / range;
    }

    public float kindValue(int value) {
        return value / KIND_DIVISORS[sensorKind];
    }

    public String kindText(int value) {
        // Two decimals plus the unit; for Alarmes the unit is empty, which leaves a trailing
        // space.
        return String.format(Locale.US, "%.2f %s", kindValue(value), KIND_UNITS[sensorKind]);
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int count = pointCount();
        // Requests are set from outside and consumed on the next draw; clearing the flag first
        // makes each request act once.
        if (resetRequested) {
            // retour au début du trajet
            resetRequested = false;
            cursorIndex = 0;
            if (lastPrimaryPath != null) readCursorRecord(lastPrimaryPath, lastSecondaryPath);
        }
        if (searchRequested) {
            // recherche du maximum de la série affichée
            searchRequested = false;
            // Strict > keeps the earliest index of the series-3 maximum; with fewer than two
            // points the cursor goes to 0.
            int best = 0;
            for (int i = 1; i < count; i++) {
                if (series[3][i] > series[3][best]) best = i;
            }
            cursorIndex = best;
            if (lastPrimaryPath != null) readCursorRecord(lastPrimaryPath, lastSecondaryPath);
        }
        float width = getWidth();
        float height = getHeight();
        // At least 12 px. For a height of 800: text 20, panel 170, plot top 180, plot height 800 −
        // 180 − 40 = 580.
        float textSize = Math.max(12.0F, height / 40.0F);
        float panelHeight = textSize * 8.5F;
        float left = 10.0F;
        float plotWidth = width - 20.0F;
        float top = panelHeight + 10.0F;
        float plotHeight = height - top - textSize * 2.0F;
        paint.setTextSize(textSize);
        paint.setStrokeWidth(1.0F);

        // Curves need at least two points and room below the panel.
        if (count > 1 && plotHeight > 0.0F) {
            float xMax = xAxis[count - 1];
            // Guards the x scaling when every abscissa is 0.
            if (xMax <= 0.0F) xMax = 1.0F;
            paint.setColor(Color.DKGRAY);
            canvas.drawLine(left, top + plotHeight, left + plotWidth, top + plotHeight, paint);
            // Indexed by series number, so index 0 is a placeholder. Series 4 (elapsed time) is
            // not drawn.
            int[] colors = {0, Color.GRAY, Color.GREEN, Color.YELLOW};
            for (int s = 1; s <= 3; s++) {
                paint.setColor(colors[s]);
                paint.setStrokeWidth(s == 3 ? 2.0F : 1.0F);
                for (int i = 1; i < count; i++) {
                    // pas de trait entre la fin de l'aller et le début du retour
                    if (i == secondStart) continue;
                    // Each x is scaled so that the last point lands on the right edge.
                    canvas.drawLine(left + xAxis[i - 1] * plotWidth / xMax, scaleY(series[s][i - 1], s, top, plotHeight),
                            left + xAxis[i] * plotWidth / xMax, scaleY(series[s][i], s, top, plotHeight), paint);
                }
            }
            // A blue vertical line marks where the return file starts, only when that index lies
            // inside the drawn points.
            if (secondStart > 0 && secondStart < count) {
                paint.setColor(Color.BLUE);
                float x = left + xAxis[secondStart] * plotWidth / xMax;
                canvas.drawLine(x, top, x, top + plotHeight, paint);
            }
            // curseur
            float cursorX = left + xAxis[Math.min(cursorIndex, count - 1)] * plotWidth / xMax;
            paint.setColor(Color.RED);
            paint.setStrokeWidth(2.0F);
            canvas.drawLine(cursorX, top, cursorX, top + plotHeight, paint);
            paint.setStrokeWidth(1.0F);
            paint.setColor(Color.WHITE);
            // Labels the full axis extent, in seconds or in km.
            canvas.drawText(timeAxis ? String.format(Locale.US, "%.0f s", xMax) : String.format(Locale.US, "%.2f km", xMax / 1000.0F),
                    left + plotWidth - textSize * 5.0F, top + plotHeight + textSize * 1.2F, paint);
        }

        // panneau des statistiques
        paint.setColor(Color.WHITE);
        float y = textSize;
        // The average is truncated to int before kindText divides it, so it can lose up to one raw
        // unit.
        canvas.drawText(KIND_LABELS[sensorKind] + " : min " + kindText(seriesMin[3]) + "  moy " + kindText((int) seriesAverage[3])
                + "  max " + kindText(seriesMax[3]), left, y, paint);
        y += textSize * 1.05F;
        canvas.drawText(String.format(Locale.US, "Distance %.2f / %.2f km  Éloignement max %d m  Points %d (%d+%d)",
                distanceTo / 1000.0F, distanceFrom / 1000.0F, maxDistance, count, nbPts1, nbPts2), left, y, paint);
        y += textSize * 1.05F;
        // Only the first eight characters of each formatted duration are shown.
        canvas.drawText("Durée " + AppConfig.timeMsToStr(durationTo).substring(0, 8) + " / " + AppConfig.timeMsToStr(durationFrom).substring(0, 8)
                + "  Départ " + (times[0] != 0L ? dateFormat.format(times[0]) : "-")
                + "  Arrivée " + (times[1] != 0L ? dateFormat.format(times[1]) : "-"), left, y, paint);
        y += textSize * 1.05F;
        canvas.drawText(String.format(Locale.US, "Dénivelé +%d / -%d m  Amplitude %d / %d m  Alt. Finale %d m  P0 %.1f hPa",
                winIndexTotal, Math.abs(bestIndexTotal), totalHeightTo, totalHeightFrom, finalAltitude, seaPressure), left, y, paint);
        y += textSize * 1.05F;
        // Only the fileFlag 1 row of verticalSpeedStats is printed, in the order climb mean, climb
        // max, descent mean, descent max.
        canvas.drawText(String.format(Locale.US, "V.Vert. montée %.0f (max %.0f)  descente %.0f (max %.0f) m/h%s",
                verticalSpeedStats[1][2], verticalSpeedStats[1][3], verticalSpeedStats[1][4], verticalSpeedStats[1][1],
                barometerValid ? "  Baro" : ""), left, y, paint);
        y += textSize * 1.05F;
        // Counter slots 0 to 3 are printed; slot 4 is not shown.
        canvas.drawText("Précision " + minAccuracyTo + "-" + maxAccuracyTo + " / " + minAccuracyFrom + "-" + maxAccuracyFrom
                + " m  Segments " + segmentsTo + "/" + segmentsFrom + "  Sources " + sensorCounters[0] + " "
                + sensorCounters[1] + " " + sensorCounters[2] + " " + sensorCounters[3]
                + "  " + modeLabel[1] + " " + weather, left, y, paint);
        y += textSize * 1.05F;
        if (count > 0) {
            // Cursor line: the arrow follows navigationFlag, the position is 1-based, elapsed time
            // comes from series 4, and the altitude variation in cm is divided by 100 to signed
            // metres.
            int i = Math.min(cursorIndex, count - 1);
            paint.setColor(Color.RED);
            canvas.drawText((navigationFlag ? "▶ " : "◀ ") + (i + 1) + "/" + count + (aller ? " Aller" : " Retour")
                    + "  " + AppConfig.timeMsToStr(series[4][i]).substring(0, 8)
                    + (refUtcDate != 0L ? "  " + timeFormat.format(refUtcDate) : "")
                    + String.format(Locale.US, "  %s %.0f %s  Alt %+.2f m  ", timeAxis ? "t" : "d",
                    xAxis[i], timeAxis ? "s" : "m", series[2][i] / 100.0F) + kindText(series[3][i]), left, y, paint);
        }
    }
}
