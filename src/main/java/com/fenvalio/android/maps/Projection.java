package com.fenvalio.android.maps;

import android.graphics.Point;

import java.util.List;

/**
 * This is the conversion between geographic points and screen pixels for the current map view.
 */
public interface Projection {

	/**
	 * @brief 		            地理坐标转为屏幕坐标
	 * @param  in    	        地理坐标
	 * @param  out   		屏幕坐标(可重用)	
	 * @return Point                   屏幕坐标
	 */
	public Point toPixels(GeoPoint in,Point out);
	
	/**
	 * @brief 		             屏幕坐标转为地理坐标
	 * @param    x                     屏幕坐标X   
	 * @param    y                     屏幕坐标Y
	 * @return GeoPoint                 地理坐标
	 */
	public GeoPoint fromPixels(int x,int y);
	
	/**
	 * @brief 		计算由point组成多边形的面积
	 * @param  gps 				gps参考点
	 * @return double                 面积
	 */
	double getArea (final List<GeoPoint> gps);
	
	/**
	 * @brief 		计算2点间的距离
	 * @param gp1 	地理坐标
	 * @param gp2 	地理坐标
	 * @return float                  距离
	 */
	float toMeters(final GeoPoint gp1,final GeoPoint gp2);
	
	/**
	 * @brief 		米为单位转为像素
	 * @param meters                 距离
	 * @return float                  像素
	 */
	public float metersToEquatorPixels (final float meters);	
};
