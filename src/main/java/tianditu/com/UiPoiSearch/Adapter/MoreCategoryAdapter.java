/*
 * Feeds an expandable list with category groups and their child categories, both supplied through
 * setData. Group rows show the group name with an arrow icon that changes when the group is
 * expanded. Child rows show the category name on a sub-item background. Ids are plain positions
 * and are declared unstable.
 */
package tianditu.com.UiPoiSearch.Adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.TextView;

import com.fenvalio.engine.PoiSearch.PoiCategory.CategoryGroup;
import com.fenvalio.engine.PoiSearch.PoiCategory.CategoryItem;

import java.util.ArrayList;

import tianditu.com.R;

public class MoreCategoryAdapter extends BaseExpandableListAdapter {
	private Context mContext;
	public MoreCategoryAdapter(Context context){
		mContext = context;
	}
	private ArrayList<CategoryGroup> m_ArrMoreCategory = null;
	/**
	 * The list is stored by reference; until it is set, the group count is zero.
	 */
	public void setData(ArrayList<CategoryGroup> data){
		m_ArrMoreCategory = data;
	}
	@Override
	public int getGroupCount() {
		return (m_ArrMoreCategory == null) ? 0 : m_ArrMoreCategory.size();
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		CategoryGroup group = (CategoryGroup) getGroup(groupPosition);
		// A missing group counts as having no children; each present group's mChildList must be
		// non-null.
		return group == null ? 0 : group.mChildList.size();
	}

	@Override
	public Object getGroup(int groupPosition) {
		return  (m_ArrMoreCategory == null)? null :m_ArrMoreCategory.get(groupPosition);
	}

	@Override
	public Object getChild(int groupPosition, int childPosition) {
		CategoryGroup group = (CategoryGroup) getGroup(groupPosition);
		return group == null ? null : group.mChildList.get(childPosition);
	}

	@Override
	public long getGroupId(int groupPosition) {
		return groupPosition;
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		return childPosition;
	}

	@Override
	public boolean hasStableIds() {
		// Ids are only positions, so they are not claimed to survive changes to the data.
		return false;
	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded,
			View convertView, ViewGroup parent) {
		if(convertView == null){
			// Every group row uses this one layout, so any recycled group view can be rebound.
			convertView = View.inflate(mContext, R.layout.ctrllist_group_indicator, null);
		}
		
 		CategoryGroup group = (CategoryGroup) getGroup(groupPosition);
		TextView tv = (TextView)convertView.findViewById(R.id.tx_groupitem);
		tv.setText(group.mStrName);
		// The collapsed icon is the default and is replaced when expanded, so a recycled row never
		// keeps the state of the group it showed before.
		int iconResId = R.drawable.icon_expend_group;
		if(isExpanded)
			iconResId = R.drawable.icon_expend_group_exp;
		tv.setCompoundDrawablesWithIntrinsicBounds(0, 0, iconResId, 0);
		return convertView;
	}

	@Override
	public View getChildView(int groupPosition, int childPosition, boolean isLastChild,
			View convertView, ViewGroup parent) {
		
		if(convertView == null){
			convertView = View.inflate(mContext, R.layout.ctrllist_item, null);
 			// The sub-item background is set once at inflation because every child row uses it.
 			convertView.setBackgroundResource(R.drawable.list_item_sub_selector);
		} 
		
		CategoryItem categoryItem = (CategoryItem) getChild(groupPosition, childPosition);
		TextView tv = (TextView)convertView.findViewById(R.id.item_name_stand);
		tv.setText( categoryItem.mStrName);
		return convertView;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return true;
	}

}
