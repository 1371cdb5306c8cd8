/*
 * Renders a title as a fixed-size bitmap for the texture base. setTitle stores the text and
 * invalidates, so the next draw calls createBitmap, which wraps the title into lines as wide as
 * the texture. Width and height are fixed in the constructor from the font metrics, whatever the
 * title holds.
 */
package com.fenvalio.maps.Texture;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Typeface;

/**
 * A text texture: the title in up to iLines lines of iWidth pixels, centred, in color[0] on the
 * background bkcolor[0] (none when bkcolor is null).
 */
public class UtilTextureString extends UtilTextureBase {
	private Paint mPaint = new Paint();
	private int[] mBkColor;
	private int mLines;
	private int mLineHeight;
	private String mTitle = "";
	
	public UtilTextureString(Typeface face, int iFontSize, int[] color, int[] bkcolor, int iWidth, int iLines, BoundType type) {
		super(type);
		mPaint.setTypeface(face);
		mPaint.setTextSize(iFontSize);
		mPaint.setAntiAlias(true);
		mPaint.setTextAlign(Paint.Align.CENTER);
		if (color != null && color.length > 0) {
			mPaint.setColor(color[0]);
		}
		mBkColor = bkcolor;
		mLines = iLines > 0 ? iLines : 1;
		Paint.FontMetricsInt fm = mPaint.getFontMetricsInt();
		mLineHeight = fm.descent - fm.ascent;
		mWidth = iWidth;
		// Example: an ascent of -20 and a descent of 5 give 25-pixel lines, so three lines make
		// the texture 75 pixels high.
		mHeight = mLineHeight * mLines;
	}
	
	public void setTitle(String strTitle) {
		mTitle = strTitle != null ? strTitle : "";
		invalidate();
	}
	
	public String getTitle() {
		return mTitle;
	}
	
	@Override
	protected Bitmap createBitmap() {
		if (mWidth <= 0 || mHeight <= 0) {
			return null;
		}
		Bitmap bmp = Bitmap.createBitmap(mWidth, mHeight, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bmp);
		if (mBkColor != null && mBkColor.length > 0) {
			canvas.drawColor(mBkColor[0]);
		}
		int baseline = -mPaint.getFontMetricsInt().ascent;
		int start = 0;
		// Text that needs more than mLines lines is dropped. A zero count, when not even one
		// character fits the width, ends the loop instead of repeating forever.
		for (int i = 0; i < mLines && start < mTitle.length(); i++) {
			int count = mPaint.breakText(mTitle, start, mTitle.length(), true, mWidth, null);
			if (count <= 0) {
				break;
			}
			canvas.drawText(mTitle, start, start + count, mWidth / 2, baseline + i * mLineHeight, mPaint);
			start += count;
		}
		return bmp;
	}
}
