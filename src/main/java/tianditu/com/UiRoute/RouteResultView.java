/*
 * Shows one driving route as an expandable list of path points and road steps, with share,
 * favorite, navigate, return and feedback actions. Data comes in through setRouteResult, or
 * through onGetRouteResult after a search. setRouteResult stores mRoute, refreshes the header and
 * adapter through onLoadData, and then expands and selects the group or child that matches the
 * given ids. A click on a group or child turns its list position into path, route and road ids and
 * opens a map view on that section. mReturn records that the shown route came from the footer's
 * return button, so the next back press opens the map with it instead of only popping this view.
 * Favorites are kept in FavoriteDataFileRoute, and the favorite button toggles between saving and
 * removing.
 */
package tianditu.com.UiRoute;

import android.app.Dialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.fenvalio.engine.RouteInfo.RouteNode;
import com.fenvalio.engine.RouteInfo.RouteSummaryInfo;
import com.fenvalio.engine.RoutePlan.RoadStruct;
import com.fenvalio.engine.RoutePlan.RoutePathDrive;
import com.fenvalio.engine.RoutePlan.RouteProtocol;
import com.fenvalio.engine.RoutePlan.RouteResult;
import com.fenvalio.engine.RoutePlan.SimpleItem;

import java.util.Locale;

import tianditu.com.CtrlBase.CtrlDialog;
import tianditu.com.Engine.umeng.StatisticsModel;
import tianditu.com.R;
import tianditu.com.UiBase.BaseStack;
import tianditu.com.UiBase.BaseView;
import tianditu.com.UiBase.UtilActivity;
import tianditu.com.UiMap.UiMap;
import tianditu.com.UiRoute.Adapter.RouteGroupID;
import tianditu.com.UiRoute.Adapter.RouteSimpleAdapter;
import tianditu.com.UserData.FavoriteDataFileRoute;
import tianditu.com.settings.UiFeedback;

public class RouteResultView extends BaseView implements android.view.View.OnClickListener, 
															ExpandableListView.OnGroupClickListener, 
															ExpandableListView.OnChildClickListener,
															ExpandableListView.OnGroupExpandListener, 
															RouteProtocol.OnGetRouteResultListener {
	/**
	 * Dialog id passed to OnCreateDialog; the base class gets the first chance to build a dialog
	 * for any id.
	 */
	private static final int DIALOG_ROUTE_FAVORITE = 101;

	private RouteSimpleAdapter		mAdaper = null;
	private ExpandableListView 		mListView = null;

	private RouteResult				mRoute = null;
	private RouteProtocol 			mDriveRoute = null;

	private TextView 				mRouteName = null;
	private TextView 				mRouteSubDesc = null;
	private TextView 				mBtnFavorite = null;
	private View	 				mViewNavi = null;
	
	/**
	 * Progress dialog shown while a search from startReurnedPath runs; onGetRouteResult dismisses
	 * it and clears the field.
	 */
	private CtrlDialog 				mHintDlg = null;
	private FavoriteDataFileRoute 	mFavoriteFile = null;
	
	/**
	 * Set by the footer's return button and cleared by the next left-title click, which then pops
	 * this view and, for a valid route, pushes a map showing mRoute.
	 */
	private boolean					mReturn = false;
	
	
	@Override
	public boolean onCreateView(View view) {
		super.onCreateView(view);
		
		//Title
		Button btn = (Button)m_View.findViewById(R.id.btn_left);
		btn.setOnClickListener(this);
		btn = (Button)m_View.findViewById(R.id.btn_right);
		btn.setVisibility(View.INVISIBLE);
		
		mRouteName = (TextView)m_View.findViewById(R.id.tv_routename);
		mRouteSubDesc = (TextView)m_View.findViewById(R.id.tv_subdesc);
		
		mViewNavi = m_View.findViewById(R.id.btn_navi);
		mViewNavi.setOnClickListener(this);
		
		TextView tv = (TextView)m_View.findViewById(R.id.btn_share);
		tv.setOnClickListener(this);
		
		mBtnFavorite = (TextView)m_View.findViewById(R.id.btn_favorite);
		mBtnFavorite.setOnClickListener(this);
		
		//list view
		mListView = (ExpandableListView)m_View.findViewById(R.id.list_route);
		mListView.setOnChildClickListener(this);
		mListView.setOnGroupClickListener(this);
		mListView.setOnGroupExpandListener(this);
		
		// Handles the group expand icons; each icon's tag holds its group position as text for
		// parseInt, so a non-numeric tag would throw NumberFormatException.
		View.OnClickListener listener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ImageView image = (ImageView)v;
				int position = Integer.parseInt(v.getTag().toString());
				if(mListView.isGroupExpanded(position)){
					mListView.collapseGroup(position);
					image.setImageResource(R.drawable.icon_expend_group);
				}else{
					mListView.expandGroup(position);
					image.setImageResource(R.drawable.icon_expend_group_exp);
					// Scrolls so that the newly expanded group is at the top.
					mListView.setSelection(position);
				}
			}
		};
		
		mAdaper = new RouteSimpleAdapter(m_Context, listener);
		
		View v = View.inflate(m_Context, R.layout.route_result_list_end, null);
		View vReturn;
		View vFeedback;
		// An empty listener still makes the footer clickable, so taps between its buttons are
		// consumed by the footer itself.
		v.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
			}
		});
		
		vReturn = v.findViewById(R.id.btn_return);
		vReturn.setOnClickListener(this);
		vFeedback = v.findViewById(R.id.btn_feedback);
		vFeedback.setOnClickListener(this);
		mListView.addFooterView(v);
		mListView.setAdapter(mAdaper);
		
		mFavoriteFile = new FavoriteDataFileRoute(m_Context);
		
		// Paired with onEndModel in OnDestroy, so the drive statistics cover the view's lifetime.
		StatisticsModel.onStartModel(m_Context, 
				m_Context.getString(R.string.model_drive));
		
		return true;	
	}

	@Override
	public void OnDestroy() {
		super.OnDestroy();
		StatisticsModel.onEndModel(m_Context, 
				m_Context.getString(R.string.model_drive));
	}

	@Override
	public void onFocusChanged(boolean has){
		// Re-reads the favorites file and reloads the display each time focus returns, so the
		// favorite icon matches the stored list.
		if (has) {
			mFavoriteFile.refresh();
			onLoadData();
		} 
	}
	
	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.btn_left:{
			if(mReturn){
				mReturn = false;
				BaseStack.RemoveLastView();
				if(mRoute != null && mRoute.isValide()){
					UiMap uiMap = (UiMap)BaseStack.CreateDuplicateViewAndAddView(UiMap.class, R.layout.map);
					uiMap.showRouteDrive(mRoute);
					BaseStack.SetContentView(uiMap);			
				}
			}else{
				BaseView baseView = BaseStack.RemoveLastView();
				BaseStack.SetContentView(baseView);
			}
			}
		break;
		case R.id.btn_share:{
			onShareRoute();
		}
		break;
		case R.id.btn_favorite:{
			onFavoriteRoute();
		}
		break;
		case R.id.btn_navi:
			// The map view is shown at once; once the start request reports error 0, the listener
			// gets a duplicate map view and shows the navigation on it.
			if(mRoute != null && mRoute.isValide()){
				UiMap uiMap = (UiMap)BaseStack.CreateDuplicateViewAndAddView(UiMap.class, R.layout.map);
				
				UiMap.OnStartNaviListener listener = new UiMap.OnStartNaviListener() {
					
					@Override
					public void onStartNaviRequest(RouteResult route, int error) {
						if (error == 0) {
							UiMap uiMap = (UiMap)BaseStack.CreateDuplicateViewAndAddView(UiMap.class, R.layout.map);
							uiMap.showRouteNavi(route);
						}
					}
				};
				uiMap.onStartNavi(mRoute, listener);
				BaseStack.SetContentView(uiMap);
			}
			break;
		case R.id.btn_return:
			// The flag is set before the search so that the next back press opens the map with the
			// new route.
			mReturn = true;
			startReurnedPath();
			break;
		case R.id.btn_feedback:{
			BaseView baseView = BaseStack.CreateViewAndAddView(UiFeedback.class,R.layout.settings_feedback);
			BaseStack.SetContentView(baseView);
		}
		break;
		default:
			break;
		}
	}

	
	@Override
	public boolean onGroupClick(ExpandableListView parent, 
			View v, int groupPosition, long id) {
		if(mRoute == null || !mRoute.isValide()){
			return false;
		}
		
		// Only a road-step group (route and road ids both set) uses its step's start number;
		// path-point groups pass road 0.
		RouteGroupID groupID = mAdaper.getRouteID(groupPosition);
		int roadID = 0;
		if (groupID.mRouteID != -1 &&
			groupID.mRoadID != -1) {
			SimpleItem item = (SimpleItem)mAdaper.getGroup(groupPosition);
			roadID = item.getStartNum();
		}
		onViewRoute(groupID.mPathID, groupID.mRouteID, roadID);
		return true;
	}

	@Override
	public boolean onChildClick(ExpandableListView parent, View v,
			int groupPosition, int childPosition, long id) {
		if(mRoute == null || !mRoute.isValide()){
			return false;
		}
		
		RouteGroupID groupID = mAdaper.getRouteID(groupPosition);
		int roadID = 0;
		if (groupID.mRouteID != -1 &&
			groupID.mRoadID != -1) {
			SimpleItem item = (SimpleItem)mAdaper.getGroup(groupPosition);
			// Children are consecutive roads, so child 2 of a group whose start number is 7 opens
			// road 9.
			roadID = item.getStartNum() + childPosition;
		}
		onViewRoute(groupID.mPathID, groupID.mRouteID, roadID);
		return true;
	}
	

	@Override
	public void onGroupExpand(int groupPosition) {
		// Keeps at most one group open: expanding one collapses every other expanded group.
		for (int i = 0; i < mAdaper.getGroupCount(); i++) {
			if (groupPosition != i && mListView.isGroupExpanded(i)) {
				mListView.collapseGroup(i);
			}
		}
	}
	
	
	
	private void onShareRoute(){
		if(mRoute == null || !mRoute.isValide()){
			return;
		}
		// The message is the route name, the distance and time line, one line per group, then the
		// recommendation text. A path group is prefixed by position: 0 is start, pathCount-1 is
		// end, and otherwise the node type decides. Steps are numbered mListGroupID+1, so list
		// group 0 gives "1.<guide>".
		String msg = "";
		RouteSummaryInfo info = mRoute.getSummary();
		msg += mRoute.getRoutePath().getRoutName() + "\n";
		msg += info.getDistanceTimeDescript() + "\n";
		int size = mAdaper.getGroupCount();
		RoutePathDrive path = mRoute.getRoutePath();
		int pathCount = path.getPathCount();
		for(int i = 0; i < size; ++i){
			RouteGroupID groupID = mAdaper.getRouteID(i);
			Object obj = mAdaper.getGroup(i);
			if(groupID != null && obj != null){
				if(groupID.mPathID != -1){
					RouteNode routeNode = (RouteNode)obj;
					if(groupID.mPathID == 0){
						msg += m_Context.getString(R.string.route_path_prefix_start);
					}else if(groupID.mPathID == pathCount - 1){
						msg += m_Context.getString(R.string.route_path_prefix_end);
					}else{
						// node type 2: pass point chosen on the map, 3: pass point from dragging
						if(2 == routeNode.getNodeType())
							msg += m_Context.getString(R.string.route_path_prefix_mid);
						else if (3 == routeNode.getNodeType())
							msg += m_Context.getString(R.string.route_path_prefix_drag);
						else
							msg += m_Context.getString(R.string.route_path_prefix_end);
					}
					
					msg += routeNode.mStrName + "\n";
				}else if(groupID.mRouteID != -1 && groupID.mRoadID != -1){
					// Classes are compared exactly, so a subclass of SimpleItem or RoadStruct adds
					// no line.
					if(obj.getClass().equals(SimpleItem.class)){
						SimpleItem road = (SimpleItem)obj;
						msg += String.format(Locale.getDefault(), "%d.%s\n", groupID.mListGroupID + 1, road.mGuide);
					}else if(obj.getClass().equals(RoadStruct.class)){
						RoadStruct road = (RoadStruct)obj;
						msg += String.format(Locale.getDefault(), "%d.%s\n", groupID.mListGroupID + 1, road.mGuide);
					}
				}
			}
		}
		msg +=m_Context.getString(R.string.send_sms_body_recommend);
		UtilActivity.shareMsg(m_Main, msg);
	}
	
	
	private void onFavoriteRoute(){
		// If the route is already saved, the button removes it by route id and resets the icon. If
		// not, it opens the naming dialog, unless 10 routes are already stored.
		RouteResult result = mFavoriteFile.isDriveRouteExist(mRoute.getRoutePath());
		if(result == null){
			// at most 10 favorite routes
			if(mFavoriteFile.getRouteCount() >= 10){
				Toast.makeText(m_Context, R.string.favorite_route_max, Toast.LENGTH_SHORT).show();
			}else{
				OnCreateDialog(DIALOG_ROUTE_FAVORITE);			
			}
		}else{
			if(mFavoriteFile.removeRoute(mRoute.getSummary().getRouteID())){
				mBtnFavorite.setCompoundDrawablesWithIntrinsicBounds(R.drawable.icon_detail_favorite_xml, 0, 0, 0);
			}
		}
		
	}
	
	public void updateBtnFavorite(){
		int resID = R.drawable.icon_detail_favorite_xml;
		RouteResult result = mFavoriteFile.isDriveRouteExist(mRoute.getRoutePath());
		if(result != null){
			resID = R.drawable.icon_detail_favorited;
		}
		mBtnFavorite.setCompoundDrawablesWithIntrinsicBounds(resID, 0, 0, 0);
	}
	
	/**
	 * A null result still replaces mRoute, which turns off the click, share and navigation
	 * handlers that check it. After reloading, every group is collapsed and the adapter maps the
	 * three ids to list positions. A group out of range leaves the list collapsed. A group with no
	 * children, or a child out of range, only scrolls to the group. Otherwise the group is
	 * expanded and the child selected.
	 */
	public void setRouteResult(RouteResult result, int pathID, int routeID, int roadID){
		mRoute = result;
		if(mRoute != null){
			onLoadData();
			for(int i = 0; i < mAdaper.getGroupCount(); ++i){
				mListView.collapseGroup(i);
			}
			int groupPosition = mAdaper.getGroupPosition(pathID, routeID, roadID);
			int childPosition = mAdaper.getChildPosition(pathID, routeID, roadID);
			int groupCount = mAdaper.getGroupCount();
			if(groupPosition < 0 || groupPosition >= groupCount)
				return;
			
			int childCount = mAdaper.getChildrenCount(groupPosition);
			if(childCount == 0){
				mListView.setSelection(groupPosition);
				return;
			}
			
			mListView.expandGroup(groupPosition);
			if(childPosition < 0 || childPosition >= childCount){
				mListView.setSelection(groupPosition);
				return;
			}
			mListView.setSelectedChild(groupPosition, childPosition, true);
		}
	}

	
	private void onLoadData(){
		if(mRoute != null){
			RouteSummaryInfo info = mRoute.getSummary();
			String title = mRoute.getRoutePath().getRoutName();
			mRouteName.setText(title);
			title = info.getDistanceTimeDescript();
			mRouteSubDesc.setText(title);

			updateBtnFavorite();
			mAdaper.setRoute(mRoute);
			mAdaper.notifyDataSetChanged();
		}
	}
	
	private void startReurnedPath(){
		// If the path from getReurnedPath(false) is already a saved favorite, the stored result is
		// shown without a search; otherwise a search runs behind a cancellable progress dialog.
		RoutePathDrive path = mRoute.getRoutePath().getReurnedPath(false);
		RouteResult result = mFavoriteFile.isDriveRouteExist(path);
		if(result != null){
			setRouteResult(result, -1, -1, -1);
		}else{
		
			DialogInterface.OnClickListener cancel = new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					if(mDriveRoute != null){
						mDriveRoute.cancelSearch();
					}
				}
			};
			
			mHintDlg = new CtrlDialog(m_Context);
			mHintDlg.setTitle(R.string.route_getting_msg);
			mHintDlg.setProgressView(cancel);
			mHintDlg.show();
			
			// One RouteProtocol is reused, and any earlier search is cancelled before the new one
			// starts.
			if(mDriveRoute == null){
				mDriveRoute = new RouteProtocol(this);
			}else{
				mDriveRoute.cancelSearch();
			}
			
			mDriveRoute.startRoute(path);
		}
		
	}
	
	
	private void onViewRoute(int pathID, int routeID, int roadID){
		if(mRoute == null || !mRoute.isValide()){
			return;
		}
		UiMap uiMap = (UiMap)BaseStack.CreateDuplicateViewAndAddView(UiMap.class, R.layout.map);				
		uiMap.showRouteSection(mRoute, pathID, routeID, roadID, true);
		BaseStack.SetContentView(uiMap);
	}


	@Override
	public void onGetRouteResult(RouteProtocol route, RouteResult result, int error) {
		// The dialog is dismissed first, whatever the outcome.
		if(mHintDlg != null){
			mHintDlg.dismiss();
			mHintDlg = null;
		}
		
		// The result is shown, with no group selected (all ids -1), only when RouteMsg.errorMsg
		// returns false.
		if(!RouteMsg.errorMsg(route, m_Context, error)){
 			setRouteResult(result, -1, -1, -1);
		}
	}
		
	@Override
	public Dialog OnCreateDialog(int id){
		// The base class handles the shared ids; the favorite dialog is built here only when it
		// returns null.
		Dialog dlg = super.OnCreateDialog(id);
		if(dlg == null){
			switch(id){
				case DIALOG_ROUTE_FAVORITE:{
					String name = m_Context.getString(R.string.route_favorite_save_driver_prefix);
					name += mRoute.getRoutePath().getRoutName();
					final CtrlDialog ctrlDialog = new CtrlDialog(m_Context);
					ctrlDialog.setTitle(R.string.route_favorite_save_title);
					ctrlDialog.setContentEdit(null, name);
					DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int id) {
							// A name that is empty or only whitespace reopens the dialog;
							// otherwise the trimmed name becomes the summary title before saving.
							String name = ctrlDialog.getEditString().trim();
							if(name.length() == 0){
								OnCreateDialog(DIALOG_ROUTE_FAVORITE);
							}else{
								RouteSummaryInfo info = mRoute.getSummary();
								info.setTitle(name);
								if(saveRoute(mRoute)){
									mBtnFavorite.setCompoundDrawablesWithIntrinsicBounds(R.drawable.icon_detail_favorited, 0, 0, 0);
								}
							}
						}
					};
					ctrlDialog.setPositiveButton(R.string.ok, listener);
					ctrlDialog.setNegativeButton(R.string.cancel, null);
					ctrlDialog.show();
					dlg = ctrlDialog;
				}
					break;
				default:
					dlg = null;
					break;
			}
		}
		
		return dlg;
	}

	protected boolean saveRoute(RouteResult route) {
		// A failed add is reported with the max-favorites toast; it returns true only on success,
		// and only then does the caller switch the icon.
		if(!mFavoriteFile.addDriveRoute(route)){
			Toast.makeText(m_Context, R.string.favorite_route_max, Toast.LENGTH_SHORT).show();
		}else{
			return true;
		}
		return false;
	}
}
