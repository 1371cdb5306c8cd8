package com.fenvalio.android.core;

import android.os.Handler;
import android.os.Looper;

import java.io.ByteArrayInputStream;
import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.util.List;
import java.util.concurrent.atomic.AtomicLong;

import org.apache.http.NameValuePair;
import org.apache.http.client.utils.URLEncodedUtils;
import org.apache.http.util.ByteArrayBuffer;

/**
 * One HTTP request at a time: startSearch runs the listener's onProtocolBegin on a worker thread,
 * where it makes its requests, then onProtocolEnd on the main looper. mError stays 0 on success and
 * is negative when a request yields nothing: -3 no connection or an HTTP status other than 200,
 * -4 the request failed, -6 a time-out, -7 out of memory. The bytes sent and received by every
 * protocol are counted in getNetFlow.
 */
public class BaseProtocol {
	protected int mError = 0;
	protected int TIME_OUT_CONNECTION = 10000;
	protected int TIME_OUT_LONG = 20000;
	
	private static final AtomicLong sNetFlow = new AtomicLong();
	
	private OnBaseProtocolListener mListener = null;
	private volatile boolean mRunning = false;
	private volatile int mRunID = 0;
	private volatile HttpURLConnection mConnection = null;
	private int mHttpStatus = 0;
	
	/**
	 * The thread of one run; a cancelled run's thread makes no more requests and sets no error.
	 */
	private final class Worker extends Thread {
		private final int mID;
		private final OnBaseProtocolListener mWorkListener;
		
		Worker( int id, OnBaseProtocolListener listener )
		{
			mID = id;
			mWorkListener = listener;
		}
		
		boolean isCancelled( BaseProtocol protocol )
		{
			return BaseProtocol.this == protocol && mID != mRunID;
		}
		
		@Override
		public void run() {
			try {
				mWorkListener.onProtocolBegin();
			} catch( OutOfMemoryError e ) {
				setError( -7 );
			} catch( Exception e ) {
				e.printStackTrace();
				if( mError == 0 )
					setError( -4 );
			}
			new Handler( Looper.getMainLooper() ).post( new Runnable() {
				@Override
				public void run() {
					if( mID != mRunID )
						return;
					mRunning = false;
					mWorkListener.onProtocolEnd();
				}
			} );
		}
	}
	
	/**
	 * Bytes sent and received by all protocols since the last cleanNetFlow.
	 */
	public static long getNetFlow()
	{
		return sNetFlow.get();
	}
	
	public static void cleanNetFlow()
	{
		sNetFlow.set( 0 );
	}
	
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
		new Worker( ++mRunID, mListener ).start();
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
	 * Reads the stream to its end and closes it; null when there is no stream, it fails or the run
	 * was cancelled meanwhile.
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
			if( isCancelled() )
				return null;
		} catch( SocketTimeoutException e ) {
			setError( -6 );
			return null;
		} catch( IOException e ) {
			setError( -4 );
			return null;
		} catch( OutOfMemoryError e ) {
			setError( -7 );
			return null;
		} finally {
			try {
				is.close();
			} catch( IOException e ) {
			}
		}
		return buffer;
	}
	
	public ByteArrayBuffer getByteArrayBuffer( byte[] data )
	{
		if( data == null )
			return null;
		return getByteArrayBuffer( new ByteArrayInputStream(data) );
	}
	
	private boolean isCancelled()
	{
		Thread thread = Thread.currentThread();
		return thread instanceof BaseProtocol.Worker && ((Worker) thread).isCancelled( this );
	}
	
	private void setError( int error )
	{
		if( !isCancelled() )
			mError = error;
	}
	
	/**
	 * A GET when body is null, else a form POST; the answer's stream, or null with mError set.
	 */
	private InputStream request( String strURL, byte[] body )
	{
		if( isCancelled() )
			return null;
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
				sNetFlow.addAndGet( body.length );
			}
			mHttpStatus = connection.getResponseCode();
			if( isCancelled() )
				return null;
			if( mHttpStatus != HttpURLConnection.HTTP_OK )
			{
				setError( -3 );
				return null;
			}
			return new FilterInputStream( connection.getInputStream() ) {
				@Override
				public int read() throws IOException {
					int b = super.read();
					if( b != -1 )
						sNetFlow.incrementAndGet();
					return b;
				}
				
				@Override
				public int read( byte[] data, int off, int len ) throws IOException {
					int n = super.read( data, off, len );
					if( n > 0 )
						sNetFlow.addAndGet( n );
					return n;
				}
			};
		} catch( SocketTimeoutException e ) {
			setError( -6 );
		} catch( java.net.ConnectException e ) {
			setError( -3 );
		} catch( IOException e ) {
			setError( -4 );
		}
		return null;
	}
}
