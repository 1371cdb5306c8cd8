/*
 * Holds the details of one deal read from a JSON object: its id, title, small image link, desktop
 * and mobile page links, list and current prices, purchase count, and the publish and deadline
 * dates as strings. parse copies only keys that are present and non-null, so missing ones keep
 * their empty or zero defaults. It returns false for a null object or when a read throws.
 */
package tianditu.com.Engine.dianping;

import org.json.JSONException;
import org.json.JSONObject;

public class DianPingDealInfo
{
	private static final String TAG_DEALID = "deal_id";
	private static final String TAG_TITLE = "title";
	private static final String TAG_IMAGE_UIL_S = "s_image_url";	
	private static final String TAG_DEAL_URL = "deal_url";
	private static final String TAG_DEAL_URL_H5 = "deal_h5_url";
	private static final String TAG_LIST_PRICE = "list_price";
	private static final String TAG_CURRENT_PRICE = "current_price";
	private static final String TAG_PURCHASE_COUNT = "purchase_count";
	private static final String TAG_PUBLISH_DATE = "publish_date";
	private static final String TAG_PURCHASE_DEADLINE = "purchase_deadline";
	
	public String m_dealId = "";
	public String m_strTitle = "";
	public String m_strSImageUrl = "";
	public String m_strDealUrl = "";
	public String  m_strDealH5Url = "";
	public float m_flistPrice = 0;
	public float m_fcurrentPrice = 0;
	public int m_ipurchaseCount= 0;
	public String m_strPublishDate = "";
	public String m_strPurchaseDeadline = "";
	
	public boolean parse(JSONObject json)
	{
		boolean ret = false;
		
		if(json!=null)
		{
			try
			{
				if(json.isNull(TAG_DEALID)==false)m_dealId = json.getString(TAG_DEALID);
				if(json.isNull(TAG_TITLE)==false)	m_strTitle = json.getString(TAG_TITLE);
				if(json.isNull(TAG_IMAGE_UIL_S)==false)m_strSImageUrl = json.getString(TAG_IMAGE_UIL_S);
				if(json.isNull(TAG_DEAL_URL)==false)m_strDealUrl = json.getString(TAG_DEAL_URL);
				if(json.isNull(TAG_DEAL_URL_H5)==false)m_strDealH5Url= json.getString(TAG_DEAL_URL_H5);
				// Prices are read as doubles and narrowed to float, so a value such as 19.9 is
				// stored as the nearest float value.
				if(json.isNull(TAG_LIST_PRICE)==false)m_flistPrice = (float) json.getDouble(TAG_LIST_PRICE);
				if(json.isNull(TAG_CURRENT_PRICE)==false)m_fcurrentPrice = (float) json.getDouble(TAG_CURRENT_PRICE);
				if(json.isNull(TAG_PURCHASE_COUNT)==false)m_ipurchaseCount = json.getInt(TAG_PURCHASE_COUNT);
				if(json.isNull(TAG_PUBLISH_DATE)==false)m_strPublishDate = json.getString(TAG_PUBLISH_DATE);
				if(json.isNull(TAG_PURCHASE_DEADLINE)==false)m_strPurchaseDeadline = json.getString(TAG_PURCHASE_DEADLINE);

				// If a JSONException is thrown partway through, the fields read before it stay
				// updated while the method still returns false.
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
