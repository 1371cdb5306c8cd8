/*
 * Posts an HTTP entity to a URL on a new thread, with 20-second connect and socket timeouts.
 * PostUploadData builds a fresh client and post into fields, and UploadRun copies them when it is
 * constructed, so each thread keeps its own pair even if a later call replaces the fields.
 */
package com.fenvalio.engine.net;

import android.content.Context;

import java.net.URI;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

public class NetRequest {
	
	private HttpParams m_httpParams = new BasicHttpParams();
	private static final int TIME_OUT_CONNECTION = 20000; //HTTP 连接超时
	private static final int TIME_OUT_LONG = 20000;
	private HttpPost m_httpPost;
	private HttpClient m_client;
	
	public NetRequest()
	{	
		HttpConnectionParams.setConnectionTimeout(m_httpParams, TIME_OUT_CONNECTION);
		//HTTP SOCKET超时
		HttpConnectionParams.setSoTimeout(m_httpParams, TIME_OUT_LONG);
	}
	
	public static void InitNetRequest(Context context)
	{
	}
	
	/**
	 * Synchronized so the fields set here are not swapped by a concurrent call before UploadRun
	 * copies them. Returns true as soon as the thread starts, whatever the server answers.
	 */
	public synchronized boolean PostUploadData(String strURL, HttpEntity entity)
	{
		m_client = new DefaultHttpClient(m_httpParams);
		m_httpPost = new HttpPost();
		m_httpPost.setURI(URI.create(strURL));
		m_httpPost.setEntity(entity);
		
		UploadRun runnable = new UploadRun();
		
		Thread thread = new Thread(runnable);
		thread.start();
		
		return true;
	}
	
	class UploadRun implements Runnable
	{
		private final HttpClient m_runClient = m_client;
		private final HttpPost m_runPost = m_httpPost;

		@Override
		public void run() {
			try 
			{
				HttpResponse response = m_runClient
						.execute(m_runPost);
				System.out.println(response.toString());
				HttpEntity resEntity = response.getEntity();
				if (resEntity != null)
				{
					// Consuming the response body releases the connection before the client is
					// shut down.
					resEntity.consumeContent();
				}

			} 
			catch ( Exception e)
			{
				e.printStackTrace();
			}
			finally
			{
				// Each client serves a single request, so its connection manager is shut down
				// whether execute succeeded or failed.
				m_runClient.getConnectionManager().shutdown();
			}
		}		 
	}
}
