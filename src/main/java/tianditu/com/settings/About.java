/*
 * Runs the About screen: a title bar with a back button, the version text, the product
 * description, and a three-row list for the guide, the update check and sharing. One static
 * SoftUpdate is shared by every instance. onCreateView registers this screen as its listener,
 * shows the current status at once, then starts a check; OnDestroy detaches the listener again.
 * Status callbacks set the update row's subtitle and enabled state. Tapping that row runs
 * whichever action SoftUpdate currently reports: check, download after a confirm dialog, or
 * install.
 */
package tianditu.com.settings;

import android.app.Dialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.fenvalio.engine.OtherService.CheckUpdate;
import com.fenvalio.maps.Utils.UtilsFolder;

import tianditu.com.CtrlBase.CtrlDialog;
import tianditu.com.CtrlBase.CtrlGroup.CtrlGroupItem;
import tianditu.com.CtrlBase.CtrlGroup.CtrlGroupLayout;
import tianditu.com.CtrlBase.CtrlGroup.CtrlListItem;
import tianditu.com.R;
import tianditu.com.UiBase.BaseStack;
import tianditu.com.UiBase.BaseView;
import tianditu.com.UiBase.UtilActivity;
import tianditu.com.Version;

public class About extends BaseView implements View.OnClickListener,CtrlListItem.OnClickItemListener,SoftUpdate.OnSoftUpdateResult{
	// 引导
	private static final int ABOUT_GUIDE = 0;
	// 检查更新
	private static final int ABOUT_UPDATE = 1;
	// 软件分享
	private static final int ABOUT_SHARE = 2;
	/**
	 * Static, so the update state survives leaving and reopening this screen, and only the screen
	 * that last called setListener receives results.
	 */
	private static SoftUpdate mSoftUpdate = new SoftUpdate();
	
	private CtrlGroupLayout mGroupList;

	private CtrlListItem mListUpdateItem;
	/**
	 * Set only when the user taps the update row to check, so the next checked_newversion result
	 * opens the download dialog once; the automatic check on opening leaves it false and shows no
	 * dialog.
	 */
	private boolean mShowVersionInfo = false;
	
	public About(){
		m_iLayoutID = R.layout.settings_about;
	}

	@Override
	public boolean onCreateView(View view) {
		super.onCreateView(view);

		// Bar
		TextView textview = (TextView) m_View.findViewById(R.id.text_title);
		textview.setText(R.string.main_menu_about);
		Button btn = (Button) m_View.findViewById(R.id.btn_left);
		btn.setText(R.string.back);
		btn.setOnClickListener(this);
		btn = (Button) m_View.findViewById(R.id.btn_right);
		btn.setVisibility(View.INVISIBLE);
		
		//version info
		Version ver = Version.getInstance();
		TextView text = (TextView) m_View.findViewById(R.id.text_version);
		text.setText(ver.getVerInfo());
		
		//list Group
		initGroupList();		
		
		textview = (TextView) m_View.findViewById(R.id.text_about);
		//set product description
		textview.setText(ver.getProductDescript());
		mShowVersionInfo = false;
		// The listener must be set before the status is shown and the check starts, so results
		// reach this screen; initGroupList must already have run because the callback writes to
		// mListUpdateItem.
		mSoftUpdate.setListener(this);
		//show current update status
		onSoftUpdateResult(mSoftUpdate.getStatus());		
		//get new version
		mSoftUpdate.onCheckUpdate();
		
		return true;
	}
	
	@Override
	public void OnDestroy() {
		super.OnDestroy();
		mSoftUpdate.setListener(null);
	}

	private void initGroupList() {
		mGroupList = (CtrlGroupLayout) m_View.findViewById(R.id.layout_content);
		
		CtrlListItem item;
		CtrlGroupItem groupItem	= new CtrlGroupItem();
		
		item = new CtrlListItem(m_Context, ABOUT_GUIDE, 0, R.layout.settingsitem, this);
		item.setTitle(R.string.about_guide);
		groupItem.add(item);

		item = new CtrlListItem(m_Context, ABOUT_UPDATE, 1, R.layout.settingsitem, this);
		item.setTitle(R.string.about_update);
		// Empty subtitle until the first status is applied just below.
		item.setTitleSub("");
		groupItem.add(item);
		mListUpdateItem = item;
		
		item = new CtrlListItem(m_Context, ABOUT_SHARE, 0, R.layout.settingsitem, this);
		item.setTitle(R.string.about_share);
		groupItem.add(item);

		mGroupList.addGroup(groupItem);
		
		mGroupList.update(false, false);
	}
	
	@Override
	public void onClick(View v){
		switch(v.getId()){
			case R.id.btn_left:
					// Back pops the view stack and shows the view that is now on top.
					BaseView view = BaseStack.RemoveLastView();
					BaseStack.SetContentView(view);
					break;
			default:
				break;			
		}
		
	}

	@Override
	public void onClickItemListener(int index) {
		switch(index){
			case ABOUT_GUIDE:
				// Both callbacks do the same thing: leave full screen and pop the guide off the
				// stack, returning here.
				UiGuide.OnGuideListener listener = new UiGuide.OnGuideListener(){
					@Override
					public void onGuideOk(){
						m_Main.setFullScreen(false);
						BaseView view = BaseStack.RemoveLastView();
			    		BaseStack.SetContentView(view);
					}
					@Override
					public void onGuideBack(){
						m_Main.setFullScreen(false);
						BaseView view = BaseStack.RemoveLastView();
			    		BaseStack.SetContentView(view);
					}	
				};
				UiGuide uiguide = (UiGuide)BaseStack.CreateView(UiGuide.class,R.layout.uiguide);
				uiguide.setOnNewFunctionListener(listener);
				BaseStack.AddView(uiguide);
				// Full screen is switched on before the guide is shown; the listener above
				// switches it off again.
				m_Main.setFullScreen(true);
				BaseStack.SetContentView(uiguide);
				break;
			case ABOUT_UPDATE:
				SoftUpdate.Action action = mSoftUpdate.getAction();
				switch(action){
					case checkUpdate:
						// A user-started check, so a found new version should raise the download
						// dialog.
						mShowVersionInfo = true;
						mSoftUpdate.onCheckUpdate();
						break;
					case downloadFile:
						// Downloading is never started directly; it waits for the OK button of
						// dialog 101.
						OnCreateDialog(101);
						break;
					case setupApk:
						mSoftUpdate.onSetup(m_Context);
						break;
				}
				break;
			case ABOUT_SHARE:
				String msg = m_Context.getString(R.string.about_sharecontent);
				UtilActivity.shareMsg(m_Main, msg);
				break;
		}
		
	}

	@Override
	public void onSoftUpdateResult(SoftUpdate.Status status) {
		//Check 	none; checking;checking_failed;checked_lastversion;checked_nourl;checked_newversion;downloading_newversion;downloading_failed;setup_newversion
		//Action	checkUpdate,downloadFile,setupApk,none;		
		//ListItem set
		SoftUpdate.Action action = mSoftUpdate.getAction();
		// Action none disables the row, so taps do nothing until SoftUpdate offers an action
		// again.
		if(action == SoftUpdate.Action.none){
			mListUpdateItem.setEnabled(false);
		}else{
			mListUpdateItem.setEnabled(true);
		}
		//Title Show		
		switch(status){
			case none:
				mListUpdateItem.setTitleSub("");
				break;
			case checking:
				mListUpdateItem.setTitleSub(R.string.CheckUpdateSoftMessage);
				break;
			case checking_failed:
				mListUpdateItem.setTitleSub(R.string.CheckUpdateSoftfailedMessage);
				break;
			case checked_lastversion:
				mListUpdateItem.setTitleSub(R.string.CheckUpdateSoftlastedMessage);
				break;
			case checked_nourl:
				mListUpdateItem.setTitleSub(R.string.CheckUpdateSoftfailedNoUrlMessage);
				break;
			case checked_newversion:
				mListUpdateItem.setTitleSub(R.string.UpdateSoftMessage);
				// The flag is cleared before the dialog opens, so a repeated checked_newversion
				// report does not open a second one.
				if(mShowVersionInfo){
					mShowVersionInfo = false;
					OnCreateDialog(101);
				}
				break;
			case downloading_newversion:
				mListUpdateItem.setTitleSub(R.string.downlongding_newversion);
				break;
			case downloading_failed:
				mListUpdateItem.setTitleSub(R.string.downlongding_newversion_failde);
				break;
			case setup_newversion:
				mListUpdateItem.setTitleSub(R.string.setup_newversion);
				break;				
		}
	}

	@Override
	public Dialog OnCreateDialog(int id) {
		// The base class gets the first chance; id 101 is built here only when the base returns
		// null.
		Dialog dlg = super.OnCreateDialog(id);
		if(dlg != null)
			return dlg;
		
		switch(id){
		case 101:{
				DialogInterface.OnClickListener listenerOK = new DialogInterface.OnClickListener(){
					@Override
					public void onClick(DialogInterface dialog, int id) {
						// Downloading needs external storage; without a card, only an information
						// dialog is shown.
						if(UtilsFolder.isExernalSDCardExist() == false){
							CtrlDialog dlg = new CtrlDialog(m_Context);
							dlg.setTitle(R.string.app_name_tips);
							dlg.setMessage(R.string.ExtCard_notfound);
							dlg.setPositiveButton(R.string.ok, null);
							dlg.show();
						}else{
							// The download target is a tianditu/download/ folder under the
							// external card path.
							String strDir = UtilsFolder.getExernalSDCardPath()+"/tianditu/download/";
							mSoftUpdate.onDownLoad(m_Context,strDir);							
						}
					}
		        };
		        CheckUpdate.VerInfo info = mSoftUpdate.getVerInfo();
		        String strContent = m_Context.getString(R.string.UpdateSoftMessage);
		        // The message is the update text, then the version number and the version info,
		        // each on its own line when not null, e.g. the update text, a newline, "2.0", a
		        // newline, "fixes".
		        if(info != null){
		        	if(info.strVerNum != null){
		        		strContent += ("\n"+info.strVerNum);
		        	}
		        	if(info.strVerInfo != null){
		        		strContent += ("\n"+info.strVerInfo);
		        	}
		        }		        
				CtrlDialog ctrlDialog = new CtrlDialog(m_Context);
				ctrlDialog.setTitle(R.string.app_name_tips);
				ctrlDialog.setMessage(strContent);
				ctrlDialog.setPositiveButton(R.string.ok, listenerOK);
				// Cancel has no listener, so it only closes the dialog.
				ctrlDialog.setNegativeButton(R.string.cancel, null);
				ctrlDialog.show();
				return ctrlDialog;
			}
		default:
			break;
		}
		return null;
	}

}
