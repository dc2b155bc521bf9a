package app.listeners;

import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.location.Location;
import android.media.MediaRecorder;
import android.os.Build;
import android.view.Gravity;
import android.view.View;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;
import com.google.android.gms.maps.model.LatLng;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.text.SimpleDateFormat;
import java.util.Locale;

public abstract class TelemetryUtils {
	public static String 
	statusText2 = "";
	
	/**
	 * Monitor for the synchronized accessors below.
	 */
	public static final Object
	lock = new Object();
		
	public static int
			sampleCount = 0,      
			countB = 0, 
			countF = 0,
			countG = 0, 
			countP = 0,
			countH = 0;
	
	public static short 
	currentPage = 0,
	minTemp = 0,
	maxTemp = 0, 
	avgTemp = 0,
	minHumidity = 0,
	channel2 = 0, 
	avgAltitude = 0,
	flag2 = 0,
    flag3 = 0,
    flagShort = 0,
    gain2 = 0,
    langMode = 0,
    endSpeed = 0,
    headingSource = 1,
    baseLimit = 2240,
    cadence = 94;
	
	public static float 
	currentSpeed = 0,
	avgSpeed2 = 0,
	seaLevelPressure = 1013.25F,
	bodyWeight = 1.7F,
	heading = 0,	
	gain = 4,
	headerWidth = 130,
	accumX = 0,
	maxLevel = 15,
	minAccuracy = 15,
	offsetC = 0;
	
	public static long 
	gsmSignal = 0,
	gyroSum = 0, 
	lastWriteAt = 0,
	tripTime = 0, 
	cadenceTotal = 0, 
	elapsedMillis = 0,
	energySum = 0,
	distanceSum = 0,
	elapsedSum = 0,
	elapsedMs = 0,
	prevTs = 0;
		
	public static boolean 
	active2 = true, 
	bodyWeightEnabled = false, 
	gpsEnabled = false, 
	calibrated2 = false, 
	ready2 = false,
	debug = false,
	inWater = false,
	armed = false,
	accMode = false,
	debugFlag = false;
	
	public static int 
	interval = 1,
	gpsFixCount = 0,
	delay = 333, 
	activeTrackId = 0,
	directionCode = 1,
	bestLevel = Integer.MAX_VALUE,
	error_count = 0;
	
	public static String 
	shareDir = "/ShareViaWiFi/",
	serverUrl = "https://server.example";
	
	public static Location lastLocation = null;
	public static LatLng lastLatLng = null;
	public static float lastAccuracy = 0;
	
	public static PopupWindow 
	popup = null;

	/**
	 * interval is narrowed to short.
	 */
	public static short getMode() {
        synchronized (lock) {
            return (short) interval;
        }
    }

	/**
	 * 21 labels in half-minute steps from 0:30 to 10:00, followed by an empty entry.
	 */
	public static final String[] timeLabels = {"0:30", "1:00", "1:30", "2:00", "2:30", "3:00", "3:30", "4:00", "4:30"
        , "5:00", "5:30", "6:00", "6:30", "7:00", "7:30", "8:00", "8:30", "9:00", "9:30", "10:00", ""};

    public static void setZoom(float zoom) {
        synchronized (lock) {
            gain = zoom;
        }
    }

    public static void setServerUrl(String mUrl) {
        synchronized (lock) {
            serverUrl = mUrl;
        }
    }

	// ====================== METHODES UTILITAIRES ======================
    public static String buildReport(String regionCode, StringBuilder regionName,
			TelemetryFrame data) {
		StringBuilder report = new StringBuilder();

		long diffBase = 0;

		// The prefixes test the first character, so at most one branch applies. Other codes leave
		// diffBase at 0, and the pause line is then omitted.
		if (regionCode.startsWith("T")) {
			diffBase = getStatValue(7);
		}
		if (regionCode.startsWith("F")) {
			diffBase = getStatValue(8);
		}
		if (regionCode.startsWith("U") ||regionCode.startsWith("X")) {
			diffBase = getStatValue(9);
		}

		// Only the first 8 characters of formatDuration are kept. A shorter string makes append
		// throw IndexOutOfBoundsException.
		report.append(regionName).append("Temps de Trajet : ")
				.append(formatDuration(data.elapsedTime), 0, 8).append("\n");

		if (diffBase != 0) {
			report.append("Temps de Pause : ").append(formatDuration(diffBase), 0, 8)
					.append("\n");
		}

		setCursor(data.flags, data.status);

		// Slope angle in degrees, truncated to one decimal
		float slopeAngle = (int) (Math.atan(data.getClampedValue() / 100.0F) * 1800.0 / 3.1415927410125732) / 10.0F;
		float altFromPressure = 0.0f;

		if (data.getCurrent() != 0) {
			altFromPressure = TelemetryUtils.altitudeFromPressure(seaLevelPressure,
					data.getCurrent());
		}

		StringBuilder distanceInfo = new StringBuilder();
		StringBuilder speedInfo = new StringBuilder();

		int unitOffset = data.unitMode;

		distanceInfo.append(" Distance : ");
		// Unit mode 11 is nautical. It also drops the altitude, elevation and slope lines further
		// down.
		if (unitOffset != 11) {
			distanceInfo.append(data.getSpeedKm());
			distanceInfo.append(" km");

			// The step count is shown only for unit modes up to 6, except 5.
			if (data.unitMode <= 6 && data.unitMode != 5) {
				distanceInfo.append(" (");
				distanceInfo.append(data.stepCount).append(" Pas) ");
			}

			distanceInfo.append("\nÉloignement : ");
			// Adding 0.5 rounds to the nearest unit. The scale of 1000 treats the result as
			// thousandths of a kilometre. The nautical branch applies the same scale.
			int awayDist = (int) (computeDistance(countF, data.flags, countG,
					data.status, 0, 0, 1) + 0.5F);
			TextFormats.TextFormatter.appendScaled(awayDist, 1000.0F, distanceInfo, " km\n");

			speedInfo.append("Vitesse H.↔ : ");
			speedInfo.append(data.getLevelValue(data.unitMode)).append(" km/h\n");
		} else {
			// Nautical units: kilometres converted to nautical miles
			double distanceKm = data.getSpeedKm();
			// There are 0.5399568 nautical miles per km, kept in thousandths: 10 km gives 5399,
			// printed at a scale of 1000.
			int distanceM = (int) (distanceKm * 0.5399568 * 1000.0);
			TextFormats.TextFormatter.appendScaled(distanceM, 1000.0F, distanceInfo, " mi \nÉloignement : ");

			double awayKm = computeDistance(countF, data.flags, countG,
					data.status, 0, 0, 1);
			int awayDist = (int) (awayKm * 0.5399568);
			TextFormats.TextFormatter.appendScaled(awayDist, 1000.0F, distanceInfo, " mi\n");

			speedInfo.append("Vitesse H.↔ : ");
			speedInfo.append(data.getLevelValue(data.unitMode)).append(" kts\n");
		}

		StringBuilder pitchInfo = new StringBuilder("Tangage ");
		StringBuilder rollInfo = new StringBuilder("Roulis ");
		StringBuilder slopeInfo = new StringBuilder("Pente ");
		String headingLabel = "Route GPS : ";
		String sign = "";

		if (headingSource == 0) {
			headingLabel = "Azimut : ";
		}

		// The thresholds are ±10 tenths, so ±1°. Pitch is printed negated, so its arrows point the
		// opposite way to the roll arrows.
		if (data.auxB <= -10) {
			pitchInfo.append("➚");
		} else {
			if (data.auxB >= 10) {
				pitchInfo.append("➘");
			} else {
				pitchInfo.append("➙");
			}
		}

		if (data.auxA <= -10) {
			rollInfo.append("➘");
		} else {
			if (data.auxA >= 10) {
				rollInfo.append("➚");
			} else {
				rollInfo.append("➙");
			}
		}

		// "+" is added only for grades of 1 or more. Negative grades carry their own minus, and
		// grades in between get the flat arrow.
		if (data.getClampedValue() <= -1) {
			slopeInfo.append("➘");
		} else {
			if (data.getClampedValue() >= 1) {
				slopeInfo.append("➚");
				sign = "+";
			} else {
				slopeInfo.append("➙");
			}
		}

		speedInfo.append("Vitesse V.↕ : ").append((int) data.voltage).append(" m/h\n");

		report.append(distanceInfo);

        if (data.unitMode != 11) {
            report.append("Altitude ");
            if (data.getCurrent() != 0) {
                report.append("G/B : (").append((int) data.getDistance()).append(" / ");
                report.append((int) altFromPressure).append(") m\n");
            } else {
                report.append("GPS : ").append(data.getDistance()).append(" m\n");
            }

            String upSign = "";
            String downSign = "";
            // The absolute gain is rounded to the nearest metre. A rounded 0 gets a blank instead
            // of "+".
            int upVal = (int) (Math.abs(data.heading) + 0.5F);
            if (upVal != 0) {
                upSign = "+";
            } else {
                upSign = " ";
            }
            if (data.getDeltaRounded() != 0) {
                downSign = "-";
            } else {
                downSign = " ";
            }

            report.append("Élévation ▲▼ : (").append(data.formatRoll()).append(" /")
                    .append(data.formatPitch()).append(") m\n Cumuls ➹➷ : (");
            report.append(upSign).append(upVal);
            report.append(" /").append(downSign).append(data.getDeltaRounded()).append(") m\n");
        }

		report.append(speedInfo);
		if (data.unitMode != 11) {
			// slopeAngle example: a 10 % grade gives atan(0.1) ≈ 5.71°, stored as 57 tenths and
			// shown as 5.7. 3.1415927410125732 is π as a float.
			report.append(slopeInfo).append(" : ").append(sign)
					.append(data.getClampedValue()).append(" % (").append(sign)
					.append(slopeAngle).append("°)\n");
		}

		report.append("Accélération : ").append(data.getAccelMagnitude())
				.append(" m/s²\n");
		report.append("(X : ");
		int xAccerel = (int)(data.accelX / 10F);
        TextFormats.TextFormatter.appendScaled(xAccerel, 10.0F, report, ", Y : ");
        int yAccerel = (int)(data.accelY / 10F);
        TextFormats.TextFormatter.appendScaled(yAccerel, 10.0F, report,", Z : ");
        int zAccerel = (int)(data.accelZ / 10F);
        report.append(zAccerel / 10.0F).append(") m/s²\n");
		report.append("Vitesse Rotation : ")
				.append(data.getRpm()).append(" Rpm\n");
        // Angular speed converted to tenths of rpm, rounded down to whole rpm
        int magX = (int) ((int) (data.magX / 628.31854F * 60.0F) / 10.0F * 10.0F);
        // 628.31854 is 200π. A raw 6283 gives 599.97, which truncates to 599 tenths, shown as
        // 59.9.
        int magY = (int) ((int) (data.magY / 628.31854F * 60.0F) / 10.0F * 10.0F);
        int magZ = (int) ((int) (data.magZ / 628.31854F * 60.0F) / 10.0F * 10.0F);
		report.append("(X : ");
        TextFormats.TextFormatter.appendScaled(magX, 10.0F, report,", Y : ");
        TextFormats.TextFormatter.appendScaled(magY, 10.0F, report,", Z : ");
		report.append(magZ / 10.0F).append(") Rpm\n");

		report.append(rollInfo).append(" : ").append(data.auxA / 10F).append("°\n");
		report.append(pitchInfo).append(" : ").append(-data.auxB / 10F).append("°\n");
		report.append(headingLabel);
		TextFormats.TextFormatter.appendScaled(data.bearing, 10.0F, report, "°");
		report.append(compassDirection(data.bearing / 10.0F)).append("\n");

		if (data.getCurrent() != 0) {
			report.append("Pression Atm. : ").append(data.getCurrent()).append(" hPa\n");
		}

		// A temperature that formats as "0.0°..." is treated as absent and omitted.
		if (!data.formatTemperature().startsWith("0.0°")) {
			report.append("Température : ").append(data.formatTemperature()).append("\n");
		}

		if (data.getVoltage() != 0) {
			report.append("Humidité : ").append(data.getVoltage()).append(" %\n");
		}

		report.append("Bruit Ambiant : ").append((short) data.noiseLevel).append(" dB\n");
		report.append("Éclairement : ").append(data.getScaledValue()).append(" lux\n");
		// The root is truncated to an int before dividing by 10, so components 30, 40 and 0 give
		// 50, shown as 5.0 µT.
		float strength = (int) Math.sqrt(
				data.oilRaw * data.oilRaw 
				+ (data.fuelLevelRaw * data.fuelLevelRaw 
				+ data.engineRpm * data.engineRpm)) / 10F;
		report.append("Magnétisme : ").append(strength).append(arrowForCode2(data.sensorFlag))
				.append(" µT\n");
		report.append("(X : ");
        TextFormats.TextFormatter.appendScaled(data.engineRpm, 10.0F, report,", Y : ");
        TextFormats.TextFormatter.appendScaled(data.fuelLevelRaw, 10.0F, report,", Z : ");
        TextFormats.TextFormatter.appendScaled(data.oilRaw, 10.0F, report,") µT\nAlarme(s) : ");
		report.append(sportLabelForCode(data.sensorFlag)).append("\n");
		report.append("Gravité : ").append(data.getGyroMagnitude())
				.append(arrowForCode(data.sensorFlag)).append(" m/s²\n");
		report.append("(X : ");
		int xGyro = (int)(data.gyroX / 10F);
        TextFormats.TextFormatter.appendScaled(xGyro, 10.0F, report,", Y : ");
        int yGyro = (int)(data.gyroY / 10F);
        TextFormats.TextFormatter.appendScaled(yGyro, 10.0F, report,", Z : ");
        int zGyro = (int)(data.gyroZ / 10F);
        TextFormats.TextFormatter.appendScaled(zGyro, 10.0F, report,") m/s²\n");

		// The signal line is shown only when the rounded magnitude is at most 127. It is always
		// printed as negative, whatever the stored sign.
		if ((int) (Math.abs(data.signalStrength) + 0.5F) <= 127) {
			report.append("Signal GSM : ").append(-(int) (Math.abs(data.signalStrength) + 0.5F))
					.append(" dBm\n");
		}

		if (data.getRawByte() != 0) {
			report.append("Cardio : ").append(data.getRawByte()).append(" bpm (")
					.append(describeSpeed(data.getRawByte())).append(")\n");
		}

		if ((short) data.oxygenLevel != 0) {
			report.append("Oxygénation : ").append((short) data.oxygenLevel).append(" % \n");
		}

		report.append("Latitude : ");
		// flags and status hold microdegrees: 48856600 gives 48.8566. The float cast keeps only
		// about 7 significant digits.
		report.append(formatCoordinate(1, (float) (data.flags / 1E06))).append("\n");
		report.append("Longitude : ");
		report.append(formatCoordinate(2, (float) (data.status / 1E06))).append("\n");
		report.append("Source : ").append(gpsSourceLabel(data.sensorFlag))
				.append(" (S ~");
		return TextFormats.TextFormatter.appendAndBuild(report, data.accuracy, ".0 m)");
	}

    /**
     * The first character picks the label. The suffix shows whether the code matches the default,
     * compared case-insensitively. langMode 0 selects the TS/TC forms.
     */
    public static String describeSource(String selectedCode, String defaultCode) {
        StringBuilder label = new StringBuilder();
        if (selectedCode.startsWith("R")) {
            label.append("Référence");
        } else if (selectedCode.startsWith("G")) {
            label.append("Guidé");
        } else if (selectedCode.startsWith("A")) {
            label.append("Accès");
        } else if (selectedCode.startsWith("U")) {
            label.append("Secondaire");
        } else if (selectedCode.startsWith("V")) {
            label.append("Virtuel");
        }else {
            label.append("?");
        }

        if (selectedCode.equalsIgnoreCase(defaultCode)) {
            if (langMode == 0) {
                label.append(" (TS\u21ba)");
            } else {
                label.append(" (TM\u21ba)");
            }
        } else {
            if (langMode == 0) {
                label.append(" (TC\u21c5)");
            } else {
                label.append(" (TM\u21c5)");
            }
        }

        return label.toString();
    }

    public static void markReady() {
        synchronized (lock) {
            ready2 = true;
        }
    }

    /**
     * Type 0 is stored in hundredths and types 1 to 3 in tenths. Any other type returns 0.
     */
    public static float getReading(int sensorType) {
        float value;
        synchronized (lock) {
            value = 0;
            if (sensorType == 0) {
                value = minTemp / 100F;
            }
            if (sensorType == 1) {
                value = maxTemp / 10F;
            }
            if (sensorType == 2) {
                value = avgTemp / 10F;
            }
            if (sensorType == 3) {
                value = minHumidity / 10F;
            }
        }
        return value;
    }

    public static void setGain(short n) {
        synchronized (lock) {
            gain2 = n;
        }
    }

    public static float getTenths() {
        synchronized (lock) {
            return countB / 10F;
        }
    }

    /**
     * ("paris", "ref/") gives "/ref/wk/paris".
     */
    public static String buildWkPath(String regionDir, String kind) {
        return "/" + kind + "wk/" + regionDir;
    }

    /**
     * Turns a hyphen-separated label into space-separated words, upper-casing the first letter
     * after each hyphen and at the start. Consecutive hyphens give consecutive spaces.
     */
    public static String formatLabel(String label) {
        StringBuilder out = new StringBuilder();
        char prev = '-';
        for (int i = 0; i < label.length(); i++) {
            char curr = label.charAt(i);
            String word;
            if (curr != '-') {
                if (prev == '-') {
                    // Locale.ENGLISH keeps case mapping independent of the device locale.
                    String upper = String.valueOf(curr).toUpperCase(Locale.ENGLISH);
                    out.append(upper);
                } else {
                    out.append(curr);
                }
            } else {
                word = " ";
                out.append(word);
            }
            prev = curr;
        }
        String suffix = "gui";
        String gui = "Gui";
        String acc = "acc";
        String accu = "Acc";
        String vert = "vrt";
        String verti = "Vrt";
        // Drop a trailing mode suffix together with its separator
        if (out.toString().endsWith(gui)
    	|| out.toString().endsWith(suffix)
        || out.toString().endsWith(acc)
        || out.toString().endsWith(accu)
        || out.toString().endsWith(vert)
        || out.toString().endsWith(verti)) {
            // Cuts 4 characters, the separating space plus the 3-letter suffix: "paris-nord-gui"
            // gives "Paris Nord". A label that is only the suffix, such as "gui", throws
            // StringIndexOutOfBoundsException.
            out = new StringBuilder(out.substring(0, out.toString().length() - 4));
        }
        return out.toString();
    }

    public static void setSharePath(String str) {
        synchronized (lock) {
            shareDir = str;
        }
    }

    public static void incrementUpdates() {
        synchronized (lock) {
            gpsFixCount++;
        }
    }

    /**
     * Timer ids 1 to 9 each set one field. Any other id is ignored.
     */
    public static void setTimer(int timer, long val) {
        synchronized (lock) {
            switch (timer) {
                case 1:
                case 4:
                case 2:
                case 3:
                    if (timer == 1) {
                        gsmSignal = val;
                        break;
                    } else
                    if (timer == 2) {
                        gyroSum = val;
                        break;
                    } else
                    if (timer == 3) {
                        energySum = val;
                        break;
                    } else if (timer == 4) {
                        tripTime = val;
                        break;
                    }
                    break;
                case 5:
                    cadenceTotal = val;
                    break;
                case 6:
                    distanceSum = val;
                    break;
                case 7:
                    lastWriteAt = val;
                    break;
                case 8:
                    elapsedMillis = val;
                    break;
                case 9:
                    elapsedSum = val;
                    break;
                default:
                    break;
            }
        }
    }

    public static void addElapsed(long bytesRead) {
        synchronized (lock) {
            elapsedMs += bytesRead;
        }
    }

    public static float getLevel() {
        float levelValue;
        synchronized (lock) {
            levelValue = currentSpeed;
        }
        return levelValue;
    }

    public static float getMaxRange() {
        float maxRange;
        synchronized (lock) {
            maxRange = headerWidth;
        }
        return maxRange;
    }

    /**
     * Returns true when an IOException occurred and false when the copy finished.
     */
    public static boolean copyFile(File sourceFile, File destFile) {
        byte[] buffer = new byte[1024];
        boolean err = false;
        try {
            InputStream fis;
            OutputStream fos;
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
                fis = new FileInputStream(sourceFile.getAbsoluteFile());
                fos = new FileOutputStream(destFile.getAbsoluteFile());
            } else {
                fis = Files.newInputStream(Paths.get(sourceFile.getAbsolutePath()));
                fos = Files.newOutputStream(Paths.get(destFile.getAbsolutePath()));
            }
            int length;
            while ((length = fis.read(buffer)) != -1) {
                fos.write(buffer, 0, length);
            }
            fis.close();
            fos.flush();
            fos.close();
        } catch (IOException e) {
            e.printStackTrace();
            err = true;
        }
        return err;
    }

    /**
     * Type 1 probes the virtual track under ref/ or usr/ depending on the reference mode. Every
     * other type probes panoramas.bin. Returns 0 when the file is absent.
     */
    public static int probeFile(int fileType) {
        StringBuilder path;
        if (fileType == 1) {
            path = getRefMode().startsWith("R")
                    ? new StringBuilder(getBaseFolder().getAbsolutePath()
                    + buildWkPath(getRegionDir(), "ref/") + "virtual_track.bin")
                    : new StringBuilder(getBaseFolder().getAbsolutePath()
                    + buildWkPath(getRegionDir(), "usr/") + "virtual_track.bin");
        } else {
            path = new StringBuilder(getBaseFolder().getAbsolutePath()
                    + buildDataPath(getRegionDir()) + "panoramas.bin");
        }
        File file = new File(path.toString());
        if (file.exists()) {
            // An empty file is deleted and reported as absent.
            if (file.length() == 0L) {
                file.delete();
                return 0;
            }
            // For type 2, the file's first 4 bytes are read as a big-endian int, and 0 is returned
            // on read failure. Other types return 1 for an existing file.
            if (fileType == 2) {
                try {
                    RandomAccessFile raf = new RandomAccessFile(path.toString(), "r");
                    int value = raf.readInt();
                    raf.close();
                    return value;
                } catch (SecurityException | IOException e) {
                    e.printStackTrace();
                    return 0;
                }
            }
            return 1;
        }
        return 0;
    }

    /**
     * Shifts the 17-slot windows and stores the newest sample in slot 16. Both arrays need at
     * least 17 entries. Only slots 1..16 are summed, so slot 0 keeps the dropped sample and is
     * never counted.
     */
    public static float windowedAverage(short[] values, short[] weights, int newValue,
			float limit, float baseValue, int mode, float reference) {
        int weightSum = 0;
        int next;

		// Shift both 17-slot windows one step to make room for the newest sample
		for (int i = 0; i < 16; i = next) {
			next = i + 1;
			values[i] = values[next];
			weights[i] = weights[next];
		}

        float avgVal = 0.0f;
        // In mode 0, limit is stored in hundredths and rounded half away from zero: 1.234 gives
        // 123, -1.236 gives -124. Values beyond ±327.67 wrap when cast to short.
        if (mode != 0) {
            values[16] = (short) newValue;
        } else {
            values[16] = (short) (int) (limit * 100.0F
				+ (limit > 0.0F ? 0.5F : limit < 0.0F ? -0.5F : 0.0F));
        }
        // The weight is also stored in hundredths, rounded half up: 0.5 gives 50.
        weights[16] = (short) (int) (baseValue * 100.0F + 0.5F);

        int valueSum = 0;
		for (int i = 1; i <= 16; i++) {
			valueSum += values[i];
			weightSum += weights[i];
		}

        // With a zero weight sum the result stays 0. Mode 0 returns the sum of values over the sum
        // of weights, times 100.
        if (weightSum != 0) {
            float total = valueSum;
            avgVal = mode != 0
                    ? altitudeFromPressure(reference, total / 100.0F + reference) * 100.0F / (weightSum / 100.0F)
                    : total / weightSum * 100.0F;
        }

        return avgVal;
    }

    public static void resetFlags() {
        synchronized (lock) {
            active2 = false;
            bodyWeightEnabled = false;
            gpsEnabled = false;
        }
    }

    /**
     * The previous popup is dismissed first, so only one stays open.
     */
    public static void showPopup(View rootView, String text) {
        PopupWindow current = popup;
        if (current != null) {
	        current.dismiss();
        }

        TextView popupText = (TextView) rootView.findViewById(com.lorlevia.R.id.popup_textview);
        // -2 is WRAP_CONTENT for both dimensions. The true makes the popup focusable, which the
        // key listener relies on.
        popup = new PopupWindow(rootView, -2, -2, true);
        popup.setAnimationStyle(com.lorlevia.R.style.popupAnimationStyle);
        popup.setOutsideTouchable(true);
        popup.showAtLocation(rootView, Gravity.CENTER, 0, 0);
        popupText.setText(text);
        popup.update();
        rootView.setOnTouchListener(new PopupDismissTouchListener());
        popupText.setOnLongClickListener(new PopupDismissLongClickListener());
        popupText.setOnClickListener(new SettingsClickListener2(0));
        popupText.setOnKeyListener(new KeyDismissListener());
    }

    // Ambient noise in dB relative to the reference level, from the recorder's peak amplitude
    public static short getNoiseLevel(MediaRecorder recorder) {
        int amplitude = 0;
        if (recorder != null) {
            try {
                amplitude = recorder.getMaxAmplitude();
                float previous = offsetC;
                // offsetC is an exponential average, 0.2 of the new amplitude plus 0.8 of the
                // previous one. Zero means it is not seeded yet, so the first amplitude is taken
                // as is.
                if (previous != 0.0F) {
                    offsetC = amplitude * 0.19999999F + previous * 0.8F;
                } else {
                    offsetC = amplitude;
                }
            } catch (IllegalStateException e) {
                e.printStackTrace();
            }
            // bestLevel keeps the smallest positive amplitude seen. Integer.MAX_VALUE means none
            // has been seen yet, so minAccuracy is left alone.
            if (amplitude < bestLevel) {
                if (amplitude >= 1) {
                    bestLevel = amplitude;
                }
                int lowest = bestLevel;
                if (lowest != Integer.MAX_VALUE) {
                    minAccuracy = lowest;
                }
            }
            float level = amplitude;
            float referenceLevel = maxLevel;
            // The threshold tests the raw amplitude, but the decibels come from the smoothed
            // value. For example, offsetC 1500 against maxLevel 15 gives 20·log10(100) = 40 dB.
            // Below the threshold, or when getMaxAmplitude throws, maxLevel itself is returned.
            return (short) (level >= referenceLevel
                    ? (int) (Math.log10(offsetC / referenceLevel) * 20.0 + 0.5)
                    : (int) referenceLevel);
        }
        return 0;
    }

    public static void saveScreenshot(View view, boolean flag) {
        View captureRoot = view.getRootView();
        long currentTime = System.currentTimeMillis();
        StringBuilder datePart = new StringBuilder(new SimpleDateFormat("yyyyMMdd", Locale.US).format(currentTime));
        StringBuilder timePart = new StringBuilder(new SimpleDateFormat("HHmmss", Locale.US).format(currentTime));
        datePart.insert(0, "_");
        timePart.insert(0, "_");
        StringBuilder timestamp = new StringBuilder(datePart + timePart.toString());
        captureRoot.setDrawingCacheEnabled(true);
        captureRoot.buildDrawingCache(true);
        Bitmap bitmap;
        if (flag) {
            Bitmap originalBitmap = captureRoot.getDrawingCache();
            int origWidth = originalBitmap.getWidth();
            int origHeight = originalBitmap.getHeight();
            // The capture is stretched to a fixed 480×640, so the aspect ratio is not kept.
            int newWidth = 480;
            int newHeight = 640;
            float scaleX = newWidth / (float) origWidth;
            float scaleY = newHeight / (float) origHeight;
            Matrix matrix = new Matrix();
            matrix.postScale(scaleX, scaleY);
            Bitmap scaledBitmap = Bitmap.createBitmap(originalBitmap, 0, 0, origWidth, origHeight, matrix, false);
            bitmap = scaledBitmap;
        } else {
            // The bitmap is copied before the drawing cache is disabled, because disabling the
            // cache releases it.
            bitmap = Bitmap.createBitmap(captureRoot.getDrawingCache());
        }
        captureRoot.setDrawingCacheEnabled(false);
        // The file name is the time label followed by _yyyyMMdd_HHmmss.jpg.
        File outputFile = new File(getBaseFolder().getAbsolutePath()
            + buildDataPath(getRegionDir()) + getTimeLabel()
			+ timestamp.toString() +".jpg");
        try {
            OutputStream os = new FileOutputStream(outputFile);
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, os);
            os.flush();
            TelemetryUtils.showDelayedToast(view.getContext(), 
					"Copie d'Écran Effectuée",Toast.LENGTH_SHORT,0);
        } catch (IOException e) {
            // 1 is Toast.LENGTH_LONG.
            TelemetryUtils.showDelayedToast(view.getContext(), "Erreur Copie d'Écran",1,0);
            e.printStackTrace();
        }
        captureRoot.destroyDrawingCache();
    }

}
