/*
 * Stores input history in SQLite tables, one table for each name passed in, with each row holding
 * an ID, a Name string and a DATE timestamp. CreateDataBase must run first to build the helper;
 * until then every other method returns false. Each operation opens the writable database, runs a
 * single statement and closes the database again. In the methods that catch SQLException, a
 * failure shows up only as a false result.
 */
package tianditu.com.UserData;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;

public class UserHistroyInput 
{
	public static final String DATABASE_NAME		= "tianditu.db";	
	private static final int DATABASE_VERSION 		= 1;
	
	private Context 			   m_Context 		= null;
	protected SQLiteOpenHelper     m_dbHelper 		= null;
	
	public UserHistroyInput()
	{
		
	}
	
	public boolean CreateDataBase( Context dbContext )
	{
		boolean bResult = true;
		m_Context = dbContext;
		if( m_dbHelper == null )
		{
			// An existing helper is reused. UserDataBase is the SQLiteOpenHelper subclass built
			// here, tied to the given context.
			m_dbHelper = new UserDataBase( m_Context, DATABASE_NAME, null, DATABASE_VERSION );
		}
		if( m_dbHelper == null )
			bResult = false;
		
		return bResult;
	}
	
	public boolean CloseDataBase()
	{
		boolean bResult = true;
		if( m_dbHelper == null )
		{
			bResult = false;
		}
		else
		{
			m_dbHelper.close();
		}
		return bResult;
	}
	
	public boolean CreateTable( String tabename )
	{
		boolean bResult = false;
		if( m_dbHelper != null )
		{
			try
			{
				SQLiteDatabase db = m_dbHelper.getWritableDatabase();
				// The table name is placed directly into the SQL text, so it must be a valid
				// identifier. SQLite matches column names without regard to case, which is why the
				// "name" and "date" keys used elsewhere reach the Name and DATE columns.
				String sqlString = "CREATE TABLE IF NOT EXISTS " + tabename + " (ID INTEGER PRIMARY KEY, Name VARCHAR, DATE LONG );";
				db.execSQL( sqlString );
				db.close();
				bResult = true;
			}
			catch( SQLException e )
			{
			}
		}
		return bResult;
	}
	
	public boolean DropTable( String tablename )
	{
		boolean bResult = false;
		if( m_dbHelper != null )
		{
			try
			{
				SQLiteDatabase db = m_dbHelper.getWritableDatabase();
				String sqlString = "DROP TABLE IF EXISTS " + tablename;
				db.execSQL( sqlString );
				db.close();
				bResult = true;
			}
			catch( SQLException e )
			{
			}
		}
		return bResult;
	}
	public boolean InsertItem( String value, String tablename )
	{
		boolean bResult = false;
		if( m_dbHelper != null )
		{
			try
			{
				SQLiteDatabase db = m_dbHelper.getWritableDatabase();
			    ContentValues cv = new ContentValues();
			    cv.put( "name", value );
			    // The millisecond timestamp is the sort key that QueryTableToList uses.
			    cv.put( "date", System.currentTimeMillis() );
			    long rowId = db.insert( tablename, null, cv );
				db.close();
				// insert returns -1 on failure, and that becomes false here.
				bResult = ( rowId != -1 );
			}
			catch( SQLException e )
			{
			}
		}
		return bResult;
	}
	
	public boolean DeleteItem( String name, String tablename )
	{
		boolean bResult = false;
		if( m_dbHelper != null )
		{
			try
			{
				SQLiteDatabase db = m_dbHelper.getWritableDatabase();		
				// Deletes every row whose name equals the value, so duplicates are removed
				// together. Returns true even when no row matched.
				db.delete( tablename, " name =?", new String[] { String.valueOf( name ) } );
				db.close();
				bResult = true;
			}
			catch( SQLException e )
			{
			}
		}
		
		return bResult;
	}
	
	public boolean DeleteItem(String tablename)
	 {
	  boolean bResult = false;
	  if( m_dbHelper != null )
	  {
	   try
	   {
	    SQLiteDatabase db = m_dbHelper.getWritableDatabase();
	    // Deletes every row with an id below 999999, and returns true whatever the number removed.
	    db.delete(tablename, " id < 999999", null);
	    db.close();
	    bResult = true;
	   }
	   catch( SQLException e )
	   {
	   }
	  }
	  
	  return bResult;
	 }
	
	public boolean UpdateItem( String value, String tablename )
	{
		boolean bResult = false;
		if( m_dbHelper != null )
		{
			try
			{
				SQLiteDatabase db = m_dbHelper.getWritableDatabase();
			    ContentValues cv = new ContentValues();
			    cv.put( "name", value );
			    // Sets the name of every row whose id is less than 3 to the given value.
			    String where = "id<?";
			    String[] values = {  "3" };
			    db.update( tablename, cv, where, values );
				db.close();
				bResult = true;
			}
			catch( SQLException e )
			{
			}
		}
		return bResult;
	}
	
	public boolean QueryTableToList( ArrayList<String> listValue, boolean bHistoryUsing, int iMaxCount, String tablename )
	{
		boolean bResult = false;
		if( m_dbHelper == null )
			return bResult;

		try
		{
			SQLiteDatabase db = m_dbHelper.getWritableDatabase();
			String[] columnsId = { "id", "name" };
			String strSelect = "date";
			
			// Rows come back sorted by date ascending, oldest first.
			Cursor queryDatabase = db.query( tablename, columnsId, null, null, null, null, strSelect);
			if( queryDatabase == null )
				return bResult;
			
			int iRowCount = queryDatabase.getCount();
			queryDatabase.moveToFirst();
			
			// newest entries first: start at the last iMaxCount rows
			if( bHistoryUsing && iMaxCount < iRowCount )
			{
				// Example: with 10 rows and iMaxCount 3, reading starts at position 7. Rows 7, 8
				// and 9 are each inserted at index 0, so the list ends up newest first.
				queryDatabase.moveToPosition( iRowCount - iMaxCount );
			}
			// Stops at the end of the cursor or when listValue holds iMaxCount entries. Entries
			// already in listValue count toward that limit.
			while( queryDatabase.getPosition() != iRowCount && listValue.size() < iMaxCount )
			{
				String strValue = queryDatabase.getString( 1 );
				
				if( bHistoryUsing )
					listValue.add( 0, strValue.trim() );
				else
					listValue.add( strValue.trim() );

				queryDatabase.moveToNext();
			}
			queryDatabase.close();
			db.close();
			bResult = true;				
		}
		catch( SQLException e )
		{	
		}
		return bResult;
	}
}
