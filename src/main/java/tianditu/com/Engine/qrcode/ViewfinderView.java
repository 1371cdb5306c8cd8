/*
 * Draws the scan overlay over the preview. It places a centred square whose side is three fifths
 * of the view's shorter side, masks the area around it, and adds a 2-pixel border, L-shaped corner
 * marks and a 3-pixel line through its middle. All of it is worked out from the view size on each
 * draw.
 */
package tianditu.com.Engine.qrcode;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;

import tianditu.com.R;

/**
 * Drawn over the camera preview: a square frame in the middle for the code, the rest darkened,
 * corner marks and a laser line across the frame.
 */
public class ViewfinderView extends View
{
	private final Paint mPaint = new Paint();

	public ViewfinderView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
	}

	@Override
	protected void onDraw(Canvas canvas)
	{
		int width = getWidth();
		int height = getHeight();
		// For example, a 1080x1920 view gives side 648 and a frame from (216, 636) to (864, 1284).
		int side = Math.min(width, height) * 3 / 5;
		Rect frame = new Rect((width - side) / 2, (height - side) / 2, (width + side) / 2, (height + side) / 2);

		mPaint.setColor(getResources().getColor(R.color.viewfinder_mask));
		// The top and bottom strips span the full width, while the side strips span only from
		// frame.top to frame.bottom, so no area is darkened twice.
		canvas.drawRect(0, 0, width, frame.top, mPaint);
		canvas.drawRect(0, frame.top, frame.left, frame.bottom, mPaint);
		canvas.drawRect(frame.right, frame.top, width, frame.bottom, mPaint);
		canvas.drawRect(0, frame.bottom, width, height, mPaint);

		mPaint.setColor(getResources().getColor(R.color.viewfinder_frame));
		canvas.drawRect(frame.left, frame.top, frame.right, frame.top + 2, mPaint);
		canvas.drawRect(frame.left, frame.top, frame.left + 2, frame.bottom, mPaint);
		canvas.drawRect(frame.right - 2, frame.top, frame.right, frame.bottom, mPaint);
		canvas.drawRect(frame.left, frame.bottom - 2, frame.right, frame.bottom, mPaint);

		// Each corner is two rects, len long and 6 thick, laid over the border; a side of 648
		// gives a len of 81.
		int len = side / 8;
		int thick = 6;
		mPaint.setColor(getResources().getColor(R.color.viewfinder_angle));
		canvas.drawRect(frame.left, frame.top, frame.left + len, frame.top + thick, mPaint);
		canvas.drawRect(frame.left, frame.top, frame.left + thick, frame.top + len, mPaint);
		canvas.drawRect(frame.right - len, frame.top, frame.right, frame.top + thick, mPaint);
		canvas.drawRect(frame.right - thick, frame.top, frame.right, frame.top + len, mPaint);
		canvas.drawRect(frame.left, frame.bottom - thick, frame.left + len, frame.bottom, mPaint);
		canvas.drawRect(frame.left, frame.bottom - len, frame.left + thick, frame.bottom, mPaint);
		canvas.drawRect(frame.right - len, frame.bottom - thick, frame.right, frame.bottom, mPaint);
		canvas.drawRect(frame.right - thick, frame.bottom - len, frame.right, frame.bottom, mPaint);

		mPaint.setColor(getResources().getColor(R.color.viewfinder_laser));
		int middle = frame.centerY();
		// The line runs from middle-1 to middle+2 and stops 2 pixels inside each side, within the
		// border.
		canvas.drawRect(frame.left + 2, middle - 1, frame.right - 2, middle + 2, mPaint);
	}
}
