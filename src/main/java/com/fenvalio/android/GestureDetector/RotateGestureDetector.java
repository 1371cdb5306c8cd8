package com.fenvalio.android.GestureDetector;

import android.content.Context;
import android.view.MotionEvent;

/**
 * Reports the turn of the line through the first two fingers, in degrees, from the last turn the
 * listener consumed (onRotate returned true). A clockwise turn on screen gives a negative delta.
 */
public class RotateGestureDetector {
	public interface OnRotateGestureListener {
		boolean onRotate(RotateGestureDetector detector);
	}
	
	public static class SimpleOnRotateGestureListener implements OnRotateGestureListener {
		public boolean onRotate(RotateGestureDetector detector) {
			return false;
		}
	}
	
	private OnRotateGestureListener mListener;
	private boolean mInProgress = false;
	private double mPrevAngle = 0;
	private float mDelta = 0;
	
	public RotateGestureDetector(Context context, OnRotateGestureListener listener) {
		mListener = listener;
	}
	
	/**
	 * The angle of the line from the first to the second pointer, leaving out the one at index
	 * skip (-1 for none); NaN with fewer than two.
	 */
	private static double getAngle(MotionEvent event, int skip) {
		int[] index = new int[2];
		int count = 0;
		for (int i = 0; i < event.getPointerCount() && count < 2; i++) {
			if (i != skip) {
				index[count++] = i;
			}
		}
		if (count < 2) {
			return Double.NaN;
		}
		return Math.atan2(event.getY(index[1]) - event.getY(index[0]), event.getX(index[1]) - event.getX(index[0]));
	}
	
	public boolean onTouchEvent(MotionEvent event) {
		switch (event.getActionMasked()) {
		case MotionEvent.ACTION_POINTER_DOWN:
		case MotionEvent.ACTION_POINTER_UP: {
			boolean down = event.getActionMasked() == MotionEvent.ACTION_POINTER_DOWN;
			mPrevAngle = getAngle(event, down ? -1 : event.getActionIndex());
			mInProgress = !Double.isNaN(mPrevAngle);
		}
			break;
		case MotionEvent.ACTION_MOVE: {
			if (!mInProgress) {
				break;
			}
			double angle = getAngle(event, -1);
			double diff = Math.toDegrees(mPrevAngle - angle);
			if (diff > 180) {
				diff -= 360;
			} else if (diff <= -180) {
				diff += 360;
			}
			mDelta = (float) diff;
			if (mListener.onRotate(this)) {
				mPrevAngle = angle;
			}
		}
			break;
		case MotionEvent.ACTION_DOWN:
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			mInProgress = false;
			break;
		default:
			break;
		}
		return true;
	}
	
	public float getRotationDegreesDelta() {
		return mDelta;
	}
}
