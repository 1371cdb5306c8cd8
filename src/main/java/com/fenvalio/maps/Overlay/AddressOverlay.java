/*
 * Shows one marker for a chosen map point and swaps its default title for a reverse-geocoded name
 * once a lookup returns. setGeoPoint places the marker at once and starts an AddressGeocode search
 * with this object as listener. onGetGeocode then rebuilds the PoiInfo at the marker's current
 * position and notifies the update listener. Every setPOI call posts a redraw, and removing the
 * overlay cancels any pending search.
 */
package com.fenvalio.maps.Overlay;

import com.fenvalio.android.maps.GeoPoint;
import com.fenvalio.android.maps.MapView;
import com.fenvalio.engine.AddressComponent.AddressGeocode;
import com.fenvalio.engine.AddressComponent.Geocode;
import com.fenvalio.engine.PoiSearch.PoiInfo;
import com.fenvalio.maps.GeoPointEx;

public class AddressOverlay extends PoiOverlay implements AddressGeocode.OnGetGeocodeListener
{
	protected MapView mMapView;
	protected OnOverlayUpdateListener mListener;
	
	protected AddressGeocode mAddressGeocode;
	/**
	 * Shown until a lookup yields a name, and used as the last fallback when the result is empty.
	 */
	protected String mDefaultTitle;
	
	public AddressOverlay(MapView mapView, String defaultTitle)
	{
		mMapView = mapView;
		mDefaultTitle = defaultTitle;
	}
	
	public void setListener(OnOverlayUpdateListener listener)
	{
		mListener = listener;
	}
	
	/**
	 * A running search is cancelled before the new one starts, so only the newest point's result
	 * is wanted. The search object is created on first use and reused afterwards.
	 */
	public void setGeoPoint(GeoPoint geoPoint)
	{
		PoiInfo info = new PoiInfo();
		info.mDx = GeoPointEx.getdX(geoPoint);
		info.mDy = GeoPointEx.getdY(geoPoint);
		info.mStrName = mDefaultTitle;
		setPOI(info);
		
		if(mAddressGeocode == null)
		{
			mAddressGeocode = new AddressGeocode(this);
		}
		else
		{
			mAddressGeocode.cancelSearch();
		}
		mAddressGeocode.startSearch(geoPoint);
	}
	
	@Override
	public void setPOI(PoiInfo info)
	{
		super.setPOI(info);
		mMapView.postInvalidate();
	}
	
	@Override
	public void onRemoved()
	{
		if(mAddressGeocode != null)
		{
			mAddressGeocode.cancelSearch();
		}
		// Dropping the reference makes the next setGeoPoint create a fresh search object.
		mAddressGeocode = null;
		super.onRemoved();
	}

	/**
	 * The name comes from whichever of the nearest POI and nearest road is closer, with a suffix
	 * added when that distance exceeds 10. For example, POI at 8 and road at 40 gives the bare POI
	 * name, and POI at 25 and road at 40 gives the name plus suffix. Equal distances fall to the
	 * road.
	 */
	@Override
	public void onGetGeocode(GeoPoint geoPoint, Geocode geocode)
	{
		if(geocode != null)
		{ 
			String strPoiAddress = null, strRoadAddress = null, strAddress = null;
			
			String strDisName = geocode.mCity;
			int nPoiDis = geocode.mPoiDistance;
			int nRoadDis = geocode.mRoadDistance;
			
		    if(nRoadDis > nPoiDis)
		    { 
		    	if(nPoiDis > 10)
		    	{	
		    		strPoiAddress = geocode.mPoiName + "附近";
		    	}
		    	else
		    	{
		    		strPoiAddress = geocode.mPoiName;
		    	}
		    	strAddress = strPoiAddress;
		    }
		    else
	    	{ 
		        if( nRoadDis > 10)
		        	strRoadAddress = geocode.mRoad + "附近";
		        else
	        		strRoadAddress = geocode.mRoad;
		        strAddress = strRoadAddress;
		    }

			// An empty name falls back to the city, then to the default title if that is empty or
			// null too.
			if(strAddress != null && strAddress.equals(""))
		    {
		        strAddress = geocode.mCity;
		    }

		    if(strAddress==null || strAddress.equals(""))
		    {
		        strAddress = mDefaultTitle;
		    }
		    
		    PoiInfo poiInfo = new PoiInfo(); 
		    // Position comes from mPOI as last set, not from the geoPoint argument.
		    poiInfo.mDx = GeoPointEx.getdX(mPOI.getPoint());
		    poiInfo.mDy = GeoPointEx.getdY(mPOI.getPoint());
			poiInfo.mStrName = strAddress;
			poiInfo.mStrAdd = geocode.mFullName;
		    setPOI(poiInfo);
		}
		else
		{
			// A null geocode resets the title to the default and clears the subtitle.
			PoiInfo poiInfo = new PoiInfo();
			poiInfo.mDx = GeoPointEx.getdX(mPOI.getPoint());
			poiInfo.mDy = GeoPointEx.getdY(mPOI.getPoint());
			poiInfo.mStrName = mDefaultTitle; 
			poiInfo.mStrAdd = "";
			setPOI(poiInfo);
		}
		
		if(mListener != null)
		{
			mListener.onOverlayUpdate(this);
		}
	}

	@Override
	public String getTitle()
	{
		return mPOI != null ? mPOI.mStrName : null;
	}
}
