/*
 * Presents search-result counts by district in an expandable list, built once from the groups of a
 * PoiStatistics. A group with city code 0 is drawn as a plain text heading. Other groups show
 * their name with a result count and an icon, and their child districts appear as rows with the
 * same name-and-count text. The two group kinds use layouts chosen only at inflation, so
 * getGroupType and getGroupTypeCount let the list recycle each kind separately.
 */
package tianditu.com.UiPoiSearch.Adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.TextView;

import com.fenvalio.engine.PoiSearch.PoiStatistics;
import com.fenvalio.engine.PoiSearch.PoiStatistics.SearchDistrict;

import java.util.ArrayList;

import tianditu.com.R;

public class MoreCityAdapter extends BaseExpandableListAdapter{
	/**
	 * GROUP_TYPE_TEXT marks heading groups and GROUP_TYPE_PROVINCE counted groups;
	 * getGroupTypeCount returns 2 to match.
	 */
	public static final int GROUP_TYPE_TEXT = 0;
	public static final int GROUP_TYPE_PROVINCE = 1;
	private ArrayList<SearchDistrict> mItems = null;
	private Context mContext;
	
	public MoreCityAdapter(Context context,PoiStatistics statistics){
		mContext = context;
		onLoadData(statistics);
	}
	private void onLoadData(PoiStatistics statistics)  {
		// The group list is taken once, in the constructor; no method replaces it later.
		mItems = statistics.getGroups();		
	}
	
	@Override
	public int getGroupCount() {
		return (mItems == null) ? 0 : mItems.size();
	}
	@Override
	public int getChildrenCount(int groupPosition) {
		SearchDistrict district = (SearchDistrict) getGroup(groupPosition);
		// A group whose mChild is null counts as having no children, so it has nothing to expand.
		return (district == null || district.mChild == null)? 0 : district.mChild.size();
	}

	@Override
	public Object getGroup(int groupPosition) {
		return  (mItems == null)? Integer.valueOf(0):mItems.get(groupPosition);
	}

	@Override
	public Object getChild(int groupPosition, int childPosition) {
		SearchDistrict district = (SearchDistrict) getGroup(groupPosition);
		return (district == null || district.mChild == null)? null : district.mChild.get(childPosition);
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
		return false;
	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
		int type = getGroupType(groupPosition);
		if(convertView == null){
			// The layout is picked by type only here, and per-type recycling keeps a heading view
			// from being reused for a counted row.
			if(type == GROUP_TYPE_TEXT)
				convertView = View.inflate(mContext, R.layout.ctrllist_group, null);
			else
				convertView = View.inflate(mContext, R.layout.ctrllist_group_indicator, null);
		}
		
		TextView tv = (TextView)convertView.findViewById(R.id.tx_groupitem);
		SearchDistrict district = (SearchDistrict) getGroup(groupPosition);
		if(type == GROUP_TYPE_TEXT)
			tv.setText(district.mCityName);
		else{
			// A district named X with 12 results shows as "X(12)".
			tv.setText(district.mCityName+"("+district.mPoiSize+")");
			int iconResId = R.drawable.icon_search;
			// Groups without children get the search icon instead of an arrow; groups with
			// children show the expanded or collapsed arrow.
			if(district.mChild != null && district.mChild.size() > 0){
				iconResId = R.drawable.icon_expend_group;
				if(isExpanded)
					iconResId = R.drawable.icon_expend_group_exp;
			}
			tv.setCompoundDrawablesWithIntrinsicBounds(0, 0, iconResId, 0);
		}
		return convertView;
	}

	@Override
	public View getChildView(int groupPosition, int childPosition, boolean isLastChild,
			View convertView, ViewGroup parent) {
		
		if(convertView == null){
			convertView = View.inflate(mContext, R.layout.ctrllist_item, null);
			// The background and search icon are set once at inflation because every child row
			// uses them.
			convertView.setBackgroundResource(R.drawable.list_item_sub_selector);
			TextView tv = (TextView)convertView.findViewById(R.id.item_name_stand);
			tv.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.icon_search, 0);
		}
		SearchDistrict city = (SearchDistrict) getChild(groupPosition, childPosition);
		
		TextView tv = (TextView)convertView.findViewById(R.id.item_name_stand);
		String text = city.mCityName + "(" + city.mPoiSize+ ")" ;
		tv.setText(text);
		return convertView;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return true;
	}

	@Override
	public int getGroupType(int groupPosition) {
		SearchDistrict district = (SearchDistrict) getGroup(groupPosition);

		// City code 0 selects the heading style; any other code selects the counted style with an
		// icon.
		return (district.mCityCode == 0)? GROUP_TYPE_TEXT : GROUP_TYPE_PROVINCE ;
	}
	
	@Override
	public int getGroupTypeCount() {
		return 2;
	}
}
