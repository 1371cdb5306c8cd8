package tianditu.com.UiBase;

import android.app.Activity;
import android.content.Intent;

import tianditu.com.R;

public class UtilActivity {

	/**
	 * Sends the text through the apps that take ACTION_SEND, picked in a chooser.
	 */
	public static void shareMsg(Activity activity, String strMsg) {
		Intent intent = new Intent(Intent.ACTION_SEND);
		intent.setType("text/plain");
		intent.putExtra(Intent.EXTRA_TEXT, strMsg);
		activity.startActivity(Intent.createChooser(intent, activity.getString(R.string.share_style)));
	}
}
