/*
 * Saves and loads whole bus-line objects as favourites by storing each line's JSON text under its
 * line ID in the "BusLine" table. Every public method opens a new FavoriteBusLine, creates the
 * database and makes sure the table exists, does one task, and then closes the database.
 * saveBusLine can place a line at a chosen position, and it does this by rebuilding the table from
 * getBusLines.
 */
package tianditu.com.UserData.Favorite.BusLine;

import android.content.Context;

import com.fenvalio.engine.BusUuidSearch.LineDetail;

import java.util.ArrayList;

public class FavoriteBusLineDetail {

	private Context mContext = null;
	
	public FavoriteBusLineDetail(Context context){
		mContext = context;
	}
	
	/**
	 * Table shared by every method here, so all of them see the same favourites.
	 */
	private final String BUSLINE_TABLE = "BusLine";
	
	public boolean lineExist(LineDetail busline){
		if(null == busline){
			return false;
		}
		
		FavoriteBusLine favoriteBusLine = new FavoriteBusLine(mContext);
		favoriteBusLine.CreateDataBase(mContext);
		
		if(!favoriteBusLine.CreateTable(BUSLINE_TABLE))
		{
			favoriteBusLine.CloseDataBase();
			return false;
		}
		
		boolean bExist = favoriteBusLine.isExist(busline.getLindUuid(), BUSLINE_TABLE);	
		favoriteBusLine.CloseDataBase();
		return bExist;
	}

	
	/**
	 * Drops the table; the next method that calls CreateTable starts from an empty table.
	 */
	public void removeAll(){
		FavoriteBusLine favoriteBusLine = new FavoriteBusLine(mContext);
		favoriteBusLine.CreateDataBase(mContext);
		
		if(!favoriteBusLine.CreateTable(BUSLINE_TABLE))
		{
			favoriteBusLine.CloseDataBase();
			return;
		}
		
		favoriteBusLine.DropTable(BUSLINE_TABLE);
		favoriteBusLine.CloseDataBase();
	}
	
	
	public void deleteLine(int lineUid){
		FavoriteBusLine favoriteBusLine = new FavoriteBusLine(mContext);
		favoriteBusLine.CreateDataBase(mContext);
		
		if(!favoriteBusLine.CreateTable(BUSLINE_TABLE))
		{
			favoriteBusLine.CloseDataBase();
			return;
		}
		
		favoriteBusLine.DeleteItem(lineUid, BUSLINE_TABLE);
		favoriteBusLine.CloseDataBase();
	}
	
	/**
	 * An index in [0, count) inserts the line at that position, and any other index appends it.
	 * For example, with 3 stored lines and iIndex 1 the list becomes [a, new, b, c] and is written
	 * back in that order.
	 */
	public boolean saveBusLine(LineDetail busLine,int iIndex){
		FavoriteBusLine favoriteBusLine = new FavoriteBusLine(mContext);
		favoriteBusLine.CreateDataBase(mContext);
		
		if(!favoriteBusLine.CreateTable(BUSLINE_TABLE))
		{
			favoriteBusLine.CloseDataBase();
			return false;
		}
		
		int count = favoriteBusLine.getCount(BUSLINE_TABLE);
		if(iIndex >=0 && iIndex < count)
		{
			// insert at the given position by rewriting the whole table
			ArrayList<LineDetail> list = getBusLines();		
			list.add(iIndex, busLine);
			// The table is dropped and rebuilt so that each line gets a new insert time and the
			// date ordering matches the list order.
			favoriteBusLine.DropTable(BUSLINE_TABLE);		
			favoriteBusLine.CreateTable(BUSLINE_TABLE);
			for(int i = 0;i<list.size();i++){
				favoriteBusLine.InsertItem(list.get(i).getLindUuid(), list.get(i).getLineJson(), BUSLINE_TABLE);	
			}
		}else{
			favoriteBusLine.InsertItem(busLine.getLindUuid(), busLine.getLineJson(), BUSLINE_TABLE);	
		}
		favoriteBusLine.CloseDataBase();
		return true;
	}
	
	/**
	 * Returns null if the table cannot be made or holds no rows; stored entries whose JSON fails
	 * to parse are left out.
	 */
	public ArrayList<LineDetail> getBusLines(){
		ArrayList<LineDetail> busInfoResultList = null;
		FavoriteBusLine favoriteBusLine = new FavoriteBusLine(mContext);
		favoriteBusLine.CreateDataBase(mContext);
		
		if(!favoriteBusLine.CreateTable(BUSLINE_TABLE))
		{
			favoriteBusLine.CloseDataBase();
			return busInfoResultList;
		}
				
		ArrayList<String> dbQueryStrList = new ArrayList<String>();
		favoriteBusLine.QueryTableToList(dbQueryStrList, -1, BUSLINE_TABLE);
		if(0  < dbQueryStrList.size()){
			busInfoResultList = new ArrayList<LineDetail>();
			for(int i = 0;i<dbQueryStrList.size();i++){
				LineDetail lineDetail = new LineDetail();
				if(lineDetail.parse(dbQueryStrList.get(i))){
					busInfoResultList.add(lineDetail);
				}
			}
			favoriteBusLine.CloseDataBase();
			return busInfoResultList;
		}
		favoriteBusLine.CloseDataBase();
		return busInfoResultList;
	}

}
