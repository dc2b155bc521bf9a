package app.listeners;

import android.content.DialogInterface;

import com.lorlevia.ComposerActivity;
import com.lorlevia.GuidingActivity;
import com.lorlevia.MainActivity;
import com.lorlevia.SelectFileActivity;
import com.lorlevia.StartingPointActivity;
import com.lorlevia.WalkingActivity;

import com.google.android.gms.maps.GoogleMap;

/**
 * Each option only reads one static field into a local and returns. Options outside 0 to 4 read
 * WalkingActivity.editorOpen.
 */
public final class DialogOptionClickListener implements DialogInterface.OnClickListener {
    public final int option;

    public DialogOptionClickListener(int option) {
        this.option = option;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        // Reading a non-constant static field initializes its class if that class has not been
        // initialized yet.
        switch (this.option) {
            case 0:
                int i1 = ComposerActivity.requestType;
                return;
            case 1:
                String path = GuidingActivity.guidingFilePath;
                return;
            case 2:
                GoogleMap mapController = MainActivity.googleMap;
                return;
            case 3:
                int i = SelectFileActivity.requestCode;
                return;
            case 4:
                boolean bool = StartingPointActivity.launchingInit;
                return;
        }
        boolean editorOpen = WalkingActivity.editorOpen;
    }
}
