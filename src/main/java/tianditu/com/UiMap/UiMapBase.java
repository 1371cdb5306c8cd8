/*
 * Runs the main map screen around one static MapView. onCreateView finds that view in the layout,
 * registers this object for scale, overlay, look-angle, car-up and lock events, adds the location
 * overlay and restores the saved map type, zoom and center. setMapControls swaps the control panel
 * and rebinds its menu, location button and zoom buttons to the current lock state. While a
 * map-layer panel is open (mMapLayersManager non-null), overlay taps and long presses are ignored
 * and the panel's bound becomes the visible area. OnDestroy stops location updates, clears
 * overlays and saves the center and zoom.
 */
package tianditu.com.UiMap;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Point;
import android.graphics.Rect;
import android.provider.Settings;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;

import com.fenvalio.android.maps.GeoPoint;
import com.fenvalio.android.maps.MapNavigation;
import com.fenvalio.android.maps.MapView;
import com.fenvalio.android.maps.MyLocationOverlay;
import com.fenvalio.android.maps.Overlay;
import com.fenvalio.engine.PoiSearch.PoiInfo;
import com.fenvalio.maps.GeoPointEx;
import com.fenvalio.maps.Overlay.AddressOverlay;
import com.fenvalio.maps.Overlay.OnOverlayUpdateListener;
import com.fenvalio.maps.Texture.UtilTextureBase;

import java.util.ArrayList;
import java.util.List;

import tianditu.com.CtrlBase.CtrlDialog;
import tianditu.com.CtrlBase.CtrlMenu;
import tianditu.com.CtrlBase.CtrlMenuContent;
import tianditu.com.CtrlBase.UtilViewRect;
import tianditu.com.Overlay.ItemsOverlay.FavoritesOverlay;
import tianditu.com.Overlay.ItemsOverlay.ItemsOverlay;
import tianditu.com.Overlay.LineOverlay.RangingOverlay;
import tianditu.com.Overlay.LocationOverlay;
import tianditu.com.Overlay.RouteOverlay.BaseRouteOverlay;
import tianditu.com.R;
import tianditu.com.UiBase.BaseStack;
import tianditu.com.UiBase.BaseView;
import tianditu.com.UiRoute.RouteEntryView;
import tianditu.com.UserData.UserSettingsShareData;
import tianditu.com.settings.MapLayersManager;

public class UiMapBase extends BaseView implements MapView.OnScaleChangeListener, MapView.OnOverlayListener,
        OnOverlayUpdateListener, CtrlMapBase.OnMapControlsClickListener, MapNavigation.OnMapLockChangeListener,
        MapView.OnLookAngleChangeListener, MapView.OnCarUpListener, CtrlMenuContent.CtrlMenuContentListener
{			
	/**
	 * Static, so it is shared by every instance and read by the static getMapView and
	 * getMyPosition; it is null until the first onCreateView runs.
	 */
	static protected MapView       mMapView = null;			//MapView
	private   ViewGroup            mControlsGroup;              //地图控件group
	protected CtrlMapBase		   mMapControls;				//地图控件
	protected MapLayersManager     mMapLayersManager;           //地图图层
	/**
	 * Set to true when the GPS prompt is built, so onClickLocation offers that prompt at most once
	 * per instance.
	 */
	protected boolean 			   mGPSHited = false;			//GPS提示是否已显示
	protected LocationOverlay      mLocationOverlay = null;     //定位layer
	/**
	 * Marker placed by a long press on empty map; created on first use, then moved, and removed
	 * when a different overlay or empty map is tapped.
	 */
	protected AddressOverlay       mLongOverlay = null;         //长按图标
	protected FavoritesOverlay     mFavOverlay = null;          //收藏点覆盖物
	protected CtrlMenu             mCtrlMapMenu;                //菜单按钮容器类	
	/**
	 * Button container found inside the current controls' view; it also limits the visible bound
	 * in onOverlayVisibilityBound.
	 */
	private   CtrlMenuContent   mContentView = null;        //content view
	
	public UiMapBase() 
	{
	  super();	  
	  m_iLayoutID     = R.layout.map;
	  m_bSingleTask   = true;
	}
	
	public static MapView getMapView() 
	{
		return mMapView;
	}
	
	@Override
	public boolean onCreateView(View view)
	{	
	  super.onCreateView(view);
	  
	  // The MapView must be found before any listener is registered or overlay added, since every
	  // later step uses it.
	  mMapView = (MapView)m_View.findViewById(R.id.mapview);
	  mMapView.setDrawOverlayWhenZooming(true);
	  mMapView.setScaleChangeListener(this);
	  mMapView.setOverlayListener(this);
	  mMapView.setLookDownAngelListener(this);
	  mMapView.setCarUpListener(this);
	  mMapView.getMapNavigation().setMapLockChangeListener(this);
	  mControlsGroup = (ViewGroup)m_View.findViewById(R.id.layout_controls);
	      
	  // Inserted at index 0; setMapControls later binds its button, so onCreateView must run
	  // before the first setMapControls.
	  mLocationOverlay = new LocationOverlay(mMapView, this);
	  mLocationOverlay.enableMyLocation();
	  mLocationOverlay.enableCompass();
	  mMapView.addOverlay(mLocationOverlay,0);

	  initPreferences();
	  
	  return true;
	}	
	
	public CtrlMapBase getMapControls() 
	{
		return mMapControls;
	}
	/**
	 * @param controls
	 *                 Sets the current MapControls that are displayed.
	 */
	public void setMapControls(CtrlMapBase controls) 
	{
		// Passing the same instance does nothing; controls must be non-null, and mCtrlMapMenu must
		// already be set, because both are used without checks below.
		if (controls != mMapControls) 
		{
			CtrlMapBase oldControls = mMapControls;
			mMapControls = controls;
			// Only one controls view is shown at a time, and the old panel's overlay is hidden so
			// it stops drawing.
			if(mControlsGroup.getChildCount() !=0)
			   mControlsGroup.removeAllViews();
			if(oldControls!=null)
			{
			   Overlay overlay = oldControls.getOverlay();
			   if(overlay!=null)
				  overlay.setVisible(false);
			}   
			
			Overlay overlay = controls.getOverlay();
			if(overlay!=null && !overlay.isVisible())
				overlay.setVisible(true);
			
			ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);	
			mControlsGroup.addView(controls.GetView(), new ViewGroup.LayoutParams(params));
   
		  // The controls view must contain a CtrlMenuContent with id layout_btns; the listener,
		  // menu and location button are rebound to this new panel.
		  mContentView = (CtrlMenuContent)controls.GetView().findViewById(R.id.layout_btns);
		  mContentView.setCtrlMenuContentListener(this);
		  mCtrlMapMenu.setContentView(mContentView);
		  mLocationOverlay.setLocationButton(controls.mBtnLocation, 
				                             controls.mLocationSpinner);       
		  // The location button starts out showing the current lock state rather than a default.
		  boolean flag = mMapView.getMapNavigation().getLockFlag();
		  mLocationOverlay.updateBtnStatus(flag);
		  controls.updateZoomBtn();
		  
		  mContentView.requestLayout();
		}
	}
	
	/**
	 * 地图控制层发生变化时，定位图标需要重新设置按钮
	 */
	public void UpdateLocationOverlay() 
	{
	  boolean flag = mMapView.getMapNavigation().getLockFlag();
	  mLocationOverlay.updateBtnStatus(flag);
	}
	   
	
	/**
     * 内容视图可见性改变时需要重新布局按钮容器类
     */
	public  void  onContentLayoutChange()
	{
		mCtrlMapMenu.onLayoutSub();
		if (mMapControls != null) 
			mMapControls.onVisibilityBoundChange();
	}
	
	@Override
	public void OnDestroy()
	{
	  // Location and compass updates stop before the overlays are removed; preferences are saved
	  // last.
	  mLocationOverlay.disableMyLocation();
	  mLocationOverlay.disableCompass();
	  mMapView.removeAllOverlay();
	  super.OnDestroy();
	  savePreferences();
	}
	
	@Override
	public void onFocusChanged(boolean hasFocus)
	{
		super.onFocusChanged(hasFocus);
		// If any view holds focus, SetInputVisual(false) runs before the zoom buttons are
		// refreshed.
		View view = m_Main.getCurrentFocus();
		if (view != null) 
			SetInputVisual(false);
		if(hasFocus && mMapControls!=null)
			mMapControls.updateZoomBtn();
	}

	public void onScaleChange()
	{
	  if(mMapControls!=null)
	     mMapControls.updateZoomBtn();
	}

	public void onAddOverlay(Overlay overlay)
	{		
	}


	public void onRemoveOverlay(Overlay overlay)
	{		
	}


	/**
	 * Ignored while the layer panel is open. When a long-press marker exists, any tap not on it
	 * (including empty map, where overlay is null) only removes the marker. Otherwise a tapped
	 * overlay with a position that is not a route, items or ranging overlay is resolved and the
	 * map animates to it.
	 */
	public void onTouchOverlayUp(Point point, Overlay overlay)
	{
		if(mMapLayersManager!=null)
			return;
		
		if(mLongOverlay!=null && overlay!=mLongOverlay)
		{
		  mMapView.removeOverlay(mLongOverlay);
		  mLongOverlay = null;
		}
		else
		{
			if(overlay!=null)
		    {
			  GeoPoint pos = overlay.getGeoPoint();
			  if(pos!=null 
				 && !BaseRouteOverlay.class.isAssignableFrom(overlay.getClass())
				 && !ItemsOverlay.class.isAssignableFrom(overlay.getClass())
				 && !RangingOverlay.class.isAssignableFrom(overlay.getClass()))
			  {
				 if(overlay == mLocationOverlay)
				 {
					// The location overlay looks up its POI, then onOverlayUpdate is called with
					// it.
					mLocationOverlay.getPOI();
					onOverlayUpdate(mLocationOverlay);
				 }
				 else if(overlay == mLongOverlay)
				 {
					mLongOverlay.getPOI();
				 }
				 else
				 {
					PoiInfo ptoi = new PoiInfo();
					ptoi.mStrName = overlay.getTitle();
					ptoi.mStrAdd  = overlay.getSubTitle();
					ptoi.mDx      = GeoPointEx.getdX(pos);
					ptoi.mDy      = GeoPointEx.getdY(pos);
				 }
				 mMapView.getController().animateTo(overlay.getGeoPoint());
			  }
		    }
		}
	}

	public void onTouchOverlayLongPress(Point point, Overlay overlay)
	{
      if(mMapLayersManager!=null)
    	 return;
      // Only a press on empty map places the marker; an existing marker is reused and moved.
      if(overlay==null)
		  {
			if(mLongOverlay==null)
			{
			  Context context = mMapView.getContext();						
			  // Vertical offset read from resources and passed to setOffset along with a
			  // bottom-center texture bound.
			  int offset = context.getResources().getDimensionPixelSize(R.dimen.overlay_offsety);
			  mLongOverlay = new AddressOverlay(mMapView, 
					                            context.getString(R.string.route_choose_poi));
			  mLongOverlay.setTexture(context, 
					                  R.drawable.icon_overlay_nearby_center, 
					                  UtilTextureBase.BoundType.BOUND_TYPE_BOTTOM_CENTER);
			  mLongOverlay.setOffset(0,offset);
			  mLongOverlay.setListener(this);
			  mLongOverlay.setLongPressEnable(true);
			  mMapView.addOverlay(mLongOverlay,0);
			}
			// Converts the pressed screen pixel to a map coordinate for the marker.
			GeoPoint geoPoint = mMapView.getProjection().fromPixels(point.x, point.y);
			mLongOverlay.setGeoPoint(geoPoint);
		  }
	}

	/**
	 * With the layer panel open, its bound is used as is. Otherwise the content view's rect in map
	 * coordinates is used, or the whole map if that is null, then narrowed by the margin on each
	 * side: width 1080 and margin 20 give left 20, right 1060.
	 */
	public Rect onOverlayVisibilityBound()
	{
		Rect rect = null;
		if(mMapLayersManager!=null)
			rect = mMapLayersManager.getMapViewBound();
		else
		{
		  if(mContentView!=null)
			 rect = UtilViewRect.getViewRect(mMapView, mContentView);
		  if(rect==null)
			 rect = new Rect(0, 0, mMapView.getWidth(), mMapView.getHeight());
		  int margin = m_Context.getResources().getDimensionPixelSize(R.dimen.map_margin);
		  rect.left = rect.left + margin;
		  rect.right = rect.right - margin;
		}  
	  return rect;
	}

	public boolean onOverlayUpdateable(Overlay overlay)
	{ 
	 // Only AddressOverlay or its subclasses report as updatable.
	 return AddressOverlay.class.isAssignableFrom(overlay.getClass());
	}

	public void onOverlayUpdate(Overlay overlay)
	{
		 
	}
	  

	public void onZoomIn()
	{
		// Zoom buttons are refreshed only if the zoom level actually changed.
		boolean result = mMapView.getController().zoomIn();
		if(result && mMapControls!=null)
		  mMapControls.updateZoomBtn();
	}


	public void onZoomOut()
	{
		boolean result = mMapView.getController().zoomOut();
		if(result && mMapControls!=null)
		   mMapControls.updateZoomBtn();
	}


	/**
	 * Each click steps through follow states. Not navigating: unlocked becomes locked; locked
	 * without car-up turns car-up on; locked with car-up toggles the look-down angle between 0 and
	 * -30. Navigating: unlocked turns on car-up and lock; locked forces car-up and toggles the
	 * angle. GPS follow is then always turned on.
	 */
	public void onClickLocation()
	{
	  if (mLocationOverlay == null) 
	  {	
		  Log.w("error", "mLocationOverlay is null");
	  } 
	  else
	  {
		GeoPoint geoPoint = mLocationOverlay.getMyLocation();
		if (geoPoint != null)
		   mMapView.getController().animateTo(geoPoint);
		// The open-GPS prompt appears only if system GPS is off and has not been offered yet.
		if (mLocationOverlay.isSystemGpsOpen()==false && !mGPSHited) 
		   OnCreateDialog(UiMapDefined.DIALOG_MAP_OPENSYSTEMGPS_MESSAGE);
			
		if(mMapView.getMapNavigation().isNaving())
		{
		  if(mMapView.getMapNavigation().getLockFlag())
		  {
		    mMapView.getMapNavigation().SetCarUp(true);
            if(mMapView.getLookDownAngle()==0)
 			   mMapView.setLookDownAngle(-30);
            else
               mMapView.setLookDownAngle(0);	
		  }
		  else 
		  {
		      mMapView.getMapNavigation().SetCarUp(true);
		      mMapView.getMapNavigation().setLockFlag(true);
		  }	 			
		}
		else
		{
		  if(mMapView.getMapNavigation().getLockFlag())
		  {
		    if(mMapView.getMapNavigation().GetCarUp())
		    {	   
		      if(mMapView.getLookDownAngle()==0)
		  	    mMapView.setLookDownAngle(-30);
		      else 
			    mMapView.setLookDownAngle(0);
		    }   
		    else
			    mMapView.getMapNavigation().SetCarUp(true); 
		  }
		  else
			mMapView.getMapNavigation().setLockFlag(true);
		}
		mLocationOverlay.setGpsFollow(true);
	  }
	}


	/**
	 * Opens the layer panel over the map: visible siblings of the MapView are hidden, rotation is
	 * saved and reset to 0, and the panel is added full-size. Closing it restores those views and
	 * the rotation, removes the panel and clears mMapLayersManager, which turns overlay touches
	 * back on.
	 */
	public void onClickMapLayer()
	{
       final float rotate = mMapView.getMapRotation();	
	   final ViewGroup viewGroup = (ViewGroup)m_View; 
	   // Only views that were visible are recorded, so views already hidden stay hidden after
	   // close.
	   final ArrayList<View> views = new ArrayList<View>();
	   for(int i=0,size=viewGroup.getChildCount();i<size;i++)
	   {
		  View view = viewGroup.getChildAt(i);
		  if(view != mMapView)
		  {
		    if(view.getVisibility()== View.VISIBLE)
		    {
			   views.add(view);
			   view.setVisibility(View.INVISIBLE);
			}   
		  }
	   }
	   mMapLayersManager = (MapLayersManager)BaseStack.CreateView(MapLayersManager.class, 
                                                          R.layout.settings_maplayermanager);
	   MapLayersManager.OnMapLayerListener listener = new MapLayersManager.OnMapLayerListener()
	   {
		    @Override
		    public void onMapLayerClose() 
		    {
		      for(int i=0,size=views.size();i<size;i++)  
				views.get(i).setVisibility(View.VISIBLE);
			  viewGroup.removeView(mMapLayersManager.GetView());
		      mMapLayersManager = null;
		      mMapView.setMapRotation(rotate);
		      mMapControls.updateZoomBtn();
		   }
       };
       mMapLayersManager.setListener(listener);
       ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);	
	   viewGroup.addView(mMapLayersManager.GetView(), params);
	   mMapView.setMapRotation(0);
	}
			
	/**
	 * Clears result overlays, then reuses the route entry view on the stack or creates one; a null
	 * POI leaves slot 0 or 1 unchanged before the view is shown.
	 */
	public void onSetRoutePath(PoiInfo InPoi1, PoiInfo InPoi2) 
	{		
		removeAllResultOverlay();	
				
		final int layout = R.layout.route_entry;
		RouteEntryView uiRoute;
		if (BaseStack.IsExistBaseView(layout) == null)
			uiRoute = (RouteEntryView)BaseStack.CreateViewAndAddView(RouteEntryView.class, layout);
		else 
			uiRoute = (RouteEntryView)BaseStack.RemoveToView(layout);
		if (InPoi1 != null)
		   uiRoute.setItemNode(InPoi1, 0);
		if (InPoi2 != null)
		   uiRoute.setItemNode(InPoi2, 1);
		BaseStack.SetContentView(uiRoute);
	}
	
	@Override
	public Dialog OnCreateDialog(int iDialog) 
	{		
		// The base class gets first chance; only the GPS prompt id is handled here, and any other
		// id returns null.
		Dialog dlg = super.OnCreateDialog(iDialog);
		if(dlg!=null) return dlg;
		
		switch(iDialog) 
		{		
		case UiMapDefined.DIALOG_MAP_OPENSYSTEMGPS_MESSAGE:
		{			
                     // Marked before showing so later location clicks do not repeat the prompt.
                     mGPSHited = true;
                     DialogInterface.OnClickListener listenerOK = new DialogInterface.OnClickListener() 
                     {
			         public void onClick(DialogInterface dialog, int id) 
                                {
				         // Opens the system location settings with request code 0.
				         Intent gpsIntent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
				         m_Main.startActivityForResult(gpsIntent, 0);
			        }
                     };
                     CtrlDialog build = new CtrlDialog(m_Context);
        	         build.setTitle(R.string.app_name_tips);
        	         build.setMessage(R.string.map_opensystemgps_Message);
        	         build.setPositiveButton(R.string.ok, listenerOK);
        	         build.setNegativeButton(R.string.cancel, null);
        	         build.show();
		             dlg = build;
		}
		break;
		default:return null;
		}
        return dlg;
	}	
	
	
	
	public void removeAllResultOverlay()
	{
	   
	}				
	
	/**
	 * Returns the fix of the first overlay that is a MyLocationOverlay or subclass, or null if
	 * there is none or it has no fix; onCreateView must have set mMapView first.
	 */
	public static GeoPoint getMyPosition() 
	{
		GeoPoint geoPoint = null;
		List<Overlay> list = mMapView.getOverlays();
		if (list != null) 
		{
			for (Overlay overlay : list) 
			{
				if (MyLocationOverlay.class.isAssignableFrom(overlay.getClass())) 
				{
					MyLocationOverlay MyLocoverlay = (MyLocationOverlay)overlay;
					geoPoint =  MyLocoverlay.getMyLocation();
					break;
				}
			}
		}		
		return geoPoint;
	}
	
	private void initPreferences() 
	{
		int iNMapType = UserSettingsShareData.GetMapType();
		mMapView.setMapType(iNMapType);
		double[] dcenter = new double[2];
		// GetMapCenter fills dcenter and returns the zoom. The center is applied only when both
		// values are non-zero, so a stored pair like 12.5 and 0.0 keeps the map's own center.
		int iScale = UserSettingsShareData.GetMapCenter(dcenter);
		mMapView.getController().setZoom(iScale);
		if(dcenter[0]!= 0 && dcenter[1] !=0)
			mMapView.getController().setCenter(GeoPointEx.Double2GeoPoint(dcenter[0], dcenter[1]));
	}
	
	private void savePreferences()
	{	
		double[] dcenter = new double[2];
		// Reads the center and zoom from the MapView, which stays referenced after its overlays
		// are removed in OnDestroy.
		GeoPoint geoPoint = mMapView.getMapCenter();
		dcenter[0] = GeoPointEx.getdX(geoPoint);
		dcenter[1] = GeoPointEx.getdY(geoPoint);
		int iScale = mMapView.getZoomLevel() ; 
		UserSettingsShareData.SetMapCenter(dcenter[0], dcenter[1], iScale);		
	}
	
	@Override
	public void changeSDCardStatus(boolean bExist) 
	{
		mMapView.changeSDCardStatus(bExist);
	}
	
	@Override
	public void changeWifiStatus(final boolean bConnect) 
	{
		mMapView.changeWifiStatus(bConnect);
	}

	/**
	 * Lock, angle and car-up changes refresh the location button only when the user caused them.
	 */
	@Override
	public void onLockChange(boolean oldFlag, boolean newFlag, boolean fromUser) 
	{
		if (fromUser)
		    mLocationOverlay.updateBtnStatus(newFlag);	    
	}

	@Override
	public void onLookAngleChange(float oldAngle, float newAngel,
			boolean fromUser) 
	{
		if (fromUser)
		{
			boolean flag = mMapView.getMapNavigation().getLockFlag();
			mLocationOverlay.updateBtnStatus(flag);
		}		
	}

	@Override
	public void onCarUpChange(boolean oldFlag, boolean newFlag, boolean fromUser) 
	{
		if (fromUser)
		{
			boolean flag = mMapView.getMapNavigation().getLockFlag();
			mLocationOverlay.updateBtnStatus(flag);
		}
	}	
}
