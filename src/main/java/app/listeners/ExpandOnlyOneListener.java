/*
 * Lets only one group of the nested list stay expanded: each expansion of a different group
 * collapses the one recorded before, then stores the new position here and in the owning
 * TrackListAdapter.
 */
package app.listeners;

import android.widget.ExpandableListView;

/**
 * Listener pour n'avoir qu'un seul groupe d'une ExpandableListView ouvert à la fois.
 */
public final class ExpandOnlyOneListener implements ExpandableListView.OnGroupExpandListener {
    public final TrackListAdapter adapter;
    public int expandedGroup;
    public final NestedExpandableListView listView;

    public ExpandOnlyOneListener(TrackListAdapter adapter, NestedExpandableListView expListView) {
        this.adapter = adapter;
        this.listView = expListView;
        // -1 means no group has been expanded yet.
        expandedGroup = -1;
    }

    @Override
    public final void onGroupExpand(int groupPosition) {
        adapter.expandedGroup = groupPosition;
        if (groupPosition != expandedGroup) {
            listView.collapseGroup(expandedGroup);
        }

        expandedGroup = groupPosition;
    }

}
