/*
 * Declares the Java side of a native map engine that is loaded when the class is initialized. It
 * offers static native calls for engine setup and teardown, textures and drawing, view control
 * such as scale, pan, rotation and tilt, screen/map coordinate conversion, layers and downloaded
 * data, route points and navigation, and test hooks. No Java field holds engine state, so whatever
 * state the calls share lives on the native side. Getter-style route and guidance calls take a
 * caller-created holder such as NvGPSPoint, NvGuideInfo or NvRect and return a boolean. The nested
 * constant classes name the int codes carried in those holders and in the display-mode calls.
 */
package com.fenvalio.maps;

import android.graphics.Bitmap;
import android.os.Bundle;

/**
 * Every method declared directly in this class is static native, so callers never create an
 * instance and reach the engine only through these entry points.
 */
public class AndroidJni {

    static {
        // Runs once during class initialization, which happens before any static method of the
        // class is first called, so the load is attempted before the first native call.
        try {
            // The short name is mapped to the platform file name, libMapEngine.so on Android, and
            // is looked up in the app's native library paths.
            System.loadLibrary("MapEngine");
        } catch (UnsatisfiedLinkError e) {
            // Swallowing the error lets class initialization finish, so the failure shows up
            // later: each native method then throws its own UnsatisfiedLinkError when it is
            // called.
            e.printStackTrace();
        }
    }

    /******************************************************************************************************************
     *******************************************          地图基本操作接口              ********************************    
     ******************************************************************************************************************/
    // InitMapEngine：初始化地图数据
    // A0-intro：引擎库存放目录字符串
    // A1-intro：地图数据库存放目录字符串
    // A2-intro：地图配置文件存放目录字符串
    // A3-intro：屏幕宽度
    // A4-intro：屏幕高度
    // return-intro：返回1表示成功,0表示失败
	protected static native int InitMapEngine(String A0,String A1,String A2,int A3,int A4);
	
    // UnInitMapEngine：销毁地图数据
	public static native void UnInitMapEngine();
	
            
    // InitBundleClass: 初始化Bundle类，供引擎回调Java界面
    // A0-intro：Bundle层获取引擎的Bundle类
    // return-intro：返回是否成功
	public static native boolean InitBundleClass(Bundle A0);

    /**
     * Neither this nor SetOfflineMap takes arguments or returns a result, so their effect can only
     * be seen through later engine state.
     */
    public static native void RefreshOfflineMap();

    public static native void SetOfflineMap();

    // RemoveCache：清理缓存
	protected static native void RemoveCache();
	
    // GetCacheSize：获取缓存大小
    // return-intro：返回缓存大小
	protected static native int GetCacheSize();

    // SetWaveDataBuffer：设置音频数据
    // A0-intro：要播放的音频数据
	public static native void SetWaveDataBuffer(byte[]A0);
	
    // ResizeGLScene：更新GL的长宽
    // return-intro：无
	public static native void ResizeGLScene(int A0,int A1);
	
    // OnSizeChange: 界面大小改变时回调
    // nWidth：界面宽度
    // nHeight：界面高度
    // bitmap：地图界面的Bitmap
    // bMultiTouch：界面是否支持多点触控
    // return-intro：无
	public static native void OnSizeChange(int nWidth,int nHeight,Bitmap bitmap,boolean bMultiTouch);

	///////////////////////////////////////////////////////////////////////////////////////////////////
    // CreateTexture：创建纹理
    // A0-intro：图片Bitmap
    // ruturn-intro：图片纹理ID 
    public static native long CreateTexture(Bitmap A0);
    
	// DrawTexture：绘制纹理
    // A0-intro：纹理ID
    // A1-intro：绘制坐标X
    // A2-intro：绘制坐标Y
    // A3-intro：图片宽度
    // A4-intro：图片高度
    // return-intro：无
	public static native void DrawTexture(long A0,int A1,int A2,int A3,int A4,float A5);
	
 // ReleaseTexture：销毁纹理
    // A0-intro：纹理ID
    // ruturn-intro：无
	public static native void ReleaseTexture(long A0);	
	
    // SetColorOfNoPassRoute: 设置未走过道路的颜色
    // red-intro：设置R
    // green-intro：设置g
    // blue-intro：设置b
    // alpha-intro：设置透明度
    // return-intro：无
    public static native void SetColorOfNoPassRoute(int red,int green,int blue,int alpha);				
	
	// SetColorOfPassRoute: 设置走过道路的颜色
    // red-intro：设置R
    // green-intro：设置g
    // blue-intro：设置b
    // alpha-intro：设置透明度
    // return-intro：无
	public static native void SetColorOfPassRoute(int red,int green,int blue,int alpha);

    // SetPenWidthOfNoPassRoute: 设置未走过道路的线宽
    // A0-intro：设置道路线宽
    // return-intro：无
    public static native void SetPenWidthOfNoPassRoute(int A0);

    // SetPenWidthOfPassRoute:设置走过道路的线宽
    // A0-intro：设置道路线宽
    // return-intro：无
	public static native void SetPenWidthOfPassRoute(int A0);

    // SetFlagOfDrawPassRoute: 设置是否绘制走过道路（适用于跟随状态下）
    // A0-intro：true绘制,false不绘制
    // return-intro：无
	public static native void SetFlagOfDrawPassRoute(boolean A0);


    /////////////////////////////////////////////////////////////////////////////////
    //GetShowLable
    //return--标注是否显示
    public static native boolean GetShowLable();
    //设置是否显示标注和POI.
    //a0--instuction 是否显示标注
    //return--null
    public static native void SetShowLable(boolean showLable);
    //设置图标尺寸
    //a0--value 尺寸大小
    public static native int SetPoiIconSize(int size);
    /////////////////////////////////////////////////////////////////////////////////	
	// ProcessMapAnimate：地图动画处理接口
	public static native int MapProcessAnimate();
	
    // TestHeader：测试临时接口
    // return-intro：无
	public static native void TestMapHeader();
	
    // SetMapLookDownAngle：设置地图俯视角度
    // A0-intro：地图俯视角度
    // A1-intro：是否有动画
    // return-intro：无
	public static native void SetMapLookDownAngle(float A0, boolean A1);
	
    // GetMapLookDownAngle：获取地图俯视角度
    // return-intro：地图俯视角度
	public static native float GetMapLookDownAngle();

    // GetMapAutoLockTime: 获取地图自动锁定时间
    // return-intro：地图自动锁定时间
	public static native int GetMapAutoLockTime();

    // GetMapLockFlag: 获取地图锁定状态
    // return-intro：true地图锁定,false地图不锁定
	public static native boolean GetMapLockFlag();
	
    // SetMapLockFlag: 设置地图锁定状态
    // A0-intro：true地图锁定,false地图不锁定
    // return-intro：无
	public static native void SetMapLockFlag(boolean A0);
	
    // SetMapAutoLockTime: 设置地图自动锁定时间
    // A0-intro：地图自动锁定时间
    // return-intro：无
	public static native void SetMapAutoLockTime(int A0);
	
    // GetMapMaxScale：获取地图的最大比例尺
	public static native int GetMapMaxScale();

    // GetMapMinScale：获取地图的最小比例尺
	public static native int GetMapMinScale();

    // SetMapType：设置地图类型
    // A0-intro：地图类型
    // A1-intro：是否有动画
	public static native int SetMapType(int A0, boolean A1);
	
    // GetMapType：获取地图类型
	public static native int GetMapType();

    // SetLayersShow：设置地图的图层显示状态
    // A0-intro：地图类型
    // A1-intro：图层
    // A2-intro：图层的显示状态
	public static native int SetLayersShow(int A0, int A1, int A2);
	
    // GetLayersShow：获取地图的图层显示状态
    // A0-intro：地图类型
    // A1-intro：图层
	public static native int GetLayersShow(int A0, int A1);

    // SaveMapLayer：保存地图图层
    public static native int SaveMapLayer(byte[] data);

    // CombineDownloadData：合成下载的数据
    // A0-intro：地图类型
    // A1-intro：地图数据
	public static native int CombineDownloadData(int A0,byte[]A1);
	
	
    // CombineMapTitle: 合成下载的瓦片数据
    // A0-intro：地图数据
    // A1-intro：瓦片的X坐标
    // A2-intro：瓦片的Y坐标
    // A3-intro：瓦片的level层级
    // A4-intro：地图类型
	public static native int CombineMapTitle(byte[]A0, int A1, int A2, int A3, int A4);
	
	// MapStopAnimate: 停止地图动画
	public static native int MapStopAnimate(int A0);

    // DrawMap:地图渲染接口
	public static native int DrawMap();
	
	// FlushLableTexture: 刷新标注纹理
    // A0-intro：纹理数据的bitmap
    // A1-intro：纹理位图X
    // A2-intro：纹理位图Y
    // A3-intro：纹理位图宽度
    // A4-intro：纹理位图高度
	public static native int FlushLableTexture(final Bitmap A0, int A1, int A2,int A3, int A4);
	
    // TestDebugInfo: 测试接口，显示调试信息
    // A0-intro：要显示的信息内容
    // return-intro：无
	public static native void TestDebugInfo(String A0);
	
    // TestSetDebugInfoEnable: 测试接口，设置调试信息可见性
    // A0-intro：true可见,false不可见
    // return-intro：无
	public static native void TestSetDebugInfoEnable(boolean A0);
	
    // TestGetMapDisplayMode: 测试接口，获取地图显示模式
    // return-intro：enumMapDisplayMode中的值
	public static native int TestGetMapDisplayMode();
	
    // TestSetMapDisplayMode: 测试接口，设置地图显示模式
    // A0-intro：enumMapDisplayMode中的值
	public static native boolean TestSetMapDisplayMode(int A0);
	
    //TestSetMapDisplayModeFlag
	public static native void TestSetMapDisplayModeFlag(boolean A0);
	
	//TestGetMapDisplayModeFlag
    public static native boolean TestGetMapDisplayModeFlag();
	
	///////////////ScreenToMap：屏幕坐标转换为地图坐标
	// A0-intro：屏幕坐标X,Y
	// A1-intro：地图坐标X,Y
	// return-intro：无
	public static native void ScreenToMap(int[]A0,float[]A1);
		
	// MapToScreen：地图坐标转换为屏幕坐标
    // A0-intro：地图坐标X,Y
    // A1-intro：屏幕坐标X,Y
    // return-intro：无
	public static native void MapToScreen(float[]A0,int[]A1);

    // SetMapScale(int nScale, boolean bAnimate): 设置地图比例尺，返回实际的比例尺级别值
    // A0-intro：比例尺级别值
    // A1-intro：是否需要动画
    // return-intro：比例尺级别值
	public static native int SetMapScale(int A0, boolean A1);
		
	// GetMapScale: 获取地图比例尺
    // return-intro：比例尺级别值
	public static native int GetMapScale();

    // MoveMapOffset: 移动地图。注意：移动距离为地图坐标系的距离差
    // A0-intro：地图X坐标差值
    // A1-intro：地图Y坐标差值
	public static native int MoveMapOffset(float A0, float A1, boolean A2);

    // MoveMap: 移动地图。注意：移动距离为屏幕像素的距离差
    // A0-intro：屏幕X坐标差值
    // A1-intro：屏幕Y坐标差值
	public static native int MoveMap(int A0, int A1, boolean A2);

    // SetMapOffset: 设置地图中心点。注意：传入的是地图坐标系坐标
    // A0-intro：地图X坐标值
    // A1-intro：地图Y坐标值
	public static native int SetMapOffset(float A0, float A1,boolean A2);

	// MapZoomIn: 地图以(nX,nY)为中心，放大一个级别
    // nX：屏幕X坐标
    // nY：屏幕Y坐标
    // nAnimate：是否播放动画
	public static native int MapZoomIn(int nX, int nY, int nAnimate);

    // MapZoomOut：地图以(nX,nY)为中心，缩小一个级别
    // nX：屏幕X坐标
    // nY：屏幕Y坐标
    // nAnimate：是否播放动画
	public static native int MapZoomOut(int nX, int nY, int nAnimate);

    // SetZoomScale(int nX, int nY,float fScale): 在nX,nY处设置缩放值。
    // nX：屏幕X坐标
    // nY：屏幕Y坐标
    // fScale：缩放比例
	public static native int SetZoomScale(int nX, int nY, float fScale);

    // MapZoomScale(int nX, int nY,float fScale): 地图从(nX,nY)处开始缩放
    // nX：屏幕X坐标
    // nY：屏幕Y坐标
    // fScale：缩放比例
	public static native int MapZoomScale(int nX, int nY, float fScale);

    // MoveMapAndZoom：地图移动到(fCenterX,fCenterY)并缩放
    // A0-intro：地图X坐标
    // A1-intro：地图Y坐标
    // A2-intro：缩放比例尺级别
    // A3-intro：是否需要动画
	public static native int MapMoveAndZoomTo(float fCenterX, float fCenterY, int nScale, int nAnimate);

    // SetMapViewBound: 通过地图坐标设置视图区域
    // A0-intro：地图左坐标
    // A1-intro：地图上坐标
    // A2-intro：地图右坐标
    // A3-intro：地图下坐标
    // A4-intro：视图宽度
    // A5-intro：视图高度
    // A6-intro：地图逻辑dpi值
    // A7-intro：设备的物理dpi值
    // return-intro：地图缩放到该区域包含的比例尺
	public static native int SetMapViewBound(float fLeft, float fTop, float fRight, float fBottom,
			int nViewWidth, int nViewHeight, int nLogicDpi, int nPhysicsDpi);

    // SetMapCenterOffset: 设置中心点偏移
    // A0-intro：X偏移
    // A1-intro：Y偏移
    // return-intro：无
	public static native void SetMapCenterOffset(int nX, int nY);
	
    // SetMapCenter: 设置地图中心点的位置
	// A0-intro：地图X坐标
	// A1-intro：地图Y坐标
    // A2-intro：是否显示动画
	public static native int SetMapCenter(float fX, float fY, boolean bAnimate);

	/**
	 * Takes a float factor, unlike SetMapScale, which takes an integer scale level and an
	 * animation flag and returns the level.
	 */
	public static native void SetScreenScale(float fScale);
	
	/**
	 * Returns the angle as a float; SetMapRotate below takes an angle back together with a boolean
	 * animation flag.
	 */
	public static native float GetMapRotate();
	
    //地图旋转接口
	public static native void SetMapRotate(float fAngle, boolean bAnimate);

    //获取当前地图中心点地图坐标
	public static native void GetMapCenter(float[] point);

	/**
	 * Animation is passed as an int here, as in MapZoomIn, MapZoomOut and MapMoveAndZoomTo, while
	 * SetMapCenter, MoveMap and SetMapRotate take a boolean, so each call site must follow its own
	 * signature.
	 */
	public static native int  MapMoveTo(float cx,float cy,int animate);

	///////////////////////////////////////////////图层绘制/////////////////////
    public static native void OpenglPolyline(int[] points,int count,int color,int alpha,int lineWidth,int flag); //画线
    /**
     * Like OpenglPolyline, it takes an int point array with a separate count, and passes colour
     * and alpha as two ints rather than as split red, green and blue values.
     */
    public static native void OpenglPolygon(int[] points,int count,int color, int alpha,int background);  //画面
    /**
     * Takes float coordinates where the other line and polygon calls take int points, and still
     * passes the count separately from the array.
     */
    public static native void OpenglPolylineByGps(float gpsPoiont[],
            int count,int color,int flag,int flagDeep,int lineWidth);  //按GPS坐标画线
    /**
     * Colour arrives as separate red, green and blue ints plus alpha, not as one colour int as in
     * OpenglPolyline and OpenglPolygon.
     */
    public static native void OpenglDrawEllipse(int x,int y,int width,   //画椭圆
            int height,int lineWidth,int red,int green,int blue,
            int flagDeep,int alpha,int flag);
    /**
     * Takes both separate red, green, blue and alpha values and a single lineColor int.
     */
    public static native void OpenglFillRound(int x,int y,
            int radius,int red,int green,int blue,int alpha,
            int flag,int lineColor); //填充圆
    /**
     * Same layout as OpenglFillRound with a lineWidth inserted after the radius.
     */
    public static native void OpenglDrawRound(int x,int y,
            int radius,int lineWidth,int red,int green,int blue,int alpha,
            int flag,int lineColor);  //画圆
    public static native void OpenglFillEllipse(int x,int y,
            int width,int height,int red,int green,int flagDeep,
            int alpha,int color,int flag);   //填充椭圆
    /**
     * Same arguments as OpenglPolyline, in the same order, with a dash pattern int array appended
     * at the end.
     */
    public static native void OpenglDishLine(int[] points,int count,
            int color,int alpha,int lineWidth,int flag,int[] dashPattern);//画虚线
    
    
    //////////////驱车导航接口
    // NaviOnlineStart(int flag): 开始在线导航
	public static native int NaviOnlineStart(int flag);
	// NaviOnlineEnd: 停止在线导航
    // return-intro：true：成功，false失败
	public static native boolean NaviOnlineEnd();

    // NaviOnlineIsRun: 判断是否在在线导航中
	public static native boolean NaviOnlineIsRun();
	
	 // GPSIsRun: 判断是否在GPS跟随中
	public static native boolean GPSFollowIsRun();

    // SetTTSParam：设置语音播报参数
	public static native void SetTTSParam(boolean bTTS);

    //获取当前有多少种地图类型
	public static native int GetMapTypeCnt(String[] A0);
	
    // GetLayersCnt(int nType，）：获取当前地图类型对应的图层个数
    // A0-intro：类型
    // A1-intro：图层名称
    // return-intro：图层个数
	public static native int GetLayersCnt(int nType,String[] A1);
	
	// MapIndex2Type：由索引获得地图类型
    // A0-intro：索引
    // return-intro：地图类型
	public  static native int MapIndex2Type(int i);
	
	//////////////////////////////////////////路线规划/////////////////////
    // SetRoutePassPoint(int index, NvGPSPoint* routePoint)：设置途经点
    // A0-intro：途经点index
    // A1-intro：GPS点
    // return-intro：false失败
	public static native boolean SetRoutePassPoint(int A0, NvGPSPoint A1);

    // GetRoutePassPoint(int index, NvGPSPoint* routePoint)：获取途经点
    // A0-intro：途经点index
    // A1-intro：GPS点
    // return-intro：false失败
	public static native boolean GetRoutePassPoint(int A0, NvGPSPoint A1);

    // DelRoutePassPoint(int index)：删除途经点
    // A0-intro：途经点index
    // return-intro：false失败
	public static native boolean DelRoutePassPoint(int A0);

    // DelRoutePassPoints()：清除途经点
    // return-intro：false失败
	public static native boolean DelRoutePassPoints();

    // DelRouteEndPoint() :：删除终点
    // return-intro：false失败
	public static native boolean DelRouteEndPoint();

    // GetRoutePassPointCount() :：获取途经点总数
	public static native int GetRoutePassPointCount();

    // SetRouteEndPoint(NvGPSPoint* routePoint) :：设置终点
    // A0-intro：终点
    // return-intro：false失败
	public static native boolean SetRouteEndPoint(NvGPSPoint A0);

    // GetRouteEndPoint(NvGPSPoint* routePoint) :：获取终点
    // A0-intro：终点
    // return-intro：false失败
	public static native boolean GetRouteEndPoint(NvGPSPoint A0);

    // DelRouteStartPoint() :：删除起点
    // return-intro：false失败
	public static native boolean DelRouteStartPoint();

	// SetRouteStartPoint(NvGPSPoint* routePoint) :：设置起点
    // A0-intro：起点
    // return-intro：false失败
	public static native boolean SetRouteStartPoint(NvGPSPoint A0);

    // GetRouteStartPoint(NvGPSPoint* routePoint) :：获取起点
    // A0-intro：起点
    // return-intro：false失败
	public static native boolean GetRouteStartPoint(NvGPSPoint A0);

	// SetRouteData：导入路线数据
    // A0-intro：路线数据
	public static native int SetRouteData(byte[]A0);
	
	//// GetPathBound：获取bound rect
    // A0-intro：bound rect
	public static native boolean GetPathBound(NvRect A0);

    // GetCurRouteIndex：
	public static native int GetCurRouteIndex();

	// GetRouteReturnInfo：
	public static native String GetRouteReturnInfo();

	// CreateRouteInfoXML：生成路线信息XML
	public static native String CreateRouteInfoXML();
	
    // SetGPSData(Bundle data)：
	public static native boolean SetGPSData(Bundle A0,Bundle A1);
	
	
	//////////////////////////////////
    // GetMatchPoint(NvGPSPoint* matchPoint)：获取匹配点
    // A0-intro：matchPoint
	public static native boolean GetMatchPoint(NvGPSPoint A0);

    //GetGPSPoint(NvGPSPoint* matchPoint)：获取定位点
    // A0-intro：gpsPoint
	public static native boolean GetGPSPoint(NvGPSPoint A0);

    // GetNaviGuideInfo：获取导航引导信息
	public static native boolean GetNaviGuideInfo(NvGuideInfo guideInfo);

	
    /////////////////////////////////////
    // 测试接口
	
	//TestUseGPSDemo
	public static native void TestUseGPSDemo();
	
	//TestRunSimulateNavi
	public static native void TestRunSimulateNavi();
	
	//测试函数
	public static native void Test();
	
	public static native int TestMapOffset(float[] offset);
	
	//TestIncreaseSpeed
	public static native boolean TestIncreaseSpeed();
	
	//TestDecreaseSpeed
	public static native boolean TestDecreaseSpeed();

	//TestDynamicRoutePlan
	public static native void TestDynamicRoutePlan();

	//TestSaveGPS
	public static native void TestSaveGPS();
	
    ///////////////////////////////////////系统库///////////////////////////////////
	public static native float metersToEquatorPixels(float mercatorPx);
	
    //getDistanceMeters(float startLon,float startLat,float endLon,float endLa)
	public static native float getDistanceMeters(float lon1,float lat1,float lon2,float lat2);

	/**
	 * mapView is declared as Object, so the Java compiler accepts any reference here and does not
	 * check its type.
	 */
	public static  native int initcallback(Object mapView,Bitmap bitmap);
	
	public static native int DrawBegin();

	/**
	 * Mutable point with public fields. It is passed to the route Set calls and to Get calls such
	 * as GetRoutePassPoint, GetMatchPoint and GetGPSPoint, which take a caller-created instance
	 * and report success as a boolean.
	 */
	public static class NvGPSPoint
	{
		/**
		 * Coordinates are floats, which hold about seven significant digits; near a value of 116,
		 * adjacent floats differ by about 7.6e-6.
		 */
		public float m_dX = 0.0f;
		public float m_dY = 0.0f;
		public float m_dDirection = -1.0f;
		public float m_dVelocity = 0.0f;
	}

	/**
	 * Guidance record passed to GetNaviGuideInfo; the constructor sets every field, so no string
	 * or array is null on a fresh instance.
	 */
	public static class NvGuideInfo
	{
		/**
		 * Starts at 0, the value enumNvTurnTipType names eNone; the other codes in that class lie
		 * in 721–728 and 1721–1728.
		 */
		public int m_nTurnTipType;
		public int m_nDistToTurn;
		public float m_dCurDirection;
		public float m_dCurVelocity;
		public String m_strCurRoadName;
		public String m_strNextRoadName;
		/**
		 * Starts at 0, the value enumNvGoalType names eNone.
		 */
		public int m_nGoalType;
		public int m_nDistToGoal;
		public int m_nTimeToGoal;
		/**
		 * The count is separate from the array length: it starts at 0 while each of the three
		 * arrays below always holds three slots.
		 */
		public int m_nCountFreewayTip;
		public int[] m_arrFreewayTipType;
		public int[] m_arrDistToFreewayTip;
		public String[] m_arrFreewayTipName;

		public NvGuideInfo() {
			// One size for all three freeway arrays, so changing it resizes them together; 3 gives
			// three type, distance and name slots.
			int nMaxCountFreewayTip = 3;
			m_nTurnTipType = 0;
			m_nDistToTurn = 0;
			m_dCurDirection = 0.0f;
			m_dCurVelocity = 0.0f;
			// Empty strings instead of null let code read the names of a fresh instance without a
			// null check.
			m_strCurRoadName = "";
			m_strNextRoadName = "";
			m_nGoalType = 0;
			m_nDistToGoal = 0;
			m_nTimeToGoal = 0;
			m_nCountFreewayTip = 0;
			m_arrFreewayTipType = new int[nMaxCountFreewayTip];
			m_arrDistToFreewayTip = new int[nMaxCountFreewayTip];
			m_arrFreewayTipName = new String[nMaxCountFreewayTip];
			// 高速提示默认为出口
			for (int i = 0; i < nMaxCountFreewayTip; i++) {
				// 2 equals enumNvFreewayTipType.eExit, while distances start at 0 and names start
				// as empty strings, matching the scalar defaults above.
				m_arrFreewayTipType[i] = 2;
				m_arrDistToFreewayTip[i] = 0;
				m_arrFreewayTipName[i] = "";
			}
		}
	}

    /**
     * Inner class that holds only int compile-time constants, so they are read through the class
     * name without any instance, and they fit the int fields of NvGuideInfo.
     */
    public class enumNvFreewayTipType
    {
        public static final int eNone    =   0;
        public static final int eService =   1;
        public static final int eExit    =   2;
    };
    
	/**
	 * Four float edges, all starting at 0, passed to GetPathBound, which takes a caller-created
	 * instance and returns a boolean.
	 */
	public static class NvRect
	{
		public float m_dLeft = 0.0f;
		public float m_dRight = 0.0f;
		public float m_dTop = 0.0f;
		public float m_dButtom = 0.0f;
	}

	/**
	 * Plain int codes 0 to 3; the int-typed methods that take them do not restrict the range, so
	 * any other int still compiles.
	 */
	public class enumMapDisplayMode
    {
		public static final int eNone = 0;
		public static final int eNorthUp = 1;
		public static final int eCarUp = 2;
		public static final int eLookDown = 3;
    };

	/**
	 * Pass points are numbered 1 to 14, each with a value equal to its number; the end point
	 * follows at 15, and 0 is eNone.
	 */
	public class enumNvGoalType
	{
		public static final int eNone = 0;
		public static final int ePassPoint1 = 1;
		public static final int ePassPoint2 = 2;
		public static final int ePassPoint3 = 3;
		public static final int ePassPoint4 = 4;
		public static final int ePassPoint5 = 5;
		public static final int ePassPoint6 = 6;
		public static final int ePassPoint7 = 7;
		public static final int ePassPoint8 = 8;
		public static final int ePassPoint9 = 9;
		public static final int ePassPoint10 = 10;
		public static final int ePassPoint11 = 11;
		public static final int ePassPoint12 = 12;
		public static final int ePassPoint13 = 13;
		public static final int ePassPoint14 = 14;
		public static final int eEndPoint = 15;
	}

	/**
	 * Each roundabout code is the matching crossing code plus 1000, for example eCrossing_Left 721
	 * and eRoundabout_Left 1721. In both groups the last digit, 1 to 8, picks the direction.
	 */
	public class enumNvTurnTipType
	{
		public static final int eNone = 0;
		public static final int eCrossing_Left = 721;
		public static final int eCrossing_Right = 722;
		public static final int eCrossing_Left_Front = 723;
		public static final int eCrossing_Right_Front = 724;
		public static final int eCrossing_Left_Back = 725;
		public static final int eCrossing_Right_Back = 726;
		public static final int eCrossing_Straight = 727;
		public static final int eCrossing_U_Turn = 728;
		public static final int eRoundabout_Left = 1721;
		public static final int eRoundabout_Right = 1722;
		public static final int eRoundabout_Left_Front = 1723;
		public static final int eRoundabout_Right_Front = 1724;
		public static final int eRoundabout_Left_Back = 1725;
		public static final int eRoundabout_Right_Back = 1726;
		public static final int eRoundabout_Straight = 1727;
		public static final int eRoundabout_U_Turn = 1728;
	}
}
