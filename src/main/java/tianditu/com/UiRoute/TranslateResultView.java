/*
 * Screen showing bus plans for one route, plus switches to re-plan. Preference buttons re-request
 * the bus route with line type 1, 2, 4 or 8 through BusProtocol; onGetBusRouteResult then selects
 * the matching button and reloads the list via setBusResult. The right button requests the
 * reversed path; the car tab builds a drive request from the same endpoints and, on success, opens
 * the map with it. Each request shows mHintDlg, which the callbacks dismiss. onCreateView must run
 * before setBusResult.
 */
package tianditu.com.UiRoute;

import android.content.DialogInterface;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.fenvalio.engine.BusRoutPlan.BusProtocol;
import com.fenvalio.engine.BusRoutPlan.BusResult;
import com.fenvalio.engine.RouteInfo.RoutePath;
import com.fenvalio.engine.RoutePlan.RoutePathDrive;
import com.fenvalio.engine.RoutePlan.RouteProtocol;
import com.fenvalio.engine.RoutePlan.RouteResult;

import tianditu.com.CtrlBase.CtrlDialog;
import tianditu.com.R;
import tianditu.com.UiBase.BaseStack;
import tianditu.com.UiBase.BaseView;
import tianditu.com.UiMap.UiMap;
import tianditu.com.UiRoute.Adapter.BusResultAdapter;

public class TranslateResultView extends BaseView implements View.OnClickListener, AdapterView.OnItemClickListener,
		RouteProtocol.OnGetRouteResultListener, BusProtocol.OnGetBusRouteResultListener {
	private BusResult mBusResult = null;
	/**
	 * Assigned together with mBusResult in setBusResult, and passed to the map preview on item
	 * click.
	 */
	private BusResult mBusResultCar = null;
	/**
	 * Created on the first bus request and reused; a later request cancels the one in flight
	 * first.
	 */
	private BusProtocol mBusRoute = null;
	private RouteProtocol mDriveRoute = null;
	
	private ImageButton mTabBus = null;
	private ImageButton mTabDrive = null;
	private TextView mRouteName = null;
	private ListView mListView = null;
	private BusResultAdapter mAdapter = null;
	private TextView mBtnFastest = null;
	private TextView mBtnLessChange = null;
	private TextView mBtnLessWalk = null;
	private TextView mBtnNotSubway = null;

	/**
	 * Only the latest progress dialog is kept; each request replaces the reference.
	 */
	private CtrlDialog mHintDlg = null;

	public TranslateResultView() {
		m_iLayoutID = R.layout.bus_result;
	}

	@Override
	public boolean onCreateView(View view) {
		super.onCreateView(view);

		Button btnLeft = (Button) m_View.findViewById(R.id.btn_left);
		btnLeft.setOnClickListener(this);
		Button btnRight = (Button) m_View.findViewById(R.id.btn_right);
		btnRight.setText(R.string.route_return);
		btnRight.setOnClickListener(this);
		
		mTabBus = (ImageButton) m_View.findViewById(R.id.tab_btn_bus);
		mTabBus.setOnClickListener(this);
		mTabBus.setSelected(true);
		mTabDrive = (ImageButton) m_View.findViewById(R.id.tab_btn_car);
		mTabDrive.setOnClickListener(this);

		mRouteName = (TextView)m_View.findViewById(R.id.text_tips);

		mListView = (ListView)m_View.findViewById(R.id.listview_route);
		mListView.setOnItemClickListener(this);

		mAdapter = new BusResultAdapter(m_Context);
		mListView.setAdapter(mAdapter);

		mBtnFastest = (TextView)m_View.findViewById(R.id.btn_fastest);
		mBtnFastest.setOnClickListener(this);
		
		mBtnLessChange = (TextView)m_View.findViewById(R.id.btn_lesschange);
		mBtnLessChange.setOnClickListener(this);
		
		mBtnLessWalk = (TextView)m_View.findViewById(R.id.btn_lesswalk);
		mBtnLessWalk.setOnClickListener(this);

		mBtnNotSubway = (TextView)m_View.findViewById(R.id.btn_notsubway);
		mBtnNotSubway.setOnClickListener(this);
		
		// Fastest is selected at first; the callback later selects whichever line type the result
		// actually has.
		setBtnSelected(mBtnFastest);

		return true;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_fastest: // 最快捷
			// The case comments name the line types 1, 2, 4 and 8. The button selection changes
			// only when the result arrives, and mBusResult must already be set.
			startBusRoute(mBusResult.getRoutePath(), 1);
			break;
		case R.id.btn_lesschange: // 少换乘
			startBusRoute(mBusResult.getRoutePath(), 2);
			break;
		case R.id.btn_lesswalk: // 少步行
			startBusRoute(mBusResult.getRoutePath(), 4);
			break;
		case R.id.btn_notsubway: // 不坐地铁
			startBusRoute(mBusResult.getRoutePath(), 8);
			break;

		case R.id.btn_left:
			// Pops the last view off the stack and shows the view it returns.
			BaseView view = BaseStack.RemoveLastView();
			BaseStack.SetContentView(view);
			break;
		case R.id.btn_right:
			// The reversed path keeps the current line type.
			RoutePath path = mBusResult.getRoutePath().getReurnedPath();
			startBusRoute(path, mBusResult.getRoutePath().getLineType());
			break;

		case R.id.tab_btn_car: // 驾车
			// Cancelling the progress dialog cancels the drive search.
			DialogInterface.OnClickListener cancel = new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					if( mDriveRoute != null ){
						mDriveRoute.cancelSearch();
					}
				}
			};
			mHintDlg = new CtrlDialog(m_Context);
			mHintDlg.setTitle(R.string.route_getting_msg);
			mHintDlg.setProgressView(cancel);
			mHintDlg.show();

			// 产生驾车路径规划
			RoutePathDrive path2 = new RoutePathDrive();
			// 路线类型
			path2.setRouteType(0);
			// 出发点
			path2.setStart(mBusResult.getRoutePath().getStart());
			// 目的点
			path2.setEnd(mBusResult.getRoutePath().getEnd());
			// 开始搜索
			mDriveRoute = new RouteProtocol(this);
			// A new RouteProtocol is created for each drive request, with this view as its
			// listener.
			mDriveRoute.startRoute(path2);

			break;
		default:
			break;
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
		// Opens a map view that previews plan number position of mBusResultCar.
		UiMap uiMap = (UiMap) BaseStack.CreateDuplicateViewAndAddView(UiMap.class, R.layout.map);
		uiMap.showBusPreview(mBusResultCar, position);
		BaseStack.SetContentView(uiMap);
    }
	
	///////////////////////////////////////////////////////////////////
	private void setBtnSelected(TextView btn) {
		mBtnFastest.setSelected(false);
		mBtnLessChange.setSelected(false);
		mBtnLessWalk.setSelected(false);
		mBtnNotSubway.setSelected(false);

		btn.setSelected(true);
	}

	/**
	 * Shows a cancellable progress dialog and then starts the search. An existing protocol has its
	 * pending search cancelled before the new request goes out.
	 */
	private void startBusRoute(final RoutePath path, final int lineType) {
		DialogInterface.OnClickListener cancel = new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				if( mBusRoute != null ){
					mBusRoute.cancelSearch();
				}
			}
		};
		mHintDlg = new CtrlDialog(m_Context);
		mHintDlg.setTitle(R.string.route_getting_msg);
		mHintDlg.setProgressView(cancel);
		mHintDlg.show();

		if( mBusRoute != null ){
			mBusRoute.cancelSearch();
		}else{
			mBusRoute = new BusProtocol(this);
		}
		mBusRoute.startBusRoute(path, lineType);
	}

	/**
	 * The list shows the plans that match the result's own line type. The not-subway button is
	 * enabled only when hasBusWab is true.
	 */
	public void setBusResult(BusResult result) {
		mBusResultCar = result;
		mBusResult = result;

		mRouteName.setText(result.getRoutePath().getRoutName());
		int type = result.getRoutePath().getLineType();
		mAdapter.setResult(result.getBusLine(type));
		mAdapter.notifyDataSetChanged();

		if( result.hasBusWab() == false ){
			mBtnNotSubway.setEnabled(false);
		}else{
			mBtnNotSubway.setEnabled(true);
		}
	}

	@Override
    public void onGetRouteResult(RouteProtocol protocol, RouteResult result, int error) {
		// The dialog is dismissed before the error check, so it also closes on failure.
		if( mHintDlg != null ){
			mHintDlg.dismiss();
			mHintDlg = null;
		}
		// errorMsg returns true once it has handled an error, and the method then stops.
		if( RouteMsg.errorMsg(protocol, m_Context, error) )
			return;
		
		// Drops the top view, then adds a map view that shows the drive result.
		BaseStack.RemoveLastView();
		UiMap uiMap = (UiMap) BaseStack.CreateDuplicateViewAndAddView(UiMap.class, R.layout.map);
		uiMap.showRouteDrive(result);
    }

	@Override
	public void onGetBusRouteResult(BusProtocol protocol, BusResult result, int resultCode, int error) {
		if( mHintDlg != null ){
			mHintDlg.dismiss();
			mHintDlg = null;
		}
		
		// On a handled error the shown list stays unchanged.
		if( TranslateMsg.errorMsg(protocol, m_Context, resultCode, error) )
			return;
		
    	// Only line types 1, 2, 4 and 8 update the screen; any other result is ignored.
    	switch (result.getRoutePath().getLineType()) {
		case 1:
    		setBtnSelected(mBtnFastest);
			setBusResult(result);
			break;
		case 2:
    		setBtnSelected(mBtnLessChange);
			setBusResult(result);
			break;
		case 4:
    		setBtnSelected(mBtnLessWalk);
			setBusResult(result);
			break;
		case 8:
    		setBtnSelected(mBtnNotSubway);
    		setBusResult(result);
			break;
		default:
			break;
		}
    }
}
