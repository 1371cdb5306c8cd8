/*
 * Holds one user review read from a JSON object: its id, nickname, creation time, text excerpt, an
 * overall rating, three integer sub-ratings and a link. unPackageComment copies only keys that are
 * present and non-null, so missing ones keep their zero or empty-string defaults, and it returns
 * false for a null object.
 */
package tianditu.com.Engine.dianping;

import org.json.JSONException;
import org.json.JSONObject;

public class DianPingComment
{
	private static final String TAG_REVIEW_ID = "review_id";
	private static final String TAG_NICKNAME = "user_nickname";
	private static final String TAG_EXCERPT = "text_excerpt";
	private static final String TAG_CREATE_TIME = "created_time";
	private static final String TAG_RATING = "review_rating";
	private static final String TAG_RRODUCT_RATING = "product_rating";
	private static final String TAG_DECORATION_RATING = "decoration_rating";
	private static final String TAG_SERVICE_RATE = "service_rating";
	private static final String TAG_REVIEW_URL = "review_url";
	
	public int m_reviewId  = 0;
	public String m_userNickname = "";
	public String m_createTime="";
	public String m_textExcerpt= "";
	public double m_reviewRating = 0;
	public int m_productGrade = 0;
	public int m_decorationGrade = 0;
	public int m_serviceGrade = 0;
	public String m_reviewUrl = "";

	public boolean unPackageComment(JSONObject json)
	{
		boolean ret = false;
		
		if(json!=null)
		{
			try
			{
				// Keys are read in this order, and a JSONException stops at the failing key. The
				// fields before it stay filled, the later ones keep their defaults, and the method
				// returns false.
				if(json.isNull(TAG_REVIEW_ID)==false)m_reviewId = json.getInt(TAG_REVIEW_ID);
				if(json.isNull(TAG_NICKNAME)==false)	m_userNickname = json.getString(TAG_NICKNAME);
				if(json.isNull(TAG_EXCERPT)==false)m_textExcerpt = json.getString(TAG_EXCERPT);
				if(json.isNull(TAG_CREATE_TIME)==false)m_createTime = json.getString(TAG_CREATE_TIME);
				// The overall rating is kept as a double, while the three sub-ratings are read as
				// ints.
				if(json.isNull(TAG_RATING)==false)m_reviewRating = json.getDouble(TAG_RATING);
				if(json.isNull(TAG_RRODUCT_RATING)==false)m_productGrade = json.getInt(TAG_RRODUCT_RATING);
				if(json.isNull(TAG_DECORATION_RATING)==false)m_decorationGrade = json.getInt(TAG_DECORATION_RATING);
				if(json.isNull(TAG_SERVICE_RATE)==false)m_serviceGrade = json.getInt(TAG_SERVICE_RATE);
				if(json.isNull(TAG_REVIEW_URL)==false)m_reviewUrl = json.getString(TAG_REVIEW_URL);

				ret = true;
			}
			catch(JSONException e)
			{
				e.printStackTrace();
			}
		}
		return ret;
	}

}
