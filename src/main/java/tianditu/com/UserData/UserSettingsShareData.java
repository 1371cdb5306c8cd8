/*
 * Static getters and setters for app settings kept in the private "settings" SharedPreferences
 * file, plus the favorite-POI display flag, which lives in a separate "layer" file. They all use
 * the inherited mContext. While mContext is null, setters return false and getters return a
 * fallback value without touching storage. Setters write with commit, which saves synchronously.
 * The result of commit is not checked, so a true return only means a context was available.
 */
package tianditu.com.UserData;

import android.content.Context;
import android.content.SharedPreferences;

import com.fenvalio.android.core.MapSettingsShareData;
import com.fenvalio.engine.weather.WeatherCity;

public class UserSettingsShareData extends MapSettingsShareData
{
	/**
	 * Separate preferences file used only by the favorite-POI flag.
	 */
	private static final String SHARED_PREFERENCES_NAME_LAYER               = "layer";
	
	/**
	 * Returned by GetSoftVersion when no version string has been stored.
	 */
	public static final String RESULT_VERSION 								= "tianditu-android2.2_1.5.0.b1787";
	
	public static final String PREF_KEY_SETTINS_VER							= "version";	
	public static final String PREF_KEY_INFONOTICE							= "infonotice";
	private static final String PREF_KEY_SCREEN_ON							= "screenon";
	
	public static final int MAPNOTIC_SWITCH_SHOW                            = 0;
	public static final int MAPNOTIC_SWITCH_AUTOOFF                         = 1;
	/**
	 * Values stored under PREF_KEY_INFONOTICE; ALWAYSSHOW is also the fallback when nothing is
	 * stored.
	 */
	public static final int RESULT_INFONOTICE_AUTOHIDE                      = 0;
	public static final int RESULT_INFONOTICE_ALWAYSSHOW                    = 1;
	public static final String PREF_KEY_DECLAREOPEN                         = "declareopen";
	/**
	 * Default for the screen-on setting when it has never been set.
	 */
	private static final boolean RESULT_SCREEN_ON 							= true;		
	public static final String PREF_KEY_WEATHCR_CODE						= "weatherCode";
	public static final String PREF_KEY_WEATHCR_GBCODE						= "weatherGBCode";
	public static final String PREF_KEY_WEATHCR_CITYNAME					= "weatherCityName";
	public static final boolean RESULT_DECLARE_OPEN                         = true;
	public static final boolean RESULT_DECLARE_CLOSE                        = false;
	public static final String FAVORITEPOI_ISSHOW                           = "favoritePoi";
	public static final boolean RESULT_FAVORITEPOI_SHOW                     = false;
	/**
	 * The value is stored as given; no check limits it to the two RESULT_INFONOTICE constants.
	 */
	public static boolean SetInfoNotice( int iIsAuto )
	{
		boolean bResult = false;
		if( mContext != null )
		{
			SharedPreferences sharedPreferences = mContext.getSharedPreferences( "settings", Context.MODE_PRIVATE );
			SharedPreferences.Editor editor = sharedPreferences.edit();
			editor.putInt( PREF_KEY_INFONOTICE, iIsAuto );
			editor.commit();
			bResult = true;
		}
		
		return bResult;
	}
	
	public static int GetInfoNotice()
	{
		// Falls back to always-show both when there is no context and when nothing has been
		// stored.
		int iIsAuto = RESULT_INFONOTICE_ALWAYSSHOW;
		if( mContext != null )
		{
			SharedPreferences sharedPreferences = mContext.getSharedPreferences( "settings", Context.MODE_PRIVATE );
			iIsAuto = sharedPreferences.getInt( PREF_KEY_INFONOTICE, RESULT_INFONOTICE_ALWAYSSHOW );
		}
		
		return iIsAuto;
	}
	
	public static boolean setScreenOn( boolean bState )
	{
		boolean bResult = false;
		if( mContext != null )
		{
			SharedPreferences sharedPreferences = mContext.getSharedPreferences( "settings", Context.MODE_PRIVATE );
			SharedPreferences.Editor editor = sharedPreferences.edit();
			editor.putBoolean( PREF_KEY_SCREEN_ON, bState );
			editor.commit();
			bResult = true;
		}

		return bResult;
	}

	public static boolean GetScreenOn()
	{
		// True when there is no context and also when no value has been stored.
		boolean bState = RESULT_SCREEN_ON; 
		if( mContext != null )
		{
			SharedPreferences sharedPreferences = mContext.getSharedPreferences( "settings", Context.MODE_PRIVATE );
			bState = sharedPreferences.getBoolean( PREF_KEY_SCREEN_ON, RESULT_SCREEN_ON );
		}

		return bState;
	}
	/**
	 * Overwrites the stored version string. Until this has run once, GetSoftVersion falls back to
	 * RESULT_VERSION.
	 */
	public static boolean SetSoftVersion( String version )
	{
		boolean bResult = false;
		if( mContext != null )
		{
			SharedPreferences sharedPreferences = mContext.getSharedPreferences( "settings", Context.MODE_PRIVATE );
			SharedPreferences.Editor editor = sharedPreferences.edit();
			editor.putString( PREF_KEY_SETTINS_VER, version );
			editor.commit();
			bResult = true;
		}
		
		return bResult;
	}
	
	public static String GetSoftVersion()
	{
		String szVersion = RESULT_VERSION;
		if( mContext != null )
		{
			SharedPreferences sharedPreferences = mContext.getSharedPreferences( "settings", Context.MODE_PRIVATE );
			szVersion = sharedPreferences.getString( PREF_KEY_SETTINS_VER, RESULT_VERSION );
		}
		
		return szVersion;
	}

	/**
	 * Stores the three city fields under separate keys. weatherCity must not be null, because its
	 * fields are read directly.
	 */
	public static boolean SetWeatherInfo( WeatherCity weatherCity )
	{
		boolean bResult = false;
		if( mContext != null )
		{
			SharedPreferences sharedPreferences = mContext.getSharedPreferences( "settings", Context.MODE_PRIVATE );
			SharedPreferences.Editor editor = sharedPreferences.edit();
			editor.putString( PREF_KEY_WEATHCR_GBCODE, weatherCity.mGbCode );
			editor.putString( PREF_KEY_WEATHCR_CITYNAME, weatherCity.mCityName );
			editor.putString( PREF_KEY_WEATHCR_CODE, weatherCity.mWeatherCode );
			editor.commit();
			bResult = true;
		}
		
		return bResult;
	}
	
	public static WeatherCity GetWeatherInfo()
	{
		// Without a context the result is null, the same as for an incomplete stored entry.
		WeatherCity weatherCity = null;
		if( mContext == null )
		{
            return weatherCity;
		}
		else
		{
			SharedPreferences sharedPreferences = mContext.getSharedPreferences( "settings", Context.MODE_PRIVATE );
			weatherCity = new WeatherCity();
			// Each missing key reads as "", which the check below treats as having no stored city.
			weatherCity.mGbCode = sharedPreferences.getString( PREF_KEY_WEATHCR_GBCODE, "" );
			weatherCity.mCityName = sharedPreferences.getString( PREF_KEY_WEATHCR_CITYNAME, "" );
			weatherCity.mWeatherCode = sharedPreferences.getString( PREF_KEY_WEATHCR_CODE, "" );
			// an incomplete stored entry counts as no entry
			if( weatherCity.mGbCode.length() == 0 || weatherCity.mCityName.length() == 0 || weatherCity.mWeatherCode.length() == 0 )
				weatherCity = null;
		}
		
		return weatherCity;
	}
	
	public static boolean SetDeclareOpen(boolean open){
		
		boolean bResult = false;
		if( mContext != null )
		{
			SharedPreferences sharedPreferences = mContext.getSharedPreferences( "settings", Context.MODE_PRIVATE );
			SharedPreferences.Editor editor = sharedPreferences.edit();
			editor.putBoolean( PREF_KEY_DECLAREOPEN, RESULT_DECLARE_CLOSE );
			editor.commit();
			bResult = true;
		}
		return bResult;
		
	}
	
	/**
	 * With a context but nothing stored this returns RESULT_DECLARE_OPEN (true); without a context
	 * it returns false.
	 */
	public static boolean GetDeclareOpen()
	{
		boolean bResult = false;
		if( mContext != null )
		{
			SharedPreferences sharedPreferences = mContext.getSharedPreferences( "settings", Context.MODE_PRIVATE );
			bResult = sharedPreferences.getBoolean(PREF_KEY_DECLAREOPEN, RESULT_DECLARE_OPEN );
		}
		return bResult;
	}
	/**
	 * Writes to the "layer" file rather than "settings", so the flag can be read back only through
	 * GetFavoritePOIShow.
	 */
	public static boolean SetFavoritePOIShow(boolean isShow){
		
		boolean bResult = false;
		if( mContext != null )
		{
			SharedPreferences sharedPreferences = mContext.getSharedPreferences( SHARED_PREFERENCES_NAME_LAYER, Context.MODE_PRIVATE );
			SharedPreferences.Editor editor = sharedPreferences.edit();
			editor.putBoolean(FAVORITEPOI_ISSHOW, isShow );
			editor.commit();
			bResult = true;
		}
		return bResult;
		
	}
	
	public static boolean GetFavoritePOIShow()
	{
		boolean bResult = false;
		if( mContext != null )
		{
			SharedPreferences sharedPreferences = mContext.getSharedPreferences( SHARED_PREFERENCES_NAME_LAYER, Context.MODE_PRIVATE );
			// The default is RESULT_FAVORITEPOI_SHOW, which is false, so the POIs stay hidden
			// until the flag is set.
			bResult = sharedPreferences.getBoolean(FAVORITEPOI_ISSHOW, RESULT_FAVORITEPOI_SHOW );
		}
		return bResult;
	}
}
