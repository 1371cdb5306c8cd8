/*
 * Draws a map scale bar as an OpenGL texture overlay. On each non-shadow draw, getDrawable picks a
 * round distance for the current zoom, measures it in pixels with the map projection, and paints a
 * labelled bar into a bitmap. draw wraps that bitmap in a UtilTextureDrawable placed at mPoint. A
 * new texture is built only when the zoom or the pixel length changes; otherwise the previous
 * texture is drawn again. mPoint stays at the origin until updateScale places it at a corner of a
 * given rectangle.
 */
package com.fenvalio.android.core;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import com.fenvalio.android.maps.MapView;
import com.fenvalio.android.maps.Overlay;
import com.fenvalio.maps.DeviceInfo;
import com.fenvalio.maps.Texture.UtilTextureBase;
import com.fenvalio.maps.Texture.UtilTextureDrawable;

import java.util.Locale;

import javax.microedition.khronos.opengles.GL10;

public class ScaleOverlay extends Overlay {
	private boolean						bDrawScale			= false;
	private Paint						mScalePaint			= null;
	/**
	 * Pixel length and zoom of the bar last painted; getDrawable compares against these to skip
	 * rebuilding.
	 */
	private float						mPixels				= 0;
	private float						mScalelevel			= 0;
	
	public static final int SCALE_LEFT_TOP = 1;
	public static final int SCALE_LEFT_BOTTOM = 2;
	public static final int SCALE_RIGHT_TOP  = 3;
	public static final int SCALE_RIGHT_BUTTOM = 4;
	protected UtilTextureDrawable	mDrawable		= null;
	private UtilTextureBase.BoundType	type			= null;
	
	/**
	 * One of the SCALE_ constants; the constructor sets 2, the left-bottom corner.
	 */
	private int							mScalePos;
	private Point					mPoint;
	
	// 比例尺米数，下标为缩放级别减一
	private final int[] mFixedScale = { 3200000,
			1600000,
			800000,
			400000,
			200000,
			100000,
			46000,
			24000,
			12000,
			8000,
			4000,
			2000,
			1000,
			500,
			250,
			120,
			60,
			30
	};

	public ScaleOverlay(UtilTextureBase.BoundType type) {
		super();
		this.type = type;
		bDrawScale = true;
		mScalePaint = new Paint();
		mPoint = new Point();
		mScalePos = 2;
        Typeface font = Typeface.create(Typeface.DEFAULT, Typeface.NORMAL);
        mScalePaint.setTypeface(font);
		mScalePaint.setAntiAlias(true);
		mScalePaint.setFakeBoldText(true);
	}
	
	/**
	 * 设置比例尺的位置
	 * @param x
	 */
	public void setScalePos(int x){
		mScalePos = x;
	}
	public void setBoundType(UtilTextureBase.BoundType type){
		this.type = type;
	}
	
	/**
	 * 更新比例尺的位置
	 * @param rect
	 */
	public void updateScale(Rect rect){
		// Maps the chosen corner to that corner of rect and to the bound type the texture uses:
		// left positions get the left-top type and right positions the right-top type. Unknown
		// values leave the point and the type unchanged.
		switch(mScalePos){
		case SCALE_LEFT_TOP:
			mPoint.x = rect.left;
			mPoint.y = rect.top;
			type = UtilTextureBase.BoundType.BOUND_TYPE_LEFTTOP;
			break;
		case SCALE_LEFT_BOTTOM:
			mPoint.x = rect.left;
			mPoint.y = rect.bottom;
			type = UtilTextureBase.BoundType.BOUND_TYPE_LEFTTOP;
			break;
		case SCALE_RIGHT_BUTTOM:
			mPoint.x = rect.right;
			mPoint.y = rect.bottom;
			type = UtilTextureBase.BoundType.BOUND_TYPE_RIGHTTOP;
			break;
		case SCALE_RIGHT_TOP:
			mPoint.x = rect.right;
			mPoint.y = rect.top;
			type = UtilTextureBase.BoundType.BOUND_TYPE_RIGHTTOP;
			break;	
			default:
			break;
		}
	}
	
	public Drawable getDrawable(MapView mMapView) {
		int scalemeters = 0;
		float pixels = 0;
		int scaleLevel = mMapView.getZoomLevel();
		float mDensity = DeviceInfo.getResDensity(mMapView.getContext());
		// Example: zoom 13 reads index 12, which is 1000 m. At density 2 that becomes 2000, then
		// halved to 1000 m. The int cast happens before the division.
		scalemeters = (int) (mFixedScale[scaleLevel - 1] * mDensity) / 2;
		
		pixels = mMapView.getProjection().metersToEquatorPixels(scalemeters);
		// When nothing has changed, no bitmap is built and null is returned, so draw keeps the old
		// texture.
		if (pixels != mPixels || scaleLevel != mScalelevel) {
			mScalelevel = scaleLevel;
			mPixels = pixels;

			int iLineHeight = (int) (5 * mDensity); 
			float fLineStrokeWidth = 2 * mDensity;
			int iTextOffsetX = (int) (4 * mDensity);
			float fTextStrokeWidth = 1 * mDensity;
			int fontSize = (int) (14 * mDensity);
			
			// At density 2 the bitmap is 400 by 50 pixels, with the bar's top at iY = 30.
			int mWidth = (int) (mDensity * 200);
			int mHeight = iLineHeight * 5;
			int iY = mHeight - iLineHeight * 2; 
			int iX = iTextOffsetX;
			// Halves the length and the distance together until the bar fits in half the bitmap
			// width. At width 400, a bar of 500 px for 1000 m becomes 250 px for 500 m, then 125
			// px for 250 m.
			while (mPixels > mWidth / 2) {// 大于比例尺总长度的一半时，缩小
				mPixels /= 2;
				scalemeters /= 2;
			}

			Bitmap bmp = Bitmap.createBitmap(mWidth, mHeight, Bitmap.Config.ARGB_8888);
			Canvas canvas = new Canvas(bmp);
			String str;
			// Whole kilometres above 1000 m are shown in km, so 2000 reads "2km" while 1000 and
			// 1500 read "1000m" and "1500m".
			if (scalemeters > 1000 && scalemeters % 1000 == 0) {
				str = String.format(Locale.getDefault(), "%dkm", scalemeters / 1000);
			} else {
				str = String.format(Locale.getDefault(), "%dm", scalemeters);
			}
			// The first pass draws both end ticks, the bar and the label in white at double stroke
			// width. The grey pass below covers the centre, leaving a white outline.
			mScalePaint.setARGB(255, 255, 255, 255);
			mScalePaint.setStyle(Paint.Style.STROKE);
			mScalePaint.setStrokeWidth(2 * fLineStrokeWidth);
			
			mScalePaint.setTextSize(fontSize+1);
			canvas.drawLine(iX, iY, iX, iY + iLineHeight + fLineStrokeWidth, mScalePaint);
			canvas.drawLine(iX + mPixels, iY, iX + mPixels, iY + iLineHeight + fLineStrokeWidth, mScalePaint);
			canvas.drawLine(iX, iY + iLineHeight, iX + mPixels, iY + iLineHeight, mScalePaint);
			mScalePaint.setStrokeWidth(2*fTextStrokeWidth);
			// The text baseline sits at iY, so the label appears above the ticks and the bar.
			canvas.drawText(str, iX + iTextOffsetX, iY, mScalePaint);
			
			mScalePaint.setStyle(Paint.Style.FILL);
			mScalePaint.setARGB(255, 80, 80, 80);
			mScalePaint.setStrokeWidth(fLineStrokeWidth);
			canvas.drawLine(iX, iY, iX, iY + iLineHeight + fLineStrokeWidth / 2, mScalePaint);
			canvas.drawLine(iX + mPixels, iY, iX + mPixels, iY + iLineHeight + fLineStrokeWidth / 2, mScalePaint);
			canvas.drawLine(iX, iY + iLineHeight, iX + mPixels, iY + iLineHeight, mScalePaint);
			mScalePaint.setStrokeWidth(fTextStrokeWidth);
			canvas.drawText(str, iX + iTextOffsetX, iY, mScalePaint);
			return new BitmapDrawable(bmp);
		}
		return null;
	}
	
	public void setScaleVisible(boolean b){
		bDrawScale = b;
	}
	
	private void onReleaseDrawable(){
		if (mDrawable != null){
			mDrawable.Release();
			mDrawable = null;
		}
	}
	
	public void onRemoved() {
		onReleaseDrawable();
		// Setting the stored zoom to zero forces the next getDrawable to rebuild, because real
		// zoom levels start at 1.
		mScalelevel = 0;
		super.onRemoved();
	}
	
	public void draw(GL10 gl, MapView mapView, boolean shadow) {
		if(bDrawScale && !shadow){
			Drawable bmpDrawable = getDrawable(mapView);
			if (bmpDrawable != null){
				// The old texture is released before the new one replaces it.
				onReleaseDrawable();
				mDrawable = new UtilTextureDrawable(mapView.getContext(),bmpDrawable, type);
			}

			if (mDrawable != null){
				mDrawable.DrawTexture(gl, mPoint, 0);
			}
		}
	}
	
	public UtilTextureDrawable getTexture(){
		return mDrawable;
	}
	
	/**
	 * Returns zero until draw has built a texture.
	 */
	public int getWidth(){
		return mDrawable == null ? 0 : mDrawable.getWidth();
	}
	
	public int getHeight(){
		return mDrawable == null ? 0 : mDrawable.getHeight();
	}
}
