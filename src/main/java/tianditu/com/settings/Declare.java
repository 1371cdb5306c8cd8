/*
 * Shows the declaration text from the asset declare.txt with accept and refuse buttons, and
 * scrolls it slowly by itself. Five seconds after the view is created, a handler message starts a
 * timer. Each tick moves the scroll view 2 pixels down until the end is reached or the user
 * scrolls it. Accept clears the declare-open setting and notifies the listener; refuse and the
 * back key report a refusal. Each button, the back key and OnDestroy stop the timer. showToolBar
 * switches between the accept/refuse pair and the back button.
 */
package tianditu.com.settings;

import android.content.res.AssetManager;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ScrollView;
import android.widget.TextView;

import com.fenvalio.maps.Utils.UtilTimer;
import com.fenvalio.maps.Utils.UtilsText;

import java.io.IOException;
import java.io.InputStream;

import tianditu.com.R;
import tianditu.com.UiBase.BaseStack;
import tianditu.com.UiBase.BaseView;
import tianditu.com.UserData.UserSettingsShareData;

public class Declare extends BaseView implements View.OnClickListener, UtilTimer.OnTimerListener{
	private final static int DECLARE_MSG_SCROLL	= 161;
	private final int SCROLL_OFFSET_V = 2;
	public interface OnDeclareListener{
		public void onDeclareClickAccept();
		public void onDeclareClickRefuse();
	}
	
	private	ScrollView	mScrollView = null;
	/**
	 * Last position this view scrolled to. It starts at -1, so the first tick, at scrollY 0, still
	 * falls inside the 2-pixel window and starts the scrolling.
	 */
	private int	mScrollY = -1;
    public	UtilTimer	mAnimateTimer = null;
	private OnDeclareListener mListener = null;

	public Declare(){
		m_iLayoutID = R.layout.settings_declare;
	}
	
	@Override
	public boolean onCreateView(View v) {
		super.onCreateView(v);

		TextView text = (TextView) m_View.findViewById(R.id.text_content);
		if (text != null) {
			AssetManager am = m_Context.getAssets();
			InputStream is = null;
			try {
				is = am.open("declare.txt");
				// The asset bytes are decoded to text by UtilsText; on an IOException the text
				// view keeps its layout content.
				text.setText(UtilsText.convertCodeAndGetText(is));
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		
		// Bar
		TextView textview = (TextView) m_View.findViewById(R.id.text_title);
		textview.setText(R.string.declare_title);
		Button btn = (Button) m_View.findViewById(R.id.btn_left);
		btn.setText(R.string.back);
		btn.setOnClickListener(this);
		btn = (Button) m_View.findViewById(R.id.btn_right);
		btn.setVisibility(View.INVISIBLE);

		mScrollView = (ScrollView)m_View.findViewById(R.id.layout_scroll);
		mScrollView.setSmoothScrollingEnabled(true);
		
		TextView toolBtn = (TextView)m_View.findViewById(R.id.btn_accept);
		toolBtn.setOnClickListener(this);
		toolBtn = (TextView)m_View.findViewById(R.id.btn_refuse);
		toolBtn.setOnClickListener(this);
		
		// start auto scrolling after a delay
		Message msg = m_hHandler.obtainMessage();
		// handleMessage tells messages apart by arg1, not by what.
		msg.arg1 = DECLARE_MSG_SCROLL;
		m_hHandler.sendMessageDelayed(msg, 5000);
		return true;
	}
	
	public void setOnDeclareListener(OnDeclareListener listener){
		mListener = listener;
	}
	public void showToolBar(boolean bShow){
		if(bShow){
			//focus
			TextView toolBtn = (TextView)m_View.findViewById(R.id.btn_accept);
			toolBtn.setVisibility(View.VISIBLE);
			toolBtn = (TextView)m_View.findViewById(R.id.btn_refuse);
			toolBtn.setVisibility(View.VISIBLE);
			Button btn = (Button) m_View.findViewById(R.id.btn_left);
			btn.setVisibility(View.INVISIBLE);
		}else{
			//not focus
			TextView	toolBtn = (TextView)m_View.findViewById(R.id.btn_accept);
			toolBtn.setVisibility(View.GONE);
			toolBtn = (TextView)m_View.findViewById(R.id.btn_refuse);
			toolBtn.setVisibility(View.GONE);
			Button btn = (Button) m_View.findViewById(R.id.btn_left);
			btn.setVisibility(View.VISIBLE);
		}
	}
	
	public void setTitle(String title){
		// Bar
		TextView textview = (TextView) m_View.findViewById(R.id.text_title);
		textview.setText(title);		
	}
	
	@Override
	public void OnDestroy(){
		if ( mAnimateTimer != null ){
            mAnimateTimer.stopTimer();
        }
		super.OnDestroy();
	}

	@Override
	public void onClick(View v){
		switch(v.getId()){
			case R.id.btn_left:
				if ( mAnimateTimer != null ){
		            mAnimateTimer.stopTimer();
		        }
				BaseView view = BaseStack.RemoveLastView();
			    BaseStack.SetContentView(view);
			    break;
			case R.id.btn_accept:
				if ( mAnimateTimer != null ){
		            mAnimateTimer.stopTimer();
		        }
				// Accepting stores false for the declare-open setting before the listener is told.
				UserSettingsShareData.SetDeclareOpen(false);
				if(mListener != null)
					mListener.onDeclareClickAccept();   
				break;
			case R.id.btn_refuse:
				if ( mAnimateTimer != null ){
		            mAnimateTimer.stopTimer();
		        }
				if(mListener != null)
					mListener.onDeclareClickRefuse();   
				break;
			default:
				break;			
		}
		
	}
	
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event){
		if ( mAnimateTimer != null ){
            mAnimateTimer.stopTimer();
        }
		// With a listener, Back counts as a refusal and is consumed; otherwise the base class
		// handles the key.
		if(keyCode == KeyEvent.KEYCODE_BACK && mListener != null){
			mListener.onDeclareClickRefuse();   
			return	true;
		}
		
		return super.onKeyDown(keyCode, event);
	}
	
	@Override
    public boolean handleMessage(Message msg){
        boolean bContinue = false;
        switch( msg.arg1 ){
        	case DECLARE_MSG_SCROLL:
	            if ( mAnimateTimer == null ){
	                // Created once and reused, so a later scroll message restarts the same timer.
	                mAnimateTimer = new UtilTimer(this);
	            }
	            mAnimateTimer.startTimer(0, 100);
	            // Returning true marks the scroll message as handled.
	            bContinue = true;
            break;
        }
        return bContinue;
    }

    @Override
    public void onTimer(int idTimer){
        if(mScrollView == null )
        	return;
        // keep scrolling while the view follows our own steps; stop at the end or when the user scrolls
    	if ( (mScrollY <= mScrollView.getScrollY()) && ((mScrollY + SCROLL_OFFSET_V ) >= mScrollView.getScrollY())){
            // Trace: mScrollY -1 and scrollY 0 give a step to 2; mScrollY 0 and scrollY 2 give a
            // step to 4. At the bottom, scrollTo cannot move further, so scrollY equals mScrollY
            // and the timer stops. A user drag puts scrollY outside the window and stops it too.
            if (mScrollY == mScrollView.getScrollY()) {
                mAnimateTimer.stopTimer();
            } else if (mScrollView.getScrollY()+SCROLL_OFFSET_V >= mScrollY) {
            	mScrollY = mScrollView.getScrollY();
            	mScrollView.scrollTo(0, mScrollY+SCROLL_OFFSET_V);
            }
        } else {
            mAnimateTimer.stopTimer();
        }
    }

    @Override
    public void onTimerEnd(int idTimer){
    }
	
}
