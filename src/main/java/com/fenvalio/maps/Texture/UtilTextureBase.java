package com.fenvalio.maps.Texture;

import android.graphics.Bitmap;
import android.graphics.Point;
import android.graphics.Rect;

import com.fenvalio.maps.AndroidJni;

import javax.microedition.khronos.opengles.GL10;

/**
 * An image drawn on the map as an engine texture. The texture is made from the image on the first
 * draw (on the render thread) and again after the image changes; the bound type says which point
 * of the image sits on the anchor, and the offset moves it from there in screen pixels.
 */
public abstract class UtilTextureBase {
	public enum BoundType {
		BOUND_TYPE_CENTER,
		BOUND_TYPE_LEFTTOP,
		BOUND_TYPE_LEFTCENTER,
		BOUND_TYPE_LEFTBOTTOM,
		BOUND_TYPE_RIGHTTOP,
		BOUND_TYPE_BOTTOM_CENTER,
	}
	
	protected BoundType mBoundType;
	protected int mWidth = 0;
	protected int mHeight = 0;
	protected int mOffsetX = 0;
	protected int mOffsetY = 0;
	protected int mState = 0;
	private Rect mDeflat = new Rect();
	private long mTextureID = 0;
	private boolean mChanged = true;
	
	public UtilTextureBase(BoundType type) {
		mBoundType = type;
	}
	
	/**
	 * The image for the current state, or null when there is none.
	 */
	protected abstract Bitmap createBitmap();
	
	/**
	 * The image changed: the next draw makes a new texture.
	 */
	protected void invalidate() {
		mChanged = true;
	}
	
	public void setOffset(int iOffsetX, int iOffsetY) {
		mOffsetX = iOffsetX;
		mOffsetY = iOffsetY;
	}
	
	/**
	 * 0 is the normal look; 3 marks the focused item.
	 */
	public void setState(int state) {
		if (mState != state) {
			mState = state;
			invalidate();
		}
	}
	
	public int getState() {
		return mState;
	}
	
	/**
	 * Margins taken off each side of the bound by getDeflatBound.
	 */
	public void setDeflat(int iDeflatedLeft, int iDeflatedTop, int iDeflatedRight, int iDeflatedBottom) {
		mDeflat.set(iDeflatedLeft, iDeflatedTop, iDeflatedRight, iDeflatedBottom);
	}
	
	public BoundType getBoundType() {
		return mBoundType;
	}
	
	public int getWidth() {
		return mWidth;
	}
	
	public int getHeight() {
		return mHeight;
	}
	
	/**
	 * The screen rectangle the image covers when anchored at pt.
	 */
	public Rect getBound(Point pt) {
		return getBound(pt.x, pt.y);
	}
	
	protected Rect getBound(int x, int y) {
		int left = x;
		int top = y;
		switch (mBoundType) {
		case BOUND_TYPE_CENTER:
			left -= mWidth / 2;
			top -= mHeight / 2;
			break;
		case BOUND_TYPE_LEFTCENTER:
			top -= mHeight / 2;
			break;
		case BOUND_TYPE_LEFTBOTTOM:
			top -= mHeight;
			break;
		case BOUND_TYPE_RIGHTTOP:
			left -= mWidth;
			break;
		case BOUND_TYPE_BOTTOM_CENTER:
			left -= mWidth / 2;
			top -= mHeight;
			break;
		default:
			break;
		}
		left += mOffsetX;
		top += mOffsetY;
		return new Rect(left, top, left + mWidth, top + mHeight);
	}
	
	public Rect getDeflatBound(Point pt) {
		Rect rc = getBound(pt);
		rc.left += mDeflat.left;
		rc.top += mDeflat.top;
		rc.right -= mDeflat.right;
		rc.bottom -= mDeflat.bottom;
		return rc;
	}
	
	/**
	 * True when tapPoint falls on the image anchored at markerPoint.
	 */
	public boolean isTap(Point markerPoint, Point tapPoint) {
		if (markerPoint == null || tapPoint == null) {
			return false;
		}
		return getBound(markerPoint).contains(tapPoint.x, tapPoint.y);
	}
	
	public void DrawTexture(GL10 gl, Point screenPoint, float angle) {
		if (screenPoint != null) {
			DrawTexture(gl, screenPoint.x, screenPoint.y, angle);
		}
	}
	
	/**
	 * Draws the image anchored at (x, y), turned by angle degrees about its centre.
	 */
	public void DrawTexture(GL10 gl, int x, int y, float angle) {
		if (mChanged) {
			Release();
			mChanged = false;
			Bitmap bmp = createBitmap();
			if (bmp != null) {
				mTextureID = AndroidJni.CreateTexture(bmp);
			}
		}
		if (mTextureID == 0) {
			return;
		}
		Rect rc = getBound(x, y);
		AndroidJni.DrawTexture(mTextureID, rc.left, rc.top, mWidth, mHeight, angle);
	}
	
	/**
	 * Frees the texture; the next draw makes it again.
	 */
	public void Release() {
		if (mTextureID != 0) {
			AndroidJni.ReleaseTexture(mTextureID);
			mTextureID = 0;
			mChanged = true;
		}
	}
}
