/*
 * Sends user feedback to the feedback service as a zipped JSON payload and reports the upload
 * result to a listener. SendFeadback packs the content into JSON, writes a check string,
 * compresses the JSON after it and posts it on the calling thread. It then posts the listener call
 * through a Handler.
 */
package com.fenvalio.engine.OtherService;

import android.os.Handler;

import com.fenvalio.android.core.LoadServicesURL;
import com.fenvalio.engine.Util.ZipTool;
import com.fenvalio.engine.net.NetRequest;
import com.fenvalio.engine.net.ProtocalProcess;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;

import org.apache.http.entity.ByteArrayEntity;
import org.json.JSONObject;

public class Feedback {
	public static class FeadbackContent
	{
		public String mTitle;
		public String mContent;
		public String mPhoneNumber;
		
		public FeadbackContent()
		{
			
		}
	}
	
	public static interface OnFeedbackListener 
	{
		public void onFeedbackResult(int result);
	}
	
	/**
	 * new Handler() binds to the Looper of the thread that constructs Feedback, which must have
	 * one; the listener runs on that thread.
	 */
	private Handler mHandler = new Handler();
	private String mContent;
	private OnFeedbackListener mListener = null;
	public Feedback(OnFeedbackListener listener)
	{
		mListener = listener;
	}
	
	/**
	 * Returns false only when packing or compressing fails, and in that case the listener is not
	 * called. Otherwise it returns true, and the listener gets REQUEST_SUCC or REQUEST_NET_ERR.
	 */
	public boolean SendFeadback(FeadbackContent content)
	{
		mContent = PacketCountent(content);
		
		String strChek = ProtocalProcess.GetCheckString();
		ByteArrayEntity httpent;
		try {
			ByteArrayInputStream intputarr = new ByteArrayInputStream(mContent.getBytes("utf-8"));
			ByteArrayOutputStream outputarr = new ByteArrayOutputStream();
			// The body is the check string in the platform default charset, left uncompressed,
			// followed by the zipped UTF-8 JSON.
			byte[] temp = strChek.getBytes();		
			outputarr.write(temp);
			boolean bresult = ZipTool.ZipData(intputarr,outputarr);
			
			if(!bresult)
			{
				return false;
			}
			
			httpent  = new ByteArrayEntity(outputarr.toByteArray());
			httpent.setContentType("zip");			
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
			return false;
		} catch (IOException e) {
			e.printStackTrace();
			return false;
		}

		NetRequest post = new NetRequest();
		final boolean bresult  = post.PostUploadData(LoadServicesURL.getFeedbackService(), httpent);
		mHandler.post(new Runnable() {

			@Override
			public void run() {
				if(mListener != null)
				{
					if(bresult)
					{
						mListener.onFeedbackResult(RequestResult.REQUEST_SUCC);
					}
					else
					{
						mListener.onFeedbackResult(RequestResult.REQUEST_NET_ERR);
					}
				}
			}
		});
		return true;
	}
	
	
	private String PacketCountent(FeadbackContent content)
	{
		String strResult = "";
		JSONObject objFeedback = new JSONObject();
		try {
			// Only mContent and mPhoneNumber are sent. On a JSON error the result is an empty
			// string, which is still compressed and posted.
			objFeedback.put("type", "yj");		
			objFeedback.put("feedbackcountent", content.mContent);
			objFeedback.put("feedbacktelephone", content.mPhoneNumber);
		} catch (Exception e) 
		{
			return strResult;
		}
		
		strResult = objFeedback.toString();
		return strResult;
	}
}
