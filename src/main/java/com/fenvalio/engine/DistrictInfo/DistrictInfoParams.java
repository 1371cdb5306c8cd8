/*
 * Request inputs that DistrictInfoSearch turns into its JSON body; mMapBound is sent only when it
 * is non-null.
 */
package com.fenvalio.engine.DistrictInfo;

import android.graphics.RectF;

import com.fenvalio.android.maps.GeoPoint;

public class DistrictInfoParams
{
	public GeoPoint mPoint = null;
	public int mLevel = 1;
	public RectF mMapBound = null;
	public int mMapLevel = 0;
	
	public DistrictInfoParams()
	{
		
	}
}
