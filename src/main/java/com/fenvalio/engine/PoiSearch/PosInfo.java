/*
 * Holds one longitude/latitude pair in degrees, converting to and from GeoPoint through GeoPointEx
 * and parsing "lon,lat" text.
 */
package com.fenvalio.engine.PoiSearch;

import com.fenvalio.android.maps.GeoPoint;
import com.fenvalio.maps.GeoPointEx;

public class PosInfo {
	public double mLon;
	public double mLat;

	public PosInfo() {

	}

	public PosInfo(GeoPoint geo) {
		mLon = GeoPointEx.getdX(geo);
		mLat = GeoPointEx.getdY(geo);
	}

	public PosInfo(double x, double y) {
		mLon = x;
		mLat = y;
	}

	public GeoPoint getPoint() {
		return GeoPointEx.Double2GeoPoint(mLon, mLat);
	}

	/**
	 * Overloads rather than overrides Object.equals, so it applies only to PosInfo-typed calls;
	 * both doubles must match exactly.
	 */
	public boolean equals(PosInfo o) {
		return this.mLat == o.mLat && this.mLon == o.mLon;
	}

	public boolean parse(String lonlat) {
		boolean bRet = false;
		// "116.4,39.9" gives lon 116.4 and lat 39.9. Without a comma both become 0 and false is
		// returned; non-numeric parts throw NumberFormatException.
		int comma = lonlat.indexOf(",");
		if (comma != -1) {
			mLon = Double.parseDouble(lonlat.substring(0, comma));
			mLat = Double.parseDouble(lonlat.substring(comma + 1));
			bRet = true;
		} else {
			mLon = 0;
			mLat = 0;
		}
		return bRet;
	}

	public boolean isValid() {
		// The point (0,0) counts as invalid, which is also the state a failed parse leaves.
		return this.mLon != 0 || this.mLat != 0;
	}
}
