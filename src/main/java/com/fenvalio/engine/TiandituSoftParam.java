package com.fenvalio.engine;

import android.content.Context;

import com.fenvalio.android.core.BaseProtocol;

/**
 * The engine's settings shared with the app: the activity it shows its messages on, and the net
 * flow of the protocols.
 */
public class TiandituSoftParam {
	public static Context mContext = null;

	/**
	 * The bytes the protocols have sent and received since the last Clean_NetFlowCounter.
	 */
	public static float Get_NetFlowCounter() {
		return BaseProtocol.getNetFlow();
	}

	public static void Clean_NetFlowCounter() {
		BaseProtocol.cleanNetFlow();
	}
}
