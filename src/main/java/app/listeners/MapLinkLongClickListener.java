/*
 * On a long press of a walk-list row, highlights and selects that row. It then opens
 * GeoMapActivity with a title built from the time label plus AppConfig.errorText, coordinates
 * "0.000", File "P", an empty address and User_Track "2".
 */
package app.listeners;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.lorlevia.GeoMapActivity;

public final class MapLinkLongClickListener implements View.OnLongClickListener {
    public final WalkListAdapter item;
    public final TextView linkView;
    public final int itemIndex;

    public MapLinkLongClickListener(WalkListAdapter adapter, TextView textView, int i) {
        this.item = adapter;
        this.linkView = textView;
        this.itemIndex = i;
    }

    @Override
    public final boolean onLongClick(View view) {
        WalkListAdapter item = this.item;
        TextView label = this.linkView;
        int itemIndex = this.itemIndex;
        item.highlightItem(label, itemIndex);
        item.selectWalk(itemIndex);
        Intent intent = new Intent();
        intent.setClass(view.getContext(), GeoMapActivity.class);
        intent.putExtra("Title", AppConfig.formatLabel(AppConfig.getTimeLabel()) + AppConfig.errorText);
        intent.putExtra("Lat", "0.000");
        intent.putExtra("Lon", "0.000");
        intent.putExtra("File", "P");
        intent.putExtra("Adr", "");
        intent.putExtra("User_Track", "2");
        view.getContext().startActivity(intent);
        // Returning true consumes the long press, so no click follows it.
        return true;
    }
}
