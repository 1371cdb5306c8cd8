/*
 * Hosts the offline-map screen with two tabs: a city list run by CitysManager and a download
 * manager run by MapsManager. onCreateView builds both managers and starts the city search, whose
 * callback hides or updates the progress overlay. It also registers this view as OfflineMapMan's
 * notice and download listener, and OnDestroy clears both listeners. The visible tab is read back
 * from the city tab's enabled state, so download events and notices refresh the right list. Error
 * codes are then passed to createErrorTips, which shows toasts or dialogs.
 */
package tianditu.com.offline;

import android.content.DialogInterface;
import android.content.Intent;
import android.provider.Settings;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.fenvalio.maps.offline.AllCitys.OfflineCitys;
import com.fenvalio.maps.offline.AllCitys.ProvinceItem;
import com.fenvalio.maps.offline.MapType;
import com.fenvalio.maps.offline.OfflineMapMan;

import java.util.ArrayList;

import tianditu.com.CtrlBase.CtrlDialog;
import tianditu.com.R;
import tianditu.com.UiBase.BaseStack;
import tianditu.com.UiBase.BaseToast;
import tianditu.com.UiBase.BaseView;

public class OfflineMapEntry extends BaseView implements View.OnClickListener, OfflineMapMan.OfflineNoticeListener, OfflineMapMan.OfflineDownLoadListener
{
	/**
	 * Being static, these flags survive this view being recreated. Each one-time prompt therefore
	 * appears once, and later no-WiFi errors fall through to a toast.
	 */
	private static boolean mWifiTips = true;
	private static boolean mMaxDownLoadTips = true;
	
	private Button mbtnCityList = null;
	private Button mbtnOfflineMap = null;
	private View mProgressView = null;
	
	private MapsManager	mMapMnger = null;
	private CitysManager mCityMaps = null;
	private BaseToast mToast = null;

	@Override
	public boolean onCreateView(View parentView)
	{
		super.onCreateView(parentView);
        
		
		Button btn = (Button)m_View.findViewById(R.id.btn_left);
		btn.setOnClickListener(this);
		
        // The progress overlay is shown before the managers are built and stays until the city
        // search callback succeeds.
        mProgressView = parentView.findViewById(R.id.layout_progress);
        showProgress(true, null);
        
        mMapMnger = new MapsManager(m_View, m_Context);
        mCityMaps = new CitysManager(mMapMnger, m_View, m_Context);
        
		mbtnCityList = (Button) m_View.findViewById(R.id.tab_city);
		mbtnCityList.setOnClickListener(this);
		mbtnOfflineMap = (Button) m_View.findViewById(R.id.tab_manager);
		mbtnOfflineMap.setOnClickListener(this);

        OfflineCitys.OnGetMapsResult listener = new OfflineCitys.OnGetMapsResult()
        {
			@Override
			public void onGetResult(ArrayList<ProvinceItem> provinces, int error)
			{
				// On a failed load the overlay stays up, with the progress bar hidden and the
				// failure text shown.
				if(mCityMaps.onLoadCitys(provinces))
				{
					showProgress(false, null);
 				}else
				{
 					String tips = m_Context.getString(R.string.offline_citys_load_failed);
					showProgress(true, tips);
				}
			}
        };
        
 		OfflineMapMan.sharesInstance().searchCityList(listener);				//搜索区域列表信息
 		OfflineMapMan.sharesInstance().searchDownLoadingList();				//搜索下载中的区域数据
		OfflineMapMan.sharesInstance().setNoticeListener(this);				//设置提示通知代理
 		OfflineMapMan.sharesInstance().setDownLoadListener(this);				//设置下载事件代理

		// The city tab opens first, which disables its button; the callbacks below read that as
		// the current page.
		switchToCityList();

		return true;
	}
	
	@Override
	public void onClick(View v)
	{
		BaseView baseView = null;
		
		switch(v.getId())
		{
 		case R.id.tab_city:
 			switchToCityList();
			break;
 		case R.id.tab_manager:
 			SetInputVisual(false);
			switchToOfflineMap();
			break;
		case R.id.btn_left:
			baseView = BaseStack.RemoveLastView();
 			BaseStack.SetContentView(baseView);
			break;
		}
	}
	
	/**
	 * With no message, the overlay, text and bar all follow bShow. With a message, bShow is
	 * ignored: the text is shown, the bar is hidden and the overlay keeps its current visibility.
	 */
	private void showProgress(boolean bShow, String msg)
	{
		TextView tvSearchMsg = (TextView)mProgressView.findViewById(R.id.text_progress);
		ProgressBar pbSearching = (ProgressBar)mProgressView.findViewById(R.id.progressbar_loading);
		int nShow = bShow ? View.VISIBLE : View.GONE;
		if(msg == null)
		{
			mProgressView.setVisibility(nShow);
			tvSearchMsg.setVisibility(nShow);
			pbSearching.setVisibility(nShow);	
		}else
		{
			tvSearchMsg.setText(msg);
			tvSearchMsg.setVisibility(View.VISIBLE);
			pbSearching.setVisibility(View.GONE);	
		}
	}
 	
	/**
	 * The active tab's button is disabled, so the enabled states double as the record of which
	 * page is visible.
	 */
	private void switchToCityList()
	{
		mbtnCityList.setEnabled(false);
		mbtnOfflineMap.setEnabled(true);
		showDownLoadList(false);
		showCitysList(true);
 	}

	private void switchToOfflineMap()
	{
		mbtnCityList.setEnabled(true);
		mbtnOfflineMap.setEnabled(false);
		showCitysList(false);
		showDownLoadList(true);
 	}
	
	/**
	 * Page data is reloaded every time the tab is shown, not only the first time.
	 */
	private void showCitysList(boolean bShow)
	{
		View layoutList = m_View.findViewById(R.id.citymanager_citylist);
		if(bShow)
		{
			mCityMaps.onLoadPage();
			layoutList.setVisibility(View.VISIBLE);
		}else
		{
			layoutList.setVisibility(View.GONE);
		}
	}

	private void showDownLoadList( boolean bShow)
	{
		View layoutList = m_View.findViewById(R.id.citymanager_offlinemap);
		if(bShow)
		{
			mMapMnger.onLoadPage();
			layoutList.setVisibility(View.VISIBLE);	
		}else
		{
			layoutList.setVisibility(View.GONE);	
		}
	}

	/**
	 * Static, so it can be called without a screen instance; it relies on the static m_Context and
	 * m_Main. Cancel leaves the downloads running and the app open.
	 */
	public static void AskPauseDownloadAndExit()
	{
		//对于正在下载的中的maps数据，离开页面，停止所有下载线程
		DialogInterface.OnClickListener listenerOK = new DialogInterface.OnClickListener()
		{
			@Override
			public void onClick(DialogInterface dialog, int id)
			{
				// Download threads are stopped first, and only then is the activity torn down.
				OfflineMapMan.sharesInstance().stopAllThread();		//终止所有离线数据下载线程
				m_Main.onDestroyActivity();
			}
		};
		CtrlDialog ctrlDialog = new CtrlDialog(m_Context);
		ctrlDialog.setTitle(R.string.app_name_tips);
		ctrlDialog.setMessage(R.string.mapdownload_exit);
		ctrlDialog.setPositiveButton(R.string.ok, listenerOK);
		ctrlDialog.setNegativeButton(R.string.cancel, null);
		ctrlDialog.show();
	}
	
	/**
	 * Both listeners are cleared so OfflineMapMan stops calling into this view after it is
	 * destroyed.
	 */
	@Override
	public void OnDestroy()
	{
		SetInputVisual(false);
 		OfflineMapMan.sharesInstance().setNoticeListener(null);
		OfflineMapMan.sharesInstance().setDownLoadListener(null);
		super.OnDestroy();
	}

	public void AskWIFILink()
	{
		DialogInterface.OnClickListener listenerOK = new DialogInterface.OnClickListener()
		{
			@Override
			public void onClick(DialogInterface dialog, int id)
			{			
				m_Context.startActivity(new Intent(Settings.ACTION_WIFI_SETTINGS)); //跳转Wifi设置界面
			}
		};
		CtrlDialog ctrlDialog = new CtrlDialog(m_Context);
		ctrlDialog.setTitle(R.string.app_name_tips);
		ctrlDialog.setMessage(R.string.offline_wifi_tips);
		ctrlDialog.setPositiveButton(R.string.offline_wifi_setting, listenerOK);
		ctrlDialog.setNegativeButton(R.string.cancel, null);
		ctrlDialog.show();
	}
 
	/**
	 * Codes 3 and 4 reload whichever page is visible. Code 1 prompts for WiFi only once, sharing
	 * its flag with the no-WiFi case in createErrorTips. Any other code is ignored.
	 */
	@Override
	public void onOfflineNotice(int notice)
	{
		switch (notice)
		{
		case 1:			//此时没有连上wifi.
			if(mWifiTips)
			{
				mWifiTips = false;
				AskWIFILink();
			}
			break;
		case 4:		//更新请求后发现需要更新，通知页面更新列表
			if(!mbtnCityList.isEnabled())
			{
 				mCityMaps.onLoadPage();
			}else
			{
				mMapMnger.onLoadPage();		
 			}
			break;
		case 3:		//未找到SD卡存储器
			{
 				String strTips = m_Context.getString(R.string.ExtCard_notfound);
				if(mToast == null)
				{
					mToast = new BaseToast(m_Context);
				}
				
				mToast.show(strTips);

				if(!mbtnCityList.isEnabled())
				{
 					mCityMaps.onLoadPage();
				}else
				{
 					mMapMnger.onLoadPage();		
				}
			}
			break;
		}
	}
	
	/**
	 * Start, over and delete events redraw only the city's row on the city page, but reload the
	 * whole manager page.
	 */
	@Override
 	public void onDownLoadStart(String city, int type, int error)
	{
		if(!mbtnCityList.isEnabled())
		{
 			mCityMaps.updateListItem(city);
		}else
		{
			mMapMnger.onLoadPage();		
		}
 		createErrorTips(error, city, type);
 	}
	@Override
 	public void onDownLoadStop(String city, int type, int error){
		
		if(!mbtnCityList.isEnabled())
		{
 			mCityMaps.updateListItem(city);
		}else
		{
			mMapMnger.updateListItem(city);
		}
 		createErrorTips(error, city, type);
	}
	/**
	 * Progress data only redraws rows on the manager page; the city page is not touched.
	 */
	@Override
 	public void onDownLoadData(String city, int type, int error)
 	{
 		if(mbtnCityList.isEnabled())
 		{
 			mMapMnger.updateListItem(city);
 		}
 		createErrorTips(error, city, type);
 	}
 	
	@Override
 	public void onDownLoadOver(String city, int type, int error){
 		if(!mbtnCityList.isEnabled())
		{
 			mCityMaps.updateListItem(city);
		}else
		{
			mMapMnger.onLoadPage();		
		}
 		createErrorTips(error, city, type);
 	}
 	
	@Override
 	public void onDownLoadDelete(String city, int type, int error)
 	{
 		if(!mbtnCityList.isEnabled())
		{
 			mCityMaps.updateListItem(city);
		}else
		{
			mMapMnger.onLoadPage();		
		}
 		createErrorTips(error, city, type);
 	}
 	
	/**
	 * Turns an error code into feedback. 0 shows nothing and -10 shows a toast. -11 opens the WiFi
	 * dialog the first time and shows a toast after that, and -9 shows one toast per process. Any
	 * other code shows a failure dialog naming the city and map type, and also a toast with the
	 * same text.
	 */
	private void createErrorTips(int error, String city, int type)
	{	
 		String strTips = null;
		String mapType = MapType.getMapType(type);

		switch(error)
		{
		case 0:
			break;
		case -10:	//存储器已满
			strTips = m_Context.getString(R.string.mapdownload_storagefull);
			break;
		case -11:	//没有WiFi链接
			if(mWifiTips)
			{
				mWifiTips = false;
				AskWIFILink();
			}else
			{
				strTips = m_Context.getString(R.string.offline_nowifi_tips);
			}
			break;
		case -9:	//下载任务达到上限
			if(mMaxDownLoadTips)
			{
				mMaxDownLoadTips = false;
				// The limit from OfflineMapMan.getMaxDownLoadingCount fills the format's
				// placeholder.
				strTips = String.format(m_Context.getString(R.string.mapdl_dlcnt_max), OfflineMapMan.getMaxDownLoadingCount());
			}
			break;
		default:
			strTips = city + "(" + mapType + ")" + m_Context.getString(R.string.mapdownload_tips_failed);
			CtrlDialog ctrlDialog = new CtrlDialog(m_Context);
			ctrlDialog.setTitle(R.string.app_name_tips);
			ctrlDialog.setMessage(strTips);
			ctrlDialog.setPositiveButton(R.string.ok, null);
			ctrlDialog.show();
			break;
		}
		
		// Cases that set no text, such as the first no-WiFi error or a repeated limit error,
		// return here without a toast.
		if(strTips == null || strTips.length() == 0){
			return ;
		}
		
		// One toast object is created on first use and reused for both notices and errors.
		if(mToast == null)
		{
			mToast = new BaseToast(m_Context);
		}
		mToast.show(strTips);
	}
}
