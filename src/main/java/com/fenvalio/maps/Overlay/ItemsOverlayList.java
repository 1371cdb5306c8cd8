/*
 * Keeps a draw order and a focused item for map markers supplied by an ItemsOverlayAdapter.
 * notifyDataSetChanged rebuilds mSort as adapter indices sorted north to south, then west to east.
 * onSnapToItem walks that order backwards through getSortIndex to hit-test a screen point against
 * each item's texture. onTap feeds the hit into setFocusID, which reports changes to the adapter.
 * mSort holds indices only, so it must be rebuilt whenever the adapter's items change.
 */
package com.fenvalio.maps.Overlay;

import android.graphics.Point;

import com.fenvalio.android.maps.GeoPoint;
import com.fenvalio.android.maps.MapView;
import com.fenvalio.android.maps.OverlayItem;
import com.fenvalio.android.maps.Projection;
import com.fenvalio.maps.Texture.UtilTextureBase;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

public class ItemsOverlayList
{
	/**
	 * Adapter indices in draw order; null until the first non-empty rebuild.
	 */
	private ArrayList<Integer> mSort = null;
	private ItemsOverlayAdapter mAdapter = null;
	
	private boolean mFocusable = true;
	/**
	 * Adapter index of the focused item, or -1 for none.
	 */
	private int mFocusID = -1;
	/**
	 * When true, a tap on empty space keeps the current focus.
	 */
	private boolean mFocusAlways = true;
	
	public ItemsOverlayList(ItemsOverlayAdapter adapter)
	{
		mAdapter = adapter;
	}
	
	/**
	 * With zero items the list stays empty or null, so getSortIndex returns -1 for every position.
	 */
	public void notifyDataSetChanged()
	{
		int nSize = getSize();
		clear();
		if(nSize == 0)
			return;
		if(mSort == null)
		{	
			mSort = new ArrayList<Integer>(nSize);
		}
		for(int i = 0; i < nSize; i++)
			mSort.add(i);
		if(mAdapter != null)
		{
			// north to south, then west to east
			Comparator<Integer> comparator=new Comparator<Integer>()
			{
				@Override
				public int compare(Integer lhs, Integer rhs)
				{
					GeoPoint lhsGeoPoint = getItem(lhs).getPoint();
					GeoPoint rhsGeoPoint = getItem(rhs).getPoint();
					
					// Larger latitude sorts first, so latitude 31000000 comes before 30000000 and
					// is drawn beneath it. A latitude tie puts the smaller longitude first.
					if(lhsGeoPoint.getLatitudeE6() > rhsGeoPoint.getLatitudeE6())
						return -1;
					else if(lhsGeoPoint.getLatitudeE6() < rhsGeoPoint.getLatitudeE6())
						return 1;
					else
					{
						if(lhsGeoPoint.getLongitudeE6() < rhsGeoPoint.getLongitudeE6())
							return -1;
						else if(lhsGeoPoint.getLongitudeE6() == rhsGeoPoint.getLongitudeE6())
							return 0;
						else
							return 1;
					}
				}
			};
			Collections.sort(mSort, comparator);
		}
	}
	
	public void clear()
	{
		if(mSort != null)
			mSort.clear();
	}
	
	private int getSize()	
	{ 
		return mAdapter != null ? mAdapter.getItemCount() : 0;
	}
	
	private OverlayItem getItem(int i)
	{
		return mAdapter != null ? mAdapter.getItemObject(i) : null;
	}
	
	public int getSortIndex(int i)		
	{ 
		if(mSort != null && i >= 0 && i < mSort.size())
		{
			return mSort.get(i); 
		}
		return -1;
	}
	
	/**
	 * Linear scan comparing the argument by equals against each adapter item, so the argument must
	 * not be null.
	 */
	public int getItemID(Object object)
	{
		int size = getSize();
		for(int i = 0; i < size; i++)
		{
			if(object.equals(getItem(i)))
			{
				return i;
			}
		}
		return -1;
	}
	
	/**
	 * Returns the maximum minus the minimum of latitude or longitude over all items, in E6 units.
	 * For example, latitudes 30000000 and 30500000 give 500000; no items gives 0.
	 */
	protected int getSpanE6(boolean isLat)
	{	
		if(getSize() != 0)
		{	
			int minimum = Integer.MAX_VALUE;
			int maximum = Integer.MIN_VALUE;
			
			for(int i = 0; i < getSize(); i++)
			{
				GeoPoint geoPoint = getItem(i).getPoint();
				int latitudeE6 = isLat ? geoPoint.getLatitudeE6() : geoPoint.getLongitudeE6();
				
				if(latitudeE6 < minimum)
					minimum = latitudeE6;
				if(latitudeE6 > maximum)
					maximum = latitudeE6;
			}
			return maximum-minimum;
		}
		else
			return 0;
	}
	
	public void setFocusable(boolean focusable)
	{
		mFocusable = focusable;
	}
	
	public boolean getFocusable()
	{
		return mFocusable;
	}
	
	public void showFocusAlways(boolean focusAlways)
	{
		mFocusAlways = focusAlways;
	}
	
	public boolean getFocusAlways()
	{
		return mFocusAlways;
	}
	
	public Object getFocusItem()
	{
		return getItem(mFocusID);
	}
	
	public int getFocusID()
	{
		return mFocusID;
	}
	
	/**
	 * Setting the same ID again does nothing. On a change, the adapter is told the old and new IDs
	 * before mFocusID is updated.
	 */
	public void setFocusID(int id)
	{
		if(mFocusID != id)
		{
			if(mAdapter != null)
			{
				mAdapter.onFocusChanged(mFocusID, id);
			}
			mFocusID = id;
		}
	}
	
	public GeoPoint getCenter()
	{
		// Falls back to the first adapter item when nothing is focused or the focused item has no
		// point.
		OverlayItem focusItem = mFocusID != -1 ? getItem(mFocusID) : null;
		GeoPoint geoPoint = focusItem != null ? focusItem.getPoint() : null;
		return geoPoint == null ? getItem(0).getPoint() : geoPoint;
	}
	
	public int getLonSpanE6()
	{
		return getSpanE6(false);
	}
	
	public int getLatSpanE6()
	{
		return getSpanE6(true);
	}
	
	public boolean onTap(Point p, MapView mapView)
	{
		boolean isSnappedToItem = false;
		int id = onSnapToItem(p, null, mapView);
		// A miss clears focus only after showFocusAlways(false). A hit always moves focus to the
		// item and returns true.
		if(id == -1 && !getFocusAlways())
		{
			setFocusID(id);
		}
		else if(id != -1)
		{
			isSnappedToItem = true;
			setFocusID(id);
		}
		return isSnappedToItem;
	}
	
	public int onSnapToItem(Point p, Point snapToMe, MapView mapView)
	{
		Projection pro = mapView.getProjection();
		int size = getSize();
		// topmost items are drawn last, so test them first
		for(int i = size - 1; i >= 0; i--)
		{
			int id = getSortIndex(i);
			if(id == -1)
				continue;
			GeoPoint geoPoint = getItem(id).getPoint();
			if(geoPoint != null)
			{	
				// The item's screen position and the tap point go to the texture's own hit test.
				// When snapToMe is given, it receives that position.
				Point point = pro.toPixels(geoPoint, null);
				UtilTextureBase texture = getItem(id).getTexture();
				if(texture != null && texture.isTap(point, p))
				{	
					if(snapToMe != null)
					{
						snapToMe.x = point.x;
						snapToMe.y = point.y;
					}
					return id;
				}
			}
		}
		return -1;
	}
}
