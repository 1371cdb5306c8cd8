/*
 * Runs the map's notice bar: it steps through a list of notice titles on a java.util.Timer, and a
 * tap on the bar opens a dialog that passes the notice's position or URL to the listener. A timer
 * tick does not touch views; it posts message 2 to the handler given by setHandler, which must be
 * set before the first tick. SetInfoNoticeHideshowbytimer is the step function: it shows a hidden
 * bar or advances a visible one, then schedules the next tick. Mode 0 loops the list; mode 1,
 * which the close button also sets and stores, stops after the last title.
 */
package tianditu.com.UiMap;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;

import com.fenvalio.android.maps.MapView;
import com.fenvalio.engine.Notice.NoticeMessage;
import com.fenvalio.engine.PoiSearch.PosInfo;

import java.util.ArrayList;
import java.util.TimerTask;

import tianditu.com.CtrlBase.Adapter.BaseTextAdapter;
import tianditu.com.CtrlBase.CtrlDialog;
import tianditu.com.Main;
import tianditu.com.R;
import tianditu.com.UserData.UserSettingsShareData;

public class CtrlNotice implements View.OnClickListener {
	
	/**
	 * Milliseconds between steps while the bar rotates.
	 */
	private final int NOTICE_TIMER_DELAY = 10000;
	private final int NOTICE_TIMER_SCROLL = 5000;

	private ViewGroup mViewGroup;

	/** 滚动文本 */
	private Button mBtnNoticeInfo;

	/** 关闭按钮 */
	private ImageView mBtnNoticeClose;

	/** 定时器 */
	private TimerTask m_initNoticebarTimer;
	
	private ArrayList<NoticeMessage> mNoticeInfos;

	/**
	 * Index of the title in the bar; it can reach the list size after a mode 1 pass runs off the
	 * end.
	 */
	private int mNoticeIndex = 0;
	
	/**
	 * The notice shown in the open dialog, kept so the item listener uses it even if rotation
	 * moves mNoticeIndex.
	 */
	private NoticeMessage mCurrentNotice;

	/**
	 * 0 loops the list; 1 stops after the last title and waits two hours between titles. The value
	 * is read from stored settings at construction.
	 */
	private int mNoticeMode;
	
	private CtrlMapNoticeListener mListener;
	
	private MapView mMapView;

	private Handler mHandler;
	
	public CtrlNotice(MapView mapView,View rootView,CtrlMapNoticeListener listener){
		mMapView = mapView;
		mListener = listener;
		
		mViewGroup = (ViewGroup) rootView.findViewById(R.id.layout_notice);
		mViewGroup.setVisibility(View.GONE);
		mBtnNoticeInfo = (Button) mViewGroup.findViewById(R.id.Button_notice_info);
		mBtnNoticeInfo.requestFocus();
		mBtnNoticeInfo.setOnClickListener(this);

		mBtnNoticeClose = (ImageView) mViewGroup
		.findViewById(R.id.Button_notice_close);
		mBtnNoticeClose.setOnClickListener(this);
		
		mNoticeMode = UserSettingsShareData.GetInfoNotice();
	}
	
	public void setHandler(Handler handler){
		mHandler = handler;
	}
	
	public void SetInfoNoticeType(int type) {
		if (mNoticeMode != type) {
			mNoticeMode = type;
			// Switching into looping mode runs a step at once instead of waiting for a tick.
			if (mNoticeMode == 0) {
				SetInfoNoticeHideshowbytimer();
			}
		}
	}

	public void SetInfoNotice(ArrayList<NoticeMessage> arrayList) {
		mNoticeInfos = arrayList;
		// A new list starts at index 0. The bar takes the first title but stays hidden until the
		// first tick, which comes after 5 s.
		mNoticeIndex = 0;
		if (arrayList != null && arrayList.size() != 0) {
			NoticeMessage infoNotice = arrayList.get(0);
			if(infoNotice != null){
				mBtnNoticeInfo.setText(infoNotice.mTitle);
				mViewGroup.setVisibility(View.GONE);
				mBtnNoticeInfo.requestFocus();
				InitTimerInfo();
				Main.m_tmMaintimer.schedule(m_initNoticebarTimer, 5000);
			}else{
				mViewGroup.setVisibility(View.GONE);
			}
		} else {
			mBtnNoticeInfo.setText("");
			mViewGroup.setVisibility(View.GONE);
		}
	}

	/**
	 * 初始化定时器
	 *
	 * @return true init success
	 */
	private boolean InitTimerInfo() {
		if (m_initNoticebarTimer != null) {
			// A java.util.TimerTask cannot be scheduled again once scheduled or cancelled, so each
			// reschedule needs a new task; the old one is cancelled so it cannot fire as well.
			m_initNoticebarTimer.cancel();
		}
		m_initNoticebarTimer = new TimerTask() {
			@Override
			public void run() {
				// Cancelling itself makes each task a one-shot tick.
				m_initNoticebarTimer.cancel();
				// mHandler must be set by now, or this throws.
				Message msg = mHandler.obtainMessage();
				msg.what = 2;
				mHandler.sendMessage(msg);
			}
		};
		return true;
	}

	/**
	 * 轮播滚动消息
	 */
	public boolean SetInfoNoticeHideshowbytimer() {
		boolean ret = false;
		if (mBtnNoticeInfo == null) {
			return ret;
		}
		if (mNoticeInfos == null || mNoticeInfos.size() == 0) {
			mViewGroup.setVisibility(View.GONE);
			mBtnNoticeInfo.setText("");
			return ret;
		}

		InitTimerInfo();

		// A hidden bar that ran past the end of the list starts again at the first message. A
		// hidden bar is shown only if it has text. A visible bar moves on to the next message.
		if (mViewGroup.getVisibility() != View.VISIBLE) {
			if (mBtnNoticeInfo.getText().length() == 0 && mNoticeIndex >= mNoticeInfos.size()) {
				mNoticeIndex = 0;
				NoticeMessage infoNotice = mNoticeInfos.get(mNoticeIndex);
				if (infoNotice != null) {
					mBtnNoticeInfo.setText(infoNotice.mTitle);
				}
			}
			// An empty text keeps the bar hidden; the next tick is scheduled either way.
			if (mBtnNoticeInfo.getText().length() != 0) {
				mViewGroup.setVisibility(View.VISIBLE);
			}
			// 定时器设置
			Main.m_tmMaintimer.schedule(m_initNoticebarTimer, NOTICE_TIMER_DELAY);
		} else {
			// With 3 titles, steps on a visible bar show indexes 1 and 2; index 3 is then out of
			// range, so mode 0 wraps to 0 and mode 1 clears and hides the bar with no new tick.
			mNoticeIndex = mNoticeIndex + 1;
			if (mNoticeIndex >= 0 && mNoticeIndex < mNoticeInfos.size()) {
				NoticeMessage infoNotice = mNoticeInfos.get(mNoticeIndex);
				// Mode 1 hides the bar and waits 7200*1000 ms, two hours, before the next step
				// shows the new title.
				if (mNoticeMode == 1) {
					mViewGroup.setVisibility(View.GONE);
					mBtnNoticeInfo.setText(infoNotice.mTitle);
					// 定时器设置
					Main.m_tmMaintimer.schedule(m_initNoticebarTimer, 7200*1000);
				} else {
					mBtnNoticeInfo.setText(infoNotice.mTitle);
					// 定时器设置
					Main.m_tmMaintimer.schedule(m_initNoticebarTimer, NOTICE_TIMER_DELAY);
				}
			} else {
				if (mNoticeMode == 1) {
					mBtnNoticeInfo.setText("");
					mViewGroup.setVisibility(View.GONE);
				} else {
					mNoticeIndex = 0;
					NoticeMessage infoNotice = mNoticeInfos.get(mNoticeIndex);
					if(infoNotice != null){
						mBtnNoticeInfo.setText(infoNotice.mTitle);
						Main.m_tmMaintimer.schedule(m_initNoticebarTimer, NOTICE_TIMER_DELAY);
					}else{
						mBtnNoticeInfo.setText("");
						mViewGroup.setVisibility(View.GONE);
					}
				}
			}
		}
		return true;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.Button_notice_info:
			onClickNoticeInfo();
			break;
		case R.id.Button_notice_close:
			closeNotice();
			break;
		default:
			break;
		}
	}
	
	private void onClickNoticeInfo() {
		Context context = mMapView.getContext();
		NoticeMessage notice = null;
		// Guards an index left at the list size by a mode 1 pass; mNoticeInfos must not be null
		// here.
		if (mNoticeIndex >= 0 && mNoticeIndex < mNoticeInfos.size()) {
			notice = mNoticeInfos.get(mNoticeIndex);
		}
		mCurrentNotice = notice;
		if (notice != null) {
			ArrayList<BaseTextAdapter.MenuItem> arrItems = new ArrayList<BaseTextAdapter.MenuItem>();
			final BaseTextAdapter adapter = new BaseTextAdapter(context, arrItems);
			adapter.setSelectorID(R.drawable.list_item_sub_selector);

			BaseTextAdapter.MenuItem item = new BaseTextAdapter.MenuItem();
			PosInfo posNotice = notice.mPosInfo;
			item.mContent = mCurrentNotice.mTitle;
			// The title row is enabled only when the notice carries a valid position.
			if (posNotice != null && posNotice.isValid()) {
				item.mEnable = true;
			} else {
				item.mEnable = false;
			}
			arrItems.add(item);

			String strUrl = mCurrentNotice.mURL;
			if (strUrl != null && strUrl.length() != 0) {
				item = new BaseTextAdapter.MenuItem();
				item.mContent = strUrl;
				arrItems.add(item);
			}
			
			AdapterView.OnItemClickListener clickListener = new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					if (mListener != null) {
						// Row 0 is the title and sends the position; any other row is the URL row.
						if (position == 0) {
							mListener.onCtrlMapNoticeSelect(mCurrentNotice.mPosInfo);
						} else {
							mListener.onCtrlMapNoticeSelect(mCurrentNotice.mURL);
						}
					}
				}
				
			};

			CtrlDialog dlg = new CtrlDialog(mMapView.getContext());
			dlg.setTitle(R.string.app_name_tips);
			dlg.setContentListAdapter(adapter, clickListener, true);
			dlg.setPositiveButton(R.string.ok, null);
			dlg.show();
		}
	}
	
	private void closeNotice() {

		// Cancels a pending tick and hides the bar; the mode is set to 1 and stored even when no
		// tick was ever set up.
		if (m_initNoticebarTimer != null) {
			if (mBtnNoticeInfo == null) {
				return;
			}
			m_initNoticebarTimer.cancel();
			if (mBtnNoticeInfo != null) {
				mViewGroup.setVisibility(View.GONE);

			}
		}
		mNoticeMode = 1;
		UserSettingsShareData.SetInfoNotice(mNoticeMode);
	}
    
	/**
	 * Receives what the user picks in the notice dialog.
	 */
	public interface CtrlMapNoticeListener {

		/**
		 * 滚动条选中:pos
		 * @param posInfo 地理位置
		 */
		void onCtrlMapNoticeSelect(PosInfo posInfo);

		/**
		 * 滚动条选中:url
		 * @param url url
		 */
		void onCtrlMapNoticeSelect(String url);
	}
}
