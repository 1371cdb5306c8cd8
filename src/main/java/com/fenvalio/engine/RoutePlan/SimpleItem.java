/*
 * Holds one simplified route step (guide text, street names, toll status, turn point, street
 * points, distance and a start/end segment number range), filled tag by tag from an XML pull
 * parser. The segment range gives how many road segments the step spans.
 */
package com.fenvalio.engine.RoutePlan;

import com.fenvalio.engine.PoiSearch.PosInfo;
import com.fenvalio.engine.PoiSearch.PosInfos;

import java.io.IOException;
import java.util.ArrayList;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class SimpleItem
{
	public String mGuide = null; //直行文案
	public String mCurStreet = null;//当前道路名
	public String mSignage = null;//下一道路路牌
	public String mLastStreet = null;//最后道路名
	public String mLinkStreet = null;//连接道路名
	protected PosInfos mLatlons = null;//当前道路点
	public int mTollStatus = 0 ;//当前道路收费状态
	public PosInfo mPosTurn = null;//转向位置点
	public int mDistance = 0;	
	/**
	 * Both ends default to -1, so an item with no segmentNumber tag reports a road size of 1 from
	 * getRoadSize.
	 */
	protected int mStartNum = -1;	
	protected int mEndNum = -1;
	
	public SimpleItem()
	{		
		// Both holders are created up front, so parse and setStreetLatlon fill them in place
		// without null checks.
		mPosTurn = new PosInfo(); 
		mLatlons = new PosInfos();
	}
	
	public PosInfos getStreetLatlon()
	{
		return mLatlons;
	}
	
	public void setStreetLatlon(ArrayList<PosInfo> latlons)
	{
		mLatlons.setValue(latlons);
	}
	
	public int getStartNum()
	{
		return mStartNum;
	}
	
	public int getEndNum()
	{
		return mEndNum;
	}
	
	public  int getRoadSize()
	{
		// Counts segments inclusively: a range of 3 to 7 gives 7 - 3 + 1 = 5.
		return mEndNum - mStartNum + 1; 
	}
	
	public void setSegmentNum(int startNum , int endNum)
	{
		mStartNum = startNum;
		mEndNum = endNum;
	}
	
	/**
	 * Only START_TAG is handled. nextText reads the element's text and leaves the parser on that
	 * element's END_TAG, so the caller's next event is the closing tag. Tags not listed here are
	 * read and dropped.
	 */
	protected void parse( XmlPullParser xmlparser, int TagType ) throws XmlPullParserException, IOException
	{				
		String strTagName = null;
		String strVal = null;
		switch(TagType)
		{
		case XmlPullParser.START_TAG:
			strTagName = xmlparser.getName();		
			strVal = xmlparser.nextText();
			if(strTagName.equals("strguide"))
			{
				mGuide = strVal;
			}
			else if (strTagName.equals("streetNames"))
			{
				mCurStreet = strVal;
			}
			else if (strTagName.equals("signage"))
			{
				mSignage = strVal;
			}
			else if (strTagName.equals("lastStreetName"))
			{
				mLastStreet = strVal;
			}
			else if (strTagName.equals("linkStreetName"))
			{
				mLinkStreet = strVal;
			}
			else if (strTagName.equals("tollStatus"))
			{
				// Integer.parseInt throws NumberFormatException on empty or non-numeric text, and
				// it passes out of parse unchecked.
				mTollStatus = Integer.parseInt( strVal );
			}
			else if (strTagName.equals("turnlatlon"))
			{
				mPosTurn.parse(strVal);
			}
			else if ( strTagName.equals("streetLatLon"))
			{
				mLatlons.setValue(strVal);
			}
			else if ( strTagName.equals("streetDistance"))
			{
				// Empty text leaves the distance at 0. A decimal value is truncated toward zero by
				// the cast, so 123.9 becomes 123.
				if( strVal != null && !strVal.equals("") )
					mDistance = (int) Float.parseFloat(strVal);
			}
			else if ( strTagName.equals("segmentNumber"))
			{
				// A single number sets both ends, so "4" gives 4 to 4, while "3-7" gives 3 to 7.
				// Any other count of parts leaves the range unchanged.
				String[] num = strVal.split("-");
				if( null != num )
				{
					if( num.length == 1 )
					{
						mStartNum = Integer.parseInt(num[0]);
						mEndNum = mStartNum;
					}
					else if( num.length == 2 )
					{
						mStartNum = Integer.parseInt(num[0]);
						mEndNum = Integer.parseInt(num[1]);
					}
				}
			}
			break;
		}
	}
}
