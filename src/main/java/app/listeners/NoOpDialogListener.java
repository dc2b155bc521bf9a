/*
 * Ignores every dialog button press: onClick switches on code with no cases, so any code acts the
 * same, and both private handlers are empty.
 */
package app.listeners;

import android.content.DialogInterface;

// Dialog button handler that takes no action.
public final class NoOpDialogListener implements DialogInterface.OnClickListener {

    public final int code;

    public NoOpDialogListener(int code) {
        this.code = code;
    }

    private final void onNegativeClick(DialogInterface dialog, int which) {
    }

    private final void onPositiveClick(DialogInterface dialog, int which) {
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        switch (code) {}
    }
}
