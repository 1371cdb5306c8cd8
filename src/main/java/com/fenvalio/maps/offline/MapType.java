package com.fenvalio.maps.offline;

/**
 * The names of the offline map types: 1 image, 2 vector.
 */
public class MapType
{
	public static String getMapType( int mapType )
	{
		switch( mapType )
		{
		case 1:
			return "影像";
		case 2:
			return "矢量";
		}
		return "";
	}
}
