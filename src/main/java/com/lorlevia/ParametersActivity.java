/*
 * Runs a settings screen that shows values held by TelemetryUtils, lets the user change them, and
 * writes each change back at once. onCreate reads the current values into four NumberPickers and
 * several RadioGroups, then attaches a click listener with an integer code to each radio button.
 * Picker changes go through onValueChange, which updates TelemetryUtils and shows a toast. The
 * options menu loads settings from a line-per-value text file at configPath, saves them back to
 * that file, or opens an entry activity through resultLauncher. Before each launch, the menu
 * records in the static requestCode which entry it started.
 */
package com.lorlevia;

import app.input.ActivityResultDispatcher;

import text.TextFormatter;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.NumberPicker;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.ScrollView;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import java.io.BufferedReader;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;

import app.listeners.ParameterClickListener;
import app.listeners.SettingsClickListener;
import app.listeners.SettingsClickListener2;
import app.listeners.TelemetryUtils;

/**
 * Implements NumberPicker.OnValueChangeListener so that all four pickers report to the single
 * onValueChange, which branches on the picker's view id.
 */
public class ParametersActivity extends AppCompatActivity implements NumberPicker.OnValueChangeListener {

    /**
     * Set once in onCreate. Both the load item and the save item of the options menu read and
     * write this same file.
     */
    public String configPath;
    public NumberPicker modePicker;
    public NumberPicker podometerPicker;
    public NumberPicker durationPicker;
    public NumberPicker recordPicker;
    /**
     * Shared scratch reference that every select method and onCreate reassign with findViewById
     * before calling check. After any call it points at whichever group was touched last.
     */
    public RadioGroup optionGroup;
    /**
     * Assigned only when settings load from the file, together with TelemetryUtils.altitude3.
     */
    public float altitude = 0.0f;
    /**
     * Static, so it outlives the activity. onCreate derives it from TelemetryUtils.elevationGain
     * == 1 and uses it to pick the internal or external radio button.
     */
    public static boolean externalSource;
    /**
     * Static and set just before each resultLauncher.launch. The values used here are 1 to 10, 13
     * and 14, one per menu entry that opens another activity.
     */
    public static int requestCode;
    /**
     * Registered in a field initializer because AndroidX requires registerForActivityResult to run
     * before the activity reaches STARTED. Every menu launch shares this one launcher.
     */
    public final ActivityResultLauncher resultLauncher = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(),
            new ActivityResultDispatcher(this, 4));

    /**
     * Maps indices 0 to 4, in order, to the five language buttons. Any other index leaves the
     * group's checked button unchanged.
     */
    public final void selectLanguage(int index) {
        optionGroup = findViewById(R.id.radioGroup0);
        if (index == 0) optionGroup.check(R.id.parameterLang_1);
        if (index == 1) optionGroup.check(R.id.parameterLang_2);
        if (index == 2) optionGroup.check(R.id.parameterLang_3);
        if (index == 3) optionGroup.check(R.id.parameterLang_4);
        if (index == 4) optionGroup.check(R.id.parameterLang_5);
    }

    /**
     * The mapping is not in order: index 0 checks parameterMode_7 and index 5 checks
     * parameterMode_1. All of 0 to 13 are covered, and an index outside that range checks nothing.
     */
    public final void selectMode(int index) {
        optionGroup = findViewById(R.id.radioGroup1);
        if (index == 5) optionGroup.check(R.id.parameterMode_1);
        if (index == 6) optionGroup.check(R.id.parameterMode_2);
        if (index == 4) optionGroup.check(R.id.parameterMode_3);
        if (index == 1) optionGroup.check(R.id.parameterMode_4);
        if (index == 3) optionGroup.check(R.id.parameterMode_5);
        if (index == 2) optionGroup.check(R.id.parameterMode_6);
        if (index == 0) optionGroup.check(R.id.parameterMode_7);
        if (index == 7) optionGroup.check(R.id.parameterMode_8);
        if (index == 8) optionGroup.check(R.id.parameterMode_9);
        if (index == 13) optionGroup.check(R.id.parameterMode_10);
        if (index == 10) optionGroup.check(R.id.parameterMode_11);
        if (index == 12) optionGroup.check(R.id.parameterMode_12);
        if (index == 9) optionGroup.check(R.id.parameterMode_13);
        if (index == 11) optionGroup.check(R.id.parameterMode_14);
    }

    /**
     * Indices 0 to 3 are reversed (3 checks parameterMeteo_1, 0 checks parameterMeteo_4), while 4
     * to 7 map straight to parameterMeteo_5 through parameterMeteo_8.
     */
    public final void selectMeteo(int index) {
        optionGroup = findViewById(R.id.radioGroup2);
        if (index == 3) optionGroup.check(R.id.parameterMeteo_1);
        if (index == 2) optionGroup.check(R.id.parameterMeteo_2);
        if (index == 1) optionGroup.check(R.id.parameterMeteo_3);
        if (index == 0) optionGroup.check(R.id.parameterMeteo_4);
        if (index == 4) optionGroup.check(R.id.parameterMeteo_5);
        if (index == 5) optionGroup.check(R.id.parameterMeteo_6);
        if (index == 6) optionGroup.check(R.id.parameterMeteo_7);
        if (index == 7) optionGroup.check(R.id.parameterMeteo_8);
    }

    /**
     * Only 1 and 2 check a button. A value of 0 or any other value leaves the temperature group as
     * it was.
     */
    public final void selectTemperature(int index) {
        optionGroup = findViewById(R.id.radioGroup6);
        if (index == 1) optionGroup.check(R.id.parameterTemp_1);
        if (index == 2) optionGroup.check(R.id.parameterTemp_2);
    }

    /**
     * setContentView must come first so that every findViewById below finds its view. Each picker
     * gets its range before setDisplayedValues and setValue, because both depend on min and max.
     */
    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_parameters);
        ScrollView scrollView = findViewById(R.id.id_scroller);
        scrollView.setBackgroundColor(ContextCompat.getColor(this, R.color.lightBlue));
        // getSupportActionBar returns null when the theme has no action bar, so the colour is set
        // only when one exists.
        ActionBar actionBarHolder = getSupportActionBar();
        if (actionBarHolder != null) {
            actionBarHolder.setBackgroundDrawable(new ColorDrawable(ContextCompat.getColor(this, R.color.colorPrimary)));
        }
        externalSource = (TelemetryUtils.elevationGain == 1);
        // Index 0 of getExternalFilesDirs is the primary external storage directory. The file sits
        // in a ref/md subfolder of it.
        configPath = getExternalFilesDirs("")[0].getPath() + "/ref/md/config-data.txt";
        modePicker = (NumberPicker) findViewById(R.id.numberPicker1);
        modePicker.setMinValue(0);
        // The range 0 to 9 gives ten positions, one for each of the ten labels set next.
        modePicker.setMaxValue(9);
        modePicker.setWrapSelectorWheel(false);
        modePicker.setDisplayedValues(new String[]{"HPF", "HPI", "HLG", "HLD", "VPI", "VPA", "VPG", "VPD", "VLG", "VLD"});
        // With wrap disabled, NumberPicker clamps a value outside 0 to 9 to the nearest end
        // instead of throwing.
        modePicker.setValue(TelemetryUtils.altitudeMode);
        // Blocking descendant focus keeps the picker's inner text field from taking focus and
        // opening the keyboard, so values change only by scrolling.
        modePicker.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);
        modePicker.setOnValueChangedListener(this);
        podometerPicker = (NumberPicker) findViewById(R.id.numberPicker2);
        podometerPicker.setMinValue(0);
        // The picker shows height in tenths of the centimetre value. For example, getHeightCm() of
        // 170 shows position 17, and onValueChange multiplies by 10 when writing back.
        podometerPicker.setMaxValue(35);
        podometerPicker.setWrapSelectorWheel(false);
        podometerPicker.setValue(TelemetryUtils.getHeightCm() / 10);
        podometerPicker.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);
        podometerPicker.setOnValueChangedListener(this);
        durationPicker = (NumberPicker) findViewById(R.id.numberPicker3);
        durationPicker.setMinValue(1);
        durationPicker.setMaxValue(20);
        durationPicker.setWrapSelectorWheel(false);
        // Position n shows n × 30 seconds as minutes and seconds: position 1 is "0:30" and
        // position 20 is "10:00".
        durationPicker.setDisplayedValues(new String[]{"0:30", "1:00", "1:30", "2:00", "2:30", "3:00", "3:30", "4:00", "4:30", "5:00", "5:30", "6:00","6:30", "7:00", "7:30", "8:00", "8:30", "9:00", "9:30", "10:00"});
        durationPicker.setValue(TelemetryUtils.getPrecision());
        durationPicker.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);
        durationPicker.setOnValueChangedListener(this);
        recordPicker = (NumberPicker) findViewById(R.id.numberPicker4);
        recordPicker.setMinValue(1);
        recordPicker.setMaxValue(9);
        recordPicker.setWrapSelectorWheel(false);
        recordPicker.setDisplayedValues(new String[]{TelemetryUtils.getRecordingTypeName(0), TelemetryUtils.getRecordingTypeName(1), TelemetryUtils.getRecordingTypeName(2), TelemetryUtils.getRecordingTypeName(3),
                TelemetryUtils.getRecordingTypeName(4), TelemetryUtils.getRecordingTypeName(5), TelemetryUtils.getRecordingTypeName(6), TelemetryUtils.getRecordingTypeName(7), TelemetryUtils.getRecordingTypeName(8), TelemetryUtils.getRecordingTypeName(9)});
        // Picker positions start at 1 while powerMode starts at 0, hence the + 1. With min 1, the
        // first displayed label belongs to position 1, so powerMode 0 shows
        // getRecordingTypeName(0). onValueChange subtracts 1 again.
        recordPicker.setValue(TelemetryUtils.powerMode + 1);
        recordPicker.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);
        recordPicker.setOnValueChangedListener(this);
        int i = TelemetryUtils.getDistanceUnit();
        optionGroup = findViewById(R.id.radioGroup5);
        // Only 0 selects parameterDist_1; any other distance unit selects parameterDist_2.
        if (i == 0) optionGroup.check(R.id.parameterDist_1);
        else optionGroup.check(R.id.parameterDist_2);

        // getStepCount feeds the meteo group and getWeatherCode feeds the mode group. Each select
        // method does its own index-to-button mapping.
        int h = TelemetryUtils.getStepCount();
        selectMeteo(h);
        int j = TelemetryUtils.getWeatherCode();
        selectMode(j);
        int k = TelemetryUtils.getTemperatureUnit();
        selectTemperature(k);

        int k2 = TelemetryUtils.getFrameHeight();
        optionGroup = findViewById(R.id.radioGroup4);
        // Not in order: frame height 2 checks parameterLoc_2 and 1 checks parameterLoc_3. The
        // location listeners below follow the same pairing.
        if (k2 == 0) optionGroup.check(R.id.parameterLoc_1);
        if (k2 == 2) optionGroup.check(R.id.parameterLoc_2);
        if (k2 == 1) optionGroup.check(R.id.parameterLoc_3);

        int k0 = TelemetryUtils.getSelectedIndex();
        selectLanguage(k0);

        short term = TelemetryUtils.hrZone;
        optionGroup = findViewById(R.id.radioGroup8);
        // Only 0 and 1 are handled. Any other hrZone leaves the group unchecked by this code, and
        // azimuthMode below behaves the same way.
        if (term == 0) optionGroup.check(R.id.parameterTerm_1);
        if (term == 1) optionGroup.check(R.id.parameterTerm_2);

        short azm = TelemetryUtils.azimuthMode;
        optionGroup = findViewById(R.id.radioGroup7);
        if (azm == 0) optionGroup.check(R.id.parameterAzm_1);
        if (azm == 1) optionGroup.check(R.id.parameterAzm_2);

        boolean ext = externalSource;
        optionGroup = findViewById(R.id.radioGroup11);
        // externalSource was computed just above from elevationGain, so this radio follows that
        // field.
        if (ext) optionGroup.check(R.id.parameter_externe);
        else optionGroup.check(R.id.parameter_interne);

        boolean sav = TelemetryUtils.autoSave;
        optionGroup = findViewById(R.id.radioGroup10);
        // autoSave true selects parameter_ref, and false selects parameter_sec.
        if (sav) optionGroup.check(R.id.parameter_ref);
        else optionGroup.check(R.id.parameter_sec);

        short tri = TelemetryUtils.displayMode;
        optionGroup = findViewById(R.id.radioGroup3);
        // displayMode 0 to 5 maps in order to parameterTri_1 through parameterTri_6.
        if (tri == 0) optionGroup.check(R.id.parameterTri_1);
        if (tri == 1) optionGroup.check(R.id.parameterTri_2);
        if (tri == 2) optionGroup.check(R.id.parameterTri_3);
        if (tri == 3) optionGroup.check(R.id.parameterTri_4);
        if (tri == 4) optionGroup.check(R.id.parameterTri_5);
        if (tri == 5) optionGroup.check(R.id.parameterTri_6);

        boolean auto = TelemetryUtils.autoMode2;
        optionGroup = findViewById(R.id.radioGroup9);
        // autoMode2 true selects the reverse-order button and false the direct-order one.
        if (auto) optionGroup.check(R.id.parameter_reverse_order);
        else optionGroup.check(R.id.parameter_direct_order);

        // Each radio button gets a listener carrying an integer code. SettingsClickListener2 takes
        // only the code, while ParameterClickListener and SettingsClickListener also take this
        // activity. ParameterClickListener uses each code from 0 to 29 once, SettingsClickListener
        // uses 0 to 7, and SettingsClickListener2 uses 1 to 14.
        RadioButton distButton1 = findViewById(R.id.parameterDist_1);
        distButton1.setOnClickListener(new SettingsClickListener2(5));
        RadioButton distButton2 = findViewById(R.id.parameterDist_2);
        distButton2.setOnClickListener(new SettingsClickListener2(1));

        RadioButton meteoButton1 = findViewById(R.id.parameterMeteo_1);
        meteoButton1.setOnClickListener(new ParameterClickListener(this, 7));
        RadioButton meteoButton2 = findViewById(R.id.parameterMeteo_2);
        meteoButton2.setOnClickListener(new ParameterClickListener(this, 14));
        RadioButton meteoButton3 = findViewById(R.id.parameterMeteo_3);
        meteoButton3.setOnClickListener(new ParameterClickListener(this, 26));
        RadioButton meteoButton4 = findViewById(R.id.parameterMeteo_4);
        meteoButton4.setOnClickListener(new ParameterClickListener(this, 27));
        RadioButton meteoButton5 = findViewById(R.id.parameterMeteo_5);
        meteoButton5.setOnClickListener(new ParameterClickListener(this, 28));
        RadioButton meteoButton6 = findViewById(R.id.parameterMeteo_6);
        // The last three meteo buttons use SettingsClickListener with codes 0 to 2, unlike the
        // first five.
        meteoButton6.setOnClickListener(new SettingsClickListener(this, 0));
        RadioButton meteoButton7 = findViewById(R.id.parameterMeteo_7);
        meteoButton7.setOnClickListener(new SettingsClickListener(this, 1));
        RadioButton meteoButton8 = findViewById(R.id.parameterMeteo_8);
        meteoButton8.setOnClickListener(new SettingsClickListener(this, 2));

        RadioButton modeButton1 = findViewById(R.id.parameterMode_1);
        modeButton1.setOnClickListener(new ParameterClickListener(this, 12));
        RadioButton modeButton2 = findViewById(R.id.parameterMode_2);
        modeButton2.setOnClickListener(new ParameterClickListener(this, 20));
        RadioButton modeButton3 = findViewById(R.id.parameterMode_3);
        modeButton3.setOnClickListener(new ParameterClickListener(this, 29));
        RadioButton modeButton4 = findViewById(R.id.parameterMode_4);
        modeButton4.setOnClickListener(new SettingsClickListener(this, 3));
        RadioButton modeButton5 = findViewById(R.id.parameterMode_5);
        modeButton5.setOnClickListener(new SettingsClickListener(this, 4));
        RadioButton modeButton6 = findViewById(R.id.parameterMode_6);
        modeButton6.setOnClickListener(new SettingsClickListener(this, 5));
        RadioButton modeButton7 = findViewById(R.id.parameterMode_7);
        modeButton7.setOnClickListener(new SettingsClickListener(this, 6));
        RadioButton modeButton8 = findViewById(R.id.parameterMode_8);
        modeButton8.setOnClickListener(new SettingsClickListener(this, 7));
        RadioButton modeButton9 = findViewById(R.id.parameterMode_9);
        modeButton9.setOnClickListener(new ParameterClickListener(this, 0));
        RadioButton modeButton10 = findViewById(R.id.parameterMode_10);
        modeButton10.setOnClickListener(new ParameterClickListener(this, 1));
        RadioButton modeButton11 = findViewById(R.id.parameterMode_11);
        modeButton11.setOnClickListener(new ParameterClickListener(this, 2));
        RadioButton modeButton12 = findViewById(R.id.parameterMode_12);
        modeButton12.setOnClickListener(new ParameterClickListener(this, 3));
        RadioButton modeButton13 = findViewById(R.id.parameterMode_13);
        modeButton13.setOnClickListener(new ParameterClickListener(this, 4));
        RadioButton modeButton14 = findViewById(R.id.parameterMode_14);
        modeButton14.setOnClickListener(new ParameterClickListener(this, 5));

        RadioButton locButton1 = findViewById(R.id.parameterLoc_1);
        // Code 3 goes to parameterLoc_3 and code 4 to parameterLoc_2, the same pairing as the
        // frame-height check in onCreate.
        locButton1.setOnClickListener(new SettingsClickListener2(2));
        RadioButton locButton3 = findViewById(R.id.parameterLoc_3);
        locButton3.setOnClickListener(new SettingsClickListener2(3));
        RadioButton locButton2 = findViewById(R.id.parameterLoc_2);
        locButton2.setOnClickListener(new SettingsClickListener2(4));

        RadioButton tempButton1 = findViewById(R.id.parameterTemp_1);
        tempButton1.setOnClickListener(new SettingsClickListener2(6));
        RadioButton tempButton2 = findViewById(R.id.parameterTemp_2);
        tempButton2.setOnClickListener(new SettingsClickListener2(7));

        RadioButton langButton1 = findViewById(R.id.parameterLang_1);
        langButton1.setOnClickListener(new ParameterClickListener(this, 6));
        RadioButton langButton2 = findViewById(R.id.parameterLang_2);
        langButton2.setOnClickListener(new ParameterClickListener(this, 8));
        RadioButton langButton3 = findViewById(R.id.parameterLang_3);
        langButton3.setOnClickListener(new ParameterClickListener(this, 9));
        RadioButton langButton4 = findViewById(R.id.parameterLang_4);
        langButton4.setOnClickListener(new ParameterClickListener(this, 10));
        RadioButton langButton5 = findViewById(R.id.parameterLang_5);
        langButton5.setOnClickListener(new ParameterClickListener(this, 11));

        RadioButton azmButton1 = findViewById(R.id.parameterAzm_1);
        azmButton1.setOnClickListener(new SettingsClickListener2(8));
        RadioButton azmButton2 = findViewById(R.id.parameterAzm_2);
        azmButton2.setOnClickListener(new SettingsClickListener2(9));

        RadioButton termButton1 = findViewById(R.id.parameterTerm_1);
        termButton1.setOnClickListener(new SettingsClickListener2(10));
        RadioButton termButton2 = findViewById(R.id.parameterTerm_2);
        termButton2.setOnClickListener(new SettingsClickListener2(11));

        RadioButton intButton = findViewById(R.id.parameter_interne);
        // The two source buttons use different listener classes: ParameterClickListener code 13
        // for internal and SettingsClickListener2 code 12 for external.
        intButton.setOnClickListener(new ParameterClickListener(this, 13));
        RadioButton extButton = findViewById(R.id.parameter_externe);
        extButton.setOnClickListener(new SettingsClickListener2(12));

        RadioButton refButton = findViewById(R.id.parameter_ref);
        refButton.setOnClickListener(new ParameterClickListener(this, 15));
        RadioButton secButton = findViewById(R.id.parameter_sec);
        secButton.setOnClickListener(new ParameterClickListener(this, 16));

        RadioButton triButton1 = findViewById(R.id.parameterTri_1);
        triButton1.setOnClickListener(new ParameterClickListener(this, 17));
        RadioButton triButton2 = findViewById(R.id.parameterTri_2);
        triButton2.setOnClickListener(new ParameterClickListener(this, 18));
        RadioButton triButton3 = findViewById(R.id.parameterTri_3);
        triButton3.setOnClickListener(new ParameterClickListener(this, 19));
        RadioButton triButton4 = findViewById(R.id.parameterTri_4);
        triButton4.setOnClickListener(new ParameterClickListener(this, 21));
        RadioButton triButton5 = findViewById(R.id.parameterTri_5);
        triButton5.setOnClickListener(new ParameterClickListener(this, 22));
        RadioButton triButton6 = findViewById(R.id.parameterTri_6);
        triButton6.setOnClickListener(new ParameterClickListener(this, 23));

        RadioButton directButton = findViewById(R.id.parameter_direct_order);
        directButton.setOnClickListener(new ParameterClickListener(this, 24));
        RadioButton reverseButton = findViewById(R.id.parameter_reverse_order);
        reverseButton.setOnClickListener(new ParameterClickListener(this, 25));

        // These two buttons get listeners, but onCreate never calls check on their group.
        RadioButton spaceButton = findViewById(R.id.parameter_spatial);
        spaceButton.setOnClickListener(new SettingsClickListener2(13));
        RadioButton timeButton = findViewById(R.id.parameter_temporel);
        timeButton.setOnClickListener(new SettingsClickListener2(14));
    }

    @Override
    public final boolean onCreateOptionsMenu(Menu menu) {
        // Returning true makes the inflated menu visible.
        getMenuInflater().inflate(R.menu.parameters, menu);
        return true;
    }

    /**
     * Android calls this each time the menu is about to show. Each item is first disabled and then
     * enabled only if its condition holds, so the state is recomputed every time.
     */
    @Override
    public final boolean onPrepareOptionsMenu(Menu menu) {
        MenuItem menuItem = menu.findItem(R.id.itemParamConfSecond);
        menuItem.setEnabled(false);
        boolean debug;
        // debugMode is read under TelemetryUtils.lock, and gravityThreshold and heightMeters are
        // written under the same lock.
        synchronized (TelemetryUtils.lock) {
            debug = TelemetryUtils.debugMode;
        }
        // debug is copied out of the synchronized block, so the lock is held only for the read.
        if (debug) menuItem.setEnabled(true);
        menuItem = menu.findItem(R.id.itemParamConfThird);
        menuItem.setEnabled(false);
        // The initial-altitude entry item is enabled only while TelemetryUtils reports
        // calibration.
        if (TelemetryUtils.isCalibrated()) menuItem.setEnabled(true);
        menuItem = menu.findItem(R.id.itemParamConfFourteen);
        menuItem.setEnabled(false);
        // The pedometer tuning item is enabled only when getGpsMode() returns 2.
        if (TelemetryUtils.getGpsMode() == 2) menuItem.setEnabled(true);
        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public final boolean onOptionsItemSelected(MenuItem menuItem) {
        int itemId = menuItem.getItemId();
        // Loads settings from configPath, one value per line, in a fixed order that must match
        // what saveSettings writes. The "loaded" toast appears before any reading, whatever the
        // outcome.
        if (itemId == R.id.itemParamConfFirst) {
            TelemetryUtils.showDelayedToast(this, "Préférences Chargées", 0, 0);
            // m holds the error text for a parse failure and is cleared only after the last line
            // is read. If a line fails to parse, the fields set before it stay set, and the
            // format-error toast is shown.
            String m = "Erreur Format Fichier Paramètres !";
            // readLine returns null at end of file. Integer.parseInt(null) throws
            // NumberFormatException and Float.parseFloat(null) throws NullPointerException, so
            // both end up in the last catch.
            try (BufferedReader bufferedReader = new BufferedReader(new FileReader(configPath))) {
                int val = Integer.parseInt(bufferedReader.readLine());
                // NumberPicker.setValue does not call onValueChange, so these three lines change
                // only what the pickers display. A value outside its range is skipped and reading
                // continues.
                if (val < 10 && val >= 0) modePicker.setValue(val);
                val = Integer.parseInt(bufferedReader.readLine());
                // Only 0 to 359 is accepted and is divided by 10 with integer division, for
                // example 175 becomes position 17.
                if (val < 360 && val >= 0) podometerPicker.setValue(val / 10);
                val = Integer.parseInt(bufferedReader.readLine());
                if (val <= 20 && val > 0) durationPicker.setValue(val);
                val = Integer.parseInt(bufferedReader.readLine());
                optionGroup = findViewById(R.id.radioGroup5);
                if (val == 0) optionGroup.check(R.id.parameterDist_1);
                else optionGroup.check(R.id.parameterDist_2);
                // Stored without a range check; the radio uses the same 0 versus any-other rule as
                // in onCreate.
                TelemetryUtils.setDistanceUnit(val);
                val = Integer.parseInt(bufferedReader.readLine());
                selectMeteo(val);
                TelemetryUtils.setFormat(val);
                val = Integer.parseInt(bufferedReader.readLine());
                // The same line value sets the mode radio, setDisplayIndex and setRecordState.
                selectMode(val);
                TelemetryUtils.setDisplayIndex(val);
                TelemetryUtils.setRecordState(val);
                // this line of the file is not used
                bufferedReader.readLine();
                int c = Integer.parseInt(bufferedReader.readLine());
                // Zero seconds is raised to 1, so 0 gives 1000 ms and 5 gives 5000 ms.
                if (c == 0) c = 1;
                TelemetryUtils.intervalMillis = 1000L * (long)c;
                val = Integer.parseInt(bufferedReader.readLine());
                selectTemperature(val);
                TelemetryUtils.temperatureUnit = val;
                // Keeps two decimals by truncation toward zero. For example, "1.239" becomes
                // 123.9, then 123, then 1.23.
                float f = ((int)(100f * Float.parseFloat(bufferedReader.readLine()))) / 100f;
                TelemetryUtils.setZoom2(f);
                f = Float.parseFloat(bufferedReader.readLine());
                TelemetryUtils.setTolerance(f);
                f = Float.parseFloat(bufferedReader.readLine());
                altitude = f;
                // altitude3 must be set before updateSeaLevelPressure, which is then called to
                // recompute from it.
                TelemetryUtils.altitude3 = f;
                TelemetryUtils.updateSeaLevelPressure();
                val = Integer.parseInt(bufferedReader.readLine());
                TelemetryUtils.setLanguageIndex(val);
                // The language radio reflects getSelectedIndex() after setLanguageIndex, not a value
                // read from the file.
                int k = TelemetryUtils.getSelectedIndex();
                selectLanguage(k);
                f = Float.parseFloat(bufferedReader.readLine());
                TelemetryUtils.setGravityThreshold(f);
                f = Float.parseFloat(bufferedReader.readLine());
                TelemetryUtils.setZoom(f);
                f = Float.parseFloat(bufferedReader.readLine());
                TelemetryUtils.setHeaderWidth(f);
                f = Float.parseFloat(bufferedReader.readLine());
                TelemetryUtils.setUpperLimit(f);
                // Parsed as a float and cast, so "1.0" is accepted and fractions are truncated.
                // onCreate compares this field with 1 to set externalSource.
                val = (int)Float.parseFloat(bufferedReader.readLine());
                TelemetryUtils.elevationGain = val;
                // String lines are stored exactly as read. Past the end of the file they become
                // null with no exception until the next numeric parse.
                String s = bufferedReader.readLine();
                TelemetryUtils.description = s;
                s = bufferedReader.readLine();
                TelemetryUtils.deviceAddress = s;
                f = Float.parseFloat(bufferedReader.readLine());
                TelemetryUtils.maxLevel = f;
                s = bufferedReader.readLine();
                TelemetryUtils.storageType = s;
                short sh = Short.parseShort(bufferedReader.readLine());
                TelemetryUtils.displayMode = sh;
                val = Integer.parseInt(bufferedReader.readLine());
                TelemetryUtils.timeoutSeconds = val;
                f = Float.parseFloat(bufferedReader.readLine());
                TelemetryUtils.decayFactor = f;
                sh = Short.parseShort(bufferedReader.readLine());
                TelemetryUtils.hrZone = sh;
                sh = Short.parseShort(bufferedReader.readLine());
                TelemetryUtils.azimuthMode = sh;
                s = bufferedReader.readLine();
                TelemetryUtils.setServerUrl(s);
                s = bufferedReader.readLine();
                TelemetryUtils.setBluetoothFolder(s);
                s = bufferedReader.readLine();
                TelemetryUtils.setDownloadFolder(s);
                s = bufferedReader.readLine();
                TelemetryUtils.setSharePath(s);
                s = bufferedReader.readLine();
                TelemetryUtils.setApiKey(s);
                val = Integer.parseInt(bufferedReader.readLine());
                // The mapping is inverted: 0 means true and any other value false. autoMode2 below
                // follows the same rule.
                if (val == 0) TelemetryUtils.autoSave = true;
                else TelemetryUtils.autoSave = false;
                sh = Short.parseShort(bufferedReader.readLine());
                if (sh == 0) TelemetryUtils.autoMode2 = true;
                else TelemetryUtils.autoMode2 = false;
                sh = Short.parseShort(bufferedReader.readLine());
                // Only the static field changes; recordPicker is not updated here.
                TelemetryUtils.powerMode = sh;
                // Recomputes activeTrackId from decayFactor × 1000 using the same formula as the
                // fifth menu item: the absolute difference from 1013.25, truncated to an int.
                val = (int) Math.abs(TelemetryUtils.altitudeToPressure(TelemetryUtils.decayFactor * 1000.0f) - 1013.25f);
                TelemetryUtils.activeTrackId = val;
                bufferedReader.close();
                m = "";
            } catch (FileNotFoundException ignored1) {
                m = "Pas de Fichier Paramètres !";
            } catch (IOException ignored2) {
                m = "Erreur Fichier Paramètres !";
            } catch (NumberFormatException | NullPointerException ignored0) {}
            if (!m.isEmpty())
                TelemetryUtils.showDelayedToast(this, m, 1, 0);
        } else if (itemId == R.id.itemParamConfSecond) {
            // Takes the current GPS altitude as the reference. The toast rounds it to one decimal,
            // for example 123.46 → 1234.6 + 0.5 → 1235 → 123.5. The four accumulators are then
            // reset.
            TelemetryUtils.altitude3 = TelemetryUtils.getGpsAltitude();
            TelemetryUtils.updateSeaLevelPressure();
            TelemetryUtils.showDelayedToast(this, "Altitude Initiale : " + (int) (TelemetryUtils.getGpsAltitude() * 10.0f + 0.5f) / 10.0f + " m", 0, 0);
            TelemetryUtils.accumX = 0.0f;
            TelemetryUtils.accumY = 0.0f;
            TelemetryUtils.accumZ = 0.0f;
            TelemetryUtils.accumW = 0.0f;
        } else if (itemId == R.id.itemParamConfThird) {
            // Shows the current reference altitude as an int and resets the accumulators. It then
            // opens InitValueActivity with the "ALT" tag. The following entries repeat this
            // pattern, each with its own "In" tag and requestCode.
            TelemetryUtils.showDelayedToast(this, TextFormatter.build(new StringBuilder("Entrer l'Altitude Initiale (-500->15000m) : "), (int) TelemetryUtils.altitude3, " m"), 0, 0);
            TelemetryUtils.accumX = 0.0f;
            TelemetryUtils.accumY = 0.0f;
            TelemetryUtils.accumZ = 0.0f;
            TelemetryUtils.accumW = 0.0f;
            Intent intent = new Intent();
            intent.setClass(this, InitValueActivity.class);
            intent.putExtra("In", "ALT");
            ParametersActivity.requestCode = 1;
            resultLauncher.launch(intent);
        } else if (itemId == R.id.itemParamConfFourth) {
            // intervalMillis / 1000 uses integer division, so whole seconds are shown.
            TelemetryUtils.showDelayedToast(this, "Entrer la Résolution Temporelle ( >= 1 Seconde) : " + TelemetryUtils.intervalMillis / 1000L + " s", 0, 1000);
            Intent intent = new Intent();
            intent.setClass(this, InitValueActivity.class);
            intent.putExtra("In", "TIM");
            ParametersActivity.requestCode = 2;
            resultLauncher.launch(intent);
        } else if (itemId == R.id.itemParamConfFifth) {
            // activeTrackId is refreshed before showSlopeToast so that the toast shows a value
            // derived from the current decayFactor.
            TelemetryUtils.activeTrackId = (int) Math.abs(TelemetryUtils.altitudeToPressure(TelemetryUtils.decayFactor * 1000.0f) - 1013.25f);
            showSlopeToast();
            Intent intent1 = new Intent();
            intent1.setClass(this, InitValueActivity.class);
            intent1.putExtra("In", "SLP");
            ParametersActivity.requestCode = 3;
            resultLauncher.launch(intent1);
        } else if (itemId == R.id.itemParamConfSixth) {
            int i = (int) TelemetryUtils.getGain();
            TelemetryUtils.showDelayedToast(this, TextFormatter.build(new StringBuilder("Régler Seuil Détection Magnétique : "), i, " \u00b5T"), 0, 0);
            Intent intent = new Intent();
            intent.setClass(this, InitValueActivity.class);
            intent.putExtra("In", "MFI");
            ParametersActivity.requestCode = 4;
            resultLauncher.launch(intent);
        } else if (itemId == R.id.itemParamConfSeventh) {
            int i = (int) TelemetryUtils.getRatio();
            TelemetryUtils.showDelayedToast(this, TextFormatter.build(new StringBuilder("Régler Seuil Détection Gravité : "), i, " m/s²"), 0, 0);
            Intent intent = new Intent();
            intent.setClass(this, InitValueActivity.class);
            intent.putExtra("In", "GFI");
            ParametersActivity.requestCode = 5;
            resultLauncher.launch(intent);
        } else if (itemId == R.id.itemParamConfHeight) {
            int i = (int) TelemetryUtils.getMaxRange();
            TelemetryUtils.showDelayedToast(this, TextFormatter.build(new StringBuilder("Régler Seuil Alarme Vitesse : "), i, " km/h"), 0, 0);
            Intent intent = new Intent();
            intent.setClass(this, InitValueActivity.class);
            intent.putExtra("In", "SPD");
            ParametersActivity.requestCode = 6;
            resultLauncher.launch(intent);
        } else if (itemId == R.id.itemParamConfNinth) {
            int i = (int) TelemetryUtils.getScaleHeight();
            TelemetryUtils.showDelayedToast(this, TextFormatter.build(new StringBuilder("Régler Seuil Alarme Cardio : "), i, " bpm"), 0, 0);
            Intent intent = new Intent();
            intent.setClass(this, InitValueActivity.class);
            intent.putExtra("In", "HRS");
            ParametersActivity.requestCode = 7;
            resultLauncher.launch(intent);
        } else if (itemId == R.id.itemParamConfTenth) {
            int i = (int) TelemetryUtils.maxLevel;
            TelemetryUtils.showDelayedToast(this, "Régler la Référence Bruit : " + i, 0, 0);
            Intent intent = new Intent();
            intent.setClass(this, InitValueActivity.class);
            intent.putExtra("In", "SIL");
            ParametersActivity.requestCode = 8;
            resultLauncher.launch(intent);
        } else if (itemId == R.id.itemParamConfEleventh) {
            TelemetryUtils.showDelayedToast(this, "Régler le Rythme Photo : " + TelemetryUtils.timeoutSeconds + " s", 0, 0);
            Intent intent = new Intent();
            intent.setClass(this, InitValueActivity.class);
            intent.putExtra("In", "REC");
            ParametersActivity.requestCode = 9;
            resultLauncher.launch(intent);
        } else if (itemId == R.id.itemParamConfThirteen) {
            TelemetryUtils.showDelayedToast(this, "Associer le Cardio Senseur", 0, 0);
            Intent intent = new Intent();
            // Opens the BLE scan activity with no extras, under requestCode 10.
            intent.setClass(this, ScanBleActivity.class);
            ParametersActivity.requestCode = 10;
            resultLauncher.launch(intent);
        } else if (itemId == R.id.itemParamConfFourteen) {
            TelemetryUtils.showDelayedToast(this, "Régler le Podomètre", 0, 0);
            Intent intent = new Intent();
            intent.setClass(this, TuningActivity.class);
            ParametersActivity.requestCode = 13;
            resultLauncher.launch(intent);
        } else if (itemId == R.id.itemParamConfFifteen) {
            String s = TelemetryUtils.getServerUrl();
            TelemetryUtils.showDelayedToast(this, "URL : " + s, 0, 1000);
            Intent intent1 = new Intent();
            // EditActivity receives mode "F" and the current URL as its starting text.
            intent1.putExtra("M", "F");
            intent1.putExtra("Text", s);
            intent1.setClass(this, EditActivity.class);
            ParametersActivity.requestCode = 14;
            resultLauncher.launch(intent1);
        } else if (itemId == R.id.itemParamConfSixteen) {
            // saveSettings reports success as a boolean, which selects the toast text.
            boolean res = TelemetryUtils.saveSettings(configPath);
            TelemetryUtils.showDelayedToast(this, res ? "Préférences Sauvegardées" : "E/S Erreur !", 1, 0);
        }
        return super.onOptionsItemSelected(menuItem);
    }

    /**
     * Shows decayFactor × 1000 truncated to mm and activeTrackId / 100 as hPa. For example,
     * decayFactor 0.05 shows 50 mm, and activeTrackId 6 shows 0.06 hPa.
     */
    private void showSlopeToast() {
        TelemetryUtils.showDelayedToast(this, "Régler le Seuil de Pente : " + (int) (TelemetryUtils.decayFactor * 1000.0f) + " mm (" + TelemetryUtils.activeTrackId / 100.0f + " hPa)", 0,0);
    }

    @Override
    public final void onValueChange(NumberPicker picker, int oldVal, int newVal) {
        String msg = null;
        if (picker.getId() == R.id.numberPicker1) {
            TelemetryUtils.altitudeMode = modePicker.getValue();
            // bodyPositions is indexed by the picker position, 0 to 9.
            msg = " " + TelemetryUtils.bodyPositions[modePicker.getValue()];
        } else if (picker.getId() == R.id.numberPicker2) {
            // speedLevels is indexed by the position, 0 to 35. heightMeters is written under
            // TelemetryUtils.lock, the same lock that onPrepareOptionsMenu takes, and setHeightCm
            // stores position × 10, for example 17 gives 170.
            float f = TelemetryUtils.speedLevels[podometerPicker.getValue()];
            synchronized (TelemetryUtils.lock) {
                TelemetryUtils.heightMeters = f;
            }
            TelemetryUtils.setHeightCm(podometerPicker.getValue() * 10);
            // Position 0 shows the internal-pedometer message instead of a threshold.
            if (podometerPicker.getValue() != 0)
                msg = "Seuil Détection Podomètre : " + TelemetryUtils.speedLevels[podometerPicker.getValue()] + " m/s²";
            else
                msg = "Podomètre Interne ";
        } else if (picker.getId() == R.id.numberPicker3) {
            TelemetryUtils.setGender(durationPicker.getValue());
            // timeLabels is indexed from 0, so position n (1 to 20) reads entry n − 1.
            msg = "Durée du Trajet : " + TelemetryUtils.timeLabels[durationPicker.getValue() - 1];
        } else if (picker.getId() == R.id.numberPicker4) {
            TelemetryUtils.showDelayedToast(this, "Enregistrement : ".concat(TelemetryUtils.getRecordingTypeName(recordPicker.getValue() - 1)), 0, 0);
            // Stores the position minus 1 (0 to 8), the inverse of the + 1 used in onCreate.
            TelemetryUtils.powerMode = (short) (recordPicker.getValue() - 1);
        }
        if (msg != null) {
            TelemetryUtils.showDelayedToast(this, msg, 0, 0);
        }
    }

}
