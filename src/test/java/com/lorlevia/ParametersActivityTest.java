/*
 * Tests the settings screen of ParametersActivity. Radio buttons and the record picker write
 * AppConfig statics, and a new instance of the screen must show them again. Menu items start child
 * screens for result: a value input, a BLE scan, pedometer tuning and a text editor. The test
 * relays their results by hand. menuForResult only peeks at the started intent and builds the
 * child from it. giveBack then takes that same request off the queue and feeds the child's result
 * to the parent, so each menuForResult needs exactly one giveBack after it. Save and load menu
 * items round-trip the settings through a file that AppConfig.loadConfig also reads.
 */
package com.lorlevia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Looper;
import android.view.KeyEvent;
import android.widget.EditText;
import android.widget.RadioGroup;
import android.widget.TextView;

import java.io.File;
import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import app.listeners.AppConfig;

/**
 * Settings screen (jobs P1-P6), opened with the intent MainActivity sends from itemMainTenth.
 * Screens it starts for result run from the intent it sent, and their result goes back to it.
 */
@RunWith(RobolectricTestRunner.class)
public class ParametersActivityTest {

    Application app;

    @Before
    public void setUp() {
        // Fetched again for each test before the storage folders are prepared from it.
        app = RuntimeEnvironment.getApplication();
        AppConfig.prepareStorageDirs(app);
        // The settings folder, as MainActivity makes it at its first start.
        new File(app.getExternalFilesDirs("")[0], "ref/md").mkdirs();
    }

    ParametersActivity open() {
        // An intent with only the class set and no extras, as the test sends it.
        Intent intent = new Intent();
        intent.setClass(app, ParametersActivity.class);
        return Robolectric.buildActivity(ParametersActivity.class, intent).setup().get();
    }

    /** Selects a menu item and opens the screen it starts for result, from the intent it sent. */
    static <A extends Activity> A menuForResult(ParametersActivity params, int itemId, Class<A> screen) {
        params.onOptionsItemSelected(new RoboMenuItem(itemId));
        // peek leaves the request queued so that giveBack can take the same one later.
        Intent request = shadowOf(params).peekNextStartedActivityForResult().intent;
        assertEquals(screen.getName(), request.getComponent().getClassName());
        // Building the child from the request gives it exactly the extras the parent put in.
        return Robolectric.buildActivity(screen, request).setup().get();
    }

    static void giveBack(ParametersActivity params, Activity child) {
        // get removes the request that menuForResult peeked at. A second call without a new menu
        // action would find nothing.
        Intent request = shadowOf(params).getNextStartedActivityForResult().intent;
        // The child must already have finished, or it would have no result to hand back.
        assertTrue(child.isFinishing());
        // receiveResult sends the request's request code, result code and data to the parent's
        // onActivityResult.
        shadowOf(params).receiveResult(request, shadowOf(child).getResultCode(), shadowOf(child).getResultIntent());
        // Runs the work and toasts the parent posts while it handles the result.
        ShadowLooper.idleMainLooper();
    }

    static void typeEnter(EditText field, String text) {
        field.setText(text);
        // Only a key-down Enter is sent. The screens under test act on it and finish with their
        // result.
        field.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
    }

    /**
     * RadioGroup returns -1 when no button is checked.
     */
    static int checked(Activity activity, int groupId) {
        return ((RadioGroup) activity.findViewById(groupId)).getCheckedRadioButtonId();
    }

    @Test
    public void p1_choicesShowWhenTheScreenOpensAgain() {
        ParametersActivity params = open();
        params.findViewById(R.id.parameterLoc_2).performClick();
        params.findViewById(R.id.parameterTemp_2).performClick();
        params.findViewById(R.id.parameterTri_4).performClick();
        params.findViewById(R.id.parameterMode_1).performClick();
        params.findViewById(R.id.parameterDist_1).performClick();
        assertEquals(0, AppConfig.getDistanceUnit());   // MONTAGNE: the unit SensorActivity reads
        // setValue does not call the listener, so onValueChange is called by hand with the old
        // value 1 and the new value 4.
        params.recordPicker.setValue(4);
        params.onValueChange(params.recordPicker, 1, 4);
        ShadowLooper.idleMainLooper();
        // Picker value 4 shows recording type 3, which is the value minus one.
        assertEquals("Enregistrement : " + AppConfig.getRecordingTypeName(3), ShadowToast.getTextOfLatestToast());

        // A second instance must check the same buttons the first one left checked.
        ParametersActivity again = open();
        assertEquals(R.id.parameterLoc_2, checked(again, R.id.radioGroup4));
        assertEquals(R.id.parameterTemp_2, checked(again, R.id.radioGroup6));
        assertEquals(R.id.parameterTri_4, checked(again, R.id.radioGroup3));
        // The list sorts by speed in displayMode 3, the mode of the button labelled so.
        assertEquals(3, AppConfig.displayMode);
        assertEquals("Tri en Vitesse", ((TextView) again.findViewById(R.id.parameterTri_4)).getText().toString());
        assertEquals(R.id.parameterMode_1, checked(again, R.id.radioGroup1));
        assertEquals(R.id.parameterDist_1, checked(again, R.id.radioGroup5));
        assertEquals(4, again.recordPicker.getValue());
    }

    @Test
    public void p2_entersSlopeThreshold() {
        ParametersActivity params = open();
        InitValueActivity input = menuForResult(params, R.id.itemParamConfFifth, InitValueActivity.class);
        // Typing "20" gives 20 / 1000 = 0.020 for decayFactor.
        typeEnter(input.valueEditor, "20");
        giveBack(params, input);
        assertEquals(0.020F, AppConfig.decayFactor, 1e-6F);
        // activeTrackId gets the whole part of the distance between the pressure at 20 m and
        // 1013.25.
        assertEquals((int) Math.abs(AppConfig.altitudeToPressure(20.0F) - 1013.25F), AppConfig.activeTrackId);

        // Out of range: the default comes back.
        input = menuForResult(params, R.id.itemParamConfFifth, InitValueActivity.class);
        typeEnter(input.valueEditor, "1500");
        giveBack(params, input);
        // 0.015 is the value decayFactor returns to after a rejected entry.
        assertEquals(0.015F, AppConfig.decayFactor, 1e-6F);

        // Not a whole number: cancelled in the same way, without closing the screen on an error.
        input = menuForResult(params, R.id.itemParamConfFifth, InitValueActivity.class);
        typeEnter(input.valueEditor, "9.5");
        giveBack(params, input);
        // The value is left at 0.015 again, and no exception ends the test.
        assertEquals(0.015F, AppConfig.decayFactor, 1e-6F);
    }

    /** Other values than the saved ones in every setting that p3 checks. */
    static void resetSettings() {
        // Each value here differs from what p3 writes, so a passing assertion shows the file was
        // read rather than old state kept.
        AppConfig.setLanguageIndex(0);
        AppConfig.displayMode = 0;
        AppConfig.autoSave = true;
        AppConfig.decayFactor = 0.015F;
        AppConfig.setDisplayIndex(0);
        AppConfig.intervalMillis = 1000L;
        AppConfig.temperatureUnit = 1;
        AppConfig.setGravityThreshold(2f);
        AppConfig.setHeaderWidth(130f);
        AppConfig.setUpperLimit(160f);
        AppConfig.timeoutSeconds = 60L;
        AppConfig.autoMode2 = true;
        AppConfig.defaultTilt = 90;
        AppConfig.gpsAccuracy = 15f;
        AppConfig.setApiKey("");
    }

    @Test
    public void p3_savedSettingsLoadBack() {
        ParametersActivity params = open();
        // The third language button gives index 2, the sixth sort button gives displayMode 5 and
        // parameter_sec turns autoSave off, as the assertions below read back.
        params.findViewById(R.id.parameterLang_3).performClick();
        params.findViewById(R.id.parameterTri_6).performClick();
        params.findViewById(R.id.parameter_sec).performClick();
        // The other settings have no widget in this test, so they are written straight to
        // AppConfig before saving.
        AppConfig.decayFactor = 0.025F;
        AppConfig.setDisplayIndex(11);
        AppConfig.intervalMillis = 5000L;
        AppConfig.temperatureUnit = 0;
        AppConfig.setGravityThreshold(3.5f);
        AppConfig.setHeaderWidth(42f);
        AppConfig.setUpperLimit(150f);
        AppConfig.timeoutSeconds = 90L;
        AppConfig.autoMode2 = false;
        AppConfig.defaultTilt = 45;
        AppConfig.gpsAccuracy = 7.5f;
        AppConfig.setApiKey("KEY-1");
        // itemParamConfSixteen writes the file, and its toast confirms the save.
        params.onOptionsItemSelected(new RoboMenuItem(R.id.itemParamConfSixteen));
        ShadowLooper.idleMainLooper();
        assertEquals("Préférences Sauvegardées", ShadowToast.getTextOfLatestToast());

        resetSettings();
        // itemParamConfFirst loads the file back, and only part of the fields is checked here.
        params.onOptionsItemSelected(new RoboMenuItem(R.id.itemParamConfFirst));
        assertEquals(2, AppConfig.getSelectedIndex());
        assertEquals(5, AppConfig.displayMode);
        assertEquals(false, AppConfig.autoSave);
        assertEquals(0.025F, AppConfig.decayFactor, 1e-6F);
        assertEquals(11, AppConfig.getWeatherCode());
        assertEquals(0, AppConfig.getTemperatureUnit());
        // Setters and getters pair up under different names: setGravityThreshold with getRatio,
        // setHeaderWidth with getMaxRange and setDisplayIndex with getWeatherCode.
        assertEquals(3.5f, AppConfig.getRatio(), 0f);
        assertEquals(42f, AppConfig.getMaxRange(), 0f);

        // The app's next start reads the same file, each line back into the field that wrote it.
        resetSettings();
        // loadConfig with 1 returns 0 on this file, and every field below is checked.
        assertEquals(0, AppConfig.loadConfig(app, 1));
        assertEquals(2, AppConfig.getSelectedIndex());
        assertEquals(5, AppConfig.displayMode);
        assertEquals(false, AppConfig.autoSave);
        assertEquals(0.025F, AppConfig.decayFactor, 1e-6F);
        assertEquals(11, AppConfig.getWeatherCode());
        assertEquals(5000L, AppConfig.intervalMillis);
        assertEquals(0, AppConfig.getTemperatureUnit());
        assertEquals(3.5f, AppConfig.getRatio(), 0f);
        assertEquals(42f, AppConfig.getMaxRange(), 0f);
        // setUpperLimit is read back through getScaleHeight.
        assertEquals(150f, AppConfig.getScaleHeight(), 0f);
        assertEquals(90L, AppConfig.timeoutSeconds);
        assertEquals(false, AppConfig.autoMode2);
        assertEquals(45, AppConfig.defaultTilt);
        assertEquals(7.5f, AppConfig.gpsAccuracy, 0f);
        assertEquals("KEY-1", AppConfig.getApiKey());
    }

    @Test
    public void p4_scansAndPairsHeartRateSensor() {
        // Without Bluetooth LE the scan screen closes at once.
        assertTrue(Robolectric.buildActivity(ScanBleActivity.class).setup().destroy().get().isFinishing());

        // The permissions and the BLE feature must be in place before the screen opens, or it
        // closes as above.
        shadowOf(app).grantPermissions(Manifest.permission.BLUETOOTH_SCAN, Manifest.permission.BLUETOOTH_CONNECT);
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, true);
        ParametersActivity params = open();
        ScanBleActivity scan = menuForResult(params, R.id.itemParamConfThirteen, ScanBleActivity.class);

        // Bluetooth is switched on, then the scan starts.
        Intent enable = shadowOf(scan).getNextStartedActivityForResult().intent;
        assertEquals(BluetoothAdapter.ACTION_REQUEST_ENABLE, enable.getAction());
        // Answering the enable request with RESULT_OK starts the LE scan, which registers exactly
        // one callback.
        shadowOf(scan).receiveResult(enable, Activity.RESULT_OK, null);
        BluetoothAdapter adapter = scan.bluetoothAdapter;
        assertEquals(1, shadowOf(adapter).getLeScanCallbacks().size());

        BluetoothDevice device = adapter.getRemoteDevice("00:11:22:AA:BB:CC");
        shadowOf(device).setName("HRM Polar");
        for (BluetoothAdapter.LeScanCallback callback : shadowOf(adapter).getLeScanCallbacks()) {
            // The same device is reported twice with different signal strengths. The list keeps a
            // single row for it.
            callback.onLeScan(device, -60, new byte[0]);
            callback.onLeScan(device, -58, new byte[0]);
        }
        assertEquals(1, scan.deviceAdapter.getCount());
        TextView name = scan.deviceAdapter.getView(0, null, scan.deviceList).findViewById(R.id.device_name);
        assertEquals("HRM Polar", name.getText().toString());

        // The scan stops after its 10 s period.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        // When the period ends the scan callback is removed.
        assertTrue(shadowOf(adapter).getLeScanCallbacks().isEmpty());

        // Clicking row 0 picks the device, sets the result and finishes. AppConfig gets its
        // address and name.
        scan.deviceList.performItemClick(null, 0, 0);
        giveBack(params, scan);
        assertEquals("00:11:22:AA:BB:CC", AppConfig.deviceAddress);
        assertEquals("HRM Polar", AppConfig.description);
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void p5_tunesPedometerThreshold() {
        // setAntennaHeight and getBodyWeight read and write the same value, which the tuning
        // screen starts from.
        AppConfig.setAntennaHeight(0.5F);
        ParametersActivity params = open();
        TuningActivity tuning = menuForResult(params, R.id.itemParamConfFourteen, TuningActivity.class);
        assertEquals(0.5F, AppConfig.getBodyWeight(), 1e-6F);

        // Samples of the step force, in hundredths of m/s², as the running sensor screen pushes them.
        for (int sample : new int[]{20, 80, 40, 90, 10}) AppConfig.addSample(sample);
        tuning.findViewById(R.id.button_level_up).performClick();
        tuning.findViewById(R.id.button_level_up).performClick();
        // Two level-up clicks take 0.5 to 0.6, so each click adds 0.05.
        assertEquals(0.6F, AppConfig.getBodyWeight(), 1e-5F);

        // The view plots the samples against the threshold line.
        TuningView view = (TuningView) tuning.tuningLayout;
        Bitmap bitmap = Bitmap.createBitmap(300, 200, Bitmap.Config.ARGB_8888);
        // The view has to be laid out before draw so that it has a 300×200 size.
        view.layout(0, 0, 300, 200);
        view.draw(new Canvas(bitmap));
        // Scale: the highest of 2 × threshold (1.2) and the samples fills the height.
        assertEquals(Color.RED, bitmap.getPixel(150, 200 - (int) (0.6F * 200 / 1.2F)));

        // itemHeartFourth ends tuning. 0.6 becomes 60 cm and picker value 6, which is ten times
        // the threshold.
        tuning.onOptionsItemSelected(new RoboMenuItem(R.id.itemHeartFourth));
        giveBack(params, tuning);
        assertEquals(60, AppConfig.getHeightCm());
        assertEquals(0.6F, AppConfig.getHeightMeters(), 1e-6F);
        assertEquals(6, params.podometerPicker.getValue());
    }

    @Test
    public void p6_editsServerUrl() {
        ParametersActivity params = open();
        EditActivity edit = menuForResult(params, R.id.itemParamConfFifteen, EditActivity.class);
        // The editor opens holding the current server URL.
        assertEquals(AppConfig.getServerUrl(), edit.editor.getText().toString());
        typeEnter(edit.editor, "http://localhost:8080/elevation");
        giveBack(params, edit);
        assertEquals("http://localhost:8080/elevation", AppConfig.getServerUrl());
    }
}
