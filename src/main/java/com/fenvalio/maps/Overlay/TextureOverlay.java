/*
 * Base overlay that draws one UtilTextureDrawable at a centre point, optionally rotated, and
 * hit-tests taps and long presses against it. Subclasses can override getTexture or
 * getCenterPoint, and all drawing and hit-testing go through those two methods. A bit field
 * switches tap, long-press, drag and rotation handling, with only tap on after construction. Each
 * setTexture releases the previous drawable first, and onRemoved releases the current one.
 */
package com.fenvalio.maps.Overlay;

import android.content.Context;
import android.graphics.Point;
import android.graphics.drawable.Drawable;

import com.fenvalio.android.maps.MapView;
import com.fenvalio.android.maps.Overlay;
import com.fenvalio.maps.Texture.UtilTextureBase;
import com.fenvalio.maps.Texture.UtilTextureDrawable;

import javax.microedition.khronos.opengles.GL10;

public class TextureOverlay extends Overlay
{
	protected UtilTextureDrawable mDrawable = null;
	/**
	 * Single-bit masks combined in mFlags; each setter sets or clears only its own bit.
	 */
	private int MASK_TAP_FLAG = 1;
	private int MASK_LONGPRESS_FLAG = 2;
	private int MASK_DRAG_FLAG = 4;
	private int MASK_ROTATE_FLAG = 8;
	private int mFlags = 0;
	protected float mRotate;
	protected Point mCenterPoint = new Point();
	
	public TextureOverlay()
	{  
		mFlags = MASK_TAP_FLAG;
	}
	
	public void setTexture(Context context, Drawable drawable, UtilTextureBase.BoundType type)
	{
		onReleaseDrawable();
		mDrawable = new UtilTextureDrawable(context, drawable, type);
	}
	
	public void setTexture(Context context, String strFile, UtilTextureBase.BoundType type)
	{
		onReleaseDrawable();
		mDrawable = new UtilTextureDrawable(context, strFile, type);
	}
	
	public void setTexture(Context context, int iResID, UtilTextureBase.BoundType type)
	{
		onReleaseDrawable();
		mDrawable = new UtilTextureDrawable(context, iResID, type);
	}
	
	public void setOffset(int iOffsetX,int iOffsetY)
	{
		// Goes through getTexture, so it affects whichever texture a subclass returns at call
		// time.
		UtilTextureDrawable texture = getTexture();
		if(texture != null)
		{
			texture.setOffset(iOffsetX,iOffsetY);
		}
	}
	
	public void setDeflat(int iDeflatedLeft, int iDeflatedTop, int iDeflatedRight, int iDeflatedBottom)
	{
		UtilTextureDrawable texture = getTexture();
		if(texture != null)
		{
			texture.setDeflat(iDeflatedLeft,iDeflatedTop,iDeflatedRight,iDeflatedBottom);
		}
	}
	
	private void onReleaseDrawable()
	{
		if(mDrawable != null)
		{
			mDrawable.Release();
			mDrawable = null;
		}
	}
	
	@Override
	public void onRemoved()
	{
		if(mDrawable != null)
		{
			mDrawable.Release();
		}
		super.onRemoved();
	}
	
	@Override
	public void draw(GL10 gl, MapView mapView, boolean shadow)
	{
		// Only the non-shadow pass draws, painting the texture at getCenterPoint with mRotate.
		if(!shadow)
		{
			UtilTextureDrawable texture = getTexture(); 
			if(texture != null)
			{
				Point point = getCenterPoint(mapView);
				texture.DrawTexture(gl, point, mRotate);
			}
		}
	}
	
	/**
	 * With rotation enabled, the hit area is a square with the larger texture side, centred on the
	 * point, so it covers the image at any angle. For example, a 40x30 texture centred at
	 * (100,100) accepts taps from (80,80) to (120,120) inclusive. Without rotation, the texture's
	 * own test decides. A null centre point never hits.
	 */
	private final boolean isTap(Point p, MapView screenPoint)
	{
		boolean isTap = false;
		
		UtilTextureDrawable texture = getTexture();
		if(texture != null)
		{
			Point point = getCenterPoint(screenPoint);
			if(point != null)
			{
				if(isRotateEnable())	// use rectangle check
				{	
					Point pt = new Point();
					int size = texture.getWidth() > texture.getHeight() ? texture.getWidth() : texture.getHeight();
					pt.x = point.x - size / 2;
					pt.y = point.y - size / 2;
					if(p.x >= pt.x && p.y >= pt.y && p.x <= pt.x + size && p.y <= pt.y + size)
					{	
						isTap = true;
					}
				}
				else
				{
					if(texture != null && texture.isTap(point, p))
					{	
						isTap = true;
					}
				}
			}
		}
		return isTap;
	}
	
	// process single tap event
	@Override
	public boolean onTap(Point p, MapView screenPoint)
	{	
		// A hit counts only while tap handling is enabled.
		return (isTapEnable() && isTap(p, screenPoint)) ? true : false;
	}

	// process long press event
	@Override
	public boolean onLongPress(Point p, MapView screenPoint)
	{	
		// Uses the same hit area as taps but its own flag, which is off after construction.
		return (isLongPressEnable() && isTap(p, screenPoint)) ? true : false;
	}
	
	@Override
	public UtilTextureDrawable getTexture()
	{	
		return mDrawable;
	}
	
	public int getWidth()
	{
		UtilTextureDrawable texture = getTexture();
		return texture == null ? 0 : texture.getWidth();
	}
	
	public int getHeight()
	{
		UtilTextureDrawable texture = getTexture();
		return texture == null ? 0 : texture.getHeight();
	}
	
	/**
	 * Subclasses that work out the position from the map, such as PoiOverlay, ignore this value.
	 */
	public void setCenterPoint(int x, int y)
	{	
		mCenterPoint.x = x;
		mCenterPoint.y = y;
	}
	
	protected Point getCenterPoint(MapView mapView)
	{
		return mCenterPoint;
	}
	
	/**
	 * Any angle also turns rotation on, which switches isTap to the square test.
	 */
	public void setRotate(float rotate)
	{
		setRotateEnable(true);
		mRotate = rotate;
	}
	
	protected float getRotate()
	{
		return mRotate;
	}
	
	public void setTapEnable(boolean b)
	{
		if(b)
			mFlags |= MASK_TAP_FLAG;
		else
			mFlags &= ~MASK_TAP_FLAG; 
	}
	
	public boolean isTapEnable()
	{
		return ((mFlags & MASK_TAP_FLAG) == MASK_TAP_FLAG);
	}
	
	public void setLongPressEnable(boolean b)
	{
		if(b)
			mFlags |= MASK_LONGPRESS_FLAG;
		else
			mFlags &= ~MASK_LONGPRESS_FLAG; 
	}
	
	public boolean isLongPressEnable()
	{
		return ((mFlags & MASK_LONGPRESS_FLAG) == MASK_LONGPRESS_FLAG);
	}
	
	public void setDragEnable(boolean b)
	{
		if(b)
			mFlags |= MASK_DRAG_FLAG;
		else
			mFlags &= ~MASK_DRAG_FLAG; 
	}
	
	public boolean isDragEnable()
	{
		return ((mFlags & MASK_DRAG_FLAG) == MASK_DRAG_FLAG);
	}
	
	public void setRotateEnable(boolean b)
	{
		if(b)
			mFlags |= MASK_ROTATE_FLAG;
		else
			mFlags &= ~MASK_ROTATE_FLAG; 
	}
	
	public boolean isRotateEnable()
	{
		return ((mFlags & MASK_ROTATE_FLAG) == MASK_ROTATE_FLAG);
	}
}
