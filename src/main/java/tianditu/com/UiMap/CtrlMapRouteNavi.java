/*
 * Runs the on-map turn-by-turn navigation panel: it fills the lead bar and guide panel with the
 * current road, the next turn, the distance and time to the goal, and up to three freeway tip
 * rows. setRoute registers a navigation listener whose callbacks pack guidance data into a Bundle
 * and post it to the Handler built in onCreateView, so onCreateView must run before any navigation
 * callback arrives; widgets are only touched inside that handler. A bottom pop-menu offers a
 * whole-route view or a nearby POI search around the map centre, and search results go to the
 * OnRouteNaviListener. That listener also hears when navigation exits. The map navigation lock
 * flag is saved when a pop-menu opens and restored or changed when it closes.
 */
package tianditu.com.UiMap;

import android.content.DialogInterface;
import android.content.res.TypedArray;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fenvalio.android.maps.GeoBound;
import com.fenvalio.android.maps.GeoPoint;
import com.fenvalio.android.maps.MapNavigation;
import com.fenvalio.android.maps.MapView;
import com.fenvalio.android.maps.Overlay;
import com.fenvalio.engine.PoiSearch.LineInfo;
import com.fenvalio.engine.PoiSearch.OnGetPoiResultListener;
import com.fenvalio.engine.PoiSearch.PoiArea;
import com.fenvalio.engine.PoiSearch.PoiInfo;
import com.fenvalio.engine.PoiSearch.PoiPrompt;
import com.fenvalio.engine.PoiSearch.PoiSearch;
import com.fenvalio.engine.PoiSearch.PoiStatistics;
import com.fenvalio.engine.PoiSearch.PoiSuggest;
import com.fenvalio.engine.PoiSearch.SearchPOIParams;
import com.fenvalio.engine.RoutePlan.RouteResult;
import com.fenvalio.maps.AndroidJni;

import java.util.ArrayList;
import java.util.Locale;

import tianditu.com.CtrlBase.CtrlDialog;
import tianditu.com.CtrlBase.CtrlPopMenu;
import tianditu.com.Overlay.RouteOverlay.BaseRouteOverlay;
import tianditu.com.R;
import tianditu.com.UiBase.BaseStack;
import tianditu.com.UiPoiSearch.PoiSearchMsg;
import tianditu.com.UiRoute.RouteResultNaviView;

/**
 * Handles clicks on its own panel views and on pop-menu items, and receives POI search results,
 * with only POI lists acted on.
 */
public class CtrlMapRouteNavi extends CtrlMapBase implements android.view.View.OnClickListener, 
    OnGetPoiResultListener
{
    /**
     * The three speed views are freeway tip rows, hidden in onCreateView and shown only when
     * guidance reports a tip count above zero.
     */
    private View mViewLead = null, mViewGuid = null, mViewSpeedUp = null, mViewSpeedCenter = null, mViewSpeedDown = null;
    private View mViewRetreat, mViewMenu;
    private TextView mTextNextRoadName, mTextDistToGoal, mTextPresent, mTextTurnDis, mTextTimeToGoal;
    private ImageView mImageDir;
    private Handler mHandler;
    private RouteNaviClick mClick = new RouteNaviClick();
    //条件搜索相关
    private CharSequence[] mMainCategory;
    /**
     * Last formatted distance and time to the goal, cached by the handler so the route list view
     * opened from onClick can show the same values.
     */
    public String strDistToGoal = "";
    public String strTimeToGoal = ""; 
    /**
     * setRoute assigns the same route to both fields; mRoute supplies the end name for the route
     * list and mRouteBack is passed back when the user confirms quitting.
     */
    public RouteResult mRoute = null; 
    public RouteResult mRouteBack = null;
    private PoiSearch mPoiSearch = null;
    /**
     * True while the whole-route view is shown; during that time the handler leaves mTextPresent
     * showing the continue label instead of the road name.
     */
    private boolean isShowAll = false;
    //等待对话框
    private CtrlDialog mDlgProgress = null;
    private OnRouteNaviListener mListener;
    /**
     * The pop-menu currently open, replaced each time showWindowMenu or showWindowPoi builds a new
     * one.
     */
    public CtrlPopMenu mWindowManager = null;
    public View mShowView = null;
    /**
     * True while the navigation menu is open, so onCancel closes the menu instead of asking to
     * quit.
     */
    public boolean mBackRouteView = false;
    /**
     * Cleared by the show-all item so that closing the menu does not lock the map again; the
     * shrink callback sets it back to true.
     */
    public boolean mLockFlag = true;

    //定义导航类型
    public int[] mDirections = new int[] { R.drawable.guid_crossing_uturn, R.drawable.guid_crossing_rightdown,
            R.drawable.guid_crossing_rightup, R.drawable.guid_crossing_right, R.drawable.guid_crossing_up,
            R.drawable.guid_crossing_leftdown, R.drawable.guid_crossing_leftup, R.drawable.guid_crossing_left,
            R.drawable.guid_ring_uturn, R.drawable.guid_ring_rightdown, R.drawable.guid_ring_rightup,
            R.drawable.guid_ring_right, R.drawable.guid_ring_up, R.drawable.guid_ring_leftdown,
            R.drawable.guid_ring_leftup, R.drawable.guid_ring_left, };
    
    /**一次搜索范围**/
    final static int firstSearchDistance = 1000;
    /**二次搜索范围**/
    final static int secondSearchDistance = 5000;
    
    /**
     * Looks up every panel widget, registers this object as click listener, resets icons and
     * texts, creates the POI search bound to this listener and builds the guidance handler. It
     * always returns true.
     */
    public boolean onCreateView(View view)
    {
        super.onCreateView(view);

        mViewLead = view.findViewById(R.id.layout_lead);
        mViewGuid = view.findViewById(R.id.layout_guid);
        // The freeway rows start hidden and only become visible through highWayVisible or
        // refreshHighWay.
        mViewSpeedUp  = view.findViewById(R.id.speed_up);mViewSpeedUp.setVisibility(View.GONE);
        mViewSpeedCenter  = view.findViewById(R.id.speed_center);mViewSpeedCenter.setVisibility(View.GONE);
        mViewSpeedDown  = view.findViewById(R.id.speed_down);mViewSpeedDown.setVisibility(View.GONE);
        //退出与现实出行选择内容
        mViewRetreat = mViewLead.findViewById(R.id.lead_btn_retreat);
        mViewRetreat.setOnClickListener(this);
        mViewMenu = mViewLead.findViewById(R.id.lead_btn_menu);
        mViewMenu.setOnClickListener(this);
        mTextPresent = (TextView) mViewLead.findViewById(R.id.lead_text_present);
        mTextPresent.setOnClickListener(this);
        //动态导航/方向图标与距离转向
        mImageDir = (ImageView) mViewGuid.findViewById(R.id.image_dir);
        mTextTurnDis = (TextView) mViewGuid.findViewById(R.id.text_nexttime);
        mTextNextRoadName = (TextView) mViewGuid.findViewById(R.id.text_next);
        mTextNextRoadName.setOnClickListener(this);
        ImageView img = (ImageView) mViewGuid.findViewById(R.id.image_list);
        img.setOnClickListener(this);
        mTextDistToGoal = (TextView) mViewGuid.findViewById(R.id.text_md);//距离终点米数
        mTextTimeToGoal = (TextView) mViewGuid.findViewById(R.id.text_sj);//时间

        // Blank texts and the default icon until the first guidance message arrives.
        mImageDir.setBackgroundResource(R.drawable.guid_crossing_up);
        mTextTurnDis.setText("");
        mTextNextRoadName.setText("");
        mTextDistToGoal.setText("");
        mTextTimeToGoal.setText("");
        mTextPresent.setText("");

        // poi搜索
        mPoiSearch = new PoiSearch(this);

        // Runs every widget update: what 1 carries a guidance Bundle from onNotifyGuidInfo, what 2
        // signals an automatic stop from onStopNavi.
        mHandler = new Handler() {

            @Override
            public void dispatchMessage(Message msg) {
                super.dispatchMessage(msg);
                switch (msg.what) {
                case 1:
                    // Guidance fields missing from the Bundle read as 0 or null, so a
                    // not-navigating message yields the default icon, "0m", "00:00" and hidden
                    // freeway rows.
                    refreshTrunImage(msg.getData().getInt("turntiptype"));
                    mTextTurnDis.setText(FormatDistance(msg.getData().getInt("disttoturn")));
                    mTextNextRoadName.setText(msg.getData().getString("nextroadname"));
                    strDistToGoal = FormatDistance(msg.getData().getInt("disttogoal"));
                    mTextDistToGoal.setText(strDistToGoal);
                    strTimeToGoal = FormatTime(msg.getData().getInt("timetogoal"));
                    mTextTimeToGoal.setText(strTimeToGoal);
                    // While show-all is active the current road name is skipped so the continue
                    // label stays visible.
                    if(!isShowAll) mTextPresent.setText(msg.getData().getString("name"));
                    // A tip count above zero first reveals that many rows and then fills them; a
                    // count of zero or less hides all three.
                    if (msg.getData().getInt("tip") > 0) {
                        highWayVisible(msg.getData().getInt("tip"));
                        refreshHighWay(msg.getData().getInt("tip"), msg.getData().getIntArray("arrfreewaytiptype"),
                                msg.getData().getIntArray("arrDistToFreewayTip"), msg.getData().getStringArray("arrfreewaytipname"));
                    } else {
                        highWayInvisible();
                    }
                    break;
                // An automatic stop removes the panel and calls the no-argument exit, without the
                // confirmation used for a manual quit.
                case 2:
                    onRemove();
                    if(mListener != null)
                        mListener.onRouteNavExit();
                    break;
                default:break;
                }
            }

        };

        setPanelVisibility(View.VISIBLE);
        return true;
    }
    
    public void setRouteListener(OnRouteNaviListener l)
    {
        mListener = l;
    }
    
    /**
     * Stores the route and registers the navigation listener whose callbacks post to mHandler; it
     * needs mMapView and mHandler set, so it belongs after onCreateView.
     */
    public void setRoute(RouteResult route)
    {
        mRouteBack = route;
        mRoute = route;
        mMapView.getMapNavigation().setMapNavigationListener(new MapNavigation.OnMapNavigationListener() {

            @Override
            public void onStopNavi(boolean bAuto) {
                // Only a stop with bAuto true posts the exit message; a stop made through quitNavi
                // notifies the listener directly.
                if(bAuto) {
                    Message message = new Message();
                    message.what = 2;
                    mHandler.sendMessage(message);
                }
            }

            @Override
            public void onStartNavi() {

            }

            @Override
            public void onNotifyGuidInfo(AndroidJni.NvGuideInfo guideinfo) {
                Message message = new Message();
                Bundle bundle = new Bundle();
                MapNavigation navi = mMapView.getMapNavigation();
                boolean b = navi.isNaving();
                // When navigation is not running only an empty name is sent, so the handler clears
                // the road text and falls back to defaults for the other fields.
                if (false == b) {
                    bundle.putString("name", "");
                    message.setData(bundle);
                    message.what = 1;
                } else {
                    // Without a GPS fix the road slot shows a locating message instead of the
                    // current road name.
                    boolean bGpsOk = navi.hasGPS();
                    if(bGpsOk)
                        bundle.putString("name", guideinfo.m_strCurRoadName);
                    else
                        bundle.putString("name", m_Context.getString(R.string.navi_gps_locating));
                    bundle.putString("nextroadname", guideinfo.m_strNextRoadName);
                    bundle.putInt("disttogoal", guideinfo.m_nDistToGoal);
                    bundle.putInt("timetogoal", guideinfo.m_nTimeToGoal);
                    bundle.putInt("turntiptype", guideinfo.m_nTurnTipType);
                    bundle.putInt("disttoturn", guideinfo.m_nDistToTurn);
                    // The tip count is stored under two keys; the handler reads only "tip".
                    bundle.putInt("tip", guideinfo.m_nCountFreewayTip);
                    bundle.putInt("countfreewaytip", guideinfo.m_nCountFreewayTip);
                    bundle.putIntArray("arrfreewaytiptype", guideinfo.m_arrFreewayTipType);
                    bundle.putIntArray("arrDistToFreewayTip", guideinfo.m_arrDistToFreewayTip);
                    bundle.putStringArray("arrfreewaytipname", guideinfo.m_arrFreewayTipName);
                    message.setData(bundle);
                    message.what = 1;
                }
                mHandler.sendMessage(message);
            }

            @Override
            public void onDynamicRoutePlanning() {
            }});
    }

    /**
     * Asks for confirmation first; on OK it stops navigation, removes the panel and hands
     * mRouteBack to the listener. The cancel button has no listener attached.
     */
    public void quitNavi() {
        DialogInterface.OnClickListener listenerOK = new DialogInterface.OnClickListener(){

            @Override
            public void onClick(DialogInterface dialog, int which) {
                mMapView.getMapNavigation().stopNavi();
                onRemove();
                if(mListener != null)
                    mListener.onRouteNavExit(mRouteBack);
            }};
        
        CtrlDialog dialog = new CtrlDialog(m_Context);
        dialog.setTitle(R.string.app_name_tips);
        dialog.setMessage(R.string.navi_stopnavi_tips);
        dialog.setPositiveButton(R.string.ok, listenerOK);
        dialog.setNegativeButton(R.string.cancel, null);
        dialog.show();
    }
    
    @Override
    public boolean hasOverlay() {
        return getOverlay() != null;
    }
    
    /**
     * Always returns null, so hasOverlay is false and onRemove only invalidates the map.
     */
    @Override
    public Overlay getOverlay() {
        
        return null;
    }
    
    @Override
    public void onRemove() {
        // The cast of a null reference succeeds, and the null check then skips overlay removal.
        BaseRouteOverlay overlay = (BaseRouteOverlay) getOverlay();
        if (overlay != null) {
            MapView mapView = overlay.getMapView();
            mapView.removeOverlay(overlay);
        }
        mMapView.invalidate();
    }
    
    /**
     * While navigating, an open menu is closed, otherwise the quit confirmation is shown; when not
     * navigating the panel is removed and the listener told at once. It always returns true, so
     * the cancel is treated as handled.
     */
    @Override
    public boolean onCancel() {
        if(mMapView.getMapNavigation().isNaving()) {
            if(mBackRouteView) {
                if(mWindowManager != null)
                    mWindowManager.endanim();
                mBackRouteView = false;
            } else {
                quitNavi();
            }
        } else  {
            onRemove();
            if(mListener != null)
                mListener.onRouteNavExit();
        }
        return true;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.image_dir:
            break;
        case R.id.text_next:
        // Opens the route list view with the cached goal distance and time and the route's end
        // name, then removes this panel; setRoute must have been called, because mRoute is
        // dereferenced.
        case R.id.image_list:{
            RouteResultNaviView view = (RouteResultNaviView) BaseStack
                .CreateViewAndAddView(RouteResultNaviView.class, R.layout.route_result_navi);
            view.setToGoalText(strDistToGoal, strTimeToGoal);
            view.setendStrName(mRoute.getRoutePath().getEnd().mStrName);
                BaseStack.SetContentView(view);
                onRemove();
            }
            break;
        case R.id.lead_btn_retreat:{
                quitNavi();
            }
            break;
        // Tapping the present-road text only has an effect in show-all mode: it returns to zoom 17
        // with car-up display and the map locked to the vehicle.
        case R.id.lead_text_present:{
                if(isShowAll) {
                    isShowAll = false;
                    mMapView.getController().setZoom(17);
                    mMapView.getMapNavigation().SetCarUp(true);
                    mMapView.getMapNavigation().setLockFlag(true);
                    // location
                    UiMap uimap = (UiMap) BaseStack.IsExistBaseView(R.layout.map);
                    uimap.UpdateLocationOverlay();
                }
            }
            break;
        // Opening the menu sets mBackRouteView so a back press closes the menu before it can
        // prompt to quit.
        case R.id.lead_btn_menu:{
                mBackRouteView = true;
                showWindowMenu();
            }
            break;
        // Show all clears mLockFlag before closing the menu, so onPopMenuShrink leaves the map
        // unlocked while the whole route is displayed.
        case R.id.popmenu_item0:{
                mBackRouteView = false;
                mLockFlag = false;
                if(mWindowManager != null) {
                    mWindowManager.setSlidingEnd(false);
                    mWindowManager.endanim();
                }
                isShowAll = true;
                mTextPresent.setText(R.string.navi_contineu);
                naviShowAll();
            }
            break;
        // The POI menu replaces the navigation menu: the current one is closed before
        // showWindowPoi builds a new one.
        case R.id.popmenu_item1:{
            if(mWindowManager != null) {
                mWindowManager.setSlidingEnd(false);
                mWindowManager.endanim();
            }
            showWindowPoi();
        }
        break;
        default:super.onClick(v); break;
        }
    }
    
    /**
     * Fits the map to the route's bounding box from the navigation object, then refreshes the
     * location overlay of the map view on the stack.
     */
    public void naviShowAll() {
        MapNavigation navi = mMapView.getMapNavigation();
        GeoBound bound = navi.getRouteBound();
        setMapBound(bound);
        // location
        UiMap uimap = (UiMap) BaseStack.IsExistBaseView(R.layout.map);
        uimap.UpdateLocationOverlay();
    }

    /**
     * Fills the popup's list with category cells three to a row, taking labels and top icons from
     * two parallel resource arrays. With seven categories there are three rows, and the last row
     * holds one visible cell and two invisible ones, so every cell keeps the same weighted width.
     */
    public void initPoiGrid(View mview) {
        ViewGroup view = (ViewGroup) mview.findViewById(R.id.popmenu_list);
        Button button = (Button) mview.findViewById(R.id.popmenu_cancel);
        button.setOnClickListener(mClick);
        if (view != null) {
            view.removeAllViews();
        }

        mMainCategory = m_Context.getResources().getTextArray(R.array.array_around_poi_search_name);
        // The drawable array is a TypedArray and is recycled once all rows are built.
        TypedArray arrDrawableID = m_Context.getResources().obtainTypedArray(R.array.array_around_poi_search_id);

        int lineCount = 3;
        int size = mMainCategory.length;
        View.OnClickListener listener = new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                if (mWindowManager != null) {
                    mWindowManager.endanim();
                }

                // The cell's label is the search keyword, searched within secondSearchDistance
                // (5000) of the map centre.
                TextView textView = (TextView) v;
                String key = textView.getText().toString();
                startAroundSearch(key, secondSearchDistance);
            }
        };
        int i = 0;
        int lineMarginTop = m_Context.getResources().getDimensionPixelSize(R.dimen.category_margin);
        int drawablePadding = m_Context.getResources().getDimensionPixelSize(R.dimen.category_drawablePadding);
        while (i < size) {
            LinearLayout ll = new LinearLayout(m_Context);
            ll.setOrientation(LinearLayout.HORIZONTAL);
            for (int line = 0; line < lineCount; line++, i++) {
                TextView textView = new TextView(m_Context);

                if (i < size) {
                    textView.setText(mMainCategory[i]);
                    textView.setCompoundDrawablesWithIntrinsicBounds(null, arrDrawableID.getDrawable(i), null, null);
                } else {
                    textView.setVisibility(View.INVISIBLE);
                }
                textView.setTextAppearance(m_Context, R.style.tdtCategoryButton);
                textView.setCompoundDrawablePadding(drawablePadding);
                textView.setGravity(Gravity.CENTER);
                textView.setOnClickListener(listener);
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,LinearLayout.LayoutParams.WRAP_CONTENT, 1);
                ll.addView(textView, params);
            }
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,LinearLayout.LayoutParams.WRAP_CONTENT);
            // After the first row i is 3, so 3 > 3 is false and only the second and later rows get
            // a top margin.
            if (i > lineCount) {
                params.topMargin = lineMarginTop;
            }
            view.addView(ll, params);
        }
        arrDrawableID.recycle();
    }
    
    /**
     * An empty key or a missing map centre starts nothing; otherwise it searches around the centre
     * and shows a progress dialog whose cancel button cancels the search.
     */
    public void startAroundSearch(String key, int distance) {
        if (key.length() > 0) {
            GeoPoint pt = mMapView.getMapCenter();
            if (pt == null)
                return;
            SearchPOIParams mParams = new SearchPOIParams();
            mParams.setSearchAround(key, pt, distance, mMapView);
            if (mPoiSearch != null) {
                mPoiSearch.startSearch(mParams, 10);
                // 显示等待对话框
                DialogInterface.OnClickListener listenerCancel = new DialogInterface.OnClickListener() {
                    // 取消后中止查询
                    public void onClick(DialogInterface dialog, int id) {
                        if (mPoiSearch != null)
                            mPoiSearch.cancelSearch();
                    }
                };
                mDlgProgress = new CtrlDialog(m_Context);
                mDlgProgress.setTitle(R.string.search_tips);
                mDlgProgress.setProgressView(listenerCancel);
                mDlgProgress.show();
            }

        }
    }

    /**
     * Under 1000 the value is shown in whole metres, for example 850 gives "850m". From 1000 up to
     * 99999 it is kilometres with one decimal, so 12345 gives "12.3km". From 100000 it is whole
     * kilometres by integer division, so 150000 gives "150km". The default locale may change the
     * decimal separator.
     */
    public String FormatDistance(int nDistToTurn) {
        String strDis;
        if (nDistToTurn < 1000) {
            strDis = String.format(Locale.getDefault(), "%dm", nDistToTurn);
            return strDis;
        }

        if (nDistToTurn >= 1000 && nDistToTurn < 100000) {
            strDis = String.format(Locale.getDefault(), "%.1fkm", ((float) nDistToTurn / 1000));
            return strDis;
        }
        strDis = String.format(Locale.getDefault(), "%dkm", nDistToTurn / 1000);
        return strDis;
    }

    /**
     * Converts seconds to hours and minutes and drops the leftover seconds: 3725 gives 1 hour and
     * 125 / 60 = 2 minutes, so "01:02".
     */
    public String FormatTime(int nTime) {
        int nhour = nTime / 3600;
        int nmin = (nTime % 3600) / 60;

        String strTime = String.format(Locale.getDefault(), "%02d:%02d", nhour, nmin);
        return strTime;
    }
    
    /**
     * Codes 721 to 728 pick among the first eight icons, and codes 1721 to 1728 pick the same
     * positions plus eight (for example 721 gives 7 and 1721 gives 15). Any other code shows index
     * 4.
     */
    public void refreshTrunImage(int type) {
        switch (type) {
        case 721:
            mImageDir.setBackgroundResource(mDirections[7]);
            break;
        case 722:
            mImageDir.setBackgroundResource(mDirections[3]);
            break;
        case 723:
            mImageDir.setBackgroundResource(mDirections[6]);
            break;
        case 724:
            mImageDir.setBackgroundResource(mDirections[2]);
            break;
        case 725:
            mImageDir.setBackgroundResource(mDirections[5]);
            break;
        case 726:
            mImageDir.setBackgroundResource(mDirections[1]);
            break;
        case 727:
            mImageDir.setBackgroundResource(mDirections[4]);
            break;
        case 728:
            mImageDir.setBackgroundResource(mDirections[0]);
            break;
        case 1721:
            mImageDir.setBackgroundResource(mDirections[15]);
            break;
        case 1722:
            mImageDir.setBackgroundResource(mDirections[11]);
            break;
        case 1723:
            mImageDir.setBackgroundResource(mDirections[14]);
            break;
        case 1724:
            mImageDir.setBackgroundResource(mDirections[10]);
            break;
        case 1725:
            mImageDir.setBackgroundResource(mDirections[13]);
            break;
        case 1726:
            mImageDir.setBackgroundResource(mDirections[9]);
            break;
        case 1727:
            mImageDir.setBackgroundResource(mDirections[12]);
            break;
        case 1728:
            mImageDir.setBackgroundResource(mDirections[8]);
            break;
        default:
            mImageDir.setBackgroundResource(mDirections[4]);
            break;
        }

    }

    // 高速辅助提示
    public void highWayVisible(int num) {
        // Rows are revealed cumulatively: a count of 1 shows the up row, 2 adds the centre row and
        // exactly 3 adds the down row. Rows already visible are not hidden again.
        if (num >= 1)
            mViewSpeedUp.setVisibility(View.VISIBLE);
        if (num >= 2)
            mViewSpeedCenter.setVisibility(View.VISIBLE);
        if (num == 3)
            mViewSpeedDown.setVisibility(View.VISIBLE);
    }

    /**
     * The null checks let this run even if the rows were never looked up.
     */
    public void highWayInvisible() {
        if(mViewSpeedUp != null)
            mViewSpeedUp.setVisibility(View.GONE);
        if(mViewSpeedCenter != null)
            mViewSpeedCenter.setVisibility(View.GONE);
        if(mViewSpeedDown != null)
            mViewSpeedDown.setVisibility(View.GONE);
    }

    /**
     * Entry 0 of the arrays goes to the lowest visible row and later entries go to rows above it;
     * for tip 3 that is down←0, centre←1, up←2. Each array needs at least tip entries, and tip
     * values other than 1 to 3 change nothing.
     */
    public void refreshHighWay(int tip, int[] arrfreewaytiptype, int[] arrDistToFreewayTip, String[] arrfreewaytipname) {
        if (tip == 1) {
            mViewSpeedCenter.setVisibility(View.GONE);
            mViewSpeedDown.setVisibility(View.GONE);
            refreshHighWayItem(mViewSpeedUp, 0, arrfreewaytiptype, arrDistToFreewayTip, arrfreewaytipname);
        }
        if (tip == 2) {
            mViewSpeedCenter.setVisibility(View.VISIBLE);
            mViewSpeedDown.setVisibility(View.GONE);
            refreshHighWayItem(mViewSpeedCenter, 0, arrfreewaytiptype, arrDistToFreewayTip, arrfreewaytipname);
            refreshHighWayItem(mViewSpeedUp, 1, arrfreewaytiptype, arrDistToFreewayTip, arrfreewaytipname);
        }
        if (tip == 3) {
            mViewSpeedDown.setVisibility(View.VISIBLE);
            refreshHighWayItem(mViewSpeedDown, 0, arrfreewaytiptype, arrDistToFreewayTip, arrfreewaytipname);
            refreshHighWayItem(mViewSpeedCenter, 1, arrfreewaytiptype, arrDistToFreewayTip, arrfreewaytipname);
            refreshHighWayItem(mViewSpeedUp, 2, arrfreewaytiptype, arrDistToFreewayTip, arrfreewaytipname);
        }
    }

    /**
     * Sets the icon from the tip type and shows the supplied name when it is non-null and
     * non-empty, otherwise a default label by type (types 0 and 2 share the exit label). Then it
     * shows the distance through FormatDistance. With an empty name and a type outside 0 to 2, the
     * previous name text stays.
     */
    public void refreshHighWayItem(View mView, int num, int[] arrfreewaytiptype, int[] arrDistToFreewayTip,
            String[] arrfreewaytipname) {
        ImageView mSpeedLeft = (ImageView) mView.findViewById(R.id.speed_left);
        TextView mSpeedName = (TextView) mView.findViewById(R.id.speed_name);
        TextView mSPeedTime = (TextView) mView.findViewById(R.id.speed_time);

        refreshFreewayTipType(arrfreewaytiptype[num], mSpeedLeft);
        if (arrfreewaytipname[num] != null&&arrfreewaytipname[num]!=""&&!arrfreewaytipname[num].equals( "")) {
            mSpeedName.setText(arrfreewaytipname[num]);
        } else if (arrfreewaytiptype[num] == 0) {
            mSpeedName.setText(R.string.navi_tips_freeway_exit);
        } else if (arrfreewaytiptype[num] == 1) {
            mSpeedName.setText(R.string.navi_tips_freeway_service);
        } else if (arrfreewaytiptype[num] == 2) {
            mSpeedName.setText(R.string.navi_tips_freeway_exit);
        }
        mSPeedTime.setText(FormatDistance(arrDistToFreewayTip[num]));
    }

    /**
     * Types 0 and 2 both use the exit drawable; any other type leaves the current background
     * unchanged.
     */
    public void refreshFreewayTipType(int type, ImageView iv) {
        switch (type) {
        case 0:
            iv.setBackgroundResource(R.drawable.guidhightway_exit);
            break;
        case 1:
            iv.setBackgroundResource(R.drawable.guidhightway_service);
            break;
        case 2:
            iv.setBackgroundResource(R.drawable.guidhightway_exit);
            break;
        }
    }
    
    /**
     * Always dismisses the progress dialog first, then returns true when the error handler reports
     * an error or when the result count is zero (after showing a no-result dialog). It returns
     * false only for a non-empty result without an error.
     */
    private boolean onPoiErrorTips(PoiSearch poiSearch, int error, int first) {
        boolean bOccur = false;

        // 关闭等待对话框
        if (mDlgProgress != null) {
            mDlgProgress.dismiss();
            mDlgProgress = null;
        }

        // 搜索出错,发起error提示
        if (PoiSearchMsg.errorMsg(poiSearch, m_Context, error))
            return true;

        // 检索结果为空
        if (first == 0) {
            bOccur = true;

            CtrlDialog dialog = new CtrlDialog(m_Context);
            dialog.setTitle(R.string.app_name_tips);
            dialog.setMessage(R.string.search_input_noresult);
            dialog.setPositiveButton(R.string.ok, null);
            dialog.show();
        }

        return bOccur;
    }
    
    /**
     * Forwards results only when onPoiErrorTips reports nothing, the list is non-null and the
     * count is positive; it calls mListener without a null check, so setRouteListener must have
     * been called.
     */
    public void OnGetPoiResultPois(PoiSearch poiSearch, int allCount, ArrayList<PoiInfo> poiInfo, PoiPrompt prompt, int error) {
        if (!onPoiErrorTips(poiSearch, error, allCount) && poiInfo != null && allCount > 0) {
            mListener.setAllPoiResult(poiSearch, allCount, poiInfo, prompt, error);
        }
    }

    /**
     * Only around-POI searches are started here, so bus line, city, area and suggestion results
     * are ignored.
     */
    @Override
    public void OnGetPoiResultBusLines(PoiSearch poiSearch, int allCount, ArrayList<LineInfo> busInfo, PoiPrompt prompt, int error) {
        
    }

    @Override
    public void OnGetPoiResultCitys(PoiSearch poiSearch, int allCount, PoiStatistics cityInfo, int errorcode) {
        
    }

    @Override
    public void OnGetPoiResultArea(PoiSearch poiSearch, PoiArea area, int errorcode) {
        
    }

    @Override
    public void OnGetPoiResultSuggest(PoiSearch poiSearch, PoiSuggest suggest, int errorcode) {
        
    }
    
    /**
     * Handler for the pop-menu cancel button: it closes the current menu with setSlidingEnd(true),
     * whereas the menu item paths pass false.
     */
    class RouteNaviClick implements android.view.View.OnClickListener {

        @Override
        public void onClick(View v) {
            if (mWindowManager != null) {
                mWindowManager.setSlidingEnd(true);
                mWindowManager.endanim();
            }
            switch (v.getId()) {

            }
        }
    }

    /**
     * Reads the lock state from the map navigation object, not from mLockFlag.
     */
    public boolean getLockFlag() {
        return mMapView.getMapNavigation().getLockFlag();
    }
    
    /**
     * Builds a new navigation menu each time and captures the lock flag at opening. On spread a
     * locked map is unlocked. On shrink the lock comes back only if it was on at opening and
     * mLockFlag is still true; after show all cleared mLockFlag the map stays unlocked and
     * mLockFlag is reset for the next time.
     */
    public void showWindowMenu() {

        LinearLayout routeNaviView = (LinearLayout) LayoutInflater.from(m_Context).inflate(R.layout.route_navi_menu, null);

        mWindowManager = new CtrlPopMenu(m_Main, routeNaviView);
        
        routeNaviView.setGravity(Gravity.BOTTOM);

        View mShowAll = routeNaviView.findViewById(R.id.popmenu_item0);
        mShowAll.setOnClickListener(this);

        View mSearch = routeNaviView.findViewById(R.id.popmenu_item1);
        mSearch.setOnClickListener(this);
        
        Button button = (Button) routeNaviView.findViewById(R.id.popmenu_cancel);
        button.setOnClickListener(mClick);

        // Captured once per menu, so each listener restores the state that held when its own menu
        // opened.
        final boolean oldFlag = mMapView.getMapNavigation().getLockFlag();
        CtrlPopMenu.OnCtrlWindowManagerListener listener = new CtrlPopMenu.OnCtrlWindowManagerListener() {

            @Override
            public void onPopMenuSpread() {
                if (oldFlag)
                    mMapView.getMapNavigation().setLockFlag(false);
            }

            @Override
            public void onPopMenuShrink() {
            mBackRouteView = false;
            if (oldFlag && mLockFlag)
                    mMapView.getMapNavigation().setLockFlag(oldFlag);
                else 
                    mLockFlag = true;
            }
        };
        mWindowManager.setManagerListener(listener);
        mWindowManager.startAnim(routeNaviView);
    }

    /**
     * Builds the nearby category grid in a new pop-menu. On spread a locked map is unlocked. On
     * shrink the lock is switched on only when it was off at opening; when it was on at opening
     * the unlocked state from spread is left as it is.
     */
    public void showWindowPoi() {

        LinearLayout routePoiView = (LinearLayout) LayoutInflater.from(m_Context)
                .inflate(R.layout.route_navi_nearby_poi, null);
        routePoiView.setGravity(Gravity.BOTTOM);
        initPoiGrid(routePoiView);

        mWindowManager = new CtrlPopMenu(m_Main, routePoiView);
        final boolean oldFlag = mMapView.getMapNavigation().getLockFlag();
        CtrlPopMenu.OnCtrlWindowManagerListener listener = new CtrlPopMenu.OnCtrlWindowManagerListener() {

            @Override
            public void onPopMenuSpread() {
                if (oldFlag)
                    mMapView.getMapNavigation().setLockFlag(false);
            }

            @Override
            public void onPopMenuShrink() {
                mBackRouteView = false;
                if(!oldFlag)
                    mMapView.getMapNavigation().setLockFlag(!(oldFlag));
            }
        };
        mWindowManager.setManagerListener(listener);
        mWindowManager.startAnim(routePoiView);
    }
    
    
    /**
     * The no-argument exit comes from an automatic stop or from cancelling while not navigating,
     * and the route variant comes after the user confirms quitting. setAllPoiResult receives
     * non-empty nearby POI results.
     */
    public interface OnRouteNaviListener
    {
        public void onRouteNavExit();
        
        public void onRouteNavExit(RouteResult route);
        
        public void setAllPoiResult(PoiSearch poiSearch, int allCount, ArrayList<PoiInfo> poiInfo, PoiPrompt prompt, int error);
    }
}
