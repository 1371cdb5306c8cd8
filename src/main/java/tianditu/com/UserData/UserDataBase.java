package tianditu.com.UserData;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * The helper of "tianditu.db"; each caller creates its own tables.
 */
public class UserDataBase extends SQLiteOpenHelper
{
	public UserDataBase( Context context, String name, SQLiteDatabase.CursorFactory factory, int version )
	{
		super( context, name, factory, version );
	}
	
	@Override
	public void onCreate( SQLiteDatabase db )
	{
	}
	
	@Override
	public void onUpgrade( SQLiteDatabase db, int oldVersion, int newVersion )
	{
	}
}
