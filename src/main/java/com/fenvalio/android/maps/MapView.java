/*
 * Hosts the map's rendering view, a cover view, a zoom control and any child views added by the
 * caller, and exposes the map's controller, projection, overlays, layer type and settings through
 * one ViewGroup. Outside layout-editor mode, construction prepares settings storage and the tile
 * cache, builds the tile view with a callback object, and then restores the last saved center,
 * scale and map type. The tile view reports its first draw, scale changes, updates and captured
 * bitmaps back through that callback. The callback hides the cover, refreshes the zoom buttons,
 * re-lays out custom children and forwards bitmaps. In layout-editor mode none of these members
 * are created, and drawing shows only a placeholder.
 */
package com.fenvalio.android.maps;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.Rect;
import android.os.Bundle;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ZoomControls;

import com.fenvalio.android.Device.NetworkManager;
import com.fenvalio.android.core.LoadServicesURL;
import com.fenvalio.android.core.MapSettingsShareData;
import com.fenvalio.android.core.TileView;
import com.fenvalio.maps.GeoPointEx;
import com.fenvalio.maps.Map.MapLayer;
import com.fenvalio.maps.Utils.UtilsFile;
import com.fenvalio.maps.Utils.UtilsFolder;

import java.util.List;

/**
 * 
 * MapView displays the map on screen.
 *
 */
public class MapView extends ViewGroup{
	/** 
	 * Logo position - Left Top 
	 */
	public static final int LOGO_LEFT_TOP 		= 1;
	/** 
	 * Logo position - Left Bottom 
	 */
	public static final int LOGO_LEFT_BOTTOM 	= 2;
	/** 
	 * Logo position - Right Top 
	 */
	public static final int LOGO_RIGHT_TOP 		= 3;	
	/** 
	 * Logo position - Right Bottom 
	 */
	public static final int LOGO_RIGHT_BOTTOM 	= 4;
	
	public static final int DEGREE_3D			= -30;
	
	private MapNavigation	mMapNavigation;
	
	/**
	 * layout parameter
	 */
	public static class LayoutParams extends ViewGroup.LayoutParams {		
		/** 
		 * Layout Parameter - Align Top 
		 */
		public static final int TOP				= 0x00000030;
		/** 
		 * Layout Parameter - Align Bottom 
		 */
		public static final int BOTTOM 			= 0x00000050;
		/** 
		 * Layout Parameter - Align LEFT 
		 */
		public static final int LEFT			= 0x00000003;
		/** 
		 * Layout Parameter - Align Right 
		 */
		public static final int RIGHT			= 0x00000005;
		/** 
		 * Layout Parameter - Align Center Vertical 
		 */
		public static final int CENTER_VERTICAL	= 0x00000010;
		/** 
		 * Layout Parameter - Align-Left Top 
		 */
		public static final int TOP_LEFT 		= TOP | LEFT;
		/** 
		 * Layout Parameter - Align-Center Bottom.
		 */
		public static final int BOTTOM_CENTER	= BOTTOM | LayoutParams.CENTER_HORIZONTAL;
		/** 
		 * Layout Parameter - Align-Center
		 */ 
		public static final int CENTER 			= CENTER_VERTICAL | LayoutParams.CENTER_HORIZONTAL;
		/** 
		 * Layout Parameter - Align-Center Horizontal. 
		 */
		public static final int CENTER_HORIZONTAL	= 0x00000001;
		/**
		 * Positioning modes read by showChildView: MODE_MAP anchors the child at the screen pixel
		 * of a geographic point plus the x/y offset, while MODE_VIEW uses the x/y offset alone,
		 * measured from the map view's top-left corner.
		 */
		public static final int MODE_MAP		= 0;
		public static final int MODE_VIEW		= 1;

		/**
		 * Only TOP_LEFT, BOTTOM_CENTER, CENTER_VERTICAL, BOTTOM, RIGHT, CENTER and
		 * CENTER_HORIZONTAL change the anchor in showChildView. Any other value, such as TOP or
		 * LEFT alone, leaves the child's top-left corner on the anchor, exactly like TOP_LEFT.
		 */
		public int alignment	= TOP_LEFT;	//layout style
		public int x			= 0;	//X offset
		public int y			= 0;	//Y offset
		public GeoPoint point	= null;//view point use Geo coordinates
		public int mode			= MODE_MAP;//mode view or map
		
		/**
		 * Map-anchored params with no extra pixel offset: this delegates to the six-argument
		 * constructor with x and y set to 0, so mode becomes MODE_MAP.
		 */
		public LayoutParams( int w,int h,GeoPoint p,int align){
			this(w,h,p,0,0,align);
		}
		
		/**
		 * 对于使用MODE_VIEW,指定View到屏幕左上角的偏移量
		 * alignment指定用点左上角还是中心定位View
		 */
		public LayoutParams( int w,int h,int x, int y, int align){
			super(w,h);	
			this.x= x;
			this.y= y;
			this.alignment=align;
			mode=MODE_VIEW;
		}
		
		/**
		 * 对于使用MODE_MAP,使用经纬度+偏移量定位
		 * alignment指定用点左上角还是中心定位view
		 */
		public LayoutParams( int w,int h,GeoPoint p,int x, int y, int align){
			super(w,h);	
			this.x= x;
			this.y= y;
			this.alignment=align;
			this.point=p;
			mode=MODE_MAP;		
		}


		/**
		 * Params inflated from XML, and params converted from another type by the constructor
		 * below, keep the field defaults. That means TOP_LEFT alignment, zero offsets, MODE_MAP
		 * and a null point, so showChildView places such a child at the view's top-left corner.
		 */
		public LayoutParams(Context context, AttributeSet attrs) {
			super(context, attrs);				
		}

		public LayoutParams(ViewGroup.LayoutParams source) {
			super(source);
		}
	}
	
	public static class TMapType {
		public static final int MAP_TYPE_IMG   		= 1;
		public static final int MAP_TYPE_VEC   		= 2;    
		public static final int MAP_TYPE_TERRAIN   	= 3;
		public static final int MAP_TYPE_UNSUPPOTED	= -1; 
	}

	/**
	 * The projection, controller, layer and navigation objects are created together in
	 * initTileView. They stay null in layout-editor mode, as do mTileView, mInitView and mZoom.
	 */
	private GeoProjection	mProjection = null;			//地图投影
	private MapController	mController = null;			//地图动画控制器 
	private TileView		mTileView = null;			//地图显示核心
	/**
	 * A plain colored view added above the tile view so the user sees a solid background until the
	 * tile view reports its first draw, at which point it is made invisible.
	 */
	private View			mInitView = null;
	
	private ZoomControls	mZoom = null;
	private MapLayer		mMapLayer = null;	
	
	private OnScaleChangeListener 	mScaleListener = null;
	private OnCaptureMapLisentner  	mCaptureMapListener = null;
	private OnLookAngleChangeListener	mLookAngleListener = null;
	private OnCarUpListener			mCarUpListener = null;
	
	public interface OnLookAngleChangeListener {
		void onLookAngleChange(float oldAngle, float newAngle, boolean animation);
	}
	
	public interface OnCarUpListener {
		void onCarUpChange(boolean oldCarUp, boolean newCarUp, boolean animation);
	}
	
	public interface OnCaptureMapLisentner {
		/**
		 * 当前地图Bitmap
		 * @param bmp map bitmap 
		 */
		void onCaptureMap(Bitmap bmp);
	}
	
	public interface OnScaleChangeListener {
		/**
		 * 缩放监听,调整当前偏移
		 */
		void onScaleChange();
	}
	
	public interface OnOverlayListener {
		void onAddOverlay(Overlay overlay);
		
		Rect onOverlayVisibilityBound();
		
		void onRemoveOverlay(Overlay overlay);
		
		void onTouchOverlayLongPress(Point point, Overlay overlay);
		
		void onTouchOverlayUp(Point point, Overlay overlay);
	}
	
	
	/**
	 * All three constructors funnel into initTileView. The apiKey argument of the third one is not
	 * read.
	 */
	public MapView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initTileView(context);
	}

	public MapView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initTileView(context);
	}

	public MapView(Context context, String apiKey) {
		super(context);
		initTileView(context);
	}

	public void setScaleChangeListener(OnScaleChangeListener scaleListener) {
		mScaleListener = scaleListener;
	}
	
    public void setOverlayListener(OnOverlayListener listener) {
    	// The overlay listener is handed straight to the tile view's overlay collection, so this
    	// must be called after construction outside edit mode, when mTileView exists.
    	mTileView.getTileOverlays().setListener(listener);
    }
	
    public void setLookDownAngelListener(OnLookAngleChangeListener listener) {
    	mLookAngleListener = listener;
    }
    
    public void setCarUpListener(OnCarUpListener listener) {
    	mCarUpListener = listener;
    }
	
	private void initTileView(Context con) 
	{
		Log.v("tiandituSDK", "tianditu android sdk 2.2");
		if(this.isInEditMode()){
			this.setWillNotDraw(false);
		}
		else{
				// The network manager and settings store get the context first, because the calls
				// that follow read and write stored settings and the cache path.
				NetworkManager.setContext(con);
                MapSettingsShareData.SetMainActivity(con);
                String strLastSDK = MapSettingsShareData.GetSDKVersion();
                String strCache = UtilsFolder.getCachePath(con);
                
                // When the stored version string differs from the current one, every file under
                // the cache path is deleted before the load services are initialized on that same
                // path.
                if (!strLastSDK.equals("tianditu android sdk 2.2"))
                {
                    //delete old version cache images
                    UtilsFile.deleteFiles(strCache);					
                }
                
                LoadServicesURL.initLoadServices(con, strCache);
                MapSettingsShareData.SetSDKVersion("tianditu android sdk 2.2");	
                
                //record the first launch time
                if (MapSettingsShareData.GetFirstTime() == 0L)
                {
                	MapSettingsShareData.SetFirstTime();
                }
                
			//TileViewListener 
			TileView.OnTileViewListener listener = new TileView.OnTileViewListener() {
				// Hides the cover view once real map content has been drawn.
				public void onTileViewFirstDraw() {
					mInitView.setVisibility(INVISIBLE);
				}
				
				public void onTileViewScaleChange() {
					updateZoomControl();
				}
				
				// Asks every visible custom child that uses MapView.LayoutParams to lay itself out
				// again. That request leads back to onLayout and showChildView, which re-project
				// MODE_MAP anchors, so pinned views follow the map as it moves. The tile view, the
				// zoom control and children with other params are skipped.
				public void onTileViewUpdate() {
					for (int i=0; i<getChildCount(); i++) {
						View child = getChildAt(i);
						if (child == mTileView || child == mZoom || !child.isShown()) {
							continue;
						}
						if(checkLayoutParams(child.getLayoutParams())) {							
							//show CustomChildViews
							child.requestLayout();
						}
					}
				}
				
				@Override
				public void onSaveMapBmp(Bitmap bmp) {
					if (mCaptureMapListener != null) {
						mCaptureMapListener.onCaptureMap(bmp);
					}
				}
			};
						
			// Child order matters: the tile view is added first and the cover view second, so the
			// cover draws on top until it is hidden.
			mTileView = new TileView(con, this, listener);
			ViewGroup.LayoutParams layout = new ViewGroup.LayoutParams(
	                LayoutParams.FILL_PARENT,
	                LayoutParams.FILL_PARENT);
			addView(mTileView,layout);
            
			mInitView = new View(con);
			layout = new ViewGroup.LayoutParams(-1, -1);
			mInitView.setBackgroundColor(0xfff4f4ee);
			addView(mInitView,layout);
			
			mProjection		= new GeoProjection(this);
			mController 	= new MapController(this);
			mMapLayer		= new MapLayer();
			mMapNavigation	= new MapNavigation(this);
			
			// The zoom control is created here but not added as a child; it only becomes part of
			// the view tree through setBuiltInZoomControls(true).
			mZoom = new ZoomControls(con);
			mZoom.setOnZoomInClickListener(new View.OnClickListener() { 	
				public void onClick(View view) {
					mController.zoomIn();					
				}
			}); 
			mZoom.setOnZoomOutClickListener(new View.OnClickListener() { 	
				@Override
				public void onClick(View view) {
					mController.zoomOut();									
				}
			});
			
			// Must run last, because it uses both mTileView's controller and mMapLayer.
			InitSharedPreferences();
		}		
	}
	
	private void InitSharedPreferences()
	{
		double []dcenter = new double[2];
        // GetMapCenter fills dcenter with the stored center and returns the stored scale. The
        // center is applied only when both components are non-zero, so a stored (0,0), or one with
        // either component zero, keeps the tile view's default center.
        int iScale = MapSettingsShareData.GetMapCenter(dcenter);
		int type = MapSettingsShareData.GetMapType();

		mTileView.getController().setMapScale(iScale, false);
		if (dcenter[0] != 0 && dcenter[1] != 0)
			mTileView.getController().setMapCenter((float)dcenter[0], (float)dcenter[1], false);		
		mMapLayer.setMapType(type, false);
	}

	/**
	 * Bundle.getInt returns 0 for a missing key, so an empty bundle leaves the center unchanged.
	 * Its zoom of 0 is then clamped up to the minimum level, for example to 3 if the minimum is 3.
	 */
	public void onRestoreInstanceState(Bundle bundle) {		
		int latitude = bundle.getInt("lat");
		int longitude = bundle.getInt("lon");
		if (latitude != 0 && longitude != 0) {			
			mTileView.getController().setMapCenter(new GeoPoint(latitude, longitude), false);
		}
		
		// The saved zoom is clamped into [min, max] and then applied with animation. For example,
		// a saved 20 with a maximum of 18 becomes 18.
		int scale = bundle.getInt("zoom");
		if (scale < getMinZoomLevel()){
			scale =  getMinZoomLevel();
		}
		if (scale > getMaxZoomLevel()) {
			scale = getMaxZoomLevel();
		}
		
		mTileView.getController().setMapScale(scale, true);
	}
	
	public void onSaveInstanceState (Bundle bundle)
	{
		// Saves the center as integer microdegrees plus the zoom level, under the same keys that
		// onRestoreInstanceState reads.
		GeoPoint localGeoPoint = getMapCenter();
		bundle.putInt("lat", localGeoPoint.getLatitudeE6());
		bundle.putInt("lon", localGeoPoint.getLongitudeE6());
		bundle.putInt("zoom", getZoomLevel());
	}
	
	public void preLoad() {
	}

	protected void onDetachedFromWindow(){		
		super.onDetachedFromWindow();
	}
	
	protected void onDraw(Canvas canvas){
		// In layout-editor mode there is no tile view, so a white box is drawn with this class's
		// name centered in gray instead.
		if (isInEditMode()) {
			Paint paint = new Paint();//定义一个画笔
			paint.setColor(Color.WHITE);
			paint.setStyle(Paint.Style.FILL); 
			canvas.drawRect(0, 0, this.getWidth(), this.getHeight(), paint);
			
			paint.setTextSize(18);
			String testString = this.getClass().getName();
			paint.setColor(Color.GRAY);
			paint.setTextAlign(Paint.Align.CENTER);
			Paint.FontMetricsInt fontMetrics = paint.getFontMetricsInt();
			// Centers the text box vertically. For example, with height 100, top -17 and bottom 5:
			// (100 - 5 - 17)/2 = 39, and 39 - (-17) = 56 is the baseline.
			float baseline = 0 +
							(this.getHeight() - fontMetrics.bottom + fontMetrics.top)/2 -
							fontMetrics.top;
			canvas.drawText(testString, this.getWidth()/2.0F, baseline, paint);
		}
		else{
			super.onDraw(canvas);
		}	
	}

	public void onFocusChanged(boolean gainFocus, int direction, Rect previouslyFocusedRect) {
		super.onFocusChanged(gainFocus, direction, previouslyFocusedRect);
	}
	
	/**
	 * Both the cover and the tile view always fill the whole area. Custom children are then placed
	 * from their params, and the zoom control is pinned to the bottom-right corner.
	 */
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {		
		if(!this.isInEditMode()){
			int width  = right - left;
			int height = bottom - top;
			
			mInitView.layout(0, 0, width, height);
			mTileView.layout(0, 0, width, height);
					
			showCustomChildViews();
	
			/*ShowZoomControl*/
			mZoom.measure(mZoom.getWidth(), mZoom.getHeight());
			mZoom.layout(width - mZoom.getMeasuredWidth(), 
							height - mZoom.getMeasuredHeight(),
							width,
							height);
		}	
	}

	protected void onSizeChanged (int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		if(isInEditMode()){}
	}
	
	public void computeScroll() {
		super.computeScroll();
	}
	
	//////////////////////////////////////////////////////////////////////
	/**
	 * 显示自定义的View
	 */
	public void showCustomChildViews() {
		// Walks all children except the tile view, the zoom control and hidden ones. The cover
		// view, whose params are plain, is sized to the full view at the top-left until it is
		// hidden.
		for (int i=0; i<getChildCount(); i++) {
			View child = getChildAt(i);
			
			if (child == mTileView || child == mZoom || !child.isShown()) {
				continue;
			}
						
			showChildView(child, child.getLayoutParams());
		}
	}

	/**
	 * 显示子View
	 * 地图必须在onLayout函数中调用
	 * @param child
	 * @param layoutParams
	 */
	private void showChildView(View child, ViewGroup.LayoutParams layoutParams){
		// The default child size is the whole map view; a WRAP_CONTENT dimension is replaced by
		// the child's own measured size, and a fixed one by its own value.
		int childWidth = getMeasuredWidth();
		int childHeight= getMeasuredHeight();
		
		// For a plain MATCH_PARENT (-1) dimension, neither branch below applies, so the child
		// keeps the full map-view size chosen above.
		child.measure(childWidth,childHeight);
		if (layoutParams.width==LayoutParams.WRAP_CONTENT) {
			childWidth = child.getMeasuredWidth();
		} else if (layoutParams.width >= 0) {
			childWidth = layoutParams.width;
		}
		if(layoutParams.height==LayoutParams.WRAP_CONTENT) {
			childHeight = child.getMeasuredHeight();
		} else if (layoutParams.height >= 0) {
			childHeight = layoutParams.height;
		}
		
		int childLeft = 0;
	    int childTop = 0;
			
		// Only MapView.LayoutParams carry offsets and alignment; children with any other params
		// stay at (0,0).
		if(checkLayoutParams(layoutParams)){
			LayoutParams params = (LayoutParams) layoutParams;

			childLeft = params.x;
			childTop = params.y;			
			// In MODE_MAP the geographic point is projected to screen pixels and added to the x/y
			// offset. A MODE_MAP child with a null point falls back to the offset alone.
			if (params.mode==LayoutParams.MODE_MAP&&params.point!=null) {					
				Point p = mProjection.toPixels(params.point, null);
				childLeft 	+=p.x;
				childTop	+=p.y;
			}
			
			switch(params.alignment){				
				case LayoutParams.TOP_LEFT://LEFT|TOP
					break;
				// The anchor is the child's bottom-center point, as for a marker pin. For example,
				// a 40x60 child anchored at pixel (100,200) is laid out from (80,140) to
				// (120,200).
				case LayoutParams.BOTTOM_CENTER://BOTTOM|CENTER 
					childLeft 	-= childWidth/2;
					childTop 	-= childHeight;
					break;
				case LayoutParams.CENTER_VERTICAL://CENTER_VERTICAL
					childTop 	-= childHeight/2;
					break;
				case LayoutParams.BOTTOM: //BOTTOM
					childTop 	-= childHeight;
					break;
				case LayoutParams.RIGHT: //RIGHT
					childLeft   -= childWidth;
					break;
				case LayoutParams.CENTER://center
					childLeft 	-= childWidth/2;
					childTop 	-= childHeight/2;
					break;
				case LayoutParams.CENTER_HORIZONTAL://CENTER_HORIZONTAL
					childLeft 	-= childWidth/2;
					break;
				default:
					/** Ignore*/
					break;
			}
		}
		
		// Calls layout only when the position or size actually changed, so repeated map updates do
		// not re-lay out children that have not moved.
		if (child.getLeft()!=childLeft 
				||child.getTop()!=childTop
				||child.getWidth()!=childWidth
				||child.getHeight()!=childHeight) 
		{	
			child.layout(childLeft, 
					childTop,
					childLeft+childWidth,
					childTop+childHeight);
			
		}
	}
	//////////////////////////////////////////////////////////////////////
	
	/**
	 * 
	 * @param layoutParams
	 * @return
	 */
	protected boolean checkLayoutParams(ViewGroup.LayoutParams layoutParams) {
		// This check decides both whether onTileViewUpdate re-lays out a child and whether
		// showChildView applies offsets and alignment.
		return layoutParams instanceof LayoutParams;
	}
	
	/**
	 * Return default layout params   
	 * @return
	 */
	protected ViewGroup.LayoutParams generateDefaultLayoutParams() {
		return super.generateDefaultLayoutParams();
	}
	
	/**
	 * 
	 * @param attrs
	 * @return
	 */
	public ViewGroup.LayoutParams generateLayoutParams(AttributeSet attrs) {
		// Children declared in XML get MapView.LayoutParams with default alignment and mode; see
		// the XML constructor above.
		return new LayoutParams(getContext(), attrs);
	}

	/**
	 * 
	 * @param layoutParams
	 * @return
	 */
	protected ViewGroup.LayoutParams generateLayoutParams(ViewGroup.LayoutParams layoutParams) {
		// Params of any other type are wrapped into MapView.LayoutParams, keeping width and height
		// and taking the default positioning.
		return new LayoutParams(layoutParams);
	}
	
	//////////////////////////////////////////////////////////////////////
	/**
	 * 获取地图控制器
	 * @return
	 */
	public MapController getController() {
		return mController;
	}
	
	/**
	 * 获取地图投影 
	 * @return
	 */
	public Projection getProjection() {
		return mProjection;
	}
	
	/**
	 * 地图导航使能控制使能
	 */
	public MapNavigation getMapNavigation() {
		return mMapNavigation;
	}	
	
	/**
	 * 地图图层数据
	 * 请勿随意调用此函数
	 * @return
	 */
	TileView getTileView(){
		return mTileView;
	}
	
	
	/**
	 * 获取地图纬度跨度
	 */
	public int getLatitudeSpan() {
		// Projects the top-left and bottom-right screen corners back to geographic points and
		// returns the absolute latitude difference in microdegrees.
		GeoProjection proj = (GeoProjection) getProjection();		
		GeoPoint geo1 = proj.fromPixels(0, 0);
		GeoPoint geo2 = proj.fromPixels(getWidth(), getHeight());
		return Math.abs(geo2.getLatitudeE6() - geo1.getLatitudeE6());
	}

	/**
	 * 获取地图经度跨度
	 */
	public int getLongitudeSpan() {
		// Same corner projection as getLatitudeSpan, but the absolute longitude difference is
		// returned.
		GeoProjection proj = (GeoProjection) getProjection();	
		GeoPoint geo1 = proj.fromPixels(0, 0);
		GeoPoint geo2 = proj.fromPixels(getWidth(), getHeight());
		return  Math.abs(geo2.getLongitudeE6() - geo1.getLongitudeE6());
	}

	/**
	 * 地图旋转角度
	 * 额外的补充旋转角度
	 * 
	 */
	public float getMapRotation() {
		// Returns 0 when there is no tile view, as in layout-editor mode.
		return mTileView!=null? mTileView.getController().GetMapRotate():0;
	}
	
	public void setMapRotation(float rotate) {
		if (mTileView != null) {
			mTileView.getController().SetMapRotate(rotate, true);
		}
	}
	
	/**
	 * 获取3.5D地图俯仰角
	 */
	public float getLookDownAngle() {
		return mTileView.getController().GetMapLookDownAngle();
	}
	
	/**
	 * 设置3.5D地图俯仰角 
	 */
	public void setLookDownAngle(float lookDownAngle) {
		// The angle is applied with animation and the listener is told old and new values only
		// when the requested angle differs from the current one.
		float oldAngle = getLookDownAngle();
		if(mTileView != null && oldAngle!=lookDownAngle){
			mTileView.getController().SetMapLookDownAngle(lookDownAngle, true);
			if (null != mLookAngleListener) {
				mLookAngleListener.onLookAngleChange(oldAngle, lookDownAngle, true);
			}
		}
	}
	
	/**
	 * 设置车头朝上
	 */
    public void setCarUp(boolean carup) {
    	// The listener fires only on an actual change, with animation reported as true.
    	if(mMapNavigation != null){
    		boolean old = mMapNavigation.GetCarUp();
	    	if(carup != old){
	    		mMapNavigation.SetCarUp(carup);
	    		if (null != mCarUpListener) {
	    			mCarUpListener.onCarUpChange(old, carup, true);
	    		}
	    	}
    	}
    }
        
	/**
	 * 获取地图中心点
	 */
	public GeoPoint getMapCenter() {
		// Converts the tile controller's floating-point center into a GeoPoint. The result is null
		// when there is no tile view.
		GeoPoint result = null;
		if (mTileView != null) {
			PointF pt = mTileView.getController().getMapCenter();
			result = GeoPointEx.PointF2GeoPoint(pt);
		}
		return result;
	}
		
	/**
	 * 获取地图当前最大缩放级别
	 * @return
	 */
	public int getMaxZoomLevel() {
		return mTileView.getController().GetMapMaxScale();
	}

	/**
	 * 获取地图当前最小缩放级别
	 * @return
	 */
	public int getMinZoomLevel() {
		return mTileView.getController().GetMapMinScale();
	}
	
	/**
	 * 获取当前缩放级别
	 * @return
	 */
	public int getZoomLevel() {
		return mTileView.getController().getMapScale();
	}
	
	/**
	 * 是否支持缩放
	 * @param takeFocus 
	 */
	public void displayZoomControls(boolean takeFocus) {
		// Always makes the zoom control visible as a child. With takeFocus, focus is also
		// requested for it.
		setBuiltInZoomControls(true);
		if (takeFocus) {
			requestChildFocus(mZoom, mZoom);
		}
	}
	
	/**
	 * 是否显示缩放按钮
	 * @param on true显示缩放控件
	 */
	public void setBuiltInZoomControls(boolean on) {
		if (on) {
			// The zoom control is removed before being re-added, because adding a view that
			// already has a parent throws. It also ends up as the last, topmost child. Turning the
			// control off just removes it.
			removeView(mZoom);
			addView(mZoom);
		}
		else {
			removeView(mZoom);
		}
	}
	
	/**
	 * 刷新,缩放按钮的状态
	 */
	public void updateZoomControl() {
		// The scale listener is notified before the buttons are updated. Zoom-out stays enabled
		// only above the minimum and zoom-in only below the maximum; at scale 18 with a maximum of
		// 18, zoom-in is disabled.
		if(mScaleListener != null) {
			mScaleListener.onScaleChange();
		}
		int scale = getZoomLevel();
		int iMin = getMinZoomLevel();
		int iMax = getMaxZoomLevel();
		mZoom.setIsZoomOutEnabled(scale > iMin);
		mZoom.setIsZoomInEnabled(scale < iMax);
	}
	
	/**
	 * 获取缩放Button
	 * @see displayZoomControls(boolean)
	 * @return Return the view of ZoomControls
	 */
	@Deprecated
	public View getZoomControls() {
		return mZoom;
	}

	/**
	 * 设置当前缩放时是否绘制覆盖物
	 * @param bDraw true绘制覆盖物
	 */
	public void setDrawOverlayWhenZooming(boolean bDraw) {
		mTileView.getTileOverlays().setDrawWhenZooming(bDraw);
	}
	
	/**
	 * 获取覆盖物列表
	 */
	public final List<Overlay> getOverlays() {
		return mTileView.getTileOverlays().getList();
	}
	
	/**
	 * 在指定列表位置添加一个覆盖物层
	 * @param lay 覆盖物
	 * @param index 指定位置
	 */
	public final void addOverlay(Overlay lay, int index) {
		// Each overlay change goes through the tile view's lock, and a render is requested only
		// when the overlay collection reports that something changed.
		if(mTileView.getTileOverlays().add(mTileView.getLock(), lay, index)) {
			mTileView.requestRender();
		}
	}
	
	/**
	 * 在列表最顶端添加一个覆盖物层
	 * @param lay 覆盖物
	 */
	public final void addOverlay(Overlay lay) {
		if(mTileView.getTileOverlays().add(mTileView.getLock(), lay)) {
			mTileView.requestRender();
		}
	}
	
	/**
	 * 移除一个覆盖物层
	 * @param lay 覆盖物
	 */
	public final void removeOverlay(Overlay lay) {
		if(mTileView.getTileOverlays().remove(mTileView.getLock(), lay)) {
			mTileView.requestRender();
		}
	}
	
	/**
	 * 移除全部覆盖物层
	 */
	public final void removeAllOverlay() {
		if(mTileView.getTileOverlays().removeAll(mTileView.getLock())) {
			mTileView.requestRender();
		}
	}
	
	/**
	 * 返回覆盖物在列表中的位置
	 * @param lay 指定的覆盖物
	 */
	public final int getOverlayIndex(Overlay lay) {
		return mTileView.getTileOverlays().getIndex(lay);
	}

	public void setDoubleTapEnable(boolean isEnable) {
		mTileView.setDoubleTapEnable(isEnable);
	}
	
	public boolean getDoubleEnable() {
		return mTileView.getDoubleEnable();
	}
	//////////////////////////////////////////////////////////////////////
	MapLayer getMapLayer() {
		return mMapLayer;
	}
	
	/**
	 * 获取地图类型
	 */
	public int getMapType() {
		return mMapLayer.getMapType();
	}
	
	/**
	 * 设置地图类型	
	 */
	public void setMapType(int type) {
		// The new type is applied with animation and also stored, so InitSharedPreferences
		// restores it in the next MapView that is constructed.
		mMapLayer.setMapType(type, true);
		MapSettingsShareData.SetMapType(type);		
	}
	
	/**
	 * 是否显示卫星影像	
	 */
	public boolean isSatellite() {
		return getMapType()==TMapType.MAP_TYPE_IMG? true : false;
	}
	
	/**
	 * 设置是否显示卫星影像
	 */
	public void setSatellite(boolean on) {
		// Turning satellite imagery off switches to the vector type, not back to whatever type was
		// set before.
		if (on) {
			setMapType(TMapType.MAP_TYPE_IMG);
		} else {
			setMapType(TMapType.MAP_TYPE_VEC);
		}
	}

	/**
	 * 是否显示地名、道路等标注
	 */
	public boolean isPlaceNameShow() {
		return mMapLayer.getNameTypeShow();
	}
	
	/**
	 * 是否显示地名、道路等标注
	 */	
	public void setPlaceName(boolean on) {
		// Renders again only when the label setting actually changes. The invalidate call goes to
		// the override below, which requests a tile render.
		if (mMapLayer.getNameTypeShow() != on) {
			mMapLayer.setNameType(on);
			invalidate();
		}
	}

	/**
	 * 是否显示地图专题信息
	 */
	public boolean isStreetView() {
		return false;
	}
	
	/**
	 * 是否显示地图专题信息
	 */
	public void setStreetView(boolean on) {
		
	}

	/**
	 * 是否显示实时路况
	 */	
	public boolean isTraffic() {
		return false;
	}
	
	/**
	 * 是否显示实时路况
	 */		
	public void setTraffic(boolean on) {
		
	}

	/**
	 * 获取地图缓存路径
	 */
	public String getCachePath()
	{
		return mTileView.getMapCachePath();
	}

	/**
	 * 设置地图缓存路径
	 * @param newPath 新的缓存路径
	 */
	public boolean setCachePath(String newPath)
	{
		return mTileView.setMapCachePath(newPath);
	}
	
	/**
	 * 设置logo位置
	 * @param pos 
	 */
	public void setLogoPos(int pos) {
		mTileView.getTileOverlays().setLogoPos(pos);
	}
	
	/**
	 * 抓取地图当前图片
	 * @param listener
	 */
	public void captureMap(OnCaptureMapLisentner listener) {
		// The listener is stored before the save flag is set and a render requested; the bitmap
		// arrives later through the tile view's onSaveMapBmp callback.
		mCaptureMapListener = listener;
		mTileView.SetSaveBmp();
		mTileView.requestRender();
	}

	public void setReticleDrawMode(ReticleDrawMode mode) {
	}

	public enum ReticleDrawMode {
	}
	
	public void changeSDCardStatus(boolean bExist) {
		mTileView.changeSDCardStatus(bExist);
	}
	
	public void changeWifiStatus(boolean bConnect) {
		mTileView.changeWifiStatus(bConnect);
	}
	
	/**
	 * Redirects invalidation to a tile-view render instead of the standard View invalidation. The
	 * null check covers layout-editor mode and any call made before initTileView has set
	 * mTileView.
	 */
	public void invalidate() {
		if (mTileView != null)
			mTileView.requestRender();
	}
	
	public int GetCacheSize() {
		return mTileView.GetCacheSize();
	}
	
	public void RemoveCache() {
		mTileView.RemoveCache();
	}
}
