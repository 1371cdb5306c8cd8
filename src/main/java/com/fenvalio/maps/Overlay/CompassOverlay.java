/*
 * Draws a compass button at a fixed screen spot that turns with the map and switches images when
 * the map is tilted. setRotatePoint fixes a square area and centres both images in it. draw copies
 * the map rotation into the base class before painting. A tap inside the square resets or toggles
 * the view through the Controller and MapView.
 */
package com.fenvalio.maps.Overlay;

import android.content.Context;
import android.graphics.Point;
import android.graphics.Rect;

import com.fenvalio.android.maps.MapView;
import com.fenvalio.maps.Map.Controller;
import com.fenvalio.maps.Texture.UtilTextureBase;
import com.fenvalio.maps.Texture.UtilTextureDrawable;

import javax.microedition.khronos.opengles.GL10;

public class CompassOverlay extends TextureOverlay
{
	private Controller mController;
	private UtilTextureDrawable mRotate;
	private UtilTextureDrawable mRotate3D;
	
	public CompassOverlay(Context context,Controller controller)
	{
		mController = controller;
		mRotate = new UtilTextureDrawable(context,"icon_compass.png",UtilTextureBase.BoundType.BOUND_TYPE_CENTER);
		mRotate3D = new UtilTextureDrawable(context,"icon_compass3D.png",UtilTextureBase.BoundType.BOUND_TYPE_CENTER);
		setRotateEnable(true);
	}
	
	/**
	 * Takes the larger side of either image as one square size, so both images share a centre and
	 * tap area. For example, images of 40x30 and 36x48 give a 48 square centred at rect.left+24,
	 * rect.top+24. Each image's deflate values are half the square plus half the gap between its
	 * own side and the square.
	 */
	public void setRotatePoint(Rect rect)
	{
		int nRotateSize = mRotate.getWidth() > mRotate.getHeight() ? mRotate.getWidth() : mRotate.getHeight();
		int nRotateSize3D = mRotate3D.getWidth() > mRotate3D.getHeight() ? mRotate3D.getWidth() : mRotate3D.getHeight();
		nRotateSize = nRotateSize > nRotateSize3D ? nRotateSize : nRotateSize3D;
		setCenterPoint(rect.left + nRotateSize / 2,rect.top + nRotateSize / 2);
		mRotate.setDeflat(nRotateSize / 2 + (nRotateSize - mRotate.getWidth()) / 2,
				nRotateSize / 2 + (nRotateSize - mRotate.getHeight()) / 2,
				nRotateSize / 2 + (nRotateSize - mRotate.getWidth()) / 2,
				nRotateSize / 2 + (nRotateSize - mRotate.getHeight()) / 2);
		mRotate3D.setDeflat(nRotateSize / 2 + (nRotateSize - mRotate3D.getWidth()) / 2,
				nRotateSize / 2 + (nRotateSize - mRotate3D.getHeight()) / 2,
				nRotateSize / 2 + (nRotateSize - mRotate3D.getWidth()) / 2,
				nRotateSize / 2 + (nRotateSize - mRotate3D.getHeight()) / 2);
	}
	
	@Override
	public UtilTextureDrawable getTexture()
	{
		// The flat image is used only when the look-down angle is exactly 0.
		return mController.GetMapLookDownAngle() == 0 ? mRotate : mRotate3D;
	}
	
	@Override
	public void draw(GL10 gl, MapView mapView, boolean shadow)
	{
		setRotate(mapView.getMapRotation());
		super.draw(gl, mapView, shadow);
	}
	
	// process single tap event
	@Override
	public boolean onTap(Point p, MapView mapView) 
	{
		if(super.onTap(p, mapView))
		{	
			float oldRotate = mController.GetMapRotate();
			float oldLookAngle = mController.GetMapLookDownAngle();
			float rotate = oldRotate;
			float lookAngle;
			// With rotation 0 and car-up off, a tap toggles the tilt between -30 and 0. Otherwise
			// it turns car-up off and resets both rotation and tilt to 0.
			if(!mapView.getMapNavigation().GetCarUp() && rotate == 0)
			{	
				if(oldLookAngle == -30)
					lookAngle = 0;
				else
					lookAngle = -30;
			}
			else
			{	
				mapView.setCarUp(false);
				rotate = 0;
				lookAngle = 0;
			}
			// Controller and view are touched only when something changed, but the tap counts as
			// handled either way.
			if(rotate != oldRotate || lookAngle != oldLookAngle)
			{	
				mController.SetMapRotate(rotate, false);
				mapView.setLookDownAngle(lookAngle);
				mapView.invalidate();
			}
			return true;
		}
		return false;
	}
}
