/*
 * Converts between integer micro-degree geo points and floating longitude/latitude values by
 * multiplying or dividing by one million. It also formats a point as a decimal pair, or an angle
 * as degrees, minutes and seconds. In every conversion x is longitude and y is latitude, and the
 * GeoPoint constructor receives latitude first.
 */
package com.fenvalio.maps;

import android.graphics.PointF;

import com.fenvalio.android.maps.GeoPoint;
import com.fenvalio.engine.PoiSearch.PosInfo;

import java.math.BigDecimal;
import java.util.Locale;

public class GeoPointEx {
	/*
	 * PosInfo2GeoPoint
	 * @param pt
	 */
	
	public static GeoPoint PosInfo2GeoPoint(PosInfo pt) {
		// The int cast truncates toward zero; for example, latitude 39.9076543 becomes 39907654.
		GeoPoint geo = new GeoPoint((int)(pt.mLat*1e6), (int)(pt.mLon*1e6));
		return geo;
	}
	
	/*
	 * PointF2GeoPoint
	 * 说明：与GeoPoint2PoinF成对使用
	 * @param pt / x为经度，y为纬度
	 */
	public static GeoPoint PointF2GeoPoint(PointF pt) {
		// Float inputs keep only about seven significant digits, so near longitude 116 the last
		// micro-degree digits are not exact.
		GeoPoint geo = new GeoPoint((int)(pt.y*1e6), (int)(pt.x*1e6));
		return geo;
	}
	/*
	 * Float2GeoPoint
	 * @param x / 经度
	 * @param y / 纬度
	 * */
	public static GeoPoint Float2GeoPoint(float x, float y) {
		GeoPoint geo = new GeoPoint((int)(y*1e6),(int)(x*1e6));
		return geo;
	}
	
	/*
	 * Double2GeoPoint
	 * @param x / 经度
	 * @param y / 纬度
	 */
	public static GeoPoint Double2GeoPoint(double x, double y) {
		GeoPoint geo = new GeoPoint((int)(y*1e6),(int)(x*1e6));
		return geo;
	}
	
	/*
	 * GeoPoint2PoinF
	 * 说明：与PointF2GeoPoint成对使用
	 */
	public static PointF GeoPoint2PoinF(GeoPoint geo) {
		PointF pt = new PointF(((float)geo.getLongitudeE6())/1e6f,((float)geo.getLatitudeE6())/1e6f);
		return pt;
	}
	
	/*
	 * getfX
	 * 说明：X 为经度
	 */
	public static float getfX(GeoPoint geo) {
		return ((float)geo.getLongitudeE6())/1e6f;
	}
	
	public static double getdX(GeoPoint geo) {
		return ((double)geo.getLongitudeE6())/1e6;
	}

	/*
	 * getfY
	 * 说明：Y 为纬度
	 * */
	
	public static float getfY(GeoPoint geo) {
		return ((float)geo.getLatitudeE6())/1e6f;
		
	}
	public static double getdY(GeoPoint geo) {
		return ((double)geo.getLatitudeE6())/1e6;
		
	}
	/*
	 * toDoubleString
	 * 说明：以 x,y 方式显示
	 */
	public static String toDoubleString(GeoPoint geo) {
		double x = GeoPointEx.getdX(geo);
		double y = GeoPointEx.getdY(geo);
		return Double.toString(x)+","+Double.toString(y);
	}
	/*
	 * toSexagesimalString
	 * 说明：以 度°分′秒″ 方式显示
	 */
	public static String toSexagesimalString(double num) {
		String result;
		
		// Works on the absolute value and adds the sign in the format, so -0.5 still prints as
		// -0°30′0.0″. Example -116.7578125: degree 116, minute 45, second 28.125, printed as
		// -116°45′28.1″.
		int degree = (int)Math.floor(Math.abs(num));
		double temp = GeoPointEx.getDecimalPoint(Math.abs(num))*60.0;
		int minute = (int) Math.floor(temp);
		double _second = GeoPointEx.getDecimalPoint(temp)*60.0;
		if(num < 0 ) {
			// The default locale decides the decimal separator, so some locales print 28,1 instead
			// of 28.1.
			result = String.format(Locale.getDefault(), "-%d°%d′%.1f″",degree, minute, _second);		
		} else {
			result = String.format(Locale.getDefault(), "%d°%d′%.1f″",degree, minute, _second);		
		}
		return result;
	}
	/*
	 * getDecimalPoint
	 * 说明：得到除整数之后的小数部分
	 */
	private static double getDecimalPoint(double num) {
		// The cast truncates toward zero; the caller above passes only non-negative values.
		int fInt = (int)num;
		// Building both BigDecimals from decimal strings makes the subtraction exact on the
		// printed digits; for example, 45.46875 minus 45 gives 0.46875.
		BigDecimal b1 = new BigDecimal(Double.toString(num));
		BigDecimal b2 = new BigDecimal(Integer.toString(fInt));
		// floatValue narrows the fraction to float precision before it is widened back to double.
		double dPoint= b1.subtract(b2).floatValue();
		return dPoint;
	}
}
