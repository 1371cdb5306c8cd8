/*
 * Caches the device IMEI and subscriber IMSI, read through TelephonyManager from a context set by
 * InitialPhoneInfo. Returns an empty string when no context is set or the value is unavailable.
 */
package com.fenvalio.engine.Util;

import android.content.Context;
import android.telephony.TelephonyManager;

public class PhoneInfo {
	private static Context m_context = null;
	private static  String m_strImei = null;
	private static  String m_strImsi = null;
	public PhoneInfo()
	{
		// Creating an instance clears the shared static context, so values not yet cached read as
		// empty until InitialPhoneInfo runs again.
		m_context =null;
	}
	public static void InitialPhoneInfo( Context context)
	{
			m_context = context;
	}
	
	public static String GetImei()
	{
		java.lang.String strImei =null;
		
		if (m_strImei != null)
		{
			strImei = m_strImei;
		}
		else
		{
			// Without a context, an empty string is returned and nothing is cached, so a call
			// after InitialPhoneInfo can still read the real value.
			if(m_context ==null)
			{
				strImei = new String();
			}
			else
			{
				TelephonyManager telm = (TelephonyManager)m_context.getSystemService(Context.TELEPHONY_SERVICE);  
				if ( telm != null)
				{
					m_strImei = telm.getDeviceId();
				}
				// A null from getDeviceId is not cached, so the next call asks TelephonyManager
				// again.
				strImei =  m_strImei !=null? m_strImei:new String();
			}
			
		}
		return strImei;
	}
	public static String GetImsi()
	{
		java.lang.String strImsi;
		
		if (m_strImsi != null)
		{
			strImsi = m_strImsi;
		}
		else
		{
			if(m_context ==null)
			{
				strImsi = new String();
			}
			else
			{
				TelephonyManager  telm = (TelephonyManager)m_context.getSystemService(Context.TELEPHONY_SERVICE);
				if( telm != null)
				{
					m_strImsi =telm.getSubscriberId();
				}
				strImsi =  m_strImsi !=null? m_strImsi:new String();
			}
			
		}
		return strImsi;
	}
	

}
