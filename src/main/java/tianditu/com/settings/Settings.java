/*
 * Builds the settings screen as three groups of list rows, each row tagged with one of the
 * SETTINGS_ constants, and routes row taps through onClickItemListener by that tag. onCreateView
 * must run initGroupList first, because every later lookup goes through mGroupList.getItem with
 * the same tags. The two toggle rows read and write UserSettingsShareData. The cache and net-flow
 * rows show a size formatted by ConverFllowTostr and open a confirm dialog through OnCreateDialog,
 * while the link rows push a new BaseView onto BaseStack. Statistics tracking is opened in
 * onCreateView and closed in OnDestroy under the same model name.
 */
package tianditu.com.settings;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.fenvalio.engine.TiandituSoftParam;

import tianditu.com.CtrlBase.CtrlDialog;
import tianditu.com.CtrlBase.CtrlGroup.CtrlGroupItem;
import tianditu.com.CtrlBase.CtrlGroup.CtrlGroupLayout;
import tianditu.com.CtrlBase.CtrlGroup.CtrlListItem;
import tianditu.com.Engine.umeng.StatisticsModel;
import tianditu.com.R;
import tianditu.com.UiBase.BaseStack;
import tianditu.com.UiBase.BaseView;
import tianditu.com.UiMap.UiMap;
import tianditu.com.UserData.UserSettingsShareData;

public class Settings extends BaseView implements View.OnClickListener, CtrlListItem.OnClickItemListener {
	
	/**
	 * Tags passed to each CtrlListItem and handed back in onClickItemListener; getItem also finds
	 * rows by these values, so each must be unique across all groups.
	 */
	private static final int SETTINGS_GPS = 0;
	private static final int SETTINGS_NOTICE = 1;
	private static final int SETTINGS_SCREEN = 2;
	private static final int SETTINGS_CLEARCACHE = 3;
	private static final int SETTINGS_CLEARFLOW = 4;
	
	private static final int SETTINGS_HELP = 5;
	private static final int SETTINGS_FEEDBACK = 6;
	private static final int SETTINGS_DECLARE = 7;
	private static final int SETTINGS_ABOUT = 8;

	
	/**
	 * Ids passed to OnCreateDialog; the base class is asked first, and these two are matched only
	 * when it returns null.
	 */
	private static final int DIALOG_NETFOLOW_CLEAR_MESSAGE = 101;
	private static final int DIALOG_CLAERCACHE_MESSAGE = 102;
	
	/**
	 * Holds every row; it is filled by initGroupList, which must run before getItem, updateNetFlow
	 * or updateCache.
	 */
	private CtrlGroupLayout mGroupList;

	
	public Settings()
	{
		// Selects the settings layout whose title bar and layout_content this class fills in.
		m_iLayoutID = R.layout.settings;
	}
	
	@Override
	public boolean onCreateView(View view) {
		super.onCreateView(view);
		TextView text = (TextView)m_View.findViewById(R.id.text_title);
		text.setText(R.string.main_menu_setting);
		Button back = (Button)m_View.findViewById(R.id.btn_left);
		back.setText(R.string.back);
	    back.setOnClickListener(this);
	    // The right title-bar button is hidden but still takes its space, since INVISIBLE is used
	    // rather than GONE.
	    Button button = (Button)m_View.findViewById(R.id.btn_right);
	    button.setVisibility(View.INVISIBLE);
	    // Rows must exist before the checked states and size subtitles below are applied to them.
	    initGroupList();
	    
	    // 初始化
	    CtrlListItem notice = mGroupList.getItem(SETTINGS_NOTICE);
	    // A stored 0 shows the row checked and any other value shows it unchecked, matching the
	    // toggle in onClickItemListener.
	    int type = UserSettingsShareData.GetInfoNotice();
	    if(type == 0){
	    	notice.setChecked(true);
	    }else{
	    	notice.setChecked(false);
	    }
	    
	    CtrlListItem screenon = mGroupList.getItem(SETTINGS_SCREEN);
	    boolean bScreenOn = UserSettingsShareData.GetScreenOn();
	    if(bScreenOn){
	    	screenon.setChecked(true);
	    }else{
	    	screenon.setChecked(false);
	    }
	    // Fills the subtitles of the two clear rows with the current sizes and disables a row
	    // whose size is zero.
	    updateNetFlow();
	    updateCache();
	    
	    // Paired with onEndModel in OnDestroy under the same model string.
	    StatisticsModel.onStartModel(m_Context, m_Context.getString(R.string.model_settings));
		return true;
	}
	
	private void initGroupList()
	{
		mGroupList = (CtrlGroupLayout)m_View.findViewById(R.id.layout_content);
		
	    // 基本设置
		CtrlGroupItem groupsetting = new CtrlGroupItem();
		// Rows built with 0 get the indicator icon and open another screen or system page, the two
		// built with 2 are the ones whose checked state onCreateView sets, and the two built with
		// 1 carry a size subtitle.
		CtrlListItem ctrlGPS = new CtrlListItem(m_Context, SETTINGS_GPS, 0, R.layout.settingsitem, this);
		ctrlGPS.setTitle(R.string.setting_gps);
		ctrlGPS.setListSubIcon(R.drawable.icon_list_indicator_selector);
		groupsetting.add(ctrlGPS);
		
		CtrlListItem ctrlNotice = new CtrlListItem(m_Context, SETTINGS_NOTICE, 2, R.layout.settingsitem, this);
		ctrlNotice.setTitle(R.string.setting_notice);
		groupsetting.add(ctrlNotice);
		
		CtrlListItem ctrlScreen = new CtrlListItem(m_Context, SETTINGS_SCREEN, 2, R.layout.settingsitem, this);
		ctrlScreen.setTitle(R.string.setting_screen_on);
		groupsetting.add(ctrlScreen);
		
		mGroupList.addGroup(groupsetting);
		
		// 缓存流量
		CtrlGroupItem groupManage = new CtrlGroupItem();
		CtrlListItem ctrlClear = new CtrlListItem(m_Context, SETTINGS_CLEARCACHE, 1, R.layout.settingsitem, this);
		ctrlClear.setTitle(R.string.main_menu_clearcache);
		groupManage.add(ctrlClear);
		
		CtrlListItem ctrlFlow = new CtrlListItem(m_Context, SETTINGS_CLEARFLOW, 1, R.layout.settingsitem, this);
		ctrlFlow.setTitle(R.string.tool_flow);
		groupManage.add(ctrlFlow);
		
		mGroupList.addGroup(groupManage);
		
		// 帮助与声明
		CtrlGroupItem groupTool = new CtrlGroupItem();
		CtrlListItem help = new CtrlListItem(m_Context, SETTINGS_HELP, 0, R.layout.settingsitem, this);
		help.setTitle(R.string.setting_help);
		help.setListSubIcon(R.drawable.icon_list_indicator_selector);
		groupTool.add(help);
		
		CtrlListItem ctrlFeedback = new CtrlListItem(m_Context, SETTINGS_FEEDBACK, 0, R.layout.settingsitem, this);
		ctrlFeedback.setTitle(R.string.main_menu_feedback);
		ctrlFeedback.setListSubIcon(R.drawable.icon_list_indicator_selector);
		groupTool.add(ctrlFeedback);
		
		CtrlListItem ctrlDeclare = new CtrlListItem(m_Context, SETTINGS_DECLARE, 0, R.layout.settingsitem, this);
		ctrlDeclare.setTitle(R.string.main_menu_declare);
		ctrlDeclare.setListSubIcon(R.drawable.icon_list_indicator_selector);
		groupTool.add(ctrlDeclare);
		
		CtrlListItem ctrlAbout = new CtrlListItem(m_Context, SETTINGS_ABOUT, 0, R.layout.settingsitem, this);
		ctrlAbout.setTitle(R.string.main_menu_about);
		ctrlAbout.setListSubIcon(R.drawable.icon_list_indicator_selector);
		groupTool.add(ctrlAbout);
		
		mGroupList.addGroup(groupTool);
		
		// 更新界面
		mGroupList.update(true,true);
	
	}
	
	@Override
	public void OnDestroy() {
		super.OnDestroy();
		StatisticsModel.onEndModel(m_Context, m_Context.getString(R.string.model_settings));
	}
	
	

	@Override
	public void onClick(View v) 
	{
		switch(v.getId())
		{
			case R.id.btn_left:
			{
				// Goes back by removing the last view from BaseStack and showing the view that
				// call returns.
				BaseView baseView = BaseStack.RemoveLastView();
				BaseStack.SetContentView(baseView);
			}
			break;
		}
	}
	
	
	@Override
	public void onClickItemListener(int Tag) {
		switch(Tag){
			case SETTINGS_GPS:{
				// Hands off to the system location settings page; any result is delivered to
				// m_Main, not to this view.
				m_Main.startActivityForResult(new Intent(android.provider.Settings.ACTION_LOCATION_SOURCE_SETTINGS),0);
			}
			break;
			case SETTINGS_NOTICE:{
				// 切换信息推送
			    int type = UserSettingsShareData.GetInfoNotice();
			    if(type == 0){
			    	type = 1;
			    }else{
			    	type = 0;
			    }
				UserSettingsShareData.SetInfoNotice(type);
			}break;
			case SETTINGS_SCREEN:{
				// Writes the negated flag and passes the same new value to setWakeLockOpen, so a
				// stored true becomes false and the wake lock is turned off.
				boolean bScreenOn = UserSettingsShareData.GetScreenOn();
				UserSettingsShareData.setScreenOn(!bScreenOn);
				m_Main.setWakeLockOpen(bScreenOn?false:true);
			}break;
			case SETTINGS_CLEARCACHE:{
				// Both clear rows only open a confirm dialog; the actual clearing happens in that
				// dialog's OK listener.
				OnCreateDialog(DIALOG_CLAERCACHE_MESSAGE);
			}
			break;
			case SETTINGS_CLEARFLOW:{
				OnCreateDialog(DIALOG_NETFOLOW_CLEAR_MESSAGE);
			}
			break;
			case SETTINGS_HELP:{
				// Each link row creates its view from a class and a layout, pushes it on
				// BaseStack, then shows it.
				BaseView help = BaseStack.CreateView(Help.class,R.layout.settings_help);
				BaseStack.AddView(help);
				BaseStack.SetContentView(help);
			}
			break;
			case SETTINGS_FEEDBACK:{
				BaseView uifeedback = BaseStack.CreateView(UiFeedback.class,R.layout.settings_feedback);
				BaseStack.AddView(uifeedback);
				BaseStack.SetContentView(uifeedback);
			}
			break;
			case SETTINGS_DECLARE:{
				// Declare is cast so its toolbar can be hidden and its title set before it is
				// shown.
				Declare  uiDeclare = (Declare)BaseStack.CreateView(Declare.class,R.layout.settings_declare);
				uiDeclare.showToolBar(false);
				uiDeclare.setTitle(m_Context.getString(R.string.main_menu_declare));
				BaseStack.AddView(uiDeclare);
				BaseStack.SetContentView(uiDeclare);
			}
			break;
			case SETTINGS_ABOUT:{
				BaseView aboutView = BaseStack.CreateView(About.class,R.layout.settings_about);
				BaseStack.AddView(aboutView);
				BaseStack.SetContentView(aboutView);
			}
			break;
		}	
	}
	
	

	@Override
	public Dialog OnCreateDialog(int id) {
		// The base class gets the first chance; any id other than the two below then comes back as
		// null.
		Dialog retDialog = super.OnCreateDialog(id);
		if (retDialog == null) {
			switch(id)
			{
				case DIALOG_NETFOLOW_CLEAR_MESSAGE:
				{
					DialogInterface.OnClickListener listenerOK = new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int id) {
							// Resets the counter and then rereads it, so the subtitle and enabled
							// state follow the new value.
							TiandituSoftParam.Clean_NetFlowCounter();
							updateNetFlow();
						}
					};
					CtrlDialog dlg = new CtrlDialog(m_Context);
					retDialog = dlg;
					dlg.setTitle(R.string.app_name_tips);
					dlg.setMessage(R.string.setting_netfolw_clear_msgbox);
					dlg.setPositiveButton(R.string.ok, listenerOK);
					// Cancel has a null listener, so nothing is cleared on that path.
					dlg.setNegativeButton(R.string.cancel, null);
					// The dialog is shown here, before being returned; onClickItemListener ignores
					// the returned value.
					dlg.show();
				}
				break;
				case DIALOG_CLAERCACHE_MESSAGE:
				{
					DialogInterface.OnClickListener listenerOK = new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int id) {
							// Clears the map view's cache, then refreshes the row from the new
							// GetCacheSize value.
							UiMap.getMapView().RemoveCache();
							updateCache();
						}
					};
					CtrlDialog dlg = new CtrlDialog(m_Context);
					retDialog = dlg;
					dlg.setTitle(R.string.main_menu_clearcache);
					dlg.setMessage(R.string.clear_cache_tips);
					dlg.setPositiveButton(R.string.ok, listenerOK);
					dlg.setNegativeButton(R.string.cancel, null);
					dlg.show();
				}
				break;
			}
		}	
		return retDialog;
	}
	
	
	private void updateCache()
	{
		// Reads the cache size from the map view, writes it formatted into the row subtitle, and
		// disables the row only when the size is exactly zero.
		CtrlListItem ClearCache = mGroupList.getItem(SETTINGS_CLEARCACHE);
		double fCache = UiMap.getMapView().GetCacheSize();
		String strtemp = ConverFllowTostr(fCache);
		ClearCache.setTitleSub(strtemp);
		if(fCache == 0){
			ClearCache.setEnabled(false);
		}else{
			ClearCache.setEnabled(true);
		}
	}
	
	private void updateNetFlow()
	{
		CtrlListItem item = mGroupList.getItem(SETTINGS_CLEARFLOW);
		// The float counter is widened to double for ConverFllowTostr.
		float fKB = TiandituSoftParam.Get_NetFlowCounter();
		String strtemp = ConverFllowTostr(fKB);
		item.setTitleSub(strtemp);
		if(fKB == 0){
			item.setEnabled(false);
		}else{
			item.setEnabled(true);
		}
	}
	
	/**
	 * Picks the unit by the thresholds 1024 and 1048576: 512 gives "512.0B" because the double is
	 * appended as is, 2048 gives "2.00KB" and 3145728 gives "3.00MB". String.format uses the
	 * default locale, so the decimal separator can differ.
	 */
	private String ConverFllowTostr(double fKB)
	{
		String strtemp = "";
		if(fKB<1024){
			strtemp +=fKB;
			strtemp +="B";
		}else if(fKB>=1024 && fKB<1048576){
			strtemp +=String.format("%.2fKB",fKB/1024);
		}else{
			double fMB = fKB/1024/1024;
			strtemp +=String.format("%.2fMB",fMB);
		}
		return strtemp;
	}
}
