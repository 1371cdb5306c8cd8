/*
 * Main activity of the app. onCreate reads the version and phone info, runs the base setup,
 * prepares network requests and the view stack, installs a shared Handler, shows the Start view
 * and starts the navigation service. The Handler runs startup in a fixed order: MAP_CREATE_OVER
 * creates the static timer, which sends HANDLER_MESSAGE_INIT one second later. That message loads
 * notices, tells the map its data can load, starts position collection and handles any launch URL.
 * Notices then refresh every two hours, with each UPDATENOTIC message scheduling the next one.
 */
package tianditu.com;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.fenvalio.engine.Notice.InfoNotice;
import com.fenvalio.engine.Notice.NoticeMessage;
import com.fenvalio.engine.TiandituPosInfoCollection;
import com.fenvalio.engine.TiandituSoftParam;
import com.fenvalio.engine.Util.PhoneInfo;
import com.fenvalio.engine.net.NetRequest;
import com.fenvalio.maps.offline.OfflineMapMan;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

import tianditu.com.CtrlBase.CtrlDialog;
import tianditu.com.UiBase.BaseStack;
import tianditu.com.UiBase.BaseView;
import tianditu.com.UiMap.UiMap;
import tianditu.com.UiMap.UiMapDefined;
import tianditu.com.UserData.UserDataMan;
import tianditu.com.UserData.UserSettingsShareData;
import tianditu.com.UserData.UserShareData;
import tianditu.com.offline.OfflineMapEntry;

public class Main extends BaseMain {
	public static final String APPTAG = "tianditu";
	public static final int DIALOG_EXIT_MESSAGE	= 1;
	public static final int DIALOG_BEGIN = 100;	
	
	private static final int HANDLER_MESSAGE_INIT = 1;
	public static final int HANDLER_MESSAGE_SHOWHIDENOTICE = 2;
	private static final int HANDLER_MESSAGE_UPDATENOTIC = 3;

	public static final int REQUEST_CODE = 100;
	
	private Handler m_Handler = null;
	private InfoNotice m_InfoNotice = null;
	private boolean m_bInfoNotice = false;
	private InfoNotice.NoticeListener m_request = null;

	/**
	 * 7200000 ms is 2 hours between notice refreshes.
	 */
	public static final int NOTICE_INFO_UPDATE_FREQUNCE = 7200000;
	
	private TimerTask m_GetNoticeInfo;
	/**
	 * Static and null until InitTimerInfo runs on MAP_CREATE_OVER, so the INIT and UPDATENOTIC
	 * branches can only run after that message.
	 */
	public static Timer m_tmMaintimer;
	
	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		Version version = Version.getInstance();
		version.initVersion(this);
		
		UserSettingsShareData.SetMainActivity(this);
		// The launch record that super.onCreate sends carries the imei and imsi.
		PhoneInfo.InitialPhoneInfo(this);
		// Runs after PhoneInfo so that the statistics started in the base onCreate already have
		// the phone info.
		super.onCreate(savedInstanceState); 
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		NetRequest.InitNetRequest(this);
		//设置天地图出错弹框的Activity
		TiandituSoftParam.mContext = this;	
		UserShareData.SetMainActivity(this);
		BaseStack.InitBaseStack(this, this);
		BaseView.InitBaseView(this, this);
		
		// The Handler is handed to BaseView here, before any view is created below.
		InitHandler();
		
		//版本更新
		String lastVer = UserSettingsShareData.GetSoftVersion();
		// Only logs the change here; Start performs the version update itself.
		if (!lastVer.equals(version.getVerion())) {
			Log.i(APPTAG, APPTAG + " lastVer = " + lastVer);
		}
		
		BaseView baseView = BaseStack.CreateViewAndAddView(Start.class, R.layout.start);
		
		BaseStack.SetContentView(baseView);
		//启动服务
		startService(new Intent("tianditu.com.NaviService"));
	}
	
	 public void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// Replaces the stored intent so that lanchFromBroswer reads the new URL and not the launch
		// intent.
		setIntent(intent);
		lanchFromBroswer();
	}
	 
	private void lanchFromBroswer() {		
		Intent intent = getIntent();
		if (null != intent) {
			String mCodeUrl = intent.getDataString();
			Log.i("QRCode", "intent.data = " + mCodeUrl);
			// A null or empty data string means no URL was passed, so nothing is forwarded.
			if (mCodeUrl == null || mCodeUrl.length() == 0) {
				return;
			}
			handleCodeUrlFromQrCode(mCodeUrl);			
		}
	}	
	
	public void InitHandler() {
		Log.i(APPTAG, APPTAG + " InitHandler");
		m_Handler = new Handler() {
			public void handleMessage(Message message) {
				switch (message.what) {				
				case HANDLER_MESSAGE_INIT:
					InitNotice();			
					// purge drops cancelled tasks from the timer queue; the one-shot init task has
					// already run by now.
					m_tmMaintimer.purge();
					// 通知地图界面初始化数据
					Message mapMsg = UiMap.GetHandler().obtainMessage(UiMapDefined.MAP_INIT_FINISHED);
					UiMap.GetHandler().sendMessage(mapMsg);					
					TiandituPosInfoCollection.getInstance().StartCollect(Main.this);					
					// Handles a launch URL only after the map has been told to initialise, so the
					// URL reaches a ready map handler.
					lanchFromBroswer();
					break;
				case HANDLER_MESSAGE_UPDATENOTIC:
					Version version = Version.getInstance();
					m_InfoNotice.startUpdateInfo(version.getPhoneSystem(), version.getVerion());
					// A TimerTask cannot be scheduled again after it runs, so a new task is made
					// for each two-hour cycle.
					InitTimerTask();
					m_tmMaintimer.schedule(m_GetNoticeInfo, NOTICE_INFO_UPDATE_FREQUNCE);
					break;
                case UiMapDefined.MAP_CREATE_OVER:
                	InitTimerInfo();
                	break;
				default:
					// Codes not handled here go first to the activity's handleMessage and then to
					// the Handler's default.
					Main.this.handleMessage(message);
					super.handleMessage(message);
					break;
				}
			}
		};
		BaseView.SetHandler(m_Handler);		
	}

    public Dialog OnCreateDialog(int id) {
		CtrlDialog dialog = null;
		
		DialogInterface.OnClickListener listenerOK = null;
		switch (id) {
		case DIALOG_EXIT_MESSAGE:
			// While offline maps are downloading, the pause prompt is shown instead and dialog
			// stays null.
			if (OfflineMapMan.getDownloadingCount() > 0){
				OfflineMapEntry.AskPauseDownloadAndExit();
				break;
			}

			listenerOK = new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					//界面销毁
					stopService(new Intent("tianditu.com.NaviService"));
					onDestroyActivity();				
				}
			};
					
			dialog = new CtrlDialog(this);
			dialog.setTitle(R.string.app_name_tips);
			dialog.setMessage(R.string.startExitMessage);
			dialog.setPositiveButton(R.string.ok, listenerOK);
			dialog.setNegativeButton(R.string.cancel, null);
			dialog.show();

			break;
		}
		// The dialog is already shown; null comes back during downloads or for any id other than
		// DIALOG_EXIT_MESSAGE.
		return dialog;
	}
    
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only REQUEST_CODE 100 with result code 200 is handled; a missing intent or a missing
		// "result" extra ends the method early.
		if (requestCode == REQUEST_CODE && resultCode == 200) {
			if (data == null) {
				return;
			}
			String keyUrl = data.getStringExtra("result");
			Log.e("keyUrl", "keyUrl = " + keyUrl);
			if (keyUrl == null) {
				return;
			}
			handleCodeUrlFromQrCode(keyUrl);
			// Pops the top view and shows the view that RemoveLastView returns.
			BaseView baseView = BaseStack.RemoveLastView();
			BaseStack.SetContentView(baseView);
		}
	}
    
    public void handleCodeUrlFromQrCode(String codeUrl){
    	// Sends what = 5 to the map handler, with the URL under the key "result" in the bundle.
    	Message m = Message.obtain(UiMap.GetHandler(), 5);
		Bundle b = new Bundle();
		b.putString("result", codeUrl);
		m.setData(b);
		m.sendToTarget();    	
    }
    
    public void onStart()
	{
		super.onStart();
	}
	
	protected void onResume()
	{
		super.onResume();
		// Umeng analytics needs onResume and onPause in pairs, so each is called after the
		// matching base method.
		MobclickAgent.onResume(this);
	}
	
	protected void onPause()
	{
		super.onPause();
		MobclickAgent.onPause(this);
	}
	
	protected void onStop()
	{
		super.onStop();
	}
	
	protected void onRestart() 
	{
		super.onRestart();	
	}
	
	public void onDestroy() 
	{
		// The base teardown runs first; it unregisters the media receiver and stops the Wi-Fi
		// monitor.
		super.onDestroy();
		//停止服务
		stopService(new Intent("tianditu.com.NaviService"));
		UserDataMan.CloseHistroyInputDB();
		TiandituPosInfoCollection.getInstance().StopCollect();
		// The timer stays null if the map never sent MAP_CREATE_OVER.
		if (m_tmMaintimer != null) {
			m_tmMaintimer.cancel();
		}
		if (m_Handler != null) {
			// Removes pending startup and refresh messages so none are handled after destroy.
			m_Handler.removeMessages(HANDLER_MESSAGE_INIT);
			m_Handler.removeMessages(HANDLER_MESSAGE_UPDATENOTIC);
		}
 	}
	
	public void InitNotice() {
		// 获取公告信息
		Log.i(APPTAG, APPTAG + " InitNotice ");
		m_request = new InfoNotice.NoticeListener() {
			@Override
			public void onNotice(ArrayList<NoticeMessage> noticeArray, int what) {
				Log.i(APPTAG, APPTAG
						+ " onUpdateInfoNoticeResult " + what);
				// Notices are applied only if a map view is on the stack; a negative what clears
				// them.
				UiMap uiMapView = (UiMap) BaseStack
						.IsExistBaseView_Reverse(R.layout.map);
				if (uiMapView != null) {
					if (what < 0) {
						uiMapView.mCtrlMapNotice.SetInfoNotice(null);
					} else {
						m_bInfoNotice = true;
						uiMapView.mCtrlMapNotice.SetInfoNotice(noticeArray);
					}
				}
			}
		};
		
		Version version = Version.getInstance();

		m_InfoNotice = new InfoNotice(m_request);
		// Set before the first result arrives, so GetInfoNotice returns the object while the first
		// request is still running.
		m_bInfoNotice = true;
		m_InfoNotice.startUpdateInfo(version.getPhoneSystem(),
				version.getVerion());
		
		InitTimerTask();
		m_tmMaintimer.schedule(m_GetNoticeInfo, NOTICE_INFO_UPDATE_FREQUNCE);
	}
	
	public InfoNotice GetInfoNotice() {
		// Returns null until InitNotice has run.
		return m_bInfoNotice ? m_InfoNotice : null;
	}
	
	private boolean InitTimerTask(){
		m_GetNoticeInfo = new TimerTask() {
		    public void run() {
				Message message = m_Handler
				.obtainMessage(HANDLER_MESSAGE_UPDATENOTIC);
		        m_Handler.sendMessage(message);
		    }  
		};
		if(m_GetNoticeInfo != null){
			return true;
		}
		return false;
	}

	private boolean InitTimerInfo(){
		TimerTask timeTask = new TimerTask() {			
			@Override
			public void run() {
				Message message = m_Handler
				.obtainMessage(HANDLER_MESSAGE_INIT);
				m_Handler.sendMessage(message);
			}
		};
		 // Each call replaces the static timer with a new one; the init task fires once, 1000 ms
		 // later.
		 m_tmMaintimer = new Timer("miantimerprocess");
		 m_tmMaintimer.schedule(timeTask, 1000);
		 return true;
	}
}
