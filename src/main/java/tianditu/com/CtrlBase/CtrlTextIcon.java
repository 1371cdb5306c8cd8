package tianditu.com.CtrlBase;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * Text with a left icon, used as a button in layouts.
 */
public class CtrlTextIcon extends TextView {

	public CtrlTextIcon(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
