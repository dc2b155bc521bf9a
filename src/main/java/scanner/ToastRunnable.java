package scanner;

import android.content.Context;
import android.widget.Toast;

import app.listeners.AppConfig;

/**
 * Shows a toast (posted with a delay by AppConfig.showDelayedToast) and keeps it in
 * AppConfig.toast, so that cancelToast can remove it.
 */
public final class ToastRunnable implements Runnable {
    public final Context context;
    public final int duration;
    public final String text;

    public ToastRunnable(Context context, int duration, String text, int kind) {
        this.context = context;
        this.duration = duration;
        this.text = text;
    }

    @Override
    public final void run() {
        Toast toast = Toast.makeText(context, text, duration);
        AppConfig.toast = toast;
        toast.show();
    }
}
