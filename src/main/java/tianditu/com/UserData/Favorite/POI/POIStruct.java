/*
 * POI data plus the record ID and user-given name that FavoritePoi stores for each favourite.
 */
package tianditu.com.UserData.Favorite.POI;

import com.fenvalio.engine.PoiSearch.PoiInfo;

public class POIStruct extends PoiInfo 
{	
	//FavoritePoi.java(public boolean writePOIs(ArrayList<POIStruct> poiList);)对应的变量
	  public POIStruct() {

	}

	public POIStruct(PoiInfo poi) {
		super(poi);
	}
	public int mID;
    public String mRename;
}
