/*
 * Holds route, path, road and list group/item indexes, each starting at -1.
 */
package tianditu.com.UiRoute.Adapter;

public class RouteGroupID {
	public int mRouteID = -1;
	public int mPathID = -1;
	public int mRoadID = -1;

	public int mListGroupID = -1;
	public int mListItemID = -1;
}
