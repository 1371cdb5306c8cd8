package com.fenvalio.maps.Map;

import com.fenvalio.maps.AndroidJni;

/**
 * The map type shown and its place names. The names are layer 0 of every map type.
 */
public class MapLayer {
	public static final int LAYER_NAME = 0;
	
	public int getMapType() {
		return AndroidJni.GetMapType();
	}
	
	public void setMapType(int type, boolean bAnimate) {
		AndroidJni.SetMapType(type, bAnimate);
	}
	
	public boolean getNameTypeShow() {
		return AndroidJni.GetLayersShow(AndroidJni.GetMapType(), LAYER_NAME) != 0;
	}
	
	public void setNameType(boolean bShow) {
		AndroidJni.SetLayersShow(AndroidJni.GetMapType(), LAYER_NAME, bShow ? 1 : 0);
	}
}
