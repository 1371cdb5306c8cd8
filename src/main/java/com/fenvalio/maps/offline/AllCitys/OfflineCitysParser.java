/*
 * Turns the city-list XML into provinces holding cities holding maps, in one pass of a pull parser
 * that reacts only to start tags. Attributes map straight onto the item fields. Any parse or
 * number error throws away the whole result.
 */
package com.fenvalio.maps.offline.AllCitys;

import android.util.Xml;

import com.fenvalio.android.maps.GeoPoint;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

/**
 * Reads the city list:
 * <pre>
 * &lt;citys&gt;
 *   &lt;province name="..."&gt;
 *     &lt;city name="..." lon="116.391" lat="39.907" level="10"&gt;
 *       &lt;map type="1" size="4096" version="1" url="file.map"/&gt;
 *     &lt;/city&gt;
 *   &lt;/province&gt;
 * &lt;/citys&gt;
 * </pre>
 */
public class OfflineCitysParser
{
	/**
	 * The provinces in file order, or null when the file is missing or can't be parsed.
	 */
	public ArrayList<ProvinceItem> parserXML( String strFile )
	{
		ArrayList<ProvinceItem> list = new ArrayList<ProvinceItem>();
		// Only start tags are tracked, so a city joins the last province opened and a map joins
		// the last city opened. A city before any province, or a map before any city, is skipped.
		ProvinceItem province = null;
		CityItem city = null;
		
		try
		{
			InputStream in = new FileInputStream( strFile );
			try
			{
				XmlPullParser parser = Xml.newPullParser();
				parser.setInput( in, "UTF-8" );
				
				int event = parser.getEventType();
				while( event != XmlPullParser.END_DOCUMENT )
				{
					if( event == XmlPullParser.START_TAG )
					{
						String tag = parser.getName();
						if( tag.equals( "province" ) )
						{
							province = new ProvinceItem();
							province.mProvinceName = parser.getAttributeValue( null, "name" );
							list.add( province );
						}
						else if( tag.equals( "city" ) && province != null )
						{
							city = new CityItem();
							city.mCityName = parser.getAttributeValue( null, "name" );
							double lon = Double.parseDouble( parser.getAttributeValue( null, "lon" ) );
							double lat = Double.parseDouble( parser.getAttributeValue( null, "lat" ) );
							// Coordinates become millionths of a degree, truncated, with latitude
							// passed first: lat 39.907 gives 39907000.
							city.mMapCenter = new GeoPoint( (int)(lat * 1e6), (int)(lon * 1e6) );
							city.mMapLevel = Integer.parseInt( parser.getAttributeValue( null, "level" ) );
							province.mCityList.add( city );
						}
						else if( tag.equals( "map" ) && city != null )
						{
							MapItem map = new MapItem();
							map.mMapType = Integer.parseInt( parser.getAttributeValue( null, "type" ) );
							map.mFileSize = Long.parseLong( parser.getAttributeValue( null, "size" ) );
							// An absent version or url attribute leaves the field null.
							map.mMapVersion = parser.getAttributeValue( null, "version" );
							map.mURL = parser.getAttributeValue( null, "url" );
							city.mMapItems.add( map );
						}
					}
					event = parser.next();
				}
			}
			finally
			{
				// The stream is closed before any catch below returns.
				in.close();
			}
		}
		catch( XmlPullParserException e )
		{
			return null;
		}
		catch( IOException e )
		{
			return null;
		}
		catch( RuntimeException e )		// a missing or malformed number
		{
			return null;
		}
		
		// An empty list means the file parsed but held no province tag.
		return list;
	}
}
