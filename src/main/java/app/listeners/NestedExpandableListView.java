package app.listeners;

import android.content.Context;
import android.widget.ExpandableListView;

/**
 * ExpandableListView placed inside a group of another list: it measures at its full height, so
 * all its rows show without a scroll of its own.
 */
public final class NestedExpandableListView extends ExpandableListView {

    public NestedExpandableListView(Context context) {
        super(context);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST));
    }
}
