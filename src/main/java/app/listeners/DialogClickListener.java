/*
 * Turns a dialog button press into one action picked by the code given at construction: code 0
 * starts DisplayActivity through MainActivity's selectFileLauncher, codes 1 and 2 finish
 * MainActivity, and any other code starts EditActivity through WalkingActivity's editLauncher. The
 * pressed button index is ignored, so every button wired to one instance does the same thing.
 */
package app.listeners;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;

import com.lorlevia.DisplayActivity;
import com.lorlevia.EditActivity;
import com.lorlevia.MainActivity;
import com.lorlevia.WalkingActivity;

import androidx.appcompat.app.AppCompatActivity;

/**
 * Handles dialog buttons; the action code picks which activity type the stored AppCompatActivity is
 * cast to.
 */
public final class DialogClickListener implements DialogInterface.OnClickListener {

    public final AppCompatActivity activity;
    public final int action;

    public DialogClickListener(AppCompatActivity baseActivity, int action) {
        this.action = action;
        this.activity = baseActivity;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int i) {
        MainActivity mainActivity;
        Intent intent;
        switch (action) {

            case 0:
                mainActivity = (MainActivity) activity;
                intent = new Intent();
                intent.putExtra("K", "P");
                Context context = mainActivity.getApplicationContext();
                intent.setClass(context, DisplayActivity.class);
                // requestMode is a static of MainActivity, so it is shared by every instance and
                // stays set after this call returns.
                MainActivity.requestMode = 4;
                mainActivity.selectFileLauncher.launch(intent);
                break;

            case 1:
                ((MainActivity) activity).finish();
                break;

            case 2:
                ((MainActivity) activity).finish();
                break;

            // Codes other than 0, 1 and 2 end here, and the stored activity must then be a
            // WalkingActivity or the cast throws ClassCastException.
            default:
                WalkingActivity walkingActivity = (WalkingActivity) activity;
                intent = new Intent(walkingActivity.getApplicationContext(), EditActivity.class);
                intent.putExtra("Text", "");
                intent.putExtra("M", "X");
                WalkingActivity.editorOpen = true;
                walkingActivity.editLauncher.launch(intent);
                break;

        }
    }
}
