/*
 * Turns an image into a compass needle by rotating its drawable against the device orientation
 * sensor reading. The DeviceSensor callback posts an invalidate, and onDraw rotates the canvas by
 * the negated value around the view centre before the image draws. The sensor is enabled on
 * construction and on attach and disabled on detach, never in the layout editor.
 */
package tianditu.com.settings;

import android.content.Context;
import android.graphics.Canvas;
import android.hardware.Sensor;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.fenvalio.android.Device.DeviceSensor;

public class CompassView extends ImageView implements DeviceSensor.OnDeviceSensorListener{
	private DeviceSensor mDeviceSensor = null;
	private Context context;
	public CompassView(Context context) {
		super(context);
		onInit(context);
		this.context = context;
	}

	public CompassView(Context context, AttributeSet attrs) {
		super(context, attrs);
		onInit(context);
	}

	public CompassView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		onInit(context);
	}
	
	private void onInit(Context context) {
		mDeviceSensor = new DeviceSensor(context, Sensor.TYPE_ORIENTATION,this);	
		 /* Don't enable the sensor in the layout editor preview. */
       if (!this.isInEditMode()) {
    	   mDeviceSensor.enableSensor();  
       }
		}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		if (!this.isInEditMode()) {
			mDeviceSensor.enableSensor();
		}
	}

	@Override
	protected void onDetachedFromWindow() {
		if (!this.isInEditMode()) {
			mDeviceSensor.disableSensor();
		}
		super.onDetachedFromWindow();
	}
	
	@Override
	protected void onDraw(Canvas canvas) {
		 // The rotation is the negated reading around the centre, e.g. a reading of 90 turns the
		 // image 90 degrees the other way.
		 canvas.rotate(-mDeviceSensor.getValue(), getWidth()/2, getHeight()/2);
		 super.onDraw(canvas);
	}
	
	@Override
	public void onDeviceSensorChanged() {
		// postInvalidate can be called off the UI thread, so sensor callbacks may arrive on any
		// thread.
		postInvalidate();
		
	}
	

}
