/*
 * Draws a driving route result on the map and lets the user reshape it by dragging. setRouteResult
 * stores the result under mLock and builds a RouteResultRoad grouping. It then chooses a preview
 * mode, with one item per path node, or a list mode, with one item per group, and populate reads
 * that choice through size and createItem. A long press on a route line starts a drag, and
 * releasing far enough away adds a drag mid point and reroutes; tapping a drag marker's delete
 * icon removes that point. Rerouting clones the route path and runs RouteProtocol behind a
 * progress dialog, and onGetRouteResult feeds the new result back through setRouteResult and the
 * listener.
 */
package tianditu.com.Overlay.RouteOverlay;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Point;
import android.view.MotionEvent;

import com.fenvalio.android.maps.GeoBound;
import com.fenvalio.android.maps.GeoPoint;
import com.fenvalio.android.maps.MapView;
import com.fenvalio.android.maps.OverlayItem;
import com.fenvalio.android.maps.Projection;
import com.fenvalio.engine.RouteInfo.RouteNode;
import com.fenvalio.engine.RoutePlan.RoadStruct;
import com.fenvalio.engine.RoutePlan.RoutePathDrive;
import com.fenvalio.engine.RoutePlan.RouteProtocol;
import com.fenvalio.engine.RoutePlan.RouteResult;
import com.fenvalio.engine.RoutePlan.RouteStruct;
import com.fenvalio.maps.Texture.UtilTextureBase;
import com.fenvalio.maps.Texture.UtilTextureDrawable;

import java.util.List;
import java.util.Locale;

import javax.microedition.khronos.opengles.GL10;

import tianditu.com.CtrlBase.CtrlDialog;
import tianditu.com.R;
import tianditu.com.UiBase.BaseStack;
import tianditu.com.UiRoute.Adapter.RouteGroupID;
import tianditu.com.UiRoute.Adapter.RouteResultRoad;
import tianditu.com.UiRoute.RouteMsg;
import tianditu.com.UiRoute.RouteResultView;

public class RouteOverlay extends BaseRouteOverlay implements RouteProtocol.OnGetRouteResultListener {
	/**
	 * mRouteNodeID is the item's index in the route path for path-node items and -1 for road
	 * items; mRoadID is the road's list-group index, or -1 for path nodes, and drawItem uses it to
	 * pick the drawing path.
	 */
	public class OverlayRouteItem extends OverlayItem {
		public double mRotateAngle;
		public int mRouteNodeID;		
		public int mRoadID;
		
		public OverlayRouteItem(GeoPoint point, String title, String text, UtilTextureBase marker) {
			super(point, title, text, marker);
		}
	}
	
	private OnRouteOverlayListener mListener;	
	private RouteResult mRoute = null;
	private RouteResultRoad mRouteGroup = null;
	private RouteProtocol mDriveRoute;
	private CtrlDialog mHintDlg;
	/**
	 * Index into mRoute.mRouteList of the route being dragged, -1 when no drag is active; it gates
	 * touch handling and the drag lines, and blocks new long presses.
	 */
	private int mRouteSelection = -1;
	/**
	 * Screen position of the long press, kept so the release can measure how far the finger moved.
	 */
	private Point mDownPoint = new Point();
	private Point mDragPoint = new Point();
	private UtilTextureDrawable mTextureStart;
	private UtilTextureDrawable mTextureEnd;
	private UtilTextureDrawable mTextureMid1;
	private UtilTextureDrawable mTextureMid2;
	private UtilTextureDrawable mTextureControl;
	private UtilTextureDrawable mTextureNode;
	private UtilTextureDrag mTextureDrag;
	/**
	 * Serves both as the hit tolerance around route lines and as the minimum drag distance; it is
	 * 10 scaled by mDensity, so 20 px at a density of 2.
	 */
	private int mDragPadding = (int)(10 * mDensity);
	
	public interface OnRouteOverlayListener {
		public void onRouteOverlayAddNode(MapView mapView, int type, GeoPoint geoPoint);
		public void onRouteOverlayRemoveNode(MapView mapView, int nodeID);
		public void onRouteOverlayReroute(MapView mapView);
	}
	
	public RouteOverlay(MapView mapView, OnRouteOverlayListener listener) {
		super(mapView, R.drawable.icon_overlay_turn_xml, UtilTextureBase.BoundType.BOUND_TYPE_CENTER);
		mListener = listener;
		onInit(mapView.getContext());
		showFocusAlways(true);
	}
	
	private void onInit(Context context) {
		UtilTextureBase.BoundType type;
		
		// Start, end and mid markers are anchored bottom-center and shifted by this dimension; the
		// drag, control and node markers stay centered.
		int drawOffset = context.getResources().getDimensionPixelSize(R.dimen.overlay_offsety);
		
		type = UtilTextureBase.BoundType.BOUND_TYPE_BOTTOM_CENTER;
		mTextureStart = new UtilTextureDrawable(context, R.drawable.icon_overlay_start, type);
		mTextureStart.setOffset(0, drawOffset);
		mTextureEnd = new UtilTextureDrawable(context, R.drawable.icon_overlay_end, type);
		mTextureEnd.setOffset(0, drawOffset);
		mTextureMid1 = new UtilTextureDrawable(context, R.drawable.icon_overlay_mid1, type);
		mTextureMid1.setOffset(0, drawOffset);
		mTextureMid2 = new UtilTextureDrawable(context, R.drawable.icon_overlay_mid2, type);
		mTextureMid2.setOffset(0, drawOffset);
		
		type = UtilTextureBase.BoundType.BOUND_TYPE_CENTER;
		mTextureControl = new UtilTextureDrawable(context, R.drawable.icon_overlay_drag, type);
		mTextureDrag = new UtilTextureDrag(context);
		mTextureNode = new UtilTextureDrawable(context, R.drawable.icon_overlay_node_xml, type);
	}
	
	@Override
	public void onRemoved() {
		mTextureStart.Release();
		mTextureEnd.Release();
		mTextureMid1.Release();
		mTextureMid2.Release();
		mTextureControl.Release();
		mTextureDrag.Release();
		mTextureNode.Release();
		super.onRemoved();
	}
	
    /**
     * Null or invalid results are ignored, and the previous route stays. The route fields are
     * swapped under mLock, the lock draw holds, so a frame never sees a half-updated route.
     * Passing -1 ids, as onGetRouteResult does, normally finds no group and so selects preview
     * mode.
     */
    public void setRouteResult(RouteResult mResult, int searchType, int routeid, int roadid) {
    	int focusid = -1;
    	if(mResult != null && mResult.isValide())
        {
			synchronized (mLock) {
        		mRoute = mResult;
        		mRouteSelection = -1;
        		mRouteGroup = new RouteResultRoad(mResult, mResult.hasSimple());
			}
        	focusid = mRouteGroup.getGroupPosition(searchType, routeid, roadid);
        	// No matching group means preview mode, which shows only the path nodes (start, mid
        	// and drag points, end).
        	if(focusid == -1) {
        		mPreviewFlag = true;
        	} else {
        		mPreviewFlag = false;
        	}
    
        	// populate must run after mPreviewFlag is set, since size and createItem read it to
        	// decide the item count and the kind of item.
        	populate();
        	setFocusID(focusid);
        	setLastFocusedIndex(-1);
			
    		// onViewGroup returns without moving the map when either value is null.
    		RouteGroupID ids = mRouteGroup.getRouteID(focusid);
    		Object object = mRouteGroup.getGroup(focusid);
    		onViewGroup(ids, object);
        }
    }
    
	@Override
	public int size() {
		return mRouteGroup == null ? 0 : (mPreviewFlag ? mRouteGroup.getPathCount() :  mRouteGroup.getGroupCount());
	}
    
	@Override
	protected OverlayItem createItem(int i) {
		OverlayRouteItem ovlItem = null;
		if(mPreviewFlag) {
			RouteNode node = mRouteGroup.getPathNode(i);			
			ovlItem = createPathNode(node, i);
		} else {
			Object object = null;
			
			RouteGroupID ids = mRouteGroup.getRouteID(i);
			object = mRouteGroup.getGroup(i);
			if(ids != null && object != null) {
				if(ids.mPathID != -1) {
					RouteNode node = (RouteNode) object;
					
					return createPathNode(node, ids.mPathID);
				} else if(ids.mRouteID != -1 && ids.mRoadID != -1) {
					RoadStruct road = (RoadStruct) object;
					
					return createRoadNode(road, ids);
				}
			}
			
			ovlItem = new OverlayRouteItem(null, null, null, null);
		}
		
		return ovlItem;
	}
	
	/**
	 * Index 0 is the start and the last path index is the end. In between, node type 2 is a mid
	 * point and type 3 is a drag point; any other type gets a null title and marker.
	 */
	private OverlayRouteItem createPathNode(RouteNode node, int id) {
		String title = null;
		UtilTextureBase marker = null;
		
		Context context = mMapView.getContext();
		if(id == 0){
			title = context.getString(R.string.route_path_prefix_start) + node.mStrName;	
			marker = mTextureStart;
		}else if(id == mRoute.getRoutePath().getPathCount() - 1) {
			title = context.getString(R.string.route_path_prefix_end) + node.mStrName;
			marker = mTextureEnd;
		} else {
			switch(node.getNodeType()) {
			case 2:
				// id - 1 converts a path index to a mid-point list index, because path index 0 is
				// the start.
				int nodeID = getMidTypeIndex(node.getNodeType(), id - 1);
				title = context.getString(R.string.route_path_prefix_mid) + node.mStrName;
				// Only the mid point with type index 1 gets the second mid icon. With mid points
				// [2, 3, 2], path id 3 maps to list index 2; one type-2 node comes before it, so
				// the result is 1 and the marker is mTextureMid2.
				if(nodeID == 1) {
					marker = mTextureMid2;
				} else {
					marker = mTextureMid1;
				}
				break;
			case 3: {
				String prefix = context.getString(R.string.route_path_prefix_drag);
				// The drag prefix is skipped when the node name already appears inside the prefix
				// text.
				if(prefix.indexOf(node.mStrName) == -1) {
					title = prefix + node.mStrName;
				} else {
					title = node.mStrName;
				}
				marker = mTextureDrag;
			}break;
			}
		}
	
		OverlayRouteItem ovlItem = new OverlayRouteItem(node.getPoint(),
				 title, null, marker);
		ovlItem.mRouteNodeID = id;
		ovlItem.mRoadID = -1;
		return ovlItem;
	}
	
	/**
	 * Counts the nodes of the given type before list position id, and returns that count only when
	 * the node at id has that type. It returns -1 otherwise, or when there are no mid points.
	 */
	private int getMidTypeIndex(int type, int id) {
		List<RouteNode> arrNodes = mRoute.getRoutePath().getMidPoints();
		if(arrNodes != null && arrNodes.size() != 0) {
			int index = 0;
			int midID = 0;
			for(RouteNode node : arrNodes) {
				if(node.getNodeType() == type) {
					if(index == id) {
						return midID;
					}
					midID++;
				}
				index++;
			}
		} 
		return -1;
	}
	
	/**
	 * The title is "n.guide" with n = mListGroupID + 1, so group 4 with guide "X" gives "5.X". The
	 * snippet is the full-toll text for status 1, the partial-toll text for status 2, and null
	 * otherwise.
	 */
	private OverlayRouteItem createRoadNode(RoadStruct road, RouteGroupID ids) {
		String toll = null;	
		String title = road.mGuide;
		int nIndex = ids.mListGroupID + 1;
			
		title = String.format(Locale.getDefault(), "%d.%s", nIndex, title);
		Context context = mMapView.getContext();
		if(road.mTollStatus == 1) {
			toll = context.getString(R.string.route_list_toll_charge);
		} else if(road.mTollStatus == 2) {
			toll = context.getString(R.string.route_list_toll_part_charge);
		}
		
		RouteStruct route = mRoute.mRouteList.get(ids.mRouteID);		
		OverlayRouteItem ovlItem;
		// Roads with a turn use the base turn arrow, mDrawable, rotated by the turn angle. Other
		// roads use the plain node texture without rotation.
		if(route.hasTurnDirection(ids.mRoadID)){
			ovlItem = new OverlayRouteItem(road.mPosTurn.getPoint(),
					title, toll, mDrawable);
			ovlItem.mRotateAngle = route.getTurnDirection(ids.mRoadID);
		}
		else{
			ovlItem = new OverlayRouteItem(road.mPosTurn.getPoint(),
					title, toll, mTextureNode);
			ovlItem.mRotateAngle = 0.0;
		}
		
		ovlItem.mRouteNodeID = -1;
		ovlItem.mRoadID = nIndex - 1;
		return ovlItem;
	}
	
	@Override
	protected boolean onTapItems(int items, MapView mapView) {
		return false;
	}
	
	public RouteResult getRoute() {
		return mRoute;		
	}
	
	public RouteGroupID getRouteID(int position) {
		return mRouteGroup.getRouteID(position);
	}

	@Override
	public void draw(GL10 gl, MapView mapView, boolean shadow) {
    	// Nothing is drawn in the shadow pass or while navigating. Lines are drawn first, then the
    	// markers, then the drag control on top.
    	if (!shadow && !mapView.getMapNavigation().isNaving()) {
			synchronized (mLock) {
				Projection pro = mapView.getProjection();
				drawLine(gl, pro);
				super.draw(gl, mapView, shadow);
				
				if (mRouteSelection != -1 && mDragPoint != null) {
					mTextureControl.DrawTexture(gl, mDragPoint, 0);
				}
			}
    	}
	}
	
	@Override
	protected void drawItem(GL10 gl, MapView mapView, int i, boolean shadow, int state) {
		OverlayRouteItem item = (OverlayRouteItem) getItem(i);

		if (item != null && !shadow) {
			// Path nodes use the base drawing. Road items are drawn only when their pixel falls
			// inside the view, with the map rotation added so the arrow keeps pointing along the
			// road.
			if (item.mRoadID == -1) {
				super.drawItem(gl, mapView, i, shadow, state);
			} else {
				UtilTextureBase drawable = item.getTexture();
	
				if (drawable != null) {
					Projection pro = mapView.getProjection();
					Point pt = pro.toPixels(item.getPoint(), null);
					if (pt.x >= 0 && pt.x <= mapView.getWidth() && pt.y >= 0 && pt.y <= mapView.getHeight()) {
						drawable.setState(state);
						float angle = (float) (item.mRotateAngle + mapView.getMapRotation());
						drawable.DrawTexture(gl, pt, angle);
					}
				}
			}
		}
	}
	
	private void drawLine(GL10 gl, Projection pro) {
    	if (mRoute == null || mRoute.mRouteList == null) {
    		return ;
    	}
    	
		int count = mRoute.mRouteList.size();
		int width = getLineWidth();
		for (int i = 0; i < count; i++) {
			RouteStruct struct = mRoute.mRouteList.get(i);
			// The dragged route is drawn in the focus color and every other route in the normal
			// color.
			if (mRouteSelection == i) {
				drawLinef(struct.getLatLons().getPoints(), width, ROUTE_FOCUS_COLOR);
			} else {
				drawLinef(struct.getLatLons().getPoints(), width, ROUTE_COLOR);
			}
		}
		
		// Reading the selection once makes the check and the list lookup below use the same index.
		int selection = mRouteSelection;
		if (selection != -1 && mDragPoint != null) {
			RouteStruct struct = mRoute.mRouteList.get(selection);
			int size = struct.getLatLons().size();
			
			// Dash lines join the dragged route's first point and, if there is more than one
			// point, its last point to the finger.
			Point pt = pro.toPixels(struct.getLatLons().get(0).getPoint(), null);
			drawDishLine(pt, mDragPoint, width, ROUTE_DRAG_COLOR);
			
			if (size > 1) {
				pt = pro.toPixels(struct.getLatLons().get(size - 1).getPoint(), null);
				drawDishLine(pt, mDragPoint, width, ROUTE_DRAG_COLOR);
			}
		}
	}
	
	/**
	 * Only a focused drag marker counts. A hit on its delete icon removes mid point mRouteNodeID -
	 * 1, because path index 0 is the start. The return value tells whether the icon was hit.
	 */
	public boolean onClickDelete(Point pt, MapView mapView) {
		if (mapView.getMapNavigation().isNaving()) {
			return false;
		}
		
		OverlayRouteItem item = (OverlayRouteItem) getFocus();
		if (item == null || item.getTexture() != mTextureDrag) {
			return false;
		}

		Point ptItem = mapView.getProjection().toPixels(item.getPoint(), null);
		boolean isTap = mTextureDrag.isClickDelete(ptItem, pt);
		
		if (isTap) {
			onRouteOverlayRemoveNode(mMapView, item.mRouteNodeID - 1);
		}
		
		return isTap;
	}
	
	@Override
	public boolean onLongPress(Point pt, MapView mapView) {
		// A press is ignored while navigating, during an active drag, or with no route. Otherwise
		// it selects the route whose line lies within mDragPadding of the press and starts the
		// drag at the press point.
		if (mapView.getMapNavigation().isNaving() || mRouteSelection != -1 || mRoute == null) {
			return false;
		}
		
		boolean consume = false;
		Projection pro = mapView.getProjection();
		int selection = mRoute.getTouchRouteID(pro, pt, mDragPadding);
		if (selection != -1) {
			mDownPoint.x = pt.x;
			mDownPoint.y = pt.y;
			mDragPoint.x = pt.x;
			mDragPoint.y = pt.y;
			mRouteSelection = selection;
			consume = true;
		} else {
			mRouteSelection = -1;
		}		
		return consume;
    }
    
    @Override
    public boolean onTouchEvent(MotionEvent event, MapView mapView) {
    	if (mapView.getMapNavigation().isNaving()) {
			return false;
		}
    	
    	boolean consume = false;
		Point pt = new Point((int) event.getX(), (int) event.getY());
		
    	// Touches are handled only during a drag. MOVE tracks the finger; UP either commits a new
    	// drag point or cancels the drag.
    	if (mRouteSelection != -1) {
	    	switch (event.getAction()) {
	    	case MotionEvent.ACTION_UP:
			{
				mDragPoint.x = pt.x;
				mDragPoint.y = pt.y;		
				
				double disx = mDragPoint.x - mDownPoint.x;
				double disy = mDragPoint.y - mDownPoint.y;
				// A press at (100,100) released at (106,108) moves 10 px. With a padding of 20
				// that cancels the drag, because the move is not greater than the padding.
				double dis = Math.sqrt(disx * disx + disy * disy);			
				if (dis > mDragPadding) {
					// The release point is converted to a geo point and back to pixels, and the
					// route hit test uses that reprojected point.
					GeoPoint geoPoint = mapView.getProjection().fromPixels(mDragPoint.x, mDragPoint.y);
					Projection pro = mapView.getProjection();
					Point ptTmp = pro.toPixels(geoPoint, null);
					// A point is added only when the release is off every route line and the node
					// is accepted.
					if (mRoute.getTouchRouteID(pro, ptTmp, mDragPadding) == -1
							&& onRouteOverlayAddNode(mMapView, mRouteSelection, geoPoint)) {
						consume = true;
						// Breaking here keeps the selection, so the drag lines stay visible while
						// rerouting. A new result, an error or cancelling the dialog clears it.
						break;
					}
				}			
			
				mRouteSelection = -1;
				mapView.postInvalidate();
				consume = true;
				break;
			}
	    	case MotionEvent.ACTION_MOVE:
			{
				mDragPoint = pt;
				mapView.postInvalidate();
				consume = true;
				break;
			}
	    	}
    	}
    	
		return consume;
    }

    public void clearDragStatus() {
    	mRouteSelection = -1;
    	mMapView.postInvalidate();
	}
    
	// 视图聚焦到某点
	private void onViewGroup(RouteGroupID ids, Object object) {
		// A path group moves the map to its node, and a road group moves it to the road's turn
		// position.
		if(object == null || ids == null) return ;
		
		if(ids.mPathID != -1) {
			RouteNode node = (RouteNode) object;
        	mMapView.getController().animateTo(node.getPoint());
		} else if(ids.mRouteID != -1 && ids.mRoadID != -1) {
			RoadStruct road = (RoadStruct) object;
        	mMapView.getController().animateTo(road.mPosTurn.getPoint());
		}
	}
	
	@Override
	public GeoBound getGeoBound() {
		return mRoute == null ? null : mRoute.getBound();
	}

	@Override
	public String getSummary() {
		return mRoute == null ? null : mRoute.getSummary().getRouteDescript();
	}

	@Override
	public String getSummarySub() {
		return mRoute == null ? null : mRoute.getSummary().getDistanceTimeDescript();
	}
	
	/**
	 * Builds a type-3 node with the default drag name and adds it to a clone of the path, so the
	 * shown route is untouched until a new result arrives. type is the dragged route index. The
	 * method returns false for a null point or a rejected insert, which makes onTouchEvent cancel
	 * the drag.
	 */
	public boolean onRouteOverlayAddNode(MapView mapView, int type, GeoPoint geoPoint) {
		boolean isAdd = false;
		if (geoPoint != null) {
			RouteNode poi = new RouteNode();
			poi.setNodeType(3);
			poi.mPoint = geoPoint;
			poi.mStrName = mapView.getContext().getString(R.string.route_select_drag);
			RoutePathDrive path = mRoute.getRoutePath().Clone();
			
			if (path.addMidPoint(poi, type, 3)) {
				if(mListener != null) {
					mListener.onRouteOverlayAddNode(mMapView, mRouteSelection, geoPoint);
				}
				startRoute(path, R.string.route_getting_msg);
				
				isAdd = true;
			}
		}
		return isAdd;
	}
	
	/**
	 * id is a mid-point index. When removeMidPoint rejects it, nothing is rerouted and the
	 * listener is not told.
	 */
	public void onRouteOverlayRemoveNode(MapView mapView, int id) {
		RoutePathDrive path = mRoute.getRoutePath().Clone();
		if (path.removeMidPoint(id)) {
			if(mListener != null) {
				mListener.onRouteOverlayRemoveNode(mMapView, id);
			}
			startRoute(path, R.string.route_getting_msg);
		}
	}

	
	public void startRoute(RoutePathDrive path, int msg) {
		// Cancelling the progress dialog stops the running search and ends the drag state.
		DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				if (mDriveRoute != null) {
					mDriveRoute.cancelSearch();
				}
				clearDragStatus();
			}
		};
		
		mHintDlg = new CtrlDialog(getMapView().getContext());
		mHintDlg.setTitle(msg);
		mHintDlg.setProgressView(listener);
		mHintDlg.show();
        // A single RouteProtocol is reused, and any search still running is cancelled before the
        // new one starts; its result arrives in onGetRouteResult.
        if (mDriveRoute == null) {
        	mDriveRoute = new RouteProtocol(this);
        } else {
        	mDriveRoute.cancelSearch();
        }
        mDriveRoute.startRoute(path);
	}
	
	@Override
	public void onGetRouteResult(RouteProtocol id, RouteResult result, int error) {
		if (mHintDlg != null) {
			mHintDlg.dismiss();	
			mMapView.postInvalidate();
			mHintDlg = null;
		}
		if (RouteMsg.errorMsg(id, getMapView().getContext(), error)) {
			clearDragStatus();
		} else {
	        RouteResultView view = (RouteResultView) BaseStack.IsExistBaseView_Reverse(R.layout.route_result);
	        if (view != null) {
	            view.setRouteResult(result, -1, -1, -1);
			}
	        setRouteResult(result, -1, -1, -1);
			if(mListener != null) {
				mListener.onRouteOverlayReroute(mMapView);
			}
		}
	}
}
