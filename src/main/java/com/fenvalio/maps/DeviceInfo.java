/*
 * Reads the screen density from a context's display metrics. Both getters return the same
 * DisplayMetrics.density value, for example 2.0 on an xhdpi screen.
 */
package com.fenvalio.maps;

import android.content.Context;

public class DeviceInfo {
	public static final boolean DEVICE_PAD = false;
	
	public static float getDensity(Context mContext) {
    	float density = mContext.getResources().getDisplayMetrics().density;
    	return density;
    }
	public static float getResDensity(Context mContext) {
		float density = mContext.getResources().getDisplayMetrics().density;
		return density;
	}
}
