package tianditu.com.Engine.qrcode;

import android.app.Activity;
import android.content.Intent;
import android.hardware.Camera;
import android.os.Bundle;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

import tianditu.com.R;

/**
 * QR scan page, started by the tools page with request code 100. Shows the camera preview and
 * decodes its frames one at a time; the first decoded text goes back to Main as the "result" extra
 * with result code 200. Without a camera it finishes with no result.
 */
public class CaptureActivity extends Activity implements SurfaceHolder.Callback, Camera.PreviewCallback
{
	private static final int RESULT_CODE_QRCODE = 200;
	private Camera mCamera = null;
	private boolean mHasSurface = false;
	private int mPreviewWidth = 0;
	private int mPreviewHeight = 0;
	private final QRCodeReader mReader = new QRCodeReader();

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.settings_tools_qrcode);
	}

	@Override
	protected void onResume()
	{
		super.onResume();
		SurfaceHolder holder = ((SurfaceView)findViewById(R.id.preview_view)).getHolder();
		if (mHasSurface)
		{
			initCamera(holder);
		}
		else
		{
			// The preview starts once the surface exists.
			holder.addCallback(this);
			holder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
		}
	}

	@Override
	protected void onPause()
	{
		super.onPause();
		closeCamera();
	}

	private void initCamera(SurfaceHolder holder)
	{
		try
		{
			mCamera = Camera.open();
			if (mCamera == null)
			{
				finish();
				return;
			}
			mCamera.setPreviewDisplay(holder);
			Camera.Size size = mCamera.getParameters().getPreviewSize();
			mPreviewWidth = size.width;
			mPreviewHeight = size.height;
			mCamera.startPreview();
			mCamera.setOneShotPreviewCallback(this);
		}
		catch (Exception e)
		{
			e.printStackTrace();
			closeCamera();
			finish();
		}
	}

	private void closeCamera()
	{
		if (mCamera != null)
		{
			mCamera.setPreviewCallback(null);
			mCamera.stopPreview();
			mCamera.release();
			mCamera = null;
		}
	}

	public void surfaceCreated(SurfaceHolder holder)
	{
		if (!mHasSurface)
		{
			mHasSurface = true;
			initCamera(holder);
		}
	}

	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height)
	{
	}

	public void surfaceDestroyed(SurfaceHolder holder)
	{
		mHasSurface = false;
	}

	/**
	 * Decodes one NV21 frame (its first width*height bytes are the luminance). A frame without a
	 * readable QR code asks for the next one.
	 */
	public void onPreviewFrame(byte[] data, Camera camera)
	{
		if (mCamera == null)
			return;
		Result result = null;
		try
		{
			PlanarYUVLuminanceSource source = new PlanarYUVLuminanceSource(data, mPreviewWidth, mPreviewHeight,
					0, 0, mPreviewWidth, mPreviewHeight, false);
			result = mReader.decode(new BinaryBitmap(new HybridBinarizer(source)));
		}
		catch (ReaderException e)
		{
		}
		finally
		{
			mReader.reset();
		}

		if (result == null)
		{
			mCamera.setOneShotPreviewCallback(this);
			return;
		}
		Intent intent = new Intent();
		intent.putExtra("result", result.getText());
		setResult(RESULT_CODE_QRCODE, intent);
		finish();
	}
}
