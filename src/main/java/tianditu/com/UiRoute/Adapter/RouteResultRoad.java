/*
 * Builds a flat, travel-ordered index of a planned route for an expandable list. Each entry of
 * mGroupIDList points either at a path node (start, via points, end) or at one road of a route
 * segment. The constructor takes the path and segment lists from the RouteResult and fills the
 * index at once. getGroup resolves an entry to its node or road, and getGroupPosition finds the
 * entry for a given node or road. Groups have no children in this class.
 */
package tianditu.com.UiRoute.Adapter;

import com.fenvalio.engine.RouteInfo.RouteNode;
import com.fenvalio.engine.RoutePlan.RoutePathDrive;
import com.fenvalio.engine.RoutePlan.RouteResult;
import com.fenvalio.engine.RoutePlan.RouteStruct;
import com.fenvalio.engine.RoutePlan.SimpleStruct;

import java.util.ArrayList;

/**
 * brief:路线结果列表
 */
public class RouteResultRoad {
	
	protected RoutePathDrive mRoutePath = null;
	protected ArrayList<RouteStruct> mRouteList = null;
	protected ArrayList<SimpleStruct> mSimpleList = null;
	protected ArrayList<RouteGroupID> mGroupIDList = null;

	public RouteResultRoad(RouteResult route, boolean bSimple) {
		
		mRoutePath = route.getRoutePath();
		
		mRouteList = route.mRouteList;
		mSimpleList = route.mSimpleList;
		mGroupIDList = new ArrayList<RouteGroupID>();
		createRouteID(bSimple);
	}
	
	// 路线的id处理
	protected void createRouteID(boolean bSimple) {
		// Node entries set mPathID, and road entries set route, road, list-group and list-item
		// ids, with list ids counting across segments. A via node follows each segment whose index
		// is below the midpoint count, and an end node closes the list. For example, segments of 3
		// and 2 roads with one midpoint give start, three roads, node 1, two roads, node 2, for
		// eight groups. With bSimple the loop still runs over mRouteList's size, so both lists
		// need one entry per segment.
		mGroupIDList.clear();
		if( (null==mRoutePath) || !isValide() ) {
			return;
		}

		int pathID = 0;
		int listID = 0;
		int itemID = 0;
		int roiteSize = 0;
		RouteGroupID groupID = new RouteGroupID();
		groupID.mPathID = pathID;
		mGroupIDList.add(groupID);
		pathID ++;
		
		RouteStruct routeStruct = null;
		SimpleStruct simpleStruct = null;
		roiteSize = mRouteList.size();		
		
		for( int routeIndex=0; routeIndex<roiteSize; routeIndex++ ) {
		
			int roadSize;
			if( bSimple ) {
				simpleStruct= mSimpleList.get(routeIndex);
				roadSize = simpleStruct.getRoadSize();
			} else {
				routeStruct= mRouteList.get(routeIndex);
				roadSize = routeStruct.getRoadSize();
			}					
			
			for( int i=0; i < roadSize; i++) {
				groupID = new RouteGroupID();
				groupID.mRouteID = routeIndex;
				groupID.mRoadID = i;
				groupID.mListGroupID = listID;
				groupID.mListItemID = itemID;

				mGroupIDList.add(groupID);
				listID++;
				itemID++;
			}
			if( routeIndex < mRoutePath.getMidPointsCount() ) {
				groupID = new RouteGroupID();
				groupID.mPathID = pathID;
				mGroupIDList.add(groupID);
				pathID++;
			}
		}
		
		groupID = new RouteGroupID();
		groupID.mPathID = pathID;
		mGroupIDList.add(groupID);		
	}

	// 是否合法
	public boolean isValide() {
		return (0!=mRouteList.size()) || (0!=mRouteList.size());
	}
	
	/**
	 * Returns null for a position outside the index instead of throwing.
	 */
	public RouteGroupID getRouteID( int groupPosition ) {
		if( (groupPosition<0) || (groupPosition >= mGroupIDList.size()) ) {
			return null;
		}		
		return mGroupIDList.get(groupPosition);
	}	
	

	public int getGroupCount() {
		return mGroupIDList.size();
	}

	public Object getGroup(int groupPosition) {
		Object result = null;
		
		if( null==mRoutePath || !isValide() || groupPosition<0 ) {
			return null;
		}
		
		RouteGroupID groupID = mGroupIDList.get(groupPosition);
		// An entry counts as a node when mPathID is not -1. Otherwise it counts as a road when
		// route and road ids are both set, and any other entry yields null. Roads here always come
		// from mRouteList.
		if( groupID.mPathID != -1  ) {
			result = mRoutePath.getPathNode( groupID.mPathID );
		} else if( (groupID.mRouteID!=-1) && (groupID.mRoadID!=-1) ) {
			RouteStruct routeStruct = mRouteList.get(groupID.mRouteID);
			result = routeStruct.getRoad(groupID.mRoadID);
		}
		
		return result;
	}

	public int getChildrenCount(int groupPosition) {
		return 0;
	}

	public Object getChild(int groupPosition, int childPosition) {
		return null;
	}


	public int getPathCount() {
		return mRoutePath.getPathCount();
	}

	public RouteNode getPathNode(int i) {
		return mRoutePath.getPathNode(i);
	}
	
	/**
	 * Scans the entries in order, matching a node by pathID when that is not -1, else a road by
	 * routeID and roadID. When nothing matches, the counter reaches the group count and -1 is
	 * returned.
	 */
	public int getGroupPosition( int pathID, int routeID, int roadID ) {
		int groupPosition = 0;
		for (int i = 0; i < mGroupIDList.size(); i++) {
			RouteGroupID groupID =  mGroupIDList.get(i);
			if ((pathID!=-1 && groupID.mPathID == pathID) ||
				(routeID!=-1 && roadID!=-1 && groupID.mRouteID == routeID && groupID.mRoadID == roadID)	) {
				break;
			}
			groupPosition++;
		}
		if( groupPosition >= getGroupCount() ) {
			groupPosition = -1;
		}
		return groupPosition;
	}
	
	public int getChildPosition(int pathID, int routeID ,int roadID) {
		return -1;	// 无效，不能转换
	}

}
