/*
 * Keeps a cached list of saved-route summaries for a FavoriteFileRoute store in the favorites
 * folder on external storage. The routes themselves stay in the store and are read on demand
 * through a summary. Adds and removes update both the store and the cached summaries.
 */
package tianditu.com.UserData;

import android.content.Context;

import com.fenvalio.engine.BusRoutPlan.LineStruct;
import com.fenvalio.engine.BusRoutPlan.RoutePathBus;
import com.fenvalio.engine.RouteInfo.RouteSummaryInfo;
import com.fenvalio.engine.RoutePlan.RoutePathDrive;
import com.fenvalio.engine.RoutePlan.RouteResult;
import com.fenvalio.maps.Utils.UtilsFile;
import com.fenvalio.maps.Utils.UtilsFolder;

import java.io.IOException;
import java.util.ArrayList;

import tianditu.com.UserData.Favorite.Route.FavoriteFileRoute;

public class FavoriteDataFileRoute {
	private static final String FAVORITE_PATH = "/tianditu/favorites/";
	
	private FavoriteFileRoute mRoute;
	private ArrayList<RouteSummaryInfo> mSummarys;
	
	public FavoriteDataFileRoute(Context context){
		String path = UtilsFolder.getSDCardPath(context);
		path += FAVORITE_PATH;
		UtilsFile.createFolder(path);
		
		mRoute = new FavoriteFileRoute(path);
		refresh();
	}
	
	public void refresh(){
		// Nulling the cache forces readAllRoutesInfo to reload from the store.
		mSummarys = null;
		mRoute.readHeader();
		readAllRoutesInfo();
	}
	
	public void updateVersion(){
		try {
			mRoute.updateVersion();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	
	public ArrayList<RouteSummaryInfo> readAllRoutesInfo(){
		if(mSummarys != null){
			return mSummarys;
		}
		
		try {
			mSummarys = mRoute.readAllRoutesInfo();
		} catch (IOException e) {
			e.printStackTrace();
		}
		// Both a null result and an IOException end in an empty list, so mSummarys is never null
		// after construction.
		if(mSummarys == null){
			mSummarys = new ArrayList<RouteSummaryInfo>();
		}
		
		return mSummarys;
	}
	
	/**
	 * Returns the stored route object, or null after an IOException; the caller casts it by route
	 * type.
	 */
	public Object readRoute(RouteSummaryInfo summary){
		try {
			return mRoute.readRoute(summary, true);
		} catch (IOException e) {
			e.printStackTrace();
		}
		return null;
	}
	
	public int getRouteCount(){
		return mRoute.getCount();
	}
	
	public boolean addBusRoute(RoutePathBus route, LineStruct line){
		if(mRoute.addBusRoute(route, line)){
			// The cache takes the summary only after the store has accepted the route.
			mSummarys.add(line.getSummary());
			return true;
		}
		
		return false;
	}
	
	public boolean addDriveRoute(RouteResult route){
		if(mRoute.addDriverRoute(route)){
			mSummarys.add(route.getSummary());
			return true;
		}
		
		return false;
	}
	
	public void removeAllRoutes(){
		mRoute.removeAllRoutes();
		mSummarys.clear();
	}
	
	/**
	 * The return value reflects only the store removal; the first summary with that ID leaves the
	 * cache either way. Removing inside the loop works because the loop stops right after.
	 */
	public boolean removeRoute(int routeID){
		boolean ret = false;
		try {
			ret = mRoute.removeRoute(routeID);
		} catch (IOException e) {
			e.printStackTrace();
		}
		
		int i = 0;
		for(RouteSummaryInfo summary : mSummarys){
			if(summary.getRouteID() == routeID){
				mSummarys.remove(i);
				break;
			}
			i ++;
		}
		
		return ret;
	}
	
	public boolean isBusRouteExist(LineStruct line){
		try {
			return mRoute.isRouteExist(line);
		} catch (IOException e) {
			e.printStackTrace();
		}
		
		return false;
	}
	
	/**
	 * Returns the RouteResult from the store's lookup, or null after an IOException.
	 */
	public RouteResult isDriveRouteExist(RoutePathDrive route){
		try {
			return mRoute.isRouteExist(route);
		} catch (IOException e) {
			e.printStackTrace();
		}
		
		return null;
	}
}
