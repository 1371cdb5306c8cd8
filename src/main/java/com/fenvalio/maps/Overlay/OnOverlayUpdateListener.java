/*
 * Callback an overlay such as AddressOverlay uses to report changed content.
 */
package com.fenvalio.maps.Overlay;

import com.fenvalio.android.maps.Overlay;

public interface OnOverlayUpdateListener
{
	boolean onOverlayUpdateable(Overlay overlay);
	
	void onOverlayUpdate(Overlay overlay);
}
