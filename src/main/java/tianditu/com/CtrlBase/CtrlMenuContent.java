package tianditu.com.CtrlBase;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

/**
 * The area of the map controls the menu moves in. After its layout changes the listener is told,
 * posted so it may lay out other views.
 */
public class CtrlMenuContent extends RelativeLayout {

	public interface CtrlMenuContentListener {
		void onContentLayoutChange();
	}

	private CtrlMenuContentListener mListener = null;

	public CtrlMenuContent(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setCtrlMenuContentListener(CtrlMenuContentListener listener) {
		mListener = listener;
	}

	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		super.onLayout(changed, l, t, r, b);
		if (changed && mListener != null) {
			post(new Runnable() {
				public void run() {
					if (mListener != null) {
						mListener.onContentLayoutChange();
					}
				}
			});
		}
	}
}
