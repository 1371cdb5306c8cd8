/*
 * Shows the results of a place search around a route on the map and lets the user pick one as a
 * new drive destination. setAllPoiResult fills a shared PoisOverlay through updatePoiOverlay and
 * focuses its first item. The previous and next buttons and map taps then move the focus, copying
 * the focused place into mfocusOverlay, whose title and subtitle feed the bottom panel. The middle
 * panel button asks for confirmation, stops navigation and calls setEndPointAndRoute, which plans
 * a route from the current position and reports through the listener. That request reads mPath, so
 * setRouteResult has to be called first; onRemove and onCancel take the overlays off the map.
 */
package tianditu.com.UiMap;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Point;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.fenvalio.android.maps.GeoPoint;
import com.fenvalio.android.maps.MapView;
import com.fenvalio.android.maps.Overlay;
import com.fenvalio.engine.PoiSearch.PoiInfo;
import com.fenvalio.engine.PoiSearch.PoiPrompt;
import com.fenvalio.engine.PoiSearch.PoiSearch;
import com.fenvalio.engine.PoiSearch.SearchPOIParams;
import com.fenvalio.engine.RouteInfo.RouteNode;
import com.fenvalio.engine.RoutePlan.RoutePathDrive;
import com.fenvalio.engine.RoutePlan.RouteProtocol;
import com.fenvalio.engine.RoutePlan.RouteResult;
import com.fenvalio.maps.GeoPointEx;
import com.fenvalio.maps.Overlay.PoiOverlay;
import com.fenvalio.maps.Texture.UtilTextureBase;

import java.util.ArrayList;

import tianditu.com.CtrlBase.CtrlDialog;
import tianditu.com.Overlay.ItemsOverlay.PoisOverlay;
import tianditu.com.R;
import tianditu.com.UiRoute.RouteMsg;

public class CtrlMapRouteAround extends CtrlMapBase implements View.OnClickListener {
	/**********************************************************************
	 * 地图视图地点搜索
	 ***********************************************************************/
	// 基本控件
	private ImageView mClearButton = null;
	private TextView mtitleTextView = null;
	/**
	 * Search results; created on first use by updatePoiOverlay and set back to null by onRemove,
	 * so it is null before the first result and after removal.
	 */
	private PoisOverlay mPoisOverlay = null;
	/**
	 * Holds the currently focused place; this class never adds it to the map, it only reads it
	 * back for panel text and as the destination.
	 */
	private PoiOverlay mfocusOverlay = null;
	/**
	 * Marker for a single place passed to addQRCodePoiOverlay; created once and reused until
	 * onRemove.
	 */
	private PoiOverlay mQRCodeOverlay = null;
	/**
	 * Earlier route whose route type, and whose start when no current position is known, are
	 * reused when planning to the chosen place.
	 */
	private RoutePathDrive mPath = null;
	OnSearchAroundCancelListener mListener = null;

	/**
	 * back follows the clear button or cancel, setEndFail follows a reported error with no result,
	 * and onStartNaviRequest receives a successful route.
	 */
	public interface OnSearchAroundCancelListener {
		public void back();

		public void setEndFail();
		public void onStartNaviRequest(CtrlMapRouteAround ctrl, RouteResult route, int error);
	};

	public void setListener(OnSearchAroundCancelListener listener) {
		mListener = listener;
	}

	@Override
	public boolean onCreateView(View mainView) {
		super.onCreateView(mainView);
		mClearButton = (ImageView) mainView.findViewById(R.id.ctrl_clear);
		mClearButton.setOnClickListener(this);
		mtitleTextView = (TextView) mainView.findViewById(R.id.ctrl_edit);

		// Created only here, so the click, touch and result methods depend on onCreateView having
		// run first.
		mfocusOverlay = new PoiOverlay();

		View panel = mainView.findViewById(R.id.layout_panel);
		mPanel = new CtrlBottomPanel(panel, m_Context);
		mPanel.setTitle("");
		mPanel.setSubtitle("");
		mPanel.setMidBtn(R.string.route_panel_setdest, R.drawable.icon_detail_setend, this);
		mPanel.setPreBtn(this);
		mPanel.setNextBtn(this);
		mPanel.setPanelOnClickListener(this);
		setPanelVisibility(View.VISIBLE);
		return true;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_pre: {
			PoisOverlay overlay = getPoiOverlay();
			int size = overlay.getItemCount();
			int pos = overlay.getFocusID();
			// Steps back and wraps from the first item to the last: with 5 items, focus 0 becomes
			// 4.
			pos -= 1;
			if (pos < 0) {
				pos = size - 1;
			}
			overlay.setFocusID(pos);
			mfocusOverlay.setPOI(overlay.getPOI());
			updateOvelayPanel(mfocusOverlay);
			// Animates the map only when pos indexes an existing item.
			if (pos >= 0 && pos < overlay.size()) {
				mMapView.getController().animateTo(overlay.getGeoPoint());
			}
		}
			break;
		case R.id.btn_next: {
			PoisOverlay overlay = getPoiOverlay();
			int size = overlay.size();
			int pos = overlay.getFocusID();
			pos += 1;
			// Steps forward and wraps from the last item to the first: with 5 items, focus 4
			// becomes 0.
			if (pos > size - 1) {
				pos = 0;
			}
			overlay.setFocusID(pos);
			mfocusOverlay.setPOI(overlay.getPOI());
			updateOvelayPanel(mfocusOverlay);
			if (pos >= 0 && pos < overlay.size()) {
				mMapView.getController().animateTo(overlay.getGeoPoint());
			}
		}
			break;
		case R.id.panel_btn_mid: // 底部面板的中间按钮
		{
			// Runs only after the user confirms, because choosing a new end replaces the
			// navigation in progress.
			DialogInterface.OnClickListener listenerOk = new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					mMapView.getMapNavigation().stopNavi();
					setEndPointAndRoute();
				}
			};
			// 如果没有停止导航，就要先停止，然后需要弹出是否停止
			CtrlDialog dialog = new CtrlDialog(mMapView.getContext());
			dialog.setTitle(R.string.app_name_tips);
			dialog.setMessage(R.string.navi_startnewnavi_tips);
			dialog.setPositiveButton(R.string.ok, listenerOk);
			dialog.setNegativeButton(R.string.cancel, null);
			dialog.show();
		}
			break;
		case R.id.ctrl_clear:
			// Clearing takes the result overlays off the map before the listener leaves this
			// screen.
			onRemove();	
			if (mListener != null) {
				mListener.back();
			} 	
			break;

		default:
			super.onClick(v);
		}
	}

	public void setEndPointAndRoute() {
		// 保存终点
		PoiInfo poiInfo = new PoiInfo();
		poiInfo = mfocusOverlay.getPOI();
		// Declared final before the route listener so the callback can dismiss this progress
		// dialog when a result arrives.
		final CtrlDialog hintDlg = new CtrlDialog(mMapView.getContext());

		// ============= 定义路径搜索回调事件
		RouteProtocol.OnGetRouteResultListener routeListener = new RouteProtocol.OnGetRouteResultListener() {
			@Override
			public void onGetRouteResult(RouteProtocol route, RouteResult result, int error) {
				if (hintDlg != null)
					hintDlg.dismiss();
				// A true return means an error was reported; setEndFail is sent only when there is
				// also no result.
				if (RouteMsg.errorMsg(route, mMapView.getContext(), error)) {
					if (result == null && mListener != null) {
						mListener.setEndFail();
					}
				} else if (mListener != null) {
					mListener.onStartNaviRequest(CtrlMapRouteAround.this, result, error);
				}
			}
		};

		final RouteProtocol protoco = new RouteProtocol(routeListener);
		
		// The dialog's cancel button aborts the pending route search.
		DialogInterface.OnClickListener cancel = new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int id) {
				if (protoco != null) {
					protoco.cancelSearch();
				}
			}
		};
		hintDlg.setTitle(R.string.route_getting_msg);
		hintDlg.setProgressView(cancel);
		hintDlg.show();

		// ============= 设置起点与终点
		// 设置起点
		RoutePathDrive path = new RoutePathDrive();
		RouteNode endNode = new RouteNode();
		RouteNode startNode = new RouteNode();
		// The start is the current position when known; otherwise it falls back to the start of
		// mPath.
		GeoPoint geoPoint = UiMap.getMyPosition();
		if (geoPoint != null) {
			startNode.mPoint = geoPoint;
			startNode.mStrName = m_Context.getString(R.string.MyLocation);
		} else {
			startNode.mPoint = mPath.getStart().getPoint();
			startNode.mStrName = mPath.getStart().mStrName;
		}
		endNode.mPoint = poiInfo.getPoint();
		endNode.mStrName = poiInfo.mStrName;
		endNode.mStrAdd = poiInfo.mStrAdd;

		path.setEnd(endNode);
		path.setStart(startNode);
		// Keeps the route type of the earlier route for the new plan.
		path.setRouteType(mPath.getRouteType());

		// 设置路径搜索，当设置起点、终点时触发
		protoco.startRoute(path);
	}

	public void setRouteResult(RoutePathDrive path) {
		mPath = path;
	}

	public PoisOverlay updatePoiOverlay(MapView mapView, SearchPOIParams param, ArrayList<PoiInfo> allPoi, int offset,
			int limit) {
		Context context = mapView.getContext();
		int offsetY = context.getResources().getDimensionPixelSize(R.dimen.overlay_offsety);
		UtilTextureBase.BoundType type = UtilTextureBase.BoundType.BOUND_TYPE_BOTTOM_CENTER;
		// The overlay is built and added to the map once, then only its items are replaced.
		if (mPoisOverlay == null) {
			Drawable drawable = mapView.getResources().getDrawable(R.drawable.icon_overlay_poi_xml);
			mPoisOverlay = new PoisOverlay(context, drawable, type);
			mPoisOverlay.setOffset(0, offsetY);
			mapView.addOverlay(mPoisOverlay);
		}
		// Clamps the count to what remains: with 12 results, offset 10 and limit 5, it shows 2
		// items starting at index 10.
		if (limit > allPoi.size() - offset) {
			mPoisOverlay.setItems(allPoi, offset, allPoi.size() - offset);
		} else {
			mPoisOverlay.setItems(allPoi, offset, limit);
		}
		return mPoisOverlay;
	}

	public void setAllPoiResult(PoiSearch search, int totalNum, ArrayList<PoiInfo> poiInfo,
			PoiPrompt prompt) {
		SearchPOIParams params = search.getParams();
		// Shows every result from index 0, focuses the first and puts the search keyword in the
		// title box.
		PoisOverlay overlay = updatePoiOverlay(mMapView, params, poiInfo, 0, poiInfo.size());
		overlay.setFocusID(0);
		mfocusOverlay.setPOI(overlay.getPOI());
		updateOvelayPanel(mfocusOverlay);
		mtitleTextView.setText(params.getKeyword());
	}

	@Override
	public boolean onTouchOverlayUp(MapView mapView, Point touchPoint, Overlay overlay) {
		if (overlay != null) {
			// Tapping a search result shows the panel buttons, so the place can be set as the end;
			// any other overlay hides them and gets a PoiInfo built from its title, subtitle and
			// point.
			if (mPoisOverlay == overlay) {
				mPanel.setBtnVisible(true);
				mfocusOverlay.setPOI(mPoisOverlay.getPOI());
			} else {
				mPanel.setBtnVisible(false);
				PoiInfo poi = new PoiInfo();
				poi.mStrName = overlay.getTitle();
				poi.mStrAdd = overlay.getSubTitle();
				poi.mDx = GeoPointEx.getdX(overlay.getGeoPoint());
				poi.mDy = GeoPointEx.getdY(overlay.getGeoPoint());
				mfocusOverlay.setPOI(poi);
			}
			updateOvelayPanel(mfocusOverlay);
			// Returning true marks the tap as handled.
			return true;
		}
		return false;
	}

	public void updateOvelayPanel(PoiOverlay overlay) {
		if (overlay != null) {
			mPanel.setTitle(overlay.getTitle());
			mPanel.setSubtitle(overlay.getSubTitle());
		}
	}

	public void addQRCodePoiOverlay(PoiInfo poiInfo) {
		if (poiInfo != null) {
			// Built once with the nearby-centre texture; later calls reuse it.
			if (mQRCodeOverlay == null) {
				Context context = mMapView.getContext();
				int offsetY = context.getResources().getDimensionPixelSize(R.dimen.overlay_offsety);
				UtilTextureBase.BoundType type = UtilTextureBase.BoundType.BOUND_TYPE_BOTTOM_CENTER;
				mQRCodeOverlay = new PoiOverlay();
				mQRCodeOverlay.setTexture(context, R.drawable.icon_overlay_nearby_center, type);
				mQRCodeOverlay.setOffset(0, offsetY);
			}
			mMapView.addOverlay(mQRCodeOverlay);
			mQRCodeOverlay.setPOI(new PoiInfo(poiInfo));
			mQRCodeOverlay.setPOI(poiInfo);
			// Passes a null map and point to reuse the non-result branch, which hides the panel
			// buttons and shows this place in the panel.
			onTouchOverlayUp(null, null, mQRCodeOverlay);
		}
	}

	public PoisOverlay getPoiOverlay() {
		return mPoisOverlay;
	}

	@Override
	public boolean hasOverlay() {
		return false;
	}

	@Override
	public void onRemove() {
		if (mMapView != null) {
			if (mPoisOverlay != null) {
				// Setting the field to null makes the next updatePoiOverlay build and add a fresh
				// overlay.
				mPoisOverlay.clearItems();
				mMapView.removeOverlay(mPoisOverlay);
				mPoisOverlay = null;
			}
			if (mQRCodeOverlay != null) {
				mMapView.removeOverlay(mQRCodeOverlay);
				mQRCodeOverlay = null;
			}
		}

	}

	@Override
	public boolean onCancel() {
		// Behaves like the clear button and always consumes the cancel.
		onRemove();
		if (mListener != null) {
			mListener.back();
		}
		return true;
	}

	@Override
	public Overlay getOverlay() {
		return mPoisOverlay;
	}
}
