/*
 * Copies files bundled in the app's assets out to the file system. exportAssetFolder lists an
 * asset folder with getFilePaths and hands each entry to exportAssetFile, which opens it through
 * OpenAsset and streams it into the destination in 8192-byte chunks. Failures are printed and
 * swallowed, so callers get no result and must check the destination themselves.
 */
package com.fenvalio.maps.Utils;

import android.content.Context;
import android.content.res.AssetManager;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Arrays;
import java.util.List;

public class UtilsAssetsFile {

	
	/**
	 * Returns an open stream for the asset path, or null when the context has no AssetManager or
	 * opening fails; the caller must close the stream.
	 */
	static public InputStream OpenAsset( Context context,
		    						 String strFile )
	{
		AssetManager	tempass;
		InputStream		tempfile;
		
		tempfile = null;
		tempass = context.getAssets();
		if ( tempass != null )
		{
			try {
				tempfile = tempass.open( strFile );
			}
			catch(FileNotFoundException e)
			{
				e.printStackTrace();
				tempfile = null;
			} 
			catch (IOException e) {
				e.printStackTrace();
				tempfile = null;
			}
		}
			
		return tempfile;
	}
	
	/***********************************************************
	 *  exportAssetFile
	 ***********************************************************/
	public static void exportAssetFile(	Context context,
			    							String strSrc,
			    							String strDest,
			    							boolean bCover)
	{
		File 			itemFile;
		FileOutputStream outfile;
		InputStream		infile;
		byte[]			buffer;
		
		itemFile = new File( strDest );
		// An existing destination is kept unless bCover is true; otherwise it is deleted first so
		// the copy starts from an empty file.
		if ( !itemFile.exists() || bCover == true )
		{
			itemFile.delete();
			
			infile = OpenAsset( context, strSrc );
			if( infile != null )
	        {
				outfile = null;
				try 
				{
					int iRead;
					itemFile.createNewFile();
					outfile = new FileOutputStream(itemFile);
					buffer = new byte[ 8192 ];
					// read returns -1 at end of stream; only the iRead bytes actually filled are
					// written, so a short last chunk is not padded.
					while ( ( iRead = infile.read(buffer) ) != -1 )
					{
						outfile.write(buffer, 0, iRead);
					}
				} catch (IOException e) {
					e.printStackTrace();
				} finally {
					// Both streams are closed even when the copy fails partway, which can leave a
					// truncated destination file.
					try {
						infile.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
					if ( outfile != null )
					{
						try {
							outfile.close();
						} catch (IOException e) {
							e.printStackTrace();
						}
					}
				}
	        }
		}
	}
	
	/**
	 * Returns the entry names directly under the asset folder, not full paths, or null when
	 * listing fails.
	 */
	public static List<String> getFilePaths(	Context context,
												String Path )
	{
		List<String> 	path=null;
		String[] 		paths;
		
        // list the files of the asset folder.
        try {
        	paths = context.getAssets().list( Path );
			path = Arrays.asList(paths);
		} catch (IOException e) {
			e.printStackTrace();
		}
		return path;
	}
	
	/***********************************************************
	 *  exportAssetFolder
	 ***********************************************************/
	public static void exportAssetFolder(	Context context,
											String strSrc,
											String strDest,
												boolean bCover )
	{
		File 			fDestPath;
		List<String> 	pathlist;
		int 			iSize;
		int 			iPos;
		
		fDestPath = new File(strDest); 
		if( !fDestPath.exists() )
		{
			fDestPath.mkdirs();
		}

		pathlist = getFilePaths( context, strSrc );
		if( pathlist != null  )
		{
			iSize = pathlist.size();
			for( iPos=0; iPos<iSize; iPos++ )
   			{
				// Paths are joined with '/', e.g. folder "maps" and entry "a.xml" give asset
				// "maps/a.xml"; subfolders are not walked into.
				exportAssetFile( context,
						strSrc + "/" + pathlist.get( iPos ),
						strDest + "/" + pathlist.get( iPos ),
						bCover );
   			}
		}
	}
	
}
