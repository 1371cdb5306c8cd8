package com.fenvalio.android.GestureDetector;

import android.content.Context;
import android.graphics.PointF;
import android.view.MotionEvent;

/**
 * Reports the movement of the touch focus (the mean of the pointers). The delta runs from the
 * last move the listener consumed (onMove returned true), so movement the listener declines is
 * kept until it takes it. A finger going down or up does not count as movement.
 */
public class MoveGestureDetector {
	public interface OnMoveGestureListener {
		boolean onMove(MoveGestureDetector detector);
	}
	
	public static class SimpleOnMoveGestureListener implements OnMoveGestureListener {
		public boolean onMove(MoveGestureDetector detector) {
			return false;
		}
	}
	
	private OnMoveGestureListener mListener;
	private boolean mInProgress = false;
	private PointF mPrevFocus = new PointF();
	private PointF mFocusDelta = new PointF();
	
	public MoveGestureDetector(Context context, OnMoveGestureListener listener) {
		mListener = listener;
	}
	
	/**
	 * The focus of the event's pointers, leaving out the one at index skip (-1 for none).
	 */
	private static PointF getFocus(MotionEvent event, int skip) {
		float x = 0, y = 0;
		int count = 0;
		for (int i = 0; i < event.getPointerCount(); i++) {
			if (i == skip) {
				continue;
			}
			x += event.getX(i);
			y += event.getY(i);
			count++;
		}
		return count == 0 ? new PointF() : new PointF(x / count, y / count);
	}
	
	public boolean onTouchEvent(MotionEvent event) {
		switch (event.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			mPrevFocus = getFocus(event, -1);
			mFocusDelta.set(0, 0);
			mInProgress = true;
			break;
		case MotionEvent.ACTION_POINTER_DOWN:
		case MotionEvent.ACTION_POINTER_UP: {
			if (!mInProgress) {
				break;
			}
			PointF all = getFocus(event, -1);
			PointF without = getFocus(event, event.getActionIndex());
			boolean down = event.getActionMasked() == MotionEvent.ACTION_POINTER_DOWN;
			PointF before = down ? without : all;
			PointF after = down ? all : without;
			mPrevFocus.offset(after.x - before.x, after.y - before.y);
		}
			break;
		case MotionEvent.ACTION_MOVE: {
			if (!mInProgress) {
				break;
			}
			PointF focus = getFocus(event, -1);
			mFocusDelta.set(focus.x - mPrevFocus.x, focus.y - mPrevFocus.y);
			if (mListener.onMove(this)) {
				mPrevFocus = focus;
			}
		}
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			mInProgress = false;
			break;
		default:
			break;
		}
		return true;
	}
	
	public PointF getFocusDelta() {
		return mFocusDelta;
	}
}
