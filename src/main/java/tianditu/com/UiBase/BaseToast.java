package tianditu.com.UiBase;

import android.content.Context;
import android.widget.Toast;

/**
 * One short toast reused for every text, so a new text replaces the one still shown.
 */
public class BaseToast {
	private Context mContext = null;
	private Toast mToast = null;

	public BaseToast(Context context) {
		mContext = context;
	}

	public void show(String strText) {
		if (mToast == null) {
			mToast = Toast.makeText(mContext, strText, Toast.LENGTH_SHORT);
		} else {
			mToast.setText(strText);
		}
		mToast.show();
	}
}
