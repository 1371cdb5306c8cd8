/*
 * Holds an ordered list of PosInfo points, set either from "lon,lat;lon,lat" text or from a given
 * list. The float array and the bounding GeoBound are computed on first request and cached. Each
 * setValue clears both caches so they follow the new list. It also finds points by exact match and
 * gives the heading from a point to the next distinct one.
 */
package com.fenvalio.engine.PoiSearch;

import com.fenvalio.android.maps.GeoBound;
import com.fenvalio.android.maps.GeoPoint;
import com.fenvalio.maps.GeoPointEx;

import java.util.ArrayList;

public class PosInfos {
	private float[] mLatlons = null;
	private GeoBound mBound = null;
	private ArrayList<PosInfo> mList = new ArrayList<PosInfo>();

	public PosInfos() {
		// Until setValue is called, getBound returns this empty GeoBound instead of computing one.
		mBound = new GeoBound();
		mLatlons = null;
	}

	public void setValue(String value) {
		// Null text yields a null list, so size() is 0 and get() returns null.
		mList = string2Lonlats(value);
		mBound = null;
		mLatlons = null;
	}

	public void setValue(ArrayList<PosInfo> latlons) {
		// The caller's list is stored as is, so later changes to it are not reflected in the
		// cached arrays until setValue runs again.
		mList = latlons;
		mBound = null;
		mLatlons = null;
	}

	private ArrayList<PosInfo> string2Lonlats(String lonlats) {
		if (lonlats == null) {
			return null;
		}
		ArrayList<PosInfo> list = new ArrayList<PosInfo>();
		// "1,2;bad;3,4;" yields two points: "bad" fails parse and is skipped, and after the
		// trailing ';' iPos reaches the length, which ends the loop.
		for (int iPos = 0; iPos >= 0 && iPos < lonlats.length();) {
			String gps;
			int end = lonlats.indexOf(';', iPos);
			if (end == -1) {
				gps = lonlats.substring(iPos);
			} else {
				gps = lonlats.substring(iPos, end);
			}
			PosInfo gpy = new PosInfo();
			if (gpy.parse(gps)) {
				list.add(gpy);
			}
			if (end == -1) {
				break;
			}
			iPos = end + 1;
		}
		return list;
	}

	private float[] lonlats2Floats(ArrayList<PosInfo> list) {
		if (list == null || list.size() == 0) {
			return new float[0];
		}
		// Layout is [lon0, lat0, lon1, lat1, ...]; the cast to float loses some precision.
		float[] lonlats = new float[list.size() * 2];
		int pos = 0;
		for (PosInfo o : list) {
			lonlats[pos * 2] = (float) o.mLon;
			lonlats[pos * 2 + 1] = (float) o.mLat;
			++pos;
		}
		return lonlats;
	}

	public int size() {
		return mList != null ? mList.size() : 0;
	}

	public PosInfo get(int pos) {
		int total = size();
		if (pos >= 0 && pos < total) {
			return mList.get(pos);
		}
		return null;
	}

	public float[] getPoints() {
		if (mLatlons == null) {
			mLatlons = lonlats2Floats(mList);
		}
		return mLatlons;
	}

	private GeoBound unionBound(ArrayList<PosInfo> list) {
		if (list == null || list.size() == 0)
			return null;
		double left = list.get(0).mLon, right = left;
		double top = list.get(0).mLat, bottom = top;
		for (PosInfo o : list) {
			if (left > o.mLon)
				left = o.mLon;
			else if (right < o.mLon)
				right = o.mLon;
			if (top < o.mLat)
				top = o.mLat;
			else if (bottom > o.mLat)
				bottom = o.mLat;
		}
		double centerX = (left + right) / 2.0;
		double centerY = (top + bottom) / 2.0;
		GeoPoint center = GeoPointEx.Double2GeoPoint(centerX, centerY);
		// Spans are in millionths of a degree. top holds the largest latitude, so latSpan is zero
		// or negative: latitudes 39.9 and 40.0 give about -100000.
		int lonSpan = (int) ((right - left) * 1e6);
		int latSpan = (int) ((bottom - top) * 1e6);
		return new GeoBound(center, latSpan, lonSpan);
	}

	public GeoBound getBound() {
		if (mBound == null) {
			mBound = unionBound(mList);
		}
		return mBound;
	}

	/**
	 * begin is used unchecked and must be non-negative; returns the first exact match at or after
	 * it, or -1.
	 */
	public int getPointIndex(PosInfo point, int begin) {
		if (mList == null || mList.size() == 0)
			return -1;
		int total = mList.size();
		for (int i = begin; i < total; ++i) {
			PosInfo gp = mList.get(i);
			if (gp.equals(point))
				return i;
		}
		return -1;
	}

	/**
	 * Degrees with north as 0, east -90 and west 90: from (0,0) to (1,1), atan gives 45 and
	 * subtracting 90 gives -45.
	 */
	public double getPointDirection(int i) {
		if (mList == null || i < 0 || i >= mList.size())
			return 0;
		PosInfo gp1 = mList.get(i);
		// gp2 starts equal to gp1; if every later point is identical, dlon and dlat stay 0 and the
		// result is -180.
		PosInfo gp2 = mList.get(i);
		for (; i < mList.size(); i++) {
			gp2 = mList.get(i);
			if (!gp2.equals(gp1))
				break;
		}
		double angle = 0.0;
		if ((gp2.mLon - gp1.mLon) == 0) {
			if ((gp2.mLat - gp1.mLat) > 0)
				angle = 90.0;
			else
				angle = -90.0;
		} else {
			angle = Math.atan((gp2.mLat - gp1.mLat) / (gp2.mLon - gp1.mLon));
			angle = 180 * angle / Math.PI;
			if ((gp2.mLon - gp1.mLon) < 0)
				angle = 180.0 + angle;
		}
		angle = angle - 90.0;
		return angle;
	}
}
