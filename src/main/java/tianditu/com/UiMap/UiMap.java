/*
 * The main map screen, which is driven by a view stack and a Handler. onCreateView builds the
 * expandable menu, the notice bar and the search control, and makes search the current map
 * control. The show* methods swap mMapControls through setMapControls to ranging, point selection,
 * drive preview, route section, navigation, bus preview or route-around controls. Most of them
 * capture the previous control in a listener, so that control is restored when the new one exits.
 * Touches, keys and overlay updates go to whichever control is current. A scanned QR code arrives
 * as a Handler message, is resolved by a network request, and its POI is marked on the map.
 */
package tianditu.com.UiMap;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Point;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;

import com.fenvalio.android.maps.GeoBound;
import com.fenvalio.android.maps.GeoPoint;
import com.fenvalio.android.maps.Overlay;
import com.fenvalio.engine.BusRoutPlan.BusResult;
import com.fenvalio.engine.BusRoutPlan.LineStruct;
import com.fenvalio.engine.BusRoutPlan.RoutePathBus;
import com.fenvalio.engine.BusUuidSearch.LineDetail;
import com.fenvalio.engine.PoiSearch.PoiInfo;
import com.fenvalio.engine.PoiSearch.PoiPrompt;
import com.fenvalio.engine.PoiSearch.PoiSearch;
import com.fenvalio.engine.PoiSearch.PosInfo;
import com.fenvalio.engine.PoiSearch.SearchPOIParams;
import com.fenvalio.engine.QRCodeSearch.QRCodeProtocol;
import com.fenvalio.engine.QRCodeSearch.QRCodeResult;
import com.fenvalio.engine.RoutePlan.RoutePathDrive;
import com.fenvalio.engine.RoutePlan.RouteProtocol;
import com.fenvalio.engine.RoutePlan.RouteResult;
import com.fenvalio.maps.Overlay.AddressOverlay;
import com.fenvalio.maps.Overlay.PoiOverlay;
import com.fenvalio.maps.Texture.UtilTextureBase;

import java.util.ArrayList;

import tianditu.com.CtrlBase.CtrlDialog;
import tianditu.com.CtrlBase.CtrlMenu;
import tianditu.com.Overlay.ItemsOverlay.FavoritesOverlay;
import tianditu.com.Overlay.ItemsOverlay.ItemsOverlay;
import tianditu.com.Overlay.ItemsOverlay.PoisOverlay;
import tianditu.com.Overlay.RouteOverlay.RouteOverlay;
import tianditu.com.R;
import tianditu.com.UiBase.BaseStack;
import tianditu.com.UiBase.BaseView;
import tianditu.com.UiFavorite.Favorite;
import tianditu.com.UiPoiSearch.SearchPoi;
import tianditu.com.UiRoute.Adapter.RouteGroupID;
import tianditu.com.UiRoute.RouteMsg;
import tianditu.com.UserData.Favorite.POI.POIStruct;
import tianditu.com.UserData.FavoriteDataFilePoi;
import tianditu.com.UserData.UserSettingsShareData;
import tianditu.com.offline.OfflineMapEntry;
import tianditu.com.settings.Settings;
import tianditu.com.settings.Tools;

/**
 * The class is the listener for its own menu (expand and item clicks) and for notice-bar
 * selections, so those callbacks arrive on this instance.
 */
public class UiMap extends UiMapBase implements
								CtrlMenu.CtrlMenuListener,
								CtrlMenu.CtrlMenuClickListener,
								CtrlNotice.CtrlMapNoticeListener
{
	/**
	 * Menu item indices. They must match the order of the icon array in onCreateView; index 1 is
	 * also the button that onMenuWillExpand enables or disables.
	 */
	public static final int MENU_ITEM_FAVORITE	= 0;
	public static final int MENU_ITEM_CLEAR	= 1;
	public static final int MENU_ITEM_SETTING	= 2;
	public static final int MENU_ITEM_OFFLINE	= 3;
	public static final int MENU_ITEM_TOOL	= 4;
	
	/**
	 * Used by showQrCodeOverlay after the map has animated to the scanned POI.
	 */
	public static final int DEFAULT_ZOOM = 18;//显示POI点后的默认缩放级别
	
    public static final int DEFAULT_ZOOM_DETAIL = 17;//POI详情及全城公交详情的默认缩放级别
    public static final int DEFAULT_ZOOM_DETAIL_SECTION = 13;//公交路线详情的默认缩放级别
    public static final int DEFAULT_ZOOM_DETAIL_BUSLINE = 14;//公交路线上站点详情的默认缩放级别
    
	/**
	 * Handler message code. Its Bundle must carry the scanned text under the key "result", which
	 * getPOIAndShowFromQRCode reads.
	 */
	public static final int MSG_QRCODE_RESULT			= 5;//扫描二维码的结果
	
	/**
	 * Mask shown while the menu is expanded and hidden again when it collapses or an item is
	 * clicked.
	 */
	private View 						mViewMark;
	public CtrlNotice					mCtrlMapNotice;
	private CtrlMapSearch				mCtrlMapSearch;
	
	/**
	 * Null whenever no favorites are drawn. It is created lazily, and reused, by
	 * updateFavOverlay(ArrayList).
	 */
	protected FavoritesOverlay			mFavOverlay	= null;
	/**
	 * The last drive route given to showRouteDrive. During navigation, showQrCodeOverlay needs it
	 * to build a route-around control.
	 */
	private RouteResult mRouteResult = null;
	/**
	 * Replaced by a new instance on each showRouteSearchAround call. It stays null until the first
	 * call.
	 */
	private CtrlMapRouteAround mMapRouteSearchAround;

	@Override
	public boolean onCreateView(View view)
	{
		// The base setup runs first; the controls below are then built on m_View, mMapView and
		// m_Context.
		super.onCreateView(view);
		
		// menu mask
		mViewMark = m_View.findViewById(R.id.layout_mark);
		
		// menu
		mCtrlMapMenu = (CtrlMenu) m_View.findViewById(R.id.item_layout);
        // Icon order sets each item's index, so it must follow the MENU_ITEM_* values.
        int[] resIDs = new int[]{R.drawable.icon_map_menu_favorite_xml,
								 R.drawable.icon_map_menu_clear_xml,
								 R.drawable.icon_map_menu_setting_xml,
								 R.drawable.icon_map_menu_offline_xml,
								 R.drawable.icon_map_menu_tool_xml};
		mCtrlMapMenu.setMenuItems(resIDs, (float)0, (float)90);
		mCtrlMapMenu.setMenuListener((CtrlMenu.CtrlMenuListener)this, (CtrlMenu.CtrlMenuClickListener)this);
		int nBorder = m_Context.getResources().getDimensionPixelSize(R.dimen.map_margin);
		mCtrlMapMenu.setMainMenuPadding(nBorder, 0, nBorder, 0);
	
		// NoticeBar
		mCtrlMapNotice = new CtrlNotice(mMapView, m_View, this);
        mCtrlMapNotice.setHandler(m_hHandler);
		// Search
		mCtrlMapSearch = (CtrlMapSearch) BaseStack.CreateView(CtrlMapSearch.class, R.layout.maplayout_search);
		mCtrlMapSearch.setMapView(mMapView);
		mCtrlMapSearch.setClickListener(this);
		setMapControls(mCtrlMapSearch);
		
		if (UserSettingsShareData.GetFavoritePOIShow())	// Update Fav Overlay if necessary
			updateFavOverlay();
		
		// User Notice
		Message msg = m_hHandler.obtainMessage();
		// handleMessage here does not list MAP_CREATE_OVER, so only super.handleMessage can act on it.
		msg.what = UiMapDefined.MAP_CREATE_OVER;
		m_hHandler.sendMessage(msg);

		// When the navigation reports its GPS setting flag, the GPS prompt dialog opens as soon as
		// the view is built.
		if (mMapView.getMapNavigation().getGPSSetttingFlag())
			OnCreateDialog(UiMapDefined.DIALOG_MAP_OPENSYSTEMGPS_MESSAGE);
        return true;
    }
	
	/**
	 * Result overlays are removed and the current control gets onRemove before the base teardown
	 * runs.
	 */
	public void OnDestroy()
	{
		removeAllResultOverlay();
		super.OnDestroy();
	}
	
    @Override
	public void onFocusChanged(boolean hasFocus)
    {
        super.onFocusChanged(hasFocus);
        // Losing focus collapses an open menu. Regaining focus reloads the notice type, so a
        // setting changed on another page takes effect.
        if (!hasFocus)
        {
            if (mCtrlMapMenu.isExpanded())
            	mCtrlMapMenu.switchMenuState(false);
        }
        else
        {
        	int type = UserSettingsShareData.GetInfoNotice();
        	mCtrlMapNotice.SetInfoNoticeType(type);
        }
    }

	/**
	 * A tap on empty map space (overlay null) while point selection is active moves that control's
	 * AddressOverlay to the tapped spot and hands it over as if the overlay itself had been
	 * tapped. Any other tap goes through base handling first and then to the current control. For
	 * a tapped overlay, the map redraws only when the control reports a change.
	 */
	public void onTouchOverlayUp(Point point, Overlay overlay)
	{
		if (overlay == null)
		{
			if(mMapControls != null && mMapControls instanceof CtrlMapNode)
			{
				AddressOverlay addressOverlay = (AddressOverlay) mMapControls.getOverlay();
				// Converts the screen pixel into a geographic point on the current projection.
				GeoPoint pPoint = mMapView.getProjection().fromPixels(point.x, point.y);
				addressOverlay.setGeoPoint(pPoint);
				mMapControls.onTouchOverlayUp(mMapView, point, addressOverlay);
			}
			else
			{
				super.onTouchOverlayUp(point, overlay);
				mMapControls.onTouchOverlayUp(mMapView, point, overlay);
			}
		}
		else
		{
			super.onTouchOverlayUp(point, overlay);
			if (mMapControls != null)
				if (mMapControls.onTouchOverlayUp(mMapView, point, overlay))
					mMapView.postInvalidate();
		}
	}
	
	/**
	 * In point selection, a long press on empty space behaves like a tap. With the route-around or
	 * search control, base long-press handling runs first, and the control then receives
	 * mLongOverlay instead of the pressed overlay. Other controls ignore long presses.
	 */
	public void onTouchOverlayLongPress(Point point, Overlay overlay)
	{
		if (overlay == null && mMapControls != null && mMapControls instanceof CtrlMapNode)
		{
			AddressOverlay addressOverlay = (AddressOverlay) mMapControls.getOverlay();
			GeoPoint pPoint = mMapView.getProjection().fromPixels(point.x, point.y);
			addressOverlay.setGeoPoint(pPoint);
			if(mMapControls.onTouchOverlayUp(mMapView, point, addressOverlay))
			{
				
			}
		}
		else if(mMapControls instanceof CtrlMapRouteAround ||
					mMapControls instanceof CtrlMapSearch)
		{
			super.onTouchOverlayLongPress(point, overlay);
			if (mMapControls.onTouchOverlayUp(mMapView, point, mLongOverlay))
			{
				
			}
		}
	}
	
	public boolean onOverlayUpdateable(Overlay o)
	{
		// isAssignableFrom also matches subclasses, so every AddressOverlay type counts as
		// updatable. All other overlays defer to the base class.
		if (AddressOverlay.class.isAssignableFrom(o.getClass()))
			return true;
		return super.onOverlayUpdateable(o);
	}
	
	public void onOverlayUpdate(Overlay o)
	{
		// 两种情况都交给当前的地图控件处理
		if(mMapControls.getOverlay() == o)
		{
			// The view and point are null because no touch occurred, so controls must accept null
			// arguments here.
			mMapControls.onTouchOverlayUp(null, null, o);
		}
		else
		{
			mMapControls.onTouchOverlayUp(null, null, o);
		}
	}
	
	/**
	 * Acts only while the search control is current. If o is the search control's own POI items
	 * overlay, it is forwarded as is. Otherwise a new single-POI PoiOverlay wrapping poi is sent,
	 * and o is not used.
	 */
	public void SetShowPoiFromDetail(Overlay o,PoiInfo poi)
	{
		if (mMapControls instanceof CtrlMapSearch)
		{
			PoiOverlay poiOverlay = new PoiOverlay();
			poiOverlay.setPOI(poi);
			ItemsOverlay poiOverlays = mCtrlMapSearch.getPoiOverlay();
			if(o == poiOverlays)
			{
				mCtrlMapSearch.onTouchOverlayUp(null, null, o);
			}
			else
			{
				mCtrlMapSearch.onTouchOverlayUp(null, null, poiOverlay);
			}
		}
	}
	
    @Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
    {
		// While the layers manager exists, it takes every key, including back, and the key is
		// always reported as consumed.
		if(mMapLayersManager != null)
		{
			mMapLayersManager.onKeyDown(keyCode, event);
			return true;
		}
		else if ((mCtrlMapMenu != null && mCtrlMapMenu.getVisibility() == View.VISIBLE && mCtrlMapMenu.onKeyDown(keyCode, event)) ||
				(mMapView != null && mMapView.onKeyDown(keyCode, event)))
		{
			return true;
		}
        else if (keyCode == KeyEvent.KEYCODE_BACK)
        {
            // Back is consumed only if the current control cancels something. Otherwise it falls
            // through to the base handler.
            if(mMapControls != null && mMapControls.onCancel())
            {
                return true;
            }
        }
        else if (keyCode == KeyEvent.KEYCODE_SEARCH)
        {
        	// The search key acts only while the search bar is visible. It opens the POI search
        	// page prefilled with the current keyword and with no nearby center (null).
        	if(mCtrlMapSearch.getVisibility())
        	{
            	String keyword = mCtrlMapSearch.getKeyWord();
        		// The stack is unwound to the map layout first, so the search page is pushed
        		// directly above the map.
        		BaseStack.RemoveToView(R.layout.map);
	            SearchPoi pPoiSearch = (SearchPoi) BaseStack.CreateView(SearchPoi.class, R.layout.search_poi);
	            pPoiSearch.SetPoiNearby(null);
	            pPoiSearch.setKeyword(keyword);
	            BaseStack.AddView(pPoiSearch);
	            BaseStack.SetContentView(pPoiSearch);
				return true;
        	}
        }
        return super.onKeyDown(keyCode, event);
    }
    
    /**
     * The base handler sees every message first, and only codes it declines reach the switch.
     * Unknown codes return false so the caller can treat them as unhandled.
     */
    public boolean handleMessage(Message msg)
    {
        if (super.handleMessage(msg))
            return true;
        boolean bHandle = true;

        switch (msg.what)
        {
        // These two are consumed with no action, so they report handled.
        case UiMapDefined.MAP_UPDATEINFO_HIDE:
        case UiMapDefined.MAP_INIT_FINISHED:
            break;
        // Message code 2 drives the notice bar's timer-based show and hide.
        case 2:
            mCtrlMapNotice.SetInfoNoticeHideshowbytimer();
            break;
        case MSG_QRCODE_RESULT://扫描二维码
        	getPOIAndShowFromQRCode(msg);
        	break;
        default:
            bHandle = false;
            break;
        }
        return bHandle;
    }

    public void getPOIAndShowFromQRCode(Message msg)
    {
    	Bundle b=msg.getData();
    	String url=b.getString("result");
    	// A missing or empty "result" string is ignored without any feedback.
    	if(url != null && url.length() > 0)
    	{
    		searchQrCode(url);
    	}
    }
    
    /**
     * Starts the request at once. The callback shows the POI when the error is 0 and the result is
     * non-null, and does nothing if that result has no POI. Any other case opens a tips dialog
     * with a message from getErrorString and a single cancel button.
     */
    private void searchQrCode(String serviceURL)
	{
		final QRCodeProtocol.OnGetQRCodeResultListener listener = new QRCodeProtocol.OnGetQRCodeResultListener()
		{
			public void onGetQRCodeResult(QRCodeResult result, int iError)
			{
				if(iError == 0 && result != null)
				{
					if(result.getPoi() != null)
					{
						showQrCodeOverlay(result.getPoi());
					}
				}
				else
				{
					String errorStr = getErrorString(iError);
					CtrlDialog dialog = new CtrlDialog(m_Context);
					// A final copy lets the anonymous click listener dismiss this dialog.
					final CtrlDialog tdialog = dialog;
					DialogInterface.OnClickListener cancel = new DialogInterface.OnClickListener()
					{
						public void onClick(DialogInterface dialog, int which)
						{
							tdialog.dismiss();
						}
					};
					dialog.setTitle(R.string.app_name_tips);
					dialog.setMessage(errorStr);
					dialog.setNegativeButton(R.string.cancel, cancel);
					dialog.show();
				}
			}
		};
	    QRCodeProtocol protocol = new QRCodeProtocol(listener);
	    protocol.startRequest(serviceURL);
	}
    
    //在地图上标记二维码得到的POI
    private void showQrCodeOverlay (PoiInfo poiInfo)
    {
		if(poiInfo != null)
		{
		    // While navigating with a stored drive route, the POI goes to the route-around
		    // control. Otherwise it goes to the search control, and whichever one is used becomes
		    // current.
		    if(mMapView.getMapNavigation().isNaving() &&
		    		mRouteResult != null)
		    {
		    	if(mMapRouteSearchAround == null)
		    	{
		    		// An error of -1 makes showRouteSearchAround skip setAllPoiResult, so the
		    		// control starts with no search results. Only the route is set, and the null
		    		// search arguments are never read.
		    		showRouteSearchAround(null, 0, null, null, -1, mRouteResult);
		    	}
		    	
				mMapRouteSearchAround.addQRCodePoiOverlay(poiInfo);
				setMapControls(mMapRouteSearchAround);
		    }
			else
			{
				mCtrlMapSearch.addQRCodePoiOverlay(poiInfo);
				setMapControls(mCtrlMapSearch);
			}
			
			// Centers the map on the POI, then sets the zoom to 18.
			mMapView.getController().animateTo(poiInfo.getPoint());
			mMapView.getController().setZoom(DEFAULT_ZOOM);
        	// The map layout is then pushed through the view stack and set as the content view so
        	// the marked POI is on screen.
        	UiMap uiMap = (UiMap)BaseStack.CreateDuplicateViewAndAddView(UiMap.class, R.layout.map);
            BaseStack.SetContentView(uiMap);
		}
    }
    
    private String getErrorString(int iError)
    {
    	String errorStr;
		// Only -6 to -3 have their own messages. For example, -4 gives the request error text,
		// while -1, -2 or any other value falls to the generic message.
		switch(iError)
		{
		case -6:
			errorStr = m_Context.getString(R.string.qrcode_error_timeout);
			break;
		case -5:
			errorStr = m_Context.getString(R.string.qrcode_error_parse);
			break;
		case -4:
			errorStr = m_Context.getString(R.string.qrcode_error_request);
			break;
		case -3:
			errorStr = m_Context.getString(R.string.qrcode_error_conn);
			break;
		default:
			errorStr = m_Context.getString(R.string.qrcode_error_other);
			break;
		}
		return errorStr;
    }
    
	/**
	 * Clears the base results and the search results, drops favorite focus, removes the current
	 * control, and then makes search current again. When search is already current, its onRemove
	 * runs twice.
	 */
	public void removeAllResultOverlay()
	{
		super.removeAllResultOverlay();
		if (mCtrlMapSearch != null)
			mCtrlMapSearch.onRemove();
		clearFavFocus();
		if (mMapControls != null)
			mMapControls.onRemove();
		setMapControls(mCtrlMapSearch);
	}
	
	/**
	 * Callback for a navigation start. In this class, 0 means navigation started and 1 means it
	 * did not.
	 */
	public interface OnStartNaviListener
	{
		public void onStartNaviRequest(RouteResult faut, int iError);

	}

	/**
	 * Navigation is first started directly from result, and the listener gets 0 on success. If
	 * that is refused, the route is requested again behind a cancellable progress dialog. The
	 * listener then gets 1 if RouteMsg.errorMsg reports an error or the second start fails;
	 * otherwise it gets the request's own error code.
	 */
	public void onStartNavi(final RouteResult result, final OnStartNaviListener listener)
	{
		if (mMapView.getMapNavigation().startNavi(result))
		{
			if (listener != null)
				listener.onStartNaviRequest(result, 0);
		}
		else
		{
			// 这理有延时，显示Dialog
			final CtrlDialog hintDlg = new CtrlDialog(getMapView().getContext());
			final RouteProtocol.OnGetRouteResultListener localRequestListener = new RouteProtocol.OnGetRouteResultListener()
			{
				public void onGetRouteResult(RouteProtocol request, RouteResult faut, int iError)
				{
					if (hintDlg != null)
						hintDlg.dismiss();

					// When errorMsg returns true, the fetched route is not used for navigation at
					// all.
					if (RouteMsg.errorMsg(request, UiMap.getMapView().getContext(), iError))
					{
						if (listener != null)
							listener.onStartNaviRequest(faut, 1);
					}
					else
					{
						if(listener != null)
						{
							if (UiMap.mMapView.getMapNavigation().startNavi(faut))
								listener.onStartNaviRequest(faut, iError);
							else
								listener.onStartNaviRequest(faut, 1);
						}
					}
				}
			};
			final RouteProtocol protoco = new RouteProtocol(localRequestListener);
			DialogInterface.OnClickListener cancel = new DialogInterface.OnClickListener()
			{
				public void onClick(DialogInterface dialog, int id)
				{
					if (protoco != null)
					{
						// The dialog's cancel button stops the pending route request.
						protoco.cancelSearch();
					}
				}
			};
			hintDlg.setTitle(R.string.route_getting_msg);
			hintDlg.setProgressView(cancel);
			hintDlg.show();
			// A clone of the route path, not the path itself, is handed to the route request.
			RoutePathDrive driveResult = result.getRoutePath().Clone();
			protoco.startRoute(driveResult);
		}
	}
    	
	/**
	 * Clears POI and favorite focus, hides the menu, and remembers the current control. The exit
	 * callback shows the menu again and restores that control.
	 */
	public void showRangingOverlay()
	{
		if (mCtrlMapSearch.getPoiOverlay() != null)
			mCtrlMapSearch.getPoiOverlay().setFocus(null);
		clearFavFocus();
		mCtrlMapMenu.setVisibility(View.GONE);
		
		final CtrlMapBase controls = mMapControls;
		CtrlMapRanging.CtrlMapRangingListener listener = new CtrlMapRanging.CtrlMapRangingListener()
		{
			public void onCtrlMapRangingExit()
			{
				mCtrlMapMenu.setVisibility(View.VISIBLE);
				setMapControls(controls);
			}
		};
		CtrlMapRanging mapLayerRanging = (CtrlMapRanging) BaseStack.CreateView(CtrlMapRanging.class, R.layout.maplayout_ranging);
		mapLayerRanging.setMapView(mMapView);
		mapLayerRanging.setClickListener(this);
		mapLayerRanging.setRangingListener(listener);
		setMapControls(mapLayerRanging);
		mapLayerRanging.showRangingOverlay(mMapView);
	}
	
	/**
	 * routeResult must be non-null, because its route path is read directly. An error of -1 means
	 * there are no POI results to load. Its listener handles three cases. A failed end point
	 * returns to search and shows the menu. back restores the control that was current before this
	 * call. A start-navigation request goes through onStartNavi, and on success this control is
	 * removed and navigation is shown.
	 */
	public void showRouteSearchAround(PoiSearch poiSearch,int poiCount,ArrayList<PoiInfo> poiInfo,PoiPrompt prompt,int error,final RouteResult routeResult)
	{
		mMapRouteSearchAround = (CtrlMapRouteAround)BaseStack.CreateView(CtrlMapRouteAround.class, R.layout.maplayout_route_search_around);
		final CtrlMapBase preControl = mMapControls;
		CtrlMapRouteAround.OnSearchAroundCancelListener listener = new CtrlMapRouteAround.OnSearchAroundCancelListener(){
			public void setEndFail()
			{
				setMapControls(mCtrlMapSearch);
				mCtrlMapMenu.setVisibility(View.VISIBLE);
			}
			
			public void back()
			{
				setMapControls(preControl);
			}
			
			public void onStartNaviRequest(final CtrlMapRouteAround around, RouteResult result,int iError)
			{
				OnStartNaviListener listener = new OnStartNaviListener(){
					public void onStartNaviRequest(RouteResult faut, int iError)
					{
						if (iError == 0)
						{
							around.onRemove();
							showRouteNavi(faut);
						}
					}
				};
				onStartNavi(result, listener);
			}
		};
		mMapRouteSearchAround.setListener(listener);
		mMapRouteSearchAround.setMapView(mMapView);
		mMapRouteSearchAround.setClickListener(this);
		mMapRouteSearchAround.setRouteResult(routeResult.getRoutePath());
		if (error != -1)
			mMapRouteSearchAround.setAllPoiResult(poiSearch, poiCount, poiInfo, prompt);
		setMapControls(mMapRouteSearchAround);
	}

	/**
	 * Lets the user pick a map point. Any long-press marker is removed first, and the menu is
	 * hidden (4 is View.INVISIBLE). On selection, search is restored, the menu is shown, the top
	 * stack view is popped and displayed, and then the caller's listener is called with the
	 * control's poi and item id.
	 */
	public void showSelectOnMap(final CtrlMapNode.CtrlMapNodeListener listener,final int iItemID, final int iPOIType)
	{
		final CtrlMapNode.CtrlMapNodeListener nodelistener = new CtrlMapNode.CtrlMapNodeListener()
		{
			public void onCtrlMapNodeSelect(PoiInfo poi, int iItemID)
			{
				setMapControls(mCtrlMapSearch);
				mCtrlMapMenu.setVisibility(View.VISIBLE);
				
				BaseView view = BaseStack.RemoveLastView();
				BaseStack.SetContentView(view);
				if (listener != null)
					listener.onCtrlMapNodeSelect(poi, iItemID);
			}
		};
		CtrlMapNode mapLayerNode = (CtrlMapNode) BaseStack.CreateView(CtrlMapNode.class, R.layout.maplayout_selectnode);
		mapLayerNode.setMapView(mMapView);
		mapLayerNode.setClickListener(this);
		mapLayerNode.setOverlayListener(this);
		mapLayerNode.setMapNodeListener(nodelistener);
		setMapControls(mapLayerNode);
		if (mLongOverlay != null)
		{
			mMapView.removeOverlay(mLongOverlay);
			mLongOverlay = null;
		}
		mCtrlMapMenu.setVisibility(4);
		mapLayerNode.showSelectOnMap(mMapView, iItemID, iPOIType);
	}

	/**
	 * Clears all results and stores the route for the QR code flow. Selecting in the preview opens
	 * the focused group's section, or section 0,0,0 when no group is focused. Exit restores search
	 * and pops a view only if the stack holds more than one.
	 */
	public void showRouteDrive(final RouteResult result)
	{
		removeAllResultOverlay();
		mRouteResult = result;
		final CtrlMapRoutePreview.OnRoutePreviewListener listener = new CtrlMapRoutePreview.OnRoutePreviewListener() {
			public void onRoutePreviewSelect(CtrlMapRoutePreview preview, RouteOverlay overlay) {
				RouteGroupID groupID = overlay.getRouteID(overlay.getFocusID());
				if (groupID != null)
					showRouteSection(overlay.getRoute(), groupID.mPathID, groupID.mRouteID, groupID.mRoadID, false);
				else
					showRouteSection(overlay.getRoute(), 0, 0, 0, false);
			}
			
			public void onRoutePreviewExit(CtrlMapRoutePreview preview) {
				setMapControls(mCtrlMapSearch);
				if (BaseStack.GetStackSize() > 1) {
					BaseView view = BaseStack.RemoveLastView();
					BaseStack.SetContentView(view);
				}
			}
			
			public void onRoutePreviewSection(CtrlMapRoutePreview preview, RouteResult result) {
				showRouteSection(result, 0, 0, 0, false);
			}
			
			public void onRoutePreviewStartNavi(final CtrlMapRoutePreview preview, RouteResult result) {
				OnStartNaviListener localRequestListener = new OnStartNaviListener() {
					public void onStartNaviRequest(RouteResult faut, int iError) {
						if (iError == 0) {
							preview.onRemove();
							showRouteNavi(faut);
						}
					}
				};
				onStartNavi(result, localRequestListener);
			}
		};
		CtrlMapRoutePreview preview = (CtrlMapRoutePreview) BaseStack.CreateView(CtrlMapRoutePreview.class, R.layout.maplayout_route_preview);
		preview.setMapView(mMapView);
		preview.setClickListener(this);
		preview.setRouteListener(listener);
		preview.showRouteDirve(mMapView, result);
		
		GeoBound geoBound = result.getBound();
		// The map fits the route bound only when one exists and is valid.
		if (geoBound != null && geoBound.isValid())
		{
			preview.setMapBoundDelay(geoBound);
		}
		setMapControls(preview);
	}
	
	/**
	 * Captures the control that was current before this call and the bound of the route passed in.
	 * On exit, the stack is popped only when bstack is true, and the previous control is refitted
	 * to that bound and restored. On reroute, a previous preview redraws the new route; otherwise
	 * a fresh drive preview is built. Either way, the exit bound still comes from the original
	 * route.
	 */
	public void showRouteSection(final RouteResult result, int pathID, int routeID, int roadID, boolean bstack)
	{
		final CtrlMapBase mapControls = mMapControls;
		final GeoBound geoBound = result.getBound();

		final boolean stack = bstack;
		CtrlMapRouteSection.CtrlMapRouteListener listener = new CtrlMapRouteSection.CtrlMapRouteListener()
		{
			public void onCtrlMapRouteExit(CtrlMapRouteSection control)
			{
				if (stack)
				{
					BaseView view = BaseStack.RemoveLastView();
					BaseStack.SetContentView(view);
				}
				mapControls.setMapBoundDelay(geoBound);
				setMapControls(mapControls);
			}
		};
		CtrlMapRouteSection.CtrlMapRouteRerouteListener reroute = new CtrlMapRouteSection.CtrlMapRouteRerouteListener()
		{
			public void onCtrlMapRouteReroute(CtrlMapRouteSection control,
					RouteResult result)
			{
				control.onRemove();
				if(mapControls instanceof CtrlMapRoutePreview)
				{
					CtrlMapRoutePreview preview = (CtrlMapRoutePreview) mapControls;
					preview.showRouteDirve(mMapView, result);
					setMapControls(mapControls);
				}
				else
				{
					showRouteDrive(result);
				}
			}
		};
		CtrlMapRouteSection mapLayerRouteSection = (CtrlMapRouteSection) BaseStack.CreateView(CtrlMapRouteSection.class, R.layout.maplayout_route_section);
		mapLayerRouteSection.setMapView(mMapView);
		mapLayerRouteSection.setClickListener(this);
		mapLayerRouteSection.setRouteListener(listener);
		mapLayerRouteSection.setRerouteListener(reroute);
		mapLayerRouteSection.showRouteDirve(mMapView, result, pathID, routeID, roadID);
		setMapControls(mapLayerRouteSection);
	}

	/**
	 * Clears all results and hides the menu while navigating. The plain exit returns to search,
	 * unwinds the stack to this map's layout and shows the menu. The exit that carries a route
	 * shows the menu and reopens the drive preview. Around-search results open the route-around
	 * control for the same route.
	 */
	public void showRouteNavi(final RouteResult result)
	{
		removeAllResultOverlay();
		CtrlMapRouteNavi mapLayerRouteNavi = (CtrlMapRouteNavi) BaseStack.CreateView(CtrlMapRouteNavi.class, R.layout.maplayout_route_navi);
		CtrlMapRouteNavi.OnRouteNaviListener listener = new CtrlMapRouteNavi.OnRouteNaviListener(){
			public void onRouteNavExit()
			{
				setMapControls(mCtrlMapSearch);
				BaseView view = BaseStack.RemoveToView(m_iLayoutID);
				BaseStack.SetContentView(view);
				mCtrlMapMenu.setVisibility(View.VISIBLE);
			}
			
			public void setAllPoiResult(PoiSearch poiSearch, int poiCount,ArrayList<PoiInfo> pois, PoiPrompt prompt, int error)
			{
				showRouteSearchAround(poiSearch, poiCount, pois, prompt, error, result);
			}

			public void onRouteNavExit(RouteResult result)
			{
				mCtrlMapMenu.setVisibility(View.VISIBLE);
				showRouteDrive(result);
			}
		};
		mapLayerRouteNavi.setMapView(mMapView);
		mapLayerRouteNavi.setClickListener(this);
		mapLayerRouteNavi.setRouteListener(listener);
		mapLayerRouteNavi.setRoute(result);
		mCtrlMapMenu.setVisibility(View.GONE);
		setMapControls(mapLayerRouteNavi);
	}

	/**
	 * Takes the line at index selected for the route's own line type and passes -1 as the bus
	 * position to the preview. On exit, search is restored, one view is popped and the map
	 * redraws. Opening a section leads to showRouteBus with exit set to false.
	 */
	public void showBusPreview(final BusResult result, int selected)
	{
		removeAllResultOverlay();
		int type = result.getRoutePath().getLineType();
		LineStruct line = result.getBusLine(type, selected);
		final CtrlMapBusPreview preview = (CtrlMapBusPreview) BaseStack.CreateView(CtrlMapBusPreview.class, R.layout.maplayout_route_bus);
		CtrlMapBusPreview.CtrlMapRouteBusListener listener = new CtrlMapBusPreview.CtrlMapRouteBusListener()
		{
			public void onCtrlMapRouteBusExit(CtrlMapBusPreview preview)
			{
				setMapControls(mCtrlMapSearch);
				BaseView view = BaseStack.RemoveLastView();
				BaseStack.SetContentView(view);
				mMapView.postInvalidate();
			}

			public void onRoutePreviewSection(RoutePathBus result,LineStruct line, int busPos)
			{
				showRouteBus(result, line, busPos, false);
			}
		};
		preview.setPosition(selected);
		preview.setMapView(mMapView);
		preview.setClickListener(this);
		preview.setRouteListener(listener);
		preview.setBusResult(result);
		preview.showRouteBus(mMapView, result.getRoutePath(), line, -1);
		
		GeoBound geoBound = line.getBound();
		if (geoBound != null && geoBound.isValid())
		{
			preview.setMapBoundDelay(geoBound);
		}
        setMapControls(preview);
	}
	
	/**
	 * On exit, the previous control is restored and refitted to this line's bound before the stack
	 * is popped; the pop happens only when exit is true. The map then redraws.
	 */
	public void showRouteBus(final RoutePathBus routebus,LineStruct line,int selected, boolean exit)
	{
		final CtrlMapBase mapControls = mMapControls;
		final GeoBound geoBound = line.getBound();

		final boolean bexit = exit;
		CtrlMapRouteSection.CtrlMapRouteListener listener = new CtrlMapRouteSection.CtrlMapRouteListener()
		{
			public void onCtrlMapRouteExit(CtrlMapRouteSection control)
			{
				mapControls.setMapBoundDelay(geoBound);
				setMapControls(mapControls);
				if (bexit)
				{
					BaseView view = BaseStack.RemoveLastView();
					BaseStack.SetContentView(view);
				}
				mMapView.postInvalidate();
			}
		};
		CtrlMapRouteSection mapLayerRouteSection = (CtrlMapRouteSection) BaseStack.CreateView(CtrlMapRouteSection.class, R.layout.maplayout_route_section);
		mapLayerRouteSection.setMapView(mMapView);
		mapLayerRouteSection.setClickListener(this);
		mapLayerRouteSection.setRouteListener(listener);
		mapLayerRouteSection.showRouteBus(mMapView, routebus, line, selected);
		setMapControls(mapLayerRouteSection);
	}

	/**
	 * Clears all results and shows one bus line. Unlike the route previews, any non-null bound is
	 * applied without a validity check. Exit restores search and pops one view.
	 */
	public void showBusLine(final LineDetail line, int selected)
	{
		removeAllResultOverlay();
		CtrlMapRouteSection mapLayerRouteSection = (CtrlMapRouteSection) BaseStack.CreateView(CtrlMapRouteSection.class, R.layout.maplayout_route_section);
		CtrlMapRouteSection.CtrlMapRouteListener listener = new CtrlMapRouteSection.CtrlMapRouteListener()
		{
			public void onCtrlMapRouteExit(CtrlMapRouteSection control)
			{
				setMapControls(mCtrlMapSearch);
				BaseView view = BaseStack.RemoveLastView();
				BaseStack.SetContentView(view);
			}
		};
		mapLayerRouteSection.setMapView(mMapView);
		mapLayerRouteSection.setClickListener(this);
		mapLayerRouteSection.setRouteListener(listener);
		mapLayerRouteSection.showBusLine(mMapView, line, selected);
        GeoBound bound = line.getBound();
        if (bound != null)
        	mapLayerRouteSection.setMapBoundDelay(bound);
		setMapControls(mapLayerRouteSection);
	}
	
	public void setNoticeOverlay(double dX,double dY)
	{
		mCtrlMapSearch.setNoticeOverlay(dX,dY);
	}
	
	/**
	 * removeAllResultOverlay makes search current before the search control rebuilds the overlay.
	 * That overlay uses focus as the focused index and caps the POIs shown at maxDisplayPoiSize.
	 */
	public PoisOverlay updatePoiOverlay(SearchPOIParams searchparams, ArrayList<PoiInfo> allPoi,int focus, int maxDisplayPoiSize)
	{
		clearFavFocus();
		removeAllResultOverlay();
		PoisOverlay overlay = mCtrlMapSearch.updatePoiOverlay(mMapView, searchparams, allPoi, focus, maxDisplayPoiSize);
		return overlay;
	}

	public void clearFavFocus()
	{
		if (mFavOverlay != null)
			mFavOverlay.setFocus(null);
	}
	
	/**
	 * With the setting on, every favorite POI is read from the data file. With it off, null is
	 * passed, which removes the overlay.
	 */
	public void updateFavOverlay()
	{
		boolean bShow = UserSettingsShareData.GetFavoritePOIShow();
		if (bShow)
		{
			FavoriteDataFilePoi favDataFile = new FavoriteDataFilePoi(m_Context);
			ArrayList<POIStruct> arrPoiList = favDataFile.readAllPois();//获取全部POI收藏数据
			updateFavOverlay(arrPoiList);
		}
		else
		{
			updateFavOverlay(null);
		}
	}
	
	/**
	 * A non-empty list replaces the overlay's items and attaches it if getOverlayIndex reports -1,
	 * so it is never added twice. A null or empty list detaches the overlay, drops its reference
	 * and sends an all-null update to the current control. The method returns the overlay, or null
	 * when nothing is shown.
	 */
	public FavoritesOverlay updateFavOverlay(ArrayList<POIStruct> arr)
	{
		FavoritesOverlay overlay = null;
		if (arr != null && arr.size() != 0)
		{
			if (mFavOverlay == null)
			{
				Context context = mMapView.getContext();
				int dimenTop = context.getResources().getDimensionPixelSize(R.dimen.overlay_offsety);
				Drawable iconDrawable = context.getResources().getDrawable(R.drawable.icon_overlay_favorite);
				// The favorite icon is anchored at its bottom center and shifted by the
				// overlay_offsety dimension.
				mFavOverlay = new FavoritesOverlay(context, iconDrawable, UtilTextureBase.BoundType.BOUND_TYPE_BOTTOM_CENTER);
				mFavOverlay.setOffset(0, dimenTop);
			}
			ArrayList<PoiInfo> arrItems = new ArrayList<PoiInfo>();
			arrItems.addAll(arr);
			mFavOverlay.setItems(arrItems);
			
			if (mMapView.getOverlayIndex(mFavOverlay) == -1)
			{
				mMapView.addOverlay(mFavOverlay, -1);
			}
			overlay = mFavOverlay;
		}
		else
		{
			if (mFavOverlay != null)
			{
				clearFavFocus();
				mMapView.removeOverlay(mFavOverlay);
				mFavOverlay = null;
				mMapControls.onTouchOverlayUp(null, null, null);
			}
		}
		return overlay;
	}
	
	public boolean hasResult()
	{
		// Always reports that there are no results.
		return false;
	}
	
	/**
	 * Whenever the main menu expands, the clear item (index 1) is enabled only if the current
	 * control reports an overlay, so it is never enabled with nothing to clear.
	 */
	public void onMenuWillExpand(CtrlMenu ctrlMenu, boolean bExpand)
	{
		if (bExpand)
			mViewMark.setVisibility(View.VISIBLE);
		else
			mViewMark.setVisibility(View.INVISIBLE);
		if (ctrlMenu == mCtrlMapMenu && bExpand)
		{
			boolean bHasOverlay = false;
			if (mMapControls != null)
				bHasOverlay = mMapControls.hasOverlay();
			mCtrlMapMenu.setBtnEnable(1, bHasOverlay);
		}
	}
	
	public void onMenuItemClickListener(CtrlMenu ctrlMenu, int iItem)
	{
		mViewMark.setVisibility(View.INVISIBLE);
		
		switch(iItem)
		{
		case MENU_ITEM_FAVORITE:
			BaseView view = BaseStack.CreateViewAndAddView(Favorite.class, R.layout.favorite);
            BaseStack.SetContentView(view);
			break;
		// Clear removes every result, then unwinds the stack back to this map's layout and shows
		// it. Each of the other items pushes a new page.
		case MENU_ITEM_CLEAR:
			removeAllResultOverlay();
			UiMap pMap = (UiMap) BaseStack.RemoveToView(m_iLayoutID);
			BaseStack.SetContentView(pMap);
			break;
		case MENU_ITEM_SETTING:
			BaseView settingView = BaseStack.CreateViewAndAddView(Settings.class, R.layout.settings);
            BaseStack.SetContentView(settingView);
			break;
		case MENU_ITEM_OFFLINE:
			BaseView menuOfflineView = BaseStack.CreateViewAndAddView(OfflineMapEntry.class, R.layout.citymanager);
			BaseStack.SetContentView(menuOfflineView);

			break;
		case MENU_ITEM_TOOL:
			BaseView menuToolView = BaseStack.CreateViewAndAddView(Tools.class, R.layout.settings_tools);
			BaseStack.SetContentView(menuToolView);
			break;
		}
	}
    
    /**
     * An empty or null URL is ignored. Any other URL goes to ACTION_VIEW, so the system picks the
     * app that opens it.
     */
    public void onCtrlMapNoticeSelect(String url)
    {
        if (url == null || url.length() == 0)
            return;
        Uri uri = Uri.parse(url);
        Intent it = new Intent(Intent.ACTION_VIEW, uri);
        m_Main.startActivity(it);
    }
    
	public void onCtrlMapNoticeSelect(PosInfo posInfo)
    {
        // Invalid or null positions are ignored; a valid one centers the map with an animation and
        // keeps the zoom.
        if (posInfo == null || !posInfo.isValid())
            return;
        mMapView.getController().animateTo(posInfo.getPoint());
    }
}
