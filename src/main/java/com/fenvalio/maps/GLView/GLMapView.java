/*
 * Hosts one MapRender, created in both constructors, on a GLSurfaceView and exposes its lock;
 * setRenderer(listener) installs that MapRender as the view's renderer and then passes the
 * listener on to it.
 */
package com.fenvalio.maps.GLView;

import android.content.Context;
import android.opengl.GLSurfaceView;
import android.util.AttributeSet;

//天地图继承绘图部分类，该类设置了绘图的监听事件
public class GLMapView extends GLSurfaceView{
	private MapRender mMapRender;									// 地图绘制回调接口管理
	
	public GLMapView(Context context) {
		super(context);
		onInit(context);
	}
	
	public GLMapView(Context context, AttributeSet attrs) {
		super(context, attrs);
		onInit(context);
	}
	
	private void onInit(Context context){
		mMapRender = new MapRender();
	}

	// 获取绘制锁
	public Object getLock(){
		return mMapRender.mLock;
	}
	
	// 设置事件监听接口
	public void setRenderer(MapRender.MapRenderListener listener) {
		// GLSurfaceView accepts a renderer only once per view, so this overload should be called a
		// single time.
		setRenderer(mMapRender);
		mMapRender.setListener(listener);
	}

	// 请求渲染
	@Override
	public void requestRender() {
		super.requestRender();
	}
}
