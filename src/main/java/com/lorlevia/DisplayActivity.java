/*
 * Shows one of several text screens chosen by the "K" intent extra: sensor status with a Wi-Fi
 * summary, help or privacy text, or the contents of a file named by TelemetryUtils. The views are
 * published through static weak references so that the listener classes and the timer task can
 * update them without holding the activity. Unless a help or privacy text is shown, onCreate
 * starts a one-second refresh timer. The options menu switches between status, a frozen sensor
 * snapshot and a track report built by a background TrackReportTask. onDestroy cancels both static
 * timers.
 */
package com.lorlevia;

import android.Manifest;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.activity.CodedAction;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

import app.listeners.LongClickHandler;
import app.listeners.TextUpdater;
import app.listeners.TrackReportTask;
import app.listeners.UiTimerTask;
import app.listeners.ViewClickListener;
import app.listeners.TelemetryUtils;

import androidx.core.content.ContextCompat;

import java.io.File;
import java.lang.ref.WeakReference;
import java.text.NumberFormat;
import java.util.List;
import java.util.Locale;
import java.util.Timer;

public class DisplayActivity extends AppCompatActivity {

	/**
	 * displayMode holds these values, plus 4 for the file view set in onCreate; 3 is not assigned
	 * in this class.
	 */
	private static final byte MODE_IDLE = 0;
	private static final byte MODE_SENSOR = 1;
	private static final byte MODE_TRACE = 2;
	private static final byte MODE_HELP = 5;

	/**
	 * Created in onCreate to drive the once-per-second UiTimerTask; cancelled by the second menu
	 * item and in onDestroy.
	 */
	public static Timer refreshTimer;
	/**
	 * Supplied from outside through onRender; it is kept only so that onDestroy can cancel it.
	 */
	public static Timer timer;

	/**
	 * Cleared together with the refresh timer by the second menu item, so the sensor snapshot
	 * stays on screen.
	 */
	public boolean refreshEnabled = true;
	public StringBuilder textBuilder = null;

	public static WifiManager wifiManager;

	/**
	 * Rebuilt each time a track report is requested, from TelemetryUtils.buildRawFilePath(1).
	 */
	public static String filePath = "";
	public static StringBuilder fileContent;

	/**
	 * The English locale keeps a dot as the decimal separator on every device; with at most 8
	 * fraction digits, 1.234567891 formats as "1.23456789".
	 */
	public static NumberFormat coordinateFormat;

	public TextView displayText;

	/**
	 * Weak references let these static holders outlive the activity without keeping its views
	 * alive, so get() may return null once a view is collected.
	 */
	public static WeakReference<TextView> displayTextRef;
	public static WeakReference<TextView> displayBarRef;
	public static WeakReference<ProgressBar> progressBarRef;

	/**
	 * Declared short while the mode constants are bytes; comparisons widen the constants.
	 */
	public short displayMode = MODE_IDLE;

	/**
	 * Volatile, so a write on one thread is seen by threads that read it through isActive.
	 */
	public volatile boolean active = true;

	public static void onRender(final Timer timer) {

		DisplayActivity.timer = timer;
	}

	public static boolean isActive(final DisplayActivity activity) {

		return activity.active;
	}

	public static StringBuilder getReportText() {

		return fileContent;
	}

	public static void updateProgress(final DisplayActivity activity, final int nbBlocks, final int progress) {

		final StringBuilder progressBuilder = new StringBuilder();

		final ProgressBar progressBar = DisplayActivity.progressBarRef != null ? DisplayActivity.progressBarRef.get() : null;
		if (progressBar != null)
			progressBar.setProgress(progress);

		// The label shows the block count, 32 bytes per block and the total, e.g. 10 blocks at 45
		// % gives "10 x 32 / 320 - 45 %". The null checks cover both the reference and the view
		// it holds.
		progressBuilder.append("Lecture du Fichier : ").append(nbBlocks).append(" x 32 / ").append(nbBlocks * 32).append(" - ").append(progress).append(" %");

		// The label is built on the calling thread and handed to a TextUpdater (code 1) on the UI
		// thread.
		activity.runOnUiThread(new TextUpdater(progressBuilder, 1));
	}

	public final String getWifiInfo() {

		// A scan is requested before the permission check; getScanResults then returns the latest
		// results available.
		DisplayActivity.wifiManager.startScan();

		// 0 is PackageManager.PERMISSION_GRANTED; without that permission only "No WIFI" is
		// returned.
		if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_WIFI_STATE) == 0) {

			final List<ScanResult> scanResults = DisplayActivity.wifiManager.getScanResults();
			double scanPowerMW = 0.0;

			// Each level in dBm becomes milliwatts as 10^(dBm/10), and the results are summed,
			// e.g. -50 dBm adds 1e-5 mW.
			for (int i = 0; i < scanResults.size(); i++)
				scanPowerMW += ((Math.pow(10.0, scanResults.get(i).level / 10.0F)));

			// Watts across 50 ohms give volts as sqrt(50·P), which is scaled to microvolts,
			// truncated and shown in mV. For one -50 dBm network: 1e-8 W, sqrt(5e-7) ≈ 7.07e-4 V,
			// 707 µV, shown as "0.707 mV".
			String mess = " RÉSEAUX WIFI LOCAUX\n\nNiveau : " + ((long) (Math.sqrt(50.0 * scanPowerMW / 1000.0) * 1000000)) / 1000.0F + " mV\n";

			// The threshold is truncated from sqrt(5)·1000 to 2236 mV.
			mess += "Normal si Niveau < " + ((long) (Math.sqrt(5.0) * 1000)) + " mV\n Fréquences : " + scanResults.size();

			String external = "Stockage Externe ".toUpperCase() + " " + "Carte Mémoire".toUpperCase();

			if (TelemetryUtils.elevationGain == 0)
				external = "Stockage Interne".toUpperCase();

			return (mess + "\n\n" + external + "\n");
		}

		return "No WIFI";
	}

	@Override
	public final void onCreate(final Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);

		super.setContentView(R.layout.layout_display);

		// These static references are set before anything else can read them, including the
		// refresh timer started at the end of this method.
		DisplayActivity.displayTextRef = new WeakReference<TextView>((TextView) this.findViewById(R.id.display_tv));

		DisplayActivity.displayBarRef = new WeakReference<TextView>((TextView) this.findViewById(R.id.display_bar));

		DisplayActivity.progressBarRef = new WeakReference<ProgressBar>((ProgressBar) this.findViewById(R.id.display_pbar_id));

		((ScrollView) this.findViewById(R.id.id_scroller)).setBackgroundColor(Color.DKGRAY);

		final ActionBar actionBar = super.getSupportActionBar();

		if (actionBar != null)

			actionBar.setBackgroundDrawable(new ColorDrawable(ContextCompat.getColor(this, R.color.colorPrimary)));

		this.displayText = (TextView) this.findViewById(R.id.display_tv);

		final View displayView = this.findViewById(R.id.display_view);

		this.displayText.setGravity(Gravity.CENTER_HORIZONTAL);

		this.displayText.setBackgroundColor(Color.BLACK);

		this.displayText.setTextColor(0xFFFFD000);

		String option = this.getIntent().getStringExtra("K");

		// Any value that starts with none of "0", "H" or "P" falls through to the file view.
		if (option.startsWith("0")) {

			super.setTitle("État des Senseurs");

			this.textBuilder = new StringBuilder();

			this.textBuilder.append(TelemetryUtils.beginLog()).append(" RÉSEAUX WIFI LOCAUX\n\n").append("Niveau : ").append("0 mV\n").append(" Fréquences").append("  :  ").append("0\n");

			this.displayText.setText(this.textBuilder);

			TelemetryUtils.showDelayedToast(this, "Appui Court : Mise à Jour", 0, 0);
			TelemetryUtils.showDelayedToast(this, "Appui Long : AUTO/MANUEL", 0, 3000);
		}
		else if (option.startsWith("H")) {
			final String[] array = this.getResources().getStringArray(R.array.help);

			this.displayText.setText(array[0]);

			this.displayMode = MODE_HELP;

			// Help and privacy texts fill the screen with no action bar. MODE_HELP also prevents
			// the refresh timer from starting.
			if (this.getSupportActionBar() != null)
				this.getSupportActionBar().hide();
		}
		else if (option.startsWith("P")) {
			final String[] array = this.getResources().getStringArray(R.array.privacy);

			this.displayText.setText(array[0]);

			this.displayMode = MODE_HELP;

			if (this.getSupportActionBar() != null)
				this.getSupportActionBar().hide();
		}
		else {
			String aux;

			// statusText2 is read under the shared lock, because another thread may write it.
			synchronized (TelemetryUtils.lock) {
				aux = TelemetryUtils.statusText2;
			}

			this.displayText.setText(TelemetryUtils.readFileText(aux));
			this.displayMode = 4; // the refresh reads the file again
		}

		// The builder is replaced after each branch, so the status text set above keeps its own
		// builder.
		this.textBuilder = new StringBuilder();

		DisplayActivity.coordinateFormat = NumberFormat.getNumberInstance(Locale.ENGLISH);
		DisplayActivity.coordinateFormat.setMaximumFractionDigits(8);

		displayView.setOnClickListener(new ViewClickListener(this, 0));
		displayView.setOnLongClickListener(new LongClickHandler(this, 0));

		DisplayActivity.wifiManager = (WifiManager) this.getApplicationContext().getSystemService(Context.WIFI_SERVICE);

		if (DisplayActivity.wifiManager != null) {

			DisplayActivity.wifiManager.startScan();
		}
		// The screen is kept on only from API 24 (N).
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N)

			this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

		if (option.startsWith("0")) {

			// Only the sensor-status screen schedules this CodedAction, 100 ms after creation, on
			// the main thread.
			new Handler(Looper.getMainLooper()).postDelayed(new CodedAction(9, this), 100L);
		}
		if (this.displayMode != MODE_HELP) {

			DisplayActivity.refreshTimer = new Timer();
			// The first run is immediate, then one runs every second on the timer's own thread.
			DisplayActivity.refreshTimer.schedule(new UiTimerTask(this, 1), 0L, 1000L);
		}
	}

	@Override
	public final boolean onOptionsItemSelected(final MenuItem item) {

		switch (item.getItemId()) {

			case R.id.itemDisplayFirst:
				this.displayText.setText(TelemetryUtils.beginLog());

				this.displayMode = MODE_IDLE;

				super.setTitle("État des Senseurs");

				TelemetryUtils.showDelayedToast(this, "État des Senseurs", 0, 0);

				break;

			case R.id.itemDisplaySecond:
				// purge and then cancel stop the periodic refresh, which would otherwise overwrite
				// the snapshot shown below.
				if (DisplayActivity.refreshTimer != null) {
					DisplayActivity.refreshTimer.purge();
					DisplayActivity.refreshTimer.cancel();
				}

				this.refreshEnabled = false;

				String lastLine;

				// lastLine is copied under the same lock that guards statusText2 in onCreate.
				synchronized (TelemetryUtils.lock) {
					lastLine = TelemetryUtils.lastLine;
				}

				this.displayText.setText(lastLine);

				this.displayMode = MODE_SENSOR;

				super.setTitle("Détails des Senseurs");

				TelemetryUtils.showDelayedToast(this, "Détails des Senseurs", 0, 0);

				break;

			case R.id.itemDisplayThird:
				super.setTitle("Contenu du Trajet");

				// The buffer is emptied before TrackReportTask starts, since getReportText
				// exposes it to other code.
				DisplayActivity.fileContent = new StringBuilder();

				DisplayActivity.filePath = TelemetryUtils.buildRawFilePath(1);

				final File file = new File(DisplayActivity.filePath);

				if (file.exists()) {
					// The bar and progress bar are made visible before the task starts, so
					// updateProgress has visible views to write to.
					DisplayActivity.displayBarRef.get().setBackgroundColor(Color.GRAY);
					DisplayActivity.displayBarRef.get().setTextColor(Color.BLUE);

					DisplayActivity.displayBarRef.get().setVisibility(View.VISIBLE);

					DisplayActivity.progressBarRef.get().setBackgroundColor(Color.WHITE);
					DisplayActivity.progressBarRef.get().setVisibility(View.VISIBLE);

					TelemetryUtils.showDelayedToast(this, "Patience !", 0, 0);

					// The report is built on a separate thread, and this handler returns at once.
					new TrackReportTask(this, this).start();

					this.displayMode = MODE_TRACE;
				}
				else
					TelemetryUtils.showDelayedToast(this, " Pas de Fichier !", 1, 0);

				break;
		}
		// Every item, handled or not, also goes to the superclass, and its result is returned.
		return super.onOptionsItemSelected(item);
	}

	@Override
	public final boolean onCreateOptionsMenu(final Menu menu) {

		this.getMenuInflater().inflate(R.menu.display, menu);

		return true;
	}

	@Override
	public final void onDestroy() {

		super.onDestroy();

		// Cancelling both timers stops scheduled runs from touching views of the destroyed
		// activity; a run already in progress still completes.
		if (DisplayActivity.refreshTimer != null)

			DisplayActivity.refreshTimer.cancel();

		if (DisplayActivity.timer != null)

			DisplayActivity.timer.cancel();
	}
}
