/*
 * Base class for the app's screens. It adds a static Handler shared by every screen, soft-keyboard
 * handling tied to focus changes, default menu, touch and message hooks that do nothing, and
 * back-key handling through BaseStack. On focus gain, a pending m_bShowInput request toggles the
 * keyboard once; on focus loss the keyboard is hidden while m_bOpenInput is true. The back key
 * returns to the view that BaseStack.RemoveLastView gives while the stack holds more than one
 * entry; otherwise it asks for the exit dialog.
 */
package tianditu.com.UiBase;

import android.app.Dialog;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

public class BaseView extends UiView {
    /**
     * Static, so one Handler is shared by all screens; it stays null until SetHandler is called.
     */
    protected static Handler m_hHandler = null;
    /**
     * Consumed on the next focus gain: it is cleared there and the keyboard is toggled once.
     */
    protected boolean       m_bShowInput = false; //下次显示输入框
    /**
     * While true, losing focus hides the keyboard; consuming a pending show request sets it back
     * to true.
     */
    protected boolean       m_bOpenInput = true;  //是否允许开启输入框

    public static void SetHandler(Handler hHandler) {
        m_hHandler = hHandler;
    }

    public static Handler GetHandler() {
        return m_hHandler;
    }

    @Override
    public void onFocusChanged(boolean hasFocus) {
        super.onFocusChanged(hasFocus);

        if (hasFocus) {
            // The flag is cleared before toggling so that each request produces only one toggle.
            if (m_bShowInput) {
                m_bShowInput = false;
                m_bOpenInput = true;

                InputMethodManager imm = (InputMethodManager) m_Main
                        .getSystemService(Context.INPUT_METHOD_SERVICE);
                // toggleSoftInput flips the keyboard state rather than forcing it open, so a
                // keyboard that is already visible gets hidden.
                imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
            }
        } else if (!hasFocus) {
            if (m_bOpenInput) {
                InputMethodManager imm = (InputMethodManager) m_Main
                        .getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(m_View.getWindowToken(), 0);
            }
        }

        // Focus is moved on the root view after the keyboard has been handled.
        if (hasFocus) {
            m_View.requestFocus();
        } else {
            m_View.clearFocus();
        }
    }

    /**
     * 设置输入法隐藏显示
     *
     * @param bVisual
     */
    public void SetInputVisual(boolean bVisual) {
        SetInputVisual(m_View, bVisual);
    }

    /**
     * 静态方法，方便
     *
     * @param view
     * @param bVisual
     */
    public static void SetInputVisual(View view, boolean bVisual) {
        if (bVisual) {
            InputMethodManager imm = (InputMethodManager) m_Main
                    .getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);

        } else {
            InputMethodManager imm = (InputMethodManager) m_Main
                    .getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    public boolean onCreateOptionsMenu(Menu menu) {
        // Items from a previous screen are removed; subclasses override this to add their own.
        menu.clear(); //清除原来的选项
        return false;
    }

    public boolean onContextItemSelected(MenuItem item) {
        return false;
    }

    public boolean onOptionsItemSelected(MenuItem item) {
        return false;
    }

    public void onOptionsMenuClosed(Menu menu) {
        return;
    }

    public boolean onPrepareOptionsMenu(Menu menu) {
        return true;
    }

    /**
     * IDs below DIALOG_BEGIN (100) are passed to the activity, for example DIALOG_EXIT_MESSAGE
     * (1); IDs of 100 and above return null here unless a subclass overrides this method.
     */
    public Dialog OnCreateDialog(int iID) {
        if (iID < UiBaseDefined.DIALOG_BEGIN)
            return m_Main.OnCreateDialog(iID);

        return null;
    }

    public boolean handleMessage(Message msg) {
        return false;
    }

    public boolean onTouchEvent(MotionEvent event) {
        return false;
    }

    public boolean onKeyDown(int keyCode, KeyEvent keyevent) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // With three views stacked, the last one is removed, the returned view is shown and
            // the key is consumed; with one or zero, control falls through to the exit dialog.
            if (BaseStack.GetStackSize() > 1) {
                BaseView baseView = BaseStack.RemoveLastView();
                BaseStack.SetContentView(baseView);
                return true;
            }

            // The Dialog returned here is not kept, and the method still returns false.
            OnCreateDialog(UiBaseDefined.DIALOG_EXIT_MESSAGE);
        }

        return false;

    }
}
