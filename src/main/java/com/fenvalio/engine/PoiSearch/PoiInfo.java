/*
 * Holds one search result point: its name, address, phones, coordinates, distance, type code and,
 * for stations, a list of bus lines. parsePois turns a JSON array into these objects and keeps
 * only the elements whose parse succeeds. parse fills fields key by key, and for the station type
 * it then reads the station uuid and lines through parseStations. getPoiBound combines the points
 * of a list into one bound.
 */
package com.fenvalio.engine.PoiSearch;

import com.fenvalio.android.maps.GeoBound;
import com.fenvalio.android.maps.GeoPoint;
import com.fenvalio.maps.GeoPointEx;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PoiInfo
{
	/**
	 * These are type codes compared with mPoiType, and only PT_POITYPE_STATION changes how parsing
	 * and copying behave.
	 */
	public static final int PT_POITYPE_DEFAULT	=	0;
	public static final int	PT_POITYPE_STATION	=	102;
	public static final int	PT_POITYPE_LINE		=	103;
	public String														mStrName =  null;// POI名称
	public String														mStrAdd =  null;// POI地址
	public String														mStrTel =  null;// 电话号码
	public double														mDx =  0;// x坐标
	public double														mDy =  0;// y坐标
	public int															mDistance =  0;// 距离
	public String														mClassType =  null;// POI要素类型
	public int															mPoiType =  0;
	public int															mDianPingId =  0;// 大众点评商户ID
	public String														mStationUuid;
	public ArrayList<LineInfo> mBusLine = null;
	public PoiInfo(){

	}
	/**
	 * Strings are copied and numbers assigned. The station uuid and the bus lines are copied only
	 * for the station type; the lines go into a new list that holds the same LineInfo objects.
	 */
	public PoiInfo(PoiInfo poiInfo){
		if(poiInfo!=null){
			if(poiInfo.mStrName!=null){
				mStrName = new String(poiInfo.mStrName);
			}
			if(poiInfo.mStrAdd!=null){
				mStrAdd = new String(poiInfo.mStrAdd);
			}
			if(poiInfo.mStrTel!=null){
				mStrTel = new String(poiInfo.mStrTel);
			}
			mDx = poiInfo.mDx;
			mDy = poiInfo.mDy;
			mDistance = poiInfo.mDistance;
			mClassType  = poiInfo.mClassType;
			mPoiType = poiInfo.mPoiType;
			mDianPingId = poiInfo.mDianPingId;
			if(mPoiType==PT_POITYPE_STATION){
				if(poiInfo.mStationUuid!=null){
					mStationUuid = new String(poiInfo.mStationUuid);
				}

				mBusLine = new ArrayList<LineInfo>();
				mBusLine.addAll(poiInfo.mBusLine);

			}
		}

	}
	/**
	//* @brief	获取大众点评商户ID
	*/
	public int   getBusinessID( ){
		return mDianPingId;
	}
	/**
	//* @brief	获取地理坐标点
	*/
	public GeoPoint  getPoint( ){
		return GeoPointEx.Double2GeoPoint(mDx, mDy);
	}
	/**
	//* @brief	获取电话列表
	*/
	public String[] getPhones( ){
		// Returns null rather than an empty array when there is no phone. Otherwise it splits on
		// commas, so "1,2" gives ["1","2"].
		if( this.mStrTel == null || this.mStrTel.length() == 0 ){
			return null;
		}

		String strPhones[] = mStrTel.split(",");
		return strPhones;
	}

	/**
	 * Two nulls count as equal, and null against a non-null string counts as unequal.
	 */
	private boolean stringEqual( String strSrc, String strDst ){
		if( strSrc == strDst )
			return true;
		return strSrc != null && strSrc.equals(strDst);
	}

	/**
	 * Coordinates must match exactly, and name, address and phone must match; distance, type and
	 * id are ignored. The parameter type is PoiInfo, so this overloads rather than overrides
	 * equals(Object).
	 */
	public boolean equals( PoiInfo poi ){
		return poi == this || mDx == poi.mDx && mDy == poi.mDy &&
				stringEqual( mStrName, poi.mStrName ) &&
				stringEqual( mStrAdd, poi.mStrAdd ) &&
				stringEqual( mStrTel, poi.mStrTel );
	}

	protected  static  ArrayList<PoiInfo>  parsePois(JSONArray oPois ){
		ArrayList<PoiInfo>lPoi = new ArrayList<PoiInfo>();

		// An element that is not an object is skipped after its trace is printed, so the result
		// can be shorter than the array.
		for (int iPoi = 0; iPoi < oPois.length(); iPoi++) {

			try {
				JSONObject oPoi = oPois.getJSONObject( iPoi );
				PoiInfo pData = new PoiInfo();
				if( pData.parse( oPoi )) {
					lPoi.add( pData );
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return lPoi;
	}

	/**
	//* @brief 	 根据json，初始化点返回信息（输出文件）类(错误返回false)
	//* @param   oPoi	json数据结构
	//* return  初始化是否成功(错误返回false)	
	*/

	private boolean parse(JSONObject oPoi ) {
		boolean bRet = true;

		try {
			if( !oPoi.isNull("name") ){
				this.mStrName = oPoi.getString("name");
			}
			if( !oPoi.isNull("address") ){
				this.mStrAdd = oPoi.getString( "address" );
			}
			if( !oPoi.isNull( "phone" ) ){
				this.mStrTel = oPoi.getString("phone");
			}
			// "lonlat" is split at the first space, so "116.4 39.9" gives mDx 116.4 and mDy 39.9.
			// Without a space, both stay 0.
			if( !oPoi.isNull("lonlat") ){
				String strPos = oPoi.getString("lonlat");
			    int iHit = strPos.indexOf( " " );
				if( iHit != -1 ){
					String strX = strPos.substring( 0, iHit );
					String strY = strPos.substring( iHit + 1 );
					this.mDx = Double.parseDouble( strX );
					this.mDy = Double.parseDouble( strY );
				}
			}
			if( !oPoi.isNull( "distance" ) ){
				this.mDistance = oPoi.getInt("distance" );
			}
			if( !oPoi.isNull("classtype" ) ){
				this.mClassType = oPoi.getString( "classtype" );
			}

			if( !oPoi.isNull("poiType" ) ){
				this.mPoiType = oPoi.getInt( "poiType" );
			}

			// The id is taken from the last path segment with its extension cut off:
			// "a/b/123.html" becomes "123.html", then "123", then 123.
			if( !oPoi.isNull("dianping") ){
				String strUrl = oPoi.getString( "dianping" );
				if (strUrl != null && strUrl.length() != 0) {
					String[] strUrlValue = strUrl.split("\\/");
					if (strUrlValue != null) {
						strUrl = strUrlValue[strUrlValue.length - 1];					
						if (strUrl != null) {
							strUrlValue = strUrl.split("\\.");
							mDianPingId = parseBusinessID(strUrlValue[0]);
						}
					}
				}
			}

		} catch (JSONException e) {
			e.printStackTrace();
			return false;
		}
		// This step is reached only when every key parsed, because a JSON error returns false
		// earlier. The list is created first so parseStations can add to it.
		if(mPoiType ==PT_POITYPE_STATION){
			mBusLine= new ArrayList<LineInfo>();
			parseStations(oPoi);
		}

		return bRet;
	}

	/**
	 * The input is split again on "/" and its last piece is parsed. Null, empty or non-integer
	 * input gives 0.
	 */
	private int parseBusinessID(String strID ) {
		int nRet = 0;
		if (strID == null || strID.length() == 0) {
			return  nRet;
		}

		String[] strID0 = strID.split("\\/");
		try {
			nRet = Integer.parseInt(strID0[strID0.length - 1]);
		} catch (NumberFormatException e) {


			e.printStackTrace();
			nRet = 0;
		}

		return nRet;
	}

	/**
	 * Each "stationData" object entry becomes one LineInfo with lineName and uuid. A missing key leaves
	 * that field null, and mStationNum is not set here.
	 */
	private void  parseStations( JSONObject  oStas){

		try{
			// A missing stationUuid leaves the field null, but lines are still read. A missing
			// stationData array returns with the list still empty.
			mStationUuid = oStas.getString("stationUuid");
		}
		catch (JSONException  e) {
			e.printStackTrace();
		}
		JSONArray oP = null ;

		try {
			oP = oStas.getJSONArray("stationData");
		} catch (JSONException  e) {
			e.printStackTrace();
			return;
		}

		int len_j = oP.length( );
		for (int j = 0; j < len_j; j++){
			JSONObject oStation = null ;
			try{
				oStation =oP.getJSONObject( j );

			}catch(JSONException  e){

				e.printStackTrace();
				continue;
			}
			LineInfo busInfo=new LineInfo();
			try {
				busInfo.mLineName = oStation.getString("lineName");
			} catch (JSONException  e) {
				e.printStackTrace();
			}
			try{
				busInfo.mUuid=oStation.getString("uuid");
			}catch(JSONException  e){
				e.printStackTrace();
			}

			mBusLine.add(busInfo);
		}
	}
	/**
	 * Starts from a new GeoBound and unions each point into it. A null list gives null, and an
	 * empty list gives the untouched bound.
	 */
	static public GeoBound getPoiBound( ArrayList<PoiInfo> lPois ){
		if( lPois == null )
			return null;

		GeoBound geoBound = new GeoBound( );
		for( int i = 0; i < lPois.size( ); ++i ){
			PoiInfo poi = lPois.get( i );
			geoBound.union( poi.getPoint( ) );
		}
		return geoBound;
	}


}
