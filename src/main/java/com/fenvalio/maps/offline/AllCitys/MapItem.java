package com.fenvalio.maps.offline.AllCitys;

import com.fenvalio.maps.offline.MapType;

/**
 * One map of a city in the city list: its type (1 image, 2 vector), size in bytes, version and
 * the address of its file (relative to the list's address or absolute).
 */
public class MapItem
{
	public int		mMapType = 0;
	public long		mFileSize = 0;
	public String	mMapVersion = null;
	public String	mURL = null;
	
	public String getMapType()
	{
		return MapType.getMapType( mMapType );
	}
}
