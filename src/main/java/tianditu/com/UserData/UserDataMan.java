/*
 * Holds one shared history-input database behind static methods. It must be created before the
 * query, insert and delete methods do anything, and each of them returns -1 or false while it is
 * closed.
 */
package tianditu.com.UserData;

import android.content.Context;
import android.util.Log;

import java.util.ArrayList;

public class UserDataMan {
	/**
	 * Null means closed; CloseHistroyInputDB sets it back to null, so a later create opens it
	 * again.
	 */
	private static UserHistroyInput m_HistroyInputDB = null;
	//创建数据库
	public static boolean CreateHistroyInputDB(Context context, String type)
	{
		Log.i("tianditu", "tianditu CreateHistroyInputDB ");

		// Only the first call opens the database and creates a table; while it is open, a call
		// with another type creates nothing yet still returns true.
		if (m_HistroyInputDB == null)
		{
			m_HistroyInputDB = new UserHistroyInput();
			m_HistroyInputDB.CreateDataBase(context);
			m_HistroyInputDB.CreateTable(type);
		}
			
		return true;
	}
	
	public static boolean CloseHistroyInputDB()
	{
		Log.i("tianditu", "tianditu CloseHistroyInputDB ");

		if (m_HistroyInputDB == null)
			return false;
			
		m_HistroyInputDB.CloseDataBase();
		m_HistroyInputDB = null;
		return true;		
	}
	 
	public static boolean IsOpenHistroyInputDB()
	{
		if (m_HistroyInputDB == null)
			return false;
		
		return true;		
	}
	
	public static int QueryHistroyIntpuDB(ArrayList<String> strItem, boolean converse, int size, String type)
	{
		Log.i("tianditu", "tianditu QueryHistroyIntpuDB ");

		if (m_HistroyInputDB == null)
			return -1;
	
		m_HistroyInputDB.QueryTableToList(strItem, converse, size, type);
		
		// Returns the list's size after the query has filled it.
		return strItem.size();
	}
	
	public static boolean DeleteHistoryDB(String item, String type)
	{
		Log.i("tianditu", "tianditu InsetHistroyInputDB ");

		if (m_HistroyInputDB == null)
			return false;
		
		return m_HistroyInputDB.DeleteItem(item, type);
	}
	
	public static boolean InsetHistroyInputDB(String newitem, String type)
	{
		Log.i("tianditu", "tianditu InsetHistroyInputDB ");

		if (m_HistroyInputDB == null)
			return false;
		
		return m_HistroyInputDB.InsertItem(newitem, type);
	}
	
	public static boolean DropHistroyInputDB(String type)
	{
		Log.i("tianditu", "tianditu DropHistroyInputDB ");

		if (m_HistroyInputDB == null)
			return false;
		
		// Uses the one-argument DeleteItem and reports true whatever it did.
		m_HistroyInputDB.DeleteItem(type);
		
		return true;
	}
	
	
}
