/*
 * Records when the app goes to the background and, on the next return to the foreground, uploads
 * the stored stop time together with the current start time. Background calls only write the stop
 * time and exit flag to the preferences. Foreground calls read and reset them, build the JSON with
 * ProtocalProcess, write a check string followed by the gzipped JSON, and post the bytes through a
 * shared NetRequest.
 */
package com.fenvalio.engine.Statistics;

import android.content.SharedPreferences;

import com.fenvalio.android.core.LoadServicesURL;
import com.fenvalio.engine.Util.PhoneInfo;
import com.fenvalio.engine.Util.ZipTool;
import com.fenvalio.engine.net.NetRequest;
import com.fenvalio.engine.net.ProtocalProcess;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;

import org.apache.http.entity.ByteArrayEntity;

public class StatisticsUseOfTime {
	
	private static StatisticsUseOfTime m_Instance = null;  
	/**
	 * Static, but created by the singleton's constructor, so it exists once GetInstance has run.
	 */
	private static NetRequest m_Request = null;
	private static String PREF_KEY_LAST_STOP_TIME = "LastStopTime";
	private static String  PREF_KEY_IS_LAST_EXIT = "IsLastExit";
	private StatisticsUseOfTime()
	{
		m_Request = new NetRequest();
	}
	public static  StatisticsUseOfTime GetInstance()  
	{  
	        if ( m_Instance == null )  
	        {  
	            m_Instance = new StatisticsUseOfTime();  
	        }  
	          
	        return m_Instance;  
	}
	void SoftTurn2Foreground(SharedPreferences prefs,boolean bIsLaunch )
	{
		if(prefs !=null)
		{
			String strUploadProtocal ;
			long currentTime = System.currentTimeMillis();
			// Defaults of 0 and false mean no background call was recorded before this one.
			long lastStopTime = prefs.getLong(PREF_KEY_LAST_STOP_TIME, 0);
			boolean bIsLastExit = prefs.getBoolean(PREF_KEY_IS_LAST_EXIT, false);
			SharedPreferences.Editor editor = prefs.edit();
			// The stored values are cleared before the upload is attempted, so each stop record is
			// sent at most once, even if packaging or posting fails.
			editor.putLong(PREF_KEY_LAST_STOP_TIME, 0);
			editor.putBoolean(PREF_KEY_IS_LAST_EXIT, false);
			editor.commit();
			strUploadProtocal = ProtocalProcess.PackageUseOfTimeUpload(PhoneInfo.GetImei(),PhoneInfo.GetImsi(),bIsLaunch,currentTime,bIsLastExit,lastStopTime);
			
			if(strUploadProtocal!=null)
			{
				ByteArrayInputStream input = new ByteArrayInputStream(strUploadProtocal.getBytes());
				ByteArrayOutputStream output = new ByteArrayOutputStream(1024);
				
				try {
					// The check string is written raw ahead of the gzip data, so the body is 32
					// plain characters followed by the compressed JSON.
					output.write(ProtocalProcess.GetCheckString().getBytes());
				} catch (IOException e) {
					e.printStackTrace();
					return;
				}
				// ZipData closes the gzip stream, which finishes its trailer. Closing a
				// ByteArrayOutputStream has no effect, so toByteArray still returns the full body.
				boolean bResultZip =ZipTool.ZipData(input,output);
				if(bResultZip)
				{
					ByteArrayEntity httpent = new ByteArrayEntity(output.toByteArray());
                    httpent.setContentType("zip");  
                    try
                    {
                    	// PostUploadData starts a thread and returns at once, so errors from the
                    	// request itself surface in that thread, not here.
                    	m_Request.PostUploadData(LoadServicesURL.getUploadService(), httpent);
                    }
                    catch(Exception e)
                    {
                    	e.printStackTrace();
                    }
				}
			}
		}
	}
	
	void SoftTurn2Background(SharedPreferences prefs,boolean bIsStoped )
	{
		if(prefs !=null)
		{
			long lCurrentTime = System.currentTimeMillis();
			SharedPreferences.Editor editor = prefs.edit();
			// The stop time and stop flag are kept until the next foreground call consumes them.
			editor.putLong(PREF_KEY_LAST_STOP_TIME, lCurrentTime);
			editor.putBoolean(PREF_KEY_IS_LAST_EXIT, bIsStoped);
			editor.commit();
		}
		
	}
	
}
