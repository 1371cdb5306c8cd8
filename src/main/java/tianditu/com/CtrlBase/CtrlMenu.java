/*
 * Extends ArcMenu so its main button can be dragged and dropped at a screen edge, and routes menu
 * and back keys to the menu. A long press sets mDragging and animates the button up by a dimension
 * offset. MOVE events then scroll the whole view by the finger's offset from the down point. UP
 * ends the drag, reverses the lift, snaps the button to the nearer side and clamps it vertically,
 * then resets the scroll and re-centres. Item selection and expand toggles are also reported to
 * two optional listeners.
 */
package tianditu.com.CtrlBase;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AnimationSet;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.TranslateAnimation;

import tianditu.com.R;

public class CtrlMenu extends ArcMenu implements View.OnTouchListener {

	/**
	 * Holds the last ACTION_DOWN point in the button's coordinates; it is set to -1 on ACTION_UP.
	 */
	private float mClickDownX = 0;
	private float mClickDownY = 0;
	private boolean mDragging = false;
	private CtrlMenuListener mListener = null;
	private CtrlMenuClickListener mClickListener = null;
	/**
	 * Pixel distance the button is lifted while dragging, read from a dimension resource.
	 */
	private int mTranslayteY = 0;

	public CtrlMenu(Context context) {
		super(context);
		init(context);
	}
	
	public CtrlMenu(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	private void init(Context context) {
		// ViewGroups skip onDraw by default; clearing this flag lets this view draw itself.
		setWillNotDraw(false);
		
		// Resources and listeners are set up only outside the layout editor's preview.
		if (!isInEditMode()) {
			mTranslayteY = context.getResources().getDimensionPixelSize(R.dimen.map_menu_dragtranslayte_y);
			mBtnMain.setOnTouchListener(this);
			View.OnLongClickListener longListener = new View.OnLongClickListener() {
				public boolean onLongClick(View v) {
					mDragging = true;
					zoomInMenu();
					return false;
				}
			};
			mBtnMain.setOnLongClickListener(longListener);
		}
	}
	
	/**
	 * 监听
	 * @param menuListener
	 * @param menuClickListener
	 */
	public void setMenuListener(CtrlMenuListener menuListener, CtrlMenuClickListener menuClickListener) {
		mListener = menuListener;
		mClickListener = menuClickListener;
	}

	public boolean isDragging() {
		return mDragging;
	}

	/**
	 * Returns true when the key is consumed. While dragging, every key is consumed. MENU acts only
	 * when collapsed and BACK only when expanded; anything else returns false so the caller
	 * handles it.
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {  
		boolean bResult = true;
		// 拖动中按键均被消费
		if (!isDragging()) {
			switch (keyCode) {
			case KeyEvent.KEYCODE_MENU:
				if (!isExpanded())
					onClickMenu();
				else
					bResult = false;
				break;
			case KeyEvent.KEYCODE_BACK:
				if (isExpanded())
					onClickMenu();
				else
					bResult = false;
				break;
			default:
				bResult = false;
				break;
			}
		}
		return bResult;
	}
	
	private void zoomInMenu() {
		AnimationSet animationSet = new AnimationSet(true);
		// The direction depends on mDragging at call time, so callers set it first. A long press
		// sets true and the button moves 0 to -mTranslayteY, lifting it; release sets false and it
		// moves -mTranslayteY back to 0. setFillAfter keeps the end position.
		TranslateAnimation translateAnimation = new TranslateAnimation(0, 0, mDragging ? 0 : -mTranslayteY, mDragging ? -mTranslayteY : 0);
		animationSet.addAnimation(translateAnimation);
		animationSet.setDuration(300);
		animationSet.setInterpolator(new DecelerateInterpolator());
		animationSet.setFillAfter(true);
		mBtnMain.setAnimation(animationSet);
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		boolean bResult = false;
		float x, y;
		do {
			if (isExpanded())
				break;
			switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				x = event.getX();
				y = event.getY();
				mClickDownX = x;
				mClickDownY = y;
				break;
			case MotionEvent.ACTION_UP:
				mClickDownX = -1;
				mClickDownY = -1;
				if (mDragging) {
					mDragging = false;
					zoomInMenu();
					x = event.getX();
					y = event.getY();
					dropMenuPosition(x, y);
					mBtnMain.setPressed(false);
					bResult = true;
				}
				break;
			case MotionEvent.ACTION_MOVE:
				x = event.getX();
				y = event.getY();
				if (mDragging) {
					// This scrolls by down point minus current point. Down at x 100 and a move to
					// x 130 gives scrollBy(-30), which shifts the drawn content 30 px right,
					// following the finger.
					int scrollX = (int)(mClickDownX-x);
					int scrollY = (int)(mClickDownY-y);
					scrollBy(scrollX, scrollY);
					bResult = true;
				}
				break;
			default:
				break;
			}
		} while (false);
		return bResult;
	}
	
	@Override
	protected void onSelectedAnimationEnd() {
		// The click listener hears the selected index before the superclass finishes its own
		// handling.
		if (mClickListener != null)
			mClickListener.onMenuItemClickListener(this, mClickIndex);
		super.onSelectedAnimationEnd();
	}
	
	@Override
	public void switchMenuState(boolean bAnimation) {
		// The state is read before super toggles it, so the listener receives the state being
		// entered.
		boolean bWillExpand = !isExpanded();
		super.switchMenuState(bAnimation);
		if (mListener != null)
			mListener.onMenuWillExpand(this, bWillExpand);
	}
	
	private void dropMenuPosition(float xRelease, float yRelease) {
		int w = mBtnMain.getWidth();
		int h = mBtnMain.getHeight();
		// Gets the button's drawn position by undoing the drag scroll, then snaps it. With
		// getRight() 1080 and width 100, left 700 becomes 980 and left 300 becomes 0. top is
		// clamped between getContentTop() and getContentBottom() minus height. Scroll is then
		// reset and the centre set to the snapped spot, so the button stays where it lands.
		int l = -getScrollX() + mBtnMain.getLeft();
		int t = -getScrollY() + mBtnMain.getTop();
		if (l > getRight()/2)
			l = getRight() - w;
		else
			l = 0;
		if (t < getContentTop())
			t = getContentTop();
		else if ((t+h) > getContentBottom())
			t = getContentBottom() - h;
		scrollTo(0, 0);
		setCenter(l+w/2, t+h/2);
		requestLayout();
	}

	public interface CtrlMenuListener {
		/**
		 * 监听展开前的事件
		 */
		void onMenuWillExpand(CtrlMenu menu, boolean expand);
	}

	public interface CtrlMenuClickListener {
		/**
		 * 监听菜单项点击事件
		 */
		void onMenuItemClickListener(CtrlMenu menu, int index);
	}

	public void setBtnEnable(int index, boolean bEnale) {
		int count = mMenuBtns.size();
		// An out-of-range index is ignored.
		if (index < 0 || index >= count)
			return;
		mMenuBtns.get(index).setEnabled(bEnale);
	}
}
