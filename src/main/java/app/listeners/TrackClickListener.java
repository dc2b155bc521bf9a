/*
 * On a click of a walk-list row, highlights and selects that row, and when AppConfig.editFlag is
 * set also toasts the formatted target directory.
 */
package app.listeners;

import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

public final class TrackClickListener implements View.OnClickListener {
    public final WalkListAdapter item;
    public final TextView nameView;
    public final int itemIndex;

    public TrackClickListener(WalkListAdapter walkListAdapter, TextView textView, int i) {
        this.item = walkListAdapter;
        this.nameView = textView;
        this.itemIndex = i;
    }

    @Override
    public final void onClick(View view) {
        WalkListAdapter item = this.item;
        TextView label = this.nameView;
        int position = this.itemIndex;
        // Highlighting comes before selection, the same order MapLinkLongClickListener uses.
        item.highlightItem(label, position);
        item.selectWalk(position);
        if (AppConfig.editFlag) {
            AppConfig.showDelayedToast(
                    view.getContext(), AppConfig.formatLabel(AppConfig.targetDir), Toast.LENGTH_SHORT, 0);
        }
    }

}
