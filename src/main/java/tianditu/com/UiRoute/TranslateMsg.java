/*
 * Turns a bus-route search outcome into a tips dialog and reports whether a dialog was shown. A
 * negative error is a request failure, and getErrorTips picks its message from the error code and,
 * for -3, from the protocol's HTTP status. Otherwise resultCode 1 to 6 selects a result message.
 * Any other code shows nothing and returns false.
 */
package tianditu.com.UiRoute;

import android.content.Context;

import com.fenvalio.engine.BusRoutPlan.BusProtocol;

import tianditu.com.CtrlBase.CtrlDialog;
import tianditu.com.R;

public class TranslateMsg {
	public static boolean errorMsg(BusProtocol bus, Context context, int resultCode, 
			int error){
		boolean show = true;
		
		// A negative error always shows a dialog and returns true, whatever resultCode is.
		if(error < 0){
			int httpStatus = bus.getHttpStatus();
			String tips = getErrorTips(context, error, httpStatus);
			CtrlDialog ctrlDialog = new CtrlDialog(context);
			ctrlDialog.setTitle(R.string.app_name_tips);
			ctrlDialog.setMessage(tips);
			ctrlDialog.setPositiveButton(R.string.ok, null);
			ctrlDialog.show();
		}else{
			int tipsID = 0;
			switch(resultCode){
			case 1:
				tipsID = R.string.bus_result_notfind_start;
				break;
			case 2:
				tipsID = R.string.bus_result_notfind_end;
				break;
			case 3:
				tipsID = R.string.bus_result_no_route;
				break;
			// Codes 4 and 5 share the too-near message.
			case 4:
			case 5:
				tipsID = R.string.bus_result_too_near;
				break;
			case 6:
				tipsID = R.string.bus_result_param_error;
				break;
			}
			
			if(tipsID != 0){
				CtrlDialog ctrlDialog = new CtrlDialog(context);
				ctrlDialog.setTitle(R.string.app_name_tips);
				ctrlDialog.setMessage(tipsID);
				ctrlDialog.setPositiveButton(R.string.ok, null);
				ctrlDialog.show();
			}else{
				show = false;
			}
		}
		
		return show;
	}
	
	private static String getErrorTips(Context context, int errID, int httpStatus) {
		// Error codes not listed, such as -1 or -2, keep the generic route_failed message.
		int tipsID = R.string.route_failed;
		switch (errID) {
			case -5	: tipsID = R.string.route_failed_parse; break;
			case -4	: tipsID = R.string.route_failed_request; break;
			case -6	: tipsID = R.string.route_failed_timeout; break;
			case -3	: 
				// HTTP 503 Service Unavailable / 408 Request Timeout
				if (503 == httpStatus) {
					tipsID = R.string.route_failed_bus_service_unavailabel;
				} else if (408 == httpStatus) {
					tipsID = R.string.route_failed_request_timeout;
				} else {
					tipsID = R.string.route_failed_connection;
				}
				break;
		}		
		return context.getString(tipsID);
	}
}
