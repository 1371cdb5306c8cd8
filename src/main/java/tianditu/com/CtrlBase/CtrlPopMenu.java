/*
 * Shows a given view at the bottom of a full-screen translucent overlay window added straight to
 * the WindowManager. The window is added during construction. startAnim slides the view up and
 * reports a spread when the slide starts. Any touch release on the overlay or the view runs
 * endanim, which slides the view down and, when that finishes, removes the overlay window and
 * reports a shrink if bSlidingEnd is true. endanim uses the view stored by startAnim, and both
 * callbacks call mManagerListener directly, so setManagerListener and startAnim come first.
 */
package tianditu.com.CtrlBase;

import android.app.Activity;
import android.graphics.PixelFormat;
import android.os.Handler;
import android.util.Log;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.RelativeLayout;

public class CtrlPopMenu implements View.OnTouchListener{
    public Activity mActivity;
    public RelativeLayout  relativeLayout;
    public WindowManager mWindowManager = null;
    public WindowManager.LayoutParams mParams = null;
    public View mView = null;
    public OnCtrlWindowManagerListener mManagerListener = null;
    public interface OnCtrlWindowManagerListener{
        public abstract void onPopMenuShrink();
        public abstract void onPopMenuSpread();
    }
    public boolean bSlidingEnd = true;
    /**
     * Absolute pixel offsets: the view rises from 130 px below its place, and the end animation
     * drops it 200 px down.
     */
    public Animation mStartAnim = new TranslateAnimation(0.0f,0.0f,130.0f,0.0f); 
    public Animation mEndanim = new TranslateAnimation(0.0f,0.0f,0.0f,200.0f);
    
    public CtrlPopMenu(Activity activity,View view){
    	mActivity = activity;
    	// "window" is the value of Context.WINDOW_SERVICE; the application context is used to
    	// obtain the manager.
    	mWindowManager = (WindowManager)mActivity.getApplicationContext().getSystemService("window");
		mParams = new WindowManager.LayoutParams();
		init(view);
		// Touches on the menu view itself also close it, not just touches on the backdrop.
		view.setOnTouchListener(this);
    }
    
    public void setSlidingEnd(boolean bEnd){
    	bSlidingEnd = bEnd;
    }
    public void init(View view){
    	relativeLayout = new RelativeLayout(mActivity);
    	RelativeLayout.LayoutParams frameparams = new RelativeLayout.LayoutParams(
    			RelativeLayout.LayoutParams.FILL_PARENT,
    			RelativeLayout.LayoutParams.FILL_PARENT);
    	frameparams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
    	relativeLayout.setOnTouchListener(this);
    	relativeLayout.setGravity(Gravity.BOTTOM);
    	relativeLayout.setLayoutParams(frameparams);
    	// Translucent black backdrop (ARGB with alpha 0x55) filling the window behind the view.
    	relativeLayout.setBackgroundColor(0x55000000);
    	
    	ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams(
    			ViewGroup.LayoutParams.MATCH_PARENT, 
    			ViewGroup.LayoutParams.WRAP_CONTENT);
    	relativeLayout.addView(view,lp);
    	
		// The overlay is a system-alert window that does not take key focus. Width and height
		// match the screen, so it covers the whole display.
		mParams.type = WindowManager.LayoutParams.TYPE_SYSTEM_ALERT;
		mParams.format = PixelFormat.RGBA_8888;
		mParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
						| WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL;
		mParams.width = WindowManager.LayoutParams.MATCH_PARENT;
		mParams.height = WindowManager.LayoutParams.MATCH_PARENT;
    	// The window appears as soon as the object is constructed, before any animation runs.
    	mWindowManager.addView(relativeLayout,mParams);
    }
    
    public void setManagerListener(OnCtrlWindowManagerListener l)
    {
    	mManagerListener = l;
    }
    /**
     * Any running animation is cleared first. The slide-up lasts 300 ms and keeps its end
     * position.
     */
    public void startAnim(View view){
    	mView = view;
    	mView.clearAnimation();
		//向上向下动画
		mStartAnim.setDuration(300);
		mStartAnim.setFillAfter(true);
		mStartAnim.setAnimationListener(mListener);
		mView.startAnimation(mStartAnim);
    }
    public Animation.AnimationListener mListener = new Animation.AnimationListener() {
		@Override
		public void onAnimationStart(Animation animation) {
			Log.i("popmenu", "mStartAnim onAnimationStart");
			// One listener serves both animations, so identity decides which callback applies.
			if(animation == mStartAnim)
    		{
    			Log.i("popmenu", "mStartAnim equals");
    			mManagerListener.onPopMenuSpread();
    		}
		}
		
		@Override
		public void onAnimationRepeat(Animation animation) {
		}
		
		@Override
		public void onAnimationEnd(Animation animation) {
			Log.i("popmenu", "mEndanim animation = " + animation.equals(mEndanim));
			// Only the end animation removes the overlay window. bSlidingEnd controls whether the
			// shrink is reported as well.
			if(animation == mEndanim)
			{
				Log.i("popmenu", "mEndanim onAnimationEnd");
				mWindowManager.removeView(relativeLayout);
				if(bSlidingEnd)
				{
					Log.i("popmenu", "mEndanim onPopMenuShrink");
					mManagerListener.onPopMenuShrink();
				}
			}
		}
	};
    public void endanim(){
		mEndanim.setDuration(300);
		mEndanim.setFillAfter(true);
		mEndanim.setAnimationListener(mListener);
		// The view's animation is cleared after the end animation's duration, 300 ms, roughly when
		// the slide-down finishes.
		new Handler().postDelayed(new Runnable() { 	
			@Override
			public void run() {
				mView.clearAnimation();
			}
		}, mEndanim.getDuration());
		mView.startAnimation(mEndanim);
    }
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// Only ACTION_UP starts the close animation. Returning true consumes every touch on the
		// overlay and the view.
		switch(event.getAction())
		{
		case MotionEvent.ACTION_UP:
			if(mWindowManager != null)
				endanim();
			break;
		}
		return true;
	}

}
