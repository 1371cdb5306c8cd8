/*
 * Runs a driving route request through BaseProtocol and hands the parsed RouteResult to a caller's
 * listener. startRoute stores the path and starts the search; BaseProtocol then calls
 * onProtocolBegin, which fetches and parses the reply, and onProtocolEnd, which reports the result
 * with mError. The instance registers itself as the BaseProtocol listener, so the caller's
 * listener sees only that final callback.
 */
package com.fenvalio.engine.RoutePlan;

import com.fenvalio.android.core.BaseProtocol;
import com.fenvalio.android.core.LoadServicesURL;
import com.fenvalio.android.core.OnBaseProtocolListener;
import com.fenvalio.engine.RouteInfo.RouteSummaryInfo;
import com.fenvalio.maps.AndroidJni;

import java.io.IOException;
import java.io.InputStream;

import org.xmlpull.v1.XmlPullParserException;

public class RouteProtocol extends BaseProtocol implements OnBaseProtocolListener {
	public interface OnGetRouteResultListener {
		public void onGetRouteResult(RouteProtocol protocol, RouteResult result, int nError);
	}

	private RoutePathDrive mRoutePath;
	private RouteResult mRouteResult;
	private OnGetRouteResultListener mRouteListener;

	public RouteProtocol(OnGetRouteResultListener listener) {
		TIME_OUT_CONNECTION = 30000;
		TIME_OUT_LONG = 30000;
		mRoutePath = new RoutePathDrive();
		mRouteResult = new RouteResult();
		setListener(this);
		mRouteListener = listener;
	}
	
	public boolean startRoute(RoutePathDrive path) {
		mRoutePath = path;
		// Cleared so that a request whose reply stream is null reports a null result.
		mRouteResult = null;
		return super.startSearch();
	}

	@Override
	public void cancelSearch() {
		super.cancelSearch();
	}

	@Override
	public void onProtocolBegin() {
		String url = mRoutePath.getRequest(LoadServicesURL.getDrivingService());
		InputStream is = super.getRequest(url);
		if (is != null) {
			RouteResultParser parser = new RouteResultParser();
			mRouteResult = new RouteResult();
			mRouteResult.setRoutePath(mRoutePath);
			try {
				RouteSummaryInfo info = mRouteResult.getSummary();
				parser.ParseXml(mRouteResult, info, is);
				// Must follow parsing, since it looks up each road's turn position in the parsed
				// point lists.
				mRouteResult.computeTurnIndex();
				String name = mRouteResult.getRoutePath().getRoutName();
				info.setTitle(name);
				info.setSummary("自驾:" + name);
				info.setRouteType(2);
			} catch (XmlPullParserException e) {
				e.printStackTrace();
				// The partly filled result is still reported, with -5 as the error that
				// getParseError checks.
				mError = -5;
			} catch (IOException e) {
				e.printStackTrace();
				mError = -5;
			} finally {
				try {
					is.close();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	}

	@Override
	public void onProtocolEnd() {
		if (mRouteListener != null)
			mRouteListener.onGetRouteResult(this, mRouteResult, mError);
	}

	/**
	 * Returns native error text only after a parse failure, otherwise null.
	 */
	public String getParseError() {
		String errorInfo = null;
		if (mError == -5) {
			errorInfo = AndroidJni.GetRouteReturnInfo();
		}
		return errorInfo;
	}
}
