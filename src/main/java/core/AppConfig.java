package core;
import android.content.Context;
import android.util.Log;
import com.google.android.gms.maps.model.LatLng;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.UUID;
import maps.callbacks.BitmapIcon;
import factory.UtilityRa;
import map.MapController;
import marker.BoundsBuilder;
import marker.MarkerSpec;

public abstract class AppConfig {

	// Well known ble standart uuids
	public static final UUID heartRateUuid = UUID
			.fromString("00002a37-0000-1000-8000-00805f9b34fb");
	public static final UUID bloodPressureMeasurementUuid = UUID
			.fromString("00002a35-0000-1000-8000-00805f9b34fb");
	public static final UUID pulseOximeterUuid = UUID
			.fromString("00002a5F-0000-1000-8000-00805f9b34fb");
	public static final UUID clientConfigUuid = UUID
			.fromString("00002902-0000-1000-8000-00805f9b34fb");

	/**
	 * Twenty half-hour labels from 0:30 to 10:00, followed by one empty entry.
	 */
	public static final String[] timeLabels = { "0:30", "1:00", "1:30", "2:00",
			"2:30", "3:00", "3:30", "4:00", "4:30", "5:00", "5:30", "6:00",
			"6:30", "7:00", "7:30", "8:00", "8:30", "9:00", "9:30", "10:00",
			"" };

	public static final Object lock = new Object(); // Guards access to shared fields
	public static float pressure = 0f;
	public static int stepCount = 0;
	public static float speed = 0f;
	public static float cadenceRate = 0f;
	public static boolean autoAltitude = true;
	public static float altitude2 = 0f;
	public static float distance = 0f;
	public static long lastUpdateTime = 0;
	public static long elapsedTime = 0;
	public static String deviceName = "";
	public static int displayIndex = 0;
	public static String listLabels = "";
	public static String strTrackData = "";
	public static short parsedNmeaRate = 0;
	public static boolean permissionsGranted = false;
	public static boolean toggleGps = false;
	public static int locationUpdateInterval = 333;
	public static short stepRate = 94;
	public static boolean toggleBLE = false;
	public static String activeBaseTemp = "REF";
	public static boolean connectionActive = false;
	public static int dataGraphId = 0;
	public static float labelWidth = 130f;
	public static float labelHeight = 160f;
	public static String shareFolder = "/ShareViaWiFi/";
	public static int countD = 0;
	public static int journeyDuration = 0;
	public static boolean dataGraphy = false;
	public static String dataSeries = "Phase Initiale";
	public static String strCalGpsTitle = "";
	public static String filePath = "";
	public static int defaultField = 0;

	public static void loadRouteMarkers(
			Context context,
			MapController viewModel,
			boolean moveCamera) {

		String fileTo = AppConfig.filePath;
		String fileFrom = fileTo;
		BitmapIcon redCircle = UtilityRa.getBitmapIcon(com.lorlevia.R.drawable.ic_red_circle);
		BitmapIcon blueCircle = UtilityRa.getBitmapIcon(com.lorlevia.R.drawable.ic_blue_circle);
		int markerId = 0;
		// When set, both legs are read from the TO file
		boolean singleFile = false;
		if (moveCamera) {
			viewModel.clear();
			loadTrackCenter(context, viewModel, AppConfig.strCalGpsTitle, false);
		}

		// For "↑", a path without "-to.bin" stays unchanged, so both names match and the
		// single-file layout is used. "↓" derives the FR name but never switches to single-file.
		if (AppConfig.dataSeries.endsWith("\u2191")) {
			fileFrom = fileTo.replace("-to.bin", "-fr.bin");
			singleFile = fileTo.equals(fileFrom);
		}
		else if (AppConfig.dataSeries.endsWith("\u21ba")) {
			singleFile = true;
		}
		else if (AppConfig.dataSeries.endsWith("\u2193")) {
			fileFrom = fileTo.replace("-to.bin", "-fr.bin");
		}
		else if (AppConfig.dataSeries.endsWith("-fr.bin")) {
			// Do nothing
		}

		// If either handle is null, the NullPointerException is caught below and no markers are
		// added.
		RandomAccessFile raf_to = openFile(fileTo);
		RandomAccessFile raf_fr = openFile(fileFrom);

		BoundsBuilder boundsBuilder = new BoundsBuilder();
		int tp_count, nextPosition;
		short firstLegCount;

		try {
			raf_to.seek(0);
			// A zero short count means the real count is stored as an int right after it.
			tp_count = raf_to.readShort();

			if (tp_count == 0)
				tp_count = raf_to.readInt();

			// This value is published in countD even when the legs come from two files.
			raf_to.seek(38);  // point count of the first leg when both legs share one file
			firstLegCount = raf_to.readShort();
			raf_to.seek(0);

			if (singleFile)
				tp_count = firstLegCount;

			AppConfig.countD = firstLegCount;
			nextPosition = readDirectoryEntry(raf_to, 0); // read first offset
		} catch (IOException e) {
			e.printStackTrace();
			return;
		} catch (NullPointerException ex) {
			ex.printStackTrace();
			return;
		}

		// Markers already added stay on the map if a later read throws.
		try {
			// Each pass reads a latitude and longitude stored as int microdegrees (48856613
			// becomes 48.856613). It then jumps to nextPosition, whose first int links to the
			// following entry, and the next coordinates sit right after that link.
			while (tp_count-- != 0) {
				double LatTo = raf_to.readInt();
				LatTo = LatTo / 1E6;
				double LngTo = raf_to.readInt();
				LngTo = LngTo / 1E6;
				LatLng latLng1 = new LatLng(LatTo, LngTo);
				MarkerSpec icon1 = new MarkerSpec();
				icon1.position = latLng1;
				icon1.title = String.valueOf(++markerId);
				icon1.label = "T";
				icon1.icon = redCircle;
				viewModel.addMarker(icon1).show();
				boundsBuilder.include(latLng1);
				raf_to.seek(nextPosition);
				nextPosition = raf_to.readInt();
			}

			raf_fr.seek(0);
			int fr_count = raf_fr.readShort();

			if (fr_count == 0)
				fr_count = raf_fr.readInt();

			// With one file, the second leg is whatever follows the first leg's count, and reading
			// continues along the same chain in the TO file. Otherwise the chain restarts from the
			// FR file's own directory.
			if (singleFile)
				fr_count -= firstLegCount;
			else
				nextPosition = readDirectoryEntry(raf_fr, 0);

			RandomAccessFile raf_return = singleFile ? raf_to : raf_fr;

			while (fr_count-- != 0) {
				double LatFr = raf_return.readInt();
				LatFr = LatFr / 1E6;
				double LngFr = raf_return.readInt();
				LngFr = LngFr / 1E6;
				LatLng latLng2 = new LatLng(LatFr, LngFr);
				MarkerSpec icon2 = new MarkerSpec();
				icon2.position = latLng2;
				icon2.title = String.valueOf(++markerId);
				icon2.label = "F";
				icon2.icon = blueCircle;
				viewModel.addMarker(icon2).show();
				boundsBuilder.include(latLng2);
				raf_return.seek(nextPosition);
				nextPosition = raf_return.readInt();
			}

			raf_to.close();
			raf_fr.close();

			compareTripFiles(context, fileTo, fileFrom);

			viewModel.moveCamera(UtilityRa.newBoundsUpdate(boundsBuilder.build()));
		} catch (IOException e) {
			e.printStackTrace();
		} catch (NullPointerException ex) {
			ex.printStackTrace();
		}
	}

	public static String buildFilePath(int caseSwitch) {
		String pathFileName;
		synchronized (lock) {
			StringBuilder stringBuilder = new StringBuilder(getBaseFolder().getAbsolutePath()).append("/");

			// A base label starting with neither U nor R selects "usr" only without a fix and with
			// metric enabled. Every other case picks "ref".
			if (hasFix()) {
				if (AppConfig.activeBaseTemp.startsWith("U")) {
					stringBuilder.append("usr/wk/");
					stringBuilder.append(getRegionDir())
							.append(AppConfig.deviceName).append("-usr");
				} else {
					stringBuilder.append("ref/wk/");
					stringBuilder.append(getRegionDir())
							.append(AppConfig.deviceName).append("-ref");
				}
			} else {
				if (isMetricEnabled()) {
					if (AppConfig.activeBaseTemp.startsWith("R")) {
						stringBuilder.append("ref/wk/");
						stringBuilder.append(getRegionDir())
								.append(AppConfig.deviceName).append("-ref");
					} else {
						stringBuilder.append("usr/wk/");
						stringBuilder.append(getRegionDir())
								.append(AppConfig.deviceName).append("-usr");
					}
				} else {
					if (AppConfig.activeBaseTemp.startsWith("U")) {
						stringBuilder.append("usr/wk/");
						stringBuilder.append(getRegionDir())
								.append(AppConfig.deviceName).append("-usr");
					} else {
						stringBuilder.append("ref/wk/");
						stringBuilder.append(getRegionDir())
								.append(AppConfig.deviceName).append("-ref");
					}
				}
			}
			// Case 1 gives the "-to.bin" leg, case 2 the "-fr.bin" leg, and any other value gives
			// "-rd.bin".
			switch (caseSwitch) {
				case 1:
					pathFileName = stringBuilder.append("-to.bin").toString();
					break;
				case 2:
					pathFileName = stringBuilder.append("-fr.bin").toString();
					break;
				default:
					pathFileName = stringBuilder.append("-rd.bin").toString();
					break;
			}
		}
		return pathFileName;
	}

	public static float getAltitude() {
		synchronized (AppConfig.lock) {
			// Rounds to one decimal with a half-up step before truncation. For example, 12.34
			// gives 123.4 + 0.5 = 123.9, which truncates to 123 and returns 12.3.
			float rounded = (int) ((AppConfig.altitude2 * 10f) + 0.5f);
			return (float) rounded / 10;
		}
	}

	// Standard atmosphere barometric formula, result in hPa
	public static float altitudeToPressure(float referenceAltitude) {
		double p0 = 1013.25;
		double T  = 288.15;
		double L  = 0.0065;    // Temperature lapse rate
		double exponent = 5.255781;
		// At 0 m this yields 1013.25. At 1000 m it gives 0.977442^5.255781 × 1013.25 ≈ 898.8.
		return (float) (Math.pow(1.0 - (double) referenceAltitude * L / T, exponent) * p0);
	}

	public static void setDisplayIndex(int index) {
		synchronized(AppConfig.lock) {
			AppConfig.displayIndex = index;
		}
	}

	public static int readIntAt(RandomAccessFile raf, int index) {
		long casted = index;

		try {
			raf.seek(casted);
			return raf.readInt();
		} catch (IOException e) {
			Log.e("ZZZ", "Next Access Exception");
			e.printStackTrace();
		}
		// A failed read returns 256, which callers cannot tell apart from a stored 256.
		return 256;
	}

}
