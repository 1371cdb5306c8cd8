/*
 * Stores up to ten favourite routes as one index file plus one data file per route. The index file
 * holds a FavoriteFileHeader followed by fixed-size summary records, and each route's own file is
 * written by FavoriteRouteDrive or FavoriteRouteBus. Adding a route appends its summary and then
 * writes its route file. Removing a route marks its summary ID as -1 and deletes its file.
 * readHeader should run first, because every other method works from the in-memory header's
 * version, count and max ID.
 */
package tianditu.com.UserData.Favorite.Route;

import com.fenvalio.engine.BusRoutPlan.BusResult;
import com.fenvalio.engine.BusRoutPlan.LineStruct;
import com.fenvalio.engine.BusRoutPlan.RoutePathBus;
import com.fenvalio.engine.RouteInfo.RouteSummaryInfo;
import com.fenvalio.engine.RoutePlan.RoutePathDrive;
import com.fenvalio.engine.RoutePlan.RouteResult;
import com.fenvalio.maps.Utils.UtilsFile;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.ArrayList;

import tianditu.com.UserData.Favorite.Base.ByteBufferParser;
import tianditu.com.UserData.Favorite.Base.ByteFileWrite;
import tianditu.com.UserData.Favorite.Base.FavoriteFileHeader;

public class FavoriteFileRoute
{
	public static final int FILE_VERSION = 2013001;	//version of file
	protected static final String FILE_SUFFIX = "route";
	/**
	 * addRouteSummary refuses a new route once the count would pass this limit.
	 */
	public static final int MAX_COUNT = 10;			//max routes is 10
	/**
	 * mCount holds the live routes and mMaxID the highest ID handed out, which also equals the
	 * number of summary records in the file, deleted ones included.
	 */
	private FavoriteFileHeader mHeader; //file header
	/**
	 * Step used to skip a summary record; it must equal the byte length writeSummary produces, or
	 * every later record is read from the wrong offset.
	 */
	protected final int SIZEOF_SUMMARY = 396;	// size of one summary record in the index file
	private FavoriteRouteBus mBusRoute;
	private FavoriteRouteDrive mDriveRoute; 
	private String mFileName;			//route file name
	private String mFilePath;
	
	public FavoriteFileRoute(String strPath) 
	{
		mFilePath = strPath;
		// With path "/d/fav" the index file is "/d/favroute", and route 3 lives in
		// "/d/fav3.route".
		mFileName = strPath + FILE_SUFFIX;
		mHeader = new FavoriteFileHeader(FILE_VERSION);
		mBusRoute = new FavoriteRouteBus();
		mDriveRoute = new FavoriteRouteDrive();
	}

	/**
	 * I/O errors are only printed, which leaves the header as constructed.
	 */
	public void readHeader()
	{
		boolean bExist = UtilsFile.isExists(mFileName);
		if(bExist) {
			try {
				ByteFileWrite hOutfile = new ByteFileWrite(mFileName, "r");
				mHeader.read(hOutfile, FILE_VERSION);
				hOutfile.close();
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}			
		}
		else {
			createFile();
		}
	}
	// version update, update route data
	public void updateVersion() throws IOException {
		// Depends on readHeader having loaded the file's version. Routes are read into memory
		// before removeAllRoutes deletes the files, then rewritten with IDs 1..n, so gaps left by
		// deletions disappear.
		if(mHeader.mVersion != FILE_VERSION) {
			if(mHeader.mCount > 0) {  // has data, update it
				ArrayList<Object> arrRoute = new ArrayList<Object>();
				ArrayList<RouteSummaryInfo> arrInfo = readAllRoutesInfo(); 
				if(arrInfo != null) {
					for(RouteSummaryInfo info : arrInfo) {
						Object obj = readRoute(info, false);
						if(obj != null) {
							arrRoute.add(obj);
						}
					}
				}
				removeAllRoutes();	// delete all data
				// write again
				if(arrInfo != null && arrInfo.size() > 0) {
					// Routes whose files were missing or unreadable were skipped above, so fewer
					// entries than arrInfo may be rewritten.
					writesRoutes(arrRoute);
				}
			}
			else {  // no data, create a new file
				removeAllRoutes();
			}
		}
	}
	/**
	 * Used both when the index file is missing and after everything has been deleted.
	 */
	private void createFile() 
	{
		mHeader = new FavoriteFileHeader(FILE_VERSION);
		try {
			ByteFileWrite hOutfile = new ByteFileWrite(mFileName, "rw");
			mHeader.write(hOutfile);
			hOutfile.close();
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	
	public int getVersion() 
	{
		return mHeader.mVersion;
	}
	
	public int getCount() 
	{
		return mHeader.mCount;
	}
	
	private String getRoutIDFile(int nRouteID) {
		String strFile = mFilePath + String.valueOf(nRouteID) + "." + FILE_SUFFIX;
		return strFile;
	}

	/**
	 * Rewrites the index from scratch: the count and max ID become the list size, and item i gets
	 * ID i+1, so item 0 goes to ID 1's file. Returns true even after a printed I/O error.
	 */
	public boolean writesRoutes(ArrayList<Object> arrRoute) 
	{
		try {
			ByteFileWrite hOutfile = new ByteFileWrite(mFileName, "rw");
		
			int nCount = arrRoute.size();
			mHeader.mVersion = FILE_VERSION;
			mHeader.mCount = nCount;
			mHeader.mMaxID = nCount;
			mHeader.write(hOutfile);
			
			for(int i = 0; i < nCount; i++) {
				Object item = arrRoute.get(i); 
				String strFile = getRoutIDFile(i + 1);
				if(item.getClass().equals(RouteResult.class)) {
					RouteResult result = (RouteResult) item;
					RouteSummaryInfo info = result.getSummary();
					info.setRouteID(i + 1);
					writeSummary(hOutfile, info);
					mDriveRoute.writeRouteFile(strFile, result.getRoutePath(), result);
				}
				else if(item.getClass().equals(BusResult.class)) {
					BusResult result = (BusResult) item;
					int nType = result.getRoutePath().getLineType();
					// Only the first line of the result's own line type is saved, and its summary
					// is the one indexed.
					LineStruct line = result.getBusLine(nType, 0);
					RouteSummaryInfo info = line.getSummary();
					info.setRouteID(i + 1);
					writeSummary(hOutfile, info);
					mBusRoute.writeBusRouteFile(strFile, result.getRoutePath(), line);
				}
			}
			hOutfile.close();

		} catch (IOException e) {
			e.printStackTrace();
		}
		return true;
	}
	
	/**
	 * Returns the new ID, or -1 when full; with count 10, 10 + 1 > 10, so nothing is written.
	 */
	private int addRouteSummary(RouteSummaryInfo info) throws IOException {
		if(mHeader.mCount + 1 > MAX_COUNT) {
			return -1;
		}
		boolean bExist = UtilsFile.isExists(mFileName);
		ByteFileWrite hOutfile = new ByteFileWrite(mFileName, "rw");
		if(!bExist) {
			mHeader = new FavoriteFileHeader(FILE_VERSION);
			mHeader.write(hOutfile);
		}
		// The header is rewritten at offset 0 with the raised count and max ID. The summary is
		// then appended at the end of the file, so record order matches ID order.
		mHeader.mCount++;
		mHeader.mMaxID++;
		mHeader.write(hOutfile);
		long nHeaderSize = hOutfile.length();
		hOutfile.seek(nHeaderSize);
		info.setRouteID(mHeader.mMaxID);
		//write route summary to head 
		writeSummary(hOutfile, info);
		hOutfile.close();
		return mHeader.mMaxID;
	}
	// write route summary to head 
	public boolean writeSummary(ByteFileWrite hOutFile, RouteSummaryInfo info) throws IOException {
		hOutFile.writeInt(info.getRouteID());
		hOutFile.writeString(info.getTitle(), 64);
		hOutFile.writeString(info.getSummary(), 128);
		// Transit times are truncated to whole minutes, so 1830 seconds is stored as 30 and read
		// back by readAllRoutesInfo as 1800.
		if(info.getRouteType() == 1) {  // transit: stored in minutes
			hOutFile.writeInt(info.getSeconds() / 60);
		}
		else {
			hOutFile.writeInt(info.getSeconds());
		}
		hOutFile.writeInt((int) info.getDistance());		
		return true;
	}

	/**
	 * Writes the summary first, then the route file under the returned ID. Returns false when the
	 * limit is reached, when the write fails or when an I/O error occurs.
	 */
	public boolean addBusRoute(RoutePathBus pathBus, LineStruct line) 
	{
		boolean bRet = false;
		try {
			int nRoutID = addRouteSummary(line.getSummary());
			if(nRoutID != -1) {
				line.getSummary().setRouteID(nRoutID);  // set ID
				String strFile = getRoutIDFile(nRoutID);
				bRet = mBusRoute.writeBusRouteFile(strFile, pathBus, line); // write data
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
		
		return bRet;
	}
	
	public boolean addDriverRoute(RouteResult result) 
	{
		boolean bRet = false;
		try {
			int nRoutID = addRouteSummary(result.getSummary());
			if(nRoutID != -1) {
				result.getSummary().setRouteID(nRoutID);  // set ID
				String strFile = getRoutIDFile(nRoutID);
				// write data
				bRet = mDriveRoute.writeRouteFile(strFile, result.getRoutePath(), result); 
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
				
		return bRet;
	}
	
	/**
	 * Reads everything after the header into one buffer, then walks mMaxID records and skips those
	 * with ID -1. Each remaining summary takes its route type from the first int of its route
	 * file.
	 */
	public ArrayList<RouteSummaryInfo> readAllRoutesInfo() throws IOException 
	{
		if(mHeader.mCount == 0) return null;
		
		RandomAccessFile hInputFile = new RandomAccessFile(mFileName, "r");
		hInputFile.seek(mHeader.mHeaderSize);		
		int nBuffLen = (int) (hInputFile.length() - hInputFile.getFilePointer()); 
		ByteBufferParser stream = new ByteBufferParser();
		stream.readFileBuffer(hInputFile, nBuffLen);		
		hInputFile.close();
		
		ArrayList<RouteSummaryInfo> arrInfo = new ArrayList<RouteSummaryInfo>();
		for (int index = 0; index < mHeader.mMaxID; index++) {
			RouteSummaryInfo info = new RouteSummaryInfo();
			int nID = stream.readInt();
			info.setRouteID(nID);
			if(info.getRouteID() == -1) {  // has deleted
				stream.skipSize(SIZEOF_SUMMARY - 4);
			}
			else {
				info.setTitle(stream.readString(64));
				info.setSummary(stream.readString(128));
				info.setSeconds(stream.readInt());
				info.setDistance(stream.readInt());
				arrInfo.add(info);
			}
		}
		
		for(RouteSummaryInfo info : arrInfo) { 
			// read route attribute
			String strFile = getRoutIDFile(info.getRouteID());
			boolean bExist = UtilsFile.isExists(strFile);
			// A summary whose route file is missing keeps the default type and its stored time
			// unconverted.
			if(bExist) {
				RandomAccessFile hInputFile2 = new RandomAccessFile(strFile, "r");
				int iType = hInputFile2.readInt();
				hInputFile2.close();
				info.setRouteType(iType);				
				if(iType == 2) {  // driver
					info.setRouteType(2);
				}
				else if (iType == 1) {  // transit
					int time = info.getSeconds();
					info.setSeconds(time * 60);  // stored in minutes
					info.setRouteType(1);
				}
			}
		}
		return arrInfo;
	}
	
	/**
	 * Returns null when the file is absent, empty or of an unknown type. Otherwise the type int
	 * picks the reader, which continues from the buffer just after it.
	 */
	public Object readRoute(RouteSummaryInfo info, boolean bHasDescribe) throws IOException 
	{
		String strFile = getRoutIDFile(info.getRouteID());
		boolean bExist = UtilsFile.isExists(strFile);
		if(!bExist) {
			return null;
		}
		else {
			RandomAccessFile hInputFile = new RandomAccessFile(strFile, "r");
			if(hInputFile.length() == 0) {
				hInputFile.close();
				return null;
			}
			int nBuffLen = (int) hInputFile.length();
			ByteBufferParser stream = new ByteBufferParser();
			stream.readFileBuffer(hInputFile, nBuffLen);
			hInputFile.close();
			
			int iType = stream.readInt();
			info.setRouteType(iType);
			if(iType == 1) {  // transit
				BusResult result = new BusResult();
				FavoriteRouteBus busRoute = new FavoriteRouteBus();
				busRoute.readBusRoute(stream, result, info);
				return result;
			}
			else if(iType == 2) {  // driver
				RouteResult result = new RouteResult();
				result.setSummary(info);
				FavoriteRouteDrive driveRoute = new FavoriteRouteDrive();
				driveRoute.readRouteFile(stream, result, bHasDescribe);
				return result;
			}
			else {
				return null;
			}
		}
	}
	
	/**
	 * Deletes the files for IDs 1..mMaxID and then the index, and recreates an empty index so the
	 * object stays usable.
	 */
	public void removeAllRoutes() 
	{
		// delete file
		for (int index = 0; index < mHeader.mMaxID; index++) { 
			String strFile = getRoutIDFile(index + 1);
			UtilsFile.deleteFile(strFile);
		}
		UtilsFile.deleteFile(mFileName);
		// create a new file for next writes
		createFile();
	}
	
	public boolean removeRoute(int nRouteID) throws IOException
	{
		// Overwrites only the matching record's ID with -1, and the rest of its bytes stay in
		// place. When the count reaches zero, everything is removed instead.
		mHeader.mCount--;	//reduce count of all routes
		if(mHeader.mCount != 0) {
			int nID = -1;
			ByteFileWrite hOutFile = new ByteFileWrite(mFileName, "rw");
			mHeader.write(hOutFile);
			for(int i = 0; i < mHeader.mMaxID; i++) {
				// Records already marked -1 are skipped like non-matching ones, which keeps the
				// pointer on record boundaries.
				nID = hOutFile.readInt();
				if(nID != -1) {
					if(nID == nRouteID) {
						// mark as deleted
						hOutFile.seek(hOutFile.getFilePointer() - 4);
						hOutFile.writeInt(-1); 
						break;
					}
					else {
						hOutFile.skipBytes(SIZEOF_SUMMARY - 4);
					}
				}
				else {
					hOutFile.skipBytes(SIZEOF_SUMMARY - 4);
				}
			}
			hOutFile.close();
			// delete file
			String strFile = getRoutIDFile(nRouteID);
			UtilsFile.deleteFile(strFile);
		}
		else {
			this.removeAllRoutes();
		}
		
		return true;
	}

	/**
	 * Loads each transit route and compares the first line of its line type with the given line.
	 */
	public boolean isRouteExist(LineStruct line) throws IOException 
	{
		ArrayList<RouteSummaryInfo> arrInfo = readAllRoutesInfo();
		if(arrInfo == null || arrInfo.size() == 0) {
			return false;
		}
		if(line != null) {
			for(RouteSummaryInfo info : arrInfo) {
				if(info.getRouteType() == 1) {  // transit
					Object obj = readRoute(info, true);
					if(obj.getClass().equals(BusResult.class)) {
						BusResult result = (BusResult) obj;
						int nType = result.getRoutePath().getLineType();
						LineStruct purpuse = result.getBusLine(nType, 0);
						if(purpuse != null && purpuse.isRouteEqual(line)) {
							return true;
						}
					}
				}
			}
		}
		
		return false;
	}
	
	/**
	 * Returns the stored driving result whose path equals the given one, or null.
	 */
	public RouteResult isRouteExist(RoutePathDrive path) throws IOException 
	{
		ArrayList<RouteSummaryInfo> arrInfo = readAllRoutesInfo();
		if(arrInfo == null || arrInfo.size() == 0) {
			return null;
		}
		if(path != null) {
			for(RouteSummaryInfo info : arrInfo) {
				if(info.getRouteType() == 2) {  // driver
					Object obj = readRoute(info, true);
					if(obj.getClass().equals(RouteResult.class)) {
						RouteResult item = (RouteResult) obj;
						if(path.equale(item.getRoutePath())) {
							return item;
						}
					}
				}
			}
		}
		
		return null;
	}
	
}
