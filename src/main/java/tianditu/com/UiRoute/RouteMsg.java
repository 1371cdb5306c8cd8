/*
 * Turns a negative error code from a RouteProtocol into an error dialog and tells the caller
 * whether to abandon the result.
 */
package tianditu.com.UiRoute;

import android.content.Context;

import com.fenvalio.engine.RoutePlan.RouteProtocol;

import tianditu.com.CtrlBase.CtrlDialog;
import tianditu.com.R;

public class RouteMsg {

	// 判断错误信息
	public static boolean errorMsg(RouteProtocol aProtocol, Context aContext,
			int aError) {
		// 查询错误的情况
		if (aError < 0) {
			// 获取错误信息
			int status = aProtocol.getHttpStatus();
			// A negative aError is a failure: the protocol's HTTP status refines the message, a
			// dialog is shown, and true tells the caller to stop. Zero or a positive value returns
			// false with no dialog.
			String strTips = getErrorTips(aProtocol, aContext, aError, status);
			// 显示查询失败对话框
			CtrlDialog dlg = new CtrlDialog(aContext);
			dlg.setTitle(R.string.app_name_tips);
			dlg.setMessage(strTips);
			dlg.setPositiveButton(R.string.ok, null);
			dlg.show();
			return true;
		}

		return false;
	}

	// 获得错误提示信息
	private static String getErrorTips(RouteProtocol aProtocol,
			Context aContext, int aError, int aStatus) {
		// 获得错误字符串
		int strID = R.string.route_failed;
		// 错误信息
		switch (aError) {
			// -3 is split by HTTP status: 503 means service unavailable, 408 a request timeout,
			// and any other status a connection failure. E.g. -3 with status 408 yields the
			// timeout text. Negative codes not listed keep the generic route_failed text.
			case -3 : {
				if (aStatus == 503) {
					// 路线服务不可用
					strID = R.string.route_failed_driver_service_unavailabel;
				} else if (aStatus == 408) {
					// 网络请求超时
					strID = R.string.route_failed_request_timeout;
				} else {
					// 网络连接失败
					strID = R.string.route_failed_connection;
				}
			}
				break;
			case -4 :
				// 网络请求失败
				strID = R.string.route_failed_request;
				break;
			// -5 returns the server's own parse-error text as it is, and falls back to the
			// parse-failure string only when that text is null or empty.
			case -5 : {
				// 服务端返回错误信息
				String str = aProtocol.getParseError();
				if (str != null && str.length() != 0) {
					return str;
				} else {
					// 解析结果失败
					strID = R.string.route_failed_parse;
				}
			}
				break;
			case -6 :
				// 路线查询超时
				strID = R.string.route_failed_timeout;
				break;
		}

		return aContext.getString(strID);
	}
}
