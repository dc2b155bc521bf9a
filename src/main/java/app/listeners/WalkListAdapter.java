/*
 * Expandable list adapter whose group titles also key the child map; group rows are inflated and
 * coloured, while child rows are only logged and the given view is returned. Taps and long presses
 * on a header go to TrackClickListener and MapLinkLongClickListener, which receive this adapter.
 * selectWalk turns a group position into an index into walkNames through the stored offsets and
 * writes the chosen walk, direction and labels into AppConfig, while highlightItem keeps one
 * highlighted header through selectedView and selectedPosition.
 */
package app.listeners;

import android.content.Context;
import android.graphics.Color;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.TextView;

import com.lorlevia.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;

/**
 * Custom adapter for displaying a mapping of any parent items with child items.
 */
public final class WalkListAdapter extends BaseExpandableListAdapter {
    // Parent items
    public final List<String> groups;

    // Child items list mapped to each parent item
    public final Map<String, List<String>> childrenByGroup;

    // Currently selected child view (and its position) for highlight toggling
    public TextView selectedView = null;
    /**
     * selectedPosition starts at 0, and its parity decides which colour the previous header gets
     * back.
     */
    public int selectedPosition = 0, selectedGroup;

    // Walk list offsets and variant configuration
    public final short[] offsets;

    /**
     * walkNames is indexed by group position plus the offsets, not by group position alone.
     */
    public final ArrayList<String> walkNames;
    public final int variant, offsetCount;
    public int walkIndex;

    public WalkListAdapter(List<String> groupTitles, HashMap<String, List<String>> content,
                           ArrayList<String> walkList, short[] walkOffsets, int offsetCount) {
        this.groups = groupTitles;
        this.childrenByGroup = content;

        this.offsetCount = offsetCount;
        selectedGroup = 0;

        this.walkNames = walkList;
        // variant is set to 2 here, so selectWalk sets accMode and armed to true.
        this.variant = 2;
        offsets = new short[8];
        // Exactly eight offsets are copied, so walkOffsets needs at least eight entries or an
        // IndexOutOfBoundsException is thrown; selectWalk reads only the first offsetCount of
        // them.
        System.arraycopy(walkOffsets, 0, offsets, 0, 8);
        walkIndex = 0;
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        // A group title missing from the map gives null, and requireNonNull then throws
        // NullPointerException.
        List<String> items = childrenByGroup.get(groups.get(groupPosition));
        Objects.requireNonNull(items);
        return items.get(childPosition);
    }

    @Override
    public long getChildId(int groupPosition,
                           int childPosition) {

        return childPosition;
    }

    @Override
    public View getChildView(int groupPosition, final int childPosition,
                             boolean isLastChild, View convertView, ViewGroup parent) {
        Log.e("SLOPE", "getChildView : " + isLastChild + " - walk : " + groupPosition + " - menu : " + childPosition + " - Walk : " + AppConfig.targetDir);
        return convertView;
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        // Any failure, such as an out-of-range position or a title with no child list, counts as
        // zero children.
        try {
            List<String> items = childrenByGroup.get(groups.get(groupPosition));
            Objects.requireNonNull(items);
            return items.size();
        } catch (Exception ignored) {
        }
        return 0;
    }

    @Override
    public Object getGroup(int groupPosition) {
        return groups.get(groupPosition);
    }

    @Override
    public int getGroupCount() {
        return groups.size();
    }

    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded,
                             View convertView, ViewGroup parent) {
        String headerTitle = (String) getGroup(groupPosition);
        // Only a fresh row is inflated; a recycled convertView is reused and relabelled.
        if (convertView == null) {
            LayoutInflater infalInflater = (LayoutInflater) parent.getContext()
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            if (infalInflater != null) {
                convertView = infalInflater.inflate(R.layout.layout_list_walk,
                        parent, false);
            }
        }

        Objects.requireNonNull(convertView);
        TextView lblListHeader = convertView
                .findViewById(R.id.lblListHeader);
        lblListHeader.setText(headerTitle);
        int screenWidthPx = convertView.getResources().getDisplayMetrics().widthPixels;
        int screenHeightPx = convertView.getResources().getDisplayMetrics().heightPixels;
        // Text size changes only when displayMode is not 0: portrait uses 10 dp when hrZone is 0
        // and 15 otherwise, landscape 12 and 18.
        if (screenHeightPx > screenWidthPx) {
            // Portrait orientation adjustments
            if (AppConfig.displayMode != 0) {
                lblListHeader.setTextSize(TypedValue.COMPLEX_UNIT_DIP,
                        (AppConfig.hrZone == 0) ? 10 : 15);
            }
        } else {
            if (AppConfig.displayMode != 0) {
                lblListHeader.setTextSize(TypedValue.COMPLEX_UNIT_DIP,
                        (AppConfig.hrZone == 0) ? 12 : 18);
            }
        }

        // Collapsed rows alternate white for even and cyan for odd positions, and an expanded row
        // is yellow on dark gray, the same scheme highlightItem uses.
        if (!isExpanded) {
            lblListHeader.setTextColor((groupPosition % 2 != 0) ? Color.CYAN : Color.WHITE);
            lblListHeader.setBackgroundColor(Color.TRANSPARENT);
        } else {
            lblListHeader.setTextColor(Color.YELLOW);
            lblListHeader.setBackgroundColor(Color.DKGRAY);
        }

        // Listeners are attached on every bind because rows are recycled across positions.
        lblListHeader.setOnLongClickListener(new MapLinkLongClickListener(this, lblListHeader, groupPosition));
        lblListHeader.setOnClickListener(new TrackClickListener(this, lblListHeader, groupPosition));
        return convertView;
    }

    @Override
    public boolean hasStableIds() {
        return true;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }

    // Toggles highlight on the tapped view and remembers position
    public void highlightItem(TextView view, int position) {
        // editFlag ends true only when the tapped view becomes highlighted.
        AppConfig.editFlag = false;
        // If a different view was selected before, it gets its normal colour back from the old
        // position's parity.
        if (selectedPosition % 2 != 0) {
            if (selectedView != null && selectedView != view) {
                selectedView.setTextColor(Color.CYAN);
                selectedView.setBackgroundColor(Color.TRANSPARENT);
            }
        } else {
            if (selectedView != null && selectedView != view) {
                selectedView.setTextColor(Color.WHITE);
                selectedView.setBackgroundColor(Color.TRANSPARENT);
            }
        }

        // A white or cyan view counts as unselected and is highlighted; any other colour, such as
        // the yellow of a selected view, is reset by the new position's parity, so tapping the
        // same view twice toggles it.
        if (view.getCurrentTextColor() == Color.CYAN
                || view.getCurrentTextColor() == Color.WHITE) {
            view.setTextColor(Color.YELLOW);
            view.setBackgroundColor(Color.DKGRAY);
            AppConfig.editFlag = true;
        } else {
            if (position % 2 != 0) {
                view.setTextColor(Color.CYAN);
            } else {
                view.setTextColor(Color.WHITE);
            }
            view.setBackgroundColor(Color.TRANSPARENT);
        }

        selectedView = view;
        selectedPosition = position;
    }

    public void selectWalk(int walkNumber) {
        if (groups.get(walkNumber).endsWith("⇅")) {
            AppConfig.directionCode = 1;
        } else {
            AppConfig.directionCode = 3;
        }
        walkIndex = walkNumber;
        selectedGroup = walkNumber;
        // walkIndex is walkNumber plus the first offsetCount offsets: walkNumber 2 with offsets 3
        // and 1 and offsetCount 2 gives 6; an offsetCount above 8 throws
        // ArrayIndexOutOfBoundsException.
        for (int i = 0; i < offsetCount; i++) {
            walkIndex += offsets[i];
        }

        // The English lower-case name becomes targetDir, while the device name keeps the original
        // case.
        String listWalk = walkNames.get(walkIndex);
        String walk = listWalk.toLowerCase(Locale.ENGLISH);

        AppConfig.busy2 = false;
        AppConfig.targetDir = walk;
        // A title ending in ⇅ gives the label " AR⇅", and any other title gives " TS↺".
        AppConfig.errorText = groups.get(selectedGroup).endsWith("⇅")
                ? " AR⇅"
                : " TS↺";
        AppConfig.setDeviceName(walkNames.get(walkIndex));

        AppConfig.resetFlags();

        if (variant == 1) {
            AppConfig.accMode = false;
            AppConfig.armed = false;
            AppConfig.directionCode = 1;
            AppConfig.setReferenceLabel("REF");
        } else {
            AppConfig.accMode = true;
            AppConfig.armed = true;
        }

        // countO is 2 for ⇅ titles and 1 otherwise, and the final directionCode follows it: 1 for
        // ⇅ titles, 3 for the rest.
        if (groups.get(selectedGroup).endsWith("⇅")) {
            AppConfig.countO = 2;
        } else {
            AppConfig.countO = 1;
        }
        if (AppConfig.countO == 1) {
            AppConfig.directionCode = 3;
        } else {
            AppConfig.directionCode = 1;
        }
        // The track map and the graphs read the chosen track as a choice on the map leaves it.
        AppConfig.filePath = AppConfig.buildFilePath(AppConfig.directionCode);
        // initialPhase is the time label followed by " TS↺" when countO is 1 and " AL↑" otherwise.
        AppConfig.initialPhase = AppConfig.getTimeLabel() + (AppConfig.countO == 1 ? " TS↺" : " AL↑");
        AppConfig.notes = AppConfig.getRegionDir();
    }
}
