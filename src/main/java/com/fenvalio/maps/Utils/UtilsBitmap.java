package com.fenvalio.maps.Utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.IOException;
import java.io.InputStream;

public class UtilsBitmap {

	/**
	 * Returns null when the asset is missing or is no image.
	 */
	public static Bitmap decodeAssetFile( Context context, String strFile )
	{
		InputStream in = UtilsAssetsFile.OpenAsset( context, strFile );
		if( in == null )
			return null;
		Bitmap bitmap = BitmapFactory.decodeStream( in );
		try
		{
			in.close();
		}
		catch( IOException e )
		{
			e.printStackTrace();
		}
		return bitmap;
	}
	
	/**
	 * Returns null when the file is missing or is no image.
	 */
	public static Bitmap decodeFile( String strFile )
	{
		if( !UtilsFile.isExists(strFile) )
			return null;
		return BitmapFactory.decodeFile( strFile );
	}
}
