/*
 * Turns failed search result codes into a message dialog. Each public method returns false when
 * its code means success and shows nothing; otherwise it asks the search object for the HTTP
 * status, picks a message with getErrorTips() and shows it with a single OK button. A true result
 * tells the caller an error was reported.
 */
package tianditu.com.UiPoiSearch;

import android.content.Context;

import com.fenvalio.engine.BusUuidSearch.BusUuidSearch;
import com.fenvalio.engine.PoiSearch.PoiSearch;

import tianditu.com.CtrlBase.CtrlDialog;
import tianditu.com.R;

public class PoiSearchMsg {
	
	/**
	 * Any code of zero or above counts as success here.
	 */
	public static boolean errorMsg(PoiSearch poiSearch, Context context, int errValue) {
		if( errValue >= 0 ) {
			return false;
		}
		
		int statusCode = poiSearch.getHttpStatus();
		String msg= getErrorTips(context, errValue, statusCode);
		CtrlDialog dlg= new CtrlDialog(context);
		dlg.setTitle(R.string.app_name_tips);
		dlg.setMessage(msg);
		dlg.setPositiveButton(R.string.ok, null);
		dlg.show();
		return true;
		
	}
	
	/**
	 * Here only exactly zero counts as success, so a positive code also shows the dialog.
	 */
	public static boolean errorBusUuidMsg(BusUuidSearch busUuidSearch, Context context, int errValue) {
		if( errValue == 0) {
			return false;
		}
		
		int statusCode = busUuidSearch.getHttpStatus();
		String msg= getErrorTips(context, errValue, statusCode);
		CtrlDialog dlg= new CtrlDialog(context);
		dlg.setTitle(R.string.app_name_tips);
		dlg.setMessage(msg);
		dlg.setPositiveButton(R.string.ok, null);
		dlg.show();
		return true;	
	}
	
	// Maps the search engine's error code to a message
	private static String getErrorTips(Context context, int errorCode, int statusCode) {
		int tips= R.string.search_failed;
		
		switch (errorCode) {
		case -5:
			tips= R.string.search_failed_parse;
			break;
		case -3:
			if (statusCode == 503) {
				tips= R.string.search_failed_service_unavailabel;
			} else if (statusCode == 408) {
				tips= R.string.search_failed_request_timeout;
			} else {
				tips= R.string.search_failed_connection;
			}
			break;
		case -6:
			tips= R.string.search_failed_timeout;
			break;
		case -4:
			tips= R.string.search_failed_request;
			break;
		case -8:
			tips= R.string.search_failed_parameter;
			break;
		}
		
		return context.getString(tips);
	}
}
