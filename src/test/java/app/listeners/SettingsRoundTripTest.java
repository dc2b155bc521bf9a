package app.listeners;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The settings file that saveSettings writes loads back, through loadConfig, into the fields
 * that wrote it (the file MainActivity and ParametersActivity use).
 */
@RunWith(RobolectricTestRunner.class)
public class SettingsRoundTripTest {

    @Test
    public void savedSettingsLoadBackIntoTheSameFields() {
        Context ctx = RuntimeEnvironment.getApplication();
        File dir = new File(ctx.getExternalFilesDirs("")[0], "ref/md");
        dir.mkdirs();
        String path = dir.getPath() + "/config-data.txt";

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
        AppConfig.decayFactor = 0.02f;
        assertEquals(true, AppConfig.saveSettings(path));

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
        AppConfig.decayFactor = 0.015f;

        assertEquals(0, AppConfig.loadConfig(ctx, 1));
        assertEquals(11, AppConfig.getWeatherCode());
        assertEquals(5000L, AppConfig.intervalMillis);
        assertEquals(0, AppConfig.getTemperatureUnit());
        assertEquals(3.5f, AppConfig.getRatio(), 0f);
        assertEquals(42f, AppConfig.getMaxRange(), 0f);
        assertEquals(150f, AppConfig.getScaleHeight(), 0f);
        assertEquals(90L, AppConfig.timeoutSeconds);
        assertEquals(false, AppConfig.autoMode2);
        assertEquals(45, AppConfig.defaultTilt);
        assertEquals(7.5f, AppConfig.gpsAccuracy, 0f);
        assertEquals("KEY-1", AppConfig.getApiKey());
        assertEquals(0.02f, AppConfig.decayFactor, 0f);
    }
}
