/*
 * Debug switches, one per area; only route debugging is on. As compile-time constants they are
 * inlined into the classes that read them, so changing one means recompiling those classes.
 */
package com.fenvalio.maps;

public class MapLog {
	public static final boolean mDebug = false;	// 地图调试
	public static final boolean mGpsDebug = false;	// gps调试
	public static final boolean mTouchDebug = false;	// 触摸事件调试
	public static final boolean mOfflineDebug = false;	// 离线地图调试
	public static final boolean mDownFileDebug = false;	// 文件下载调试
	public static final boolean mOverlayDebug = false;	// 覆盖物调试
	public static final boolean mLogDebug = false;	// 日志系统
	public static final boolean mNaviDebug = false;	// 导航调试
	public static final boolean mShareDebug = false;	// 分享调试
	public static final boolean mRenderDebug = false;	// 渲染调试
	
	public static final boolean mOnlyRouteDebug = true;	// 路线调试
}
