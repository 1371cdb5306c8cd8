/*
 * Draws a texture at the screen position of one PoiInfo and exposes its name, address and point as
 * title, subtitle and geo point. setPOI swaps the record under mLock, while readers take the field
 * without it. A null record gives null from every getter, including the centre point.
 */
package com.fenvalio.maps.Overlay;

import android.graphics.Point;

import com.fenvalio.android.maps.GeoPoint;
import com.fenvalio.android.maps.MapView;
import com.fenvalio.engine.PoiSearch.PoiInfo;

public class PoiOverlay extends TextureOverlay
{
	protected PoiInfo mPOI;
	protected Object mLock = new Object();
	
	public void setPOI(PoiInfo poi)
	{
		synchronized(mLock)
		{
			mPOI = poi;
		}
	}
	
	@Override
	protected Point getCenterPoint(MapView mapView)
	{
		PoiInfo poi = mPOI;
		return poi != null ? mapView.getProjection().toPixels(poi.getPoint(), null) : null;
	}
	
	@Override
	public String getTitle()
	{
		return mPOI != null ? mPOI.mStrName : null;
	}
	
	@Override
	public String getSubTitle()
	{
		return mPOI != null ? mPOI.mStrAdd : null;
	}
	
	@Override
	public GeoPoint getGeoPoint()
	{
		return mPOI != null ? mPOI.getPoint() : null;
	}
	
	public PoiInfo getPOI()
	{
		return mPOI;
	}
}
