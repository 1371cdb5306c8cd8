/*
 * Splash view that picks the next screen 200 ms after it is created. The disclaimer comes first if
 * enabled, then the version guide if the stored version differs from the current one, and
 * otherwise the map. Each path adds the new view, shows it and removes the previous top view.
 * Accepting the disclaimer or confirming the guide calls createNextUi again, and refusing the
 * disclaimer exits the app.
 */
package tianditu.com;

import android.view.KeyEvent;
import android.view.View;

import tianditu.com.UiBase.BaseStack;
import tianditu.com.UiBase.BaseView;
import tianditu.com.UiMap.UiMap;
import tianditu.com.UserData.FavoriteDataFilePoi;
import tianditu.com.UserData.UserSettingsShareData;
import tianditu.com.settings.Declare;
import tianditu.com.settings.UiGuide;

public class Start extends BaseView implements Declare.OnDeclareListener, UiGuide.OnGuideListener
{	
	private UiMap mUiMap;
	
	/**
	 * 261 equals HANDLER_MESSAGE_START_BEGIN (260) + 1.
	 */
	public final static int START_CREATE_ROOTVIEW		= 261;	
	/**
	 * 260 + 2 = 262.
	 */
	public final static int START_CREATE_MAPVIEW		= UiDefined.HANDLER_MESSAGE_START_BEGIN + 2;	
	
	public Start() 
	{
		m_iLayoutID = R.layout.start;
	}
	
	public boolean onCreateView(View view) 
	{
		super.onCreateView(view);
		
		m_Main.setFullScreen(true);
		m_hHandler.postDelayed(new Runnable() {
			public void run() {
				createNextUi();
			}
		}, 200);
		
		return true;
	}	
	
	/**
	 * Returning true consumes every key, so back does nothing on the splash screen.
	 */
	public boolean onKeyDown(int keyCode, KeyEvent keyevent) 
	{			
		return true;
    }
	
	private void createNextUi() {
		//是否显示首次免责对话框
		boolean bDeclare = UserSettingsShareData.GetDeclareOpen();
		// The disclaimer is checked before the version, so a first launch shows it before the
		// guide.
		if (bDeclare) {
			m_Main.setFullScreen(false);
			
			//修改view显示
			BaseView top = BaseStack.GetTopStack();
			Declare uiDeclare = (Declare) BaseStack.CreateView(Declare.class, R.layout.settings_declare);
			uiDeclare.setOnDeclareListener(this);
			uiDeclare.showToolBar(true);
			BaseStack.AddView(uiDeclare);
			BaseStack.SetContentView(uiDeclare);
			if (top != null) {
				BaseStack.RemoveView(top);
			}
			return;
		}
		
		//版本更新
		String lastVer = UserSettingsShareData.GetSoftVersion();
		Version version = Version.getInstance();
		if (!lastVer.equals(version.getVerion())) {
			//修改view显示
			BaseView top = BaseStack.GetTopStack();
			// The new version is stored before the guide is shown, so the next call of this
			// method, or the next launch, goes past this branch.
			UserSettingsShareData.SetSoftVersion(version.getVerion());
			FavoriteDataFilePoi favFile = new FavoriteDataFilePoi(m_Context);
			favFile.updateVersion();
			m_Main.setFullScreen(true);
			UiGuide uiGuide = (UiGuide) BaseStack.CreateView(UiGuide.class,
					R.layout.uiguide);
			uiGuide.setOnNewFunctionListener(this);
			BaseStack.AddView(uiGuide);
			BaseStack.SetContentView(uiGuide);
			if (top != null) {
				BaseStack.RemoveView(top);
			}
			return;
		}
		
		m_Main.setFullScreen(false);
		
		// The map view is created only once and reused if this method runs again.
		if (mUiMap == null) {
			mUiMap = (UiMap)BaseStack.CreateView(UiMap.class, R.layout.map);
		} 
		
		// The map is added and shown 200 ms later, and the old top view is removed after the
		// switch.
		m_hHandler.postDelayed(new Runnable()
		{
			public void run() 
			{	
				BaseView top = BaseStack.GetTopStack();
				BaseStack.AddView(mUiMap);
				BaseStack.SetContentView(mUiMap);
				if (top != null) {
					BaseStack.RemoveView(top);
				}
			}
		}, 200);
	}
	
	@Override
	public void onDeclareClickRefuse() {
		m_Main.setFullScreen(false);
		m_Main.destroyApp();
	}

	@Override
	public void onDeclareClickAccept() {
		createNextUi();		
	}

	@Override
	public void onGuideOk() {
		createNextUi();
	}

	@Override
	public void onGuideBack() {
				
	}
}
