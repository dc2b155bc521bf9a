package app.listeners;

import android.content.DialogInterface;

/**
 * A dialog button that only closes the dialog, whatever the option.
 */
public final class DialogOptionClickListener implements DialogInterface.OnClickListener {
    public final int option;

    public DialogOptionClickListener(int option) {
        this.option = option;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
    }
}
