/*
 * Tools screen that links to a map screenshot saver, a compass view, the map's ranging overlay and
 * a QR scanner, and embeds a weather forecast view. Saving a screenshot is a chain of steps.
 * saveScreenShot asks for a file name, confirms an overwrite or reports a failure. saveMapToBitmap
 * asks the map view to capture itself and shows a cancellable progress dialog. onCaptureMap posts
 * the bitmap to the view's handler, and handleMessage stamps a label in the lower right corner,
 * writes a JPEG and opens it in a viewer. The capture result arrives later as a message, so the
 * folder, file name, progress dialog and cancel flag are kept in fields between these steps.
 */
package tianditu.com.settings;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Environment;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fenvalio.android.maps.MapView;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

import tianditu.com.CtrlBase.CtrlDialog;
import tianditu.com.Engine.qrcode.CaptureActivity;
import tianditu.com.R;
import tianditu.com.UiBase.BaseStack;
import tianditu.com.UiBase.BaseView;
import tianditu.com.UiMap.UiMap;
import tianditu.com.UiWeather.WeatherForecast;

public class Tools extends BaseView implements View.OnClickListener, MapView.OnCaptureMapLisentner
{
	private final static int DIALOG_MAP_SAVEPIC_FAILED_MESSAGE = 121;
	private final static int DIALOG_MAP_SAVEPIC_EXIST_MESSAGE = 122;
	private final static int DIALOG_MAP_SAVE_MESSAGE = 123;
	/**
	 * The what code of the message posted by onCaptureMap; its obj is the captured Bitmap, which
	 * may be null.
	 */
	private final static int MESSAGE_MAP_SAVE_SUCCESS = 264;
	private final static String MAP_SAVEMAP_PATH = "/tianditu/tiandituMap";
	/**
	 * Full path of the JPEG being saved. It is set in the name dialog and reused by the overwrite
	 * dialog and by handleMessage.
	 */
	private String mstrFile = null;
	/**
	 * Folder under external storage, ending in a separator. It is rebuilt each time the name
	 * dialog opens.
	 */
	private String mstrPath = null;
	/**
	 * Progress dialog shown while the capture runs; it is null when none is shown or after the
	 * user cancels it.
	 */
	CtrlDialog mdlgprogress = null;
	/**
	 * Raised when the user cancels the progress dialog, so that the next capture result is dropped
	 * instead of saved.
	 */
	private boolean mSavebmpBreak = false;

	@Override
	public boolean onCreateView(View root)
	{
		super.onCreateView(root);
		
        TextView textTitle = (TextView)m_View.findViewById(R.id.text_title);
        textTitle.setText(R.string.main_menu_tool);
        Button pBtnLeft = (Button)m_View.findViewById(R.id.btn_left);
        pBtnLeft.setText(R.string.back);
        pBtnLeft.setOnClickListener(this);
        
        Button pBtnRight = (Button)m_View.findViewById(R.id.btn_right);
        pBtnRight.setVisibility(View.INVISIBLE);
        
        Button btnScreenshot = (Button)m_View.findViewById(R.id.tool_screenshot);
        btnScreenshot.setOnClickListener(this);
        
        Button btnCompass = (Button)m_View.findViewById(R.id.tool_compass);
        btnCompass.setOnClickListener(this);
        
        Button btnRanging = (Button)m_View.findViewById(R.id.tool_ranging);
        btnRanging.setOnClickListener(this);
        
        Button btnQrcode = (Button)m_View.findViewById(R.id.tool_qrcode);
        btnQrcode.setOnClickListener(this);
        
        LinearLayout layout = (LinearLayout) m_View.findViewById(R.id.layout_weather);
        // The weather forecast is built as its own view from settings_weather, and its root is
        // added here at full width and wrapped height.
        WeatherForecast weather = (WeatherForecast) BaseStack.CreateView(WeatherForecast.class, R.layout.settings_weather);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,LinearLayout.LayoutParams.WRAP_CONTENT);
        layout.addView(weather.GetView(), params);

        return true;
    }
	
	@Override
	public void onClick(View v)
	{
		BaseView pView;
		switch(v.getId())
		{
	   	case R.id.btn_left:
	   		 pView = BaseStack.RemoveLastView();
	         BaseStack.SetContentView(pView);
	         break;
	   	case R.id.tool_screenshot:	        
	   		saveScreenShot(DIALOG_MAP_SAVE_MESSAGE);
	         break;
	    case R.id.tool_qrcode:
            Intent intent = new Intent(m_Context, CaptureActivity.class);
            // Request code 100 identifies the scan result when it returns to the main activity's
            // onActivityResult.
            m_Main.startActivityForResult(intent, 100);
	         break;
	    case R.id.tool_compass:
	    	pView = BaseStack.CreateViewAndAddView(MyCompass.class, R.layout.settings_mycompass);
	    	BaseStack.SetContentView(pView);
	         break;
	    case R.id.tool_ranging:
	    	// Unwinds the stack back to the map view, turns on its ranging overlay and shows the
	    	// map.
	    	UiMap uimap = (UiMap)BaseStack.RemoveToView_Reverse(R.layout.map);
	    	uimap.showRangingOverlay();
	    	BaseStack.SetContentView(uimap);
	         break;
		}
	}
	
	/**
	 * id picks which dialog to show; the dialogs' buttons call back into this method to move to
	 * the next step.
	 */
	private void saveScreenShot(int id) 
	{
		switch (id) 
		{
		case DIALOG_MAP_SAVE_MESSAGE:
		{
			String strFile = m_Context.getString(R.string.save_filename_default);
			// For example, a storage root of /sdcard gives /sdcard/tianditu/tiandituMap/.
			mstrPath = Environment.getExternalStorageDirectory() + MAP_SAVEMAP_PATH +  File.separator;
			
			String str = m_Context.getString(R.string.map_savemap_tips);
			String strTips = String.format(str, mstrPath);
			
			File destDir = new File(mstrPath);
			if (!destDir.exists())
			{
				destDir.mkdirs();
			}

			final CtrlDialog ctrlDialog = new CtrlDialog(m_Context);
			ctrlDialog.setTitle(R.string.main_menu_sendmmp);
			ctrlDialog.setContentEdit(strTips, strFile);

			DialogInterface.OnClickListener listenerOK = new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int id) {
					String strName = ctrlDialog.getEditString().trim();
					// A blank name reopens this same dialog instead of saving.
					if (strName.length() == 0) {
						saveScreenShot(DIALOG_MAP_SAVE_MESSAGE);
					} else {
						// mstrFile is set before the existence check so that the overwrite dialog
						// and handleMessage use this same name; for example, the name map1 gives
						// the folder path followed by map1.jpeg.
						mstrFile = mstrPath + strName + ".jpeg";
						String strFile = mstrPath + strName + ".jpeg";
						File file = new File(strFile);
						// An existing file goes to the overwrite confirmation rather than being
						// replaced without asking.
						if (file.exists()) {
							saveScreenShot(DIALOG_MAP_SAVEPIC_EXIST_MESSAGE);
						} else {
							if (!saveMapToBitmap(mstrPath, mstrFile)) {
								saveScreenShot(DIALOG_MAP_SAVEPIC_FAILED_MESSAGE);
							}
						}
					}
				}
			};

			ctrlDialog.setPositiveButton(R.string.ok, listenerOK);
			ctrlDialog.setNegativeButton(R.string.cancel, null);
			ctrlDialog.show();
			break;
		}
			
		case DIALOG_MAP_SAVEPIC_EXIST_MESSAGE:
		{
			  // Confirming the overwrite starts the capture with the folder and name already
			  // stored in mstrPath and mstrFile.
			  DialogInterface.OnClickListener listenerOK = new DialogInterface.OnClickListener()
        			{
        				public void onClick(DialogInterface dialog, int id) 
        				{
        		    		if(!saveMapToBitmap(mstrPath, mstrFile))
        		    		{
        		    			saveScreenShot(DIALOG_MAP_SAVEPIC_FAILED_MESSAGE);
        		    		}      		    		
        			    }
        			};
        		 CtrlDialog ctrlDialog = new CtrlDialog(m_Context);
        		 ctrlDialog.setTitle(R.string.app_name_tips);
        		 ctrlDialog.setMessage(R.string.save_file_exist);
        		 ctrlDialog.setPositiveButton(R.string.ok, listenerOK);
        		 ctrlDialog.setNegativeButton(R.string.cancel, null);
        		 ctrlDialog.show();
			break;
		}
			
		case DIALOG_MAP_SAVEPIC_FAILED_MESSAGE:
    		CtrlDialog ctrlDialog = new CtrlDialog(m_Context);
   		 	ctrlDialog.setTitle(R.string.app_name_tips);
   		 	ctrlDialog.setMessage(R.string.save_file_failed);
   		 	ctrlDialog.setPositiveButton(R.string.ok, null);
   		 	ctrlDialog.show();
			break;
		}
	}

	/**
	 * Starts an asynchronous capture whose bitmap arrives later in onCaptureMap, and the file is
	 * written in handleMessage. The true result therefore only means that the capture was
	 * requested.
	 */
	private boolean saveMapToBitmap(String strPath, String strFile)
	{
		UiMap.getMapView().captureMap(this);

    	// Cancelling drops the dialog reference and raises mSavebmpBreak, so handleMessage
    	// discards the bitmap when it arrives.
    	DialogInterface.OnClickListener cancel = new DialogInterface.OnClickListener(){
			public void onClick(DialogInterface dialog, int id) {
				mdlgprogress = null;
				mSavebmpBreak = true;
    	    }
		};
        mdlgprogress = new CtrlDialog(m_Context);
        mdlgprogress.setTitle(R.string.save_file_generating);
        mdlgprogress.setProgressView(cancel);
        mdlgprogress.show();
        // The flag is reset for this new capture, so a cancel from an earlier save does not carry
        // over.
        mSavebmpBreak = false;
        return true;
	}

	/**
	 * Acts only on MESSAGE_MAP_SAVE_SUCCESS; other message codes return false.
	 */
	@Override
	public boolean handleMessage(Message msg)
	{
		switch(msg.what)
		{
		case MESSAGE_MAP_SAVE_SUCCESS:
			// The progress dialog is closed whether the capture succeeded, failed or was
			// cancelled.
			if(mdlgprogress != null)
			{
				mdlgprogress.dismiss();
				mdlgprogress = null;
			}

			// A cancelled save resets the flag and leaves the bitmap unwritten.
			if(mSavebmpBreak)
			{
				mSavebmpBreak = false;
				return true;
			}
			else
			{
				// A null bitmap means the capture failed.
				if(msg.obj == null)
				{
					saveScreenShot(DIALOG_MAP_SAVEPIC_FAILED_MESSAGE);
					return true;
				}
			}
			
			Bitmap bitmap = (Bitmap)msg.obj;
			// Drawing goes straight onto the captured bitmap, so the label becomes part of the
			// saved image.
			Canvas canvas = new Canvas(bitmap);
			
			int iFontHeight = m_Context.getResources().getDimensionPixelSize(R.dimen.mapbmp_url);
			
			Paint paint = new Paint();
			int colBK = paint.getColor();
			Paint.Align align = paint.getTextAlign();
			float fFontSize = paint.getTextSize();
			Typeface typeface = paint.getTypeface();
			paint.setTextAlign(Paint.Align.LEFT);
			paint.setTextSize(iFontHeight);
			paint.setTypeface(Typeface.create(Typeface.SERIF, Typeface.BOLD_ITALIC));

			String strText = m_Context.getString(R.string.info_home);
			int iTextWidth = (int)paint.measureText(strText,0,strText.length());
			// The label box is as wide as the text plus one font height of padding and sits one
			// font height above the bottom. For example, a 720x1280 map, a 24 px font and 200 px
			// of text give x = 720-200-24 = 496 and y = 1280-24 = 1256, so the box spans 496..720
			// by 1256..1280.
			Point ptBK =  new Point(UiMap.getMapView().getWidth()-iTextWidth-iFontHeight, UiMap.getMapView().getHeight()-iFontHeight);
			
			paint.setColor(m_Context.getResources().getColor(R.color.bg_map_mark));
			RectF rcBK = new RectF(ptBK.x, ptBK.y ,UiMap.getMapView().getWidth(), ptBK.y + iFontHeight);
			canvas.drawRoundRect(rcBK, 3, 3, paint);

			// The text starts half a font height in (508 in that example). The ascent is negative,
			// so subtracting it moves the baseline down and puts the tops of the glyphs at the top
			// of the box.
			ptBK.x += iFontHeight/2;
			ptBK.y -= paint.getFontMetrics().ascent;
			paint.setColor(m_Context.getResources().getColor(R.color.tx_map_mark));
			canvas.drawText(strText, ptBK.x, ptBK.y, paint);
			
			paint.setTypeface(typeface);
			paint.setColor(colBK);
			paint.setTextAlign(align);
			paint.setTextSize(fFontSize);
			
			//保存文件
			File f = new File(mstrPath);
			// mkdir creates only the last folder level, so this relies on the parent folder
			// existing.
			if(!f.exists()){
				f.mkdir();
			}

			FileOutputStream fos = null;
		try
		{
			fos = new FileOutputStream(mstrFile);
			if (null != fos)
			{
				// JPEG at quality 90; the viewer is opened only when compress reports success.
				boolean bRet = bitmap.compress(Bitmap.CompressFormat.JPEG, 90, fos);
				fos.flush();
				fos.close();
				if(bRet)
				{
					Intent it = new Intent(Intent.ACTION_VIEW);
	    			Uri uriFile = Uri.parse("file://"+mstrFile);
	    			it.setDataAndType(uriFile, "image/jpeg");
	    			m_Main.startActivity(it);
				}
				return bRet;
			}
		} catch (FileNotFoundException e)
		{
			// Write errors show the failure dialog and then fall through to return false.
			e.printStackTrace();
			saveScreenShot(DIALOG_MAP_SAVEPIC_FAILED_MESSAGE);
		} catch (IOException e)
		{
			e.printStackTrace();
			saveScreenShot(DIALOG_MAP_SAVEPIC_FAILED_MESSAGE);
		} finally
		{
			if (fos != null)
			{
				try
				{
					fos.close();
				} catch (IOException e)
				{
					e.printStackTrace();
				}
			}
		}
			
			break;
		}
		return false;
	}
	@Override
	public void onCaptureMap(Bitmap bmp)
	{
		// Called by the map view with the capture; posting it through the handler moves the saving
		// into handleMessage.
		Message msg = m_hHandler.obtainMessage(MESSAGE_MAP_SAVE_SUCCESS, bmp);
		m_hHandler.sendMessage(msg);
	}
}
