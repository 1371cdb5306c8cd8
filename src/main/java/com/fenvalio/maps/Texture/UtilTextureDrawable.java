package com.fenvalio.maps.Texture;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;

import com.fenvalio.maps.Utils.UtilsBitmap;

/**
 * A texture made from a resource, a Drawable or an asset image, at the image's own size. A
 * Drawable with states is drawn in the state set for the texture's state.
 */
public class UtilTextureDrawable extends UtilTextureBase {
	private static final int[][] STATE_SETS = {
		{},
		{ android.R.attr.state_pressed },
		{ android.R.attr.state_selected },
		{ android.R.attr.state_focused },
	};
	
	private Drawable mDrawable = null;
	private Bitmap mBitmap = null;
	
	public UtilTextureDrawable(Context context, int iResID, BoundType type) {
		this(context, context.getResources().getDrawable(iResID), type);
	}
	
	public UtilTextureDrawable(Context context, Drawable drawable, BoundType type) {
		super(type);
		mDrawable = drawable;
		if (drawable != null) {
			mWidth = drawable.getIntrinsicWidth();
			mHeight = drawable.getIntrinsicHeight();
		}
	}
	
	/**
	 * strFile is a path inside the assets; a missing image gives an empty texture.
	 */
	public UtilTextureDrawable(Context context, String strFile, BoundType type) {
		super(type);
		mBitmap = UtilsBitmap.decodeAssetFile(context, strFile);
		if (mBitmap != null) {
			mWidth = mBitmap.getWidth();
			mHeight = mBitmap.getHeight();
		}
	}
	
	@Override
	protected Bitmap createBitmap() {
		if (mBitmap != null) {
			return mBitmap;
		}
		if (mDrawable == null || mWidth <= 0 || mHeight <= 0) {
			return null;
		}
		Bitmap bmp = Bitmap.createBitmap(mWidth, mHeight, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bmp);
		mDrawable.setState(mState >= 0 && mState < STATE_SETS.length ? STATE_SETS[mState] : STATE_SETS[0]);
		mDrawable.setBounds(0, 0, mWidth, mHeight);
		mDrawable.draw(canvas);
		return bmp;
	}
}
