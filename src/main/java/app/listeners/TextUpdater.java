/*
 * Sets a prepared StringBuilder as the text of one of three status views held in static
 * references: target 0 for CompressActivity, 1 for DisplayActivity and any other value for
 * SelectFileActivity.
 */
package app.listeners;

import android.widget.TextView;

import com.lorlevia.CompressActivity;
import com.lorlevia.DisplayActivity;
import com.lorlevia.SelectFileActivity;

public final class TextUpdater implements Runnable {
    public final StringBuilder text;

    public final int target;

    public TextUpdater(StringBuilder text, int i) {
        this.text = text;
        this.target = i;
    }

    @Override
    public final void run() {
        // Views may only be changed from the main thread, so this must run there; only target 1
        // skips the update when its reference returns null.
        switch (target) {
            case 0:
                ((TextView) CompressActivity.statusRef.get()).setText(text);
                break;
            case 1:
                TextView displayBar = DisplayActivity.displayBarRef.get();
                if (displayBar != null) displayBar.setText(text);
                break;
            default:
                ((TextView) SelectFileActivity.transferTextRef.get()).setText(text);
                break;
        }
    }
}
