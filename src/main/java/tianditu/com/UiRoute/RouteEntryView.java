/*
 * Collects a route's start, optional middle points and end, resolves typed names to coordinates
 * through POI searches, and then requests a bus or driving route. startRoute is the central step.
 * It is re-entered after each resolved search result until every input item has a node. It then
 * saves the names to history and dispatches by route type (0 bus, 1 car). mHintDlg holds one
 * progress dialog, shown before each asynchronous request and dismissed at the top of the result
 * callbacks; cancelling it aborts whichever search or route protocol is live. The history list
 * below the inputs is filtered by the typed text and can write a chosen entry back into the
 * focused input.
 */
package tianditu.com.UiRoute;

import android.content.DialogInterface;
import android.view.View;
import android.widget.AbsListView;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ListView;

import com.fenvalio.android.maps.GeoPoint;
import com.fenvalio.engine.BusRoutPlan.BusProtocol;
import com.fenvalio.engine.BusRoutPlan.BusResult;
import com.fenvalio.engine.PoiSearch.LineInfo;
import com.fenvalio.engine.PoiSearch.OnGetPoiResultListener;
import com.fenvalio.engine.PoiSearch.PoiArea;
import com.fenvalio.engine.PoiSearch.PoiInfo;
import com.fenvalio.engine.PoiSearch.PoiPrompt;
import com.fenvalio.engine.PoiSearch.PoiSearch;
import com.fenvalio.engine.PoiSearch.PoiStatistics;
import com.fenvalio.engine.PoiSearch.PoiSuggest;
import com.fenvalio.engine.PoiSearch.SearchPOIParams;
import com.fenvalio.engine.RouteInfo.RoutePath;
import com.fenvalio.engine.RoutePlan.RoutePathDrive;
import com.fenvalio.engine.RoutePlan.RouteProtocol;
import com.fenvalio.engine.RoutePlan.RouteResult;
import com.fenvalio.maps.GeoPointEx;

import java.util.ArrayList;
import java.util.Locale;

import tianditu.com.CtrlBase.CtrlDialog;
import tianditu.com.R;
import tianditu.com.UiBase.BaseListView;
import tianditu.com.UiBase.BaseStack;
import tianditu.com.UiBase.BaseView;
import tianditu.com.UiMap.UiMap;
import tianditu.com.UiPoiSearch.HistroyListView;
import tianditu.com.UiPoiSearch.PoiSearchMsg;
import tianditu.com.UiPoiSearch.SearchCitySelect;
import tianditu.com.UiRoute.Adapter.InputItemStruct;
import tianditu.com.UiRoute.Adapter.PoiListAdapter;

public class RouteEntryView
		extends
			BaseView
		implements
			View.OnClickListener,
			AdapterView.OnItemClickListener,
			DialogInterface.OnClickListener,
			OnGetPoiResultListener,
			RouteProtocol.OnGetRouteResultListener,
			BusProtocol.OnGetBusRouteResultListener,
			InputListView.OnInputListChangeListener {
	/**
	 * Table name passed to HistroyListView, under which this screen's route names are saved and
	 * listed.
	 */
	private final String TABLE_NAME = "routehistroyInput";
	/**
	 * Passed as the second argument to PoiSearch.startSearch on each keyword search.
	 */
	private final int POISEARCH_MAX_COUNT = 30;
	private InputListView mInputList;// 输入列表控制器
	private HistroyListView mHistroy;// 历史列表

	private ImageButton mTabCar = null;
	private ImageButton mTabBus = null;
	private Button mBtnRoute = null;

	/**
	 * Non-null while a request's progress dialog is up; the result callbacks and the dialog's
	 * cancel handler dismiss it and reset it to null.
	 */
	private CtrlDialog mHintDlg = null;
	/**
	 * Reused across keyword searches; a pending search is cancelled before the next starts, and
	 * the cancel handler nulls it so the next search builds a new instance.
	 */
	private PoiSearch mSearch = null;

	/**
	 * Driving and bus protocols follow the same rule: created on first use, a pending request
	 * cancelled before reuse, nulled on cancel.
	 */
	private RouteProtocol mDriveRoute = null;
	private BusProtocol mBusRoute = null;

	public RouteEntryView() {
	}

	@Override
	public boolean onCreateView(View aView) {
		super.onCreateView(aView);

		// 获取必须控件句柄
		Button btn = (Button) m_View.findViewById(R.id.btn_left);
		btn.setOnClickListener(this);
		mBtnRoute = (Button) m_View.findViewById(R.id.btn_right);
		mBtnRoute.setOnClickListener(this);
		// Stays disabled until onInputListTextChange finds a valid name in every input item.
		mBtnRoute.setEnabled(false);

		mTabBus = (ImageButton) m_View.findViewById(R.id.tab_btn_bus);
		mTabBus.setOnClickListener(this);
		// Bus is the default tab, matching route type 0 set on the input list below.
		mTabBus.setSelected(true);

		mTabCar = (ImageButton) m_View.findViewById(R.id.tab_btn_car);
		mTabCar.setOnClickListener(this);

		BaseListView listInput = (BaseListView) m_View
				.findViewById(R.id.list_input);

		mInputList = new InputListView(this, listInput, this);
		// 0 selects a bus route and 1 a driving route; startRoute branches on this value.
		mInputList.setRouteType(0);

		ListView list = (ListView) m_View.findViewById(R.id.list_history);
		// Any change in the history list's scroll state calls SetInputVisual(false), the same call
		// startRoute makes before it begins.
		AbsListView.OnScrollListener scrollHistroy = new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				SetInputVisual(false);
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
			}
		};
		list.setOnItemClickListener(this);
		mHistroy = new HistroyListView(m_Context, list, null, TABLE_NAME,
				scrollHistroy);
		return true;
	}

	/**
	 * Fills item pt with a POI already resolved elsewhere, then moves the selection to the first
	 * item still lacking a node, or to item 0 when all are resolved.
	 */
	public void setItemNode(PoiInfo arrPoiInfo, int pt) {
		mInputList.setItemNode(arrPoiInfo, pt);
		int id = mInputList.getInvalidNodeID();
		if (id != -1) {
			mInputList.setSelection(false, id);
		} else {
			mInputList.setSelection(false, 0);
		}
	}

	@Override
	public void onFocusChanged(boolean focus) {
		super.onFocusChanged(focus);
		if (focus) {
			int id = mInputList.getInvalidNodeID();
			if (id != -1) {
				mInputList.setSelection(false, id);
			} else {
				mInputList.setSelection(false, 0);
			}
		}
	}

	// 按键响应
	@Override
	public void onClick(View v) {
		// Back pops this view off BaseStack and shows the one beneath; the two tabs toggle their
		// selected state and switch the input list between bus (0) and car (1).
		switch (v.getId()) {
			case R.id.btn_left : {
				BaseView view = BaseStack.RemoveLastView();
				BaseStack.SetContentView(view);
			}
				break;
			case R.id.btn_right :
				startRoute();
				break;
			case R.id.tab_btn_bus : {
				mTabBus.setSelected(true);
				mTabCar.setSelected(false);
				mInputList.setRouteType(0);
			}
				break;
			case R.id.tab_btn_car : {
				mTabBus.setSelected(false);
				mTabCar.setSelected(true);
				mInputList.setRouteType(1);
			}
				break;
			default :
				break;
		}
	}

	@Override
	public void onItemClick(AdapterView<?> adapter, View v, int pt, long id) {
		// History rows of view type 0 hold a name string, which goes into the focused input item
		// before focus moves to the next item; a type 1 row clears the history instead.
		int type = ((Adapter)adapter.getAdapter()).getItemViewType(pt);
		if (type == 0) {
			String item = (String) ((Adapter)adapter.getAdapter()).getItem(pt);
			mInputList.setItemName(item, mInputList.getInputItem());
			mInputList.setNextItemFocus();
		} else if (type == 1) {
			mHistroy.onClearHistroy();
		}
	}

	// 取消进度对话框
	@Override
	public void onClick(DialogInterface dialog, int id) {
		// 取消提示框
		if (mHintDlg != null) {
			// Cancel handler of the progress dialog, registered through setProgressView(this). It
			// dismisses the dialog and cancels whichever search or route protocol is live. Each
			// reference is then nulled, so the next start creates a fresh protocol.
			mHintDlg.dismiss();
			mHintDlg = null;
		}
		// 取消查询
		if (mSearch != null) {
			mSearch.cancelSearch();
		}
		mSearch = null;
		// 取消路线
		if (mDriveRoute != null) {
			mDriveRoute.cancelSearch();
		}
		mDriveRoute = null;
		if (mBusRoute != null) {
			mBusRoute.cancelSearch();
		}
		mBusRoute = null;
	}

	@Override
	public void OnGetPoiResultPois(PoiSearch aSearch, int mKeywordIndex,
			ArrayList<PoiInfo> aPois, PoiPrompt aPrompt, int aError) {
		if (mHintDlg != null) {
			mHintDlg.dismiss();
			mHintDlg = null;
		}
		if (PoiSearchMsg.errorMsg(aSearch, m_Context, aError)) {
			return;
		}
		// 查询是否有结果
		if (aPois == null || aPois.size() == 0) {
			// The no-result message is formatted with the keyword that was searched.
			String strTips = m_Context
					.getString(R.string.route_search_noresult);
			strTips = String.format(Locale.getDefault(), strTips,
					aSearch.getParams().getKeyword());
			// 显示查询失败对话框
			CtrlDialog dlg = new CtrlDialog(m_Context);
			dlg.setTitle(R.string.app_name_tips);
			dlg.setMessage(strTips);
			dlg.setPositiveButton(R.string.ok, null);
			dlg.show();
			return;
		}
		// 是否是起点终点
		int start = mInputList.getInvalidNodeID();
		// The search was made for the first item without a node; -1 means every item already has
		// one, so the result has no target and is dropped.
		if (start == -1) {
			return;
		}

		int nodeSize = mInputList.getCount();

		// A single hit is taken directly and startRoute re-runs, which either searches the next
		// unresolved item or, once all are resolved, starts the route. Several hits go to a pick
		// list titled by the item's position: index 0 start, the last index end, anything between
		// a middle point.
		if (aPois.size() == 1) {
			PoiInfo aPoiInfo = aPois.get(0);
			mInputList.setItemNode(aPoiInfo, start);
			startRoute();
		} else {
			String title;
			if (start == 0) {
				title = m_Main.getString(R.string.route_select_start);
			} else if (start == (nodeSize - 1)) {
				title = m_Main.getString(R.string.route_select_end);
			} else {
				title = m_Main.getString(R.string.route_select_mid);
			}
			showPoiList(title, aPois);
		}
	}

	@Override
	public void OnGetPoiResultBusLines(PoiSearch aSearch, int mKeywordIndex,
			ArrayList<LineInfo> aBusInfo, PoiPrompt aPrompt, int aError) {
		if (mHintDlg != null) {
			mHintDlg.dismiss();
			mHintDlg = null;
		}
	}

	@Override
	public void OnGetPoiResultCitys(PoiSearch aSearch, int mKeywordIndex,
			PoiStatistics aStatistics, int aError) {
		if (mHintDlg != null) {
			mHintDlg.dismiss();
			mHintDlg = null;
		}
		if (PoiSearchMsg.errorMsg(aSearch, m_Context, aError)) {
			return;
		}
		// 选择切换城市后搜索
		SearchCitySelect.OnSelectLCityistener listener = new SearchCitySelect.OnSelectLCityistener() {
			@Override
			public void OnSelectCity(PoiStatistics.SearchDistrict aCity, String keyWord) {
				// The selected city's code replaces the city index 0 used by startRoute's first
				// search, and the same keyword is searched again.
				startSearch(keyWord, aCity.mCityCode);
			}
		};

		// 生成显示类
		SearchCitySelect ctrlCity = (SearchCitySelect) BaseStack
				.CreateViewAndAddView(SearchCitySelect.class,
						R.layout.search_cityselect);
		ctrlCity.setCityList(aStatistics, listener);
		// 显示城市列表
		BaseStack.SetContentView(ctrlCity);
	}

	@Override
	public void OnGetPoiResultArea(PoiSearch aSearch, PoiArea aPoiArea,
			int aError) {
		if (mHintDlg != null) {
			mHintDlg.dismiss();
			mHintDlg = null;
		}
		if (PoiSearchMsg.errorMsg(aSearch, m_Context, aError)) {
			return;
		}

		// 是否是起点终点
		int start = mInputList.getInvalidNodeID();
		if (start == -1) {
			return;
		}

		// An area result becomes a PoiInfo carrying only the area's name and its point split into
		// x and y; it fills the unresolved item just as a single POI hit does.
		PoiInfo aPoiInfo = new PoiInfo();
		GeoPoint geo = aPoiArea.getPoint();

		aPoiInfo.mStrName = aPoiArea.getName();
		aPoiInfo.mDx = GeoPointEx.getdX(geo);
		aPoiInfo.mDy = GeoPointEx.getdY(geo);

		mInputList.setItemNode(aPoiInfo, start);
		startRoute();
	}

	@Override
	public void OnGetPoiResultSuggest(PoiSearch aSearch, PoiSuggest aSuggest,
			int aError) {
	}

	/**
	 * Driving route result. After the error check, an invalid result shows a failure dialog; a
	 * valid one creates a new UiMap view on the stack and asks it to draw the drive route.
	 */
	@Override
	public void onGetRouteResult(RouteProtocol aRoutePlan, RouteResult aResult,
			int aError) {
		if (mHintDlg != null) {
			mHintDlg.dismiss();
			mHintDlg = null;
		}

		// 判断错误信息
		if (RouteMsg.errorMsg(aRoutePlan, m_Context, aError)) {
			return;
		}

		if (aResult.isValide() == false) {
			// 显示查询失败对话框
			CtrlDialog dlg = new CtrlDialog(m_Context);
			dlg.setTitle(R.string.app_name_tips);
			dlg.setMessage(R.string.search_input_findfailed);
			dlg.setPositiveButton(R.string.ok, null);
			dlg.show();
		} else {
			// 生成显示类
			UiMap mapView = (UiMap) BaseStack.CreateDuplicateViewAndAddView(
					UiMap.class, R.layout.map);
			mapView.showRouteDrive(aResult);
		}
	}

	// 公交路线查询回调
	@Override
	public void onGetBusRouteResult(BusProtocol aRoutePlan, BusResult aResult,
			int resultCode, int aError) {
		// 关闭对话框
		if (mHintDlg != null) {
			mHintDlg.dismiss();
			mHintDlg = null;
		}

		if (TranslateMsg.errorMsg(aRoutePlan, m_Context, resultCode, aError)) {
			return;
		}

		// 生成显示类
		TranslateResultView ctrlResult = (TranslateResultView) BaseStack
				.CreateView(TranslateResultView.class, R.layout.bus_result);
		// The result is set on the new view before it is pushed onto BaseStack and shown.
		ctrlResult.setBusResult(aResult);

		BaseStack.AddView(ctrlResult);
		BaseStack.SetContentView(ctrlResult);
	}

	@Override
	public void onInputListTextChange(String str, int pt) {
		// The route button is enabled only when every item has a valid name, while the history
		// filter follows the typed text either way. E.g. with the start filled and the end empty,
		// the loop stops at the end item and disables the button.
		int count = mInputList.getCount();
		for (int i = 0; i < count; i++) {
			InputItemStruct item = mInputList.getItem(i);
			if (item.isNameValid()) {
				continue;
			}
			mHistroy.setKeyword(str);
			mBtnRoute.setEnabled(false);
			return;
		}
		mHistroy.setKeyword(str);
		mBtnRoute.setEnabled(true);
	}

	@Override
	public void onInputListSelectChange(int pt) {
		InputItemStruct item = mInputList.getItem(pt);
		// An empty keyword is used when pt has no item, which resets the history filter.
		String mText = "";
		if (item != null) {
			mText = item.getName();
		}
		mHistroy.setKeyword(mText);
	}

	@Override
	public void onInputListAction() {
		// An action from the input list starts the route only under the same condition that
		// enables the route button.
		if (mBtnRoute.isEnabled()) {
			startRoute();
		}
	}

	/**------------------内部实现函数-------------------------------*/
	// 开始查路线
	private void startRoute() {
		// The input is hidden first, whether or not the checks below pass.
		this.SetInputVisual(false);

		// 检查名称
		int nodeSize = mInputList.getCount();
		// Empty names are checked before unresolved nodes. The first item without a valid name
		// gets a hint by its position (0 start, last end, else middle), and nothing is searched.
		int inValidName = mInputList.getInvalidNameID();
		if (inValidName != -1) {
			// 显示起点或是终点
			int strID;
			if (inValidName == 0) {
				strID = R.string.route_entry_start_hint;
			} else if (inValidName == (nodeSize - 1)) {
				strID = R.string.route_entry_end_hint;
			} else {
				strID = R.string.route_entry_mid_hint;
			}
			// 输入有效性检查
			CtrlDialog dlg = new CtrlDialog(m_Context);
			dlg.setTitle(R.string.app_name_tips);
			dlg.setMessage(strID);
			dlg.setPositiveButton(R.string.ok, null);
			dlg.show();
			return;
		}
		// 如果nodeID无效，那么进行POI查询操作
		int inValidNode = mInputList.getInvalidNodeID();
		// An item with a name but no node is resolved by a POI search on its trimmed name in city
		// index 0. The search callbacks fill the node and call startRoute again, so one item is
		// resolved per pass.
		if (inValidNode != -1) {
			InputItemStruct item = mInputList.getItem(inValidNode);
			// 去除输入字符串前后的空格
			String aSText = item.getName().trim();
			startSearch(aSText, 0);
		} else {
			// 保存历史记录
			for (int i = 0; i < nodeSize; i++) {
				// Reached only when every item has a node: each item's name is saved to history,
				// the list is refreshed, and then the route is requested.
				InputItemStruct item = mInputList.getItem(i);
				mHistroy.saveHistory(item.getName());
			}

			mHistroy.updateHistoryList();

			// 开始路线搜索
			if (mInputList.getRouteType() == 0) {
				startRouteBus();
			} else {
				startRouteDrive();
			}
		}
	}

	/**
	 * Shows candidate POIs in a list dialog. A tap writes the chosen POI into the first unresolved
	 * item and re-enters startRoute to continue.
	 */
	private void showPoiList(String title, ArrayList<PoiInfo> arrPoi) {
		PoiListAdapter adapter = new PoiListAdapter(m_Context, arrPoi);
		adapter.setSelectorID(R.drawable.list_item_sub_selector);
		// item单击事件
		AdapterView.OnItemClickListener itemClick = new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int pt,
					long id) {
				PoiInfo poi = (PoiInfo) ((Adapter)parent.getAdapter()).getItem(pt);
				mInputList.setItemNode(poi, mInputList.getInvalidNodeID());
				startRoute();
			}
		};
		// 显示Poi列表
		CtrlDialog dlg = new CtrlDialog(m_Context);
		dlg.setTitle(title);
		dlg.setContentListAdapter(adapter, itemClick, true);
		dlg.show();
	}

	private void startSearch(String keywords, int cityIndex) {
		// 生成模式对话框
		mHintDlg = new CtrlDialog(m_Context);
		// The progress dialog is shown before the search starts; its cancel button reaches
		// onClick(DialogInterface, int) through setProgressView(this).
		mHintDlg.setTitle(R.string.route_getting_msg);
		mHintDlg.setProgressView(this);
		mHintDlg.show();
		// 生成查询参数
		SearchPOIParams param = new SearchPOIParams();
		// The search is set up with the current map view and either city index 0 from startRoute
		// or a city code chosen in SearchCitySelect.
		param.setSearchPoiOnly(keywords, cityIndex, UiMap.getMapView());
		// 生成搜索类
		if (mSearch == null) {
			mSearch = new PoiSearch(this);
		} else {
			mSearch.cancelSearch();
		}

		// Results arrive in this view's OnGetPoiResult callbacks, which dismiss the dialog shown
		// above.
		mSearch.startSearch(param, POISEARCH_MAX_COUNT);
	}

	// 开始查询公交路线
	private void startRouteBus() {
		// The bus route reads only items 0 and 1 as start and end.
		RoutePath path = new RoutePath();

		InputItemStruct item = mInputList.getItem(0);

		path.setStart(item.getNode());
		path.setEnd(mInputList.getItem(1).getNode());

		// Any index other than -1 blocks the request; for a bus route the same start-equals-end
		// message is shown whatever the index.
		int invalidIO = path.getInValidPathIO();
		if (invalidIO != -1) {
			CtrlDialog dlg = new CtrlDialog(m_Context);
			dlg.setTitle(R.string.app_name_tips);
			dlg.setMessage(R.string.route_path_same_start_end);
			dlg.setPositiveButton(R.string.ok, null);
			dlg.show();
			return;
		}

		// 生成模式对话框
		mHintDlg = new CtrlDialog(m_Context);
		mHintDlg.setTitle(R.string.route_getting_msg);
		mHintDlg.setProgressView(this);
		mHintDlg.show();
		if (mBusRoute != null) {
			mBusRoute.cancelSearch();
		} else {
			mBusRoute = new BusProtocol(this);
		}

		mBusRoute.startBusRoute(path, 1);
	}

	// 开始查询路线
	private void startRouteDrive() {
		// Item 0 becomes the start, items 1 to count-2 become middle points numbered i-1, and the
		// last item becomes the end. E.g. with 4 items, items 1 and 2 become middle points 0 and
		// 1.
		RoutePathDrive path = new RoutePathDrive();

		int nodeSize = mInputList.getCount();
		// 设置起点
		InputItemStruct item = mInputList.getItem(0);
		path.setStart(item.getNode());
		// 设置中间点
		for (int i = 1; i < nodeSize - 1; i++) {
			InputItemStruct pItem = mInputList.getItem(i);
			path.addMidPoint(pItem.getNode(), i - 1, 2);
		}
		// 设置终点
		path.setEnd(mInputList.getItem(nodeSize - 1).getNode());
		// 设置路线类型
		int routeType = 0;
		path.setRouteType(routeType);

		// 检查路线是否有效
		int invalidIO = path.getInValidPathIO();
		if (invalidIO != -1) {
			String strTips = "";
			// The message depends on getInValidPathIO's index and getPathCount. A count of 2 means
			// only a start and an end. Otherwise index 0 reports start equal to a middle point,
			// count-2 a middle point equal to the end, and any other index two equal middle
			// points. E.g. with a count of 4, index 2 gives the mid-end message and index 1 the
			// mids message.
			int count = path.getPathCount();
			if (count == 2) {
				strTips = m_Context.getString(R.string.route_path_same_start_end);
			} else {
				if (invalidIO == 0) {
					strTips = m_Context.getString(R.string.route_path_same_start_mid);
				} else if (invalidIO == (count - 2)) {
					strTips = m_Context.getString(R.string.route_path_same_mid_end);
				} else {
					strTips = m_Context.getString(R.string.route_path_same_mids);
				}
			}

			CtrlDialog dlg = new CtrlDialog(m_Context);
			dlg.setTitle(R.string.app_name_tips);
			dlg.setMessage(strTips);
			dlg.setPositiveButton(R.string.ok, null);
			dlg.show();
			return;
		}

		// 生成模式对话框
		mHintDlg = new CtrlDialog(m_Context);
		mHintDlg.setTitle(R.string.route_getting_msg);
		mHintDlg.setProgressView(this);
		mHintDlg.show();
		if (mDriveRoute == null) {
			mDriveRoute = new RouteProtocol(this);
		} else {
			mDriveRoute.cancelSearch();
		}

		mDriveRoute.startRoute(path);
	}
}
