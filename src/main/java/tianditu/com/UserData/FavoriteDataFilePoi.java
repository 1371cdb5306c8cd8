/*
 * Keeps an in-memory list of favorite POIs in step with a FavoritePoi store in a favorites folder
 * on external storage. The list is loaded once, and each add or remove updates both the store and
 * the list.
 */
package tianditu.com.UserData;

import android.content.Context;

import com.fenvalio.engine.PoiSearch.PoiInfo;
import com.fenvalio.maps.Utils.UtilsFile;
import com.fenvalio.maps.Utils.UtilsFolder;

import java.io.IOException;
import java.util.ArrayList;

import tianditu.com.UserData.Favorite.POI.FavoritePoi;
import tianditu.com.UserData.Favorite.POI.POIStruct;

public class FavoriteDataFilePoi {
	private static final String FAVORITE_PATH = "/tianditu/favorites/";
	
	private FavoritePoi mPoi;
	private ArrayList<POIStruct> mList;
	
	public FavoriteDataFilePoi(Context context){
		String path = UtilsFolder.getSDCardPath(context);
		path += FAVORITE_PATH;
		UtilsFile.createFolder(path);
		mPoi = new FavoritePoi(path);
		
		refresh();
	}
	
	public void refresh(){
		mList = null;
		// The cache is dropped so that readAllPois reloads from the store after the header is
		// read.
		mPoi.readHeader();
		readAllPois();
	}
	
	public void updateVersion(){
		try {
			mPoi.updateVersion();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	
	public ArrayList<POIStruct> readAllPois(){
		if(mList != null){
			return mList;
		}
		
		try {
			mList = mPoi.readAllPois();
			// A store with no entries gives an empty list, but after an IOException mList stays
			// null and null is returned.
			if(mList == null){
				mList = new ArrayList<POIStruct>();
			}
		} catch (IOException e) {
			e.printStackTrace();
		} 
		
		return mList;
	}
	
	public int getCount(){
		return mPoi.getCount();
	}
	
	public boolean addPoi(PoiInfo poi){
		// A duplicate has exactly the same coordinates and name; with no list loaded, no check is
		// made.
		if(isPoiExist(poi) != -1){
			return false;
		}
		
		POIStruct poiStruct = new POIStruct(poi);
		try {
			if(mPoi.addPOI(poiStruct)){
				if(mList != null){
					mList.add(poiStruct);
				}
				return true;
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
		
		return false;
	}
	
	public void removeAllPois(){
		mPoi.removeAllPois();
		mList.clear();
	}
	
	/**
	 * index is matched against each entry's mID, not against a list position, and the cached entry
	 * is dropped even if removal from the store failed.
	 */
	public void removePoi(int index){
		try {
			mPoi.removePoi(index);
		} catch (IOException e) {
			e.printStackTrace();
		}
		
		int i = 0;
		for(POIStruct poiStruct : mList){
			if(poiStruct.mID == index){
				mList.remove(i);
				break;
			}
			i ++;
		}
	}
	
	public int isPoiExist(PoiInfo poi){
		if(mList != null){
			for(int i=0; i<mList.size(); i++){
				POIStruct poiST = mList.get(i);
				if(poi.mDx == poiST.mDx
						&& poi.mDy == poiST.mDy
						&& poi.mStrName.equals(poiST.mStrName)){
					// Returns the stored ID, not the list position.
					return poiST.mID;
				}	
			}
			
			return -1;
		}
		
		return -1;
	}
}
