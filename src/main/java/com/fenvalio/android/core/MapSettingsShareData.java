package com.fenvalio.android.core;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Static accessors for the map's settings in the "settings" preferences file (the selected layers
 * in "layer"). Without a context, setters return false and getters return their defaults.
 */
public class MapSettingsShareData
{
	private static final String SHARED_PREFERENCES_NAME_SETTINGS            = "settings";
	private static final String SHARED_PREFERENCES_NAME_LAYER               = "layer";
	
	private static final String PREF_KEY_SDK_VERSION                        = "sdkversion";
	private static final String PREF_KEY_FIRST_TIME                         = "firsttime";
	private static final String PREF_KEY_CENTER_X                           = "centerx";
	private static final String PREF_KEY_CENTER_Y                           = "centery";
	private static final String PREF_KEY_SCALE                              = "scale";
	private static final String PREF_KEY_MAP_TYPE                           = "maptype";
	private static final String PREF_KEY_LAYERS                             = "layers";
	
	public static final int RESULT_SCALE                                    = 4;
	public static final int RESULT_MAP_TYPE                                 = 2;	// MapView.TMapType.MAP_TYPE_VEC
	
	protected static Context mContext = null;
	
	public static void SetMainActivity( Context context )
	{
		mContext = context;
	}
	
	private static SharedPreferences getSettings( String name )
	{
		return mContext.getSharedPreferences( name, Context.MODE_PRIVATE );
	}
	
	public static boolean SetSDKVersion( String version )
	{
		if( mContext == null )
			return false;
		getSettings( SHARED_PREFERENCES_NAME_SETTINGS ).edit().putString( PREF_KEY_SDK_VERSION, version ).commit();
		return true;
	}
	
	public static String GetSDKVersion()
	{
		if( mContext == null )
			return "";
		return getSettings( SHARED_PREFERENCES_NAME_SETTINGS ).getString( PREF_KEY_SDK_VERSION, "" );
	}
	
	/**
	 * Stores now as the first-run time.
	 */
	public static boolean SetFirstTime()
	{
		if( mContext == null )
			return false;
		getSettings( SHARED_PREFERENCES_NAME_SETTINGS ).edit().putLong( PREF_KEY_FIRST_TIME, System.currentTimeMillis() ).commit();
		return true;
	}
	
	/**
	 * 0 until SetFirstTime has run.
	 */
	public static long GetFirstTime()
	{
		if( mContext == null )
			return 0L;
		return getSettings( SHARED_PREFERENCES_NAME_SETTINGS ).getLong( PREF_KEY_FIRST_TIME, 0L );
	}
	
	public static boolean SetMapCenter( double dX, double dY, int iScale )
	{
		if( mContext == null )
			return false;
		getSettings( SHARED_PREFERENCES_NAME_SETTINGS ).edit()
			.putString( PREF_KEY_CENTER_X, Double.toString(dX) )
			.putString( PREF_KEY_CENTER_Y, Double.toString(dY) )
			.putInt( PREF_KEY_SCALE, iScale ).commit();
		return true;
	}
	
	/**
	 * Fills dcenter with the saved lon and lat (0 and 0 when none is saved) and returns the saved
	 * level, RESULT_SCALE by default.
	 */
	public static int GetMapCenter( double[] dcenter )
	{
		dcenter[0] = 0;
		dcenter[1] = 0;
		if( mContext == null )
			return RESULT_SCALE;
		SharedPreferences sharedPreferences = getSettings( SHARED_PREFERENCES_NAME_SETTINGS );
		dcenter[0] = Double.parseDouble( sharedPreferences.getString(PREF_KEY_CENTER_X, "0") );
		dcenter[1] = Double.parseDouble( sharedPreferences.getString(PREF_KEY_CENTER_Y, "0") );
		return sharedPreferences.getInt( PREF_KEY_SCALE, RESULT_SCALE );
	}
	
	public static boolean SetMapType( int type )
	{
		if( mContext == null )
			return false;
		getSettings( SHARED_PREFERENCES_NAME_SETTINGS ).edit().putInt( PREF_KEY_MAP_TYPE, type ).commit();
		return true;
	}
	
	/**
	 * The vector map by default.
	 */
	public static int GetMapType()
	{
		if( mContext == null )
			return RESULT_MAP_TYPE;
		return getSettings( SHARED_PREFERENCES_NAME_SETTINGS ).getInt( PREF_KEY_MAP_TYPE, RESULT_MAP_TYPE );
	}
	
	public static boolean SetLayersSelected( String[] arrLayers )
	{
		if( mContext == null )
			return false;
		StringBuilder sb = new StringBuilder();
		for( String layer : arrLayers )
			sb.append( layer ).append( '\n' );
		getSettings( SHARED_PREFERENCES_NAME_LAYER ).edit().putString( PREF_KEY_LAYERS, sb.toString() ).commit();
		return true;
	}
	
	/**
	 * The selected layers' names, none by default.
	 */
	public static String[] GetLayersSelected()
	{
		if( mContext == null )
			return new String[0];
		String strLayers = getSettings( SHARED_PREFERENCES_NAME_LAYER ).getString( PREF_KEY_LAYERS, "" );
		if( strLayers.length() == 0 )
			return new String[0];
		return strLayers.split( "\n" );
	}
}
