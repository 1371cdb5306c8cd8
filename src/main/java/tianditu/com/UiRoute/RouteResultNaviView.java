/*
 * Shows a list of road segments taken from the map's navigation object, with one extra footer row
 * marking the route's end. onCreateView asks the shared MapView's MapNavigation for
 * generateNoPassRoute and hands that list to RouteNaviSimpleAdapter. It keeps the footer's name
 * label in mTextStand so setendStrName can fill it in later. setToGoalText and setendStrName both
 * write to labels that stay null until onCreateView has run, so they must be called after it. The
 * left title button pops the view stack.
 */
package tianditu.com.UiRoute;

import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.fenvalio.android.maps.MapNavigation;
import com.fenvalio.android.maps.MapView;
import com.fenvalio.engine.RoutePlan.RoadStruct;

import java.util.ArrayList;

import tianditu.com.R;
import tianditu.com.UiBase.BaseStack;
import tianditu.com.UiBase.BaseView;
import tianditu.com.UiMap.UiMap;
import tianditu.com.UiRoute.Adapter.RouteNaviSimpleAdapter;

public class RouteResultNaviView extends BaseView implements android.view.View.OnClickListener {

	private RouteNaviSimpleAdapter 	mAdapter = null;
	private ListView				mListView = null;
	private View					mViewTitle = null;
	
	private ArrayList<RoadStruct>	mRoadStructList;

	private TextView 				mTextDistToGoal = null;
	private TextView 				mTextTimeToGoal = null;
	
	private TextView 				mTextStand = null;
	
	private Button					mBtnRouteQuit = null;

	private Button					mBtnRight = null;


	@Override
	public boolean onCreateView(View view) {
		super.onCreateView(view);
		MapView mapView = UiMap.getMapView();
		MapNavigation navi = mapView.getMapNavigation();
		// Fetched only while the view is being created; nothing else in this class reloads the
		// list.
		mRoadStructList = navi.generateNoPassRoute();

		//Title
		mViewTitle = view.findViewById(R.id.route_title);
		mBtnRight = (Button)mViewTitle.findViewById(R.id.btn_right);
		// INVISIBLE rather than GONE, so the button still takes up its space and the title layout
		// does not shift.
		mBtnRight.setVisibility(View.INVISIBLE);
		mTextDistToGoal = (TextView)view.findViewById(R.id.route_disttogoal);
		mTextTimeToGoal = (TextView)view.findViewById(R.id.route_timetoGoal);
		//Title Buttons
		mBtnRouteQuit = (Button)mViewTitle.findViewById(R.id.btn_left);
		mBtnRouteQuit.setOnClickListener(this);
		
		//list view
		mListView = (ListView)view.findViewById(R.id.route_listview);
		
		mAdapter = new RouteNaviSimpleAdapter(m_Main, mRoadStructList);
		
		// The footer is built from the same item layout, with the end-route icon and the sub-line
		// removed; only its name label is kept, in mTextStand.
		View v = View.inflate(m_Main, R.layout.route_result_navi_item, null);
		ImageView image = (ImageView)v.findViewById(R.id.item_image);
		mTextStand = (TextView)v.findViewById(R.id.item_name_stand);
		TextView textSub = (TextView)v.findViewById(R.id.item_name_sub);
		image.setBackgroundResource(R.drawable.little_route_end);
		textSub.setVisibility(View.GONE);
		// Added before setAdapter because older Android releases reject footers added after the
		// adapter has been set.
		mListView.addFooterView(v);
		mListView.setAdapter(mAdapter);

		
		return true;	
	}


	/**
	 * 设置底部描述
	 * @param strDistToGoal 到目的地距离
	 * @param strTimeToGoal 到目的地时间
	 */
	public void setToGoalText(String strDistToGoal, String strTimeToGoal){
		// Each label is the localized header string followed by the caller's value unchanged, e.g.
		// the distance header plus "12 km".
		String title = m_Context.getString(R.string.route_list_header_distance) + strDistToGoal;
		mTextDistToGoal.setText(title);
		title = m_Context.getString(R.string.route_list_header_time) + strTimeToGoal;
		mTextTimeToGoal.setText(title);
	}
	
	
	
	/**
	 *  设置列表末尾终点项的文字
	 * @param strDistToGoal 显示的文字
	 */
	public void setendStrName(String strDistToGoal){
		mTextStand.setText(strDistToGoal);
	}
	
	
	
	@Override
	public void onClick(View v){
		switch(v.getId()){
			case R.id.btn_left:{
				// The view returned by RemoveLastView is then shown as the content.
				BaseView baseView = BaseStack.RemoveLastView();
				BaseStack.SetContentView(baseView);
			}
			break;
		default:
			break;
		}
	}
}
