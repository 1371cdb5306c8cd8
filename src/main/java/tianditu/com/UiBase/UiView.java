/*
 * Abstract base that keeps the activity and context in static fields shared by every screen, plus
 * each instance's root view and layout ID. InitBaseView must run before any inflation, because
 * onCreateLayout inflates with m_Context and BaseView reaches system services through m_Main. The
 * lifecycle and status hooks here only log or do nothing, so subclasses override them.
 */
package tianditu.com.UiBase;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;

public abstract class UiView {
    protected static Context m_Context = null;
    protected static BaseActivity m_Main = null;

    /**
     * Stays -1 until a subclass sets it or onCreateView(view, layout) or onCreateLayout records a
     * layout.
     */
    protected int m_iLayoutID = -1;
    protected View m_View = null;
    protected boolean m_bSingleTask = false;///只能创建一个实例，第二次调用时直接SetContentView

    public static void InitBaseView(BaseActivity Main,Context context) {

        m_Main = Main;
        m_Context = context;

    }

    public static BaseActivity GetBaseActivity() {
        return m_Main;
    }

    /**
     * Returns the static context, the same for every instance.
     */
    public Context GetContenxt() {
        return m_Context;
    }

    public boolean onCreateView(View view) {
        Log.i(UiBaseDefined.APPTAG, " onCreateView " + getClass().getName());
        m_View = view;
        return true;
    }

    public boolean onCreateView(View view, int iLayout) {
        Log.i(UiBaseDefined.APPTAG, " onCreateView " + getClass().getName());
        m_View = view;
        m_iLayoutID = iLayout;
        return true;
    }

    /**
     * This method and onDestroy below differ only in case and are separate hooks; a subclass must
     * override the one its caller invokes.
     */
    public void OnDestroy() {
        Log.i(UiBaseDefined.APPTAG, " OnDestroy " + getClass().getName());
    }

    /**
     * Inflates iLayout and records it, then calls the overridable onCreateView so that a subclass
     * can look up its widgets. It returns this on success and null if inflating or onCreateView
     * throws; cClass is used only in the error log.
     */
    public UiView onCreateLayout(Class<?> cClass, int iLayout) {
        Log.i(UiBaseDefined.APPTAG, " onCreateLayout " + getClass().getName());
        UiView uiView = null;

        try {
            View view = View.inflate(m_Context, iLayout, null);
            // The layout ID is stored before onCreateView so that overrides can already read it.
            m_iLayoutID = iLayout;
            onCreateView(view);
            uiView = this;
        } catch (Exception e) {
            String strOut = "onCreateLayout error:" + cClass.getName();
            Log.e(UiBaseDefined.APPTAG, strOut);
            e.printStackTrace();
        }

        return uiView;
    }

    public void onFocusChanged(boolean hasFocus) {
        Log.i(UiBaseDefined.APPTAG, " onFocusChanged " + getClass().getName() + hasFocus);
    }

    public void onCreate(Bundle savedInstanceState) {
        Log.i(UiBaseDefined.APPTAG, " onCreate " + getClass().getName());
    }

    public void onDestroy() {
        Log.i(UiBaseDefined.APPTAG, " onDestroy " + getClass().getName());
    }

    public View GetView() {
        return m_View;
    }

    public int GetLayoutID() {
        return m_iLayoutID;
    }
    
    public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
        return false;
    }

    public void changeSDCardStatus(boolean isExist) {
    	return;
    }
    
    public void changeWifiStatus(boolean isConnect) {}
}
