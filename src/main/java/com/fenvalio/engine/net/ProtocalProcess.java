/*
 * Holds the JSON key names and type values of the upload protocol, and builds the usage-time
 * upload body. Also produces a 32-character check string from the clock that StatisticsUseOfTime
 * writes ahead of the compressed body. The check string interleaves the zero-padded hex time with
 * a hex value derived from it.
 */
package com.fenvalio.engine.net;

import java.util.Date;

import org.json.JSONArray;
import org.json.JSONObject;

public class ProtocalProcess {
	
	public static final String  JSON_KEY_IMEI = "imei";     //用户手机imei号
	public static final String  JSON_KEY_TYPE = "type";    //操作类型	
		

	public static final String  JSON_KEY_CONTENT = "content";

	/**
	 * Same key text as JSON_KEY_IMEI.
	 */
	public static final String	JSON_KEY_NAME = "imei";
	
/////////////////////////////////////////////////////////////
	public static final String  JSON_KEY_IMSI = "imsi";     //用户手机imsi号
	
	public static final String JSON_KEY_KEY = "key";
	//type的键值	
	public static final String JSON_KEY_UPLOAD_BS_TYPE = "jz"; 
	/**
	 * "tj" marks statistics uploads, the type PackageUseOfTimeUpload sends.
	 */
	public static final String JSON_KEY_STATS_TYPE = "tj"; 
	
	//基站数据键值
	public static final String JSON_KEY_MCC = "mcc";
	public static final String JSON_KEY_MNC = "mnc";
	public static final String JSON_KEY_LAC = "lac";
	public static final String JSON_KEY_CELLID = "cid";
///////////////////////////////////////////////////////////
//使用时长
	public static final String JSON_KEY_IS_IN = "isin";
	public static final String JSON_KEY_UTC_TIME = "utctime";
	public static final String JSON_KEY_IS_ROOT_OP = "isrootop";
	
	public static final String JSON_KEY_NOTICE_ARRAY = "adver";
	
//////////////////////////////////////////////////////////////////
	//WiFi数据键值
	public static final String JSON_KEY_WIFI_MAC_ADDRESS = "wmac";
	public static final String JSON_KEY_WIFI_SIGNAL_STRENGTH = "wss";
	
	//GPS位置数据键值
	public static final String JSON_KEY_GPS_X = "gps_x";
	public static final String JSON_KEY_GPS_Y = "gps_y";
	public static final String JSON_KEY_GPS_ACCURACY = "gps_a";
	


	
	
//////////////////////////////////////////////////////////////////////////
//统计有关代码
//////////////////////////////////////////////////////////////////////////
	//把统计上传协议的json字符串封装出去，方便调用者
	public static String PackageUseOfTimeUpload(String strImei,String strImsi,boolean bIsLaunch,long lTheStartTime,boolean bIsStop,long lLastStopTime)
	{
		// Builds {"type":"tj","content":[last, current]}. last has isin false with the stored stop
		// time and stop flag, and current has isin true with the start time and launch flag.
		// Returns null if any put throws.
		String strRet =null;
		JSONObject objCurrent = new JSONObject();
		JSONObject objLast = new JSONObject();
		 
		JSONArray jsonArr = new JSONArray();
		try
		{
			objLast.put(JSON_KEY_IMEI, strImei);
			objLast.put(JSON_KEY_IMSI, strImsi);
			objLast.put(JSON_KEY_IS_IN, false);
			// lLastStopTime is 0 when no background call was stored, and it is sent as is.
			objLast.put(JSON_KEY_UTC_TIME, lLastStopTime);
			objLast.put(JSON_KEY_IS_ROOT_OP, bIsStop);
			
			objCurrent.put(JSON_KEY_IMEI, strImei);
			objCurrent.put(JSON_KEY_IMSI, strImsi);
			objCurrent.put(JSON_KEY_IS_IN, true);
			objCurrent.put(JSON_KEY_UTC_TIME, lTheStartTime);
			objCurrent.put(JSON_KEY_IS_ROOT_OP, bIsLaunch);
			jsonArr.put(objLast);
			jsonArr.put(objCurrent);
		}
		catch(Exception e)
		{
			e.printStackTrace();
			return strRet;
		}
		
		
		JSONObject uploadObj = new JSONObject();
		try
		{
			uploadObj.put(JSON_KEY_TYPE, "tj");
			uploadObj.put(JSON_KEY_CONTENT, jsonArr);
		}
		catch(Exception e)
		{
			
			return strRet;
		}
		strRet = uploadObj.toString();
		return strRet;
	}
	//////////////////////////////////////////////////////////////////////////
	
	
	public static String GetCheckString()
	{
		long ltime;
		String strtime ;
		String strkey;
		char[] lastString;

		
		// One Date supplies both the padded time string and the multiplier below, so both halves
		// come from the same millisecond.
		Date current = new Date();
		
		ltime = current.getTime();
		strtime = Long.toHexString(ltime);
		String strtemp;
		// Pads the hex millisecond time with leading '0's to 16 characters; an 11-digit hex time
		// gets 5 zeros.
		int strlen = 16-strtime.length();
		lastString = new char[strlen];
		for(int i = 0;i<strlen;i++)
		{
			lastString[i] = '0';
		}
		strtemp = new String(lastString);
		strtime = strtemp+strtime;
		byte []tt = strtime.getBytes();
		ltime = 0;
		// Sums each character's byte value times its position. For time 10 the string is fifteen
		// '0's then 'a': 48 x (0+1+...+14) + 97 x 15 = 5040 + 1455 = 6495.
		for(int i=0;i<tt.length;i++)
		{
			ltime=ltime + tt[i]*i;
		}
		// The product is taken in 64-bit arithmetic and may wrap, and a negative result prints as
		// 16 hex digits. For time 10: 6495 x 10 = 64950, hex fdb6, padded to 000000000000fdb6.
		strkey = Long.toHexString(ltime * current.getTime());
		
		strlen = 16-strkey.length();
		if(strlen < 0)
			strlen = 0;
		lastString = new char[strlen];
		for(int i = 0;i<strlen;i++)
		{
			lastString[i] = '0';
		}
		String strtemp1;
		strtemp1 = new String(lastString);
		strkey = strtemp1 + strkey;
		
		// 时间串与校验串逐字符交错拼成32位
		lastString = new char[32];
		char[] arrtime = strtime.toCharArray();
		char[] arrkey = strkey.toCharArray();
		// Even positions take the time string and odd positions take the key, character by
		// character, so the example above ends with 'a' then '6'.
		for(int i = 0;i<32;i++)
		{
			if(i%2==0)
				lastString[i] = arrtime[i/2];
			else
				lastString[i] = arrkey[i/2];
		}
		
		String strtime1 = new String(lastString);
		return strtime1;
	}
}
