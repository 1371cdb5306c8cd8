package com.fenvalio.maps.offline.AllCitys;

import java.util.ArrayList;

/**
 * A group of the city list; the list's first group holds the hot cities.
 */
public class ProvinceItem
{
	public String				mProvinceName = null;
	public ArrayList<CityItem>	mCityList = new ArrayList<CityItem>();
}
