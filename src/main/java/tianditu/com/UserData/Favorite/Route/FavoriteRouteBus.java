/*
 * Writes and reads the binary file for one saved transit route. The file starts with a type int of
 * 1, then the start and end points written by the inherited writePoi, then a segment count and the
 * segments. The given line's segments are framed by one extra segment built from the start point
 * and one built from the end point. readBusRoute expects its caller to have consumed the type int
 * already, and it rebuilds a single-line BusResult. Each write helper has a matching read helper,
 * and each pair must keep the same field order.
 */
package tianditu.com.UserData.Favorite.Route;

import com.fenvalio.engine.BusRoutPlan.BusResult;
import com.fenvalio.engine.BusRoutPlan.BusResultType;
import com.fenvalio.engine.BusRoutPlan.LineStruct;
import com.fenvalio.engine.BusRoutPlan.RoutePathBus;
import com.fenvalio.engine.BusRoutPlan.SegmentLineStruct;
import com.fenvalio.engine.BusRoutPlan.SegmentStruct;
import com.fenvalio.engine.BusUuidSearch.StationInfo;
import com.fenvalio.engine.PoiSearch.PosInfo;
import com.fenvalio.engine.PoiSearch.PosInfos;
import com.fenvalio.engine.RouteInfo.RouteNode;
import com.fenvalio.engine.RouteInfo.RouteSummaryInfo;

import java.io.IOException;
import java.util.ArrayList;

import tianditu.com.UserData.Favorite.Base.ByteBufferParser;
import tianditu.com.UserData.Favorite.Base.ByteFileWrite;

// the class is used to save bus route of favorite file
public class FavoriteRouteBus extends RoutePoi{
	protected static final int FILE_TYPE = 1;
	public static final int SIZEOF_SEGMENTLINE = 140;
	/**
	 * Byte length written for a null station; it must equal a real station record's size so that
	 * readers stay aligned.
	 */
	public static final int SIZEOF_STATION = 148;
	
	/**
	 * Returns false if either end point cannot be written, and the finally block closes the file
	 * in every case.
	 */
	public boolean writeBusRouteFile(String strFile, RoutePathBus pathBus, LineStruct line) throws IOException 
	{
		boolean bRet = false;
		ByteFileWrite hOutFile = new ByteFileWrite(strFile, "rw");
		try {
		hOutFile.writeInt(FILE_TYPE);
		RouteNode start = pathBus.getStart();
		RouteNode end = pathBus.getEnd();
		boolean bOK = writePoi(hOutFile, start);
		if(!bOK) {
			return bRet; 
		}
		bOK = writePoi(hOutFile, end);
		if(!bOK) {
			return bRet; 
		}
		
		int nSegCount = line.getSegmentCount();
		// The count includes the two framing segments.
		hOutFile.writeInt(nSegCount + 2);  
		
		// write start as walk segment
		{
			// Both stations of this framing segment are the same station built from the start
			// node, and it has no uuid set.
			SegmentStruct segmnet = new SegmentStruct();
			segmnet.mStart = new StationInfo();
			segmnet.mStart.mStationName = start.mStrName;
			segmnet.mStart.mLatlons = new PosInfo(start.mPoint);
			segmnet.mEnd = segmnet.mStart;
			writeBusSegment(hOutFile, segmnet);
		}
		
		// write bus path
		for(int i = 0; i < nSegCount; i++){
			SegmentStruct segmnet = line.getSegment(i);
			// The last segment's end station is copied, and any missing name or invalid position
			// is filled in from the route's end node.
			if(i == nSegCount - 1) {
				StationInfo statinfo = segmnet.mEnd;
				
				StationInfo mystation = new StationInfo();
				if(statinfo != null) {
					mystation.mStationName = statinfo.mStationName;
					mystation.mUuid = statinfo.mUuid;
					mystation.mLatlons = statinfo.mLatlons;
				}
				
				if(mystation.mStationName == null || mystation.mStationName.length() == 0) {
					mystation.mStationName = end.mStrName;
				}
				if(mystation.mLatlons == null || !mystation.mLatlons.isValid()) {
					mystation.mLatlons = new PosInfo(end.mPoint);
				}
				
				segmnet.mEnd = mystation;
				writeBusSegment(hOutFile, segmnet);
				// Restoring the original keeps the caller's line unchanged.
				segmnet.mEnd = statinfo; // restore the original end station
			}
			else {		
				writeBusSegment(hOutFile, segmnet);
			}
		}
		
		{	// write end as walk segment
			SegmentStruct segmnet = new SegmentStruct();
			segmnet.mStart = new StationInfo();
			segmnet.mStart.mStationName = end.mStrName;
			segmnet.mStart.mLatlons = new PosInfo(end.mPoint);
			segmnet.mEnd = segmnet.mStart;
			writeBusSegment(hOutFile, segmnet);  // write walk
		}
		
		return true;
		} finally {
			hOutFile.close();
		}
	}
	
	//read bus gather (bus, walk, tansfer)
	public void readBusRoute(ByteBufferParser stream, BusResult busResult, RouteSummaryInfo info) throws IOException 
	{
		// The given summary is attached to the rebuilt line, and that line is added to the result
		// as one new BusResultType.
		RouteNode start = new RouteNode();
		RouteNode end = new RouteNode();
	
		readPoi(stream, start);
		readPoi(stream, end);

		RoutePathBus busPath = busResult.getRoutePath();
		busPath.setStart(start);
		busPath.setEnd(end);
		
		LineStruct line = new LineStruct();
		line.setSummary(info);
		int segnum = stream.readInt();
		for(int i = 0; i < segnum; i++) {
			SegmentStruct seg = readBusSegment(stream);
			if(seg.getType() != 0) { // not unknown
				line.addSegment(seg);				
			}
		}
		
		BusResultType resultype = new BusResultType();
		resultype.getBusLine().add(line);
		busResult.getBusResults().add(resultype);
	}
	
	private boolean writeBusSegment(ByteFileWrite hOutFile, SegmentStruct segmnet) throws IOException
	{
		int size;
		boolean bRet = true;
		hOutFile.writeInt(segmnet.getType());
		//write start uuid and poi
		writeBusStationInfo(hOutFile, segmnet.mStart);
		//write end uuid and poi
		writeBusStationInfo(hOutFile, segmnet.mEnd);
		//write line of segment
		ArrayList<SegmentLineStruct> lines = segmnet.getLines();
		size = lines.size();
		hOutFile.writeInt(size);
		for (SegmentLineStruct segText: lines){
			bRet = writeSegmentLine(hOutFile, segText, segmnet.getType());
			if(bRet == false) {
				bRet = false;
				break;
			}
		}
		return bRet;
	}
	
	/**
	 * Reads the type first, because the type decides which field each line's fourth slot holds.
	 */
	private SegmentStruct readBusSegment(ByteBufferParser stream){
		SegmentStruct segmnet = new SegmentStruct();
		segmnet.setType(stream.readInt());
		segmnet.mStart = readBusStationInfo(stream);
		segmnet.mEnd = readBusStationInfo(stream);
		int linenum = stream.readInt();
		for(int i=0; i<linenum; i++){
			SegmentLineStruct lines = readSegmentLine(stream, segmnet.getType());
			segmnet.getLines().add(lines);
		}
		return segmnet;
		
	}
	
	private void writeBusStationInfo(ByteFileWrite hOutFile, StationInfo station) throws IOException
	{
		if(station == null){
			byte[] byt = new byte[SIZEOF_STATION];
			hOutFile.write(byt);
		}
		else{
			hOutFile.writeString(station.mStationName, 64);
			hOutFile.writeInt(station.mUuid);
			// Longitude is written before latitude, and readBusStationInfo passes them to PosInfo
			// in that order.
			hOutFile.writeDoubleValue(station.mLatlons.mLon);
			hOutFile.writeDoubleValue(station.mLatlons.mLat);
		}
	}
	
	private StationInfo readBusStationInfo(ByteBufferParser stream){
		StationInfo station = new StationInfo();
		station.mStationName = stream.readString(64);
		station.mUuid = stream.readInt();
		double x = stream.readDouble();
		double y = stream.readDouble();
		station.mLatlons = new PosInfo(x, y);
		return station;
	}
	
	private boolean writeSegmentLine(ByteFileWrite hOutFile, SegmentLineStruct line, int tpye) throws IOException
	{
		hOutFile.writeString(line.mLineName, 32);
		hOutFile.writeString(line.mDirection, 32); 
		hOutFile.writeInt(line.mUuid);
		// Both branches use the same slot: distance, truncated to an int, for type 1, and station
		// count for other types.
		if(tpye == 1){  // line segment stores distance
			hOutFile.writeInt((int)line.mDistance);
		}
		else{
			hOutFile.writeInt(line.mStationCount);
		}
		
		PosInfos points = line.getLatLons();
		int latlons = points.size();
		hOutFile.writeInt(latlons);
		for(int i=0; i<latlons; i++){
			PosInfo point = points.get(i);
			hOutFile.writeDoubleValue(point.mLon);
			hOutFile.writeDoubleValue(point.mLat); 
		}
		
		
		return true;
	}
	
	/**
	 * Must receive the segment type that was written, or the distance slot is read into the wrong
	 * field.
	 */
	private SegmentLineStruct readSegmentLine(ByteBufferParser stream, int type){
		SegmentLineStruct line = new SegmentLineStruct();
		line.mLineName = stream.readString(32);
		line.mDirection = stream.readString(32);
		line.mUuid = stream.readInt();
		if(type == 1){  // line segment stores distance
			line.mDistance = stream.readInt();
		}
		else{
			line.mStationCount = stream.readInt();
		}
		int latlons = stream.readInt();
	
		
		ArrayList<PosInfo> points = new ArrayList<PosInfo>();
		for(int i=0; i<latlons; i++){
			double x = stream.readDouble();
			double y = stream.readDouble();
			PosInfo point = new PosInfo(x, y);
			points.add(point);
		}
		line.setLatLons(points);
		
		return line;
	}

}
