package stubs;

import android.opengl.GLSurfaceView;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowGLSurfaceView;

/**
 * Stands in for the device's GL renderer behind android.opengl.GLSurfaceView. It starts no GL
 * thread: it keeps the Renderer, calls onSurfaceCreated(null, null) and onSurfaceChanged(null, w, h)
 * when the view gets its size, and draws a frame, onDrawFrame(null), on the main looper after a
 * size change and after requestRender(). Several requests before a frame give one frame.
 */
@Implements(GLSurfaceView.class)
public class ShadowMapGLSurfaceView extends ShadowGLSurfaceView {
	private static final Handler MAIN = new Handler(Looper.getMainLooper());

	@RealObject
	private GLSurfaceView realView;
	private GLSurfaceView.Renderer renderer;
	private int renderMode = GLSurfaceView.RENDERMODE_CONTINUOUSLY;
	private boolean created;
	private int width, height;
	private boolean framePending;
	private final Runnable drawFrame = new Runnable() {
		@Override
		public void run() {
			framePending = false;
			renderer.onDrawFrame(null);
		}
	};

	@Implementation
	protected void setRenderer(GLSurfaceView.Renderer r) {
		renderer = r;
		realView.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
			@Override
			public void onLayoutChange(View v, int left, int top, int right, int bottom,
					int oldLeft, int oldTop, int oldRight, int oldBottom) {
				int w = right - left, h = bottom - top;
				if (w <= 0 || h <= 0 || (w == width && h == height)) {
					return;
				}
				width = w;
				height = h;
				if (!created) {
					created = true;
					renderer.onSurfaceCreated(null, null);
				}
				renderer.onSurfaceChanged(null, w, h);
				requestRender();
			}
		});
	}

	@Implementation
	protected void setRenderMode(int mode) {
		renderMode = mode;
	}

	@Implementation
	protected int getRenderMode() {
		return renderMode;
	}

	@Implementation
	protected void requestRender() {
		if (renderer == null || !created || framePending) {
			return;
		}
		framePending = true;
		MAIN.post(drawFrame);
	}
}
