/*
 * Holds one deal entry with an id, a description and a link, read from a JSON object. Keys that
 * are absent or null keep their empty-string defaults.
 */
package tianditu.com.Engine.dianping;

import org.json.JSONException;
import org.json.JSONObject;

public class DealStruct
{
	private static final String TAG_ID = "id";
	private static final String TAG_DESCRIPTION = "description";
	private static final String TAG_URL = "url";
	
	public String m_ID = "";
	public String m_Description = "";
	public String m_URL = "";
	
	public boolean parse(JSONObject json)
	{
		boolean ret = false;
		
		if(json!=null)
		{
			try
			{
				if(json.isNull(TAG_ID)==false) m_ID = json.getString(TAG_ID);
				if(json.isNull(TAG_DESCRIPTION)==false) m_Description = json.getString(TAG_DESCRIPTION);
				if(json.isNull(TAG_URL)==false) m_URL = json.getString(TAG_URL);
				// Reaching this point means every present key was read. A null object or a
				// JSONException leaves false, and any fields set before the exception stay
				// changed.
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
