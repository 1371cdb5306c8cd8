package tianditu.com.Engine.dianping;

import com.fenvalio.android.core.LoadServicesURL;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

/**
 * Addresses of the business review service, on the base the services JSON gives under
 * "dianpingService": a business with its deal ids, deal details, reviews, and the page of all
 * reviews.
 */
public class DianPingURL
{
	public static String getBusinessInfoUrl(int businessID)
	{
		return LoadServicesURL.getDianPingService() + "/business?business_id=" + businessID;
	}
	
	/**
	 * dealIds is a comma-separated id list, as DianPingStruct.getDealIds gives it.
	 */
	public static String getDealsInfoUrl(String dealIds)
	{
		try
		{
			dealIds = URLEncoder.encode(dealIds, "UTF-8");
		}
		catch (UnsupportedEncodingException e)
		{
			e.printStackTrace();
		}
		return LoadServicesURL.getDianPingService() + "/deals?deal_ids=" + dealIds;
	}
	
	public static String getCommnetsInfoUrl(int businessID)
	{
		return LoadServicesURL.getDianPingService() + "/reviews?business_id=" + businessID;
	}
	
	public static String getMoreReviewsURL(int businessID)
	{
		return LoadServicesURL.getDianPingService() + "/reviews/more?business_id=" + businessID;
	}
}
