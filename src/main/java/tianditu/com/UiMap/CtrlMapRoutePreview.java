/*
 * Previews a planned drive route on the map and switches to related screens. showRouteDirve stores
 * the result, adds one RouteOverlay and fills the bottom panel through onLoadData. The panel
 * buttons then pass the overlay's route to the listener or open a detail view. The bus tab reuses
 * the stored route's start and end for a BusProtocol search. That search's callback either
 * restores the car tab on error or replaces the top view on BaseStack with a bus result view. The
 * preference dialog maps list rows to route-type values and re-plans through the overlay only when
 * the choice changes.
 */
package tianditu.com.UiMap;

import android.content.DialogInterface;
import android.graphics.Point;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageButton;

import com.fenvalio.android.maps.GeoPoint;
import com.fenvalio.android.maps.MapView;
import com.fenvalio.android.maps.Overlay;
import com.fenvalio.engine.BusRoutPlan.BusProtocol;
import com.fenvalio.engine.BusRoutPlan.BusResult;
import com.fenvalio.engine.RouteInfo.RoutePath;
import com.fenvalio.engine.RouteInfo.RouteSummaryInfo;
import com.fenvalio.engine.RoutePlan.RoutePathDrive;
import com.fenvalio.engine.RoutePlan.RouteResult;

import java.util.ArrayList;

import tianditu.com.CtrlBase.Adapter.BaseRadioAdapter;
import tianditu.com.CtrlBase.CtrlDialog;
import tianditu.com.Overlay.RouteOverlay.BaseRouteOverlay;
import tianditu.com.Overlay.RouteOverlay.RouteOverlay;
import tianditu.com.R;
import tianditu.com.UiBase.BaseStack;
import tianditu.com.UiRoute.RouteResultView;
import tianditu.com.UiRoute.TranslateMsg;
import tianditu.com.UiRoute.TranslateResultView;

public class CtrlMapRoutePreview extends CtrlMapBase implements View.OnClickListener,
		RouteOverlay.OnRouteOverlayListener, BusProtocol.OnGetBusRouteResultListener {
	/***********************************************************************
	 * 底部的控制按钮 
	 ***********************************************************************/
	private ImageButton mImageBus = null;
	private ImageButton mImageCar = null;
	
	/**
	 * Created on the first bus request and reused afterwards, with any running search cancelled
	 * first.
	 */
	private BusProtocol mBusRoute = null;
	/**
	 * Progress dialog for the bus search; set to null once dismissed, so the cancel button and the
	 * result callback each close it at most once.
	 */
	private CtrlDialog mHintDlg = null;
	/**
	 * Set only in showRouteDirve; the bus search takes its start and end from this result, not
	 * from the overlay.
	 */
	private RouteResult mRoute = null;
	protected RouteOverlay mRouteOverlay = null;
	/**
	 * Kept in a field so the dialog's inner listeners read the current selected row.
	 */
	public BaseRadioAdapter mAdapter = null;
	private Button mBtnPreference;
	
	@Override
	public boolean onCreateView(View mainView) {
		super.onCreateView(mainView);		
		View panel = mainView.findViewById(R.id.layout_panel);
		mPanel = new CtrlBottomPanel(panel, m_Context);
		// Left opens the route details, middle the sections and right starts navigation.
		mPanel.setLeftBtn(R.string.route_panel_detail, R.drawable.icon_detail_info_xml, this);
		mPanel.setMidBtn(R.string.route_panel_section, R.drawable.icon_detail_section_xml, this);
		mPanel.setRightBtn(R.string.route_panel_navi, R.drawable.icon_detail_navi_xml, this);
		mPanel.setTitle("");
		mPanel.setPanelOnClickListener(this);

		mImageBus = (ImageButton) mainView.findViewById(R.id.tab_btn_bus);
		mImageBus.setOnClickListener(this);
		mImageCar = (ImageButton) mainView.findViewById(R.id.tab_btn_car);
		mImageCar.setOnClickListener(this);
		
		setPanelVisibility(View.VISIBLE);
		return true;
	}

	/**
	 * Exit follows a cancel, select follows a tap on the route, and section and start-navigation
	 * receive the overlay's current route.
	 */
	public interface OnRoutePreviewListener {
		public void onRoutePreviewExit(CtrlMapRoutePreview ctrl);
		public void onRoutePreviewSelect(CtrlMapRoutePreview preview, RouteOverlay overlay);
		public void onRoutePreviewSection(CtrlMapRoutePreview preview, RouteResult result);
		public void onRoutePreviewStartNavi(CtrlMapRoutePreview preview, RouteResult result);
	}

	private OnRoutePreviewListener mListener;

	public void setRouteListener(OnRoutePreviewListener listener) {
		mListener = listener;
	}

	@Override
	public boolean hasOverlay() {
		return getOverlay() != null;
	}

	@Override
	public Overlay getOverlay() {
		return (mRouteOverlay != null) ? mRouteOverlay : null;
	}

	@Override
	public void onRemove() {
		// Removes the route from the map view the overlay itself reports.
		BaseRouteOverlay overlay = (BaseRouteOverlay) getOverlay();
		if (overlay != null) {
			MapView mapView = overlay.getMapView();
			// 移除路线覆盖物
			if (mRouteOverlay != null) {
				mapView.removeOverlay(mRouteOverlay);
				mRouteOverlay = null;
			}
		}
	}

	@Override
	public boolean onCancel() {
		// Returns false when no route is shown, so the caller handles the back action itself.
		boolean ret = false;
		if (mRouteOverlay != null) {
			onRemove();
			if (mListener != null) {
				mListener.onRoutePreviewExit(this);
			}
			ret = true;
		}
		return ret;
	}

	public void setTopInfo() {
		//----------左边按钮
		Button btn = (Button) m_View.findViewById(R.id.btn_left);
		btn.setOnClickListener(this);
		//----------中间按钮
		mBtnPreference = (Button) m_View.findViewById(R.id.btn_preference);
		mBtnPreference.setText(R.string.route_type);
		mBtnPreference.setVisibility(View.VISIBLE);
		mBtnPreference.setOnClickListener(this); // 偏好设置	
	}

	/**
	 * Requires onCreateView to have run, because it selects the tab buttons and fills the panel.
	 */
	public void showRouteDirve(MapView mapView, RouteResult route) {
		mRoute = route;
		// The overlay is created and added once, then only its route data is replaced.
		if (mRouteOverlay == null) {
			mRouteOverlay = new RouteOverlay(mapView, this);
			mapView.addOverlay(mRouteOverlay);
		}
		// 将路径信息填入路径Overlay中
		mRouteOverlay.setRouteResult(route, -1, -1, -1);
		setTopInfo();
		// A drive route is shown, so the car tab is marked selected.
		mImageCar.setSelected(true);
		mImageBus.setSelected(false);
		mapView.postInvalidate();
		onLoadData();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_left:
			onCancel();
			break;
		case R.id.panel_btn_mid: // 底部面板的中间按钮
			if (mListener != null) {
				// The overlay's route can be replaced by re-planning through startRoute, so it is
				// read here rather than from mRoute.
				mListener.onRoutePreviewSection(this, mRouteOverlay.getRoute());
			}
			break;
		case R.id.panel_btn_left: // 底部面板的左边按钮
		{
			// Pushes a route detail view onto the view stack and shows it.
			RouteResultView view = (RouteResultView) BaseStack.CreateView(RouteResultView.class, R.layout.route_result);
			// 设置取值
			view.setRouteResult(mRouteOverlay.getRoute(), -1, -1, -1);
			// 将view添加到Stack中
			BaseStack.AddView(view);
			BaseStack.SetContentView(view);
		}
			break;
		case R.id.panel_btn_right: // 底部面板的右边按钮
			if (mListener != null) {
				mListener.onRoutePreviewStartNavi(this, mRouteOverlay.getRoute());
			}
			break;
		case R.id.btn_right:
			onCancel();
			break;
		case R.id.tab_btn_bus:
			// The bus tab is selected before searching; a failure or cancel puts the car tab back.
			mImageCar.setSelected(false);
			mImageBus.setSelected(true);
			startRouteBus();
			break;
		case R.id.tab_btn_car:
			mImageCar.setSelected(true);
			// The car tab only changes the selection, because the drive route is already shown.
			mImageBus.setSelected(false);
			break;
		case R.id.btn_preference: {
			ArrayList<BaseRadioAdapter.MenuItem> array = new ArrayList<BaseRadioAdapter.MenuItem>();
			BaseRadioAdapter.MenuItem menu = new BaseRadioAdapter.MenuItem();
			menu.mContent = m_Context.getString(R.string.route_type_fastest);
			array.add(menu);
			menu = new BaseRadioAdapter.MenuItem();
			menu.mContent = m_Context.getString(R.string.route_type_highway);
			array.add(menu);
			menu = new BaseRadioAdapter.MenuItem();
			menu.mContent = m_Context.getString(R.string.route_type_shortest);
			array.add(menu);
			menu = new BaseRadioAdapter.MenuItem();
			menu.mContent = m_Context.getString(R.string.route_type_notfreeway);
			array.add(menu);

			// 列表位置对应的路径策略值
			final int[] ID2Value;
			// Row position to route-type value: row 1 (highway) is type 3, row 2 (shortest) is
			// type 1 and row 3 (not freeway) is type 2.
			ID2Value = new int[] { 0, 3, 1, 2 };

			// 获取当前是那种路径策略(与枚举ID2Value对应)
			int defID = 0;
			RouteResult route = mRouteOverlay.getRoute();
			int routingPoicy = route.getRoutePath().getRouteType();
			// Finds the row for the current type; if no value matches, row 0 stays selected.
			for (int i = 0; i < ID2Value.length; i++) {
				if (ID2Value[i] == routingPoicy) {
					defID = i;
					break;
				}
			}

			// 设置行列表
			mAdapter = new BaseRadioAdapter(m_Context, array);
			mAdapter.setSelectedID(defID);
			// 设置行中触发事件
			AdapterView.OnItemClickListener listenerItem = new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
					// A row tap only moves the selection; nothing is requested until OK.
					mAdapter.setSelectedID(position);
					mAdapter.notifyDataSetChanged();
				}
			};

			// 创建对话框
			CtrlDialog ctrlDialog = new CtrlDialog(m_Context);
			ctrlDialog.setTitle(R.string.route_type_title);
			// 设置内容页面为 ListView
			ctrlDialog.setContentListAdapter(mAdapter, listenerItem, false);
			// 设置"ok"事件
			ctrlDialog.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface arg0, int arg1) {
					// 获取当前是那种路径策略(与枚举ID2Value对应)
					RouteResult route = mRouteOverlay.getRoute();
					int routingPoicy = route.getRoutePath().getRouteType();
					// Requests nothing when the selected row is out of range or maps to the type
					// already in use.
					if (mAdapter.getSelectedID() >= 0 && mAdapter.getSelectedID() < ID2Value.length) {
						if (ID2Value[mAdapter.getSelectedID()] == routingPoicy) {
							return; // 不需要重新请求
						} else {
							// 设置新的请求参数
							RoutePathDrive path = route.getRoutePath().Clone();
							//修改RouteType
							path.setRouteType(ID2Value[mAdapter.getSelectedID()]);	
							// Re-plans through the overlay with a cloned path that has the new
							// type; onRouteOverlayReroute refreshes the panel when the overlay
							// reports a new route.
							mRouteOverlay.startRoute(path, R.string.route_getting_msg);
						}
					}
				}
			});
			ctrlDialog.setNegativeButton(R.string.cancel, null);
			ctrlDialog.show();
		}
			break;
		default:
			super.onClick(v);
		}
	}

	private void startRouteBus() {
		//获取上次路查询的起点终点赋值给新查询
		RoutePath path = mRoute.getRoutePath();
		//判断起点终点，不同可以查询
		if(path.getInValidPathIO() != -1){
			CtrlDialog dialog = new CtrlDialog(m_Context);
			dialog.setTitle(R.string.app_name_tips);
			dialog.setMessage(R.string.route_path_same_start_end);
			dialog.setPositiveButton(R.string.ok, null);
			dialog.show();
		}else{
			mHintDlg = new CtrlDialog(m_Context);
			mHintDlg.setTitle(R.string.route_getting_msg);
			// This button closes the dialog, cancels the search and selects the car tab again.
			mHintDlg.setProgressView(new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface arg0, int arg1) {
					if (mHintDlg != null) {
						mHintDlg.dismiss();
						mHintDlg = null;
					}
					if (mBusRoute != null) {
						mBusRoute.cancelSearch();
					}
					mImageCar.setSelected(true);
					mImageBus.setSelected(false);
				}
			});
			mHintDlg.show();
			// Cancels a search still in progress before reusing the protocol; the first call
			// creates it with this class as the result listener.
			if (mBusRoute != null) {
				mBusRoute.cancelSearch();			
			} else {
				mBusRoute = new BusProtocol(this);
			}	
			mBusRoute.startBusRoute(path, 1);
		}
		
	}

	@Override
	public void onGetBusRouteResult(BusProtocol busroute, BusResult result, int resultCode, int error) {
		// Closes the progress dialog before either outcome is handled.
		if (mHintDlg != null) {
			mHintDlg.dismiss();
			mHintDlg = null;
		}
		// A true return means an error was shown, so the tabs go back to car.
		if (TranslateMsg.errorMsg(busroute, m_Context, resultCode, error)) {
			// 界面现在状态展示的还是显示的还是公交，需要变成驾车
			mImageCar.setSelected(true);
			mImageBus.setSelected(false);
			return;
		} else {
			// 创建页面第1步 删除上一个展示结果页
            BaseStack.RemoveLastView();
			// Removes the last stacked view first, so the bus result replaces it instead of
			// stacking on top.
			TranslateResultView view = (TranslateResultView) BaseStack.CreateView(TranslateResultView.class,
					R.layout.bus_result);
			view.setBusResult(result);
			// 添加到视图栈结构中
			BaseStack.AddView(view);
			// 将视图设置为主视图
			BaseStack.SetContentView(view);
			return;
		}

	}

	@Override
	public boolean onTouchOverlayUp(MapView mapView, Point touchPoint, Overlay overlay) {
		// 只响应点击自己路线覆盖物
		if (mRouteOverlay == overlay) {
			// A tap that onClickDelete handles is consumed before any select notice; with no
			// listener the tap is not consumed.
			if (mRouteOverlay.onClickDelete(touchPoint, mapView)) {
				return true;
			}
			if (mListener != null) {
				mListener.onRoutePreviewSelect(this, mRouteOverlay);
				return true;
			}
		}
		return false;
	}

	@Override
	public void onRouteOverlayAddNode(MapView mapView, int insertNodeID, GeoPoint geoPoint) {
	}

	@Override
	public void onRouteOverlayRemoveNode(MapView mapView, int deleteNodeID) {
	}

	/**
	 * Refreshes the panel title, icon and subtitle from the overlay's new route.
	 */
	@Override
	public void onRouteOverlayReroute(MapView mapView) {
		onLoadData();
	}

	private void onLoadData() {
		RouteResult route = mRouteOverlay.getRoute();
		if (route != null) {
			RouteSummaryInfo info = route.getSummary();
			String title = route.getRoutePath().getRoutName();
			int resID = R.drawable.icon_routetype_recommend;
			int routeType = route.getRoutePath().getRouteType();
			// Indexed by route-type value, matching ID2Value: 0 recommend, 1 shortest, 2 economic,
			// 3 highway; for example, the highway row gives type 3 and the highway icon. The type
			// must be in 0 to 3.
			int iconRes[] = { R.drawable.icon_routetype_recommend, R.drawable.icon_routetype_shortest,
					R.drawable.icon_routetype_economic, R.drawable.icon_routetype_hightway, };
			resID = iconRes[routeType];
			mPanel.setTitle(title);
			mPanel.setTitleRightDrwable(resID);
			// The subtitle shows the route's distance and time text.
			title = info.getDistanceTimeDescript();
			mPanel.setSubtitle(title);
		}
	}

}
