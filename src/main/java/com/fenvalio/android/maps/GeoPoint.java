/*
 * An immutable latitude and longitude pair in integer microdegrees. Equality compares both values,
 * and the hash is built from the "lon,lat" text form, so equal points hash alike.
 */
package com.fenvalio.android.maps;

/**
 * <pre>
 * 经纬度点
 * </pre>
 */
public class GeoPoint {
	private int mLaty;
	private int mLonx;
	
	public GeoPoint(int latitudeE6, int longitudeE6) {
		mLaty = latitudeE6;
		mLonx = longitudeE6;
	}

	public int getLatitudeE6()
	{
		return mLaty;
	}
	
	public int getLongitudeE6()
	{
		return mLonx;
	}
	
	@Override
    public boolean equals(Object obj) {
		if (obj == null) {
	         return false;
	    }
	    if (obj.getClass() != getClass()) {
	         return false;
	    }
	    if(((GeoPoint)obj).mLaty == mLaty && ((GeoPoint)obj).mLonx == mLonx){
	    	return true;
	    }
	    return false;
	}
	
	@Override
    public int hashCode() {
		return toString().hashCode();
	}
		
	@Override
	public String toString() {
		return mLonx + "," + mLaty;
	}
	
	/**
	 * Example: a longitude of 116397000 becomes 116.397; the longitude is written first.
	 */
	String toDoubleString() {
        double x = (double)mLonx / 1e6;
        double y = (double)mLaty / 1e6;
        return Double.toString(x) + "," + Double.toString(y);
	}
}
