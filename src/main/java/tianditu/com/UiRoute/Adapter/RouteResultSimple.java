/*
 * Indexes the route with grouped SimpleItems in place of single roads, and each group expands into
 * the detailed RoadStruct entries it covers. createRouteID lays out start, simple items, via nodes
 * and end in travel order. getGroup resolves an item from mSimpleList, while getChildrenCount and
 * getChild map child positions onto roads of the matching mRouteList segment, using the item's
 * start number. getGroupPosition and getChildPosition turn a road's route and road ids back into
 * list positions.
 */
package tianditu.com.UiRoute.Adapter;

import com.fenvalio.engine.RoutePlan.RoadStruct;
import com.fenvalio.engine.RoutePlan.RouteResult;
import com.fenvalio.engine.RoutePlan.RouteStruct;
import com.fenvalio.engine.RoutePlan.SimpleItem;
import com.fenvalio.engine.RoutePlan.SimpleStruct;

public class RouteResultSimple extends RouteResultRoad {

	public RouteResultSimple(RouteResult route, boolean bSimple) {
		super(route, bSimple);
	}

	@Override
	protected void createRouteID(boolean bSimple) {
		// Runs from the parent constructor and appends to mGroupIDList in the same layout as the
		// parent. Here, though, each list-item id is the running count of roads before the item.
		// For example, items covering 3 and 2 roads get mListItemID 0 and 3.
		if ((null == mRoutePath) || !isValide()) {
			return;
		}
		int pathID = 0;
		RouteGroupID groupID = new RouteGroupID();
		groupID.mPathID = pathID;
		mGroupIDList.add(groupID);
		pathID++;

		SimpleStruct simpleStruct = null;
		SimpleItem simpleItem = null;

		int listID = 0;
		int itemID = 0;
		int roiteSize = mSimpleList.size();
		for (int routeIndex = 0; routeIndex < roiteSize; routeIndex++) {
			simpleStruct = mSimpleList.get(routeIndex);
			int simpleSize = simpleStruct.getSimpleSize();
			for (int i = 0; i < simpleSize; i++) {
				simpleItem = simpleStruct.getSimple(i);

				groupID = new RouteGroupID();
				groupID.mRouteID = routeIndex;
				groupID.mRoadID = i;
				groupID.mListGroupID = listID;
				groupID.mListItemID = itemID;

				mGroupIDList.add(groupID);
				listID++;
				itemID += simpleItem.getRoadSize();
			}
			if (routeIndex < mRoutePath.getMidPointsCount()) {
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

	@Override
	public boolean isValide() {
		return super.isValide() && (0 != mSimpleList.size());
	}

	@Override
	public Object getGroup(int groupPosition) {
		Object result = null;
		if ((null == mRoutePath) || !isValide() || groupPosition < 0) {
			return null;
		}
		RouteGroupID groupID = mGroupIDList.get(groupPosition);
		if (groupID.mPathID != -1) {
			result = mRoutePath.getPathNode(groupID.mPathID);
		} else if ((groupID.mRouteID != -1)
				&& (groupID.mRoadID != -1)) {
			SimpleStruct simpleStruct = mSimpleList.get(groupID.mRouteID);
			result = simpleStruct.getSimple(groupID.mRoadID);
		}
		return result;
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		int size = 0;
		RouteGroupID groupID = mGroupIDList.get(groupPosition);
		if (groupID.mPathID == -1 && groupID.mRouteID != -1
				&& groupID.mRoadID != -1) {
			SimpleItem simpleItem = (SimpleItem) getGroup(groupPosition);
			size = simpleItem.getRoadSize();
		}
		return size;
	}

	@Override
	public Object getChild(int groupPosition, int childPosition) {
		RouteGroupID groupID = mGroupIDList.get(groupPosition);
		SimpleItem simpleItem = (SimpleItem) getGroup(groupPosition);
		int roadID = simpleItem.getStartNum() + childPosition;
		RouteStruct routeStruct = mRouteList.get(groupID.mRouteID);
		RoadStruct roadStruct = routeStruct.getRoad(roadID);

		return roadStruct;
	}

	@Override
	public int getGroupPosition(int pathID, int routeID, int roadID) {
		int groupPosition = 0;
		int groupID = -1;
		for (int i = 0; i < mGroupIDList.size(); i++) {
			RouteGroupID data = mGroupIDList.get(i);
			if (pathID != -1 && data.mPathID == pathID) {
				groupID = groupPosition;
				break;
			}
			if (routeID != -1 && roadID != -1 && data.mRouteID == routeID) {
				int childRoadID = 0;
				SimpleStruct simpleStruct = mSimpleList.get(routeID);
				for (int j = 0; j < simpleStruct.getSimpleSize(); j++) {
					SimpleItem simpleItem = simpleStruct.getSimple(j);
					if (roadID >= childRoadID
							&& roadID < childRoadID + simpleItem.getRoadSize()) {
						return groupPosition;
					}
					childRoadID += simpleItem.getRoadSize();
					groupPosition++;
				}
			}
			groupPosition++;
		}
		return groupID;
	}

	@Override
	public int getChildPosition(int pathID, int routeID, int roadID) {
		int childID = -1;
		for (int i = 0; i < mGroupIDList.size(); i++) {
			RouteGroupID data = mGroupIDList.get(i);
			if (pathID != -1 && data.mPathID == pathID) {
				break;
			}
			if (routeID != -1 && roadID != -1 && data.mRouteID == routeID) {
				int childRoadID = 0;
				SimpleStruct simpleStruct = mSimpleList.get(routeID);
				for (int j = 0; j < simpleStruct.getSimpleSize(); j++) {
					SimpleItem simpleItem = simpleStruct.getSimple(j);
					if (roadID >= childRoadID
							&& roadID < childRoadID + simpleItem.getRoadSize()) {
						return roadID - childRoadID;
					}
					childRoadID += simpleItem.getRoadSize();
				}
			}
		}
		return childID;
	}

}
