/*
 * Wraps the map engine's Project object, taken from the map view's tile view, to convert between
 * screen pixels and GeoPoints and to measure distances. The bound helpers map a GeoBound to a
 * pixel Rect through its top-left and bottom-right corners, and back again by building a bound
 * from those two pixels. getArea works on its own, using Android Location distances.
 */
package com.fenvalio.android.maps;

import android.graphics.Point;
import android.graphics.Rect;
import android.location.Location;
import android.location.LocationManager;

import com.fenvalio.engine.PoiSearch.PosInfo;
import com.fenvalio.maps.GeoPointEx;
import com.fenvalio.maps.Map.Project;

import java.util.List;

public class GeoProjection implements Projection {
	private Project mProject = null;

	GeoProjection(MapView view) {
		mProject = view.getTileView().getProject();
	}

	/**
	 * <pre>
	 * 地理距离
	 * 
	 * @param start 参数一：开始点
	 * @param end   参数二：结束点
	 * @return 参数距离，单位：米
	 * </pre>
	 */
	@Override
	public float toMeters(GeoPoint start, GeoPoint end)
	{
		// Converts both points to the engine's float coordinates first, and the engine returns the
		// distance in meters.
		float meters = mProject.getDistanceMeters(GeoPointEx.getfX(start), GeoPointEx.getfY(start), GeoPointEx.getfX(end), GeoPointEx.getfY(end));
		return meters;
	}
	

	/**
	 * <pre>
	 * 米转赤道像素
	 * 
	 * @param meters 参数：米
	 * @return 返回值  ：像素
	 * </pre>
	 */
	@Override
	public float metersToEquatorPixels(float meters)
	{
		return mProject.metersToEquatorPixels(meters);
	}
	

	/**
	 * <pre>
	 * 屏幕点转地理点
	 * 
	 * @param x 屏幕横坐标
	 * @param y 屏幕纵坐标
	 * @return 经度,纬度
	 * </pre>
	 */
	@Override
	public GeoPoint fromPixels(int x, int y) {
		double[] dxy = {0, 0};
		
		// screenToMap fills dxy with x and y coordinates, which are then turned into an integer
		// GeoPoint.
		mProject.screenToMap(new Point(x, y), dxy);

	    return GeoPointEx.Double2GeoPoint(dxy[0], dxy[1]);
	}

	/**
	 * <pre>
	 * 地理点转屏幕点
	 * 
	 * @param in   地理点
	 * @param out  对应的屏幕点
	 * @return 对应的屏幕点
	 * </pre>
	 */
	@Override
	public Point toPixels(GeoPoint in, Point out) {
        double x = GeoPointEx.getdX(in);
        double y = GeoPointEx.getdY(in);
        
        // The engine's point is returned, and it is also copied into out when out is given.
        Point point = mProject.mapToScreen(x, y);
        if (out != null) {
        	out.x = point.x;
        	out.y = point.y;
        }
        return point;
	}
	
    /**
     * Invalid bounds return null; the (top, left) corner sets the rect's left and top, and the
     * (bottom, right) corner sets its right and bottom.
     */
    Rect geoBoundtoPixels(GeoBound geoBound) {
        if (!geoBound.isValid())
        	return null;
        
        Rect bound = new Rect();
        
        Point out = new Point();
        GeoPoint in = new GeoPoint(geoBound.getTop(), geoBound.getLeft());
        
        this.toPixels(in, out);
        bound.left = out.x;
        bound.top = out.y;
        
        in = new GeoPoint(geoBound.getBottom(), geoBound.getRight());
        
        this.toPixels(in, out);
        bound.right = out.x;
        bound.bottom = out.y;
        
    	return bound;
    }
    
    GeoBound fromPixelstoGeoBound(Rect bound) {
    	GeoPoint geoPoint = this.fromPixels(bound.left, bound.top);
    	// Starts as a zero-size bound at the top-left pixel's location, and union then stretches
    	// it to the bottom-right pixel.
    	GeoBound geoBound = new GeoBound(geoPoint, 0, 0);
    	geoPoint = this.fromPixels(bound.right, bound.bottom);
    	geoBound.union(geoPoint);
    	return geoBound;
    }
    
	@Override
	public double getArea(List<GeoPoint> pointList) {
		if (pointList == null)
			return 0;
		
		double area = 0;
		int size = pointList.size();
		// Fewer than three points enclose no area, so the result is 0.
		if (size < 3)
			return 0;

		Location loc = new Location(LocationManager.GPS_PROVIDER);
		loc.setLongitude(GeoPointEx.getdX(pointList.get(0)));
		loc.setLatitude(GeoPointEx.getdY(pointList.get(0)));
		
		// Project each point to metric offsets relative to the first point
		Location loc1 = new Location(LocationManager.GPS_PROVIDER);
		PosInfo[] posArray = new PosInfo[size];
		posArray[0] = new PosInfo();
		
		// Each point becomes an east-west and a north-south offset in meters from point 0,
		// measured along the first point's latitude and longitude lines and made negative when the
		// point lies west or south of point 0; entry 0 serves as the origin.
		for (int i = 1; i < size; ++i) {
			loc1.setLongitude(GeoPointEx.getdX(pointList.get(i)));
			loc1.setLatitude(GeoPointEx.getdY(pointList.get(0)));	
			
			posArray[i] = new PosInfo();
			posArray[i].mLon = loc1.distanceTo(loc);
			if (loc1.getLongitude() < loc.getLongitude())
				posArray[i].mLon *= -1;
			
			loc1.setLongitude(GeoPointEx.getdX(pointList.get(0)));
			loc1.setLatitude(GeoPointEx.getdY(pointList.get(i)));
			
			posArray[i].mLat = loc1.distanceTo(loc);
			if (loc1.getLatitude() < loc.getLatitude())
				posArray[i].mLat *= -1;			
		}
		
		// Shoelace formula
		for(int i = 0; i < size; ++i) {
			int j = i + 1;
			// Wraps the last point back to the first so the polygon closes.
			if (j == size)
				j = 0;
			area += posArray[i].mLon * posArray[j].mLat - posArray[i].mLat * posArray[j].mLon;
		}
		
		area /= 2;
		// The absolute value makes the result the same for clockwise and counter-clockwise point
		// order.
		if (area < 0)
			area *= -1;
		return area;
	}
}
