/*
 * Starts the app rather than asserting anything, and fails only if an exception is thrown. It
 * finds the launcher activity through the package manager, builds it with the launch intent and
 * runs the main looper for 10 s of virtual time. It then prints the app name and launcher class,
 * the screen title, the latest dialog's title and its labelled buttons, the text of each toast,
 * and whether the screen is closing.
 */
package com.lorlevia;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.widget.Toast;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.util.ReflectionHelpers;

/**
 * The README's start command, not a test: launches the app from its launcher intent under Robolectric,
 * the app's host here, and prints what the screen shows (title, dialog, messages).
 * mvn -B -q test -Dtest=StartApp -Dsurefire.failIfNoSpecifiedTests=false
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {
    @Test
    public void start() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        // The launcher class is loaded by name from the launch intent's component and narrowed to
        // an Activity subclass.
        Class<? extends Activity> launcher = Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
        Activity screen = Robolectric.buildActivity(launcher, launch).setup().get();
        // Advances the fake clock by 10 s, so work posted with delays up to then runs before the
        // printing.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));

        System.out.println("=== " + app.getString(R.string.app_name) + " : " + launcher.getSimpleName() + " ===");
        System.out.println("Titre : " + screen.getTitle());
        // null when no dialog has been shown.
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        if (dialog != null) {
            System.out.println("Dialogue : " + shadowOf(dialog).getTitle());
            // Buttons that are missing or have an empty label are skipped.
            for (int button : new int[] {DialogInterface.BUTTON_POSITIVE, DialogInterface.BUTTON_NEUTRAL, DialogInterface.BUTTON_NEGATIVE})
                if (dialog.getButton(button) != null && dialog.getButton(button).getText().length() > 0)
                    System.out.println("  [" + dialog.getButton(button).getText() + "]");
        }
        // The shadow keeps the toast text in a private field named "text", which is read by
        // reflection.
        for (Toast toast : shadowOf(app).getShownToasts()) System.out.println("Message : " + ReflectionHelpers.getField(shadowOf(toast), "text"));
        System.out.println(screen.isFinishing() ? "L'écran se ferme." : "L'écran reste ouvert.");
    }
}
