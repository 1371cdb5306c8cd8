package com.fenvalio.maps.Label;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.Typeface;

import com.fenvalio.maps.AndroidJni;
import com.fenvalio.maps.DeviceInfo;
import com.fenvalio.maps.mapCallbackNDK;

/**
 * Draws the base map's place and road names, with their POI icons, into one screen-sized label
 * image that the engine shows as a texture. The engine gives the positions: for a POI
 * {iconX, iconY, textX, textY} (icon centre, top left of the text), for a road the centre x, y of
 * each character in turn.
 */
public class MapLabelMan {
	private MapIcon mIcon;
	private Paint mTextPaint = new Paint();
	private Paint mFramePaint = new Paint();
	private Bitmap mBitmap = null;
	private Canvas mCanvas = null;
	private int mWidth = 0;
	private int mHeight = 0;
	
	public MapLabelMan(Context context) {
		mIcon = new MapIcon(context);
		float fDensity = DeviceInfo.getResDensity(context);
		mTextPaint.setAntiAlias(true);
		mTextPaint.setTextSize(14 * fDensity);
		mTextPaint.setColor(Color.BLACK);
		mFramePaint.setAntiAlias(true);
		mFramePaint.setTextSize(14 * fDensity);
		mFramePaint.setStyle(Paint.Style.STROKE);
		mFramePaint.setStrokeWidth(2 * fDensity);
		mFramePaint.setColor(Color.WHITE);
	}
	
	/**
	 * The smallest power of 2 not below iSize.
	 */
	public static int getMinExp(int iSize) {
		int exp = 1;
		while (exp < iSize) {
			exp <<= 1;
		}
		return exp;
	}
	
	private static int toColor(int[] arrColor, int defColor) {
		if (arrColor == null || arrColor.length < 3) {
			return defColor;
		}
		int alpha = arrColor.length > 3 ? arrColor[3] : 255;
		return Color.argb(alpha, arrColor[0], arrColor[1], arrColor[2]);
	}
	
	/**
	 * arrFontColor and arrFrameColor are {r, g, b} or {r, g, b, a}.
	 */
	public void setFont(int iFontSize, int iFontStyle, int[] arrFontColor, int[] arrFrameColor) {
		Typeface face = Typeface.create(Typeface.DEFAULT, iFontStyle);
		mTextPaint.setTypeface(face);
		mTextPaint.setTextSize(iFontSize);
		mTextPaint.setColor(toColor(arrFontColor, Color.BLACK));
		mFramePaint.setTypeface(face);
		mFramePaint.setTextSize(iFontSize);
		mFramePaint.setColor(toColor(arrFrameColor, Color.WHITE));
	}
	
	public void beginDraw() {
		int width = getMinExp(mapCallbackNDK.m_nScreenWidth);
		int height = getMinExp(mapCallbackNDK.m_nScreenHeight);
		if (mBitmap == null || mWidth != width || mHeight != height) {
			if (mBitmap != null) {
				mBitmap.recycle();
			}
			mWidth = width;
			mHeight = height;
			mBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
			mCanvas = new Canvas(mBitmap);
		}
		clearLable();
	}
	
	public void endDraw() {
		if (mBitmap != null) {
			AndroidJni.FlushLableTexture(mBitmap, 0, 0, mWidth, mHeight);
		}
	}
	
	public void clearLable() {
		if (mBitmap != null) {
			mCanvas.drawColor(0, PorterDuff.Mode.CLEAR);
		}
	}
	
	private void drawText(String strText, float x, float y) {
		mCanvas.drawText(strText, x, y, mFramePaint);
		mCanvas.drawText(strText, x, y, mTextPaint);
	}
	
	/**
	 * The name is split into iLineNum lines of equal length; iIconStyle is the icon's number on
	 * the sheet, MapIcon.ICON_254 a plain dot, and a negative value no icon.
	 */
	public void drawLablePoi(String strName, int iTextLen, int[] arrPos, int iLineNum, int iIconStyle) {
		if (mCanvas == null || strName == null || arrPos == null || arrPos.length < 4) {
			return;
		}
		if (iIconStyle >= 0) {
			int iconSize = mIcon.getIconSize(iIconStyle);
			Bitmap icon = mIcon.getIconBitmap(iIconStyle);
			Bitmap dot = null;
			if (iIconStyle == MapIcon.ICON_254) {
				iconSize = mIcon.getIconSize(0);
				dot = mIcon.createIconBitmap254(iconSize);
				icon = dot;
			}
			if (icon != null && iconSize > 0) {
				mCanvas.drawBitmap(icon, arrPos[0] - iconSize / 2, arrPos[1] - iconSize / 2, null);
			}
			if (dot != null) {
				dot.recycle();
			}
		}
		int len = Math.min(iTextLen, strName.length());
		int lines = iLineNum > 0 ? iLineNum : 1;
		int perLine = (len + lines - 1) / lines;
		Paint.FontMetricsInt fm = mTextPaint.getFontMetricsInt();
		int lineHeight = fm.descent - fm.ascent;
		for (int i = 0; i < lines && i * perLine < len; i++) {
			String line = strName.substring(i * perLine, Math.min(len, (i + 1) * perLine));
			drawText(line, arrPos[2], arrPos[3] - fm.ascent + i * lineHeight);
		}
	}
	
	public void drawLabelRoad(String strName, int[] arrPos) {
		if (mCanvas == null || strName == null || arrPos == null) {
			return;
		}
		Paint.FontMetricsInt fm = mTextPaint.getFontMetricsInt();
		int count = Math.min(strName.length(), arrPos.length / 2);
		for (int i = 0; i < count; i++) {
			String ch = strName.substring(i, i + 1);
			float w = mTextPaint.measureText(ch);
			drawText(ch, arrPos[2 * i] - w / 2, arrPos[2 * i + 1] - (fm.ascent + fm.descent) / 2);
		}
	}
	
	public void release() {
		mIcon.release();
		if (mBitmap != null) {
			mBitmap.recycle();
			mBitmap = null;
			mCanvas = null;
		}
	}
}
