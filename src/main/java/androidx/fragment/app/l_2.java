package androidx.fragment.app;

import android.app.Activity;

import app.listeners.ViewTaskRunnable;

/**
 * The app's background task (AsyncTask-like): a() runs on a worker thread, then d() runs on the
 * UI thread of the activity a (ViewTaskRunnable does both steps).
 */
public abstract class l_2 {
    public final Activity a;

    public l_2(Activity activity) {
        this.a = activity;
    }

    // background work
    public abstract void a();

    // result step, on the UI thread
    public abstract void d();

    public final void start() {
        new Thread(new ViewTaskRunnable(this, 0)).start();
    }

    public final void execute() {
        start();
    }
}
