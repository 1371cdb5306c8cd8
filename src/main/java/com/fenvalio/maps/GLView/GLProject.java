package com.fenvalio.maps.GLView;

import android.opengl.GLU;

import javax.microedition.khronos.opengles.GL10;
import javax.microedition.khronos.opengles.GL11;

/**
 * Converts between view pixels (origin top left, y down) and the GL map plane (origin bottom left,
 * y up). With the frame's matrices, a tilted map is taken into account by projecting onto the
 * plane z = 0; without them the plane is the view flipped vertically.
 */
public class GLProject {
	private int mWidth = 0;
	private int mHeight = 0;
	private float[] mModel = new float[16];
	private float[] mProject = new float[16];
	private boolean mMatrix = false;
	
	public void OnSizeChanged(int iWidth, int iHeight) {
		mWidth = iWidth;
		mHeight = iHeight;
	}
	
	/**
	 * Reads the frame's model-view and projection matrices; a context that cannot give them leaves
	 * the flat conversion.
	 */
	public void getGLMatrix(GL10 gl) {
		if (gl instanceof GL11) {
			GL11 gl11 = (GL11) gl;
			gl11.glGetFloatv(GL11.GL_MODELVIEW_MATRIX, mModel, 0);
			gl11.glGetFloatv(GL11.GL_PROJECTION_MATRIX, mProject, 0);
			mMatrix = true;
		} else {
			mMatrix = false;
		}
	}
	
	public void Screen2GLScreen(int iX, int iY, int[] iBackValue) {
		float winY = mHeight - iY;
		if (mMatrix) {
			int[] view = { 0, 0, mWidth, mHeight };
			float[] near = new float[4];
			float[] far = new float[4];
			GLU.gluUnProject(iX, winY, 0, mModel, 0, mProject, 0, view, 0, near, 0);
			GLU.gluUnProject(iX, winY, 1, mModel, 0, mProject, 0, view, 0, far, 0);
			float nx = near[0] / near[3], ny = near[1] / near[3], nz = near[2] / near[3];
			float fx = far[0] / far[3], fy = far[1] / far[3], fz = far[2] / far[3];
			if (fz != nz) {
				float t = nz / (nz - fz);
				iBackValue[0] = Math.round(nx + (fx - nx) * t);
				iBackValue[1] = Math.round(ny + (fy - ny) * t);
				return;
			}
		}
		iBackValue[0] = iX;
		iBackValue[1] = (int) winY;
	}
	
	public void GLScreen2Screen(int iX, int iY, int[] iBackValue) {
		if (mMatrix) {
			int[] view = { 0, 0, mWidth, mHeight };
			float[] win = new float[3];
			if (GLU.gluProject(iX, iY, 0, mModel, 0, mProject, 0, view, 0, win, 0) == GL10.GL_TRUE) {
				iBackValue[0] = Math.round(win[0]);
				iBackValue[1] = mHeight - Math.round(win[1]);
				return;
			}
		}
		iBackValue[0] = iX;
		iBackValue[1] = mHeight - iY;
	}
}
