/*
 * Collects the items of a simple XML block as SimpleItem objects in document order and sums their
 * segment counts. parse takes over the pull parser at the opening tag and starts an item at each
 * item tag. It hands every start tag inside that item to SimpleItem.parse, appends the item at its
 * closing tag and stops at the closing simple tag.
 */
package com.fenvalio.engine.RoutePlan;

import java.io.IOException;
import java.util.ArrayList;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class SimpleStruct
{
	public static final String XMLTAG = "simple";
	
	protected ArrayList<SimpleItem> mItemList = null;
	
	
	public SimpleStruct()
	{
		mItemList = new ArrayList<SimpleItem>();		
	}
	
	public int getSimpleSize()
	{
		return mItemList == null ? 0 : mItemList.size();
	}
	
	/**
	 * Adds each item's inclusive segment count: items spanning 0-2 and 3-3 give 3 + 1 = 4.
	 */
	public int getRoadSize()
	{
		int size = 0;
		for( int i=0; i < mItemList.size(); ++i)
		{
			size += mItemList.get(i).getRoadSize();
		}
		return size;
	}
	
	public SimpleItem getSimple( int index )
	{
		// Returns null instead of throwing for an index outside the list.
		return ( index>=0 && index < mItemList.size() )  ? mItemList.get(index) : null;
	}
	
	public void addSimple( SimpleItem simple )
	{
		mItemList.add(simple);
	}
	
	/**
	 * Expects the parser on a tag, with oldTagType as its current event. Returns true on reaching
	 * the closing simple tag, and false when the current tag is not simple or the document ends
	 * first.
	 */
	protected boolean parse( XmlPullParser xmlparser , int oldTagType ) throws XmlPullParserException, IOException
	{
		boolean isContinue = false;
		String strTagName = xmlparser.getName();
		if ( strTagName.equals(XMLTAG) )
		{
			SimpleItem simple = null;
			int tagType = oldTagType;
			while ( tagType != XmlPullParser.END_DOCUMENT )
			{
				switch( tagType )
				{
				case XmlPullParser.START_TAG:
					// While an item is open, every nested start tag belongs to it. Outside an item
					// only the item tag matters, so the opening simple tag itself is passed over
					// here.
					if( simple != null )
					{
						simple.parse(xmlparser, tagType);
					}
					else
					{
						strTagName = xmlparser.getName();
						if ( strTagName.equals("item") )
						{
							simple = new SimpleItem();
						}
					}					
					break;
				case XmlPullParser.END_TAG:
					// Items handle only start tags, so passing end and text events to them has no
					// effect.
					if( simple != null )
					{
						simple.parse(xmlparser, tagType);
					}
					strTagName = xmlparser.getName();
					if ( strTagName.equals("item") )
					{
						// The item is stored at its closing tag and the slot is cleared so the
						// next item starts fresh.
						mItemList.add(simple);
						simple = null;
					}
					else if ( strTagName.equals(XMLTAG) )
					{
						return true;
					}
					break;
				case XmlPullParser.TEXT:
					if( simple != null )
					{
						simple.parse(xmlparser, tagType);
					}
					break;
				}
				// SimpleItem.parse may already have moved the parser to the child's end tag, so
				// the next event comes from where it left off.
				tagType = xmlparser.next(); 
			}
		}
		return isContinue;
	}
	
}
