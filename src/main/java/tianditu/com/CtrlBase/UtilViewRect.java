/*
 * Gives content's bounds relative to holder by subtracting their window locations. It returns null
 * if either view is null or content has zero width or height. Content at (50,300) sized 100x40
 * inside a holder at (0,200) gives Rect(50,100,150,140).
 */
package tianditu.com.CtrlBase;

import android.graphics.Rect;
import android.view.View;

public class UtilViewRect {

	/**
	 * 获取一个View在另一个View里的相对坐标
	 * @param holder
	 * @param content
	 * @return
	 */
	public static Rect getViewRect(View holder, View content) {
		Rect rect = null;
		do {
			if (content == null || holder == null)
				break;
			int w = content.getWidth();
			int h = content.getHeight();
			if (w == 0 || h == 0)
				break;
			int[] contentLoc = new int[2];
			int[] loc = new int[2];
			content.getLocationInWindow(contentLoc);
			holder.getLocationInWindow(loc);
			int l = contentLoc[0] - loc[0];
			int t = contentLoc[1] - loc[1];
			int r = l + w;
			int b = t + h;
			rect = new Rect(l, t, r, b);
		} while (false);
		return rect;
	}
}
