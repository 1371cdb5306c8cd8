/*
 * Stores favourite bus lines as rows in an SQLite table whose name the caller passes to each
 * method, using the m_dbHelper inherited from UserHistroyInput. Each row keeps a line ID, a text
 * payload in the Name column and the insert time in milliseconds. Callers create the database
 * through the base class, call CreateTable, and then insert, check, delete, count or list rows.
 * Reads return rows oldest first, ordered by the time column.
 */
package tianditu.com.UserData.Favorite.BusLine;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;

import tianditu.com.UserData.UserHistroyInput;

public class FavoriteBusLine extends UserHistroyInput{

	/**
	 * The context is not used here; m_dbHelper is set when the caller invokes CreateDataBase on
	 * the base class.
	 */
	public FavoriteBusLine(Context context) {
	}
	
	@Override
	public boolean CreateTable(String tableName) {
		boolean bResult = false;
		if(null == m_dbHelper){
			return bResult;
		}
		
		try{
			SQLiteDatabase db = m_dbHelper.getWritableDatabase();
			// IF NOT EXISTS lets this run before every operation without touching rows already
			// stored.
			String createSql = "CREATE TABLE IF NOT EXISTS " + tableName
					+ " (ID INTEGER PRIMARY KEY, LineID INTEGER, Name VARCHAR, DATE LONG );";
			db.execSQL(createSql);
			db.close();
			bResult = true;
		}
		catch(SQLException  e){
		}		
		return bResult;
	}
	
	public boolean isExist(int lineID, String tableName){
		boolean bExist	= false;
		SQLiteDatabase db = m_dbHelper.getWritableDatabase();
		String[] columns = new String[] {"LineID"};
		// The ID goes in as a bound argument, and any number of matching rows counts as present.
		String selection = "LineID=?";
		String values[] = {Integer.toString(lineID)};
		Cursor cursor =
		 db.query(tableName, columns, selection, values, null, null, null);
		if(null != cursor){
			int nCount = cursor.getCount();
			cursor.close();
			if(0 < nCount){
				bExist =true;
			}
		}
		return bExist;
	}
	
	public boolean DeleteItem(int lineID, String tableName){
		boolean bResult	= false;
		if(null == m_dbHelper){
			return bResult;
		}
		
		try{
			SQLiteDatabase db = m_dbHelper.getWritableDatabase();
			// The where clause is built by joining in the integer, so every row with that LineID
			// is removed, including duplicates.
			String where = " LineID =" + lineID;
			db.delete(tableName, where, null);
			db.close();
			bResult = true;
		}
		catch(SQLException  e){
			return bResult;
		}		
		
		return bResult;    
	}
	
	public boolean InsertItem(int lineID, String name,String tableName){
		boolean bResult = false;
		if(null == m_dbHelper || null == name){
			return bResult;
		}
		
		try{
			SQLiteDatabase db = m_dbHelper.getWritableDatabase();
			ContentValues cv = new ContentValues();
			cv.put("LineID", lineID);
			// SQLite matches column names without regard to case, so "name" and "date" fill the
			// Name and DATE columns.
			cv.put("name", name);
			cv.put("date", System.currentTimeMillis());
			db.insert(tableName, null, cv);
			db.close();
			bResult = true;
		}
		catch(SQLException  e){				
		}	
		return bResult;    
	}
	
	public int getCount(String tableName){
		int nCount = 0;
		
		if(null == m_dbHelper){
			return nCount;
		}
		
		SQLiteDatabase db;
		try{
			db = m_dbHelper.getWritableDatabase();
			String[] columns = new String[] {"id","lineid","name"};
			// Ordering does not change the count; the query only counts the rows in the table.
			Cursor cursor = db.query(tableName, columns, null, null, null, null, "date");
			
			if(null == cursor){
				return nCount;
			}
			nCount = cursor.getCount();
			cursor.close();
			db.close();
		}catch(SQLException  e){
			return nCount;
		}		
		return nCount;
	}
	
	/**
	 * Fills the list with stored Name strings, oldest first, and stops once it holds queryCount
	 * entries; a queryCount of zero or less means all rows.
	 */
	public boolean QueryTableToList(ArrayList<String> bikeInfoList, int queryCount, String tableName){
		boolean bResult = false;
		SQLiteDatabase db;
		
		if(null == m_dbHelper){
			return bResult;
		}
		
		try{
			db = m_dbHelper.getWritableDatabase();
			String[] columns = new String[] {"id","lineid","name"};
			Cursor cursor = db.query(tableName, columns, null, null, null, null, "date");
			if(null == cursor){
				return bResult;
			}
			int count = cursor.getCount();
			if(0 >= queryCount){
				queryCount = count;
			}
			
			cursor.moveToFirst();
			// A position equal to count means the cursor has passed the last row; an empty table
			// starts there and adds nothing.
			while(cursor.getPosition() != count && bikeInfoList.size() < queryCount)
			{	
				// Index 2 is the name column in the projection above.
				String lineName = cursor.getString(2);
				if(null != lineName){
					bikeInfoList.add(lineName);
				}else{
					// rows without content are removed
					int nID = cursor.getInt(0);
					String whereClause = "id=?";
					String[] whereArgs = {Integer.toString(nID)};
					db.delete(tableName, whereClause, whereArgs);
				}
				cursor.moveToNext();
			}
			cursor.close();
			db.close();
			bResult = true;			
		}catch(SQLException  e){
			return bResult;
		}		
		return bResult;
	}
	
}
