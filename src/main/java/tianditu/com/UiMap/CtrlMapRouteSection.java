/*
 * Map control that shows one of three route overlays on a map: a driving route, a bus route plan
 * or a single bus line. It adds a title bar and a bottom panel for stepping through the overlay's
 * items. Each show method creates its overlay once, adds it to the map, loads the data, sets the
 * title and refreshes the panel. The previous/next buttons move the overlay's focus index and then
 * pan to the focused item or fit the whole route. updateOvelayPanel keeps button states and panel
 * text in step with that index, and cancelling removes every overlay before telling the exit
 * listener.
 */
package tianditu.com.UiMap;

import android.graphics.Point;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.TextView;

import com.fenvalio.android.maps.GeoBound;
import com.fenvalio.android.maps.GeoPoint;
import com.fenvalio.android.maps.MapView;
import com.fenvalio.android.maps.Overlay;
import com.fenvalio.engine.BusRoutPlan.LineStruct;
import com.fenvalio.engine.BusRoutPlan.RoutePathBus;
import com.fenvalio.engine.BusUuidSearch.LineDetail;
import com.fenvalio.engine.BusUuidSearch.StationInfo;
import com.fenvalio.engine.RoutePlan.RouteResult;

import tianditu.com.Overlay.RouteOverlay.BaseRouteOverlay;
import tianditu.com.Overlay.RouteOverlay.BusLineOverlay;
import tianditu.com.Overlay.RouteOverlay.BusRouteOverlay;
import tianditu.com.Overlay.RouteOverlay.RouteOverlay;
import tianditu.com.Overlay.RouteOverlay.RouteOverlay.OnRouteOverlayListener;
import tianditu.com.R;

public class CtrlMapRouteSection extends CtrlMapBase implements OnClickListener, OnRouteOverlayListener
{
	public interface CtrlMapRouteListener
	{
		public void onCtrlMapRouteExit(CtrlMapRouteSection ctrl);
	}
	private CtrlMapRouteListener mListener = null;
	public void setRouteListener(CtrlMapRouteListener l)
	{
		mListener = l;
	}
	
	public interface CtrlMapRouteRerouteListener
	{
		public void onCtrlMapRouteReroute(CtrlMapRouteSection ctrl, RouteResult route);
	}
	private CtrlMapRouteRerouteListener mRerouteListener = null;
	public void setRerouteListener(CtrlMapRouteRerouteListener l)
	{
		mRerouteListener = l;
	}
	
	private View mTitleBar = null;
	
	protected BusLineOverlay mBusLineOverlay = null;
	protected RouteOverlay mRouteOverlay = null;
	protected BusRouteOverlay mBusRouteOverlay = null;

	/**
	 * Sets up the title bar and bottom panel that setTopInfo and setBottomInfo later write to, so
	 * it must run before any show method. This control is registered for the panel's previous,
	 * next and body clicks, so onClick handles them all.
	 */
	@Override public boolean onCreateView(View view)
	{
		super.onCreateView(view);
		
		mTitleBar = view.findViewById(R.id.layout_routebar);
		
		View v = view.findViewById(R.id.layout_panel);
		mPanel = new CtrlBottomPanel(v, m_Context);
		mPanel.setTitle("");
		mPanel.setTitleMaxLines(2);
		mPanel.setSubtitle("");
		mPanel.setPreBtn(this);
		mPanel.setNextBtn(this);
		mPanel.setPanelOnClickListener(this);
		this.setPanelVisibility(View.VISIBLE);
		
		return true;
	}
	
	@Override public boolean hasOverlay()
	{
		return getOverlay() != null;
	}
	
	/**
	 * Checks the fields in a fixed order: bus line, then driving route, then bus route. If more
	 * than one is set, the first non-null one is the overlay the pre/next buttons and onRemove act
	 * on.
	 */
	@Override public Overlay getOverlay()
	{
		if(mBusLineOverlay != null)
		{
			return mBusLineOverlay;
		}
		else if(mRouteOverlay != null)
		{
			return mRouteOverlay;
		}
		else if(mBusRouteOverlay != null)
		{
			return mBusRouteOverlay;
		}
		return null;
	}
	
	/**
	 * Takes the MapView from whichever overlay is active, then removes and clears all three. A
	 * later show call therefore builds a new overlay. If none is set, nothing happens.
	 */
	@Override public void onRemove()
	{
		BaseRouteOverlay overlay = (BaseRouteOverlay)getOverlay();
		if(overlay != null)
		{
			MapView mapview = overlay.getMapView();
			if(mBusLineOverlay != null)
			{
				mapview.removeOverlay(mBusLineOverlay);
				mBusLineOverlay = null;
			}
			if(mRouteOverlay != null)
			{
				mapview.removeOverlay(mRouteOverlay);
				mRouteOverlay = null;
			}
			if(mBusRouteOverlay != null)
			{
				mapview.removeOverlay(mBusRouteOverlay);
				mBusRouteOverlay = null;
			}
		}
	}
	
	//-------------------------------------------------------------------
	@Override public boolean onCancel()
	{
		// Overlays are removed before the exit listener runs, so the listener already sees
		// hasOverlay() return false.
		onRemove();
		
		if(mListener != null)
		{
			mListener.onCtrlMapRouteExit(this);
		}
		return true;
	}
	
	public void setTopInfo(String szTitle, String szSubTitle)
	{
		//标题
		TextView textView;
		textView = (TextView)mTitleBar.findViewById(R.id.text_title);
		textView.setText(szTitle);
		
		//按钮
		Button btn;
		btn = (Button)mTitleBar.findViewById(R.id.btn_left);
		btn.setOnClickListener(this);
		btn = (Button)mTitleBar.findViewById(R.id.btn_right);
		// The right button is hidden here, but onClick still treats its id as cancel.
		btn.setVisibility(View.INVISIBLE);
	}
	
	public void setBottomInfo(String szTitle, String szContent)
	{
		mPanel.setTitle(szTitle);
		mPanel.setSubtitle(szContent);
	}
	
	//-------------------------------------------------------------------
	public void showRouteDirve(MapView mapview, RouteResult routeInfo, int mode, int ptBegin, int ptEnd)
	{
		if(mRouteOverlay == null)
		{
			mRouteOverlay = new RouteOverlay(mapview, this);
			mapview.addOverlay(mRouteOverlay);
		}
		mRouteOverlay.setRouteResult(routeInfo, mode, ptBegin, ptEnd);
		
		setTopInfo(m_Context.getString(R.string.route_panel_title_driver), null);
		// Only the driving view resets the zoom; the bus views keep the current zoom.
		mMapView.getController().setZoom(13);
		updateOvelayPanel(mRouteOverlay);
	}
	
	public void showRouteBus(MapView mapview, RoutePathBus path, LineStruct line, int klen)
	{
		if(mBusRouteOverlay == null)
		{
			mBusRouteOverlay = new BusRouteOverlay(mapview);
			mapview.addOverlay(mBusRouteOverlay);
		}
		mBusRouteOverlay.setBusRoute(path, line, klen);
		
		setTopInfo(m_Context.getString(R.string.route_panel_title_bus), null);
		updateOvelayPanel(mBusRouteOverlay);
	}
	
	public void showBusLine(MapView mapview, LineDetail line, int selectedID)
	{
		if(mBusLineOverlay == null)
		{
			mBusLineOverlay = new BusLineOverlay(mapview);
			mapview.addOverlay(mBusLineOverlay);
		}
		mBusLineOverlay.setBusLine(line, selectedID);
		
		// Rebuilt on each call and reads the focus when clicked. The detail search runs only when
		// a station is focused, not on the summary index -1.
		mBusLineListener = new OnClickListener() {
			@Override
			public void onClick(View v) 
			{
				int idx = mBusLineOverlay.getFocusID();
				if(idx != -1)
				{
					StationInfo station = mBusLineOverlay.getStationInfo(idx);
					mBusLineOverlay.startSearchUuid(station);
				}
			}
		};
		
		setTopInfo(line.getLineName(), null);
		updateOvelayPanel(mBusLineOverlay);
	}
	
	private OnClickListener mBusLineListener = null;
	public void updateOvelayPanel(BaseRouteOverlay overlay)
	{
		boolean bnPre = true;
		boolean bnNext = true;
		int currentID = overlay.getFocusID();
		// Valid item indices run from 0 to size-1.
		int exID = overlay.size();
		// getMinIndex lets the bus line step back to -1, its whole-line summary; other overlays
		// stop at 0. Example: a driving route with 5 items and focus 0 disables previous; focus 4
		// disables next.
		if(currentID <= getMinIndex())
		{
			bnPre = false;
		}
		if(currentID >= (exID - 1))
		{
			bnNext = false;
		}
		
		mPanel.setPreImgEnable(bnPre);
		mPanel.setNextImgEnable(bnNext);

		// Focus -1 means no item is focused, so the overlay's summary lines are shown.
		if(overlay.getFocusID() == -1)
		{
			setBottomInfo(overlay.getSummary(), overlay.getSummarySub());
		}
		else
		{
			// For a bus line the line summary stays as the heading, and the focused station's
			// title becomes the second line.
			if(overlay == mBusLineOverlay)
			{
				setBottomInfo(overlay.getSummary(), overlay.getTitle());				
			}
			else
			{
				setBottomInfo(overlay.getTitle(), overlay.getSubTitle());				
			}
		}
		
		// The middle detail button is managed only while a bus line is shown: hidden on the
		// summary, and wired to mBusLineListener when a station is focused.
		if(mBusLineOverlay != null)
		{
			if(currentID == -1)
			{
				mPanel.setLayoutBtnsVisibility(View.GONE);
			}
			else
			{
				mPanel.setMidBtn(R.string.detail, R.drawable.icon_detail_info_xml, mBusLineListener);
			}
		}
	}
	
	private int getMinIndex()
	{
		return (mBusLineOverlay == null)?0:-1;
	}
	
	@Override public void onClick(View v)
	{
		switch(v.getId())
		{	
		case R.id.btn_left:
			onCancel();
			break;
			
		case R.id.btn_pre:
			{
				BaseRouteOverlay overlay = (BaseRouteOverlay)getOverlay();
				int focused = overlay.getFocusID();
				int lastfocused = overlay.getLastFocusedIndex();
				// When focus has been cleared but the overlay remembers an earlier item, stepping
				// resumes at that item instead of moving from -1.
				if(focused == -1 && lastfocused != -1)
				{
					focused = lastfocused;
				}
				else
				{
					focused--;
				}
				// Clamps to the lower limit. Example: a driving route at focus 0 steps to -1 and
				// is set back to 0, while a bus line may stay at -1.
				if(focused < getMinIndex())
				{
					focused = getMinIndex();
				}
				overlay.setFocusID(focused);
				updateOvelayPanel(overlay);
				
				// A real item index pans to that item's point; -1 fits the map to the route
				// bounds, but only when they are valid.
				if(focused >=0 && focused < overlay.size())
				{
					mMapView.getController().animateTo(overlay.getGeoPoint());
				}
				else if(focused == -1)
				{
					GeoBound bound = overlay.getGeoBound();
					if(bound != null && bound.isValid())
					{
						mMapView.getController().setMapBound(bound);
					}
				}
			}
			break;
			
		case R.id.btn_next:
			{
				BaseRouteOverlay overlay = (BaseRouteOverlay)getOverlay();
				int exID = overlay.size();
				int focused = overlay.getFocusID();
				int lastfocused = overlay.getLastFocusedIndex();
				if(focused == -1 && lastfocused != -1)
				{
					focused = lastfocused;
				}
				else
				{
					focused++;
				}
				// Clamps to the last item. Example: size 5 at focus 4 steps to 5 and is set back
				// to 4. With size 0 the focus becomes -1, and the else branch below fits the
				// bounds.
				if(focused >= (exID - 1))
				{
					focused = (exID - 1);
				}
				overlay.setFocusID(focused);
				updateOvelayPanel(overlay);
				
				if(focused >= 0 && focused < overlay.size())
				{
					mMapView.getController().animateTo(overlay.getGeoPoint());
				}
				else
				{
					GeoBound bound = overlay.getGeoBound();
					if(bound != null && bound.isValid())
					{
						mMapView.getController().setMapBound(bound);
					}
				}
			}
			break;
			
		case  R.id.btn_right:
			onCancel();
			break;
			
		default:
			super.onClick(v);
			break;
		}
	}
	
	//-------------------------------------------------------------------
	@Override public boolean onTouchOverlayUp(MapView mapview, Point pt, Overlay overlay)
	{
		boolean handled = false;
		if(overlay != null)
		{
			if(mBusLineOverlay == overlay)
			{
				updateOvelayPanel(mBusLineOverlay);
				handled = true;
			}
			else if(mRouteOverlay == overlay)
			{
				if(mRouteOverlay.onClickDelete(pt, mapview))
				{
					handled = true;
				}
				else
				{
					updateOvelayPanel(mRouteOverlay);
				}
			}
			else if(mBusRouteOverlay == overlay)
			{
				updateOvelayPanel(mBusRouteOverlay);
				handled = true;
			}
		}
		return handled;
	}

	@Override public void onRouteOverlayAddNode(MapView mapview, int midIndex, GeoPoint pt)
	{
	}

	@Override public void onRouteOverlayRemoveNode(MapView mapview, int midIndex) 
	{
		
	}
	/**
	 * Forwards the driving overlay's current route only when both a reroute listener and a driving
	 * overlay exist.
	 */
	@Override public void onRouteOverlayReroute(MapView mapview) 
	{
		if(mRerouteListener != null && mRouteOverlay != null)
		{
			mRerouteListener.onCtrlMapRouteReroute(this, mRouteOverlay.getRoute());
		}
	}

	
}
