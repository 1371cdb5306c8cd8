/*
 * Wraps java.io for the map code's file work: making folders, deleting files or whole trees,
 * reading and writing whole files as UTF-8 text or from a stream, and formatting byte counts. I/O
 * errors come back as false or null rather than as exceptions.
 */
package com.fenvalio.maps.Utils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Locale;

public class UtilsFile {

	public static boolean createFolder( String strPath )
	{
		File folder = new File( strPath );
		// True when the folder already exists or mkdirs made it along with any missing parents;
		// false when the path is an existing file.
		return folder.isDirectory() || folder.mkdirs();
	}
	
	public static boolean deleteFile( String strFile )
	{
		return new File( strFile ).delete();
	}
	
	/**
	 * Deletes a file, or a folder with everything under it.
	 */
	public static boolean deleteFiles( String strPath )
	{
		File file = new File( strPath );
		// listFiles is null for a plain file, which ends the recursion. Children go first because
		// File.delete fails on a non-empty folder, and only the top delete decides the result.
		File[] children = file.listFiles();
		if( children != null )
		{
			for( File child : children )
				deleteFiles( child.getPath() );
		}
		return file.delete();
	}
	
	public static boolean isExists( String strFile )
	{
		return new File( strFile ).exists();
	}
	
	/**
	 * Returns the file's text as UTF-8, or null when it can't be read.
	 */
	public static String readFile( String strFile )
	{
		try
		{
			FileInputStream in = new FileInputStream( strFile );
			try
			{
				ByteArrayOutputStream out = new ByteArrayOutputStream();
				byte[] buffer = new byte[8192];
				int len;
				while( (len = in.read(buffer)) > 0 )
					out.write( buffer, 0, len );
				return out.toString( "UTF-8" );
			}
			finally
			{
				in.close();
			}
		}
		catch( IOException e )
		{
			return null;
		}
	}
	
	public static boolean writeToFile( String strFile, String strText )
	{
		try
		{
			return writeToFile( strFile, new java.io.ByteArrayInputStream(strText.getBytes("UTF-8")) );
		}
		catch( IOException e )
		{
			return false;
		}
	}
	
	public static boolean writeToFile( String strFile, InputStream in )
	{
		// Takes ownership of in: it is closed on every path, after out, even when closing out
		// throws.
		File file = new File( strFile );
		if( file.getParentFile() != null )
			createFolder( file.getParent() );
		try
		{
			FileOutputStream out = new FileOutputStream( file );
			try
			{
				byte[] buffer = new byte[8192];
				int len;
				while( (len = in.read(buffer)) > 0 )
					out.write( buffer, 0, len );
				return true;
			}
			finally
			{
				try
				{
					out.close();
				}
				finally
				{
					in.close();
				}
			}
		}
		catch( IOException e )
		{
			e.printStackTrace();
			return false;
		}
	}
	
	/**
	 * A byte count as text: "512B", "1.5K", "2.3M", "1.2G".
	 */
	public static String getFileSize( long size )
	{
		// Formats with the default locale, so the decimal mark may be a comma; 1536 gives "1.5K".
		if( size < 1024 )
			return size + "B";
		if( size < 1024 * 1024 )
			return String.format( Locale.getDefault(), "%.1fK", size / 1024.0 );
		if( size < 1024L * 1024 * 1024 )
			return String.format( Locale.getDefault(), "%.1fM", size / (1024.0 * 1024) );
		return String.format( Locale.getDefault(), "%.1fG", size / (1024.0 * 1024 * 1024) );
	}
}
