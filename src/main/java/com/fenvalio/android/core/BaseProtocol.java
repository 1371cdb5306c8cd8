package com.fenvalio.android.core;

import android.os.Handler;
import android.os.Looper;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.client.utils.URLEncodedUtils;
import org.apache.http.util.ByteArrayBuffer;

/**
 * One HTTP request at a time: startSearch runs the listener's onProtocolBegin on a worker thread,
 * where it makes its requests, then onProtocolEnd on the main looper. mError stays 0 on success and
 * is negative when a request yields nothing: -3 no connection or an HTTP status other than 200,
 * -4 the request failed, -6 a time-out, -7 out of memory.
 */
public class BaseProtocol {
	protected int mError = 0;
	protected int TIME_OUT_CONNECTION = 10000;
	protected int TIME_OUT_LONG = 20000;
	
	private static final Handler mMainHandler = new Handler( Looper.getMainLooper() );
	
	private OnBaseProtocolListener mListener = null;
	private volatile boolean mRunning = false;
	private volatile int mRunID = 0;
	private volatile HttpURLConnection mConnection = null;
	private int mHttpStatus = 0;
	
	public void setListener( OnBaseProtocolListener listener )
	{
		mListener = listener;
	}
	
	/**
	 * Returns false while a run is under way.
	 */
	public boolean startSearch()
	{
		if( mRunning || mListener == null )
			return false;
		mRunning = true;
		mError = 0;
		mHttpStatus = 0;
		final int runID = ++mRunID;
		final OnBaseProtocolListener listener = mListener;
		new Thread() {
			@Override
			public void run() {
				try {
					listener.onProtocolBegin();
				} catch( OutOfMemoryError e ) {
					mError = -7;
				} catch( RuntimeException e ) {
					e.printStackTrace();
					if( mError == 0 )
						mError = -4;
				}
				mMainHandler.post( new Runnable() {
					@Override
					public void run() {
						if( runID != mRunID )
							return;
						mRunning = false;
						listener.onProtocolEnd();
					}
				} );
			}
		}.start();
		return true;
	}
	
	/**
	 * Stops the run: its request is aborted and its onProtocolEnd never comes.
	 */
	public void cancelSearch()
	{
		mRunID++;
		mRunning = false;
		HttpURLConnection connection = mConnection;
		if( connection != null )
			connection.disconnect();
	}
	
	public boolean isRunning()
	{
		return mRunning;
	}
	
	public int getHttpStatus()
	{
		return mHttpStatus;
	}
	
	public InputStream getRequest( String strURL )
	{
		return request( strURL, null );
	}
	
	/**
	 * Posts the parameters as a UTF-8 form and returns the whole answer, or null.
	 */
	public byte[] postRequest( String strURL, List<NameValuePair> params )
	{
		byte[] body = URLEncodedUtils.format( params, "UTF-8" ).getBytes();
		ByteArrayBuffer buffer = getByteArrayBuffer( request(strURL, body) );
		return buffer == null ? null : buffer.toByteArray();
	}
	
	public InputStream postRequest( String strURL )
	{
		return request( strURL, new byte[0] );
	}
	
	/**
	 * Reads the stream to its end and closes it; null when there is no stream or it fails.
	 */
	public ByteArrayBuffer getByteArrayBuffer( InputStream is )
	{
		if( is == null )
			return null;
		ByteArrayBuffer buffer = new ByteArrayBuffer( 4096 );
		try {
			byte[] data = new byte[4096];
			int len;
			while( (len = is.read(data)) != -1 )
				buffer.append( data, 0, len );
			is.close();
		} catch( SocketTimeoutException e ) {
			mError = -6;
			return null;
		} catch( IOException e ) {
			mError = -4;
			return null;
		} catch( OutOfMemoryError e ) {
			mError = -7;
			return null;
		}
		return buffer;
	}
	
	public ByteArrayBuffer getByteArrayBuffer( byte[] data )
	{
		if( data == null )
			return null;
		return getByteArrayBuffer( new ByteArrayInputStream(data) );
	}
	
	/**
	 * A GET when body is null, else a form POST; the answer's stream, or null with mError set.
	 */
	private InputStream request( String strURL, byte[] body )
	{
		try {
			HttpURLConnection connection = (HttpURLConnection) new URL( strURL ).openConnection();
			mConnection = connection;
			connection.setConnectTimeout( TIME_OUT_CONNECTION );
			connection.setReadTimeout( TIME_OUT_LONG );
			if( body != null )
			{
				connection.setDoOutput( true );
				connection.setRequestProperty( "Content-Type", "application/x-www-form-urlencoded; charset=UTF-8" );
				OutputStream out = connection.getOutputStream();
				out.write( body );
				out.close();
			}
			mHttpStatus = connection.getResponseCode();
			if( mHttpStatus != HttpURLConnection.HTTP_OK )
			{
				mError = -3;
				return null;
			}
			return connection.getInputStream();
		} catch( SocketTimeoutException e ) {
			mError = -6;
		} catch( java.net.ConnectException e ) {
			mError = -3;
		} catch( IOException e ) {
			mError = -4;
		}
		return null;
	}
}
