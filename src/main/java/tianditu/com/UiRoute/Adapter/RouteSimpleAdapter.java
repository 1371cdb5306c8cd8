/*
 * Feeds a route result into an expandable list. setRoute picks a RouteResultRoad or, when the
 * result has a simple form, a RouteResultSimple, both held in the same field. Counts, groups,
 * children and position lookups are passed on to that object. Group rows come in two layouts, a
 * point row and a road row, chosen by the -1 markers in each group's RouteGroupID, and child rows
 * are roads. setRoute must run before the list asks for anything but the group count.
 */
package tianditu.com.UiRoute.Adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;

import com.fenvalio.engine.RouteInfo.RouteNode;
import com.fenvalio.engine.RoutePlan.RoadStruct;
import com.fenvalio.engine.RoutePlan.RouteResult;
import com.fenvalio.engine.RoutePlan.SimpleItem;

import tianditu.com.R;

public class RouteSimpleAdapter extends BaseExpandableListAdapter {
	private Context mContext = null;
	private RouteResultRoad mRouteGroup = null;
	private View.OnClickListener mListener = null;
	
	public static final int GROUP_TYPE_POI = 0;
	public static final int GROUP_TYPE_ROAD = 1;
	
	public RouteSimpleAdapter(Context c, View.OnClickListener listener) {
		mContext = c;
		mListener = listener;
	}
	
	//路径回调
	public void setRoute(RouteResult routeInfo) {
		boolean bSimple = routeInfo.hasSimple();
		if(bSimple == false) {
			mRouteGroup = new RouteResultRoad(routeInfo, bSimple);
		} else {
			mRouteGroup = new RouteResultSimple(routeInfo, bSimple);
		}
	}
		
	//获取路径ID	
	public RouteGroupID getRouteID(int groupPosition) {
		return mRouteGroup.getRouteID(groupPosition);
	}
	
	//获取相应ID的index	
	public int getGroupPosition(int nPathID, int nRouteID, int nRoadID) {
		return mRouteGroup.getGroupPosition(nPathID, nRouteID, nRoadID);
	}
	
	//获取道路PoiID的index
	public int getChildPosition(int nPathID, int nRouteID, int nRoadID) {
		return mRouteGroup.getChildPosition(nPathID, nRouteID, nRoadID);
	}
	
	@Override
	public Object getChild(int groupPosition, int childPosition) {
		return mRouteGroup.getChild(groupPosition, childPosition);
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		return 0;
	}

	@Override
	public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
		if(convertView == null) {
			convertView = View.inflate(mContext, R.layout.route_result_item, null);
		}

		RouteGroupID id = mRouteGroup.mGroupIDList.get(groupPosition);
		RoadStruct road = (RoadStruct)getChild(groupPosition, childPosition);
		// Children carry a road number offset by the group's first item index, e.g. mListItemID 5
		// and childPosition 2 give road 7.
		int nRoadID = id.mListItemID + childPosition;
		RouteItem.onRoadView(mContext, convertView, nRoadID, road);
		return convertView;
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		return mRouteGroup.getChildrenCount(groupPosition);
	}

	@Override
	public Object getGroup(int groupPosition) {
		return mRouteGroup.getGroup(groupPosition);
	}

	@Override
	public int getGroupCount() {
		// Before setRoute the null check reports zero groups, so the list asks nothing further;
		// the other overrides dereference mRouteGroup without such a check.
		return mRouteGroup == null ? 0 : mRouteGroup.getGroupCount();
	}
	
	@Override
	public long getGroupId(int groupPosition) {
		return 0;
	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) { 
		// The type decides the layout; because getGroupTypeCount reports two types, the list hands
		// back only a recycled view of the same type, so a reused convertView already has the
		// right layout.
		int type = getGroupType(groupPosition);
		if(convertView == null) {
			if(type == GROUP_TYPE_POI) {
				convertView = View.inflate(mContext, R.layout.route_result_poi, null);
			} else {
				convertView = View.inflate(mContext, R.layout.route_result_group, null);
			}
		}
		
		RouteGroupID groupID = mRouteGroup.getRouteID(groupPosition);
		Object obj = getGroup(groupPosition);
		// A missing id or group object leaves the inflated or recycled row unfilled.
		if(groupID == null || obj == null) {
			return convertView;
		}
		
		// A set path id marks a point row, matching GROUP_TYPE_POI in getGroupType; road rows need
		// both route and road ids.
		if(groupID.mPathID != -1) {
			// poi item
			RouteNode routePoi = (RouteNode)obj;
			int pathCount = mRouteGroup.getPathCount();
			RouteItem.onGroupPoi(mContext, convertView, groupID.mPathID, pathCount, routePoi);
		} else if(groupID.mRouteID != -1 && groupID.mRoadID != -1) {
			// 如果是简易模式
			if(obj.getClass().equals(SimpleItem.class)) {
				SimpleItem item = (SimpleItem)obj;
				RouteItem.onGroupSimple(mContext, convertView, isExpanded, groupPosition, groupID, item, mListener);
			} 
			// 如果是非简易模式
			else if(obj.getClass().equals(RoadStruct.class)) {
				RoadStruct road = (RoadStruct)obj;
				RouteItem.onGroupRoad(mContext, convertView, groupPosition, groupID, road);
			}
		}
		
		return convertView;
	}

	@Override
	public boolean hasStableIds() {
		return false;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return true;
	}

	@Override
	public int getGroupTypeCount() {
		return 2;
	}

	@Override
	public int getGroupType(int groupPosition) {
		RouteGroupID groupID = mRouteGroup.getRouteID(groupPosition);
		// Any group without a complete road id, including a null id, counts as a point row, e.g.
		// mPathID -1, mRouteID 2, mRoadID -1 gives GROUP_TYPE_POI.
		if(groupID == null || groupID.mPathID != -1 || groupID.mRouteID == -1 || groupID.mRoadID == -1) {
			return GROUP_TYPE_POI;
		}
		
		return GROUP_TYPE_ROAD;
	}

}
