/*
 * Shows one bus line plan of a route as a page: a title, a summary line, and a list of its stops
 * and segments, with a footer that asks for the return trip or opens feedback. The share and
 * favorite buttons are supplied by the owner through setTextView. A TranslateResultDetailListener
 * set through setListener decides the favorite state and does the saving. So setTextView,
 * setListener and onCreateView must all run before setBusDetail or onFocusChanged(true), since
 * both reach the listener and the favorite button. Tapping a list item opens the map centred on
 * that item, and a return-trip search shows a progress dialog and then pushes a
 * TranslateResultView.
 */
package tianditu.com.UiRoute;

import android.app.Dialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.fenvalio.android.maps.GeoPoint;
import com.fenvalio.engine.BusRoutPlan.BusProtocol;
import com.fenvalio.engine.BusRoutPlan.BusResult;
import com.fenvalio.engine.BusRoutPlan.LineStruct;
import com.fenvalio.engine.BusRoutPlan.RoutePathBus;
import com.fenvalio.engine.BusRoutPlan.SegmentStruct;
import com.fenvalio.engine.RouteInfo.RouteNode;
import com.fenvalio.engine.RouteInfo.RoutePath;

import tianditu.com.CtrlBase.CtrlDialog;
import tianditu.com.Engine.umeng.StatisticsModel;
import tianditu.com.R;
import tianditu.com.UiBase.BaseStack;
import tianditu.com.UiBase.BaseView;
import tianditu.com.UiBase.UtilActivity;
import tianditu.com.UiMap.UiMap;
import tianditu.com.UiRoute.Adapter.BusDetailAdapter;
import tianditu.com.UserData.FavoriteDataFileRoute;
import tianditu.com.settings.UiFeedback;

public class TranslateResultDetail extends BaseView implements View.OnClickListener, AdapterView.OnItemClickListener, BusProtocol.OnGetBusRouteResultListener
{
	/**
	 * Set by setBusDetail; share, favorite, return and item clicks all read the route and the
	 * chosen line from these two fields.
	 */
	private RoutePathBus 			mPathBus = null;
	private LineStruct 				mBusLine = null;
	/**
	 * Created on the first startBusRoute and reused afterwards; the progress dialog's cancel
	 * button acts on this same instance.
	 */
	private BusProtocol 			mBusRoute = null;
	private TextView 				mRouteName = null; 
	private TextView 				mRouteSubDesc = null;
	private TextView 				mBtnFavorite = null;
	private TextView 				mBtnShare = null;
	public ListView 				mListView = null;
	public BusDetailAdapter 		mAdapter = null;
	private FavoriteDataFileRoute 	mFavoriteFile = null; 
	private TranslateResultDetailListener 	mListener = null;
	/**
	 * Progress dialog of the running search, dismissed and cleared in onGetBusRouteResult.
	 */
	private CtrlDialog   				mHintDlg = null;
	/**
	 * Passed to OnCreateDialog for the save prompt; the group passes it too when it reopens the
	 * prompt after a blank name.
	 */
	public static final int DIALOG_BUS_FAVORITE = 101;
	
	public TranslateResultDetail()
	{
		m_iLayoutID = R.layout.translate_result_detail_page;
	}
	
	@Override															
	public boolean onCreateView(View view)
	{
		super.onCreateView(view);	
		
		mRouteName = (TextView)m_View.findViewById(R.id.tv_routename);
		mRouteSubDesc = (TextView)m_View.findViewById(R.id.tv_subdesc);

		View btnNavi = m_View.findViewById(R.id.btn_navi);
		btnNavi.setVisibility(View.GONE);

		mListView = (ListView)m_View.findViewById(R.id.list_route);
		mListView.setOnItemClickListener(this);
		
		mAdapter = new BusDetailAdapter(m_Context);		
		View footerView = View.inflate(m_Context, R.layout.route_result_list_end, null);
		// swallow clicks on the footer itself
		footerView.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v)
			{
			}});
		View footerBtn1 = footerView.findViewById(R.id.btn_return);
		footerBtn1.setOnClickListener(this);
		View footerBtn2 = footerView.findViewById(R.id.btn_feedback);
		footerBtn2.setOnClickListener(this);
		
		// Android versions before 4.4 accept a footer only if it is added before setAdapter, so
		// the order of these two calls matters.
		mListView.addFooterView(footerView);		
		mListView.setAdapter(mAdapter);
		// Each page keeps its own favorites file; the group reaches it through getFavorite.
		mFavoriteFile = new FavoriteDataFileRoute(m_Context);
		
		// Paired with onEndModel in OnDestroy, under the same model name.
		StatisticsModel.onStartModel(m_Context, m_Context.getString(R.string.model_translate));
		return true;
	}
	
	@Override
	public void OnDestroy()
	{
		super.OnDestroy();
		StatisticsModel.onEndModel(m_Context, m_Context.getString(R.string.model_translate));
	}
	
	@Override
	public void onFocusChanged(boolean hasFocus)
	{
		super.onFocusChanged(hasFocus);
		if(hasFocus){
			// The file is reread before updateFavorBtn checks it, so a route saved or removed
			// elsewhere shows its current state.
			mFavoriteFile.refresh();
			updateFavorBtn();
		}
	}
	
	@Override
	public void onClick(View v)
	{
		switch(v.getId()){
		case R.id.btn_share:
		{
			// The text is the route name, the line summary, one line per section from 0 to
			// getSectionSize()-1, and then the recommend string, each followed by a newline; a
			// line with 2 sections gives 5 lines.
			String msg = mPathBus.getRoutName() + "\n";
			msg += mBusLine.getSummaryInfo() + "\n";
			int iSize = mBusLine.getSectionSize();
			for(int i=0; i<iSize; ++i){
				msg += mBusLine.getSectionDescript(mPathBus, i) + "\n";				
			}
			msg += m_Context.getString(R.string.send_sms_body_recommend);
			UtilActivity.shareMsg(m_Main, msg);	 
			break;
		}
		case R.id.btn_favorite:
		{
			// Favorite works as a toggle: a saved line is removed by its summary's route id, and
			// the icon reverts only if the removal succeeded; the return skips the limit check.
			if(mFavoriteFile.isBusRouteExist(mBusLine)){
				if(mFavoriteFile.removeRoute(mBusLine.getSummary().getRouteID())){
					mBtnFavorite.setCompoundDrawablesWithIntrinsicBounds(R.drawable.icon_detail_favorite_xml, 0, 0, 0);
				}
				return;
			}
			// With 10 routes already saved, a new save is refused with a toast before any dialog
			// opens.
			if(mFavoriteFile.getRouteCount() >= 10){
				Toast toast = Toast.makeText(m_Context, R.string.favorite_route_max, Toast.LENGTH_SHORT);
				toast.show();
				return;
			}			
			OnCreateDialog(DIALOG_BUS_FAVORITE);  
			break;
		}
		case R.id.btn_return: 
		{
			// Searches the path from getReurnedPath with line type 1; the result arrives in
			// onGetBusRouteResult.
			RoutePath path = mPathBus.getReurnedPath();
			startBusRoute(path, 1);
			break;
		}
		case R.id.btn_feedback: 
		{
			BaseView baseView = BaseStack.CreateViewAndAddView(UiFeedback.class, R.layout.settings_feedback);
			BaseStack.SetContentView(baseView);	
			break;
		}
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id)
	{			
		GeoPoint geoPoint = null;
	    // Items are matched by exact class, not instanceof, so any other item type leaves geoPoint
	    // null.
	    Object obj = mAdapter.getItem(position);
	    if(obj.getClass().equals(RouteNode.class)){
	    	RouteNode routeNode = (RouteNode)obj;
	    	geoPoint = routeNode.getPoint();
	    }
	    else if(obj.getClass().equals(SegmentStruct.class)){
	    	SegmentStruct seg = (SegmentStruct)obj;
	    	geoPoint = seg.mStart.mLatlons.getPoint();
	    }
	    
		// A duplicate map view is pushed, centred on the item's point, and draws the line with the
		// tapped position passed in.
		UiMap mapView = (UiMap)BaseStack.CreateDuplicateViewAndAddView(UiMap.class, R.layout.map);	
		UiMap.getMapView().getController().setCenter(geoPoint);
   	    mapView.showRouteBus(mPathBus, mBusLine, position, true);
		BaseStack.SetContentView(mapView);		
	}
	
	private void updateFavorBtn()
	{
		// The icon defaults to unsaved, and the listener decides with this page's favorites file.
		int resID = R.drawable.icon_detail_favorite_xml;
		if(mListener.updateFavorBtn(mFavoriteFile)){
			resID = R.drawable.icon_detail_favorited;
		}
		mBtnFavorite.setCompoundDrawablesWithIntrinsicBounds(resID, 0, 0, 0);
	}
	
	/**
	 * setOnClickListener replaces any earlier listener. When several pages share the same buttons,
	 * only the page configured last receives their clicks, so the group hands them to the page it
	 * shows.
	 */
	public void setTextView(TextView tvShare, TextView tvFavorite)
	{
		mBtnShare = tvShare;
		mBtnFavorite = tvFavorite;		
		mBtnShare.setOnClickListener(this);
		mBtnFavorite.setOnClickListener(this);
	}
	
	public void setListener(TranslateResultDetailListener listener)
	{
		mListener = listener;
	}
	
	public FavoriteDataFileRoute getFavorite()
	{
		return mFavoriteFile;
	}
	
	public void setBusDetail(RoutePathBus pathBus, LineStruct busLine)
	{
		mPathBus = pathBus;
		mBusLine = busLine;
		// Either null still stores both fields but leaves the views and the adapter unchanged.
		if((mPathBus == null) || (mBusLine == null)){
			return ;
		}
		busLine.getSummary();
		String title = pathBus.getRoutName();
		mRouteName.setText(title);
		
		title = busLine.getSummaryInfo(); 
		mRouteSubDesc.setText(title);
		
		updateFavorBtn();
		// The adapter builds its node and segment rows from this route and line.
		mAdapter.setBusRoute(pathBus, busLine);
		mAdapter.notifyDataSetChanged();
	}

	@Override
	public Dialog OnCreateDialog(int id)
	{
		// The base class gets the first chance at the id; a dialog it returns is used as is.
		Dialog dlg = super.OnCreateDialog(id);
		if(dlg != null){
			return dlg;
		}

		switch(id){
		case DIALOG_BUS_FAVORITE:
		{
			String name = m_Context.getString(R.string.route_favorite_save_bus_prefix) + mPathBus.getRoutName();
			final CtrlDialog ctrlDialog = new CtrlDialog(m_Context);			
	        ctrlDialog.setTitle(R.string.route_favorite_save_title);
	        // The edit field is prefilled with the save prefix followed by the route name.
	        ctrlDialog.setContentEdit(null, name);
	        
	        DialogInterface.OnClickListener listenerOK = new DialogInterface.OnClickListener() {
	        @Override
	        public void onClick(DialogInterface dialog, int id) {
	        	// OK hands the dialog and this page's favorites file to the listener, which reads
	        	// the typed name and saves.
	        	mListener.onFavorite(ctrlDialog, mFavoriteFile);
	        	}};
	        
	        ctrlDialog.setPositiveButton(R.string.ok, listenerOK);
	        ctrlDialog.setNegativeButton(R.string.cancel, null);
			ctrlDialog.show();
			
			dlg = ctrlDialog;
			break;
		}
		default:
			dlg = null;
			break;
		}
    	return dlg;
	}
	
	public void startBusRoute(RoutePath routePath, int lineType)
	{
		DialogInterface.OnClickListener listenerCancel = new DialogInterface.OnClickListener() {
		@Override
		public void onClick(DialogInterface dialog, int id) {
			// Cancel stops the search in progress, if one was ever started.
			if(mBusRoute != null){
				mBusRoute.cancelSearch();
			}
			}};
			
		mHintDlg = new CtrlDialog(m_Context);
		mHintDlg.setTitle(R.string.route_getting_msg);
		mHintDlg.setProgressView(listenerCancel);
		mHintDlg.show();
		// A reused instance has its earlier request cancelled before the new one starts.
		if(mBusRoute != null){
			mBusRoute.cancelSearch();
		}
		else{
			mBusRoute = new BusProtocol(this);
		}
		mBusRoute.startBusRoute(routePath, lineType);
	}
	
	@Override
	public void onGetBusRouteResult(BusProtocol bus, BusResult busResult, int index, int errorCode)
	{
		// The progress dialog is closed first, even when the result is an error.
		if(mHintDlg != null){
			mHintDlg.dismiss();
			mHintDlg = null;
		}
		// A true return ends here without opening a result view.
		if(TranslateMsg.errorMsg(bus, m_Context, index, errorCode)){
			return;
		}
		// The new result view is created, filled, pushed onto the stack and shown.
		TranslateResultView view = (TranslateResultView)BaseStack.CreateView(TranslateResultView.class, R.layout.bus_result);		
		view.setBusResult(busResult);		
		BaseStack.AddView(view);
		BaseStack.SetContentView(view);	
	}
	
	/**
	 * Implemented by the page's owner: onFavorite saves under the name typed in the dialog, and
	 * updateFavorBtn reports whether the line is already saved.
	 */
	public interface TranslateResultDetailListener
	{
		public void onFavorite(CtrlDialog ctrlDlg, FavoriteDataFileRoute favorFile);
		public boolean updateFavorBtn(FavoriteDataFileRoute favorFile);
	}
}
