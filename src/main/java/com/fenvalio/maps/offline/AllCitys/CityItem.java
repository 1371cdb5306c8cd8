package com.fenvalio.maps.offline.AllCitys;

import com.fenvalio.android.maps.GeoPoint;

import java.util.ArrayList;

public class CityItem
{
	public String		mCityName = null;
	public GeoPoint		mMapCenter = null;
	public int			mMapLevel = 0;
	
	ArrayList<MapItem>	mMapItems = new ArrayList<MapItem>();
	
	/**
	 * The city's map of the type (1 image, 2 vector), or null when the list has none.
	 */
	public MapItem getItem( int mapType )
	{
		for( MapItem item : mMapItems )
		{
			if( item.mMapType == mapType )
			{
				return item;
			}
		}
		return null;
	}
}
