/*
 * Holds a geographic rectangle as a center point plus full longitude and latitude spans in
 * microdegrees, and derives each edge from these as center plus or minus half a span. A bound with
 * no center is invalid: its edges read as 0, and union calls copy their argument into it. A valid
 * bound is widened by union with another bound or with a point. Each union recomputes the center
 * and spans from the combined edges.
 */
package com.fenvalio.android.maps;

public class GeoBound {
	private GeoPoint mGeoCenter;
	/**
	 * Full widths, so each edge lies half a span from the center.
	 */
	private int mLongSpanE6;
	private int mLatSpanE6;
	
	public GeoBound(){
		mGeoCenter = null;
		mLongSpanE6 = 0;
		mLatSpanE6 = 0;
	}
	
	public GeoBound(GeoPoint geoCenter, int latSpanE6, int longSpanE6){
		// Stores its own copy of the center, so later changes to the caller's object don't affect
		// this bound.
		mGeoCenter = new GeoPoint(geoCenter.getLatitudeE6(), geoCenter.getLongitudeE6());
		mLongSpanE6 = longSpanE6;
		mLatSpanE6 = latSpanE6;
	}

	public boolean isValid(){
		return mGeoCenter != null;
	}
	
	public void clear(){
		mGeoCenter = null;
		mLongSpanE6 = 0;
		mLatSpanE6 = 0;	
	}
	
	public void union(GeoBound geoBound){
		if (geoBound == null || !geoBound.isValid()){
			return;
		}
		
		if (!this.isValid()){
			// Adopts the other bound's center and spans.
			mGeoCenter = new GeoPoint(geoBound.mGeoCenter.getLatitudeE6(), geoBound.mGeoCenter.getLongitudeE6());
			mLongSpanE6 = geoBound.mLongSpanE6;
			mLatSpanE6 = geoBound.mLatSpanE6;			
		}
		else{
	        int iLeft = geoBound.getLeft();
	        int iRight = geoBound.getRight();
	        int iTop = geoBound.getTop();
	        int iBottom = geoBound.getBottom();
	        
	        int iLeftSrc = this.getLeft();
	        int iRightSrc = this.getRight();
	        int iTopSrc = this.getTop();
	        int iBottomSrc = this.getBottom();
	        
	        // Keeps the smaller left edge and the larger right edge, so the longitude range covers
	        // both bounds.
	        iLeft = (iLeft > iLeftSrc ? iLeftSrc : iLeft);
	        iRight = (iRight < iRightSrc ? iRightSrc : iRight);
	        iTop = (iTop < iTopSrc ? iTopSrc : iTop);
	        iBottom = (iBottom > iBottomSrc ? iBottomSrc : iBottom);
	               
	        mGeoCenter = new GeoPoint((iTop+iBottom)/2, (iLeft+iRight)/2);
	        mLongSpanE6 = iRight - iLeft;
	        mLatSpanE6 = iBottom - iTop;
		}
	}
	
	public void union(GeoPoint geoPoint){
		if (geoPoint == null){
			return;
		}
		
		if (!this.isValid()){
			// The first point gives a zero-size bound centered on it.
			mGeoCenter = new GeoPoint(geoPoint.getLatitudeE6(), geoPoint.getLongitudeE6());
			mLongSpanE6 = 0;
			mLatSpanE6 = 0;			
		}
		else{
	        int iLeft = this.getLeft();
	        int iRight = this.getRight();
	        int iTop = this.getTop();
	        int iBottom = this.getBottom();
	        
	        iLeft = (iLeft > geoPoint.getLongitudeE6() ? geoPoint.getLongitudeE6() : iLeft);
	        iRight = (iRight < geoPoint.getLongitudeE6() ? geoPoint.getLongitudeE6() : iRight);
	        iTop = (iTop < geoPoint.getLatitudeE6() ? geoPoint.getLatitudeE6() : iTop);
	        iBottom = (iBottom > geoPoint.getLatitudeE6() ? geoPoint.getLatitudeE6() : iBottom);
	               
	        mGeoCenter = new GeoPoint((iTop+iBottom)/2, (iLeft+iRight)/2);
	        mLongSpanE6 = iRight - iLeft;
	        mLatSpanE6 = iBottom - iTop;
		}
	}
	
	/**
	 * Uses strict comparisons, so bounds that only share an edge don't intersect.
	 */
	public static boolean intersects(GeoBound aBound, GeoBound bBound) {
		return aBound.getLeft() < bBound.getRight()
				&& bBound.getLeft() < aBound.getRight()
				&& aBound.getTop() > bBound.getBottom()
				&& bBound.getTop() > aBound.getBottom();
	}
	
	int getLeft() {
		if (!this.isValid())
			return 0;
		// Integer halving drops odd remainders; for example, center 1000 with span 5 gives left
		// 998 and right 1002.
		return mGeoCenter.getLongitudeE6() - mLongSpanE6 / 2;
	}

	int getRight() {
		if (!this.isValid())
			return 0;
		return mGeoCenter.getLongitudeE6() + mLongSpanE6 / 2;
	}

	int getTop() {
		if (!this.isValid())
			return 0;
		return mGeoCenter.getLatitudeE6() - mLatSpanE6 / 2;
	}

	int getBottom() {
		if (!this.isValid())
			return 0;
		return mGeoCenter.getLatitudeE6() + mLatSpanE6 / 2;
	}

	public GeoPoint getCenter() {
		if (!this.isValid())
			return null;
		// Returns the held instance, not a copy.
		return mGeoCenter;
	}
	
	public int getLongSpan(){
		return mLongSpanE6;
	}
	
	public int getLatSpan(){
		return mLatSpanE6;
	}
}
