/*
 * Models one business's rating summary and holds its deal list, fetched deal details and fetched
 * reviews. It also parses the three kinds of service response. Each parser first requires a
 * top-level status of "OK" and a count above zero, then reads the business, deals or reviews
 * array. parseBusiness fills this instance from the first business, while parseDealInfo and
 * parseComment return new lists, or null when nothing usable was found. Deal details and reviews
 * are attached later through the setters, and getDealIds builds the id string that a deal-details
 * request takes.
 */
package tianditu.com.Engine.dianping;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DianPingStruct 
{
	private static final String TAG_ID = "business_id";
	private static final String TAG_AVG_RATING = "avg_rating";
	private static final String TAG_AVG_PRICE = "avg_price";
	private static final String TAG_PRODUCT_GRADE = "product_grade";
	private static final String TAG_DECORATION_GRADE = "decoration_grade";
	private static final String TAG_SERVICE_GRADE = "service_grade";
	private static final String TAG_REVIEW_COUNT = "review_count";
	private static final String TAG_BUSINESS_URL = "business_url";
	private static final String TAG_PHOTO_URL = "photo_url";
	private static final String TAG_PHOTO_URL_S = "s_photo_url";
	private static final String TAG_HAS_DEAL = "has_deal";
	private static final String TAG_DEALS = "deals";
	
	public int m_businessId  = 0;
	public double m_avgRating = 0;
	/**
	 * Starts at -1, so an average price missing from the response stays -1, while the other
	 * numbers default to zero.
	 */
	public int m_avgPrice = -1;
	public int m_productGrade = 0;
	public int m_decorationGrade = 0;
	public int m_serviceGrade = 0;
	/**
	 * Total review count from the response, kept separate from m_comments, whose size counts only
	 * the reviews that were loaded.
	 */
	protected int m_reviewCount= 0;
	public String m_businessUrl = "";
	public String m_photoUrl= "";
	public String m_smallPhotoUrl= "";
	protected ArrayList<DealStruct> mDeals = null;
	protected  ArrayList<DianPingDealInfo> mDealsInfo = null;
	protected ArrayList<DianPingComment> m_comments = null;
	/**
	 * A missing status or count key throws JSONException to the caller instead of returning false.
	 */
	private static boolean isValide(JSONObject json)throws JSONException 
	{
		boolean ret = false;
		if(json!=null)
		{
			String status = json.getString("status");
			if(status.equals("OK"))
			{
				int count = json.getInt("count");
				if(count>0)
					ret = true;
			}
		}
		return ret;
	}

	protected boolean parseBusiness(String strJson)
	{
		boolean ret = false;
		if(strJson!=null &&strJson.length()!=0)
		{
			try
			{
				JSONObject json = new JSONObject(strJson);
				if(isValide(json))
				{
					JSONArray arr = json.getJSONArray("businesses");
					if(arr!=null)
					{
						// Only the first business is used. An empty array makes getJSONObject(0)
						// throw, so the parse returns false before any field is set.
						JSONObject jsonItem = arr.getJSONObject(0);
						if(jsonItem.isNull(TAG_ID)==false) m_businessId = jsonItem.getInt(TAG_ID);
						if(jsonItem.isNull(TAG_AVG_RATING)==false) m_avgRating = jsonItem.getDouble(TAG_AVG_RATING);
						if(jsonItem.isNull(TAG_AVG_PRICE)==false) m_avgPrice = jsonItem.getInt(TAG_AVG_PRICE);
						if(jsonItem.isNull(TAG_PRODUCT_GRADE)==false) m_productGrade = jsonItem.getInt(TAG_PRODUCT_GRADE);
						if(jsonItem.isNull(TAG_DECORATION_GRADE)==false) m_decorationGrade = jsonItem.getInt(TAG_DECORATION_GRADE);
						if(jsonItem.isNull(TAG_SERVICE_GRADE)==false) m_serviceGrade = jsonItem.getInt(TAG_SERVICE_GRADE);
						if(jsonItem.isNull(TAG_REVIEW_COUNT)==false) m_reviewCount = jsonItem.getInt(TAG_REVIEW_COUNT);
						if(jsonItem.isNull(TAG_BUSINESS_URL)==false) m_businessUrl = jsonItem.getString(TAG_BUSINESS_URL);
						if(jsonItem.isNull(TAG_PHOTO_URL)==false) m_photoUrl = jsonItem.getString(TAG_PHOTO_URL);
						if(jsonItem.isNull(TAG_PHOTO_URL_S)==false) m_smallPhotoUrl = jsonItem.getString(TAG_PHOTO_URL_S);
						// The result of parseDeals is ignored, so a business without deals still
						// succeeds. A JSONException thrown inside parseDeals still makes the whole
						// parse return false.
						parseDeals(jsonItem);
						ret = true;
					}
				}
			}
			catch(JSONException e)
			{
				e.printStackTrace();
			}
		}
		return ret;
	}
	
	private boolean parseDeals(JSONObject json)throws JSONException
	{
		boolean ret = false;
		
		int iDeal = 0;
		// has_deal is read as an integer flag. A zero or absent flag skips the deal array, and
		// mDeals stays null.
		if(json.isNull(TAG_HAS_DEAL)==false) iDeal = json.getInt(TAG_HAS_DEAL);
		if(iDeal!=0)
		{
    		JSONArray jArray = null;
    		if(json.isNull(TAG_DEALS)==false) jArray = json.getJSONArray(TAG_DEALS);
    		if (jArray!=null)
    		{
				mDeals = new ArrayList<DealStruct>();
				
				for (int c = 0; c < jArray.length(); c++) 
				{
					JSONObject dealObj = (JSONObject) jArray.get(c);
					DealStruct deal = new DealStruct();
					// An entry that fails to parse is dropped and does not fail the list.
					if(deal.parse(dealObj))
						mDeals.add(deal);
				}
				
				if(mDeals!=null && mDeals.size()!=0)
					ret = true;
    		}
		}
		
		return ret;
	}
	
	protected static ArrayList<DianPingDealInfo> parseDealInfo(String strJson)
	{
		ArrayList<DianPingDealInfo> list = null;
		if(strJson!=null &&strJson.length()!=0)
		{
			try
			{
				JSONObject json = new JSONObject(strJson);
				if(isValide(json))
				{
					JSONArray arr = json.getJSONArray("deals");
					list = new ArrayList<DianPingDealInfo>();
					for(int i = 0; i < arr.length();i++)
					{
						JSONObject jsonItem = arr.getJSONObject(i);
						if(jsonItem!=null)
						{
							DianPingDealInfo info = new DianPingDealInfo();
							if(info.parse(jsonItem))
								list.add(info);
						}
					}
					
					// If every entry fails to parse, the result is null rather than an empty list,
					// so callers need only a null check.
					if(list==null || list.size()==0)
						list = null;
				}
				else
					list = null;
			}
			catch(JSONException e)
			{
				e.printStackTrace();
				// Malformed JSON, a bad status or a zero count also give null.
				list = null;
			}
		}
		
		return list;
	}
	
	protected static ArrayList<DianPingComment> parseComment(String strJson)
	{
		ArrayList<DianPingComment> list = null;
		if(strJson!=null &&strJson.length()!=0)
		{
			try
			{
				JSONObject json = new JSONObject(strJson);
				if(isValide(json))
				{
					// Reviews follow the same rules as deal details: a bad status, a zero count, a
					// parse error or no usable entries all give null.
					JSONArray arr = json.getJSONArray("reviews");
					list = new ArrayList<DianPingComment>();
					for(int i = 0; i < arr.length();i++)
					{
						JSONObject jsonItem = arr.getJSONObject(i);
						if(jsonItem!=null)
						{
							DianPingComment comment = new DianPingComment();
							if(comment.unPackageComment(jsonItem))
								list.add(comment);
						}
					}
					
					if(list==null || list.size()==0)
						list = null;
				}
				else
					list = null;
			}
			catch(JSONException e)
			{
				e.printStackTrace();
				list = null;
			}
		}
		
		return list;
	}
	
	public int getDealSize()
	{
		return mDeals==null?0:mDeals.size();
	}
	
	public DealStruct getDeal(int i)
	{
		DealStruct ret = null;
		
		// An index out of range returns null instead of throwing. The other indexed getters work
		// the same way.
		if(mDeals!=null&&i>=0 && i<mDeals.size())
			ret = mDeals.get(i);
		
		return ret;
	}
	
	/**
	 * Joins the ids with commas and no spaces, so ids 11 and 22 give "11,22". No deal list gives
	 * null, while an empty list gives an empty string.
	 */
	public String getDealIds()
	{
		String ret = null;
		if(mDeals==null)
			ret = null;
		else
		{
			ret = "";
			for(int i = 0; i < mDeals.size();i++)
			{
				ret += mDeals.get(i).m_ID;
				if(i<mDeals.size()-1)
					ret += ",";
			}
		}
		
		return ret;
	}
	
	public void setDealInfo(ArrayList<DianPingDealInfo> info)
	{
		mDealsInfo = info;
	}

	public int getDealInfoSize()
	{
		return mDealsInfo==null?0:mDealsInfo.size();
	}
	
	public ArrayList<DianPingDealInfo> getDealInfos()
	{
		return mDealsInfo;
	}

	public DianPingDealInfo getDealInfo(int i)
	{
		DianPingDealInfo ret = null;
		
		if(mDealsInfo!=null&&i>=0 && i<mDealsInfo.size())
			ret = mDealsInfo.get(i);
		
		return ret;
	}
	
	public boolean hasComments()
	{
		// Based on the reported total rather than on the loaded reviews, so it can be true while
		// getCommentsSize returns zero.
		return m_reviewCount>0;
	}

	public int getCommentsTotalSize()
	{
		return m_reviewCount;
	}
	
	public int getCommentsSize()
	{
		return m_comments==null?0:m_comments.size();
	}
	
	public void setCommentInfo(ArrayList<DianPingComment> info)
	{
		m_comments = info;
	}

	public DianPingComment getCommentInfo(int i)
	{
		DianPingComment ret = null;
		
		if(m_comments!=null&&i>=0 && i<m_comments.size())
			ret = m_comments.get(i);
		
		return ret;
	}
	

	/**
	 * The link is built from m_businessId, which stays 0 until parseBusiness reads an id.
	 */
	public String getMoreReviewsURL()
	{
		return DianPingURL.getMoreReviewsURL(m_businessId);
	}

}
