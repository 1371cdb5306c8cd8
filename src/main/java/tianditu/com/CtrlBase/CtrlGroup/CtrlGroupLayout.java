/*
 * Stacks the item views of one or more `CtrlGroupItem` groups vertically and styles them as
 * rounded groups. `addGroup` must run before `update`, because `update` casts each view's layout
 * params to the `LinearLayout` params that `addView` attached. `update` then sets side margins on
 * every item and optional top and bottom margins, and gives each item a top, middle or bottom
 * background by its place in its group. `getItem` finds an item by its tag across all groups.
 */
package tianditu.com.CtrlBase.CtrlGroup;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import java.util.ArrayList;

import tianditu.com.R;

public class CtrlGroupLayout extends LinearLayout {
	private ArrayList<CtrlGroupItem> mList;

	public CtrlGroupLayout(Context context) {
		super(context);
		onInit();

	}

	public CtrlGroupLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		onInit();
	}

	private void onInit() {
		mList = new ArrayList<CtrlGroupItem>();
	}

	public void addGroup(CtrlGroupItem groupItem) {
		mList.add(groupItem);

		// Views are added in group order, each filling the width and wrapping its height.
		int size = groupItem.mList.size();
		for (int i = 0; i < size; i++) {
			CtrlListItem item = groupItem.mList.get(i);
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
					LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
			addView(item.mView, params);
		}
	}

	public void update(boolean isFirstPadding, boolean isLastPadding) {

		// The same pixel value serves as side, top and bottom margin.
		int padding = getContext().getResources().getDimensionPixelSize(
				R.dimen.list_group_item_marginh);
		int groupSize = mList.size();
		for (int i = 0; i < groupSize; i++) {
			CtrlGroupItem groupItem = mList.get(i);
			int size = groupItem.mList.size();
			for (int j = 0; j < size; j++) {
				CtrlListItem item = groupItem.mList.get(j);
				LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) item.mView
						.getLayoutParams();

				// The first item of every group, not just the first group, gets the top margin
				// when requested. For example, with two groups of two and `isFirstPadding` true,
				// items 0 and 2 have a top margin.
				if (j == 0) {
					if (isFirstPadding)
						params.setMargins(padding, padding, padding, 0);
					else
						params.setMargins(padding, 0, padding, 0);
				} else if (i == groupSize - 1 && j == size - 1) {
					if (isLastPadding)
						params.setMargins(padding, 0, padding, padding);
					else
						params.setMargins(padding, 0, padding, 0);
				} else
					params.setMargins(padding, 0, padding, 0);

				// Backgrounds are chosen by position within the group alone, independent of the
				// padding flags.
				if (j == 0) {
					item.mView
							.setBackgroundResource(R.drawable.listitem_group_top);
				} else if (j == size - 1) {
					item.mView
							.setBackgroundResource(R.drawable.listitem_group_bottom);
				} else {
					item.mView
							.setBackgroundResource(R.drawable.listitem_group_mid);
				}

			}
		}
	}

	/**
	 * Searches groups and items in insertion order and returns the first item whose tag matches,
	 * so with duplicate tags the earliest wins. It returns null when no item matches.
	 */
	public CtrlListItem getItem(int tag) {
		int groupSize = mList.size();
		for (int i = 0; i < groupSize; i++) {
			CtrlGroupItem groupItem = mList.get(i);
			int size = groupItem.mList.size();
			for (int j = 0; j < size; j++) {
				CtrlListItem item = groupItem.mList.get(j);
				if (item.mTag == tag)
					return item;
			}
		}

		return null;
	}

}
