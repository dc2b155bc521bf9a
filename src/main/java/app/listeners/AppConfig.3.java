package app.listeners;

import android.content.Context;
import android.widget.Toast;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Shared static state for trip recording and reporting. timeLabels holds twenty half-hour labels
 * followed by an empty string.
 */
public abstract class AppConfig {
    public static Toast toast;
    public static final String[] timeLabels = {"0:30", "1:00", "1:30", "2:00", "2:30", "3:00", "3:30", "4:00", "4:30", "5:00",
            "5:30", "6:00", "6:30", "7:00", "7:30", "8:00", "8:30", "9:00", "9:30", "10:00", ""};
    public static int mode = 0;
    public static final Object lock = new Object();
    public static float lastX = 0.0F;
    public static float lastY = 0.0F;
    public static int lastIndex = 0;
    public static int pointIndex = 0;
    public static float referenceValue = -256.0F;
    public static long lastTime = 0L;
    public static float speed = 0.0F;
    public static float altitude = 0.0F;
    public static String detailReport = "";
    public static String summaryText = "";
    public static boolean active = false;
    public static float scaleFactor = 1.7F;
    public static float accuracy = 0.0F;
    public static byte flags = 0;
    public static int minInterval = 333;
    public static int maxInterval = 333;
    public static int slopeMode = 1;
    public static int selectedIndex = 0;
    public static float lowThreshold = 130.0F;
    public static float highThreshold = 160.0F;
    public static boolean paused = false;
    public static boolean recording = false;
    public static String downloadDir = "/Download/";
    public static String shareDir = "/ShareViaWiFi/";
    public static int itemCount = 0;
    public static float distance = 0.0F;
    public static float minDistance = 15.0F;
    public static short lastSlope = 0;
    public static short slope = 0;
    public static int elevationGain = 0;
    public static short startIndex = 0;
    public static short step = 1;
    public static double calibrationFactor = 2.294426;
    public static String firstFileName = "";
    public static String secondFileName = "";
    public static float textSize = 13.0F;
    public static String tripTitle = "";
    public static boolean firstBarometric = false;
    public static boolean secondBarometric = false;

    // Reads the headers of two trip files (outward and return) and builds the detailed and global reports.
    public static void compareTripFiles(Context context, String filePath1, String filePath2) {
        RandomAccessFile raf1 = openFile(filePath1);
        RandomAccessFile raf2 = openFile(filePath2);
        try {
            // Reset on every call so a barometric flag from an earlier comparison can't carry
            // over. Each flag is set when the short at byte 42 is nonzero, giving "B" instead of
            // "G".
            firstBarometric = false;
            secondBarometric = false;
            raf2.length();
            // 1 when both paths name the same file, 2 for an outward and a return trip
            int tripCount = filePath1.equalsIgnoreCase(filePath2) ? 1 : 2;

            // The header opens with a short point count. A value of 0 means the real count is in
            // the int that follows, so 0 then 70000 gives 70000. A nonzero short such as 350 is
            // the count itself, and no int is read.
            int pointCount1Short = raf1.readShort();
            int pointCount1 = pointCount1Short == 0 ? raf1.readInt() : pointCount1Short;
            int pointCount2Short = raf2.readShort();
            int pointCount2 = pointCount2Short == 0 ? raf2.readInt() : pointCount2Short;

            // First file header
            raf1.seek(64L);
            int steps1 = raf1.readInt();
            raf1.readShort();
            raf1.readInt();
            raf1.readInt();
            int altitude1 = raf1.readInt();
            int minAltitude1 = raf1.readInt();
            int maxAltitude1 = raf1.readInt();
            short elevationDelta1 = raf1.readShort();
            short averageSpeed1 = raf1.readShort();
            byte maxSlope1 = raf1.readByte();
            byte minSlope1 = raf1.readByte();
            long startTime1 = raf1.readLong();
            long endTime1 = raf1.readLong();
            // Distance is stored in tenths: a stored 123456 becomes 12345.6, which is later shown
            // as 12.345 km.
            float distance1 = raf1.readInt() / 10.0F;
            raf1.readInt();
            int energy1 = raf1.readInt();
            int cadence1 = raf1.readInt();
            int pauseTime1 = raf1.readInt();
            setTimer(1, startTime1);
            setTimer(4, endTime1);
            setTimer(7, pauseTime1);
            setTimer(7, readIntAt2(raf1, 64));
            syncBarrier();
            syncBarrier();
            int acceleration1 = readShortAt(raf1, 100);
            String mode1 = readWeatherCode(raf1, 1);
            float resolution1 = readShortAt(raf1, 142) / 10.0F;
            float totalStride = 0.0F;
            String distanceType1;
            int distanceTypeIndex1;
            // A negative stored resolution marks type "P" (index 1), and only its magnitude is
            // kept. For example, -50 becomes 5.0 with "P".
            if (resolution1 < 0.0F) {
                resolution1 = -resolution1;
                distanceType1 = "P";
                distanceTypeIndex1 = 1;
            } else {
                distanceType1 = "M";
                distanceTypeIndex1 = 0;
            }
            String nature1 = describeCode(readByteAt(raf1, 5));
            String weather = readWeatherText(raf1);
            int climb1 = readShortAt(raf1, 164);
            int descent1 = readShortAt(raf1, 180);
            int heartRate1 = readShortAt(raf1, 174);
            short oxygen1 = toSafeShort(readByteAt(raf1, 41));
            // Each direct read seeks to an absolute offset first, so it doesn't depend on where
            // the earlier helper calls left the file pointer.
            raf1.seek(18L);
            long duration1 = raf1.readLong();
            raf1.seek(51L);
            byte resolutionType1 = raf1.readByte();
            raf1.seek(42L);
            if (raf1.readShort() != 0) {
                firstBarometric = true;
            }
            // Two shorts in tenths, descent first and then climb. The sign is dropped here and put
            // back when the values are displayed.
            raf1.seek(252L);
            float descentRate1 = Math.abs(raf1.readShort() / 10.0F);
            float climbRate1 = Math.abs(raf1.readShort() / 10.0F);

            // Second file header
            raf2.seek(64L);
            int steps2 = raf2.readInt();
            raf2.readShort();
            raf2.readInt();
            raf2.readInt();
            // The second file's starting altitude is skipped, because only the first file's value
            // appears in the summary.
            raf2.readInt();
            int minAltitude2 = raf2.readInt();
            int maxAltitude2 = raf2.readInt();
            short elevationDelta2 = raf2.readShort();
            short averageSpeed2 = raf2.readShort();
            byte maxSlope2 = raf2.readByte();
            byte minSlope2 = raf2.readByte();
            long startTime2 = raf2.readLong();
            long endTime2 = raf2.readLong();
            float distance2 = raf2.readInt() / 10.0F;
            raf2.readInt();
            int energy2 = raf2.readInt();
            int cadence2 = raf2.readInt();
            int pauseTime2 = raf2.readInt();
            setTimer(2, startTime2);
            setTimer(5, endTime2);
            setTimer(8, pauseTime2);
            setTimer(8, readIntAt2(raf2, 64));
            syncBarrier();
            syncBarrier();
            int acceleration2 = readShortAt(raf2, 100);
            String mode2 = readWeatherCode(raf2, 1);
            float resolution2 = readShortAt(raf2, 142) / 10.0F;
            String distanceType2;
            int distanceTypeIndex2;
            if (resolution2 < 0.0F) {
                resolution2 = -resolution2;
                distanceType2 = "P";
                distanceTypeIndex2 = 1;
            } else {
                distanceType2 = "M";
                distanceTypeIndex2 = 0;
            }
            String nature2 = describeCode(readByteAt(raf2, 5));
            int climb2 = readShortAt(raf2, 164);
            int descent2 = readShortAt(raf2, 180);
            int heartRate2 = readShortAt(raf2, 174);
            short oxygen2 = toSafeShort(readByteAt(raf2, 41));
            raf2.seek(18L);
            long duration2 = raf2.readLong();
            raf2.seek(51L);
            byte resolutionType2 = raf2.readByte();
            raf2.seek(42L);
            if (raf2.readShort() != 0) {
                secondBarometric = true;
            }
            raf2.seek(252L);
            float descentRate2 = Math.abs(raf2.readShort() / 10.0F);
            float climbRate2 = Math.abs(raf2.readShort() / 10.0F);

            Locale locale = Locale.FRENCH;
            DateFormat dayFormat = new SimpleDateFormat("EEEE", locale);
            Date date = new Date(endTime1);
            // The French day name is capitalized on its first letter: "lundi" becomes "Lundi".
            String dayName = dayFormat.format(date).substring(0, 1).toUpperCase(locale) + dayFormat.format(date).substring(1);

            String distanceText1;
            String distanceText2;
            // When getWeatherCode() returns 11, distances and speeds are shown in mi and kts, and
            // the altitude, elevation and slope lines are left out.
            if (getWeatherCode() != 11) {
                distanceText1 = (int) distance1 / 1000.0F + " km\n";
                distanceText2 = (int) distance2 / 1000.0F + " km\n";
            } else {
                // Unlike the total below, this value is not truncated: 10000 gives 5.399568 mi.
                distanceText1 = (double) distance1 * 0.0005399568 + " mi\n";
                distanceText2 = (double) distance2 * 0.0005399568 + " mi\n";
            }

            int maxAltitude = Math.max(maxAltitude1, maxAltitude2);
            int minAltitude = Math.min(minAltitude1, minAltitude2);
            int minSlope;
            // In slopeMode 3 only the first file's extremes are used. In every other mode the
            // steepest up and down slopes are taken across both files.
            if (slopeMode == 3) {
                minSlope = minSlope1;
            } else {
                if (maxSlope2 > maxSlope1) {
                    maxSlope1 = maxSlope2;
                }
                minSlope = Math.min(minSlope2, minSlope1);
            }

            String maxSlopeText = String.valueOf(maxSlope1);
            String minSlopeText = String.valueOf(minSlope);
            String maxSlopeArrow;
            // Values from -1 down get the down arrow and values from 1 up get the up arrow plus a
            // "+". A slope of 0 gets the level arrow.
            if (maxSlope1 <= -1) {
                maxSlopeArrow = "\u2798";
            } else if (maxSlope1 >= 1) {
                maxSlopeText = "+" + (int) maxSlope1;
                maxSlopeArrow = "\u279a";
            } else {
                maxSlopeArrow = "\u2799";
            }
            String minSlopeArrow;
            if (minSlope <= -1) {
                minSlopeArrow = "\u2798";
            } else if (minSlope >= 1) {
                minSlopeText = "+" + minSlope;
                minSlopeArrow = "\u279a";
            } else {
                minSlopeArrow = "\u2799";
            }

            SimpleDateFormat timeFormat = new SimpleDateFormat("HH:mm:ss", Locale.US);
            SimpleDateFormat dateFormat = new SimpleDateFormat("dd/MM/yyyy", Locale.US);
            // TimeZone.getTimeZone falls back to GMT for an ID it does not recognize, so an
            // unknown location formats times in GMT.
            timeFormat.setTimeZone(TimeZone.getTimeZone(getLocationText()));
            dateFormat.setTimeZone(TimeZone.getTimeZone(getLocationText()));
            // The first 8 characters of the formatted duration are kept, so formatDuration must
            // return at least 8 characters or substring throws.
            String durationText1 = formatDuration(duration1).substring(0, 8);
            String durationText2 = formatDuration(duration2).substring(0, 8);
            float stride1;
            // With zero steps the stride stays 0 instead of dividing by zero, which would give
            // Infinity or NaN.
            if (steps1 != 0) {
                // Stride is in hundredths: 1000 over 1400 steps gives 71.43, which is shown later
                // as 0.71 m.
                stride1 = distance1 * 100.0F / steps1;
            } else {
                stride1 = 0.0F;
            }
            float stride2;
            if (steps2 != 0) {
                stride2 = distance2 * 100.0F / steps2;
            } else {
                stride2 = 0.0F;
            }

            String speedText1;
            String speedText2;
            if (getWeatherCode() != 11) {
                // The stored speed × 0.36, truncated, then divided by 10 keeps one decimal: 139
                // gives 50.04, then 50, shown as 5.0 km/h.
                speedText1 = (int) (averageSpeed1 * 0.36F) / 10.0F + " km/h\n";
                speedText2 = (int) (averageSpeed2 * 0.36F) / 10.0F + " km/h\n";
            } else {
                speedText1 = (int) (averageSpeed1 * 0.19438462F) / 10.0F + " kts\n";
                speedText2 = (int) (averageSpeed2 * 0.19438462F) / 10.0F + " kts\n";
            }

            // Detailed report: one line per direction
            StringBuilder detail = new StringBuilder("  SYNTH\u00c8SE TRAJET (D\u00c9TAIL)  \n\n");
            detail.append(dayName);
            detail.append(" : ");
            detail.append(dateFormat.format(Long.valueOf(startTime1)));
            detail.append("\n(");
            detail.append(formatLabel(tripTitle));
            detail.append(")\n\nDistance (");
            detail.append(distanceType1);
            detail.append(") \u2192 ");
            detail.append(distanceText1);
            detail.append("Distance (");
            detail.append(distanceType2);
            detail.append(") \u2190 ");
            detail.append(distanceText2);
            detail.append("Temps de Trajet \u2192 ");
            detail.append(durationText1);
            detail.append("\nTemps de Trajet \u2190 ");
            detail.append(durationText2);
            detail.append("\n");
            if (getWeatherCode() != 11) {
                detail.append("Altitude ");
                detail.append(firstBarometric ? "B" : "G");
                detail.append(" \u21a1\u219f \u2192 (");
                detail.append(minAltitude1);
                detail.append(" / ");
                detail.append(maxAltitude1);
                detail.append(") m\nAltitude ");
                detail.append(secondBarometric ? "B" : "G");
                detail.append(" \u21a1\u219f \u2190 (");
                detail.append(minAltitude2);
                detail.append(" / ");
                detail.append(maxAltitude2);
                detail.append(") m\n");
                String deltaSign1 = elevationDelta1 > 0 ? "+" : "";
                String deltaSign2 = elevationDelta2 >= 0 ? "+" : "";
                // When the net change is at least 10 m either way, the signed net change is shown.
                // Otherwise the spread between the lowest and highest altitude is shown as the
                // total.
                if (Math.abs(elevationDelta1) >= 10) {
                    detail.append("D\u00e9nivel\u00e9 Global ");
                    detail.append("\u25b2\u2192 ");
                    detail.append(deltaSign1);
                    detail.append(elevationDelta1);
                } else {
                    detail.append("D\u00e9nivel\u00e9 Total ");
                    detail.append("\u25b2\u2192 +");
                    detail.append(maxAltitude1 - minAltitude1);
                }
                detail.append(" m\n");
                if (Math.abs(elevationDelta1) >= 10) {
                    detail.append("D\u00e9nivel\u00e9 Global ");
                    detail.append("\u25bc\u2190 ");
                    detail.append(deltaSign2);
                    detail.append(elevationDelta2);
                } else {
                    detail.append("D\u00e9nivel\u00e9 Total ");
                    detail.append("\u25b2\u2190 +");
                    detail.append(maxAltitude2 - minAltitude2);
                }
                detail.append(" m\n");
                String climbPrefix1 = climb1 != 0 ? " (+" : " (";
                String climbPrefix2 = climb2 != 0 ? " (+" : " (";
                detail.append(" Cumuls \u27b9\u27b7 \u2192");
                detail.append(climbPrefix1);
                detail.append(climb1);
                detail.append(" /");
                detail.append(descent1);
                detail.append(") m \n Cumuls \u27b9\u27b7 \u2190");
                detail.append(climbPrefix2);
                detail.append(climb2);
                detail.append(" /");
                detail.append(descent2);
                detail.append(") m \nPente ");
                detail.append(maxSlopeArrow);
                detail.append(minSlopeArrow);
                detail.append(" (");
                detail.append(maxSlopeText);
                detail.append("/");
                detail.append(minSlopeText);
                detail.append(") %\n");
            }
            detail.append("Heure D\u00e9part  \u2192");
            detail.append(timeFormat.format(Long.valueOf(startTime1)));
            detail.append("\nHeure Arriv\u00e9e \u2190");
            detail.append(timeFormat.format(Long.valueOf(endTime2)));
            detail.append("\nVitesse H.\u2194 \u2192 ");
            detail.append(speedText1);
            detail.append("Vitesse H.\u2194 \u2190 ");
            detail.append(speedText2);
            detail.append("Vitesse V.\u2195 \u2192 (+");
            detail.append((int) (climbRate1 + 0.5F));
            detail.append(" /");
            // Rounds the descent rate half away from zero and shows it as negative: 12.6 gives
            // -13.
            detail.append((int) (-descentRate1 - 0.5F));
            detail.append(") m/h\nVitesse V.\u2195 \u2190 (+");
            detail.append((int) (climbRate2 + 0.5F));
            detail.append(" /");
            detail.append((int) (-descentRate2 - 0.5F));
            detail.append(") m/h\nAcc\u00e9l\u00e9ration \u2192 ");
            detail.append(acceleration1 / 100.0F);
            detail.append(" m/s\u00b2\nAcc\u00e9l\u00e9ration \u2190 ");
            detail.append(acceleration2 / 100.0F);
            detail.append(" m/s\u00b2\n");
            // 1: pedometer data shown, 2: energy only, 0: neither
            int detailLevel;
            // Codes up to 6 other than 5 add the pedometer lines and energy, 5, 7 and 8 add energy
            // only, and anything above 8 adds neither.
            if (getWeatherCode() <= 6 && getWeatherCode() != 5) {
                detail.append("Podom\u00e8tre \u2192 ");
                detail.append(steps1);
                detail.append(" Pas\nPodom\u00e8tre \u2190 ");
                detail.append(steps2);
                detail.append(" Pas\nCadence \u2192 ");
                detail.append(cadence1);
                detail.append(" Pas / Minute\nCadence \u2190 ");
                detail.append(cadence2);
                detail.append(" Pas / Minute\nFoul\u00e9e \u2192 ");
                detail.append((int) (stride1 + 0.5F) / 100.0F);
                detail.append(" m\nFoul\u00e9e \u2190 ");
                detail.append((int) (stride2 + 0.5F) / 100.0F);
                detail.append(" m\n");
                detailLevel = 1;
            } else if (getWeatherCode() <= 8) {
                detailLevel = 2;
            } else {
                detailLevel = 0;
            }
            if (detailLevel != 0) {
                detail.append("\u00c9nergie \u2192 ");
                detail.append(energy1);
                detail.append(" kcal\n\u00c9nergie \u2190 ");
                detail.append(energy2);
                detail.append(" kcal\n");
            }
            if (heartRate1 != 0 || heartRate2 != 0) {
                detail.append("Cardio \u2192 ");
                detail.append(heartRate1);
                detail.append(" bpm (");
                detail.append(describeSpeed(heartRate1));
                detail.append(")\nCardio \u2190 ");
                detail.append(heartRate2);
                detail.append(" bpm (");
                detail.append(describeSpeed(heartRate2));
                detail.append(")\n");
            }
            if (oxygen1 != 0 || oxygen2 != 0) {
                detail.append("Oxyg\u00e9nation \u2192 ");
                detail.append(oxygen1);
                detail.append(" %\nOxyg\u00e9nation \u2190 ");
                detail.append(oxygen2);
                detail.append(" %\n");
            }
            if (detailLevel == 1) {
                detail.append("Niveau \u2192 ");
                int activityType = getWeatherCode();
                float altitudeRange = maxAltitude - minAltitude;
                detail.append(difficultyLabel(distanceTypeIndex1, activityType, distance1, altitudeRange));
                detail.append("\nNiveau \u2190 ");
                detail.append(difficultyLabel(distanceTypeIndex2, getWeatherCode(), distance2, altitudeRange));
                detail.append("\n");
            }
            detail.append(resolutionType1 == 0 ? "R\u00e9solution (S) \u2192 " : "R\u00e9solution (T) \u2192 ");
            detail.append(resolution1);
            if (resolutionType1 == 0) {
                detail.append(" m\n");
            } else {
                detail.append(" s\n");
            }
            detail.append(resolutionType2 == 0 ? "R\u00e9solution (S) \u2190 " : "R\u00e9solution (T) \u2190 ");
            detail.append(resolution2);
            if (resolutionType2 == 0) {
                detail.append(" m\n");
            } else {
                detail.append(" s\n");
            }
            detail.append("Mode \u2192 ");
            detail.append(mode1);
            detail.append(" (");
            detail.append(pointCount1);
            detail.append(" Pts)\nMode \u2190 ");
            detail.append(mode2);
            detail.append(" (");
            detail.append(pointCount2);
            detail.append(" Pts)\nNature \u21c6 ");
            detail.append(describeSource(nature1, nature2));

            float totalDistance = distance1 + distance2;
            String totalSpeedText;
            String totalDistanceText;
            if (getWeatherCode() != 11) {
                // Halving the sum of both stored speeds averages them: 139 + 111 = 250, times 0.36
                // is 90, divided by 20 gives 4.5 km/h.
                totalSpeedText = (int) ((averageSpeed1 + averageSpeed2) * 0.36F) / 20.0F + " km/h\n";
                totalDistanceText = (int) totalDistance / 1000.0F + " km";
            } else {
                // In knots: 250 × 1.9438462 / 10 = 48.59, truncated to 48, divided by 20 gives 2.4
                // kts.
                totalSpeedText = (int) ((averageSpeed1 + averageSpeed2) * 1.9438462F / 10.0F) / 20.0F + " kts\n";
                // The total is truncated to three decimals: 10000 × 0.5399568 = 5399.568,
                // truncated to 5399, shown as 5.399 mi.
                totalDistanceText = (int) ((double) totalDistance * 0.5399568) / 1000.0F + " mi";
            }

            String totalDurationText = formatDuration(duration1 + duration2).substring(0, 8);
            int totalSteps = steps2 + steps1;
            String arrivalText = timeFormat.format(Long.valueOf(endTime2));
            // From here distance1 and steps1 hold the totals of both trips. This has to come after
            // the detail report is built, because the summary's step count and difficulty level
            // read these variables and should show the combined values.
            if (tripCount == 2) {
                distance1 = totalDistance;
                steps1 = totalSteps;
            } else {
                // Same file twice: the global report covers only the first trip
                totalDurationText = formatDuration(duration1).substring(0, 8);
                arrivalText = timeFormat.format(Long.valueOf(endTime1));
                if (getWeatherCode() != 11) {
                    totalDistanceText = (int) distance1 / 1000.0F + " km";
                } else {
                    totalDistanceText = (int) ((double) distance1 * 0.5399568) / 1000.0F + " mi";
                }
            }
            // With no steps in either file the total stride stays 0.
            if (totalSteps != 0) {
                totalStride = totalDistance * 100.0F / totalSteps;
            }
            // With a single file, the second set of counters is zeroed so that the later sums of
            // points, pauses, climb and descent count that file only once.
            if (tripCount != 2) {
                pointCount2 = 0;
                pauseTime2 = 0;
                climb2 = 0;
                descent2 = 0;
            }

            // Global report: both directions combined
            long firstEndTime = endTime1;
            StringBuilder summary = new StringBuilder("  SYNTH\u00c8SE TRAJET (GLOBAL)  \n\n");
            summary.append(dayName);
            summary.append(" : ");
            summary.append(dateFormat.format(Long.valueOf(startTime1)));
            summary.append("\n(");
            summary.append(formatLabel(tripTitle));
            summary.append(")\n\nM\u00e9t\u00e9o : ");
            summary.append(weather);
            summary.append("\nDistance (");
            summary.append(distanceType1);
            summary.append(") : ");
            summary.append(totalDistanceText);
            summary.append("\nTemps de Trajet : ");
            summary.append(totalDurationText);
            summary.append("\n");
            if (getWeatherCode() != 11) {
                summary.append("Altitude ");
                summary.append(firstBarometric ? "B" : "G");
                summary.append(" \u21a1\u219f : (");
                // The lower bound here is the first file's altitude field, while the upper bound
                // is the highest altitude of both files.
                summary.append(altitude1);
                summary.append(" / ");
                summary.append(maxAltitude);
                summary.append(") m\n Cumuls \u27b9\u27b7 : ");
                int totalClimb = climb1 + climb2;
                summary.append(totalClimb != 0 ? "(+" : "(");
                if (tripCount == 2) {
                    summary.append(totalClimb);
                    summary.append(" /");
                    summary.append(descent1 + descent2);
                } else {
                    summary.append(climb1);
                    summary.append(" /");
                    summary.append(descent1);
                }
                summary.append(") m \n");
                summary.append("Pente ");
                summary.append(maxSlopeArrow);
                summary.append(minSlopeArrow);
                summary.append(" : (");
                summary.append(maxSlopeText);
                summary.append(" /");
                summary.append(minSlopeText);
                summary.append(") %\n");
            }
            summary.append("Heure D\u00e9part  : ");
            summary.append(timeFormat.format(Long.valueOf(startTime1)));
            summary.append("\nHeure Arriv\u00e9e : ");
            summary.append(arrivalText);
            summary.append("\n");
            long pauseTime;
            if (tripCount != 2) {
                pauseTime = pauseTime1 + pauseTime2;
            } else {
                // Includes the break between the end of the first trip and the start of the second
                pauseTime = pauseTime2 + pauseTime1 + (startTime2 - firstEndTime);
            }
            if (pauseTime != 0L) {
                summary.append("Temps de Pause : ");
                // Appends only the first 8 characters of the formatted pause.
                summary.append(formatDuration(pauseTime), 0, 8);
                summary.append("\n");
            }
            summary.append("Vitesse H.\u2194 : ");
            summary.append(totalSpeedText);
            summary.append("Vitesse V.\u2195 : (+");
            summary.append(roundAverage(climbRate1, climbRate2));
            summary.append(" /");
            summary.append(-roundAverage(descentRate1, descentRate2));
            summary.append(") m/h\nAcc\u00e9l\u00e9ration : ");
            // Adding 1 before the integer halving rounds the average half up: 125 + 126 + 1 = 252,
            // halved to 126, shown as 1.26 m/s².
            summary.append((acceleration1 + acceleration2 + 1) / 2 / 100.0F);
            summary.append(" m/s\u00b2\n");
            int summaryLevel;
            if (getWeatherCode() <= 6 && getWeatherCode() != 5) {
                summary.append("Podom\u00e8tre : ");
                summary.append(steps1);
                summary.append(" Pas\nCadence : ");
                summary.append((cadence1 + cadence2) / 2);
                summary.append(" Pas / Minute\nFoul\u00e9e : ");
                summary.append((int) (totalStride + 0.5F) / 100.0F);
                summary.append(" m\n");
                summaryLevel = 1;
            } else if (getWeatherCode() <= 8) {
                summaryLevel = 2;
            } else {
                summaryLevel = 0;
            }
            if (summaryLevel != 0) {
                summary.append("\u00c9nergie : ");
                if (tripCount != 2) {
                    summary.append(energy1);
                } else {
                    summary.append(energy1 + energy2);
                }
                summary.append(" kcal\n");
            }
            if (heartRate1 != 0 || heartRate2 != 0) {
                summary.append("Cardio : ");
                String heartRateZone;
                // A heart rate of 0 counts as absent, so only the nonzero value is shown. When
                // both are present, their integer average is shown, truncated: 141 and 144 give
                // 142.
                if (heartRate2 == 0) {
                    summary.append(heartRate1);
                    heartRateZone = describeSpeed(heartRate1);
                } else if (heartRate1 == 0) {
                    summary.append(heartRate2);
                    heartRateZone = describeSpeed(heartRate2);
                } else {
                    int heartRateSum = heartRate1 + heartRate2;
                    summary.append(heartRateSum / 2);
                    heartRate1 = heartRateSum / 2;
                    heartRateZone = describeSpeed(heartRate1);
                }
                summary.append(" bpm (");
                summary.append(heartRateZone);
                summary.append(")\n");
            }
            // Unlike the detail report, which needs only one nonzero value, the average here is
            // shown only when both values are nonzero.
            if (oxygen1 != 0 && oxygen2 != 0) {
                summary.append("Oxyg\u00e9nation : ");
                summary.append((oxygen1 + oxygen2) / 2);
                summary.append(" %\n");
            }
            if (summaryLevel == 1) {
                summary.append("Niveau : ");
                summary.append(difficultyLabel(distanceTypeIndex1, getWeatherCode(), distance1, maxAltitude - minAltitude));
                summary.append("\n");
            }
            String resolutionLabel;
            if (resolutionType1 == 0) {
                resolutionLabel = "R\u00e9solution (S) : ";
            } else {
                resolutionLabel = "R\u00e9solution (T) : ";
            }
            if (tripCount == 2) {
                summary.append(resolutionLabel);
                summary.append("(");
                summary.append(resolution1);
                summary.append("/");
                summary.append(resolution2);
                summary.append(")");
            } else {
                summary.append(resolutionLabel);
                summary.append(resolution1);
            }
            // The unit follows the first file's resolution type only, even when both resolutions
            // are listed.
            summary.append(resolutionType1 != 0 ? " s\n" : " m\n");
            summary.append("Mode : ");
            // Modes that match ignoring case are shown once. Otherwise both are shown, separated
            // by "/".
            if (mode1.equalsIgnoreCase(mode2)) {
                summary.append(mode1);
            } else {
                summary.append(mode1);
                summary.append("/");
                summary.append(mode2);
            }
            summary.append(" (");
            summary.append(pointCount1 + pointCount2);
            summary.append(" Pts)\nNature : ");
            summary.append(describeSource(nature1, nature2));

            String summaryResult;
            if (tripCount == 2) {
                String detailResult = detail.toString();
                // The detail string is built outside the lock and only assigned inside it, so the
                // monitor is held as briefly as possible.
                synchronized (lock) {
                    detailReport = detailResult;
                }
                summaryResult = summary.toString();
            } else {
                setTitle(summary.toString());
                summaryResult = summary.toString();
            }
            setDateText(summaryResult);
            raf1.close();
            raf2.close();
        } catch (IOException e) {
            e.printStackTrace();
            showDelayedToast(context, "E/S Erreur !", 1, 0);
        }
    }
}
