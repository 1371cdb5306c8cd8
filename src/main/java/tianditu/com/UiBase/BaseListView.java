package tianditu.com.UiBase;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

/**
 * A vertical list whose rows are the children given in the layout. A row is dragged by its handle
 * (the child view with the handle id) to another row's place; the listener follows the drag by
 * row index. While dragging, the row is drawn under the finger.
 */
public class BaseListView extends LinearLayout {

	public interface OnListViewDragListener {
		void onListViewDragBegin(int dragID);
		void onListViewDraging(int startID, int endID);
		void onListViewDragEnd(int startID, int endID);
	}

	private OnListViewDragListener mDragListener = null;
	private int mHandleID = View.NO_ID;

	private int mStartID = -1;		//拖动的行
	private int mEndID = -1;		//拖到的行
	private int mDragOffsetY = 0;	//手指到行顶部的距离
	private int mDragY = 0;

	public BaseListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(LinearLayout.VERTICAL);
		setWillNotDraw(false);
	}

	/**
	 * @param listener
	 * @param handleID id of the drag handle inside each row
	 */
	public void setDragListener(OnListViewDragListener listener, int handleID) {
		mDragListener = listener;
		mHandleID = handleID;
	}

	public boolean onInterceptTouchEvent(MotionEvent ev) {
		if (ev.getAction() == MotionEvent.ACTION_DOWN) {
			int x = (int) ev.getX();
			int y = (int) ev.getY();
			int row = getRowAt(y, false);
			if (row != -1 && isOnHandle(getChildAt(row), x, y)) {
				beginDrag(row, y);
				return true;
			}
		}
		return mStartID != -1;
	}

	public boolean onTouchEvent(MotionEvent ev) {
		if (mStartID == -1) {
			return super.onTouchEvent(ev);
		}

		int y = (int) ev.getY();
		switch (ev.getAction()) {
		case MotionEvent.ACTION_MOVE: {
			mDragY = y;
			int row = getRowAt(y, true);
			if (row != mEndID) {
				mEndID = row;
				if (mDragListener != null) {
					mDragListener.onListViewDraging(mStartID, mEndID);
				}
			}
			invalidate();
			break;
		}
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL: {
			int startID = mStartID;
			int endID = mEndID;
			mStartID = -1;
			mEndID = -1;
			invalidate();
			if (mDragListener != null) {
				mDragListener.onListViewDragEnd(startID, endID);
			}
			break;
		}
		}
		return true;
	}

	protected void dispatchDraw(Canvas canvas) {
		super.dispatchDraw(canvas);
		if (mStartID != -1) {
			View row = getChildAt(mStartID);
			int top = mDragY - mDragOffsetY;
			top = Math.max(0, Math.min(top, getHeight() - row.getHeight()));
			canvas.save();
			canvas.translate(row.getLeft(), top);
			row.draw(canvas);
			canvas.restore();
		}
	}

	private void beginDrag(int row, int y) {
		mStartID = row;
		mEndID = row;
		mDragY = y;
		mDragOffsetY = y - getChildAt(row).getTop();
		// A scrolling parent must not take the drag away.
		if (getParent() != null) {
			getParent().requestDisallowInterceptTouchEvent(true);
		}
		if (mDragListener != null) {
			mDragListener.onListViewDragBegin(row);
		}
		invalidate();
	}

	/**
	 * The shown row at y. With bClamp a y above or below the rows gives the first or last row;
	 * otherwise -1.
	 */
	private int getRowAt(int y, boolean bClamp) {
		int first = -1;
		int last = -1;
		int count = getChildCount();
		for (int i = 0; i < count; i++) {
			View child = getChildAt(i);
			if (child.getVisibility() == View.GONE) {
				continue;
			}
			if (first == -1) {
				first = i;
			}
			last = i;
			if (y >= child.getTop() && y < child.getBottom()) {
				return i;
			}
		}
		if (!bClamp || first == -1) {
			return -1;
		}
		return y < getChildAt(first).getTop() ? first : last;
	}

	private boolean isOnHandle(View row, int x, int y) {
		if (mHandleID == View.NO_ID) {
			return false;
		}
		View handle = row.findViewById(mHandleID);
		if (handle == null || handle.getVisibility() != View.VISIBLE) {
			return false;
		}
		// The handle's frame, carried up to this list's coordinates.
		Rect rect = new Rect(handle.getLeft(), handle.getTop(), handle.getRight(), handle.getBottom());
		View parent = (View) handle.getParent();
		while (parent != this) {
			rect.offset(parent.getLeft() - parent.getScrollX(), parent.getTop() - parent.getScrollY());
			if (!(parent.getParent() instanceof ViewGroup)) {
				return false;
			}
			parent = (View) parent.getParent();
		}
		rect.offset(-getScrollX(), -getScrollY());
		return rect.contains(x, y);
	}
}
