/*
 * Describes a driving route request: start and end from the parent path, an ordered list of at
 * most four mid points, and a route style. Callers fill it with addMidPoint and setRouteType,
 * RouteProtocol turns it into a query string through getRequest, and RouteResult reads the
 * drag-point count. Nodes of type 3 are drag points, limited to two, and clearCtrlPoints strips
 * them while keeping the other mid points.
 */
package com.fenvalio.engine.RoutePlan;

import com.fenvalio.engine.RouteInfo.RouteNode;
import com.fenvalio.engine.RouteInfo.RoutePath;

import java.util.ArrayList;
import java.util.List;

public class RoutePathDrive extends RoutePath {
	public static final int TYPE_FASTEST = 0; // 最快路线
	public static final int TYPE_SHORTEST = 1; // 最短路线
	public static final int TYPE_NOTFREEWAY = 2;// 不走高速
	public static final int TYPE_HIGHWAY = 3;

	/**
	 * 途经点
	 */
	private List<RouteNode> mMidPoints = null;
	/**
	 * Sent as the style parameter of the request.
	 */
	private int mRouteType = 0;
	private float mGPSDirect = -1;
	private float mGPSSpeed = -1;
	final int MAX_MIDPOINT_COUNT;
	final int MAX_DRAGPOINT_COUNT;

	public RoutePathDrive() {
		MAX_MIDPOINT_COUNT = 4;
		MAX_DRAGPOINT_COUNT = 2;
		mMidPoints = new ArrayList<RouteNode>();
	}

	/**
	 * The copy gets its own list, so adding or removing points on it leaves this path alone, but
	 * the RouteNode objects are shared; GPS direction and speed stay at -1.
	 */
	public RoutePathDrive Clone() {
		RoutePathDrive newPath = new RoutePathDrive();
		newPath.setStart(getStart());
		newPath.setEnd(getEnd());
		newPath.mMidPoints = new ArrayList<RouteNode>();
		newPath.mMidPoints.addAll(mMidPoints);
		newPath.mRouteType = mRouteType;

		return newPath;
	}

	/**
	 * Builds the path for the way back: start and end swap, and with bMid the mid points are
	 * copied in reverse, so A, B, C becomes C, B, A; without bMid the new path has none.
	 */
	public RoutePathDrive getReurnedPath(boolean bMid) {
		RoutePathDrive newPath = new RoutePathDrive();
		if (bMid) {
			int nCount = mMidPoints.size();
			for (int i = 0; i < nCount; i++) {
				newPath.mMidPoints.add(mMidPoints.get(nCount - 1 - i));
			}
		}
		newPath.setStart(getEnd());
		newPath.setEnd(getStart());

		return newPath;
	}

	/**
	 * Appends query parameters to url; each mid point is written as x,y,type and points are joined
	 * by ';', so two points give mid=x1,y1,t1;x2,y2,t2, and the mid parameter is left out when
	 * there are none.
	 */
	protected String getRequest(String url) {
		String coords = "";
		int count = mMidPoints.size();
		for (int i = 0; i < count; i++) {
			RouteNode node = mMidPoints.get(i);
			coords += node.getX() + "," + node.getY() + "," + node.getNodeType();
			if (i != count - 1) {
				coords += ";";
			}
		}
		url += "orig=" + Double.toString(getStart().getX()) + ","
				+ Double.toString(getStart().getY());
		url += "&dest=" + Double.toString(getEnd().getX()) + ","
				+ Double.toString(getEnd().getY());
		url += "&width=600&height=400";
		if (coords != null && coords.length() > 0) {
			url += "&mid=" + coords;
		}
		url += "&style=" + mRouteType + "&simple=true";

		return url;
	}

	/**
	 * 设置途径点列表
	 */
	public void setMidPoints(List<RouteNode> node) {
		mMidPoints = new ArrayList<RouteNode>();
		mMidPoints.addAll(node);
	}

	/**
	 * 增加途经点
	 */
	public boolean addMidPoint(RouteNode midPoint, int nPos, int nType) {
		boolean bRet = false;
		// 拖拽点类型为 3
		if (nType == 3) {
			// A third drag point is refused before the position and total checks run.
			if (getDragPOICount() >= 2) {
				return bRet;
			}
		}

		int nCount = mMidPoints.size();
		// nPos may equal the size to append at the end; the stored node wraps midPoint together
		// with nType.
		if (nPos >= 0 && nPos <= nCount && nCount < MAX_MIDPOINT_COUNT) {
			mMidPoints.add(nPos, new RouteNode(midPoint, nType));
			bRet = true;
		}

		return bRet;
	}

	/**
	 * 删除途径点
	 */
	public boolean removeMidPoint(int nPos) {
		boolean bRet = false;
		if (nPos >= 0 && nPos < mMidPoints.size()) {
			mMidPoints.remove(nPos);
			bRet = true;
		}

		return bRet;
	}

	/**
	 * 获取途径点列表
	 */
	public List<RouteNode> getMidPoints() {
		return mMidPoints;
	}

	@Override
	public int getPathCount() {
		// Start and end count as two entries, so two mid points give 4.
		return getMidPointsCount() + 2;
	}

	/**
	 * 获取途经点数量
	 */
	public int getMidPointsCount() {
		return (mMidPoints == null ? 0 : mMidPoints.size());
	}

	/**
	 * 清空中间点（起终点除外）
	 */
	public void clearMidPoints() {
		if (mMidPoints != null) {
			mMidPoints.clear();
		}
	}

	public int getDragPOICount() {
		int cnt = 0;
		if (mMidPoints != null) {
			for (int i = 0; i < mMidPoints.size(); i++) {
				if (mMidPoints.get(i).getNodeType() == 3) {
					cnt++;
				}
			}
		}
		return cnt;
	}

	public void clearCtrlPoints() {
		if (mMidPoints == null || mMidPoints.size() <= 0) {
			return;
		}
		// Walking from the end keeps the indexes of entries not yet visited valid while removing.
		for (int i = mMidPoints.size() - 1; i >= 0; i--) {
			if (mMidPoints.get(i).getNodeType() == 3) {
				mMidPoints.remove(i);
			}
		}
	}

	/**
	 * 是否相等
	 */
	@Override
	public boolean equale(RoutePathDrive routePath) {
		// Equal only when the parent fields and route types match and both hold the same mid
		// points in the same order.
		if (super.equale(routePath)
				&& this.getRouteType() == routePath.getRouteType()) {
			int midsize = routePath.getMidPoints().size();
			int favoritemidsize = this.getMidPoints().size();
			if (midsize == favoritemidsize) {
				for (int j = 0; j < midsize; j++) {
					RouteNode poi = routePath.getMidPoints().get(j);
					RouteNode favoritePoi = this.getMidPoints().get(j);
					if (!poi.equale(favoritePoi))
						return false;
				}
				return true;
			}
		}
		return false;
	}

	public int getRouteType() {
		return mRouteType;
	}

	public void setRouteType(int nRouteType) {
		this.mRouteType = nRouteType;
	}

	public void setGPSDirect(float direct) {
		this.mGPSDirect = direct;
	}

	public void setGPSSpeed(float speed) {
		this.mGPSSpeed = speed;
	}

	// 返回不合法路径的序号
	@Override
	public int getInValidPathIO() {
		// Lines up start, mid points and end, then returns the index of the first node whose
		// successor has the same x and y; for start, M, end with M on the end's coordinates the
		// result is 1, and -1 means no neighbours coincide.
		ArrayList<RouteNode> nodes = new ArrayList<RouteNode>();
		int count = mMidPoints.size();
		nodes.add(mStart);
		for (int i = 0; i < count; i++) {
			nodes.add(mMidPoints.get(i));
		}
		nodes.add(mEnd);
		count = count + 2;
		for (int i = 0; i < count - 1; i++) {
			RouteNode iNode = nodes.get(i);
			RouteNode jNode = nodes.get(i + 1);
			if (iNode.getX() == jNode.getX() && iNode.getY() == jNode.getY()) {
				return i;
			}
		}
		return -1;
	}

	/**
	 * With two mid points the path count is 4: index 0 is the start, 1 and 2 the mid points, 3 the
	 * end, and larger indexes give null.
	 */
	public RouteNode getPathNode(int index) {

		if (index == 0) {
			return this.getStart();
		}

		else if (index == getPathCount() - 1) {
			return this.getEnd();
		}

		else if (index - 1 < this.getMidPointsCount()) {

			return this.getMidPoints().get(index - 1);
		}
		return null;
	}

}
