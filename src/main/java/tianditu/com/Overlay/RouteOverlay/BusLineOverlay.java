/*
 * Draws one bus line and its numbered stations on the map. setBusLine swaps the LineDetail under
 * mLock, repopulates the items and focuses a station; draw then renders the line's polyline and
 * lets the base class draw the station markers. The overlay is also the listener for a bus UUID
 * search started by startSearchUuid: a progress dialog is shown while searching, every callback
 * dismisses it, and a station result opens a POI detail view on the view stack. The summary, the
 * subtitle and the bound are read from the stored line and are null while no line is set.
 */
package tianditu.com.Overlay.RouteOverlay;

import android.content.Context;
import android.content.DialogInterface;

import com.fenvalio.android.maps.GeoBound;
import com.fenvalio.android.maps.MapView;
import com.fenvalio.android.maps.OverlayItem;
import com.fenvalio.engine.BusUuidSearch.BusUuidSearch;
import com.fenvalio.engine.BusUuidSearch.LineDetail;
import com.fenvalio.engine.BusUuidSearch.StationInfo;
import com.fenvalio.engine.PoiSearch.PoiInfo;
import com.fenvalio.engine.PoiSearch.PosInfos;
import com.fenvalio.maps.Texture.UtilTextureBase;
import com.fenvalio.maps.Texture.UtilTextureDrawable;

import java.util.Locale;

import javax.microedition.khronos.opengles.GL10;

import tianditu.com.CtrlBase.CtrlDialog;
import tianditu.com.R;
import tianditu.com.UiBase.BaseStack;
import tianditu.com.UiPoiDetail.SearchPoiDetailGroup;
import tianditu.com.UiPoiSearch.PoiSearchMsg;

/**
 * 绘制公交路线，只显示一条公交线路
 * 
 */
public class BusLineOverlay extends BaseRouteOverlay implements 
		BusUuidSearch.OnGetBusUuidListener{
	/**
	 * Line being shown; while it is null, size() is 0 and draw() does nothing. It is written and
	 * read under mLock.
	 */
	private LineDetail mSingleLine = null;

	// 起点图标、终点图标
	private UtilTextureDrawable mTextureStart = null;
	private UtilTextureDrawable mTextureEnd = null;
	
	/**
	 * 根据公交站点UUID得到实例，读取公交站点属性
	 */
	public BusUuidSearch mBusSearch = null;
	/**
	 * UUID查询等待框
	 */
	private CtrlDialog mHintDlg = null;
	
	public BusLineOverlay(MapView mapView){
		super(mapView, R.drawable.icon_overlay_node_xml, UtilTextureBase.BoundType.BOUND_TYPE_CENTER);
		mSingleLine = null;
		
		Context context = mapView.getContext();
		// Start and end pins are anchored at bottom centre and shifted by overlay_offsety pixels,
		// while ordinary stations use the centred default marker passed to super.
		UtilTextureBase.BoundType boundType = UtilTextureBase.BoundType.BOUND_TYPE_BOTTOM_CENTER;
		int offsety = context.getResources().getDimensionPixelSize(R.dimen.overlay_offsety);
		mTextureStart = new UtilTextureDrawable(context, R.drawable.icon_overlay_start, boundType);
		mTextureStart.setOffset(0, offsety);
		mTextureEnd = new UtilTextureDrawable(context, R.drawable.icon_overlay_end, boundType);
		mTextureEnd.setOffset(0, offsety);
		showFocusAlways(true);
	}
	
	@Override
	public void onRemoved() {
		// Only the start and end textures are created here, so only they are released before
		// delegating to the superclass.
		mTextureStart.Release();
		mTextureEnd.Release();
		
		super.onRemoved();
	}
	
	public void setBusLine(LineDetail line, int geoID) {
		// The line is swapped under mLock so it cannot change during draw's locked section;
		// populate() runs after the lock is released, then geoID picks the focused station.
		synchronized (mLock) {
			mSingleLine = line;
		}		
		populate();
		
		setFocusID(geoID);
	}
	
	/**
	 * 获取指定站牌详细信息
	 * @param id 站牌下标
	 * @return 站牌信息
	 */
	public StationInfo getStationInfo(int id) {
		// There is no null check, so this needs a line to be set and an id from 0 to size()-1.
		StationInfo stationInfo = mSingleLine.getLineStation(id);
		return stationInfo;
	}
	
	/**
	 * 得到item个数
	 */
	public int size(){
		return mSingleLine == null ? 0 : mSingleLine.getStationCount();
	}

	/**
	 * 创建item(不创建几何图形)
	 */
	@Override
	protected OverlayItem createItem(int i) {
		StationInfo info = mSingleLine.getLineStation(i);

		// 站牌名称
		String itemName = String.format(Locale.getDefault(), "%d.%s", (i+1), info.mStationName);
		
		// 图标
		UtilTextureBase texture = mDrawable;
		// With a single station, i==0 matches first, so that station shows the start icon and
		// never the end icon.
		if (i == 0){
			texture = mTextureStart;
		}
		else if (i == (size()-1)){
			texture = mTextureEnd;
		}
		
		OverlayItem item = new OverlayItem(info.mLatlons.getPoint(), itemName, null, texture);
		return item;
	}
	
	@Override
	protected boolean onTapItems(int i, MapView mMapView) {
		
		// Taps on stations are not handled here; false reports the tap as unconsumed.
		return false;
	}

	@Override
	public void draw(GL10 gl, MapView mapView, boolean shadow) {
		// Nothing is drawn in the shadow pass.
		if (shadow){
			return;
		}
		
		// mLock is held through both the polyline and super.draw, so a concurrent setBusLine
		// cannot change the line between them.
		synchronized (mLock) {
			if (mSingleLine == null) {
				return;
			}
			
			// 画路线
			PosInfos lineInfos = mSingleLine.getPoints();
			// A line with no points gets no polyline, but its station markers are still drawn.
			if (null != lineInfos && lineInfos.size() != 0) {
				int width = getLineWidth();
				drawLinef(lineInfos.getPoints(), width, ROUTE_COLOR);
			}
			
			super.draw(gl, mapView, shadow);
		}
	}

	/**
	 * @see BusUuidSearch.OnGetBusUuidListener#onGetBusUuidError(int, int)
	 */
	@Override
	public void onGetBusUuidError(int busuuid, int errCode) {
		// Each callback closes and clears the waiting dialog first, whatever the outcome.
		if (mHintDlg != null){
			mHintDlg.dismiss();
			mHintDlg = null;
		}
		
		// If errorBusUuidMsg returns true the method stops here; there is no further step in
		// either case.
		if (PoiSearchMsg.errorBusUuidMsg(mBusSearch, mMapView.getContext(), errCode)){
			return;
		}
	}
	
	/**
	 * @see BusUuidSearch.OnGetBusUuidListener#onGetBusLine(int, LineDetail, int)
	 */
	@Override
	public void onGetBusLine(int busuuid, LineDetail busLine,
			int errCode) {
		if (mHintDlg != null){
			mHintDlg.dismiss();
			mHintDlg = null;
		}
		
		if (PoiSearchMsg.errorBusUuidMsg(mBusSearch, mMapView.getContext(), errCode)){
			return;
		}
	}
	
	/**
	 * @see BusUuidSearch.OnGetBusUuidListener#onGetBusStation(int, PoiInfo, int)
	 */
	@Override
	public void onGetBusStation(int busuuid, PoiInfo info, int errCode) {
		if (mHintDlg != null){
			mHintDlg.dismiss();
			mHintDlg = null;
		}
		
		if (PoiSearchMsg.errorBusUuidMsg(mBusSearch, mMapView.getContext(), errCode)){
			return;
		}
		else if (info == null){
			return;
		}
		
		// poi详情
		PoiInfo poiInfo = new PoiInfo(info);
		SearchPoiDetailGroup poiDetail = (SearchPoiDetailGroup)
				BaseStack.CreateView(SearchPoiDetailGroup.class, R.layout.search_poi_detail_group);
		poiDetail.setPoiItem(this, poiInfo);

		// The detail view is pushed onto the stack and then made the current content.
		BaseStack.AddView(poiDetail);
		BaseStack.SetContentView(poiDetail);
	}
	
	/**
	 * 发起UUID查询
	 * @param station
	 */
	public void startSearchUuid(StationInfo station){
		if (station == null){
			return;
		}

		// Pressing the dialog's button cancels the search that is in progress.
		DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				if (mBusSearch != null){
					mBusSearch.cancelSearch();
				}
			}
		};
		// A new dialog replaces mHintDlg; the listener callbacks dismiss it and set it back to
		// null.
		mHintDlg = new CtrlDialog(mMapView.getContext());
		mHintDlg.setTitle(R.string.search_tips);
		mHintDlg.setProgressView(listener);
		mHintDlg.show();
		
		// 发起搜索
		if (mBusSearch == null){
			mBusSearch = new BusUuidSearch(this);
		}
		else{
			mBusSearch.cancelSearch();
		}
		mBusSearch.startSearch(station.mUuid);
	}
	
	/**
	 * 得到区域
	 */
	public GeoBound getGeoBound(){
		GeoBound bound = null;
		if (mSingleLine != null){
			bound = mSingleLine.getBound();
		}
		return bound;
	}

	@Override
	public String getSummary() {
		String summy = null;
		if (mSingleLine != null){
			summy = mSingleLine.getLinePath();
		}
		return summy;
	}
	
	@Override
	public String getSummarySub() {
		String summary = null;
		if (mSingleLine != null){
			// The search_busline_summary pattern is filled with the start time, the end time and
			// the station count, in that order.
			String pattern = mMapView.getContext().getString(R.string.search_busline_summary);
			summary = String.format(Locale.getDefault(), pattern, mSingleLine.mStartTime, 
					mSingleLine.mEndTime, mSingleLine.getStationCount());
		}
		return summary;
	}
}
