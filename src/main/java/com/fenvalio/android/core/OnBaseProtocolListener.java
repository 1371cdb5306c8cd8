package com.fenvalio.android.core;

/**
 * onProtocolBegin runs on the request's worker thread, onProtocolEnd on the main looper.
 */
public interface OnBaseProtocolListener {
	void onProtocolBegin();
	void onProtocolEnd();
}
