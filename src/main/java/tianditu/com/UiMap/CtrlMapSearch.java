/*
 * Drives the map screen's search-result layer: it places result, nearby-center and QR-code markers
 * on the map view, keeps one focused POI, and mirrors that POI in a bottom panel whose buttons
 * open details, a nearby search or route planning. updatePoiOverlay fills the result overlay and
 * then goes through onTouchOverlayUp, the same path a map tap takes, so a fresh result list and a
 * tapped marker set the focus and panel the same way. The prev/next buttons move the focus around
 * the result list with wrap-around. Navigation goes through BaseStack, which pops back to or
 * reuses screens already open. onRemove detaches the overlays and restores the idle buttons.
 */
package tianditu.com.UiMap;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Point;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.text.InputType;
import android.view.View;
import android.widget.Button;

import com.fenvalio.android.maps.GeoPoint;
import com.fenvalio.android.maps.MapView;
import com.fenvalio.android.maps.Overlay;
import com.fenvalio.engine.PoiSearch.PoiInfo;
import com.fenvalio.engine.PoiSearch.SearchPOIParams;
import com.fenvalio.maps.GeoPointEx;
import com.fenvalio.maps.Overlay.AddressOverlay;
import com.fenvalio.maps.Overlay.PoiOverlay;
import com.fenvalio.maps.Texture.UtilTextureBase;

import java.util.ArrayList;

import tianditu.com.CtrlBase.CtrlSearchBar;
import tianditu.com.Overlay.ItemsOverlay.FavoritesOverlay;
import tianditu.com.Overlay.ItemsOverlay.ItemsOverlay;
import tianditu.com.Overlay.ItemsOverlay.PoisOverlay;
import tianditu.com.R;
import tianditu.com.UiBase.BaseStack;
import tianditu.com.UiPoiDetail.SearchPoiDetailGroup;
import tianditu.com.UiPoiSearch.SearchPoi;
import tianditu.com.UiPoiSearch.SearchResult;
import tianditu.com.UiRoute.RouteEntryView;

public class CtrlMapSearch extends CtrlMapBase implements View.OnClickListener, CtrlSearchBar.OnCtrlSearchBarListener,
		CtrlSearchBar.OnCtrlSearchBarClickListener {

	/** 查找框 */
	private CtrlSearchBar mSearchBar = null;
	/** 按钮：路径 */
	private Button mBtnRoute = null;
	/** 按钮：列表 */
	private Button mBtnList = null;

	/**
	 * Result markers for the current search; null until updatePoiOverlay first runs and again
	 * after onRemove, and hasOverlay and getOverlay report this field.
	 */
	protected PoisOverlay mPoiOverlay = null;

	/**
	 * Marker for the nearby-search center; it exists only while the last search had a center.
	 */
	protected PoiOverlay mCenterOverlay = null;

	/**
	 * Marker for a POI passed to addQRCodePoiOverlay; it is created once and reused.
	 */
	private PoiOverlay mQRCodeOverlay = null;
	/** 当前点击的标注 */
	private PoiOverlay focusOverlay = null;
	/**
	 * True only when the last overlay touch hit the result overlay; the detail button then passes
	 * the whole result list instead of one POI.
	 */
	private boolean isFromPois = false;

	Handler mhandle = null;

	@Override
	public boolean onCreateView(android.view.View view){

		super.onCreateView(view);	

		View searchAdd = view.findViewById(R.id.searchbar);
		// The alpha byte of 0xffffff is zero, so this color is fully transparent.
		searchAdd.setBackgroundColor(0xffffff);

		mSearchBar = new CtrlSearchBar(searchAdd, this,this);
		mSearchBar.setSearchIconVisibility(false);
		// TYPE_NULL and a hidden cursor keep the bar from taking text here; editing happens on the
		// SearchPoi screen that a tap on the bar opens.
		mSearchBar.setInputType(InputType.TYPE_NULL);
		mSearchBar.setCursorVisible(false);

		// Holds the focused POI that the panel and its buttons read; this class never adds it to
		// the map.
		focusOverlay = new PoiOverlay();

		mBtnRoute = (Button) view.findViewById(R.id.btn_route);
		mBtnRoute.setOnClickListener(this);
		mBtnList = (Button) view.findViewById(R.id.btn_list);
		mBtnList.setOnClickListener(this);

		View viewPanel = view.findViewById(R.id.layout_panel);
		mPanel = new CtrlBottomPanel(viewPanel, m_Context);
		// The panel stays hidden until some overlay gets the focus.
		setPanelVisibility(View.GONE);

		mPanel.setLeftBtn(R.string.search_panel_detail, R.drawable.icon_detail_info,
				this);
		mPanel.setMidBtn(R.string.search_panel_around, R.drawable.icon_detail_around_xml,
				this);
		mPanel.setRightBtn(R.string.search_panel_route, R.drawable.icon_detail_route_xml,
				this);
		// Prev/next and the panel body report to onClick; any id not handled there goes to the
		// base class.
		mPanel.setPreBtn(this);
		mPanel.setNextBtn(this);
		mPanel.setTitle("");
		mPanel.setSubtitle("");
		mPanel.setPanelOnClickListener(this);
		return true;
	}
	
	@Override
	public boolean hasOverlay() { 
    	return mPoiOverlay != null;
    }
	
	@Override
    public Overlay getOverlay() {
    	return mPoiOverlay;
    }

	@Override
	public void onRemove(){
		
		mSearchBar.setKeyword("");
		
		// Items are cleared before the overlay is detached, and the reference is dropped so the
		// next search builds a new overlay.
		if(mPoiOverlay != null){
			
			mPoiOverlay.clearItems();
			mMapView.removeOverlay(mPoiOverlay);
			
			mPoiOverlay = null;
		}
		
		if(mCenterOverlay != null){
			mMapView.removeOverlay(mCenterOverlay);
			mCenterOverlay = null;
		}
		
		if(mQRCodeOverlay != null){
			mMapView.removeOverlay(mQRCodeOverlay);
			mQRCodeOverlay = null;
		}

		// Restores the idle layout, the reverse of what updatePoiOverlay sets: route button shown,
		// list button hidden.
		mBtnRoute.setVisibility(View.VISIBLE);
		mBtnList.setVisibility(View.GONE);
		
		setPanelVisibility(View.GONE);
	}

	@Override
	public boolean onCancel() {

		return false;
	}

	/**
	 * 获取当前关键字(如果存在)
	 * @return 当前关键字
	 */
	public String getKeyWord(){
		return mSearchBar.getKeyword();
	}

	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.btn_pre:
			PoisOverlay poisPreOverlay = getPoiOverlay();
			if (poisPreOverlay != null) {
				int countPre = poisPreOverlay.getItemCount();
				int indexPre = poisPreOverlay.getFocusID();
				poisPreOverlay.getLastFocusedIndex();
				// Wraps backward: with 5 items and focus 0 the index becomes 4, and a focus of -1,
				// left by tapping another marker, goes to -2 and also lands on 4.
				if (--indexPre < 0) {
					indexPre = countPre - 1;
				}

				poisPreOverlay.setFocusID(indexPre);

				focusOverlay.setPOI(poisPreOverlay.getPOI());
				updateBottomPanel(focusOverlay);

				// With an empty list the index stays -1, so the map does not move.
				if(indexPre >= 0 && indexPre < poisPreOverlay.size()){
					mMapView.getController().animateTo(poisPreOverlay.getGeoPoint());
				}
			}
			break;
		case R.id.btn_next:
			PoisOverlay poisNextOverlay = getPoiOverlay();
			if (poisNextOverlay != null) {
				int countNext = poisNextOverlay.size();
				int indexNext = poisNextOverlay.getFocusID();
				poisNextOverlay.getLastFocusedIndex();
				// Wraps forward: with 5 items focus 4 goes to 0, and a focus of -1 goes to 0.
				if (++indexNext > countNext - 1) {
					indexNext = 0;
				}

				poisNextOverlay.setFocusID(indexNext);

				focusOverlay.setPOI(poisNextOverlay.getPOI());
				updateBottomPanel(focusOverlay);

				if(indexNext >= 0 && indexNext < poisNextOverlay.size()){
					mMapView.getController().animateTo(poisNextOverlay.getGeoPoint());
				}
			}
			break;
		case R.id.panel_btn_mid:
			PoiInfo nearbyPoiInfoMid = focusOverlay.getPOI();

            // Acts only when no route entry screen is on the stack; any POI search screen already
            // there is removed first, so the new one is the only one and searches around the
            // focused POI.
            if (BaseStack.IsExistBaseView_Reverse(R.layout.route_entry) == null) {
                SearchPoi searchPoi = (SearchPoi)BaseStack.IsExistBaseView(R.layout.search_poi);
                if(searchPoi != null){
                    BaseStack.RemoveView(searchPoi);
                }
                SearchPoi uiSearchPoi = (SearchPoi) BaseStack.CreateDuplicateViewAndAddView(SearchPoi.class,
                        R.layout.search_poi);
                uiSearchPoi.SetPoiNearby(nearbyPoiInfoMid);
                BaseStack.SetContentView(uiSearchPoi);
            }

			break;
		case R.id.panel_btn_left:
			PoiInfo nearbyPoiInfo = focusOverlay.getPOI();
			SearchPoiDetailGroup poiDetailView = (SearchPoiDetailGroup) BaseStack.CreateView(
					SearchPoiDetailGroup.class, R.layout.search_poi_detail_group);
			// After a tap on the result overlay the detail screen gets every result item from
			// index 0 to size; for any other marker it gets only the focused POI.
			if (isFromPois && (mPoiOverlay != null) && ItemsOverlay.class.isAssignableFrom(mPoiOverlay.getClass())) {
				ItemsOverlay itemsOverlay = (ItemsOverlay) mPoiOverlay;
				poiDetailView.setPoiItem(itemsOverlay,
						itemsOverlay.getPageItems(0, itemsOverlay.size()));
			} else {
				poiDetailView.setPoiItem(focusOverlay,nearbyPoiInfo);
			}
			BaseStack.AddView(poiDetailView);
			BaseStack.SetContentView(poiDetailView);
			break;
		case R.id.panel_btn_right:
			PoiInfo poiInfoRight = focusOverlay.getPOI();
			onBtnRoute(poiInfoRight);
			break;
		case R.id.btn_route:
			RouteEntryView uiRouteEntryView = (RouteEntryView) BaseStack.CreateView(RouteEntryView.class,
					R.layout.route_entry);
			// Without a position fix the route screen opens with no start.
			GeoPoint geoPoint = UiMap.getMyPosition();
			if(geoPoint != null){
				PoiInfo sNode = new PoiInfo();
				sNode.mStrName = m_Context.getString(R.string.MyLocation);
				sNode.mDx = GeoPointEx.getdX(geoPoint);
				sNode.mDy = GeoPointEx.getdY(geoPoint);
				// 0：起点
				uiRouteEntryView.setItemNode(sNode, 0);
			}
			BaseStack.AddView(uiRouteEntryView);
			BaseStack.SetContentView(uiRouteEntryView);
			break;
		case R.id.btn_list:
			SearchResult searchResult = (SearchResult) BaseStack
			.IsExistBaseView_Reverse(R.layout.search_result);
			if (searchResult != null) {
				BaseStack.RemoveToView_Reverse(R.layout.search_result);
				BaseStack.SetContentView(searchResult);
			}
			break;
		default:
			super.onClick(v);
		break;
  	}
	}

	public PoisOverlay getPoiOverlay()
	{
		return mPoiOverlay;
	}
	
	public void onBtnRoute(PoiInfo nodePoiInfo){
		PoiInfo poiInfo = nodePoiInfo;
		// A POI whose name contains the localized My Location text becomes the start with no end;
		// any other POI becomes the end, with the current position as start, or no start when
		// there is no fix.
		if(poiInfo != null && poiInfo.mStrName.contains(m_Context.getString(R.string.MyLocation))){
			onSetRoutePath(poiInfo,null);
		}else{
			GeoPoint geoPoint = UiMap.getMyPosition();
			PoiInfo sNode = null;
            if(geoPoint != null){
                sNode = new PoiInfo();
                sNode.mStrName = m_Context.getString(R.string.MyLocation);
				sNode.mDx = GeoPointEx.getdX(geoPoint);
				sNode.mDy = GeoPointEx.getdY(geoPoint);
            }
			onSetRoutePath(sNode,poiInfo);
		}
	}

	public void onSetRoutePath(PoiInfo sNode,PoiInfo eNode) {
		RouteEntryView uiRoute = null;
		// An open route entry screen is reused by popping the stack back to it; otherwise one is
		// created and pushed.
		if (BaseStack.IsExistBaseView(R.layout.route_entry) == null) {
			uiRoute = (RouteEntryView) BaseStack.CreateViewAndAddView(RouteEntryView.class,
					R.layout.route_entry);
		} else {
			uiRoute = (RouteEntryView) BaseStack.RemoveToView(R.layout.route_entry);
		}
		// 0：起点，1：终点
		if(sNode != null){
			uiRoute.setItemNode(sNode, 0);
		}
		if(eNode != null){
			uiRoute.setItemNode(eNode, 1);
		}
		BaseStack.SetContentView(uiRoute);
	}

	public void addQRCodePoiOverlay(PoiInfo qrCodePoi){
		if (qrCodePoi != null) {
			// Built once with the nearby-center icon anchored at its bottom center and lifted by
			// the overlay_offsety dimension.
			if (mQRCodeOverlay == null) {
				Resources r = mMapView.getContext().getResources();
				
				int offsetY = r.getDimensionPixelSize(R.dimen.overlay_offsety);
				
				UtilTextureBase.BoundType bt = UtilTextureBase.BoundType.BOUND_TYPE_BOTTOM_CENTER;

				mQRCodeOverlay = new PoiOverlay();
				int resId = R.drawable.icon_overlay_nearby_center;
				mQRCodeOverlay.setTexture(mMapView.getContext(), resId, bt);
				mQRCodeOverlay.setOffset(0, offsetY);
				
            }
			mMapView.addOverlay(mQRCodeOverlay);
            mQRCodeOverlay.setPOI(new PoiInfo(qrCodePoi));
            mQRCodeOverlay.setPOI(qrCodePoi);
            
            // Going through the touch handler makes the QR POI the focus: the result overlay loses
            // its focus and the panel shows this POI without prev/next.
            onTouchOverlayUp(null, null, mQRCodeOverlay);
        }
    }

	public void setNoticeOverlay(double dx ,double dy){
	}

	/**
	 * Creates the result overlay on the first call and adds it to the map, shows or removes the
	 * center marker, sets the keyword, swaps the route button for the list button and focuses
	 * focusID; returns the overlay held in mPoiOverlay.
	 */
	public PoisOverlay updatePoiOverlay(MapView view, SearchPOIParams params, ArrayList<PoiInfo> poiList, int focusID, int pageSize)
	{	
		Context ctx = view.getContext();
		Resources r = ctx.getResources();
		int offsetY = r.getDimensionPixelSize(R.dimen.overlay_offsety);
		UtilTextureBase.BoundType bt = UtilTextureBase.BoundType.BOUND_TYPE_BOTTOM_CENTER;
        if(mPoiOverlay == null){
        	Drawable drawable = view.getResources().getDrawable(R.drawable.icon_overlay_poi_xml);
        	mPoiOverlay = new PoisOverlay(ctx,drawable,bt);
        	mPoiOverlay.setOffset(0, offsetY);
            view.addOverlay(mPoiOverlay);
        }
		
		PoiInfo center = params.getNearBy();
		// A nearby search gets a center marker; a plain search removes any center marker left from
		// before.
		if (center != null) {
			if(mCenterOverlay == null ){
				mCenterOverlay = new PoiOverlay();
				int resID = R.drawable.icon_overlay_nearby_center;
				mCenterOverlay.setTexture(ctx, resID, bt);
				mCenterOverlay.setOffset(0, offsetY);
				view.addOverlay(mCenterOverlay);
			}
			mCenterOverlay.setPOI(new PoiInfo(center));
		} else {
			if(mCenterOverlay != null){
				if(mCenterOverlay != null){
					view.removeOverlay(mCenterOverlay);
				}
				mCenterOverlay = null;
			}
		}
		mSearchBar.setKeyword(params.getKeyword());
		// Caps the count at the entries from focusID to the end: with 23 entries, focusID 20 and
		// pageSize 10 the count is 3; with focusID 0 it is 10.
		if (pageSize > poiList.size() - focusID) {
			mPoiOverlay.setItems(poiList, focusID, poiList.size() - focusID);
		} else {
			mPoiOverlay.setItems(poiList, focusID, pageSize);
		}
		mBtnRoute.setVisibility(View.GONE);
		mBtnList.setVisibility(View.VISIBLE);
		// 设置缺省焦点，并刷新底部面板
		mPoiOverlay.setFocusID(focusID);
		// Passing the result overlay sets isFromPois and fills the panel from the new focus.
		onTouchOverlayUp(null, null, mPoiOverlay);
		return mPoiOverlay;
	}

	public void updateBottomPanel(PoiOverlay overlay) {
		// Null hides the panel; otherwise title and subtitle come from the given overlay.
		if (overlay == null) {
			setPanelVisibility(View.GONE);
		} else {
			setPanelVisibility(View.VISIBLE);
			mPanel.setTitle(overlay.getTitle());
			mPanel.setSubtitle(overlay.getSubTitle());
		}
	}
	
	@Override
	public boolean onTouchOverlayUp(MapView view , Point p , Overlay overlay) {
		boolean ret = false;
		// Reset on every touch so a value left from an earlier result tap does not reach the
		// detail button.
		isFromPois = false;
		if (overlay != null) {
			if (mPoiOverlay == overlay) {
				isFromPois = true;
				// Prev/next are shown only when there are two or more results.
				if(mPoiOverlay.getItemCount() > 1){
					mPanel.setBtnVisible(true);
				}else{
					mPanel.setBtnVisible(false);
				}				
				focusOverlay.setPOI(mPoiOverlay.getPOI());
				updateBottomPanel(focusOverlay);
				ret = true;
			} else {
				if (mPoiOverlay != null) {
					// Focus -1 clears the result selection, so only the touched marker counts as
					// focused.
					mPoiOverlay.setFocusID(-1);
				}
				mPanel.setBtnVisible(false);
				PoiInfo node = new PoiInfo();
				if(overlay instanceof AddressOverlay){
					AddressOverlay add = (AddressOverlay)overlay;
					focusOverlay.setPOI(add.getPOI());
					
				}else if(overlay instanceof FavoritesOverlay){
					FavoritesOverlay add = (FavoritesOverlay)overlay;
					focusOverlay.setPOI(add.getPOI());
					
				}else if(overlay instanceof  PoiOverlay){
					PoiOverlay add = (PoiOverlay)overlay;
					focusOverlay.setPOI(add.getPOI());
				} else{

					node.mStrName = overlay.getTitle();
					node.mStrAdd = overlay.getSubTitle();
					node.mDx = GeoPointEx.getdX(overlay.getGeoPoint());
					node.mDy = GeoPointEx.getdY(overlay.getGeoPoint());
					focusOverlay.setPOI(node);
				}
				updateBottomPanel(focusOverlay);
				ret =true;
			}
		} else {
			// A null overlay hides the panel and the method returns false.
			updateBottomPanel(null);
		}
		return ret;
	}


	@Override
	public void onCtrlSearchBarSearch(String keyword) {

	}

	@Override
	public void onCtrlSearchBarKeywordChange(String keyword, boolean changed) {
		
	}

	@Override
	public boolean OnCtrlSearchBarClick(View v) {
		boolean ret = true;
		switch (v.getId()) {
		case R.id.searchbar_edit: {
			// Pops back to the map screen, then opens POI search with the current keyword and no
			// nearby center.
			String keyword = getKeyWord();
			BaseStack.RemoveToView(R.layout.map);
			SearchPoi searchPoi = (SearchPoi) BaseStack.CreateView(SearchPoi.class,
					R.layout.search_poi);
			searchPoi.SetPoiNearby(null);
			searchPoi.setKeyword(keyword);
			BaseStack.AddView(searchPoi);
			BaseStack.SetContentView(searchPoi);
			break;
		}
		case R.id.searchbar_clear: {
			// Pops back to the map screen and clears all result layers there.
			UiMap map = (UiMap) BaseStack.RemoveToView(R.layout.map);
			//清除所有地图图层
			map.removeAllResultOverlay();
			BaseStack.SetContentView(map);
			break;
		}
		default:
			// Ids not handled here return false.
			ret = false;
		}
		return ret;
	}
}
