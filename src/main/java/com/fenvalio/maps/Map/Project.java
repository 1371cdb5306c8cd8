package com.fenvalio.maps.Map;

import android.graphics.Point;

import com.fenvalio.maps.AndroidJni;

/**
 * Screen and map coordinates (x longitude, y latitude, in degrees) and distances, as the engine
 * computes them for the current view.
 */
public class Project {
	
	public void screenToMap(Point pt, double[] dxy) {
		int[] screen = { pt.x, pt.y };
		float[] map = new float[2];
		AndroidJni.ScreenToMap(screen, map);
		dxy[0] = map[0];
		dxy[1] = map[1];
	}
	
	public Point mapToScreen(double x, double y) {
		float[] map = { (float) x, (float) y };
		int[] screen = new int[2];
		AndroidJni.MapToScreen(map, screen);
		return new Point(screen[0], screen[1]);
	}
	
	/**
	 * Metres between the two points.
	 */
	public float getDistanceMeters(float x1, float y1, float x2, float y2) {
		return AndroidJni.getDistanceMeters(x1, y1, x2, y2);
	}
	
	public float metersToEquatorPixels(float meters) {
		return AndroidJni.metersToEquatorPixels(meters);
	}
}
