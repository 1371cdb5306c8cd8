/*
 * Holds the reply of one driving route request: the requested path, summary, detailed routes,
 * simple guidance lists and raw route data. RouteResultParser fills it and computeTurnIndex then
 * prepares each route's turn indexes; getBound and getTouchRouteID work on the routes' point
 * lists, the latter in screen pixels through a Projection.
 */
package com.fenvalio.engine.RoutePlan;

import android.graphics.Point;
import android.graphics.Rect;

import com.fenvalio.android.maps.GeoBound;
import com.fenvalio.android.maps.Projection;
import com.fenvalio.engine.PoiSearch.PosInfo;
import com.fenvalio.engine.PoiSearch.PosInfos;
import com.fenvalio.engine.RouteInfo.RouteSummaryInfo;

import java.util.ArrayList;

public class RouteResult {
	private byte[] mRouteData;
	private RoutePathDrive mRoutePath = null;
	public ArrayList<RouteStruct> mRouteList = null;
	public ArrayList<SimpleStruct> mSimpleList = null;
	private RouteSummaryInfo mSummaryInfo;

	public RouteResult() {
		mRoutePath = new RoutePathDrive();
		mSummaryInfo = new RouteSummaryInfo();
		mRouteList = new ArrayList<RouteStruct>();
		mSimpleList = new ArrayList<SimpleStruct>();
	}

	public void clear() {
		mSummaryInfo.clear();
		mRouteList.clear();
		mSimpleList.clear();
		mRouteData = null;
	}

	public byte[] getRouteData() {
		return mRouteData;
	}

	public void setRouteData(byte[] byData) {
		mRouteData = byData;
	}

	public RoutePathDrive getRoutePath() {
		return mRoutePath;
	}

	public void setRoutePath(RoutePathDrive path) {
		mRoutePath = path;
	}

	public RouteSummaryInfo getSummary() {
		return mSummaryInfo;
	}

	public void setSummary(RouteSummaryInfo info) {
		mSummaryInfo = info;
	}

	/**
	 * True only if at least one simple list exists and every list has items whose guide text is
	 * non-empty; one missing item list or empty guide makes it false.
	 */
	public boolean hasSimple() {
		if (mSimpleList == null || mSimpleList.size() == 0) {
			return false;
		}

		for (SimpleStruct simpleStruct : mSimpleList) {
			if (simpleStruct.mItemList == null) {
				return false;
			}
			for (SimpleItem item : simpleStruct.mItemList) {
				if (item.mGuide == null || item.mGuide.length() == 0) {
					return false;
				}
			}
		}
		return true;
	}

	public boolean isValide() {
		return mRouteList.size() != 0 || mSimpleList.size() != 0;
	}

	public GeoBound getBound() {
		GeoBound theBound = new GeoBound();
		if (mRouteList != null) {
			for (RouteStruct route : mRouteList) {
				GeoBound bound = route.getBound();
				theBound.union(bound);
			}
		}
		return theBound;
	}

	public void computeTurnIndex() {
		if (mRouteList != null) {
			for (RouteStruct route : mRouteList) {
				route.computeTurnIndex();
			}
		}
	}

	/**
	 * Returns the index of the first route with a segment within nRadius pixels of the touch, or
	 * -1, and also -1 while the path holds two or more drag points.
	 */
	public int getTouchRouteID(Projection projection, Point ptTouch, int nRadius) {
		if (isValide() == false || ptTouch == null) {
			return -1;
		}

		RoutePathDrive routePath = getRoutePath();
		if (routePath.getDragPOICount() >= 2) {
			return -1;
		}

		int nCount = mRouteList.size();
		for (int i = 0; i < nCount; i++) {
			RouteStruct struct = mRouteList.get(i);
			int nResult = isLineSelect(projection, struct.getLatLons(), ptTouch, nRadius);
			if (nResult != -1) {
				return i;
			}
		}

		return -1;
	}

	private float getPointDistance(int x1, int y1, int x2, int y2) {
		int x = x1 - x2;
		int y = y1 - y2;
		return (float) Math.sqrt(x * x + y * y);
	}

	/**
	 * a and b are the distances from the point to each segment end, c the segment length; when the
	 * angle at an end is right or obtuse that end is nearest, e.g. segment (0,0)-(4,0) and point
	 * (-3,0) give a=7, b=3, c=4, 49 >= 9+16, so 3.
	 */
	private float pointToLineDistance(int x1, int y1, int x2, int y2, int x, int y) {
		final double eps = 1e-5;
		float dist;
		float a = getPointDistance(x2, y2, x, y);
		if (a <= eps) {
			return 0;
		}

		float b = getPointDistance(x1, y1, x, y);
		if (b <= eps) {
			return 0;
		}

		float c = getPointDistance(x1, y1, x2, y2);
		// A zero-length segment falls back to the distance to its single point.
		if (c <= eps) {
			return a;
		}

		if (a * a >= b * b + c * c) {
			dist = b;
		} else if (b * b >= a * a + c * c) {
			dist = a;
		} else {
			// Otherwise the height over c: for (0,0)-(4,0) and (2,3), a=b≈3.61, l≈5.61, area 6,
			// height 2*6/4 = 3.
			float l = (a + b + c) / 2; // 周长的一半

			float s = (float) Math.sqrt(l * (l - a) * (l - b) * (l - c)); // 海伦公式求面积

			dist = 2 * s / c; // 返回点到线的距离（利用三角形面积公式求高）
		}
		return dist;
	}

	/**
	 * Scans consecutive point pairs in pixels; a box around each segment, widened by nRadius on
	 * every side, rejects far segments before the exact distance check, and the first matching
	 * segment index is returned.
	 */
	private int isLineSelect(Projection projection, PosInfos arrPoint, Point ptPoint, int nRadius) {
		if (arrPoint == null) {
			return -1;
		}
		Rect rcBound = new Rect();
		int nCount = arrPoint.size();
		for (int i = 0; i < nCount - 1; i++) {
			PosInfo ptCur = arrPoint.get(i);
			PosInfo ptNext = arrPoint.get(i + 1);
			Point ptPixCur = projection.toPixels(ptCur.getPoint(), null);
			Point ptPixNext = projection.toPixels(ptNext.getPoint(), null);
			if (ptPixCur.x < ptPixNext.x) {
				rcBound.left = ptPixCur.x;
				rcBound.right = ptPixNext.x;
			} else {
				rcBound.left = ptPixNext.x;
				rcBound.right = ptPixCur.x;
			}
			if (ptPixCur.y < ptPixNext.y) {
				rcBound.top = ptPixCur.y;
				rcBound.bottom = ptPixNext.y;
			} else {
				rcBound.top = ptPixNext.y;
				rcBound.bottom = ptPixCur.y;
			}
			rcBound.bottom += nRadius;
			rcBound.top -= nRadius;
			rcBound.right += nRadius;
			rcBound.left -= nRadius;
			if (rcBound.contains(ptPoint.x, ptPoint.y)) {
				float distance = pointToLineDistance(ptPixCur.x, ptPixCur.y, ptPixNext.x, ptPixNext.y, ptPoint.x, ptPoint.y);
				if (distance <= nRadius) {
					return i;
				}
			}
		}

		return -1;
	}
}
