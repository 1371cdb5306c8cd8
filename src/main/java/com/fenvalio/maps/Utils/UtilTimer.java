package com.fenvalio.maps.Utils;

import android.os.Handler;
import android.os.Looper;

/**
 * A repeating timer whose ticks arrive on the main looper.
 */
public class UtilTimer {

	public interface OnTimerListener
	{
		void onTimer( int idTimer );
		void onTimerEnd( int idTimer );
	}
	
	private final Handler mHandler = new Handler( Looper.getMainLooper() );
	private OnTimerListener mListener;
	private Runnable mTick = null;
	private int mTimerID;
	
	public UtilTimer( OnTimerListener listener )
	{
		mListener = listener;
	}
	
	/**
	 * Starts ticking every period ms; a running timer is restarted.
	 */
	public void startTimer( int idTimer, final long period )
	{
		mHandler.removeCallbacksAndMessages( null );
		mTimerID = idTimer;
		mTick = new Runnable() {
			@Override
			public void run() {
				mHandler.postDelayed( this, period );
				mListener.onTimer( mTimerID );
			}
		};
		mHandler.postDelayed( mTick, period );
	}
	
	/**
	 * Stops a running timer and tells the listener through onTimerEnd.
	 */
	public void stopTimer()
	{
		mHandler.removeCallbacksAndMessages( null );
		if( mTick != null )
		{
			mTick = null;
			mListener.onTimerEnd( mTimerID );
		}
	}
}
