/*
 * Keeps one user-contact string in the private "userdata" SharedPreferences file, reached through
 * the activity registered with SetMainActivity. SetMainActivity must be called before the other
 * two methods. Until then, SetUserContact returns false and GetUserContact returns the empty
 * default.
 */
package tianditu.com.UserData;

import android.content.Context;
import android.content.SharedPreferences;

import tianditu.com.UiBase.BaseActivity;

public class UserShareData
{
	public static final String SHARED_PREFERENCES_NAME_USERDATA 				= "userdata";
	
	public static final String PREF_KEY_USERCONTACT 							= "usercontact";
	public static final String RESULT_USERCONTACT_DEFAULT						= "";
	
	/**
	 * Static reference shared by both accessors. It keeps the registered activity until another
	 * call to SetMainActivity replaces it.
	 */
	private static BaseActivity  m_Main                 							= null;
	
	public static void SetMainActivity( BaseActivity mainActivity )
	{
		m_Main = mainActivity;
	}
	public static boolean SetUserContact( String szContact )
	{
		boolean bResult = false;
		if( m_Main != null )
		{
			SharedPreferences sharedPreferences = m_Main.getSharedPreferences( SHARED_PREFERENCES_NAME_USERDATA, Context.MODE_PRIVATE );
			SharedPreferences.Editor editor = sharedPreferences.edit();
			editor.putString( PREF_KEY_USERCONTACT, szContact );
			// commit writes synchronously. Its result is ignored, so true only means an activity
			// was registered.
			editor.commit();
			bResult = true;
		}
		
		return bResult;
	}
	
	public static String GetUserContact()
	{
		// The result is an empty string both when no activity is registered and when no contact
		// has been stored.
		String szContact = RESULT_USERCONTACT_DEFAULT;
		if( m_Main != null )
		{
			SharedPreferences sharedPreferences = m_Main.getSharedPreferences( SHARED_PREFERENCES_NAME_USERDATA, Context.MODE_PRIVATE );
			szContact = sharedPreferences.getString( PREF_KEY_USERCONTACT, RESULT_USERCONTACT_DEFAULT );
		}
		
		return szContact;
	}	
}
