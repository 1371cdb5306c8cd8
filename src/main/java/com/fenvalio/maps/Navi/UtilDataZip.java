package com.fenvalio.maps.Navi;

import com.fenvalio.engine.Util.ZipTool;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;

public class UtilDataZip {

	/**
	 * Gunzips the route data for the engine; null when data is null or not gzip.
	 */
	public byte[] unZip( byte[] data )
	{
		if( data == null )
			return null;
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		if( !ZipTool.UnZipData(new ByteArrayInputStream(data), out) )
			return null;
		return out.toByteArray();
	}
}
