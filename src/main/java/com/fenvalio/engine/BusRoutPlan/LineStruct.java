/*
 * Models one bus route as an ordered list of segments plus a RouteSummaryInfo. parseLineStruct
 * fills the segments from JSON and then derives the total time and distance for the summary. The
 * other methods compute stations, transfers, bounds and equality from those segments. The section
 * methods present the route as getSegmentCount()+1 items, where the extra last item is the
 * destination, and build each item's type, point and Chinese description from the segments and the
 * RoutePathBus passed in.
 */
package com.fenvalio.engine.BusRoutPlan;

import com.fenvalio.android.maps.GeoBound;
import com.fenvalio.android.maps.GeoPoint;
import com.fenvalio.engine.ParseJson.ParseJson;
import com.fenvalio.engine.PoiSearch.PosInfos;
import com.fenvalio.engine.RouteInfo.RouteNode;
import com.fenvalio.engine.RouteInfo.RouteSummaryInfo;

import java.util.ArrayList;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * <strong>功能说明</strong>：公交路线的结构<br/>
 */
public class LineStruct {
	
	/**
	 * Negative so they never coincide with the positive segment types that getSectionType also
	 * returns and getSectionDescript switches on.
	 */
	public static final int TYPE_STARTNODE = -1;
	public static final int TYPE_ENDNODE = -2;
	
	private  RouteSummaryInfo mSummary = null;				// 公交汇总info
	private ArrayList<SegmentStruct> mSegment = null;		// 公交轨迹列表	
    
    public LineStruct() {
    	mSummary = new RouteSummaryInfo();
    	mSegment = new ArrayList<SegmentStruct>();
    }
    
    /**
     * 获取公交里程信息
     * @return
     */
    public RouteSummaryInfo getSummary() {
        return mSummary;
    }

    public void setSummary(RouteSummaryInfo Summary) {
        this.mSummary = Summary;
    }

    /**
     * 获取分段数量
     * @return 返回分段数量
     */
    public int getSegmentCount() {
        return mSegment == null ? 0 : mSegment.size();
    }

    /**
     * 获取每一段公交路线
     * @param index 分段索引
     * @return 返回SegmentStruct
     */
    public SegmentStruct getSegment(int index) {
    	if(mSegment == null || index < 0 || index >= mSegment.size()){
    		return null;
    	}
        return mSegment.get(index);
    }
    
    public void addSegment(SegmentStruct seg) {
    	mSegment.add(seg);
    }
    
    protected boolean parseLineStruct(JSONObject jAllInfo){
    	boolean result = true;
		if(jAllInfo != null){
			String lineName = ParseJson.getJsonString(jAllInfo, "lineName");
			JSONArray jSegInfo = ParseJson.getJsonArray(jAllInfo, "segments");
			parseSegment(jSegInfo);
			
			// Segment times are in minutes and include transfer time; e.g. segments of 10+2 and
			// 15+0 give 27 minutes, stored as 1620 seconds.
			int time = 0;
			double length = 0;
			for(SegmentStruct seg : mSegment) {
				SegmentLineStruct line = seg.getLine();
				time += line.mTime + line.mTransferTime;
				length += line.mDistance;
			}
			
			// Every bus line gets route id -1 and route type 1, and its line name becomes the
			// summary text.
			mSummary.setRouteID(-1);
			mSummary.setTitle(null);
			mSummary.setSummary(lineName);
			mSummary.setSeconds(time * 60);
			mSummary.setDistance(length);	
			mSummary.setRouteType(1);
			return result;
		}
		// A null line object is rejected, and BusResultType then drops it.
		return false;
    }
    
    private boolean parseSegment(JSONArray jAllInfo){
    	// A missing segments array leaves the route with no segments, but the caller ignores this
    	// result and still accepts the line.
    	if(jAllInfo != null){
    		int size = jAllInfo.length();
	    	for(int k = 0; k < size; k++){
	    		SegmentStruct item = new SegmentStruct();
	    		JSONObject jsonItem = ParseJson.getJsonObject(jAllInfo, k);
	    		if(item.parseSegmentStruct(jsonItem)){
	    			mSegment.add(item);
	    		}
	    	}
	    	return true;
    	}
		return false;
	}
    
    /**
	 *  当前路线的总站数
	 * @return 返回总站数
	 */
	public int getStationCount() {
		int stations = 0;
		for(SegmentStruct seg : mSegment) {
			SegmentLineStruct line = seg.getLine();
			if(line != null) {
				stations += line.mStationCount;
			}
		}		
		return stations;
	}
	
	/**
	 * 获取换乘次数
	 * @return 返回换乘的数量
	 */
	public int getTransferCount() {
		// Counts riding segments, types 2 and 3; transfers are rides minus one, so walk, bus,
		// walk, subway gives 2 rides and 1 transfer, and a walk-only route gives -1.
		int count = 0;
		for(SegmentStruct seg : mSegment) {
			int type = seg.getType();
			if(type == 2 || type == 3) {	// 公交或地铁
				count++;
			}
		}
		return count - 1;
	} 
	/**
	 * 比较当前两条路线是否相同
	 * @param od	RouteLine
	 * @return 两条规划路线一样返回true,不一样返回false
	 */
	public boolean isRouteEqual(LineStruct od) {
		boolean equal = false;
		int size1 = od.mSegment.size();
		int size2 = mSegment.size();
		
		// Routes match only with the same segment count and equal start and end coordinates at
		// each position; two routes with no segments compare equal.
		if(size1 == size2) {
			equal = true;
			for(int i = 0; i < size1; i++) {
				SegmentStruct seg1 = od.mSegment.get(i);
				SegmentStruct seg2 = mSegment.get(i);
				if(seg1.mStart.mLatlons.equals(seg2.mStart.mLatlons) && 
						seg1.mEnd.mLatlons.equals(seg2.mEnd.mLatlons)) {
					equal = true;
				} else {
					equal = false;
					break;
				}
			}
		}
		return equal;
	}
	
	public GeoBound getBound() {
		GeoBound bound = new GeoBound();
		for(SegmentStruct seg : mSegment) {
			// Only the first line option of each segment adds to the bound; segments without lines
			// are skipped.
			if(seg.mLines.size() != 0) {
				PosInfos latlons = seg.mLines.get(0).getLatLons();
				bound.union(latlons.getBound());
			}
		}
		return bound;
	}
	
    /**
	 * 获取当前路线换乘次数、总里程和总时间的描述
	 * @return 
	 */
    public String getSummaryInfo(){
    	String info = null;
    	int transferCount = getTransferCount();
    	// Zero or negative counts, including -1 for a route with no rides, print as no transfer.
    	info = transferCount > 0 ? "换乘" + transferCount + "次 | " : "无换乘 | ";
    	info += mSummary.getDistanceTimeDescript();
    	
    	return info;
    }
    
	/**
	 * 获取每个段落的个数
	 * @return
	 */
	public int getSectionSize() {
		// One item per segment plus one for the destination; e.g. 3 segments give 4 items.
		return 1 + getSegmentCount();
	}
	
	/**
	 * 返回指定项的类型
	 * @param i
	 * @return
	 */
	public int getSectionType(int i) {
		int itemSize = getSectionSize();
		int type;
		// The last index is the destination, index 0 is the start, and any other index i returns
		// the type of segment i; with 3 segments, items 1 and 2 report segment types and item 3 is
		// the end node.
		if(i == itemSize - 1) {
			type = TYPE_ENDNODE;
		} else {
			int index = i;
			if(index == 0) {
				type = TYPE_STARTNODE; 
			} else {
				SegmentStruct seg = getSegment(index);
				type = seg.getType();
			}
		}
		return type;
	}
	
	/**
	 * 返回指定点的坐标
	 * @param path
	 * @param i
	 * @return
	 */
	public GeoPoint getSectionGeoPoint(RoutePathBus path, int i) {
		int itemSize = getSectionSize();
		GeoPoint gp = null;
		// The destination item uses the path's end point; other items use their segment's start
		// coordinates and yield null when those are absent.
		if(i == itemSize - 1) {
			RouteNode node = path.getEnd();
			gp = node.getPoint();
		} else {
			int index = i;
			SegmentStruct seg = getSegment(index);
			if(seg.mStart != null && seg.mStart.mLatlons != null) {
				gp = seg.mStart.mLatlons.getPoint();
			}
		}
		return gp;
	}
	
	/**
	 * 获取子项目的描述
	 * @param path 作终点起点描述
	 * @param i
	 * @return
	 */
	public String getSectionDescript(RoutePathBus path, int i) {
		int itemSize = getSectionSize();
		String info = null;
		
		if(i == itemSize - 1) {
			RouteNode node = path.getEnd();
			info = "终点:" + node.mStrName;
		} else {
			int index = i;
			SegmentStruct seg = getSegment(index);
			SegmentLineStruct segLine = seg.getLine();
			
			String start = seg.mStart.mStationName;
			String end = seg.mEnd.mStationName;
			int size = getSegmentCount();
			// The first segment shows the query's start name instead of its station name, and the
			// last segment falls back to the query's end name when its end station name is empty.
			if(index == 0) {
				start = path.getStart().mStrName;
			}
			
			if(index == size - 1 && end.length() == 0) {
				end = path.getEnd().mStrName;
			}
			
			// Items are numbered from 1; e.g. a bus segment at index 1, from A on line L over 5
			// stops to B, reads "2.在A乘坐L,经过5站,到达B".
			info = String.format(Locale.getDefault(), "%d.", index + 1);
			switch (seg.getType()) {
			case 1:	// 步行
				if(start.length() != 0) {
					info += "从" + start;
				}
				info += String.format(Locale.getDefault(), "步行%.0f米", segLine.mDistance);
				break;
			case 2:	// 公交
			case 3:	// 地铁
			{
				if(start.length() != 0) {
					info += "在" + start;
				}
				info += "乘坐" + segLine.mLineName;
				info += ",经过" + segLine.mStationCount + "站";
				
				// Alternative lines that serve the same segment are appended in parentheses.
				String otherLine = getSectionOtherLines(seg);
				if(otherLine != null && otherLine.length() != 0) {
					info += "(" + otherLine + ")";
				}
			}
				break;
			case 4:	// 站内步行换乘
				if(start.length() != 0) {
					info += "在" + start;
				}
				info += "站内换乘" + segLine.mLineName;
				break;
			default:
				break;
			}
			
			if(end.length() != 0) {
				info += ",到达" + end;
			}
		}
		return info;
	}
	
	private String getSectionOtherLines(SegmentStruct segment) {
		String otherLine = null;
		ArrayList<SegmentLineStruct> lines = segment.getLines();
		int size = lines.size();
		// Null for a single line; otherwise "或" followed by the names from the second line on,
		// joined by "、", so lines L1, L2, L3 give "或L2、L3".
		if(size > 1) {
			otherLine = "或";
			for(int i = 1; i < size; i++) {
				SegmentLineStruct lineItem = lines.get(i);
				otherLine += lineItem.mLineName;
				if(i != size - 1) {
					otherLine += "、";
				}
			}
		}
		return otherLine;
	}
}
