/*
 * Keeps favourite points of interest in a flat binary file: a FavoriteFileHeader followed by
 * fixed-size records, each optionally followed by bus-line entries. readHeader must run first,
 * because every other method works from mHeader's count, max ID and version. Additions are
 * appended at the end of the file. Removals overwrite a record's ID with -1 and leave its bytes in
 * place, so readers walk mMaxID records and skip the marked ones. updateVersion rewrites a file in
 * an older format into the current layout.
 */
package tianditu.com.UserData.Favorite.POI;

import com.fenvalio.engine.PoiSearch.LineInfo;
import com.fenvalio.maps.Utils.UtilsFile;

import java.io.EOFException;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.ArrayList;

import tianditu.com.UserData.Favorite.Base.ByteBufferParser;
import tianditu.com.UserData.Favorite.Base.ByteFileWrite;
import tianditu.com.UserData.Favorite.Base.FavoriteFileHeader;

public class FavoritePoi {

	/**
	 * addPOI refuses any addition that would take the count past this limit.
	 */
	private final int MAX_COUNT = 30;
	/**
	 * Byte size of a record from its ID through the class type, not counting the bus-line count
	 * that follows; readPoi and removePoi use it to step over records.
	 */
	private final int SIZEOF_POI = 824;
	/**
	 * Byte size of one bus-line entry (name and uuid fields) that follows a record's count.
	 */
	private final int SIZEOF_BUSLINE = 80;
	
	protected static final String FILE_SUFFIX = "pois";
	public static final int FILE_VERSION = 2013010;
	
	
	private final String mFileName;
	private FavoriteFileHeader mHeader;
	
	public FavoritePoi(String fileFolder)
	{
		mFileName = fileFolder + FILE_SUFFIX;
		mHeader = new FavoriteFileHeader(FILE_VERSION);
	}
	

	public void readHeader()
	{
		// A missing file is created with a fresh header, so later reads and appends find a valid
		// start.
		boolean flag = UtilsFile.isExists(mFileName);
		if (flag)
		{
			try {
				ByteFileWrite reader = new ByteFileWrite(mFileName, "r");
				mHeader.read(reader, FILE_VERSION);
				reader.close();
			} catch (FileNotFoundException e) 
			{
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}			
		}
		else
		{
			createFile();
		}		
	}	
	
	
	public void updateVersion() throws IOException
	{
		// Reads every live record using the old layout, deletes the file, and writes the records
		// back in the current format. This renumbers them 1..n and drops the deleted slots; the
		// read must happen before removeAllPois deletes the file.
		if(mHeader.mVersion != FILE_VERSION){
			if(mHeader.mCount > 0){
				ArrayList<POIStruct> poiStructList =  readAllPois();
				removeAllPois();
				if(poiStructList != null && poiStructList.size() > 0)
				{
					writePOIs(poiStructList);
				}
			}else{
				removeAllPois();
			}
		}
	}
	
	private void createFile()
	{
		mHeader = new FavoriteFileHeader(FILE_VERSION);
		ByteFileWrite writer;
		try {
			writer = new ByteFileWrite(mFileName, "rw");
			mHeader.write(writer);
			writer.close();
			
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
	
	
	/**
	 * Writes the header and all records from the start of the file, giving IDs 1..n and setting
	 * mMaxID to n, so no deleted slots remain.
	 */
	public boolean writePOIs(ArrayList<POIStruct> poiList) 
	{
		try {
			ByteFileWrite byteWriter = new ByteFileWrite(mFileName, "rw");
			
			int count = poiList.size();
			mHeader.mVersion = FILE_VERSION;
			mHeader.mCount = count;
			mHeader.mMaxID = count;
			mHeader.write(byteWriter);
			
			for(int i=0; i<count; i++)
			{
				POIStruct poi = poiList.get(i);
				poi.mID = i + 1;
				writePOI(byteWriter, poi);
			}
			byteWriter.close();
			return true;
		} catch (IOException e) {
			e.printStackTrace();
		}	
		return true;
	}
	
	/**
	 * IDs come from mMaxID, so a removed ID is never reused. For example, count 3 and maxID 5
	 * become 4 and 6, and the new record gets ID 6.
	 */
	public boolean addPOI(POIStruct poi) throws IOException
	{
		if (mHeader.mCount + 1 > MAX_COUNT)
		{
			return false;
		}
		boolean flag = UtilsFile.isExists(mFileName);
		ByteFileWrite byteWriter = new ByteFileWrite(mFileName, "rw");
		
		if (!flag)
		{
			mHeader = new FavoriteFileHeader(FILE_VERSION);
			mHeader.write(byteWriter);
		}
		
		mHeader.mCount++;
		mHeader.mMaxID++;
		// The header at the file start is rewritten with the new totals before the record is
		// appended at the end.
		mHeader.write(byteWriter);
 		
		long position = byteWriter.length();
		byteWriter.seek(position);
		
		poi.mID = mHeader.mMaxID;
		boolean ret = writePOI(byteWriter, poi);
		byteWriter.close();
		return ret;
	}
	
	private boolean writePOI(ByteFileWrite writer, POIStruct poi) throws IOException
	{
		writer.writeInt(poi.mID);
		writer.writeInt(0);
		writer.writeString(poi.mStrName, 64);
		writer.writeString(poi.mRename, 128);
		writer.writeDoubleValue(poi.mDx);
		writer.writeDoubleValue(poi.mDy);
		writer.writeString(poi.mStrAdd, 128);
		writer.writeString(poi.mStrTel, 64);
		// The numeric ID is stored as its decimal text in an 8-character field, and readPoi parses
		// it back.
		writer.writeString(String.valueOf(poi.mDianPingId), 8);
		
		writer.writeString(poi.mClassType, 8);
		
		int nBusCount = 0;
		if (poi.mBusLine != null) 
		{
			nBusCount = poi.mBusLine.size();
		}
			
		// A null bus-line list is written as a count of 0, so readers find no entries to follow.
		writer.writeInt(nBusCount);
		
		if(nBusCount > 0){
			for (LineInfo busline : poi.mBusLine) 
			{
				writer.writeString(busline.mLineName, 32);		
				writer.writeString(busline.mUuid, 8);
			}
		}
		
		return true;
	}
	
	/**
	 * Returns null when the header count is 0; otherwise it returns the live records in file
	 * order.
	 */
	public ArrayList<POIStruct> readAllPois()throws IOException
	{
		if (mHeader.mCount == 0)
		{
			return null;
		}
		
		RandomAccessFile raFile = new RandomAccessFile(mFileName, "r");
		raFile.seek(mHeader.mHeaderSize);
		ArrayList<POIStruct> poiList = new ArrayList<POIStruct>();
		boolean hasBus = false;
		// Only files with the current version have a bus-line count after each record; older
		// versions are read without it.
		if (mHeader.mVersion == FILE_VERSION)
		{
			hasBus = true;
		}
		try{
			// The loop runs mMaxID times, not mCount times, because deleted records still fill
			// their slots.
			for (int i=0; i<mHeader.mMaxID; i++)
			{
				POIStruct poi = new POIStruct();
				
				if(readPoi(raFile, poi, hasBus))
				{
					poiList.add(poi);			
				}
				
			}
		}	
		catch (EOFException eof)
		{	
			eof.printStackTrace();
		}
		catch (IOException ioe)
		{
			ioe.printStackTrace();
		}
	
		raFile.close();
		return poiList;
	}
	
	private boolean readPoi(RandomAccessFile byteReader, POIStruct poi, boolean hasBus) throws IOException
	{	
		poi.mID = byteReader.readInt();
		if (poi.mID == -1)
		{
			// deleted record: skip its body and bus lines
			byteReader.skipBytes(SIZEOF_POI - 4);
			if (hasBus) 
			{
				int count = byteReader.readInt();
				if (count > 0)
				{
					byteReader.skipBytes(SIZEOF_BUSLINE * count);
				}
			}
			
			return false;
		}
		
		ByteBufferParser byteParser = new ByteBufferParser();
		// The fixed part of the record is loaded into a buffer; the next readInt skips the zero
		// written after the ID.
		byteParser.readFileBuffer(byteReader, SIZEOF_POI - 4);
		byteParser.readInt();	
		poi.mStrName = byteParser.readString(64);
		poi.mRename = byteParser.readString(128);
		poi.mDx = byteParser.readDouble();
		poi.mDy = byteParser.readDouble();
		poi.mStrAdd = byteParser.readString(128);
		poi.mStrTel = byteParser.readString(64);
		
		String dianpingId = byteParser.readString(8);
		// An empty or non-numeric field leaves mDianPingId at its existing value.
		if (dianpingId.length() > 0)
		{
			try
			{
				poi.mDianPingId = Integer.valueOf(dianpingId).intValue();
			}
			catch (NumberFormatException e)
			{
				e.printStackTrace();
			}
		}

		poi.mClassType = byteParser.readString(8);
		
		if (hasBus) 
		{
			int count = byteReader.readInt();
			if (count > 0) 
			{
				byteParser.readFileBuffer(byteReader, SIZEOF_BUSLINE *count);
				
				ArrayList<LineInfo> linelist = new ArrayList<LineInfo>();
				poi.mBusLine = linelist;
				for (int i=0; i<count; i++)
				{
					LineInfo busLine = new LineInfo();
					busLine.mLineName = byteParser.readString(32);
					busLine.mUuid = byteParser.readString(8);
					linelist.add(busLine);
				}				
				// Set only when the record has at least one bus line.
				poi.mPoiType = 102;
				
			}
		}
		
		return true;
	}
	
	public void removeAllPois()
	{
		UtilsFile.deleteFile(mFileName);
		createFile();
	}
	
	/**
	 * Decrements the count. When it reaches zero the file is recreated empty; otherwise the
	 * matching record is marked with -1.
	 */
	public boolean removePoi(int id) throws IOException
	{
		mHeader.mCount--;
		if (mHeader.mCount == 0)
		{
			removeAllPois();
			return true;
		}
		
		ByteFileWrite bytewriter = new ByteFileWrite(mFileName, "rw");
		// The scan below depends on this write leaving the file pointer just after the header, at
		// the first record.
		mHeader.write(bytewriter);
		
		for (int n=0; n<mHeader.mMaxID; n++)
		{
			int poiID = bytewriter.readInt();
			if(poiID != -1 && poiID == id)
			{
				// mark the record as deleted
				long pointer = bytewriter.getFilePointer();
				// Step back over the ID just read so that -1 overwrites it in place.
				bytewriter.seek(pointer - 4);
				bytewriter.writeInt(-1);
				break;
			}
			bytewriter.skipBytes(SIZEOF_POI - 4);
			int count = bytewriter.readInt();
			if (count > 0)
			{
				bytewriter.skipBytes(count * SIZEOF_BUSLINE);
			}
		}

		bytewriter.close();
		return true;
	}
}
