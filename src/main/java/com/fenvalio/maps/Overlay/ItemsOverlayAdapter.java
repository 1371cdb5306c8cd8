package com.fenvalio.maps.Overlay;

import com.fenvalio.android.maps.OverlayItem;

/**
 * The items an ItemsOverlayList orders and tracks the focus of.
 */
public interface ItemsOverlayAdapter
{
	int getItemCount();
	
	OverlayItem getItemObject(int nID);
	
	/**
	 * Called before the list's focus changes from oldID to newID (-1 for none).
	 */
	void onFocusChanged(int oldID, int newID);
}
