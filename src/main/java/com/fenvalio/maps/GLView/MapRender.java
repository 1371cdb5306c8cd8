package com.fenvalio.maps.GLView;

import android.graphics.Bitmap;
import android.opengl.GLSurfaceView;

import java.nio.IntBuffer;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

/**
 * The surface's renderer: hands size changes and frames to its listener.
 */
public class MapRender implements GLSurfaceView.Renderer {
	/**
	 * Held while a frame is drawn and while the map's state is changed from other threads.
	 */
	public Object mLock = new Object();
	private MapRenderListener mListener = null;
	
	public interface MapRenderListener {
		void onDrawMap(GL10 gl);
		void onResize(int iWidth, int iHeight);
	}
	
	public void setListener(MapRenderListener listener) {
		mListener = listener;
	}
	
	@Override
	public void onSurfaceCreated(GL10 gl, EGLConfig config) {
	}
	
	@Override
	public void onSurfaceChanged(GL10 gl, int width, int height) {
		if (gl != null) {
			gl.glViewport(0, 0, width, height);
		}
		if (mListener != null) {
			mListener.onResize(width, height);
		}
	}
	
	@Override
	public void onDrawFrame(GL10 gl) {
		if (mListener != null) {
			mListener.onDrawMap(gl);
		}
	}
	
	/**
	 * The frame's pixels in (x, y, w, h), rows from the top. Without a GL context there are no
	 * pixels to read, and the bitmap stays empty.
	 */
	public Bitmap SavePixels(int x, int y, int w, int h, GL10 gl) {
		Bitmap bmp = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
		if (gl == null) {
			return bmp;
		}
		int[] rgba = new int[w * h];
		IntBuffer buffer = IntBuffer.wrap(rgba);
		buffer.position(0);
		gl.glReadPixels(x, y, w, h, GL10.GL_RGBA, GL10.GL_UNSIGNED_BYTE, buffer);
		int[] argb = new int[w * h];
		// GL rows run from the bottom and hold R,G,B,A bytes, read here as little-endian ints.
		for (int i = 0; i < h; i++) {
			for (int j = 0; j < w; j++) {
				int pix = rgba[i * w + j];
				int pb = (pix >> 16) & 0xff;
				int pr = (pix << 16) & 0x00ff0000;
				argb[(h - i - 1) * w + j] = (pix & 0xff00ff00) | pr | pb;
			}
		}
		bmp.setPixels(argb, 0, w, 0, 0, w, h);
		return bmp;
	}
}
