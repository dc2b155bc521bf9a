/*
 * Marks a tapped row of NotePadActivity's list as the current selection: its item becomes the
 * static syncLock that the save action writes out, its id is kept in startTime, and the row is
 * painted green.
 */
package app.listeners;

import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.AdapterView;

import com.lorlevia.NotePadActivity;
import com.lorlevia.R;

import androidx.core.content.ContextCompat;

public final class NotePadItemClickListener implements AdapterView.OnItemClickListener {

    public final NotePadActivity activity;

    /**
     * Both start null; they hold the row painted last and the background it had before, so that
     * background can be restored.
     */
    private View selectedView;
    private Drawable selectedViewBackground;

    public NotePadItemClickListener(NotePadActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onItemClick(AdapterView<?> adapterView, View view, int i, long id) {
        int mediaType = NotePadActivity.mediaType;
        NotePadActivity notePadActivity = activity;
        notePadActivity.getClass();
        AppConfig.showDelayedToast(view.getContext(), "Texte Sélectionné", 2, 0);
        NotePadActivity.syncLock = notePadActivity.listView.getItemAtPosition(i);

        if (id != notePadActivity.startTime) {
            notePadActivity.startTime = id;
        }

        // The green highlight is moved from the previously chosen row to this row.
        if (selectedView != view) {
            if (selectedView != null) {
                selectedView.setBackground(selectedViewBackground);
            }
            // Tapping the same row again skips this block, so the background saved on the first
            // tap is kept rather than the green one.
            selectedViewBackground = view.getBackground();
            selectedView = view;
        }
        view.setBackground(ContextCompat.getDrawable(view.getContext(), R.drawable.background_green));
    }
}
