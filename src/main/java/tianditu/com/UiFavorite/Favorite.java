/*
 * Runs the favorites screen, which has three tabs for saved points of interest, bus lines and
 * routes. onCreateView wires the title buttons, the tab toolbar and the edit toolbar, creates one
 * store per tab and fills the list. onRefreshList reads the selected tab's store into the adapter
 * and updates the tip text and buttons. The current tab is kept only in the selected state of the
 * three tab views. Edit mode swaps the toolbars so row clicks toggle selection and deletions go
 * through confirmation dialogs; outside edit mode, row clicks open the map and detail links push
 * detail views through BaseStack.
 */
package tianditu.com.UiFavorite;

import android.content.DialogInterface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.fenvalio.android.maps.MapView;
import com.fenvalio.engine.BusRoutPlan.BusResult;
import com.fenvalio.engine.BusUuidSearch.LineDetail;
import com.fenvalio.engine.PoiSearch.PoiInfo;
import com.fenvalio.engine.RouteInfo.RouteSummaryInfo;
import com.fenvalio.engine.RoutePlan.RouteResult;

import java.util.ArrayList;
import java.util.Locale;

import tianditu.com.CtrlBase.CtrlDialog;
import tianditu.com.Engine.umeng.StatisticsModel;
import tianditu.com.Overlay.ItemsOverlay.FavoritesOverlay;
import tianditu.com.R;
import tianditu.com.UiBase.BaseStack;
import tianditu.com.UiBase.BaseView;
import tianditu.com.UiBusLineDetail.SearchBusDetail;
import tianditu.com.UiMap.UiMap;
import tianditu.com.UiPoiDetail.SearchPoiDetailGroup;
import tianditu.com.UiRoute.RouteResultView;
import tianditu.com.UiRoute.TranslateResultDetailGroup;
import tianditu.com.UserData.Favorite.BusLine.FavoriteBusLineDetail;
import tianditu.com.UserData.Favorite.POI.POIStruct;
import tianditu.com.UserData.FavoriteDataFilePoi;
import tianditu.com.UserData.FavoriteDataFileRoute;
import tianditu.com.UserData.UserSettingsShareData;

/**
 * 收藏夹界面
 */
public class Favorite extends BaseView implements View.OnClickListener, AdapterView.OnItemClickListener, FavoriteAdapter.OnFavoriteAdapterClickListener {
	/**
	 * Title-bar button that enters and leaves edit mode; onRefreshList disables it when the list
	 * is empty and edit mode is off.
	 */
	private Button mBtnRight = null;
	private TextView mTextTips = null;
	private ListView mListView = null;
	protected FavoriteAdapter mListAdapter = null;
	private ViewGroup mToolBar = null;
	private TextView mBtnPOI = null;
	private TextView mBtnBusLine = null;
	private TextView mBtnRoute = null;
	private ViewGroup mToolBarEdit = null;
	private Button mBtnRemoveAll = null;
	private Button mBtnRemove = null;

	/**
	 * Stores for the three tabs, created once in onCreateView and read or changed by refresh and
	 * delete.
	 */
	private FavoriteDataFilePoi mFilePoi = null;
	private FavoriteBusLineDetail mFileBusLine = null;
	private FavoriteDataFileRoute mFileRoute = null;
	/**
	 * Screen-level edit flag kept next to the adapter's own edit status; btn_right and btn_left
	 * toggle it and onDeleteAll clears it.
	 */
	private boolean mEditStatus = false;
	/*********************** 变量 ***********************/
	private enum ETabIndex {
		eTabPoi,
		eTabBusLine,
		eTabRoute,
	}

	/**
	 * Last list loaded for each tab; row positions from the adapter index into these, so only the
	 * current tab's list is up to date.
	 */
	ArrayList<LineDetail> mBusLineData;
	ArrayList<POIStruct> mPOIData;
	ArrayList<RouteSummaryInfo> mRouteData;

	/**
	 * 创建
	 */
	public boolean onCreateView(View view) {
		// The title and button setup below reads from m_View and m_Context, so this call must run
		// first.
		super.onCreateView(view);
		TextView tv = (TextView) m_View.findViewById(R.id.text_title);
		tv.setText(R.string.main_menu_favorite);
		Button btn = (Button) m_View.findViewById(R.id.btn_left);
		btn.setOnClickListener(this);
		mBtnRight = (Button) m_View.findViewById(R.id.btn_right);
		mBtnRight.setText(R.string.favorite_edit);
		mBtnRight.setOnClickListener(this);
		mTextTips = (TextView) m_View.findViewById(R.id.text_tips);
		mListView = (ListView) m_View.findViewById(R.id.list_favorite);
		mListView.setOnItemClickListener(this);
		mListAdapter = new FavoriteAdapter(m_Context, this);
		mListView.setAdapter(mListAdapter);
		mToolBar = (ViewGroup) m_View.findViewById(R.id.layout_toolbar);
		if(mToolBar != null){
			mBtnPOI = (TextView) mToolBar.findViewById(R.id.favorite_btn_poi);
			mBtnPOI.setOnClickListener(this);
			// Starts on the POI tab so the first onRefreshList loads POIs.
			mBtnPOI.setSelected(true);
			mBtnBusLine = (TextView) mToolBar.findViewById(R.id.favorite_btn_traslate);
			mBtnBusLine.setOnClickListener(this);
			mBtnRoute = (TextView) mToolBar.findViewById(R.id.favorite_btn_route);
			mBtnRoute.setOnClickListener(this);
		}
		mToolBarEdit = (ViewGroup) m_View.findViewById(R.id.layout_toolbaredit);
		if(mToolBarEdit != null){
			mBtnRemoveAll = (Button) mToolBarEdit.findViewById(R.id.btn_removeall);
			mBtnRemoveAll.setOnClickListener(this);
			mBtnRemove = (Button) mToolBarEdit.findViewById(R.id.btn_remove);
			mBtnRemove.setOnClickListener(this);
		}
		// The stores are created before onRefreshList because it reads from them right away.
		mFilePoi = new FavoriteDataFilePoi(m_Context);
		mFileBusLine = new FavoriteBusLineDetail(m_Context);
		mFileRoute = new FavoriteDataFileRoute(m_Context);
		onRefreshList();

		//友盟
		StatisticsModel.onStartModel(m_Context, m_Context.getString(R.string.model_favorite));
		return true;
	}

	@Override
	public void OnDestroy() {
		super.OnDestroy();
		//友盟
		StatisticsModel.onEndModel(m_Context, m_Context.getString(R.string.model_favorite));
	}

	/**
	 * 焦点发生改变
	 * @param hasFocus
	 */
	public void onFocusChanged(boolean hasFocus) {
		super.onFocusChanged(hasFocus);
		if(hasFocus){
			// On regaining focus the POI and route stores are refreshed, so changes made on other
			// screens appear when the list is rebuilt.
			mFilePoi.refresh();
			mFileRoute.refresh();
			onRefreshList();
		}
	}

	/**
	 * Checks the POI, bus line and route tabs in that order and falls back to POI when none is
	 * selected.
	 */
	private ETabIndex getSelectTab() {
		return (mBtnPOI.isSelected() ? ETabIndex.eTabPoi : (mBtnBusLine.isSelected() ? ETabIndex.eTabBusLine : (mBtnRoute.isSelected() ? ETabIndex.eTabRoute : ETabIndex.eTabPoi)));
	}

	/**
	 * 刷新显示
	 */
	private void onRefreshList() {
		ETabIndex eTab = getSelectTab();
		ArrayList<?> arrData;
		if(eTab == ETabIndex.eTabPoi){
			mPOIData = mFilePoi.readAllPois();
			arrData = mPOIData;

			// 标注点也显示一下
			if(UserSettingsShareData.GetFavoritePOIShow()){
				UiMap uiMap = (UiMap) BaseStack.IsExistBaseView(R.layout.map);
				uiMap.updateFavOverlay(mPOIData);
			}
		}else if(eTab == ETabIndex.eTabRoute){
			mRouteData = mFileRoute.readAllRoutesInfo();
			arrData = mRouteData;
		}else{
			mBusLineData = mFileBusLine.getBusLines();
			arrData = mBusLineData;
		}
		mListAdapter.setData(arrData);
		mListAdapter.notifyDataSetChanged();

		int size = 0;
		if(arrData != null){
			size = arrData.size();
		}

		// In edit mode the button stays enabled so the user can still leave edit mode after the
		// list empties; the remove button label is also recounted.
		if(mListAdapter.getEditStatus()){
			mBtnRight.setEnabled(true);
			updateBtnRemoveStatus();
		}
		else if(size == 0){
			mBtnRight.setEnabled(false);
		}
		else{
			mBtnRight.setEnabled(true);
		}

		// The bus line tab shares the route empty text; for a non-empty list the count fills
		// favorite_tips, so 3 items format that string with 3.
		if(size == 0){
			if (eTab == ETabIndex.eTabPoi) {
				mTextTips.setText(R.string.favorite_no_locations);
			} else {
				mTextTips.setText(R.string.favorite_no_routes);
			}
		} else {
			String format = m_Context.getString(R.string.favorite_tips);
			String str = String.format(Locale.getDefault(), format, size);
			mTextTips.setText(str);
		}
	}

	private void updateBtnRemoveStatus() {
		int size = mListAdapter.getSelectCount();
		// Builds a label such as the remove text followed by "(2)" for two selected rows; the
		// button is enabled only when the count is above zero.
		String text = String.format(Locale.getDefault(), "%s(%d)", m_Context.getString(R.string.favorite_remove), size);
		mBtnRemove.setText(text);
		if(size > 0){
			mBtnRemove.setEnabled(true);
		}
		else{
			mBtnRemove.setEnabled(false);
		}
	}

	/**
	 * Hides the tab toolbar in edit mode and shows it otherwise, then passes the state to the
	 * adapter; callers call notifyDataSetChanged afterwards.
	 */
	private void setEditStatus(boolean editStatus) {
		if(editStatus){
			mBtnRight.setText(R.string.favorite_done);
			updateBtnRemoveStatus();
			mToolBar.setVisibility(View.GONE);
			mToolBarEdit.setVisibility(View.VISIBLE);
		}
		else{
			mBtnRight.setText(R.string.favorite_edit);
			mToolBar.setVisibility(View.VISIBLE);
			mToolBarEdit.setVisibility(View.GONE);
		}
		mListAdapter.setEditStatus(editStatus);
	}

	/**
	 * 操作点击事件
	 * @param v
	 */
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.btn_left:
				// In edit mode the back button only leaves edit mode, by flipping the adapter's
				// status and the screen flag, instead of going back.
				if(mEditStatus){
					setEditStatus(!mListAdapter.getEditStatus());
					mListAdapter.notifyDataSetChanged();
					mEditStatus = !mEditStatus ? true : false;
				}else{
					BaseView baseView = BaseStack.RemoveLastView();
					BaseStack.SetContentView(baseView);
				}
				break;
			case R.id.btn_right:
				// Flips the screen flag and the adapter's edit status together and redraws the
				// rows.
				mEditStatus = !mEditStatus;
				setEditStatus(!mListAdapter.getEditStatus() ? true : false);
				mListAdapter.notifyDataSetChanged();
				break;
			case R.id.favorite_btn_poi:
				// Each tab button selects itself, clears the other two and reloads, but only when
				// it is not already the current tab.
				if(getSelectTab() != ETabIndex.eTabPoi){
					mBtnPOI.setSelected(true);
					mBtnBusLine.setSelected(false);
					mBtnRoute.setSelected(false);
					onRefreshList();
				}
				break;
			case R.id.favorite_btn_traslate:
				if(getSelectTab() != ETabIndex.eTabBusLine){
					mBtnPOI.setSelected(false);
					mBtnBusLine.setSelected(true);
					mBtnRoute.setSelected(false);
					onRefreshList();
				}
				break;
			case R.id.favorite_btn_route:
				if(getSelectTab() != ETabIndex.eTabRoute) {
					mBtnPOI.setSelected(false);
					mBtnBusLine.setSelected(false);
					mBtnRoute.setSelected(true);
					onRefreshList();
				}
				break;
			case R.id.btn_removeall: {
				// Delete-all asks for confirmation first; OK runs onDeleteAll, and Cancel has no
				// listener and just closes the dialog.
				DialogInterface.OnClickListener listenerOK = new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						onDeleteAll();
					}
				};
				CtrlDialog ctrlDialog = new CtrlDialog(m_Context);
				ctrlDialog.setTitle(R.string.app_name_tips);
				ctrlDialog.setMessage(R.string.favorite_deleteall_tips);
				ctrlDialog.setPositiveButton(R.string.ok, listenerOK);
				ctrlDialog.setNegativeButton(R.string.cancel, null);
				ctrlDialog.show();
			}
			break;
			case R.id.btn_remove: {
				DialogInterface.OnClickListener listenerOK = new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						int size = mListAdapter.getCount();
						int num = mListAdapter.getSelectedSize();
						// If every row is selected, this takes the delete-all path, which also
						// leaves edit mode; for example 5 rows with 5 selected goes to
						// onDeleteAll.
						if(size == num){
							onDeleteAll();
						}else{
							onDeleteSelected();
						}
					}
				};
				CtrlDialog ctrlDialog = new CtrlDialog(m_Context);
				ctrlDialog.setTitle(R.string.app_name_tips);
				ctrlDialog.setMessage(R.string.favorite_delete_tips);
				ctrlDialog.setPositiveButton(R.string.ok, listenerOK);
				ctrlDialog.setNegativeButton(R.string.cancel, null);
				ctrlDialog.show();
			}
			break;
			default:
				break;
		}
	}

	private void onDeleteAll() {
		ETabIndex eTab = getSelectTab();
		if(eTab == ETabIndex.eTabPoi){
			mFilePoi.removeAllPois();
		}else if(eTab == ETabIndex.eTabRoute){
			mFileRoute.removeAllRoutes();
		}else{
			mFileBusLine.removeAll();
		}
		// Leaves edit mode and clears the screen flag so both edit states agree before the list is
		// reloaded.
		setEditStatus(false);
		mEditStatus = false;
		onRefreshList();
	}

	private void onDeleteSelected() {
		ETabIndex eTab = getSelectTab();
		int size = mListAdapter.getCount();
		// Walks from the last position to the first and removes each selected row from the current
		// tab's store by its adapter item id; the list is reloaded only after the loop.
		for (int i = size -1; i >=0; i--){
			if(mListAdapter.getSelectStatus(i)){
				if(eTab == ETabIndex.eTabPoi){
					mFilePoi.removePoi((int)mListAdapter.getItemId(i));
				}else if(eTab == ETabIndex.eTabRoute){
					mFileRoute.removeRoute((int)mListAdapter.getItemId(i));
				}else{
					mFileBusLine.deleteLine((int)mListAdapter.getItemId(i));
				}
			}
		}
		onRefreshList();
	}

	/**
	 * 选项条目触发事件
	 * @param parent
	 * @param view
	 * @param position
	 * @param id
	 */
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// In edit mode a tap toggles that row's selection and updates the remove button count
		// instead of opening anything.
		if(mListAdapter.getEditStatus()){
			mListAdapter.changeStatus(position, view);
			updateBtnRemoveStatus();
		}else{
			ETabIndex eTab = getSelectTab();
			// Otherwise BaseStack.RemoveLastView is called before a map view is created and shown
			// for the tapped entry.
			BaseStack.RemoveLastView();
			switch (eTab) {
				case eTabPoi:
				{
					UiMap uiMap = (UiMap) BaseStack.CreateDuplicateViewAndAddView(
							UiMap.class, R.layout.map);
					// Forces favorite POI display on so the overlay built from mPOIData is visible
					// on the opened map.
					UserSettingsShareData.SetFavoritePOIShow(true);	//标注点显示一下
					FavoritesOverlay overlay = uiMap.updateFavOverlay(mPOIData);
					POIStruct poi = mPOIData.get(position);
					if (overlay != null){
						// The focus id is the list position, which relies on the overlay keeping
						// mPOIData's order.
						overlay.setFocusID(position);
					}

					MapView mapView = UiMap.getMapView();
					mapView.getController().setMapBound(poi.getPoint(), 12);
					uiMap.SetShowPoiFromDetail(overlay, poi);

					BaseStack.SetContentView(uiMap);
				}
				break;
				case eTabBusLine:
				{
					LineDetail lineDetail = mBusLineData.get(position);
					UiMap uiMap = (UiMap) BaseStack.CreateDuplicateViewAndAddView(
							UiMap.class, R.layout.map);
					uiMap.showBusLine(lineDetail, -1);
					BaseStack.SetContentView(uiMap);
				}
				break;
				case eTabRoute:
				{
					RouteSummaryInfo info = mRouteData.get(position);
					// Route type 1 is read back as a BusResult and shown as a bus preview, and
					// type 2 as a RouteResult shown as a drive route; other values match no case
					// and open nothing.
					switch (info.getRouteType()) {
						case 1:
						{
							UiMap uiMap = (UiMap)BaseStack.CreateDuplicateViewAndAddView(
									UiMap.class, R.layout.map);
							BusResult busResult = (BusResult)mFileRoute.readRoute(info);
							uiMap.showBusPreview(busResult, 0);
							BaseStack.SetContentView(uiMap);
						}
						break;
						case 2:
						{
							UiMap uiMap = (UiMap)BaseStack.CreateDuplicateViewAndAddView(
									UiMap.class, R.layout.map);
							RouteResult route = (RouteResult)mFileRoute.readRoute(info);
							uiMap.showRouteDrive(route);
							BaseStack.SetContentView(uiMap);
						}
						break;
						default:
							break;
					}
				}
				break;
			}
		}
	}

	/**
	 * 获取历史的单条详细信息
	 * @param position
	 */
	public void onClickListDetail(int position, Object obj) {
		// Called from the adapter's detail link with a position in the current tab's list; unlike
		// onItemClick it pushes a detail view on top without calling RemoveLastView first.
		ETabIndex eTab = getSelectTab();
		switch (eTab) {
			case eTabPoi: {
				SearchPoiDetailGroup detail = (SearchPoiDetailGroup) BaseStack.CreateView(SearchPoiDetailGroup.class, R.layout.search_poi_detail_group);
				if (detail != null) {
					ArrayList<PoiInfo> arrItems = new ArrayList<PoiInfo>();
					// Copies the favorites into a PoiInfo list for the detail view; addAll accepts
					// them because each POIStruct is a PoiInfo.
					arrItems.addAll(mPOIData);
					//设置标注点显示
					UserSettingsShareData.SetFavoritePOIShow(true);
					// Also updates the map's favorites overlay and focuses the tapped position,
					// and the detail view receives that overlay.
					UiMap uiMap = (UiMap) BaseStack.IsExistBaseView(R.layout.map);
					FavoritesOverlay overlay = uiMap.updateFavOverlay(mPOIData);
					if (overlay != null) {
						overlay.setFocusID(position);
					}

					detail.setPoiItem(overlay, arrItems);
					BaseStack.AddView(detail);
					BaseStack.SetContentView(detail);
				}
			}
			break;
			case eTabBusLine: {
				LineDetail info = mBusLineData.get(position);
				SearchBusDetail busDetail = (SearchBusDetail) BaseStack.CreateView(SearchBusDetail.class, R.layout.search_bus_detail);
				busDetail.setLineDetail(info);
				BaseStack.AddView(busDetail);
				BaseStack.SetContentView(busDetail);
			}
			break;
			case eTabRoute: {
				RouteSummaryInfo info = mRouteData.get(position);
				switch (info.getRouteType()) {
					case 1: {
						// Saved bus routes open in the transit detail group starting at index 0,
						// and driving routes open in the route result view.
						BusResult busResult = (BusResult) mFileRoute.readRoute(info);
						TranslateResultDetailGroup resultGroup = (TranslateResultDetailGroup) BaseStack.CreateView(TranslateResultDetailGroup.class, R.layout.translate_result_detail);
						resultGroup.setBusDetail(busResult, 0);
						BaseStack.AddView(resultGroup);
						BaseStack.SetContentView(resultGroup);
					}
					break;
					case 2: {
						RouteResult route = (RouteResult) mFileRoute.readRoute(info);
						RouteResultView routeResult = (RouteResultView) BaseStack.CreateView(RouteResultView.class, R.layout.route_result);
						routeResult.setRouteResult(route, -1, -1, -1);
						BaseStack.AddView(routeResult);
						BaseStack.SetContentView(routeResult);
					}
					break;
					default:
						break;
				}
			}
			break;
		}
	}
}
