/*
 * Draws one bus transfer plan on the map. setBusRoute stores the whole route result and one chosen
 * LineStruct under mLock, repopulates the items, focuses an item and pans the map to it. draw
 * renders each segment's polyline, highlighting the segment whose index equals the focus ID and
 * colouring walking segments differently, and then the base class draws the section markers. Each
 * marker's icon is chosen by its section type. The summary, the subtitle and the bound come from
 * the chosen line and are null while none is set.
 */
package tianditu.com.Overlay.RouteOverlay;

import android.content.Context;

import com.fenvalio.android.maps.GeoBound;
import com.fenvalio.android.maps.GeoPoint;
import com.fenvalio.android.maps.MapView;
import com.fenvalio.android.maps.OverlayItem;
import com.fenvalio.engine.BusRoutPlan.LineStruct;
import com.fenvalio.engine.BusRoutPlan.RoutePathBus;
import com.fenvalio.engine.BusRoutPlan.SegmentLineStruct;
import com.fenvalio.engine.BusRoutPlan.SegmentStruct;
import com.fenvalio.engine.PoiSearch.PosInfos;
import com.fenvalio.engine.RouteInfo.RouteNode;
import com.fenvalio.maps.Texture.UtilTextureBase;
import com.fenvalio.maps.Texture.UtilTextureDrawable;

import javax.microedition.khronos.opengles.GL10;

import tianditu.com.R;

/**
 * 绘制公交换乘路线覆盖物
 * 
 */
public class BusRouteOverlay extends BaseRouteOverlay{

	/**
	 * Whole route result; it supplies the end node and is passed to the section lookups. size()
	 * stays 0 unless both this and mBusLine are set.
	 */
	private RoutePathBus mPathBus = null;
	/**
	 * Chosen plan, read both as segments (for lines) and as sections (for items); draw() does
	 * nothing while it is null.
	 */
	private LineStruct mBusLine = null;
	
	// 起点图标、终点图标
	private UtilTextureDrawable mTextureStart = null;
	private UtilTextureDrawable mTextureEnd = null;
	
	// 公交、地铁、步行、换乘图标
	private UtilTextureDrawable mTextureBus = null;
	private UtilTextureDrawable mTextureSubway = null;
	private UtilTextureDrawable mTextureWalk = null;
	private UtilTextureDrawable mTextureTransfer = null;
	
	public BusRouteOverlay(MapView mapView) {
		super(mapView, R.drawable.icon_overlay_node_xml, UtilTextureBase.BoundType.BOUND_TYPE_CENTER);
		
		Context context = mapView.getContext();
		int offsety = context.getResources().getDimensionPixelSize(R.dimen.overlay_offsety);
		
		// 起点图标、终点图标
		UtilTextureBase.BoundType boundType = UtilTextureBase.BoundType.BOUND_TYPE_BOTTOM_CENTER;
		mTextureStart = new UtilTextureDrawable(context, R.drawable.icon_overlay_start, boundType);
		mTextureStart.setOffset(0, offsety);
		mTextureEnd = new UtilTextureDrawable(context, R.drawable.icon_overlay_end, boundType);
		mTextureEnd.setOffset(0, offsety);
		
		// 公交、地铁、步行、换乘图标
		boundType = UtilTextureBase.BoundType.BOUND_TYPE_CENTER;
		mTextureBus = new UtilTextureDrawable(context, R.drawable.icon_overlay_bus, boundType);
		mTextureSubway = new UtilTextureDrawable(context, R.drawable.icon_overlay_subway, boundType);
		mTextureWalk = new UtilTextureDrawable(context, R.drawable.icon_overlay_walk, boundType);
		mTextureTransfer = new UtilTextureDrawable(context, R.drawable.icon_overlay_transfer, boundType);
	
		showFocusAlways(true);
	}
	
	@Override
	public void onRemoved() {
		// Releases all six textures created in the constructor before delegating.
		mTextureStart.Release();
		mTextureEnd.Release();
		
		mTextureBus.Release();
		mTextureSubway.Release();
		mTextureWalk.Release();
		mTextureTransfer.Release();
		
		super.onRemoved();
	}
	
	/**
	 * 设置公交路线
	 * @param pathBus
	 * @param busLine
	 * @param id
	 */
	public void setBusRoute(RoutePathBus pathBus, LineStruct busLine, int id) {
		// Both references are swapped together under mLock, so draw never pairs a new path with an
		// old line.
		synchronized (mLock) {
			mPathBus = pathBus;
			mBusLine = busLine;
		}
		
		populate();
		setFocusID(id);
		// Panning comes last because onViewNode uses size() on the new data; an id of -1 skips it.
		onViewNode(id);
		
	}
	
	@Override
	public void draw(GL10 gl, MapView mapView, boolean shadow) {
		if (shadow){
			return;
		}
		
		synchronized (mLock) {
			if (mBusLine == null) {
				return;
			}
			
			onDrawLines(gl, mapView);
			
			super.draw(gl, mapView, shadow);
		}
	}
	
	private void onDrawLines(GL10 gl, MapView mapView){
		int width = getLineWidth();
		
		// 画路线
		int segSize = mBusLine.getSegmentCount();
		// The focus ID is compared with segment indexes here, although it also selects an item.
		// Example: focus 2 draws segment 2 in ROUTE_FOCUS_COLOR whatever its type.
		int focusID = getFocusID();
		for (int i=0; i<segSize; ++i) {
			SegmentStruct segment = mBusLine.getSegment(i);
			
			SegmentLineStruct segLine = segment.getLine();
			// Segments without line geometry are skipped, and no polyline is drawn for them.
			if (segLine == null){
				continue;
			}
			PosInfos lineInfos = segLine.getLatLons();
			
			// The focus colour takes precedence over the walking colour.
			if (i == focusID){
				drawLinef(lineInfos.getPoints(), width, ROUTE_FOCUS_COLOR);
			}
			// 步行路段
			else if (segment.getType() == 1){
				drawLinef(lineInfos.getPoints(), width, ROUTE_WALK_COLOR);
			}
			else{
				drawLinef(lineInfos.getPoints(), width, ROUTE_COLOR);
			}
		}
	}

	private void onViewNode(int focusID){
		if (focusID == -1){
			return;
		}
		
		GeoPoint geoPoint = null;
		int itemSize = size(); 
		// The last item maps to the route's end node; any other focus ID indexes a segment and
		// uses its start station. Example: with 4 items, focus 3 pans to the end and focus 1 pans
		// to segment 1's start.
		if (focusID == (itemSize-1)){
			RouteNode end = mPathBus.getEnd();
			geoPoint = end.getPoint();
		}
		else{
			SegmentStruct segment = mBusLine.getSegment(focusID);
			// If the start station or its coordinates are missing, geoPoint stays null and the map
			// is not moved.
			if (segment.mStart != null
					&& segment.mStart.mLatlons != null){
				geoPoint = segment.mStart.mLatlons.getPoint();
			}
		}

		if (geoPoint != null){
			mMapView.getController().animateTo(geoPoint);
		}
	}

	/**
	 * 得到item个数
	 */
	public int size(){
		int size = 0;
		if (mBusLine != null && mPathBus != null){
			// The item count is the number of sections, not segments.
			size = mBusLine.getSectionSize();
		}
		return size;
	}
	
	/**
	 * 创建item(不创建几何图形)
	 */
	@Override
	protected OverlayItem createItem(int i) {
		// 节点类型
		int sectionType = mBusLine.getSectionType(i);
		GeoPoint geoPoint = mBusLine.getSectionGeoPoint(mPathBus, i);
		String itemName = mBusLine.getSectionDescript(mPathBus, i);
		
		// 图标
		UtilTextureBase texture = mDrawable;
		switch (sectionType){
		case -1: // 起点
			texture = mTextureStart;
			break;
		case -2: // 终点
			texture = mTextureEnd;
			break;
		case 2: // 公交
			texture = mTextureBus;
			break;
		case 3: // 地铁
			texture = mTextureSubway;
			break;
		case 1: // 步行
			texture = mTextureWalk;
			break;
		case 4: // 换乘
			texture = mTextureTransfer;
			break;
		default:
			break;
		}
		
		OverlayItem item = new OverlayItem(geoPoint, itemName, null, texture);
		return item;
	}
	
	@Override
	protected boolean onTapItems(int i, MapView mMapView) {
		// Taps are not handled here; false leaves the tap unconsumed.
		return false;
	}
	
	@Override
	public GeoBound getGeoBound() {
		GeoBound bound = null;
		if (mBusLine != null){
			bound = mBusLine.getBound();
		}
		return bound;
	}

	@Override
	public String getSummary() {
		String summy = null;
		if (mBusLine != null){
			// The main summary is the route description of the chosen line's summary.
			summy = mBusLine.getSummary().getRouteDescript();
		}
		return summy;
	}
	
	@Override
	public String getSummarySub() {
		String summary = null;
		if (mBusLine != null){
			summary = mBusLine.getSummaryInfo();
		}
		return summary;
	}
}
