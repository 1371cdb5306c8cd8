/*
 * Holds one stop of a route: a name, map point, address, phone and type tag. GeoPointEx converts
 * the point to and from decimal degrees.
 */
package com.fenvalio.engine.RouteInfo;

import com.fenvalio.android.maps.GeoPoint;
import com.fenvalio.maps.GeoPointEx;

public class RouteNode {
	public static final int NODE_TYPE_CTRL = 3;// 拖动添加的节点，控制点
	public static final int NOTE_TYPE_VIA = 2;// 途径点

	/**
	 * Defaults to 0, which matches neither type constant.
	 */
	private int mNodeType = 0;
	public String mStrName = null;//名称
	public GeoPoint mPoint = null;//点
	public String mStrAdd = null;//地址
	public String mStrTel = null;//电话
	
	public RouteNode() {
		super();
	}
	
	/**
	 * Builds an independent copy with a new type. The strings and the point are duplicated, so
	 * later edits to src do not reach it. A null src gives an empty node whose type stays 0.
	 */
	public RouteNode(RouteNode src,int type) {
		super();
		if (src != null) {
			mNodeType = type;
			if (src.mStrName != null) {
				mStrName = new String(src.mStrName);
			}
			if (src.mPoint != null) {
				mPoint = new GeoPoint(src.mPoint.getLatitudeE6(), src.mPoint.getLongitudeE6());
			}
			if (src.mStrAdd != null) {
				mStrAdd = new String(src.mStrAdd);
			}
			if (src.mStrTel != null) {
				mStrTel = new String(src.mStrTel);
			}
		}
	}
	
	/**
	 * 获取节点类型
	 * @return
	 */
	public int getNodeType() {
		return mNodeType;
	}

	/**
	 * 设置节点类型
	 * @param type
	 */
	public void setNodeType(int type) {
		this.mNodeType = type;
	}

	
	/**
	 * 经纬度坐标转换为GeoPoint
	 * @param src_x 经度
	 * @param src_y 纬度
	 */
	public void setPoint(double src_x, double src_y) {
		this.mPoint = GeoPointEx.Double2GeoPoint(src_x,src_y);
	}

	/**
	 * 获取GeoPoint数据
	 * @return 点
	 */
	public GeoPoint getPoint() {
		return this.mPoint;
	}

	/**
	 * 获得GeoPoint的经度值
	 * @return 经度
	 */
	public double getX() {
		return GeoPointEx.getdX(mPoint);
	}

	/**
	 * 获得GeoPoint的纬度值
	 * @return 纬度
	 */
	public double getY() {
		return GeoPointEx.getdY(mPoint);
	}
	
	/**
	 * 是否相等
	 * @param src
	 * @return
	 */
	public boolean equale(RouteNode src) {
		// Nodes count as equal when their points do; name, address, phone and type are ignored.
		return (this.mPoint.equals(src.mPoint));
	}
}
