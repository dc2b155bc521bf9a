/*
 * Runs an l_2 task in two steps. Mode 0 calls a() on the current thread, then posts a mode-1 copy
 * of itself through runOnUiThread of the task's field a. Any other mode calls d(). d() therefore
 * runs only after a() has returned.
 */
package app.listeners;

import androidx.fragment.app.l_2;

public final class ViewTaskRunnable implements Runnable {
    public final int mode;
    public final l_2 task;

    public ViewTaskRunnable(l_2 task, int mode) {
        this.mode = mode;
        this.task = task;
    }

    @Override
    public final void run() {
        switch (this.mode) {
            case 0:
                // run the work, then post the result step to the UI thread
                l_2 backgroundTask = this.task;
                backgroundTask.a();
                ViewTaskRunnable viewTaskRunnable = new ViewTaskRunnable(backgroundTask, 1);
                backgroundTask.a.runOnUiThread(viewTaskRunnable);
                break;
            default:
                this.task.d();
                break;
        }
    }
}
