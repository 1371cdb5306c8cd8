/*
 * Screen for one bus or subway line: title, line name, path, first and last times, and a
 * scrollable station row, with back, map, share, feedback and favorite actions. onCreateView looks
 * up the widgets and creates the favorites store, and setLineDetail must be called after it
 * because it fills those widgets and builds the station items. The map button opens a UiMap for
 * the whole line with index -1, while tapping a station passes that station's index. The favorite
 * button toggles the saved state and swaps the icon, and OnDestroy ends the statistics model that
 * onCreateView started.
 */
package tianditu.com.UiBusLineDetail;

import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.fenvalio.engine.BusUuidSearch.LineDetail;

import java.util.Locale;

import tianditu.com.Engine.umeng.StatisticsModel;
import tianditu.com.R;
import tianditu.com.UiBase.BaseStack;
import tianditu.com.UiBase.BaseView;
import tianditu.com.UiBase.UtilActivity;
import tianditu.com.UiMap.UiMap;
import tianditu.com.UserData.Favorite.BusLine.FavoriteBusLineDetail;
import tianditu.com.settings.UiFeedback;

/**
 * 地铁或公交的搜索详细界面. 点右上角图标, 根据当前的mLineDetail显示地图.
 */
public class SearchBusDetail extends BaseView implements View.OnClickListener {
	/**
	 * 	界面布局
	 * */
	private TextView mTextTitle = null;		//标题
	private TextView mTextLineName = null;	//线路名称
	private TextView mTextLineInfo = null;	//线路描述
	private TextView mTextStart = null;		//开始时间
	private TextView mTextEnd = null;		//结束时间
	private CtrlBusPlatform mPlatform = null;	//(带滚动条的)站台布局
	private TextView mBtnFavorite; 			//收藏按钮
	
	private LineDetail mLineDetail = null;
	private FavoriteBusLineDetail mFileBusLine = null;
	
	public SearchBusDetail() {
		// The layout is chosen in the constructor; GetLayoutID exposes it.
		m_iLayoutID = R.layout.search_bus_detail;
	}

	@Override
	public boolean onCreateView(View view){
		//标题
		super.onCreateView(view);
		// super.onCreateView has already stored view in m_View, and every lookup below depends on
		// that.
		mTextTitle = (TextView)m_View.findViewById(R.id.text_title);

		//返回
		Button btnBack = (Button)m_View.findViewById(R.id.btn_left);
		btnBack.setText(R.string.back);
		btnBack.setOnClickListener(this);
		
		//查看地图
		Button btnMap = (Button)m_View.findViewById(R.id.btn_right);
		btnMap.setText(R.string.goto_map);
		btnMap.setOnClickListener(this);
		
		//线路名
		mTextLineName = (TextView)m_View.findViewById(R.id.platform_linename);
		
		//线路描述
		mTextLineInfo = (TextView)m_View.findViewById(R.id.platform_lineinfo);
		
		//开始时间
		mTextStart = (TextView)m_View.findViewById(R.id.platform_time_start);
		
		//结束时间
		mTextEnd = (TextView)m_View.findViewById(R.id.platform_time_end);
		
		//分享
		TextView btnShare = (TextView)m_View.findViewById(R.id.btn_share);
		btnShare.setOnClickListener(this);
		
		//反馈
		TextView btnFeedback = (TextView)m_View.findViewById(R.id.btn_feedback);
		btnFeedback.setOnClickListener(this);
		
		//收藏
		mBtnFavorite = (TextView)m_View.findViewById(R.id.btn_favorite);
		mBtnFavorite.setOnClickListener(this);
		
		//线路站台布局
		mPlatform = (CtrlBusPlatform)m_View.findViewById(R.id.layout_platform);
		
		// Used by the favorite button and by updateBtnFavorite to check, save and delete this
		// line.
		mFileBusLine = new FavoriteBusLineDetail(m_Context); //收藏对象
		
		//友盟分析
	  	StatisticsModel.onStartModel(m_Context, m_Context.getString(R.string.model_search_bus));
		return true;
		
	}

	/**
	 * Ends the statistics model with the same name string that onCreateView started, so the two
	 * calls pair up.
	 */
	@Override
	public void OnDestroy() {
		super.OnDestroy();
		
		 
		//友盟分析
	  	StatisticsModel.onEndModel(m_Context, m_Context.getString(R.string.model_search_bus));
		 
	}

	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.btn_left:{
			//返回上一界面
			BaseView view = BaseStack.RemoveLastView();
			BaseStack.SetContentView(view);
		}
		return;
		
		case R.id.btn_right:{
			//查看地图
			UiMap uiView = (UiMap)BaseStack.CreateDuplicateViewAndAddView(UiMap.class, R.layout.map);
			uiView.showBusLine(mLineDetail,-1);
			BaseStack.SetContentView(uiView);
		}
		return;
		
		case R.id.btn_share:{
			//分享信息
			String strTag = m_Context.getString(R.string.search_busline_sharecontent);
			String stationNames = "";
			//拼接公交站信息
			for(int i = 0, count = mLineDetail.getStationCount(); i < count; i++){
				stationNames = stationNames
								+ String.format(Locale.getDefault(), "%d.%s", i + 1, mLineDetail.getLineStation(i).mStationName);
				
				if(i != count - 1){
					stationNames = stationNames + ",";
				}
			}
			
			// The resource format string is filled with the line name, start time, end time and
			// station list, in that order; the recommendation text is then appended on a new line.
			String strText = String.format(Locale.getDefault(), strTag, mLineDetail.mLineName,
					mLineDetail.mStartTime, mLineDetail.mEndTime, stationNames);
			
			strText += "\n";
			strText += m_Context.getString(R.string.send_sms_body_recommend);
			
			UtilActivity.shareMsg(m_Main, strText);
		}
		return;
		case R.id.btn_favorite:{
			//收藏
			if(mFileBusLine.lineExist(mLineDetail)) {
				mFileBusLine.deleteLine(mLineDetail.getLindUuid());
				mBtnFavorite.setCompoundDrawablesWithIntrinsicBounds(R.drawable.icon_detail_favorite_xml, 0, 0, 0);
				
			} else {
				mFileBusLine.saveBusLine(mLineDetail, -1);
				
				mBtnFavorite.setCompoundDrawablesWithIntrinsicBounds(R.drawable.icon_detail_favorited, 0, 0, 0);
			}
		}
		
		return;
		
		case R.id.btn_feedback:{
			UiFeedback uiView = (UiFeedback)BaseStack.CreateViewAndAddView(UiFeedback.class, R.layout.settings_feedback);
			// Pre-fills the feedback form with the line name.
			uiView.SetContont(mLineDetail.mLineName);
			BaseStack.SetContentView(uiView);
		}
		break;
		
		default:
			break;
		}

	}

	/**
	 * onCreateView must have run so the widgets exist, and bus must not be null because its fields
	 * are read right away.
	 */
	public void setLineDetail(LineDetail bus){
		mLineDetail = bus;

		//标题设置
		mTextTitle.setText(mLineDetail.getLineName());
		
		//线路名
		mTextLineName.setText(mLineDetail.getLineName());
		
		//线路描述
		mTextLineInfo.setText(mLineDetail.getLinePath());
		
		//开始时间
		mTextStart.setText(mLineDetail.mStartTime);
		
		//结束时间
		mTextEnd.setText(mLineDetail.mEndTime);
		
		// The favorite icon is set from the stored state each time a line is shown.
		updateBtnFavorite();
		
		//换乘信息-站台列表
		View.OnClickListener listener = new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				// Reads the zero-based index that CtrlBusPlatform stored in the item's tag.
				Integer iStationID = (Integer)v.getTag();
				UiMap uiView = (UiMap)BaseStack.CreateDuplicateViewAndAddView(UiMap.class, R.layout.map);
				uiView.showBusLine(mLineDetail, iStationID);
				BaseStack.SetContentView(uiView);
			}
			
		};
		mPlatform.setBusLine(mLineDetail, listener);
		
	}

	private void updateBtnFavorite() {
		int iID = R.drawable.icon_detail_favorite_xml;
		if(mFileBusLine.lineExist(mLineDetail)) {
			iID = R.drawable.icon_detail_favorited;
		}
		mBtnFavorite.setCompoundDrawablesWithIntrinsicBounds(iID, 0, 0, 0);

	}
}
