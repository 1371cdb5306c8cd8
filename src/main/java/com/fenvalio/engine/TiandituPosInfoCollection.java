package com.fenvalio.engine;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.telephony.gsm.GsmCellLocation;

import com.fenvalio.android.core.LoadServicesURL;
import com.fenvalio.engine.Util.PhoneInfo;
import com.fenvalio.engine.Util.ZipTool;
import com.fenvalio.engine.net.NetRequest;
import com.fenvalio.engine.net.ProtocalProcess;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;

import org.apache.http.entity.ByteArrayEntity;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Collects where the phone is while the app runs: each GPS fix, with the serving cell and the
 * Wi-Fi access point, is uploaded to the upload service as a "jz" record, zipped behind the check
 * string like the usage statistics.
 */
public class TiandituPosInfoCollection implements LocationListener {
	private static final long MIN_TIME = 5 * 60 * 1000;
	private static final float MIN_DISTANCE = 500;
	
	private static TiandituPosInfoCollection sInstance = null;
	private Context mContext = null;
	private LocationManager mManager = null;
	
	public static synchronized TiandituPosInfoCollection getInstance() {
		if (sInstance == null) {
			sInstance = new TiandituPosInfoCollection();
		}
		return sInstance;
	}
	
	public void StartCollect(Context context) {
		if (mManager != null) {
			return;
		}
		mContext = context.getApplicationContext();
		mManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
		try {
			mManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, MIN_TIME, MIN_DISTANCE, this);
		} catch (RuntimeException e) {
			e.printStackTrace();
		}
	}
	
	public void StopCollect() {
		if (mManager != null) {
			mManager.removeUpdates(this);
			mManager = null;
		}
	}
	
	private String packageRecord(Location location) throws JSONException {
		JSONObject record = new JSONObject();
		record.put(ProtocalProcess.JSON_KEY_IMEI, PhoneInfo.GetImei());
		record.put(ProtocalProcess.JSON_KEY_IMSI, PhoneInfo.GetImsi());
		try {
			TelephonyManager telm = (TelephonyManager) mContext.getSystemService(Context.TELEPHONY_SERVICE);
			String operator = telm.getNetworkOperator();
			if (operator != null && operator.length() >= 5) {
				record.put(ProtocalProcess.JSON_KEY_MCC, operator.substring(0, 3));
				record.put(ProtocalProcess.JSON_KEY_MNC, operator.substring(3));
			}
			if (telm.getCellLocation() instanceof GsmCellLocation) {
				GsmCellLocation cell = (GsmCellLocation) telm.getCellLocation();
				record.put(ProtocalProcess.JSON_KEY_LAC, cell.getLac());
				record.put(ProtocalProcess.JSON_KEY_CELLID, cell.getCid());
			}
			WifiManager wifi = (WifiManager) mContext.getSystemService(Context.WIFI_SERVICE);
			WifiInfo info = wifi.getConnectionInfo();
			if (info != null && info.getBSSID() != null) {
				record.put(ProtocalProcess.JSON_KEY_WIFI_MAC_ADDRESS, info.getBSSID());
				record.put(ProtocalProcess.JSON_KEY_WIFI_SIGNAL_STRENGTH, info.getRssi());
			}
		} catch (SecurityException e) {
			e.printStackTrace();
		}
		record.put(ProtocalProcess.JSON_KEY_GPS_X, location.getLongitude());
		record.put(ProtocalProcess.JSON_KEY_GPS_Y, location.getLatitude());
		record.put(ProtocalProcess.JSON_KEY_GPS_ACCURACY, location.getAccuracy());
		
		JSONObject upload = new JSONObject();
		upload.put(ProtocalProcess.JSON_KEY_TYPE, ProtocalProcess.JSON_KEY_UPLOAD_BS_TYPE);
		upload.put(ProtocalProcess.JSON_KEY_CONTENT, new JSONArray().put(record));
		return upload.toString();
	}
	
	@Override
	public void onLocationChanged(Location location) {
		if (mContext == null || location == null) {
			return;
		}
		try {
			String strUpload = packageRecord(location);
			ByteArrayOutputStream output = new ByteArrayOutputStream(1024);
			output.write(ProtocalProcess.GetCheckString().getBytes());
			if (ZipTool.ZipData(new ByteArrayInputStream(strUpload.getBytes("utf-8")), output)) {
				ByteArrayEntity httpent = new ByteArrayEntity(output.toByteArray());
				httpent.setContentType("zip");
				new NetRequest().PostUploadData(LoadServicesURL.getUploadService(), httpent);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	
	@Override
	public void onProviderDisabled(String provider) {
	}
	
	@Override
	public void onProviderEnabled(String provider) {
	}
	
	@Override
	public void onStatusChanged(String provider, int status, Bundle extras) {
	}
}
