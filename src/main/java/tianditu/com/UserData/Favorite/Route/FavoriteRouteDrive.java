package tianditu.com.UserData.Favorite.Route;

import com.fenvalio.engine.PoiSearch.PosInfo;
import com.fenvalio.engine.PoiSearch.PosInfos;
import com.fenvalio.engine.RouteInfo.RouteNode;
import com.fenvalio.engine.RoutePlan.RoadStruct;
import com.fenvalio.engine.RoutePlan.RoutePathDrive;
import com.fenvalio.engine.RoutePlan.RouteResult;
import com.fenvalio.engine.RoutePlan.RouteStruct;
import com.fenvalio.engine.RoutePlan.SimpleItem;
import com.fenvalio.engine.RoutePlan.SimpleStruct;

import java.io.IOException;
import java.util.ArrayList;

import tianditu.com.UserData.Favorite.Base.ByteBufferParser;
import tianditu.com.UserData.Favorite.Base.ByteFileWrite;

//保存文件的格式
//1.文件类型：4；
//2.路线类型：4；
//3.保留字段（两个double，一个int）：8*2+4；
//4.Path信息：起点、终点、途径点数量及途径点；
//5.路线条数：4；
//6.每条路线的道路信息、经纬度坐标及Simple信息。

/**
 * 驾车路线收藏文件的读写
 */
public class FavoriteRouteDrive extends RoutePoi{
	/** 文件类型 */
	protected final static int FILE_TYPE = 0x02;
		
	/**
	 * 向收藏文件写
	 * @param strFile		文件路径
	 * @param path			路径信息
	 * @param result		路线结果
	 * @return				Path信息写入失败时返回false
	 * @throws IOException
	 */
	public boolean writeRouteFile(String strFile, RoutePathDrive path, RouteResult result) throws IOException {
		//1.打开文件, 若无则创建：
		ByteFileWrite write = new ByteFileWrite(strFile, "rw");
		try {
		//2.1文件类型：4
		write.writeInt(FILE_TYPE);
		//2.2路线类型及保留字段
		write.writeInt(path.getRouteType());
		// Reserved fields, written as zeros; readRouteFile skips two doubles and an int in this
		// same order, so the layout must change in both places.
		write.writeDoubleValue(0);
		write.writeDoubleValue(0);
		write.writeInt(0);
		//3向文件写Path路径信息
		if (writeRoutePath(write, path) == false) {
			return false;
		}
		//获取路线条数，并写入
		int size = result.mRouteList.size();
		// The route count precedes the routes; readRouteFile loops exactly this many times.
		write.writeInt(size);
		//向文件写道路、Simple信息
		for(int i=0; i<size; i++){
			RouteStruct route = result.mRouteList.get(i);
			PosInfos latlons = route.getLatLons();
			//3.第i个路线信息
			writeSegmentRoute(write, route, latlons);
			//4.第i个Simple信息
			SimpleStruct simple = null;
			// An empty mSimpleList gives every route a zero Simple count; a non-empty one is
			// indexed by route, so it needs at least as many entries as mRouteList.
			if(result.mSimpleList.size() > 0){
				simple = result.mSimpleList.get(i);
			}
			// The Simple count is always written, even as zero, so files from this writer carry
			// the full road and Simple fields and must be read with bHasSimple true.
			writeSegmentSimple(write, simple);
		}
		return true;
		} finally {
			write.close();
		}
	}
	
	/**
	 * 从字节缓存读取地图信息
	 * @param parser			字节缓存数据
	 * @param result			返回数据
	 * @param bHasSimple		是否有simple信息
	 */
	public void readRouteFile(ByteBufferParser parser, RouteResult result, boolean bHasSimple){
		// Reading starts at the route type, so the caller must already have consumed the FILE_TYPE
		// int that writeRouteFile writes first.
		int routeType;
		int nPathSize;
			//1.路线类型
			routeType = parser.readInt();
			result.getRoutePath().setRouteType(routeType);
			//2.保留字段
			parser.readDouble();
			parser.readDouble();
			parser.readInt();
			//3.path路径信息
			readRoutePath(parser, result.getRoutePath());
			//获取路线条数
			nPathSize = parser.readInt();
			//4.第i个路线信息和simple信息
			for(int i=0; i<nPathSize; i++){
				//生成道路结果信息
				RouteStruct route = new RouteStruct();
				//路线经纬度坐标集
				PosInfos latlons = route.getLatLons();
				//第i个路径结果信息
				readSegmentRoute(parser, route, latlons, bHasSimple);
				// Routes and Simple items are appended, so mRouteList and mSimpleList stay
				// index-aligned only if result starts with equally long lists.
				result.mRouteList.add(route);
				//第i个simple信息
				if(bHasSimple){
					SimpleStruct simple = new SimpleStruct();
					readSegmentSimple(parser, simple);
					result.mSimpleList.add(simple);
				}
			}
			//从路径信息中，提取转弯处的List
			result.computeTurnIndex();
	}
	
	/*
		整个路径Path的信息：
			1.起点；
			2.终点；
			3.途径点数量及途径点。
	 */
	/**
	 * 向文件写Path路径信息
	 * @param write
	 * @param path
	 * @return
	 * @throws IOException
	 */
	private boolean writeRoutePath(ByteFileWrite write, RoutePathDrive path) throws IOException {
		//3.1.起点
		if (writePoi(write, path.getStart()) == false) {
			return false;
		}
		//3.2.终点
		if (writePoi(write, path.getEnd()) == false) {
			return false;
		}
		//3.3.途径点（数量及字段）
		int count = path.getMidPointsCount();
		write.writeInt(count);
		for(int i=0; i<count; i++){
			// Midpoints must be RouteNode instances, and the count written above must equal the
			// number of records that follow.
			if (writePoi(write, path.getMidPoints().get(i)) == false) {
				return false;
			}
		}
		return true;
	}
	
	/**
	 * 从缓存中读取Path路径信息，并返回
	 * @param parser
	 * @param path
	 * @return
	 */
	private boolean readRoutePath(ByteBufferParser parser, RoutePathDrive path) {
		//1.起点
		RouteNode poiInfo = new RouteNode();
		readPoi(parser, poiInfo);
		path.setStart(poiInfo);
		//2.终点
		poiInfo = new RouteNode();
		readPoi(parser, poiInfo);
		path.setEnd(poiInfo);
		//3.途径点
		int count = 0;
		count = parser.readInt();
		for(int i=0; i<count; i++){
			poiInfo = new RouteNode();
			if(readPoi(parser, poiInfo))
				path.getMidPoints().add(poiInfo);
		}
		return true;
	}
	
	/**
	 * 向文件写一段路线的信息，包括：道路信息、经纬度坐标
	 * @param write
	 * @param routeStruct
	 * @param arrLatlons
	 * @return
	 * @throws IOException
	 */
	private boolean writeSegmentRoute(ByteFileWrite write, RouteStruct routeStruct, PosInfos arrLatlons	) throws IOException {
		//路线中道路的条数
		int count = routeStruct.getRoadSize();
		// Road count, then that many road records, then the coordinate count and its points;
		// readSegmentRoute relies on this order.
		write.writeInt(count);		
		for(int i=0; i<count; i++){
			//单个路径信息
			RoadStruct roadInfo = routeStruct.getRoad(i);
			
			//道路信息
			if (writeRoadInfo(write, roadInfo) == false) {
				return false;
			}
		}
		
		//路线经纬度坐标信息
		count = arrLatlons.size();
		write.writeInt(count);
		
		// Each point is stored as longitude then latitude; with the 8-byte doubles of the format
		// header, three points take a 4-byte count plus 48 bytes.
		for(int i=0; i<count; ++i) {
			PosInfo posInfo = arrLatlons.get(i);
			write.writeDoubleValue(posInfo.mLon);
			write.writeDoubleValue(posInfo.mLat);
		}
		
		return true;
	}
	
	/**
	 * 从字节缓存中读取路径结果信息
	 * @param parser			保存的字节数据信息
	 * @param routeStruct		路径结果，包含路线序列、路线经纬度等信息
	 * @param arrLatlons		路径结果扩展，额外记录一向——所有点的经纬度字段信息
	 * @param bHasSimple		是否有SimpleItem字段
	 */
	private boolean readSegmentRoute(ByteBufferParser parser, RouteStruct routeStruct, PosInfos arrLatlons, boolean bHasSimple){
		//1.道路条数
		int count = parser.readInt();
		//2.获取道路信息
		for(int j=0; j<count; j++){
			//单个路径信息
			RoadStruct roadInfo = new RoadStruct();
			//获取道路信息
			readRoadInfo(parser, roadInfo, bHasSimple);
			//记录每条道路的信息
			routeStruct.addRoad(roadInfo);
		}
		//3.路线经纬度信息条数
		count = parser.readInt();
		ArrayList<PosInfo> latlons = new ArrayList<PosInfo>();
		//4.路线经纬度信息
		for(int indexLatlon=0; indexLatlon<count; indexLatlon++){
			PosInfo posInfo = new PosInfo();
			posInfo.mLon = parser.readDouble();
			posInfo.mLat = parser.readDouble();
			latlons.add(posInfo);
		}
		arrLatlons.setValue(latlons);
		
		return true;
	}
	
	/**
	 * 向文件写一段路线的Simple信息，包括：道路名、起始Index、结束Index等
	 * @param write
	 * @param simpleStruct
	 * @return
	 * @throws IOException
	 */
	private boolean writeSegmentSimple(ByteFileWrite write, SimpleStruct simpleStruct) throws IOException {
		// Null and empty both store a lone zero count, which readSegmentSimple reads back as no
		// items.
		if(simpleStruct == null || simpleStruct.getSimpleSize() == 0){
			write.writeInt(0);
			return true;
		}
		//路线中Simple的条数
		int count=simpleStruct.getSimpleSize();
		write.writeInt(count);
		
		for(int i=0; i<count; i++){
			//单个路径信息
			SimpleItem simpleInfo = simpleStruct.getSimple(i);
				
			//道路信息
			if (writeSimpleInfo(write, simpleInfo) == false) {
				return false;
			}
		}
		return true;
	}
	
	/**
	 * 从字节缓存中读取SimpleItem运行结果信息
	 * @param parser			保存的字节数据信息
	 * @param simpleStruct		路径运行结果信息，包含可视化数据信息
	 */
	private void readSegmentSimple(ByteBufferParser parser, SimpleStruct simpleStruct){
		//1.Simple支路条数
		int error = 0;
		// Holds the Simple item count written by writeSegmentSimple; zero reads no items.
		error = parser.readInt();
		for(int j=0; j<error; j++){
			//2.获取Simple间信息
			SimpleItem newSimpleItem = new SimpleItem();
			//3.获取Simple每条分支的信息
			readSimpleInfo(parser, newSimpleItem);
			//4.记录每条简单道路的信息
			simpleStruct.addSimple(newSimpleItem);
		}
	}
		
	//-----------------------------以下为分析SIMPLE_ROUTE_INFO的相关函数------------------------------
	
	/**
	 * 向文件写Simple支路的信息
	 * @param write
	 * @param simpleInfo
	 * @return
	 * @throws IOException
	 */
	private boolean writeSimpleInfo(ByteFileWrite write, SimpleItem simpleInfo) throws IOException {
		//2.获取Simple该支路的信息
		writeRoadInfo(write, simpleInfo);
		// The road fields above use the SimpleItem overload, picked from the argument's static
		// type; the start and end indexes must follow them in this order.
		int indexStartTmp = simpleInfo.getStartNum();
		write.writeInt(indexStartTmp);
		int indexEndTmp = simpleInfo.getEndNum();
		write.writeInt(indexEndTmp);
		PosInfos arrPos = simpleInfo.getStreetLatlon(); 
		int arrNum = arrPos.size();
		write.writeInt(arrNum);
		PosInfo posInfo;
		for(int i=0; i<arrNum; i++){
			posInfo = arrPos.get(i);
			write.writeDoubleValue(posInfo.mLon);
			write.writeDoubleValue(posInfo.mLat);
		}
		return true;
	}
	
	/**
	 * 从字节缓存读取SimpleItem支路的信息
	 * @param parser			字节信息
	 * @param simpleItem		SimpleItem单段路径的信息，返回为start和end所包围道路的可视化点
	 * @return					返回输入的simpleItem参数
	 */
	private SimpleItem readSimpleInfo(ByteBufferParser parser, SimpleItem simpleItem){
		//4.1该支路道路的基本信息
		readRoadInfo(parser, simpleItem, true);
		//4.2该支路道路开始的接续路线Index
		int indexStartTmp = parser.readInt();
		//4.3该支路道路结束的接续路线Index
		int indexEndTmp = parser.readInt();
		simpleItem.setSegmentNum(indexStartTmp, indexEndTmp);
		//4.4该支路起点与结束点之间的接续路线经纬度坐标集计数值
		int count = parser.readInt();
		ArrayList<PosInfo> posArray = new ArrayList<PosInfo>();
		for(int i=0; i<count; i++){
			PosInfo pos = new PosInfo();
			//4.5该支路起点与结束点之间的接续路线经纬度坐标集
			pos.mLon = parser.readDouble();
			pos.mLat = parser.readDouble();
			posArray.add(pos);
		}
		simpleItem.setStreetLatlon(posArray);
		
		return simpleItem;
	}
	
	/**
	 * 将一个道路信息写入至文件
	 * @param write
	 * @param roadInfo
	 * @return
	 * @throws IOException
	 */
	private boolean writeRoadInfo(ByteFileWrite write, RoadStruct roadInfo) throws IOException {
		//1点X坐标
		write.writeDoubleValue(roadInfo.mPosTurn.mLon);
		//2点Y坐标
		write.writeDoubleValue(roadInfo.mPosTurn.mLat);
		//3路线导航提示
		write.writeUnicodeString(roadInfo.mGuide);
		//4路线转向类型
		write.writeInt(roadInfo.mTurnTipType);
		//5道路名
		write.writeUnicodeString(roadInfo.mCurStreet);
		//6占位字段
		write.writeUnicodeString("");
		//7下一条道路名
		write.writeUnicodeString(roadInfo.mNextStreet);
		//8占位字段
		write.writeInt(0);
		//9路线收费信息
		write.writeInt(roadInfo.mTollStatus);
		
		return true;
	}
	
	/**
	 * 从字节缓存读取道路转弯处的结果，返回至RoadStruct
	 * @param parser			字节信息
	 * @param roadInfo			道路信息结果，包含转弯处道路信息
	 * @return					输入的RoadStruct参数
	 */
	private RoadStruct readRoadInfo(ByteBufferParser parser, RoadStruct roadInfo, boolean bHasSimple){
		//2.1当前道路的转弯处x坐标
		roadInfo.mPosTurn.mLon = parser.readDouble();
		//2.2当前道路的转弯处y坐标
		roadInfo.mPosTurn.mLat = parser.readDouble();
		//2.3线路引导信息
		roadInfo.mGuide = parser.readUnicodeString();
		//2.4线路转向类型
		roadInfo.mTurnTipType = parser.readInt();
		//2.5当前道路名称
		roadInfo.mCurStreet = parser.readUnicodeString();
		//2.6占位字段
		if(bHasSimple){
			// RoadStruct and SimpleItem records share one shape: two doubles, a string, an int,
			// three strings, two ints. With bHasSimple false the sixth, eighth and ninth slots are
			// not read.
			parser.readUnicodeString();
		}
		//2.7下一道路名称
		roadInfo.mNextStreet = parser.readUnicodeString();
		// Without Simple data mTollStatus keeps whatever value roadInfo already had.
		if (bHasSimple) {
		//2.8占位字段
			parser.readInt();
		//2.9当前路线是否免费
			roadInfo.mTollStatus = parser.readInt();
		}
		
		return roadInfo;
	}
	
	/**
	 * 将一个simple道路信息写入至文件
	 * @param write
	 * @param roadInfo
	 * @return
	 * @throws IOException
	 */
	private boolean writeRoadInfo(ByteFileWrite write, SimpleItem roadInfo) throws IOException {
		//1点X坐标
		write.writeDoubleValue(roadInfo.mPosTurn.mLon);
		//2点Y坐标
		write.writeDoubleValue(roadInfo.mPosTurn.mLat);
		//3路线导航提示
		write.writeUnicodeString(roadInfo.mGuide);
		//4路线类型
		write.writeInt(0);
		//5道路名
		write.writeUnicodeString(roadInfo.mCurStreet);
		//6上一条道路名
		write.writeUnicodeString(roadInfo.mLastStreet);
		//7连接道路名
		write.writeUnicodeString(roadInfo.mLinkStreet);
		//8道路距离
		write.writeInt(roadInfo.mDistance);
		//9路线收费信息
		write.writeInt(roadInfo.mTollStatus);
		
		return true;
	}
	
	/**
	 * 从字节缓存读取道路转弯处的结果，返回至SimpleItem
	 * @param parser			字节信息
	 * @param roadInfo			道路信息结果，包含转弯处道路信息
	 * @return					输入的SimpleItem参数
	 */
	private SimpleItem readRoadInfo(ByteBufferParser parser, SimpleItem roadInfo, boolean bHasSimple){
		//2.1当前道路的转弯处x坐标
		roadInfo.mPosTurn.mLon = parser.readDouble();
		//2.2当前道路的转弯处y坐标
		roadInfo.mPosTurn.mLat = parser.readDouble();
		//2.3线路引导信息
		roadInfo.mGuide = parser.readUnicodeString();
		//2.4线路转向类型
		parser.readInt();
		//2.5当前道路名称
		roadInfo.mCurStreet = parser.readUnicodeString();
		//2.6上一道路名称
		if(bHasSimple){
			// mLastStreet is read only with bHasSimple; otherwise the next string goes to
			// mLinkStreet.
			roadInfo.mLastStreet = parser.readUnicodeString();
		}
		//2.7连接道路名称
		roadInfo.mLinkStreet = parser.readUnicodeString();
		// Without Simple data mDistance and mTollStatus keep their prior values.
		if (bHasSimple) {
		//2.8道路距离
			roadInfo.mDistance = parser.readInt();
		//2.9当前路线是否免费
			roadInfo.mTollStatus = parser.readInt();
		}
		return roadInfo;
	}
}
