package app.listeners;

import android.view.View;
import android.widget.AdapterView;

import com.lorlevia.NotePadActivity;
import com.lorlevia.R;

import androidx.core.content.ContextCompat;

/**
 * Selects a note line for the save button in NotePadButtonListener.
 */
public final class NotePadItemClickListener implements AdapterView.OnItemClickListener {

    public final NotePadActivity activity;

    public NotePadItemClickListener(NotePadActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onItemClick(AdapterView<?> adapterView, View view, int i, long id) {
        int mediaType = NotePadActivity.mediaType;
        NotePadActivity notePadActivity = activity;
        notePadActivity.getClass();
        AppConfig.showDelayedToast(view.getContext(), "Texte Sélectionné", 2, 0);
        // The selected item is kept in the static syncLock, and the save action writes or parses
        // it.
        NotePadActivity.syncLock = notePadActivity.listView.getItemAtPosition(i);

        if (id != notePadActivity.startTime) {
            notePadActivity.startTime = id;
        }

        // The green highlight is not cleared on this row when another row is chosen.
        view.setBackground(ContextCompat.getDrawable(view.getContext(), R.drawable.background_green));
    }
}
