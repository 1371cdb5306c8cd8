/*
 * Refreshes one row of an ExpandableListView in place through UiExpandableListAdapter without
 * rebuilding the list. A pos of -1 targets the group row, and any other pos targets that child. It
 * returns true once the row is found in the visible range, even if its view is null, and false
 * when the row is off screen.
 */
package tianditu.com.CtrlBase;

import android.view.View;
import android.widget.ExpandableListView;

public class UtilCtrlList {

	
	/**
	 * 更新ExpandableListView可视的某个Item
	 * @param listView
	 * @param adapter
	 * @param group 组索引
	 * @param pos 子索引
	 * @return
	 */
	public static boolean getExpandableListItem(ExpandableListView listView, UiExpandableListAdapter adapter, int group, int pos) {
        int firstVis = listView.getFirstVisiblePosition();
        int lastVis = listView.getLastVisiblePosition();
        // Flat positions from first to last visible, inclusive, are scanned. Children are indexed
        // from the first visible row, so with firstVis 12 position 15 maps to child 3.
        for (int i = firstVis; i <= lastVis; ++i) {
        	long flagPos = listView.getExpandableListPosition(i);
        	int packedType = ExpandableListView.getPackedPositionType(flagPos);
        	if (packedType == ExpandableListView.PACKED_POSITION_TYPE_CHILD) {
        		int groupPosition = ExpandableListView.getPackedPositionGroup(flagPos);
        		int childPosition = ExpandableListView.getPackedPositionChild(flagPos);
        		if (group == groupPosition && pos == childPosition) {
                    View convertView = listView.getChildAt(i - firstVis);
                    if (convertView != null) {
                    	adapter.updateChildView(groupPosition, childPosition, convertView);
                    }
                    return true;
        		}
        	} else if (packedType == ExpandableListView.PACKED_POSITION_TYPE_GROUP) {
        		int groupPosition = ExpandableListView.getPackedPositionGroup(flagPos);
        		if (group == groupPosition && pos == -1) {
                    View convertView = listView.getChildAt(i - firstVis);
                    if (convertView != null) {
                    	// The group's current expanded state is passed so the adapter can draw the
                    	// matching indicator.
                    	boolean groupExpanded = listView.isGroupExpanded(group);
                    	adapter.updateGroupView(groupPosition, groupExpanded, convertView);
                    }
                    return true;
        		}
        	}
        }
        return false;
	}
}
