/*
 * Shows one planned bus route on the map and lets the user open its details, step through its
 * sections or re-plan the same trip by car. showRouteBus fills the bottom panel with the route
 * summary and draws the route through a BusRouteOverlay that is created once and reused. Panel
 * buttons and taps on that overlay are passed to the CtrlMapRouteBusListener as section requests.
 * The car tab starts an asynchronous drive search behind a progress dialog, and onGetRouteResult
 * swaps in a new UiMap that shows the drive route. setBusResult must be called before the section
 * button, the car tab or an overlay tap is used, since those paths read mBusResult without a null
 * check.
 */
package tianditu.com.UiMap;

import android.content.DialogInterface;
import android.graphics.Point;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;

import com.fenvalio.android.maps.MapView;
import com.fenvalio.android.maps.Overlay;
import com.fenvalio.engine.BusRoutPlan.BusResult;
import com.fenvalio.engine.BusRoutPlan.LineStruct;
import com.fenvalio.engine.BusRoutPlan.RoutePathBus;
import com.fenvalio.engine.BusUuidSearch.LineDetail;
import com.fenvalio.engine.RouteInfo.RouteSummaryInfo;
import com.fenvalio.engine.RoutePlan.RoutePathDrive;
import com.fenvalio.engine.RoutePlan.RouteProtocol;
import com.fenvalio.engine.RoutePlan.RouteResult;

import tianditu.com.CtrlBase.CtrlDialog;
import tianditu.com.Overlay.RouteOverlay.BaseRouteOverlay;
import tianditu.com.Overlay.RouteOverlay.BusRouteOverlay;
import tianditu.com.R;
import tianditu.com.UiBase.BaseStack;
import tianditu.com.UiRoute.RouteMsg;
import tianditu.com.UiRoute.TranslateResultDetailGroup;

/**
 * Listens to both its own buttons and the drive search that the car tab starts, so the search
 * result comes back to onGetRouteResult on this object.
 */
public class CtrlMapBusPreview extends CtrlMapBase implements View.OnClickListener,
        RouteProtocol.OnGetRouteResultListener {

    /**
     * The section index passed to onRoutePreviewSection is 0 from the panel's section button and
     * the overlay's focus ID from a tap on the route.
     */
    public interface CtrlMapRouteBusListener {
        void onRoutePreviewSection(RoutePathBus routePathBus, LineStruct lineStruct, int selectIndex);

        void onCtrlMapRouteBusExit(CtrlMapBusPreview ctrlBusPreView);
    }

    private CtrlMapRouteBusListener mListener;

    private Button mBtnLeft = null;
    private ImageButton mImageBus = null;
    private ImageButton mImageCar = null;
    /**
     * Set by showRouteBus and forwarded to the listener with every section request, so it stays
     * null until a route has been shown.
     */
    private LineStruct mLineResult = null;
    private BusResult mBusResult = null;
    /**
     * Index handed to the detail view together with mBusResult when the detail button is pressed.
     */
    private int position = 0;
    /**
     * Null means no route is drawn; hasOverlay, getOverlay and onRemove all key off this field.
     */
    protected BusRouteOverlay mBusRouteOverlay = null;
    /**
     * Progress dialog shown while a drive search runs; onGetRouteResult dismisses it and clears
     * the field.
     */
    private CtrlDialog mHintDlg = null;
    /**
     * Kept so the progress dialog's cancel button can cancel the search that is still running.
     */
    private RouteProtocol mDriveRoute = null;

    public boolean onCreateView(View v) {
        super.onCreateView(v);

        // 底部区域
        View panel = v.findViewById(R.id.layout_panel);
        mPanel = new CtrlBottomPanel(panel, m_Context);
        mPanel.setLeftBtn(R.string.route_panel_detail, R.drawable.icon_detail_info_xml, this);
        mPanel.setRightBtn(R.string.route_panel_section, R.drawable.icon_detail_section_xml, this);
        mPanel.setTitle("");
        mPanel.setPanelOnClickListener(this);

        // 上部区域
        mBtnLeft = (Button) v.findViewById(R.id.btn_left);
        mBtnLeft.setOnClickListener(this);

        mImageBus = (ImageButton) v.findViewById(R.id.tab_btn_bus);
        mImageBus.setOnClickListener(this);

        mImageCar = (ImageButton) v.findViewById(R.id.tab_btn_car);
        mImageCar.setOnClickListener(this);

        // The bus tab starts selected because the route on screen is a bus route.
        mImageBus.setSelected(true);
        mImageCar.setSelected(false);

        setPanelVisibility(View.VISIBLE);

        return true;
    }

    public void setRouteListener(CtrlMapRouteBusListener listener) {
        mListener = listener;
    }

    public boolean hasOverlay() {
        return (getOverlay() != null);
    }

    public Overlay getOverlay() {
        return (mBusRouteOverlay != null) ? mBusRouteOverlay : null;
    }

    public void onRemove() {
        // 判断是否已显示
        BaseRouteOverlay ovly = (BaseRouteOverlay) getOverlay();
        if (ovly == null) {
            return;
        }

        MapView mapView = ovly.getMapView();
        if (mBusRouteOverlay != null) {
            mapView.removeOverlay(mBusRouteOverlay);
            mBusRouteOverlay = null;
        }
    }

    @Override
    public boolean onCancel() {
        // Removes the route before the listener is told, so the listener sees a map with no bus
        // overlay left; the result is true even when nothing was drawn.
        onRemove();
        if (mListener != null) {
            mListener.onCtrlMapRouteBusExit(this);
        }

        return true;
    }

    public void setBusResult(BusResult result) {
        mBusResult = result;
    }


    public void setPosition(int index) {
        position = index;
    }

    /**
     * Takes the panel title from the summary's route description and the subtitle from the line's
     * own summary text. The overlay is added to the map on the first call only, and later calls
     * just reset its route, line and selected index.
     */
    public void showRouteBus(MapView mapView, RoutePathBus routePath, LineStruct ls, int selectIndex) {
        mLineResult = ls;
        RouteSummaryInfo summary = ls.getSummary();
        String routeSummary = summary.getRouteDescript();
        mPanel.setTitle(routeSummary);

        routeSummary = ls.getSummaryInfo();

        mPanel.setSubtitle(routeSummary);

        if (null == mBusRouteOverlay) {
            mBusRouteOverlay = new BusRouteOverlay(mapView);
            mapView.addOverlay(mBusRouteOverlay);
        }

        mBusRouteOverlay.setBusRoute(routePath, ls, selectIndex);
        // postInvalidate queues a redraw so the new route and selection appear.
        mapView.postInvalidate();

    }

    public void showBusLine(MapView mapView, LineDetail line, int index) {
        mapView.postInvalidate();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_left:
                onCancel();
                break;
            case R.id.panel_btn_left:
                // The detail view is pushed onto BaseStack and made current, and it receives the
                // whole result plus the stored position.
                TranslateResultDetailGroup mDetailView = (TranslateResultDetailGroup) BaseStack
                        .CreateView(TranslateResultDetailGroup.class, R.layout.translate_result_detail);

                mDetailView.setBusDetail(mBusResult, position);
                BaseStack.AddView(mDetailView);
                BaseStack.SetContentView(mDetailView);
                break;
            case R.id.panel_btn_right:
                if (mListener != null) {
                    // The section button always starts the walk-through at section 0.
                    mListener.onRoutePreviewSection(mBusResult.getRoutePath(), mLineResult, 0);
                }
                break;
            case R.id.tab_btn_bus:
                mImageBus.setSelected(true);
                mImageCar.setSelected(false);
                break;
            case R.id.tab_btn_car:
                mImageBus.setSelected(false);
                mImageCar.setSelected(true);
                //此处生成驾车路线规划
                DialogInterface.OnClickListener cancelListener = new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (mDriveRoute != null) {
                            mDriveRoute.cancelSearch();
                        }
                    }
                };
                mHintDlg = new CtrlDialog(m_Context);
                mHintDlg.setTitle(R.string.route_getting_msg);
                mHintDlg.setProgressView(cancelListener);
                mHintDlg.show();
                RoutePathDrive pathDrive = new RoutePathDrive();
                pathDrive.setRouteType(0);
                // The drive plan reuses the bus route's start and end, so both modes cover the
                // same trip.
                pathDrive.setStart(mBusResult.getRoutePath().getStart());
                pathDrive.setEnd(mBusResult.getRoutePath().getEnd());
                // Passing this routes the finished search to onGetRouteResult.
                mDriveRoute = new RouteProtocol(this);
                mDriveRoute.startRoute(pathDrive);
                break;
            default:
                super.onClick(v);
        }
    }

    @Override
    public boolean onTouchOverlayUp(MapView mapView, Point pt, Overlay overlay) {
        boolean res = false;
        // Only taps on this control's own overlay are handled; the overlay's focus ID names the
        // section the user touched.
        if (mBusRouteOverlay == overlay) {
            if (mListener != null) {
                int focus = mBusRouteOverlay.getFocusID();
                mListener.onRoutePreviewSection(mBusResult.getRoutePath(), mLineResult, focus);
            }

            res = true;
        }

        return res;
    }

    @Override
    public void onGetRouteResult(RouteProtocol route, RouteResult ret, int error) {
        // The dialog is dismissed before the result is checked, so it closes on both success and
        // error.
        if (mHintDlg != null) {
            mHintDlg.dismiss();
            mHintDlg = null;
        }
        // RouteMsg.errorMsg returns true when it reports an error, and in that case the current
        // view stays as it is.
        boolean bError = RouteMsg.errorMsg(route, m_Context, error);
        if (bError == false) {

            // 显示路径搜索结果
            BaseStack.RemoveLastView();

            UiMap uiMap = (UiMap) BaseStack.CreateDuplicateViewAndAddView(UiMap.class, R.layout.map);

            uiMap.showRouteDrive(ret);

        }

    }
}
